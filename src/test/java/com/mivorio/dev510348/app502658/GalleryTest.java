/*
 * Runs the same checks for two gallery activities, each opened from its dashboard entry as a user
 * would. next builds whatever activity an activity last started, so navigation follows the real
 * intents from dashboard to index grid to photo pager. Because next's result is assigned to
 * Gallery67754, the second gallery must be assignable to that type. Tests cover thumbnails, the
 * pager's titles, captions, swiping and tap-to-toggle, and setting a wallpaper from the index's
 * context menu and from the photo's options menu.
 */
package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Each job of both galleries, started from the dashboard as a user does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The name pattern labels each run with the gallery's class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> galleries() {
		return Arrays.asList(new Object[][] { { "Gallery67754" }, { "Gallery67755" } });
	}

	private final String gallery;

	public GalleryTest(String gallery) {
		this.gallery = gallery;
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// Loads the started component's class by reflection; there must be a started activity, or
		// the intent is null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Taps the gallery's dashboard entry. */
	Gallery67754 openIndex() throws Exception {
		Dashboard_000 dashboard = DashboardTest.start();
		// The gallery's name must appear in the dashboard's classes array; its position there is
		// the entry that gets clicked.
		int entry = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(gallery);
		dashboard.onItemClick(null, null, entry, entry);
		Gallery67754 index = next(dashboard);
		assertEquals(gallery, index.getClass().getSimpleName());
		return index;
	}

	/** Taps the thumbnail at that position. */
	Gallery67754_Content openPhoto(Gallery67754 index, int position) throws Exception {
		GridView grid = (GridView) index.findViewById(R.id.gridview);
		// Clicking with a null view means the item handler may use only the position.
		grid.performItemClick(null, position, position);
		return next(index);
	}

	/** Lets the loader's thread deliver to the main looper until the view has its image. */
	static BitmapDrawable awaitImage(ImageView view) throws InterruptedException {
		// Waits at most about two seconds and returns null if no image arrived.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (BitmapDrawable) view.getDrawable();
	}

	static View page(Gallery67754_Content content) {
		ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
		// The adapter keeps the fragment for each position, so the current item's view is the page
		// on screen.
		return ((Gallery67754PhotoPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	String[] array(String suffix) {
		android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
		// Resources are looked up by name, so "Gallery67755" with "_photo_titles" reads the array
		// Gallery67755_photo_titles.
		return res.getStringArray(res.getIdentifier(gallery + suffix, "array", "com.mivorio.dev510348.app502658"));
	}

	@Test
	public void indexShowsTheThumbnailsFromTheAssets() throws Exception {
		Gallery67754 index = openIndex();
		GridView grid = (GridView) index.findViewById(R.id.gridview);
		assertEquals(array("_photo_index_files").length, grid.getAdapter().getCount());
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.thumbnail);
		BitmapDrawable image = awaitImage(thumbnail);
		assertNotNull(image);
		// Thumbnails are 48 pixels wide, against 160 for full photos, and the view's tag is left
		// null once loading ends.
		assertEquals(48, image.getBitmap().getWidth());
		assertNull(thumbnail.getTag());
	}

	@Test
	public void thumbnailOpensItsPhotoWithTitleAndCaption_swipeGoesOn_tapTogglesThem() throws Exception {
		Gallery67754_Content content = openPhoto(openIndex(), 1);
		ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		View page = page(content);
		assertEquals(array("_photo_titles")[1], text(page, R.id.photo_title));
		assertEquals(array("_photo_captions")[1], text(page, R.id.photo_caption));
		assertEquals(160, awaitImage((ImageView) page.findViewById(R.id.photo)).getBitmap().getWidth());
		View panel = page.findViewById(R.id.caption_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());

		assertTrue(pager.beginFakeDrag());
		// Dragging left by 60 percent of the width moves the pager one page on, from 1 to 2.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		page = page(content);
		assertEquals(array("_photo_titles")[2], text(page, R.id.photo_title));

		View photo = page.findViewById(R.id.photo);
		// A down and an up at the same point 50 ms apart make a tap; idling one second lets any
		// delayed toggle run.
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
		// The panel held from page 1 is hidden too, so a tap on page 2 hides the caption panels of
		// both pages.
		assertEquals(View.GONE, panel.getVisibility());
	}

	/**
	 * Holds the wallpaper set. Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36
	 * class (WallpaperDescription) and fails to load on SDK 35.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		/**
		 * Holds the last decoded bitmap; the helper resets it before each set so a stale value
		 * cannot pass.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
			wallpaper = BitmapFactory.decodeStream(data);
			return 1;
		}
	}

	/** Sets the wallpaper by the given action, then plays the system's change broadcast. */
	static void assertWallpaperSetAndFileRemoved(Activity screen, Runnable set) {
		// A change broadcast with nothing pending shows no toast; after the set, one file sits in
		// the cache directory, and the next broadcast toasts success and deletes it.
		screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("nothing pending, no toast", ShadowToast.getLatestToast());
		WallpaperShadow.wallpaper = null;
		set.run();
		assertEquals(160, WallpaperShadow.wallpaper.getWidth());
		File[] files = screen.getCacheDir().listFiles();
		assertEquals(1, files.length);
		screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(files[0].exists());
		// Reset so the no-toast check passes when this runs again for the second screen.
		ShadowToast.reset();
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void menuSetsThePhotoAsWallpaper_thenTheReceiverToastsAndRemovesTheFile() throws Exception {
		final Gallery67754 index = openIndex();
		// The overridden item reports an adapter position of 0, as a long-press on the first
		// thumbnail would.
		final RoboMenuItem longPressed = new RoboMenuItem(R.id.set_wallpaper) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
		assertWallpaperSetAndFileRemoved(index, () -> assertTrue(index.onContextItemSelected(longPressed)));

		final Gallery67754_Content content = openPhoto(index, 0);
		assertWallpaperSetAndFileRemoved(content, () -> assertTrue(content.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.set_wallpaper)))));
	}
}
