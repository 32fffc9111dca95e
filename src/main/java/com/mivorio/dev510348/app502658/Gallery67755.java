package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.widget.GridView;

/**
 * The second gallery's index: Gallery67754's screen over this gallery's photos, adapter, open
 * listener and wallpaper receiver.
 */
public class Gallery67755 extends Gallery67754 {

	public Gallery67755() {
		folder = "Gallery67755/gallery_502658_510348_67755/";
		photoFilesRes = R.array.Gallery67755_photo_files;
	}

	@Override
	void setUpGrid(GridView grid) {
		grid.setAdapter(new Gallery67755IndexAdapter(this, this));
		grid.setOnItemClickListener(new Gallery67755OpenListener(this));
	}

	@Override
	BroadcastReceiver createWallpaperReceiver() {
		return new Gallery67755WallpaperReceiver(this);
	}
}
