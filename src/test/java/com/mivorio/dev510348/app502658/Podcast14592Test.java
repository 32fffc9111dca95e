/*
 * Tests the Podcast14592 list and episode screens through a new PodcastScreenHost for each test.
 * Unlike direct handler calls, rows are clicked through the real list view, and service work
 * started by a click or menu option takes effect only after host.runServices(). Assertions read
 * the host's audio and cache services, counted broadcasts, files, toasts and started intents. The
 * feed gives four rows, and the episode for position 1 is Episode Two.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Podcast14592's jobs, each started from the dashboard (PodcastScreenHost). */
@RunWith(RobolectricTestRunner.class)
public class Podcast14592Test {
	/**
	 * Action prefix for the playlist broadcasts. host.count totals matching broadcasts across
	 * opens, so the counts run 1, 1, then 2 after refresh.
	 */
	static final String MANAGER = "com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.";
	PodcastScreenHost host;

	@Before
	public void setUp() throws Exception {
		// tearDown stops this host after every test, passed or failed.
		host = new PodcastScreenHost("Podcast14592");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Clicks the real row view. runServices lets the work the click started finish before
	 * host.next looks up the episode screen.
	 */
	Podcast14592_Episode episode(Podcast14592 list, int position) throws Exception {
		list.getListView().performItemClick(row(list.getListView(), position), position, position);
		host.runServices();
		return host.next(list, Podcast14592_Episode.class);
	}

	@Test
	public void listOpensWithTheEpisodesOverItsBackground() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		// The feed's two episodes, then the plain file and the live stream.
		assertEquals(4, list.getListAdapter().getCount());
		assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
		assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
		assertTrue(text(row(list.getListView(), 0), R.id.date_text).contains("2024"));
		assertEquals("Bonus episode", text(row(list.getListView(), 2), R.id.title_text));
		assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void feedIsExpandedAndSavedReopeningLoadsItAndRefreshExpandsAgain() throws Exception {
		host.open(Podcast14592.class);
		assertEquals(1, host.count(MANAGER + "PLAYLIST_EXPANDED"));
		assertEquals(1, host.count(MANAGER + "PLAYLIST_SAVED"));
		assertTrue(host.app.getFileStreamPath("Podcast14592_playlist.json").exists());

		// Reopening must load the saved file: LOADED becomes 1 while EXPANDED stays at 1.
		Podcast14592 again = host.open(Podcast14592.class);
		assertEquals(1, host.count(MANAGER + "PLAYLIST_LOADED"));
		assertEquals(1, host.count(MANAGER + "PLAYLIST_EXPANDED"));
		assertEquals(4, again.getListAdapter().getCount());

		// Refresh must report the item as handled; the second expansion is counted only after the
		// queued services run.
		assertTrue(again.onOptionsItemSelected(host.menu(R.id.refresh)));
		host.runServices();
		assertEquals(2, host.count(MANAGER + "PLAYLIST_EXPANDED"));
	}

	@Test
	public void tappingARowOpensItsEpisode() throws Exception {
		Podcast14592_Episode episode = episode(host.open(Podcast14592.class), 1);
		assertEquals("Episode Two", text(episode, R.id.title_text));
		// Position 1 is shown one-based against the four rows, giving "2 of 4".
		assertEquals("2 of 4", text(episode, R.id.track_text));
		assertEquals("The second one", text(episode, R.id.description_text));
		assertFalse(text(episode, R.id.date_text).isEmpty());
	}

	@Test
	public void playPauseSeekRewindStopAndGoToCurrentTrackActThroughAudioService() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		Podcast14592_Episode episode = episode(list, 1);
		host.tap(episode, R.id.play);
		assertTrue(host.audio.isPlaying());
		assertEquals(host.base + "ep2.mp3", host.audio.getCurrentUrl());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// 5000 ms is shown as 0:05 at once; the service's position changes only after runServices.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
		assertEquals("0:05", text(episode, R.id.time_current));
		host.runServices();
		assertEquals(5000, host.audio.getPosition());

		host.tap(episode, R.id.pause);
		assertTrue(host.audio.isPaused());
		episode.onOptionsItemSelected(host.menu(R.id.rewind));
		host.runServices();
		assertEquals(0, host.audio.getPosition());

		// The list starts the episode screen for the current track, passing TRACK_INDEX 1 for ep2.
		// The default of -1 makes a missing extra fail.
		list.onOptionsItemSelected(host.menu(R.id.goto_current_track));
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));

		episode.onOptionsItemSelected(host.menu(R.id.stop));
		host.runServices();
		assertTrue(host.audio.isStopped());
	}

	@Test
	public void downloadDeleteDownloadAndPlayAndCancelGoThroughTheCache() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		String url = host.base + "ep1.mp3";
		// This choice on row 0 must download ep1 to the cache and show Downloaded without starting
		// playback.
		list.onContextItemSelected(context(0, 12));
		host.runServices();
		assertEquals(CacheState.DOWNLOADED, host.cache.getItemState(url));
		assertTrue(new File(host.cache.getDownloadPath(url)).exists());
		assertEquals("Downloaded", text(row(list.getListView(), 0), R.id.status_text));
		assertFalse(host.audio.isPlaying());

		Podcast14592_Episode episode = episode(list, 0);
		assertEquals("Downloaded", text(episode, R.id.status_text));
		episode.onOptionsItemSelected(host.menu(R.id.delete));
		// The delete finishes in the background, so the test polls until the file is gone and a
		// toast has appeared.
		PodcastScreenHost.await(() -> !new File(host.cache.getDownloadPath(url)).exists() && toast() != null);
		assertEquals(list.getString(R.string.downloaded_file_deleted), toast());

		// This choice on row 1 both downloads ep2 and plays it as track index 1.
		list.onContextItemSelected(context(1, 11));
		host.runServices();
		assertEquals(CacheState.DOWNLOADED, host.cache.getItemState(host.base + "ep2.mp3"));
		assertTrue(host.audio.isPlaying());
		assertEquals(1, host.audio.getTrackIndex());

		// A download under way is cancelled through the downloader.
		host.cache.putState(host.base + "bonus.mp3", CacheState.DOWNLOADING);
		list.onContextItemSelected(context(2, 13));
		assertEquals("com.mivorio.dev510348.app502658.FileDownloader.action.CANCEL", shadowOf(host.app).getNextStartedService().getAction());
	}

	@Test
	public void repeatModeIsSetOnTheServiceAndKept() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		assertTrue(list.onOptionsItemSelected(host.menu(R.id.repeat_mode_all)));
		assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
		// Repeat mode must be stored in the preferences file shared with SoundBoardActivity, under
		// REPEAT_MODE, as the enum name.
		assertEquals("ALL_TRACKS", list.getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", Activity.MODE_PRIVATE).getString("REPEAT_MODE", null));
	}

	@Test
	public void shareSendsTheListeningToTextAndTheDefaultPlayModeDecidesWhatPlayDoes() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		// Sharing from the options menu uses the first episode, so the text starts with Episode
		// One.
		list.onOptionsItemSelected(host.menu(R.id.share));
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode One"));

		list.onOptionsItemSelected(host.menu(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Only the start of the preferences screen is checked; the play mode is written straight
		// to the default preferences.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		Podcast14592_Episode episode = episode(list, 1);
		episode.findViewById(R.id.play).performClick();
		// peek leaves the FileDownloader intent queued, so the runServices call that follows can
		// still run it.
		assertEquals(FileDownloader.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
		host.runServices();
		// The file is fetched first; when it is in, it plays.
		assertTrue(new File(host.cache.getDownloadPath(host.base + "ep2.mp3")).exists());
		assertTrue(host.audio.isPlaying());
	}

	@Test
	public void downloadingWithoutExternalStorageSaysSo() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		Podcast14592_Episode episode = episode(list, 0);
		// Unmounted only after the episode is open, so only the play step sees storage missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		episode.findViewById(R.id.play).performClick();
		assertEquals(list.getString(R.string.error_external_storage_not_available), toast());
		// The toast comes from the app's own string resource, so wording changes in resources do
		// not break this test.
		assertFalse(host.audio.isPlaying());
	}

	@Test
	public void controlBarDrivesPlayback() throws Exception {
		Podcast14592 list = host.open(Podcast14592.class);
		// The control bar checks are shared through the host, so each screen runs the same steps.
		host.controlBar(list);
	}

	@Test
	public void refreshWhileStoppedKeepsTheEpisode() throws Exception {
		// The host helper checks that a refresh while stopped keeps the episode.
		host.refreshKeepsTheStoppedEpisode(host.open(Podcast14592.class));
	}

	@Test
	public void deleteIsOfferedForADownloadedEpisode() throws Exception {
		// host.list() supplies the list screen that the host builds itself.
		host.deleteIsOfferedOnceDownloaded(host.list());
	}
}
