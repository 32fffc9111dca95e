package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static Field field(String name) throws Exception {
		Field f = FallbackAdManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void theRootViewHostsABannerThatHasNoAdAndFindsNoFallback() throws Exception {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		LinearLayout root = (LinearLayout) dashboard.findViewById(R.id.RootView);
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
	public void theLifecycleReachesTheNetworks() throws Exception {
		final List<String> calls = new ArrayList<String>();
		field("network1").set(null, new AdmobBanner() {
			@Override protected void onCreate(Activity a) { calls.add("create"); }
			@Override protected void onResume(Activity a) { calls.add("resume"); }
			@Override protected void onPause(Activity a) { calls.add("pause"); }
		});
		try {
			ActivityController<Dashboard_000> screen = Robolectric.buildActivity(Dashboard_000.class).setup();
			screen.pause().stop().destroy();
		} finally {
			field("network1").set(null, null);
		}
		assertEquals(List.of("create", "resume", "pause"), calls);
	}
}
