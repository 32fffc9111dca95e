package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page from the About dialog's logo and banner.
 */
final class AdClickListener implements View.OnClickListener {
	private final Context context;

	AdClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.profiles.example/profiles/sample_dev")));
	}
}
