package com.mivorio.dev510348.app502658;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays a screen's playlist in the background. Screens bind with the START action (or any other)
 * to hand it a Playlist, start it with the PLAY, PAUSE, STOP, NEXT, PREVIOUS and REWIND actions,
 * and follow it through its broadcasts. Live streams are resolved first, and their status page is
 * read before and while they play. Subclasses change the hooks (onEnd, onDetach, onReset,
 * onCleared, showProgress, showTitle) and the actions.
 */
public class AudioService extends Service implements Playback, AudioFocusCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String START_ACTION = "com.mivorio.dev510348.app502658.audio.action.START";
    static final String PLAY_ACTION = "com.mivorio.dev510348.app502658.audio.action.PLAY";
    static final String PAUSE_ACTION = "com.mivorio.dev510348.app502658.audio.action.PAUSE";
    static final String STOP_ACTION = "com.mivorio.dev510348.app502658.audio.action.STOP";
    static final String NEXT_ACTION = "com.mivorio.dev510348.app502658.audio.action.NEXT";
    static final String PREVIOUS_ACTION = "com.mivorio.dev510348.app502658.audio.action.PREVIOUS";
    static final String REWIND_ACTION = "com.mivorio.dev510348.app502658.audio.action.REWIND";
    static final String PLAY_IF_PAUSED_ACTION = "com.mivorio.dev510348.app502658.audio.action.PLAY_IF_PAUSED";

    static final String STATE_CHANGED = "com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = "com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = "com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String ERROR = "com.mivorio.dev510348.app502658.broadcast.ERROR";

    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev510348.app502658.extra.PLAYER_TYPE";
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev510348.app502658.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev510348.app502658.extra.SEEK_TO";
    static final String EXTRA_STATE = "com.mivorio.dev510348.app502658.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev510348.app502658.extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev510348.app502658.extra.SEEK_POSITION";
    static final String EXTRA_FILE = "com.mivorio.dev510348.app502658.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE";
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev510348.app502658.extra.AUDIO_ITEM";

    // How often a playing stream's status page is read again.
    static final long STREAM_INFO_INTERVAL_WIFI = 30000L;
    static final long STREAM_INFO_INTERVAL_MOBILE = 60000L;
    // How often a stream's address is resolved again, and how soon after a failure.
    static final long RESOLVE_INTERVAL_WIFI = 300000L;
    static final long RESOLVE_INTERVAL_MOBILE = 600000L;
    static final long RETRY_INTERVAL_WIFI = 5000L;
    static final long RETRY_INTERVAL_MOBILE = 15000L;
    static final int MAX_RETRIES_WIFI = 5;
    static final int MAX_RETRIES_MOBILE = 3;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "audio";

    /**
     * A MediaPlayer that knows what it can do: a live stream cannot seek.
     */
    static final class Player extends MediaPlayer {
        private final boolean seekable;

        Player(boolean seekable) {
            this.seekable = seekable;
        }

        boolean hasCapability(PlayerCapability capability) {
            return capability == PlayerCapability.SEEK_TO && seekable;
        }
    }

    /** The running service, for the interstitial that pauses what plays while it shows. */
    static AudioService instance;

    Player player;
    Playlist playlist;
    AudioItem currentItem;
    PlaybackState state = PlaybackState.Stopped;
    AudioFocusHelper audioFocusHelper;
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    Handler handler;
    RepeatingTask timer;
    Runnable statusRunnable;
    Runnable resolveRunnable;
    StreamInfoTask streamInfoTask;
    UrlResolverTask resolveTask;
    int retryCount;
    boolean released;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private AudioCacheServiceConnection cacheConnection;
    private boolean cacheEnabled;
    // The playlist item's own address while the player plays another: a resolved stream or a
    // downloaded copy.
    private String streamAddress;
    private String notificationText;
    private boolean active;
    private boolean resumeOnFocusGain;
    private int playerType;
    private int seekOnStart = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
        timer = new RepeatingTask(new AudioServiceTimerRunnable(this));
        audioFocusHelper = new AudioFocusHelper(this, this);
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        onDetach();
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                onPlay(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                previous();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if (PLAY_IF_PAUSED_ACTION.equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        released = true;
        instance = null;
        stop();
        if (cacheConnection != null) {
            unbindService(cacheConnection);
        }
        onCleared();
        super.onDestroy();
    }

    // Hooks

    /**
     * The playlist ended: the player is freed and the notification goes.
     */
    protected void onEnd() {
        releasePlayer();
        abandonAudioFocus();
        stopForeground(getForegroundType());
    }

    /**
     * The last screen unbound: a service that nobody set active stops itself.
     */
    protected void onDetach() {
        if (!active) {
            stopSelf();
        }
    }

    /**
     * A new track was loaded: screens hear of its index and title.
     */
    protected void onReset() {
        sendBroadcast(new Intent(TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, getTrackIndex()));
        sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED));
    }

    /**
     * The service is gone: a notification left behind by a pause is removed.
     */
    protected void onCleared() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Each timer tick while playing shows the position in the notification.
     */
    protected void showProgress(String text, long length) {
        updateNotification(getNowPlayingText() + "  " + text + " / " + formatTime(length));
    }

    protected void showTitle(String title) {
        updateNotification(title);
    }

    /**
     * stopForeground flags when playback stops, and when it pauses (0 stays in the foreground).
     */
    int getForegroundType() {
        return STOP_FOREGROUND_REMOVE;
    }

    int getPauseType() {
        return 0;
    }

    public String getPlayAction() {
        return PLAY_ACTION;
    }

    public String getPauseAction() {
        return PAUSE_ACTION;
    }

    public String getStopAction() {
        return STOP_ACTION;
    }

    public String getNextAction() {
        return NEXT_ACTION;
    }

    public String getPreviousAction() {
        return PREVIOUS_ACTION;
    }

    public String getRewindAction() {
        return REWIND_ACTION;
    }

    // Commands

    /**
     * PLAY: the TRACK_INDEX item (the playlist's current one by default) starts, at SEEK_TO when
     * given. The item that is already loaded goes on where it is, or resumes when paused.
     */
    void onPlay(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (playlist != null) {
            playIndex(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()), intent.getIntExtra(EXTRA_SEEK_TO, -1));
        }
    }

    /**
     * Plays the playlist's current track, as the PLAY action without extras does.
     */
    public void play() {
        if (playlist != null) {
            playIndex(playlist.getCurrentIndex(), -1);
        }
    }

    private void playIndex(int index, int seekTo) {
        if (!playlist.isValidIndex(index)) {
            return;
        }
        if (state != PlaybackState.Stopped && AudioItem.isSameTrack(playlist.getItem(index), playlistItemPlaying())) {
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            if (state == PlaybackState.Paused) {
                startPlayer();
            }
        } else {
            playlist.setCurrentIndex(index);
            loadCurrentItem(seekTo);
        }
    }

    /**
     * The playlist item that is loaded; a stream's resolved address is not the item's own.
     */
    private AudioItem playlistItemPlaying() {
        return streamAddress != null && playlist.getCurrentItem() != null
                && streamAddress.equals(playlist.getCurrentItem().getUri()) ? playlist.getCurrentItem() : currentItem;
    }

    private void loadCurrentItem(int seekTo) {
        cancelStreamTasks();
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        notificationText = null;
        retryCount = 0;
        seekOnStart = seekTo;
        setPlayerState(PlaybackState.Preparing);
        onReset();
        showNotification(buildNotification());
        if (currentItem.getSource().isLiveStream()) {
            streamAddress = currentItem.getUri();
            resolveStream(currentItem.getTitle());
        } else if (cacheEnabled && cacheServiceBound && cacheService.isPinned(currentItem.getUri())
                && new File(cacheService.getDownloadPath(currentItem.getUri())).exists()) {
            // The downloaded copy's tags and path replace the item's, then onTrackMetadataFinished plays it.
            streamAddress = currentItem.getUri();
            new AudioFileLoadTask(new AudioServiceSelectionCallback(this)).execute(cacheService.getDownloadPath(streamAddress));
        } else {
            streamAddress = null;
            startPlayback();
        }
    }

    /**
     * URL action of a subclass: plays the intent's data address on its own.
     */
    void playUrl(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            cancelStreamTasks();
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = uri.toString();
            builder.title = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
            currentItem = builder.build();
            streamAddress = null;
            notificationText = null;
            setPlayerState(PlaybackState.Preparing);
            startPlayback();
        }
    }

    /**
     * Opens the current item's address in a new player; onPrepared starts it.
     */
    void startPlayback() {
        releasePlayer();
        player = new Player(!currentItem.getSource().isLiveStream());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                String folder = playlist != null ? playlist.getFolder() : "";
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0
                        ? currentItem.getUri() : folder + "/" + currentItem.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(currentItem.getUri());
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setPlayerState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    void onTrackMetadataFinished() {
        startPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayerState(PlaybackState.Playing);
        showTitle(getNowPlayingText());
        startPlayer();
    }

    /**
     * Starts (or resumes) the prepared player at the pending seek position.
     */
    void startPlayer() {
        if (player == null) {
            return;
        }
        requestAudioFocus();
        if (seekOnStart >= 0 && player.hasCapability(PlayerCapability.SEEK_TO)) {
            player.seekTo(seekOnStart);
        }
        seekOnStart = -1;
        player.start();
        setPlayerState(PlaybackState.Playing);
        showNotification(buildNotification());
        timer.start();
    }

    void requestAudioFocus() {
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    /**
     * byUser is false for a pause that regained audio focus undoes.
     */
    void pause(boolean byUser) {
        if (state == PlaybackState.Playing && player != null) {
            player.pause();
            resumeOnFocusGain = !byUser;
            timer.stop();
            setPlayerState(PlaybackState.Paused);
            if (getPauseType() != 0) {
                stopForeground(getPauseType());
            }
        }
    }

    void pauseIfPlaying() {
        if (state == PlaybackState.Playing) {
            pause(true);
        }
    }

    /**
     * Resumes when paused on the intent's AUDIO_ITEM (or on anything when it has none).
     */
    void playIfPaused(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        if (state == PlaybackState.Paused && (item == null || AudioItem.isSameTrack(item, playlistItemPlaying()))) {
            startPlayer();
        }
    }

    /**
     * Stops playback, frees the player and gives up audio focus.
     */
    @Override
    public void stop() {
        cancelStreamTasks();
        releasePlayer();
        active = false;
        if (audioFocusHelper != null && audioFocusState == AudioFocusState.Focused) {
            audioFocusHelper.abandonFocus();
        }
        audioFocusState = AudioFocusState.NoFocusNoDuck;
        setPlayerState(PlaybackState.Stopped);
        stopForeground(getForegroundType());
    }

    void skip() {
        if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
            loadCurrentItem(-1);
        }
    }

    void previous() {
        if (playlist != null && playlist.moveToPrevious()) {
            loadCurrentItem(-1);
        }
    }

    void rewind() {
        seekTo(0);
    }

    public void seekTo(int position) {
        if (player != null && player.hasCapability(PlayerCapability.SEEK_TO)
                && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
            player.seekTo(position);
            broadcastPosition();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        timer.stop();
        if (playlist != null && playlistItemPlaying() == playlist.getCurrentItem() && playlist.moveToNext(AdvanceReason.COMPLETED)) {
            loadCurrentItem(-1);
        } else {
            setPlayerState(PlaybackState.Stopped);
            onEnd();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showError(getString(R.string.error_accessing_audio_file));
        return true;
    }

    /**
     * Playback ends and the screens get the message in an ERROR broadcast.
     */
    void showError(String message) {
        cancelStreamTasks();
        releasePlayer();
        setPlayerState(PlaybackState.Stopped);
        stopForeground(getForegroundType());
        abandonAudioFocus();
        sendBroadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (state == PlaybackState.Playing) {
            if (canDuck) {
                player.setVolume(0.1f, 0.1f);
            } else {
                pause(false);
            }
        }
    }

    @Override
    public void onFocusGained() {
        audioFocusState = AudioFocusState.Focused;
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
        }
        if (state == PlaybackState.Paused && resumeOnFocusGain) {
            resumeOnFocusGain = false;
            startPlayer();
        }
    }

    // Live streams

    /**
     * Resolves the stream's address, if name is still the current item's title.
     */
    void resolveStream(String name) {
        resolveRunnable = null;
        if (currentItem != null && streamAddress != null && currentItem.getTitle().equals(name) && !released) {
            resolveTask = new UrlResolverTask(new AudioServiceUrlCallback(this));
            resolveTask.execute(streamAddress);
        }
    }

    void scheduleStreamResolve(String name, long delay) {
        resolveRunnable = new StreamResolveRunnable(this, name);
        handler.postDelayed(resolveRunnable, delay);
    }

    void clearResolveTask() {
        resolveTask = null;
    }

    /**
     * After each resolve: a stream that never got an address ends in the error path.
     */
    void onResolveFinished() {
        if (resolveRunnable == null && state == PlaybackState.Preparing && player == null && streamInfoTask == null) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * The address is known: its status page is read, and playback starts when it is online. A
     * stream that already plays goes on.
     */
    void playResolvedStream() {
        if (player == null && streamInfoTask == null) {
            statusRunnable = new StreamInfoRefreshRunnable(this, currentItem.getTitle());
            streamInfoTask = new StreamInfoTask(new AudioServiceStreamCallback(this));
            streamInfoTask.execute(currentItem.getUri());
        }
    }

    /**
     * Reads the status page again, if name is still the current item's title.
     */
    void refreshStreamInfo(String name) {
        if (currentItem != null && streamAddress != null && currentItem.getTitle().equals(name) && !released) {
            streamInfoTask = new StreamInfoTask(new AudioServiceStreamInfoRefreshCallback(this));
            streamInfoTask.execute(currentItem.getUri());
        }
    }

    void scheduleStreamInfoRefresh(String name, long delay) {
        statusRunnable = new StreamInfoRefreshRunnable(this, name);
        handler.postDelayed(statusRunnable, delay);
    }

    void clearStreamInfoTask() {
        streamInfoTask = null;
    }

    private void cancelStreamTasks() {
        if (handler != null) {
            handler.removeCallbacks(statusRunnable);
            handler.removeCallbacks(resolveRunnable);
        }
        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
        }
        if (resolveTask != null) {
            resolveTask.cancel(true);
        }
        streamInfoTask = null;
        resolveTask = null;
        resolveRunnable = null;
    }

    // Progress, state and notification

    void handleTimerTick() {
        if (state == PlaybackState.Playing && player != null) {
            broadcastPosition();
            showProgress(formatTime(getPosition()), getDuration());
        }
    }

    private void broadcastPosition() {
        sendBroadcast(new Intent(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition())
                .putExtra(EXTRA_FILE, currentItem != null ? playlistItemPlaying().getUri() : null));
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    void setPlayerState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        sendBroadcast(new Intent(STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType).putExtra(EXTRA_CURRENT_ITEM, playlistItemPlaying()));
    }

    void broadcastItemChanged() {
        sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED));
    }

    Notification buildNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText != null ? notificationText : getNowPlayingText())
                .setOngoing(state == PlaybackState.Playing)
                .build();
    }

    void showNotification(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
    }

    void updateNotification(String text) {
        notificationText = text;
        showNotification(buildNotification());
    }

    private void abandonAudioFocus() {
        if (audioFocusHelper != null && audioFocusState == AudioFocusState.Focused) {
            audioFocusHelper.abandonFocus();
        }
        audioFocusState = AudioFocusState.NoFocusNoDuck;
    }

    private void releasePlayer() {
        if (timer != null) {
            timer.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // What the screens ask

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes the repeat mode and play order of the playlist just handed over; while a track of
     * it is loaded, the playlist's current index follows that track, else its current track
     * becomes the service's.
     */
    public void syncPlaylist() {
        if (playlist == null) {
            return;
        }
        repeatMode = playlist.getRepeatMode();
        shuffleMode = playlist.getShuffleMode();
        int index = currentItem != null ? playlist.indexOfUri(streamAddress != null ? streamAddress : currentItem.getUri()) : -1;
        if (state != PlaybackState.Stopped && index >= 0) {
            playlist.setCurrentIndex(index);
            playlist.setPlaybackState(state);
        } else if (state == PlaybackState.Stopped) {
            currentItem = playlist.getCurrentItem();
        }
    }

    /**
     * A screen that starts playback sets the service active: it then keeps playing after the
     * screens unbind, until it is stopped.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * With the cache on (the screens turn it on while the service plays their playlist), a track
     * that AudioCacheService holds plays from its downloaded file.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (enabled && cacheConnection == null) {
            cacheConnection = new AudioCacheServiceConnection(this);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * True while the current item plays from a file on the device: its downloaded copy.
     */
    public boolean isPlayingLocal() {
        return currentItem != null && !currentItem.isRemote() && !currentItem.isAsset() && !isStopped();
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    public boolean isPrepared() {
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    public boolean isStreaming() {
        return currentItem != null && currentItem.getSource().isLiveStream();
    }

    public int getMode() {
        return playerType;
    }

    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getTrackIndex() {
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    public AudioItem getCurrentItem() {
        return playlistItemPlaying();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getCurrentUrl() {
        return currentItem != null ? playlistItemPlaying().getUri() : null;
    }

    public String getPlaylistId() {
        return playlist != null ? playlist.getId() : null;
    }

    /**
     * The current track's title, or the no_track text.
     */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setPlayOrder(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
    }
}
