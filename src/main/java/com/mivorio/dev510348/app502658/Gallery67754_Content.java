package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

/**
 * Shows the gallery's photos one page each, starting at the "index_position" extra. A tap on a
 * photo shows or hides every page's title and caption; the menu sets the shown photo as the
 * wallpaper.
 */
public class Gallery67754_Content extends SherlockFragmentActivity {

	private static final String SAVE_UI_VISIBLE = "ui_visible";

	/**
	 * The gallery's index screen, asset folder and photo arrays, read by the pager adapter.
	 * Gallery67755_Content sets its own.
	 */
	Class indexClass = Gallery67754.class;
	String folder = "Gallery67754/gallery_502658_510348_67754/";
	int photoFilesRes = R.array.Gallery67754_photo_files;
	int photoTitlesRes = R.array.Gallery67754_photo_titles;
	int photoCaptionsRes = R.array.Gallery67754_photo_captions;

	int themeId = -1;

	/** Whether the pages show their title and caption; new pages are made with it. */
	boolean uiVisible = true;

	/** Handed to every page: MAX_ZOOM limits the pinch zoom. */
	final Bundle viewerOptions = new Bundle();

	/**
	 * True from setting a wallpaper until the system reports it changed; the receiver then shows
	 * the toast and removes the temporary file.
	 */
	boolean wallpaperPending = false;
	File wallpaperFile;

	private BroadcastReceiver wallpaperReceiver = new Gallery67754ContentWallpaperReceiver(this);
	private ViewPager pager;
	private Gallery67754PhotoPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_content);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this, indexClass.getName());
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			ActionBarHelper.setupActionBar(actionBar, true, 0);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		if (savedInstanceState != null) {
			uiVisible = savedInstanceState.getBoolean(SAVE_UI_VISIBLE, true);
		}
		viewerOptions.putFloat(PhotoViewerFragment.MAX_ZOOM, 4.0f);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new Gallery67754PhotoPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(adapter);
		if (savedInstanceState == null) {
			pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
		}

		LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.RootView));
		LifecycleHelper.onCreate(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_UI_VISIBLE, uiVisible);
	}

	/** Called by a page when its photo is tapped. */
	void toggleUi() {
		uiVisible = !uiVisible;
		for (int i = 0; i < adapter.getCount(); i++) {
			PhotoViewerFragment page = (PhotoViewerFragment) adapter.getFragment(i);
			if (page != null) {
				page.setUiVisible(uiVisible);
			}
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
		getSupportMenuInflater().inflate(R.menu.gallery_menu, menu);
		ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.set_wallpaper) {
			String[] photoFiles = getResources().getStringArray(photoFilesRes);
			clearWallpaperFile();
			wallpaperFile = Gallery67754.setWallpaper(this, folder + photoFiles[pager.getCurrentItem()]);
			wallpaperPending = wallpaperFile != null;
			return true;
		}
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
