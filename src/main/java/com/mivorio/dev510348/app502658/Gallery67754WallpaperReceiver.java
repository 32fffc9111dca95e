/*
 * Receives a broadcast and, only while the Gallery67754 screen has a wallpaper change pending,
 * shows a success toast and has the gallery clear its wallpaper file.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class Gallery67754WallpaperReceiver extends BroadcastReceiver {
	final Gallery67754 gallery;

	Gallery67754WallpaperReceiver(Gallery67754 gallery) {
		this.gallery = gallery;
	}

	public void onReceive(Context context, Intent intent) {
		if(gallery.wallpaperPending) {
			Toast.makeText(context, R.string.wallpaper_set_successfully,  Toast.LENGTH_LONG).show();
			gallery.clearWallpaperFile();
		}
	}
}
