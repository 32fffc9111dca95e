/*
 * Robolectric tests of the ad flow: a banner placed in the dashboard's root view, the interstitial
 * step before a screen launch, and audio paused and resumed around an interstitial. The last test
 * needs AudioService playing a playlist before the interstitial shows. The close event must then
 * start that service again with PLAY_IF_PAUSED_ACTION, and the test delivers that intent by hand.
 */
package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Makes a private FallbackAdManager field readable; the tests read it with a null target, so
	 * it is static.
	 */
	private static Field field(String name) throws Exception {
		Field f = FallbackAdManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void theRootViewHostsABannerThatHasNoAdAndFindsNoFallback() throws Exception {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		LinearLayout root = (LinearLayout) dashboard.findViewById(R.id.RootView);
		// Two children: the grid, still visible, and the banner slid in after it.
		assertEquals(2, root.getChildCount());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.gridview).getVisibility());
		// The banner said "no ad": FallbackAdManager looked past its first place and found no
		// network, so the same banner stays, hidden.
		assertEquals(View.GONE, root.getChildAt(1).getVisibility());
		assertEquals(1, field("mCurrentFallbackIndex").getInt(null));
	}

	@Test
	public void openingAScreenPassesTheInterstitialAndStartsIt() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		ActivityLauncher.launchActivityByName(dashboard, "Dashboard_000", "Dashboard");
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Dashboard_000.class.getName(), started.getComponent().getClassName());
		assertFalse(InterstitialHelperBase.isShowing);
	}

	@Test
	public void aClosedInterstitialResumesTheAudioItPaused() {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://localhost:8765/ads/a.mp3";
		// Registers 10000 ms of media for the URL, so the shadow player prepares it without any
		// server answering.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
		audio.get().setPlaylist(new PlaylistBuilder(app).setName("ads").addTracks(new String[] {url},
				new String[] {"A"}, new String[] {""}, new String[] {"uri"}).build());
		audio.get().play();
		// Runs posted main-looper work so playback has really started before the interstitial
		// pauses it.
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] launched = {false};
		// An interstitial that shows: the audio is paused while it is up.
		new InterstitialHelperBase() {
			@Override void load(Context context) {}
			@Override boolean show() { return true; }
		}.showThenLaunch(Robolectric.buildActivity(Dashboard_000.class).setup().get(), () -> launched[0] = true);
		// The pause arrives as a started-service intent that Robolectric only records, so it is
		// delivered to the service here.
		audio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		assertTrue(audio.get().isPaused());

		// A fresh manager is loaded only to fire its listener's close event. The event runs the
		// pending launch and asks AudioService to resume.
		InterstitialAdManager manager = new InterstitialAdManager("unit");
		manager.load(app);
		manager.adListener.onAdClosed();
		assertTrue(launched[0]);
		Intent resume = shadowOf(app).getNextStartedService();
		assertEquals(AudioService.PLAY_IF_PAUSED_ACTION, resume.getAction());
		// A distinct start id keeps this delivery apart from the pause.
		audio.withIntent(resume).startCommand(0, 2);
		assertTrue(audio.get().isPlaying());
	}
}
