package com.mivorio.dev510348.app502658;

import android.content.Context;

/**
 * Looks up the app's drawable resources by name, so a screen can ask for an optional image such
 * as "button_grid" and get 0 where the app has none.
 */
public class ResourceHelper {

	public int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
