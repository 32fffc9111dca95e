/*
 * Drives the audio playback service under Robolectric against a local HTTP server and shadowed
 * media players, checking its state, broadcasts, notification, audio focus and cache use. setUp
 * starts the server, registers a playlist file, a status page and a feed, and gives each playable
 * URL a 10-second media entry; tearDown stops the server. Each test calls bind first, because send
 * and the assertions reuse the controller and service fields that bind sets. Playback time moves
 * forward only through play, while waitFor polls for results that background threads post to the
 * main looper.
 */
package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The served paths under /t/ are reached through this prefix, so its port must be the one the
     * server from PodcastScreenHost listens on.
     */
    static final String BASE = "http://localhost:8765/t/";
    /**
     * Action names and extra keys are built by appending a suffix to these prefixes: A for the
     * audio service, S for the soundboard service, X for intent extras.
     */
    static final String A = "com.mivorio.dev510348.app502658.audio.action.";
    static final String S = "com.mivorio.dev510348.app502658.soundboard.action.";
    static final String X = "com.mivorio.dev510348.app502658.extra.";

    HttpServer server;
    Application app;
    /**
     * Set by bind; send delivers every later command through this controller to the same service
     * instance.
     */
    ServiceController<? extends AudioService> controller;
    AudioService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PodcastScreenHost.server();
        // The .pls file lists two live URLs; the stream test expects the player to end up on the
        // first one, BASE + "live".
        serve("/t/radio.pls", "[playlist]\nFile1=" + BASE + "live\nFile2=" + BASE + "live2\n");
        // The stream test traces this line into StreamInfo: 5 is read as current listeners, 3 as
        // unique listeners, 128 as bitrate, and the rest, commas included, as the song title.
        serve("/t/7.html", "<html><body>5,1,12,100,3,128,Artist - Song, Live</body></html>");
        // Two items: the first has a pubDate, the second a description instead, so the feed test
        // can check each field on a different episode.
        serve("/t/feed.xml", "<rss><channel><title>Feed</title>"
                + "<item><title>Ep 1</title><pubDate>Mon, 01 Jan 2024</pubDate><enclosure url=\"" + BASE + "e1.mp3\"/></item>"
                + "<item><title>Ep 2</title><description>Two</description><enclosure url=\"" + BASE + "e2.mp3\"/></item>"
                + "</channel></rss>");
        // MediaInfo(10000, 0) gives each URL a 10-second duration with no preparation delay, so
        // play(10500) always runs a track past its end and triggers completion; only positions a
        // to c exist, so playlists here hold at most three "uri" tracks.
        for (String f : new String[] {"a.mp3", "b.mp3", "c.mp3", "live", "e1.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + f), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // This URL lies outside BASE, so the loop above does not cover it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/down/live"), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // A delay of zero stops the server at once, which frees the fixed port before the next
        // test's setUp binds it again.
        server.stop(0);
    }

    /**
     * Each call adds one context returning the body as UTF-8 with status 200 and its exact byte
     * length; HttpServer rejects a second context for a path already registered.
     */
    void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Binds as the screens do (START with PLAYER_TYPE 2) and hands over a playlist. */
    AudioService bind(Class<? extends AudioService> type, Playlist playlist) {
        // The service is only created here; onBind is called directly instead of going through
        // bindService, and start commands arrive later through send.
        controller = Robolectric.buildService(type).create();
        Intent start = new Intent(A + "START", null, app, type).putExtra(X + "PLAYER_TYPE", 2);
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(playlist);
        service.syncPlaylist();
        service.setActive(true);
        return service;
    }

    /**
     * A negative index sends the bare action (PAUSE, STOP, next, previous); any other index also
     * adds TRACK_INDEX and PLAYER_TYPE 2.
     */
    void send(String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (index >= 0) {
            intent.putExtra(X + "TRACK_INDEX", index).putExtra(X + "PLAYER_TYPE", 2);
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Runs the work the command posted to the main thread so the state is settled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Entry i uses the letter at position i whatever the other types are, so playlist("uri",
     * "uri", "uri") gives a.mp3, b.mp3, c.mp3 titled Track A to Track C, and every "stream" entry
     * points to radio.pls.
     */
    static Playlist playlist(String... types) {
        String[] files = new String[types.length];
        String[] titles = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            files[i] = BASE + (types[i].equals("stream") ? "radio.pls" : (char) ('a' + i) + ".mp3");
            titles[i] = "Track " + (char) ('A' + i);
        }
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("test/playlist")
                .addTracks(files, titles, new String[types.length], types).build();
    }

    /**
     * Scans from the newest broadcast backwards, so the most recent one with that action wins;
     * returns null if none was sent.
     */
    Intent lastBroadcast(String name) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals("com.mivorio.dev510348.app502658.broadcast." + name)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Polls up to 250 times 20 ms, about five seconds, idling the main looper each time so results
     * posted from background threads are delivered, then fails if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances the main looper's clock, which also moves the shadow player's position and fires
     * any completion due within that time.
     */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playWithTrackIndexPlaysThatItem() {
        bind(AudioService.class, playlist("uri", "uri", "uri"));
        send(A + "PLAY", 1);
        assertTrue(service.isPlaying());
        Intent state = lastBroadcast("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(X + "STATE"));
        assertEquals(2, state.getIntExtra(X + "PLAYER_TYPE", 0));
        assertEquals("Track B", ((AudioItem) state.getParcelableExtra(X + "CURRENT_ITEM")).getTitle());
        assertEquals(1, lastBroadcast("TRACK_CHANGED").getIntExtra(X + "TRACK_INDEX", -1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Track B"));
        play(1500);
        Intent position = lastBroadcast("POSITION_CHANGED");
        assertTrue(position.getIntExtra(X + "SEEK_POSITION", 0) >= 1000);
        assertEquals(BASE + "b.mp3", position.getStringExtra(X + "FILE"));
    }

    @Test
    public void pauseResumeSeekAndStop() {
        bind(AudioService.class, playlist("uri", "uri"));
        send(A + "PLAY", 0);
        play(2000);
        send(A + "PAUSE", -1);
        assertTrue(service.isPaused());
        int paused = service.getPosition();
        play(3000);
        send(A + "PLAY", 0);
        assertTrue(service.isPlaying());
        assertEquals(paused, service.getPosition());
        controller.withIntent(new Intent(A + "PLAY", null, app, AudioService.class)
                .putExtra(X + "TRACK_INDEX", 0).putExtra(X + "SEEK_TO", 6000)).startCommand(0, 2);
        assertEquals(6000, service.getPosition());
        service.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, service.getPosition());
        // The player is captured before STOP because STOP clears service.player; the captured
        // shadow shows it was released to END.
        ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) service.player);
        send(A + "STOP", -1);
        assertTrue(service.isStopped());
        assertNull(service.player);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(!service.isActive());
    }

    @Test
    public void completionFollowsRepeatModeAndPlayOrder() {
        bind(AudioService.class, playlist("uri", "uri", "uri"));
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(A + "PLAY", 0);
        play(10500);
        assertEquals(0, service.getTrackIndex());
        assertTrue(service.isPlaying());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(A + "PLAY", 2);
        play(10500);
        assertEquals(0, service.getTrackIndex());
        send(service.getNextAction(), -1);
        assertEquals(1, service.getTrackIndex());
        send(service.getPreviousAction(), -1);
        send(service.getPreviousAction(), -1);
        assertEquals(2, service.getTrackIndex());
        assertEquals(BASE + "c.mp3", service.getCurrentUrl());
        // OFF with a shuffled order: each track plays once, then playback stops.
        service.setRepeatMode(RepeatMode.OFF);
        service.setPlayOrder(ShuffleMode.SHUFFLE);
        send(A + "PLAY", service.getPlaylist().getCurrentIndex());
        java.util.Set<Integer> played = new java.util.HashSet<Integer>();
        // Each pass records the current track, then runs it past its end; three distinct indices
        // prove no track repeats before playback stops.
        for (int i = 0; i < 3; i++) {
            played.add(service.getTrackIndex());
            play(10500);
        }
        assertEquals(3, played.size());
        assertTrue(service.isStopped());
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() {
        bind(AudioService.class, playlist("uri"));
        send(A + "PLAY", 0);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // A pause by the user is not undone by regained focus.
        send(A + "PAUSE", -1);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }

    @Test
    public void liveStreamIsResolvedPlayedAndDescribed() throws Exception {
        bind(AudioService.class, playlist("stream"));
        assertTrue(service.getPlaylist().getItem(0).getSource().isLiveStream());
        send(A + "PLAY", 0);
        waitFor(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource(BASE + "live"), shadowOf(service.player).getDataSource());
        assertTrue(!service.player.hasCapability(PlayerCapability.SEEK_TO));

        AtomicReference<StreamInfo> info = new AtomicReference<StreamInfo>();
        // Given the playlist URL, the task reads the status page served by setUp and hands the
        // parsed StreamInfo to the callback on the main looper.
        new StreamInfoTask(info::set).execute(BASE + "radio.pls");
        waitFor(() -> info.get() != null);
        assertEquals("Artist - Song, Live", info.get().getSongTitle());
        assertEquals(5, info.get().getCurrentListeners());
        assertEquals(3, info.get().getUniqueListeners());
        assertEquals(128, info.get().getBitrate());
        assertTrue(info.get().isOnline());

        // A stream whose status page cannot be read ends in an ERROR broadcast.
        Playlist other = new PlaylistBuilder(app).setName("down").addTracks(new String[] {"http://localhost:8765/down/live"},
                new String[] {"Down"}, new String[] {""}, new String[] {"stream"}).build();
        // The playlist is replaced without syncPlaylist; the PLAY at index 0 then plays the first
        // item of the new list.
        service.setPlaylist(other);
        send(A + "PLAY", 0);
        waitFor(() -> lastBroadcast("ERROR") != null);
        assertEquals(app.getString(R.string.error_accessing_audio_file), lastBroadcast("ERROR").getStringExtra(X + "ERROR_MESSAGE"));
        assertTrue(service.isStopped());
    }

    @Test
    public void feedTrackIsExpandedIntoItsEpisodes() {
        Playlist list = new PlaylistBuilder(app).setName("feeds").addTracks(new String[] {BASE + "a.mp3", BASE + "feed.xml"},
                new String[] {"A", "Feed"}, new String[] {"a", "f"}, new String[] {"uri", "FEED"}).build();
        assertEquals(3, list.size());
        assertEquals("A", list.getItem(0).getTitle());
        assertEquals("Ep 1", list.getItem(1).getTitle());
        assertEquals(BASE + "e1.mp3", list.getItem(1).getUri());
        assertEquals("Mon, 01 Jan 2024", list.getItem(1).getDate());
        assertEquals("Two", list.getItem(2).getDescription());
        assertTrue(list.getItem(2).isDownloadable());
        // An unreachable feed gives no playlist.
        assertNull(new PlaylistBuilder(app).addTracks(new String[] {"http://localhost:8765/none.xml"},
                new String[] {"F"}, new String[] {""}, new String[] {"feed"}).build());
    }

    @Test
    public void downloadedItemPlaysFromTheCachedFile() throws Exception {
        serve("/t/b.mp3", "ID3 audio");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.startDownload(BASE + "b.mp3", false, false);
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        String path = cache.getDownloadPath(BASE + "b.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Makes the audio service's bind to AudioCacheService reach this cache instance, which
        // knows the downloaded path.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.onBind(new Intent(app, AudioCacheService.class)));

        bind(AudioService.class, playlist("uri", "uri")).setCacheEnabled(true);
        // Track 0 has no cached copy and streams, while track 1 is played from the downloaded
        // file's path.
        send(A + "PLAY", 0);
        assertTrue(!service.isPlayingLocal());
        send(A + "PLAY", 1);
        waitFor(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(service.player).getDataSource());
        assertTrue(service.isPlayingLocal());
        assertEquals(1, service.getTrackIndex());
    }

    @Test
    public void soundboardActionsActOnThePlayer() {
        bind(SoundboardService.class, playlist("uri", "uri"));
        send(S + "PLAY", 0);
        assertTrue(service.isPlaying());
        play(3000);
        send(S + "PLAY", 0);
        assertTrue(service.getPosition() < 1000);
        play(2000);
        send(S + "PAUSE", -1);
        assertTrue(service.isPaused());
        send(S + "REWIND", -1);
        assertEquals(0, service.getPosition());
        send(S + "SKIP", -1);
        assertEquals(1, service.getTrackIndex());
        assertTrue(service.isPlaying());
        send(S + "STOP", -1);
        assertTrue(service.isStopped());
        controller.withIntent(new Intent(S + "URL", Uri.parse(BASE + "e1.mp3"), app, SoundboardService.class)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals(BASE + "e1.mp3", service.getCurrentUrl());
        assertNotNull(service.getCurrentItem());
    }

    @Test
    public void downloadedItemThatEndsMovesToTheNextTrack() throws Exception {
        serve("/t/a.mp3", "ID3 audio");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.startDownload(BASE + "a.mp3", false, false);
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getDownloadPath(BASE + "a.mp3")), new ShadowMediaPlayer.MediaInfo(10000, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.onBind(new Intent(app, AudioCacheService.class)));
        bind(AudioService.class, playlist("uri", "uri")).setCacheEnabled(true);
        send(A + "PLAY", 1);
        send(A + "PLAY", 0);
        waitFor(() -> service.isPlayingLocal());
        play(10500);
        assertEquals(1, service.getTrackIndex());
        assertTrue(service.isPlaying());
        assertEquals(BASE + "b.mp3", service.getCurrentUrl());
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        play(10500);
        assertTrue(service.isStopped());
        assertNotNull(shadowOf(am).getLastAbandonedAudioFocusListener());
    }
}
