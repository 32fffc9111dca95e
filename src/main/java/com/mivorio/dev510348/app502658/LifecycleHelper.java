package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle calls that every screen makes, and the path by which one screen starts another.
 * They host the banner, pass the lifecycle on to the ad networks, and show the interstitial
 * before a screen starts.
 */
public final class LifecycleHelper {

	/** Told when a banner has no ad; puts the next network in its place. */
	private static final FallbackAdManager fallbackAdManager = new FallbackAdManager();
	private static final InterstitialHelperBase interstitial =
			new AdMobInterstitialSpec(0, "ca-app-pub-0000000000000000/0000000000").createHelper();

	private LifecycleHelper() {
	}

	/** Hosts the banner at the foot of the screen's root view. */
	public static void setupLayout(Activity activity, LinearLayout rootView) {
		SlideInBanner banner = new AdmobBanner();
		banner.listener = fallbackAdManager;
		fallbackAdManager.resetFallbackIndex();
		banner.slideIn(activity, rootView, SlideDirection.DOWN);
	}

	public static void onCreate(Activity activity) {
		FallbackAdManager.onCreateAll(activity);
		interstitial.load(activity);
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
		FallbackAdManager.onResumeAll(activity);
	}

	public static void onPause(Activity activity) {
		FallbackAdManager.onPauseAll(activity);
	}

	public static void onStop(Activity activity) {
	}

	/** A list screen coming back into view: the ad networks are readied again. */
	public static void onRestart() {
		FallbackAdManager.prepareNetworksAgain();
	}

	public static void onDestroy(Activity activity) {
		FallbackAdManager.releaseAll();
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void prepare() {
		FallbackAdManager.prepareNetworks();
	}

	/** Runs the task that starts another screen, after the interstitial if one is loaded. */
	public static void launch(Activity activity, Runnable task) {
		interstitial.showThenLaunch(activity, task);
	}
}
