/*
 * Broadcast receiver tied to a Gallery67754_Content screen that, when a wallpaper change is
 * pending there, shows a success toast and has the screen clear its wallpaper file.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class Gallery67754ContentWallpaperReceiver extends BroadcastReceiver {
	final Gallery67754_Content content;

	Gallery67754ContentWallpaperReceiver(Gallery67754_Content content) {
		this.content = content;
	}

	public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving while nothing is pending are ignored.
		if(content.wallpaperPending) {
			Toast.makeText(context, R.string.wallpaper_set_successfully,  Toast.LENGTH_LONG).show();
			content.clearWallpaperFile();
		}
	}
}
