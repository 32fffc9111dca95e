package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The gallery's index: a grid of thumbnails read from the assets. A tap opens the photo in
 * Gallery67754_Content; a long press offers to set it as the wallpaper.
 */
public class Gallery67754 extends SherlockActivity {

	/**
	 * The asset folder and the full-size photos, at the same positions as the index files.
	 * Gallery67755 sets its own.
	 */
	String folder = "Gallery67754/gallery_502658_510348_67754/";
	int photoFilesRes = R.array.Gallery67754_photo_files;

	int themeId = -1;

	/** Width and height of each thumbnail cell, in pixels. */
	int thumbnailSize;

	/**
	 * True from setting a wallpaper until the system reports it changed; the receiver then shows
	 * the toast and removes the temporary file.
	 */
	boolean wallpaperPending = false;
	File wallpaperFile;

	private BroadcastReceiver wallpaperReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_index);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			ActionBarHelper.setupActionBar(actionBar, true, 0);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
		GridView grid = (GridView) findViewById(R.id.gridview);
		setUpGrid(grid);
		registerForContextMenu(grid);
		wallpaperReceiver = createWallpaperReceiver();

		LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.RootView));
		LifecycleHelper.onCreate(this);
	}

	/** Gives the grid this gallery's adapter and open listener. */
	void setUpGrid(GridView grid) {
		grid.setAdapter(new Gallery67754IndexAdapter(this, this));
		grid.setOnItemClickListener(new Gallery67754OpenListener(this));
	}

	BroadcastReceiver createWallpaperReceiver() {
		return new Gallery67754WallpaperReceiver(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.gallery_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.id.set_wallpaper) {
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			String[] photoFiles = getResources().getStringArray(photoFilesRes);
			clearWallpaperFile();
			wallpaperFile = setWallpaper(this, folder + photoFiles[position]);
			wallpaperPending = wallpaperFile != null;
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Copies the photo at the asset path to a temporary file in the cache folder and sets the wallpaper from it. Gives
	 * the file, which stays until the wallpaper change is reported, or null when it failed.
	 */
	static File setWallpaper(Context context, String assetPath) {
		File file = null;
		try {
			file = File.createTempFile("wallpaper", null, context.getCacheDir());
			InputStream in = context.getAssets().open(assetPath);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			InputStream wallpaper = new FileInputStream(file);
			try {
				WallpaperManager.getInstance(context).setStream(wallpaper);
			} finally {
				wallpaper.close();
			}
			return file;
		} catch (IOException e) {
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}

	void clearWallpaperFile() {
		wallpaperPending = false;
		if (wallpaperFile != null) {
			wallpaperFile.delete();
			wallpaperFile = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 0 ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		LifecycleHelper.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		unregisterReceiver(wallpaperReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		LifecycleHelper.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		clearWallpaperFile();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
}
