/*
 * Checks the launcher dashboard: start builds it from the package's launch intent and entry
 * inflates one grid cell. Tests check the title and one cell per configured entry with its icon,
 * that each entry starts its screen or sends an email and that Back returns, the about dialog's
 * version text, and the share intent offered by the options menu.
 */
package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Starts the app as its launcher does: the package's launch intent names the dashboard. */
	static Dashboard_000 start() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Asserting the launch intent's component makes every test fail if the manifest's launcher
		// no longer names the dashboard.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Dashboard_000.class.getName(), launch.getComponent().getClassName());
		// setup moves the activity through create, start and resume so its views and menu exist.
		return Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
	}

	static View entry(Dashboard_000 dashboard, int position) {
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// A null convertView makes the adapter build a fresh cell each call.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void opensWithTitleAndOneButtonPerEntryWithItsIcon() throws Exception {
		Dashboard_000 dashboard = start();
		assertEquals(dashboard.getString(R.string.app_name), dashboard.getSupportActionBar().getTitle());
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		assertEquals(titles.length, grid.getAdapter().getCount());

		// Position 2 needs at least three entries in the titles array.
		View button = entry(dashboard, 2);
		assertEquals(titles[2], ((TextView) button.findViewById(R.id.title)).getText().toString());
		ImageView icon = (ImageView) button.findViewById(R.id.icon);
		// The icon arrives from the loader's thread through the main looper.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(icon.getDrawable());
	}

	/** Each entry opens its screen (Back finishes it, the dashboard remains) or runs its action. */
	@Test
	public void everyEntryOpensItsScreenAndBackReturns() throws Exception {
		Dashboard_000 dashboard = start();
		// The system's part: the screens bind AudioService and AudioCacheService.
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Three bindings are registered: the audio START action, the cache START action and a
		// cache intent with no action, so whichever of these intents a screen binds with reaches
		// these instances.
		for (Object[] bind : new Object[][] {{"com.mivorio.dev510348.app502658.audio.action.START", audio},
				{"com.mivorio.dev510348.app502658.AudioCache.action.START", cache}, {null, cache}}) {
			Service service = (Service) bind[1];
			Intent intent = new Intent((String) bind[0], null, dashboard, service.getClass());
			shadowOf(dashboard.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(dashboard, service.getClass()), service.onBind(intent));
		}
		String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			// Parent and view are null, so the click handler may use only the position.
			dashboard.onItemClick(null, null, i, i);
			Intent started = shadowOf(dashboard).getNextStartedActivity();
			assertNotNull(classes[i], started);
			if ("Email18921".equals(classes[i])) {
				assertEquals(Intent.ACTION_SENDTO, started.getAction());
				assertEquals(dashboard.getString(R.string.Email18921_address), started.getData().getSchemeSpecificPart());
				assertEquals(dashboard.getString(R.string.Email18921_subject), started.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals(dashboard.getString(R.string.Email18921_text), started.getStringExtra(Intent.EXTRA_TEXT));
				continue;
			}
			// The classes array holds names relative to the app's package.
			Class<? extends Activity> screen = Class.forName(dashboard.getPackageName() + "." + classes[i]).asSubclass(Activity.class);
			assertEquals(screen.getName(), started.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(screen, started).setup().get();
			opened.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(classes[i], opened.isFinishing());
			// After Back only the opened screen finishes; the dashboard stays and started nothing
			// further.
			assertTrue(!dashboard.isFinishing() && shadowOf(dashboard).getNextStartedActivity() == null);
		}
	}

	@Test
	public void aboutShowsTheVersionAndBuild() {
		Dashboard_000 dashboard = start();
		// MenuItemWrapper adapts the Robolectric item to the ActionBarSherlock menu type that
		// onOptionsItemSelected takes.
		assertTrue(dashboard.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about))));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String version = ((TextView) dialog.findViewById(R.id.app_version)).getText().toString();
		assertTrue(version, version.contains("4.6.0"));
		String build = ((TextView) dialog.findViewById(R.id.build_version)).getText().toString();
		// The build line is expected to hold the version name followed by a slash and a number.
		assertTrue(build, build.contains("4.6.0/332"));
	}

	@Test
	public void shareOffersTheShareIntent() throws Exception {
		Dashboard_000 dashboard = start();
		com.actionbarsherlock.view.Menu menu = new MenuBuilder(dashboard);
		assertTrue(dashboard.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.about));
		// ActivityChooserModel is reached by reflection; get returns the model registered under
		// the history file name the share item uses, and its intent must carry the same text
		// EmailSender builds.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		get.setAccessible(true);
		Object chooser = get.invoke(null, dashboard, "share_history.xml");
		Method getIntent = model.getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(chooser);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(EmailSender.createShareIntent(dashboard).getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
