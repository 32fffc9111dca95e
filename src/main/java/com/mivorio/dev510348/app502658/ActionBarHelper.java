package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar work that every screen shares. A screen's "theme" is its index in the
 * dashboard's R.array.activity_000_classes, which also names its title and icon there.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	public static void configureDisplay(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public static void setTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setTitle(title);
	}

	/**
	 * The home button leads back to the dashboard; iconResId 0 keeps the current icon.
	 */
	public static void setupActionBar(ActionBar actionBar, boolean enabled, int iconResId) {
		actionBar.setHomeButtonEnabled(enabled);
		actionBar.setDisplayHomeAsUpEnabled(enabled);
		if (iconResId != 0) {
			actionBar.setIcon(iconResId);
		}
	}

	/** The index of the context's own class in the dashboard, or -1. */
	public static int getThemeId(Context context) {
		return getThemeId(context, context.getClass().getName());
	}

	/** The index of the fully qualified class name in the dashboard, or -1. */
	public static int getThemeId(Context context, String className) {
		String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classNames.length; i++) {
			if (className.equals(context.getPackageName() + "." + classNames[i])) {
				return i;
			}
		}
		return -1;
	}

	/** The dashboard title at that index, or the app's name for -1. */
	public static String getActivityTitle(Context context, int themeId) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		if (themeId < 0 || themeId >= titles.length) {
			return context.getString(R.string.app_name);
		}
		return titles[themeId];
	}

	/** Shows the screen's dashboard icon in its action bar. */
	public static void applyTheme(Context context, ActionBar actionBar, int themeId) {
		if (themeId < 0) {
			return;
		}
		TypedArray icons = context.getResources().obtainTypedArray(R.array.activity_000_icons);
		if (themeId < icons.length()) {
			actionBar.setIcon(icons.getDrawable(themeId));
		}
		icons.recycle();
	}

	public static void updateActionBar(ActionBar actionBar, int themeId) {
		applyTheme(actionBar.getThemedContext(), actionBar, themeId);
	}

	public static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean subScreen) {
		menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY, R.string.about);
	}

	/**
	 * About shows dialog 0, and the home button returns to the dashboard.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (id == android.R.id.home) {
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		}
		return false;
	}
}
