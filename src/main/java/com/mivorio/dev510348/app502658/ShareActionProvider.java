package com.mivorio.dev510348.app502658;

import android.content.Context;

/**
 * The share item's provider, named in the menus; ActionBarSherlock's provider does the work.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

	public ShareActionProvider(Context context) {
		super(context);
	}
}
