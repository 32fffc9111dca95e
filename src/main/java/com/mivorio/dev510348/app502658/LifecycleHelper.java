package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle calls that every screen makes, and the path by which one screen starts another.
 */
public final class LifecycleHelper {

	private LifecycleHelper() {
	}

	public static void setupLayout(Activity activity, LinearLayout rootView) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void prepare() {
	}

	/** Runs the task that starts another screen. */
	public static void launch(Activity activity, Runnable task) {
		task.run();
	}
}
