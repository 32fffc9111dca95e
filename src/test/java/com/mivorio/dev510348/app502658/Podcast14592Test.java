package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastRig.option;
import static com.mivorio.dev510348.app502658.PodcastRig.rowItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Podcast14592's jobs, each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14592Test {
	PodcastRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new PodcastRig("podcast14592");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static View row(Podcast14592 list, int position) {
		ListView view = list.getListView();
		return view.getAdapter().getView(position, null, view);
	}

	Podcast14592_Episode episode(Podcast14592 list, int position) {
		ListView view = list.getListView();
		view.performItemClick(row(list, position), position, position);
		rig.run();
		return rig.next(list, Podcast14592_Episode.class);
	}

	@Test
	public void listOpensWithTheEpisodesOverItsBackground() {
		Podcast14592 list = rig.open(Podcast14592.class);
		// The feed's two episodes, then the plain file and the live stream.
		assertEquals(4, list.getListAdapter().getCount());
		assertEquals("Episode one", text(row(list, 0), R.id.title_text));
		assertEquals("The first", text(row(list, 0), R.id.description_text));
		assertTrue(text(row(list, 0), R.id.date_text).contains("2024"));
		assertEquals("Bonus episode", text(row(list, 2), R.id.title_text));
		assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void feedIsExpandedAndSavedReopeningLoadsItAndRefreshExpandsAgain() {
		int sent = shadowOf(rig.app).getBroadcastIntents().size();
		rig.open(Podcast14592.class);
		assertTrue(rig.broadcasts(sent).containsAll(java.util.Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED")));
		assertTrue(rig.app.getFileStreamPath("Podcast14592_playlist.json").exists());

		sent = shadowOf(rig.app).getBroadcastIntents().size();
		Podcast14592 again = rig.open(Podcast14592.class);
		assertTrue(rig.broadcasts(sent).contains("PLAYLIST_LOADED"));
		assertFalse(rig.broadcasts(sent).contains("PLAYLIST_EXPANDED"));
		assertEquals(4, again.getListAdapter().getCount());

		sent = shadowOf(rig.app).getBroadcastIntents().size();
		assertTrue(again.onOptionsItemSelected(option(R.id.refresh)));
		rig.run();
		assertTrue(rig.broadcasts(sent).contains("PLAYLIST_EXPANDED"));
	}

	@Test
	public void tappingARowOpensItsEpisode() {
		Podcast14592_Episode episode = episode(rig.open(Podcast14592.class), 1);
		assertEquals("Episode two", text(episode, R.id.title_text));
		assertEquals("2 of 4", text(episode, R.id.track_text));
		assertEquals("The second", text(episode, R.id.description_text));
		assertFalse(text(episode, R.id.date_text).isEmpty());
	}

	@Test
	public void playPauseSeekRewindStopAndGoToCurrentTrackActThroughAudioService() {
		Podcast14592 list = rig.open(Podcast14592.class);
		Podcast14592_Episode episode = episode(list, 1);
		episode.findViewById(R.id.play).performClick();
		rig.run();
		assertTrue(rig.audio.isPlaying());
		assertEquals(rig.url("ep2.mp3"), rig.audio.getCurrentUrl());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
		assertEquals("0:05", text(episode, R.id.time_current));
		rig.run();
		assertEquals(5000, rig.audio.getPosition());

		episode.findViewById(R.id.pause).performClick();
		rig.run();
		assertTrue(rig.audio.isPaused());
		episode.onOptionsItemSelected(option(R.id.rewind));
		rig.run();
		assertEquals(0, rig.audio.getPosition());

		list.onOptionsItemSelected(option(R.id.goto_current_track));
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));

		episode.onOptionsItemSelected(option(R.id.stop));
		rig.run();
		assertTrue(rig.audio.isStopped());
	}

	@Test
	public void downloadDeleteAndDownloadAndPlayGoThroughTheCache() throws Exception {
		Podcast14592 list = rig.open(Podcast14592.class);
		String url = rig.url("ep1.mp3");
		list.onContextItemSelected(rowItem(12, 0));
		rig.run();
		assertEquals(CacheState.DOWNLOADED, rig.cache.getItemState(url));
		assertTrue(new File(rig.cache.getValue(url)).exists());
		assertEquals("Downloaded", text(row(list, 0), R.id.status_text));
		assertFalse(rig.audio.isPlaying());

		Podcast14592_Episode episode = episode(list, 0);
		assertEquals("Downloaded", text(episode, R.id.status_text));
		episode.onOptionsItemSelected(option(R.id.delete));
		rig.await(() -> !new File(rig.cache.getValue(url)).exists() && ShadowToast.getLatestToast() != null);
		assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());

		list.onContextItemSelected(rowItem(11, 1));
		rig.run();
		assertEquals(CacheState.DOWNLOADED, rig.cache.getItemState(rig.url("ep2.mp3")));
		assertTrue(rig.audio.isPlaying());
		assertEquals(1, rig.audio.getTrackIndex());

		// A download under way is cancelled through the downloader.
		rig.cache.putState(rig.url("bonus.mp3"), CacheState.DOWNLOADING);
		list.onContextItemSelected(rowItem(13, 2));
		assertEquals("com.mivorio.dev510348.app502658.FileDownloader.action.CANCEL", shadowOf(rig.app).getNextStartedService().getAction());
	}

	@Test
	public void repeatModeIsSetOnTheServiceAndKept() {
		Podcast14592 list = rig.open(Podcast14592.class);
		assertTrue(list.onOptionsItemSelected(option(R.id.repeat_mode_all)));
		assertEquals(RepeatMode.ALL_TRACKS, rig.audio.getRepeatMode());
		assertEquals("ALL_TRACKS", list.getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", Activity.MODE_PRIVATE).getString("REPEAT_MODE", null));
	}

	@Test
	public void shareSendsTheListeningToTextAndTheDefaultPlayModeDecidesWhatPlayDoes() {
		Podcast14592 list = rig.open(Podcast14592.class);
		list.onOptionsItemSelected(option(R.id.share));
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode one"));

		list.onOptionsItemSelected(option(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		Podcast14592_Episode episode = episode(list, 1);
		episode.findViewById(R.id.play).performClick();
		Intent started = shadowOf(rig.app).peekNextStartedService();
		assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
		rig.run();
		// The file is fetched first; when it is in, it plays.
		assertTrue(new File(rig.cache.getValue(rig.url("ep2.mp3"))).exists());
		assertTrue(rig.audio.isPlaying());
	}

	@Test
	public void downloadingWithoutExternalStorageSaysSo() {
		Podcast14592 list = rig.open(Podcast14592.class);
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		Podcast14592_Episode episode = episode(list, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		episode.findViewById(R.id.play).performClick();
		assertEquals(list.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(rig.audio.isPlaying());
	}
}
