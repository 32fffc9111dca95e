/*
 * Shows one podcast's tracks in a list and drives playback through a bound audio player service
 * and a bound audio cache service. The playlist is either built at once from resource arrays or,
 * when it can be expanded, loaded, expanded and saved by the playlist manager service, which
 * answers by broadcast and hands playlists over through its static current playlist. onStart binds
 * both services and registers four broadcast receivers, three of which update package-visible
 * fields such as playlist, audioService and seekBar; onStop reverses each step. Buttons and menu
 * entries become intents to the player, cache, ringtone or manager services.
 */
package com.mivorio.dev510348.app502658;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast14592 extends SherlockListActivity implements View.OnClickListener {
    private ImageView backgroundImage;
    /**
     * Static, so it applies to every instance of the activity; when false, the download entries
     * are left out of the track context menu.
     */
    static boolean cacheMenuEnabled = true;
    /**
     * True when the playlist comes from the playlist manager rather than straight from the
     * resource arrays; it drives reloading in onRestart and saving in onStop, and is kept across
     * recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next bindListAdapter that finds a playlist and a service may start track 0
     * and then clears it; onCreate resets it to false.
     */
    boolean needsPlaylistSync;
    /**
     * Set in onRetainNonConfigurationInstance while the activity is recreated for a configuration
     * change, and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from the saved bundle; onResume applies it once and then drops it.
     */
    private Parcelable listState;

    /**
     * The refresh action item; null until the options menu is created, and null again when the
     * menu has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the refresh item existed, so onCreateOptionsMenu
     * shows it later; saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it is only set for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * True while the track information dialog shows a result; saved so the dialog content survives
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The track whose information is being fetched; non-null while a load is pending and cleared
     * when the load ends, is cancelled or fails.
     */
    AudioItem trackInfoItem;
    Cancellable trackLoadTask;
    /**
     * Fetched track details shown by dialog 2; a null or empty value hides that section of the
     * dialog, and each value is saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track information text, saved and restored across recreation; 0
     * starts at the top.
     */
    int trackInfoScrollY;

    /**
     * Added to a list position to get a playlist index; with 0, list row 3 is track 3.
     */
    private int listOffset;

    Playlist playlist;
    /**
     * Replaced from the preferences on each onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * The last text passed to setTrackTitle, saved so onCreate can show it again after recreation.
     */
    private String statusText;
    /**
     * Cached lookup of the title view; it is set to null where the view must be found again.
     */
    private TextView trackTitleView;

    /**
     * -1 means the theme has not been resolved; onCreate then asks ActionBarHelper for it.
     */
    int themeId = -1;
    private static ResourceHelper themeHelper = new ResourceHelper();

    /**
     * These flags gate the ringtone, notification, alarm and share context actions; the
     * constructor turns only sharing on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    boolean blinkVisible;
    /**
     * When true, the options menu gets a share action provider; otherwise its share item is
     * removed.
     */
    private boolean shareActionEnabled;

    // Audio cache service
    private ServiceConnection audioCacheConnection;
    AudioCacheService audioCacheService;
    /**
     * Together with audioCacheConnecting, it decides whether onStart binds the cache service and
     * whether onStop unbinds it.
     */
    boolean audioCacheBound;
    /**
     * True from the bindService call in onStart until onStop or releaseCacheState, so onStart does
     * not bind a second time.
     */
    private boolean audioCacheConnecting;
    private Podcast14592$AudioCacheServiceReceiver audioCacheReceiver;

    // Audio player service
    private final Handler handler;
    private ServiceConnection audioServiceConnection;
    private RepeatingTask blinkTask;
    /**
     * Package-visible so the receivers and helpers can reach it; onStop sets it to null, so later
     * position broadcasts do not touch it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    AudioService audioService;
    /**
     * serviceBound or bindPending makes onStop unbind the player. bindPending is set by each bind
     * and cleared by syncServiceState and onStop, so startAudioService does not bind again while a
     * bind is in flight.
     */
    boolean serviceBound;
    private boolean bindPending;
    private Podcast14592$AudioServiceReceiver audioServiceReceiver;

    // Ringtone service
    private Podcast14592$SetRingtoneReceiver ringtoneReceiver;

    // Playlist manager
    CacheStore playlistListener;
    /**
     * The running cache refresh task, replaced when the cache data file loads and cancelled in
     * onStop.
     */
    PodcastCacheRefreshTask playlistTask;
    private Podcast14592$PlaylistManagerReceiver playlistReceiver;

    /**
     * One toast reused for repeat mode messages, so quick taps replace its text instead of
     * queueing several toasts.
     */
    private Toast toast;

    Runnable updateRunnable;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation;

    /**
     * Creates the handler on the creating thread and builds the connection and task helpers once,
     * so the same ServiceConnection objects are passed to both bindService and unbindService.
     */
    public Podcast14592() {
        super();
        toast = null;
        handler = new Handler();
        serviceBound = false;
        bindPending = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareActionEnabled = false;
        blinkVisible = false;
        audioServiceConnection = new PodcastAudioServiceConnection(this);
        blinkTask = new RepeatingTask(new PodcastBlinkTask(this));
        updateRunnable = new PodcastProgressUpdater(this);
        audioCacheConnection = new PodcastCacheServiceConnection(this);
        rotation = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The shared lifecycle helper sees the back press before the default handling finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * onClick is called when the user clicks one of the player buttons.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(final View view) {
        // A null view has no id, so the click is ignored.
        if (null == view) {
            return;
        }

        final int viewId = view.getId();

        // Play hands this playlist to the service first so TRACK_INDEX refers to it; with no
        // playlist, index 0 is sent. The intent's class and action come from the service instance,
        // so these buttons do nothing until the service is connected.
        if (viewId == R.id.play) {
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();

                final Intent startIntent;
                startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (null == playlist ? 0 : playlist.getCurrentIndex()));
                startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                startService(startIntent);
            }
        } else if (viewId == R.id.pause) {
            if (null != audioService) {
                final Intent pauseIntent;
                pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (viewId == R.id.stop) {
            if (null != audioService) {
                final Intent stopIntent;
                stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (viewId == R.id.prev) {
            // When the service plays this playlist, the previous action goes to the service.
            // Otherwise only the local current index moves and the rows are redrawn, without any
            // playback.
            if (isCurrentPlaylistPlaying()) {
                final Intent prevIntent;
                prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (null != playlist) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            // Same rule as for previous: the service moves on when it plays this playlist, else
            // only the local index advances.
            if (isCurrentPlaylistPlaying()) {
                final Intent nextIntent;
                nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (null != playlist) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // Reads the stored mode and steps to the next one in the cycle off, one track, all
            // tracks, off; setRepeatMode stores the result, so a stored ONE_TRACK becomes
            // ALL_TRACKS. valueOf throws IllegalArgumentException if the stored name is not a
            // RepeatMode constant.
            final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId;
        boolean success = false;

        itemId = item.getItemId();

        // An id of -1 is not a track entry, so the superclass handles it.
        if (-1 != itemId) {
            // Entries were added with the list position as their item id; adding listOffset turns
            // it into a playlist index, e.g. position 2 with offset 0 gives track 2.
            final int trackIndex = itemId + listOffset;

            // The group id names the action picked in onCreateContextMenu: 11 download and play,
            // 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete
            // and 4 share. Any group not listed in the switch goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    // Each tone entry also needs its flag; with the flag false the entry is
                    // consumed and nothing happens.
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (null != playlist) {
                            final AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (null != selectedItem) {
                                String nowPlayingText = buildNowPlayingText(selectedItem);
                                // An empty description falls back to sharing the activity title.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (null != shareIntent) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 11:
                    if (null != playlist) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        // Live streams and items that are not downloadable cannot be cached, so
                        // the entry does nothing for them.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            final String fromUri = selectedItem.getUri();
                            // With the cache service bound, the download starts directly.
                            // Otherwise a DOWNLOAD intent starts the cache service, and its
                            // autoplay flag of true lets the cache receiver start playback once
                            // the file is there.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(fromUri, false, true);
                            } else {
                                final Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
                                audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (null != playlist) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            final String fromUri = selectedItem.getUri();
                            if (audioCacheService != null) {
                                // Same as download and play, but with autoplay false, so the file
                                // is only cached.
                                audioCacheService.startDownload(fromUri, false, false);
                            } else {
                                final Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
                                audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the entry does nothing.
                    if (null != playlist && audioCacheService != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (null != selectedItem) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Stream and play both go through playTrack; only the menu label differs,
                    // depending on the track's caching branch.
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 16:
                    if (null != audioService && null != playlist) {
                        // Pause and stop act only on the track the service is on for this
                        // playlist; for any other row nothing is sent.
                        if (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(trackIndex)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            final Intent pauseIntent;
                            pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (null != audioService && null != playlist) {
                        if (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(trackIndex)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            final Intent stopIntent;
                            stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    if (null != audioService && null != playlist) {
                        // Rewind on the current track seeks the player to 0 and clears the cached
                        // position. On any other track only the cached position is cleared, which
                        // playTrack later passes as its seek point. The rows are redrawn only when
                        // something was reset.
                        boolean stateChanged = false;

                        if (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(trackIndex)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                            }
                            stateChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                                stateChanged = true;
                            }
                        }
                        if (stateChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (null != playlist) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            final String fromUri = selectedItem.getUri();
                            // A bound cache deletes at once; otherwise a DELETE intent starts the
                            // cache service. The cache receiver turns a DELETED broadcast for a
                            // playlist track into a toast.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(fromUri);
                            } else {
                                final Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    break;
                case 6:
                    if (null != playlist) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (null != selectedItem) {
                            selectedItem.getSource().isLiveStream();
                            // The item must be stored before showDialog(3), because
                            // onPrepareDialog reads trackInfoItem to start the fetch.
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }

        return success;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before getListView and findViewById below can find their views.
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            final int homeStyle = themeHelper.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(actionBar, false, homeStyle);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView;
        listView = getListView();

        // Add context menu to each track
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (null != backgroundImage) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14592_background_image);
        }

        // pendingResponse is true when the details dialog was showing or a details fetch was in
        // progress before recreation.
        boolean pendingResponse = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingResponse = showingTrackInfo;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != trackInfoItem) {
                pendingResponse = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status text, such as a player error, is shown again in the title.
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;
        // While the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is sent.
        if (!Podcast14592_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14592_track_types, R.array.Podcast14592_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, the maximum age of a saved playlist still taken as
                // current; while track details were pending, 0 is passed instead.
                startPlaylistLoad((pendingResponse || showingTrackInfo) ? 0L : 86400000L);
            } else {
                // A playlist that cannot be expanded is built at once from the four resource
                // arrays and shown without the manager.
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast14592/podcast_playlist_502658_510348_14592")
                    .setTracks(this, R.array.Podcast14592_track_files, R.array.Podcast14592_track_titles, R.array.Podcast14592_track_descriptions, R.array.Podcast14592_track_types)
                    .setTrigger(PlaylistTrigger.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14592_Episode")
                    .build();
                bindListAdapter(listView);
            }
        } else {
            // Only a fresh start works out expandability here; after recreation the saved values
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14592_track_types, R.array.Podcast14592_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The progress goes on the refresh item, or stays pending until the options menu is
            // created.
            if (Podcast14592_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys change this app's audio playback stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onCreate(this);

        // Find the current display's rotation
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation stays -1 when the window manager returns no display.
        if (null != display) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because the menu is registered for the list view in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position;
        final int trackIndex = position + listOffset;

        // Rows beyond the playlist, or any row when there is no playlist, get no menu at all.
        if (null == playlist || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        final AudioItem selectedTrack = playlist.getItem(trackIndex);
        if (null != selectedTrack) {
            menu.setHeaderTitle(selectedTrack.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Every entry except share needs the bound cache service for item states and positions.
        if (null != audioCacheService) {
            // Downloadable tracks that are neither bundled assets nor pinned in the cache get the
            // download, cancel and stream entries; all other tracks get play, delete and the
            // playback entries of the second branch.
            if (null != selectedTrack && selectedTrack.isDownloadable() && !selectedTrack.isAsset() && !audioCacheService.isPinned(selectedTrack.getUri())) {
                if (cacheMenuEnabled) {
                    final String fileName = selectedTrack.getUri();
                    boolean enabled = false;
                    CacheState cacheState;
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getItemState(fileName);
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing from the cache; download and play is also hidden
                        // while the track streams.
                        enabled = cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
                    }
                    if (enabled) {
                        if (audioCacheService.getItemState(selectedTrack.getUri()) != CacheState.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                final String fileName = selectedTrack.getUri();
                boolean enabled = false;
                if (audioCacheService != null) {
                    enabled = audioCacheService.getItemState(fileName) == CacheState.DOWNLOADING;
                }
                if (enabled) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                final String fileName1 = selectedTrack.getUri();
                enabled = false;
                CacheState cacheState1;
                if (audioCacheService != null) {
                    cacheState1 = audioCacheService.getItemState(fileName1);
                    // Stream is offered only when the item is not streaming, downloading,
                    // downloaded or playing.
                    enabled = cacheState1 != CacheState.STREAMING && cacheState1 != CacheState.DOWNLOADING && cacheState1 != CacheState.DOWNLOADED && cacheState1 != CacheState.PLAYING;
                }
                if (enabled) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }

                boolean playlistTrackIsPlaying = false;
                if (null != audioService && null != playlist) {
                    playlistTrackIsPlaying = (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(trackIndex));
                }

                // Pause needs the service to be playing this track; stop also appears when paused,
                // and rewind when the player position is past 0.
                if (playlistTrackIsPlaying && audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }

                if (playlistTrackIsPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (null != audioService && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(selectedTrack.getUri()) > 0) {
                    // A track that is not the playing one gets rewind when the cache holds a saved
                    // position past 0.
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                boolean playlistTrackIsPlaying = false;
                if (null != audioService && null != playlist) {
                    playlistTrackIsPlaying = (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(trackIndex));
                }
                // This branch reads the playlist's own playback state: play is offered unless this
                // track is current and playing, pause while it is playing or preparing, and stop
                // unless it is stopped.
                final PlaybackState playbackState = playlist.getState();
                if (!playlistTrackIsPlaying || playbackState != PlaybackState.Playing) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }

                if (playlistTrackIsPlaying) {
                    if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (playbackState != PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }

                    if (null != audioService && audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(selectedTrack.getUri()) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }

                // Delete is offered only for tracks pinned in the cache.
                if (null != selectedTrack && audioCacheService.isPinned(selectedTrack.getUri())) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added whenever enabled, even without the cache service.
        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            // Dialog ids: 0 is the about box, 2 shows fetched track details and 3 is the progress
            // shown while they are fetched.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:       // Track information has been retrieved to be displayed
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its text fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new PodcastDialogClickListener(this));
                alertDialogBuilder.setOnCancelListener(new PodcastDialogCancelListener(this));
                dialog = alertDialogBuilder.create();
                break;
            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener that holds the activity, so
                // the pending details load can be dealt with there.
                progressDialog.setOnCancelListener(new PodcastDialogCancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            final MenuItem menuItem = menu.findItem(R.id.share);
            if (null != menuItem) {
                final ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (null != shareProvider) {
                    // The share provider keeps its history in this file and starts with the intent
                    // built from the current track.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(menuInflater, menu, true);

        // The refresh item exists only for expandable playlists; a progress request made before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        final AudioService serviceInstance;
        serviceInstance = audioService;

        // A running details load is cancelled with the activity, and the pending item is
        // forgotten.
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (null != backgroundImage) {
            // Dropping the drawables lets the background image be freed together with the
            // activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // With offset 0, row 5 opens track 5; a negative index opens nothing.
        final int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            final Intent episodeIntent = new Intent(this, Podcast14592_Episode.class);
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", trackIndex);
            // The episode activity gets only the index; the playlist itself passes through the
            // manager's static current playlist, so it is set before the launch.
            Podcast14592_PlaylistManager.setCurrentPlaylist(playlist);

            final StartActivityTask launchTask;
            launchTask = new StartActivityTask(this, episodeIntent);
            LifecycleHelper.launch(this, launchTask);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionHandled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (null != audioService) {
                    final Intent stopIntent;
                    stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                actionHandled = true;
                break;
            case R.id.preferences: {
                Intent settingsActivity = new Intent(this, PodcastPreferences.class);
                startActivity(settingsActivity);
                actionHandled = true;
            } break;
            case R.id.refresh:
                // The scroll position is saved first so bindListAdapter can return the rebuilt
                // list to it.
                saveListPosition();
                expandPlaylist();
                actionHandled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                actionHandled = true;
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they fall through to the shared
                // handling. No message is passed, so no toast appears.
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                    actionHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    actionHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    actionHandled = true;
                }
                break;
            case R.id.goto_current_track:
                boolean done = false;
                if (null != playlist && null != audioService) {
                    // Uses the same rule that onPrepareOptionsMenu uses to show this item.
                    final boolean playlistTrackIsPlaying = (isCurrentPlaylistPlaying());
                    final int currentTrack = playlist.getCurrentIndex();
                    if (playlistTrackIsPlaying && currentTrack != -1) {
                        final Intent trackIntent = new Intent(this, Podcast14592_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast14592_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(trackIntent);
                        done = true;
                    }
                }
                if (!done) {
                    Toast.makeText(Podcast14592.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                actionHandled = true;
                break;
        }

        // Items not handled here go to the shared action bar helper, then to the superclass.
        if (!actionHandled) {
            actionHandled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!actionHandled) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saving on each pause keeps the scroll position and current track in the preferences
        // before the activity can be stopped.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The dialog is filled only while showingTrackInfo is set and its view exists from
            // onCreateDialog.
            if (showingTrackInfo && null != trackInfoView) {
                // Set the title text
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != titleText) {
                    // An empty title shows a placeholder. The artist, album, year, shoutcast and
                    // description sections each show heading, line and text when their value is
                    // non-empty; otherwise all three are hidden.
                    if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Hide or show the Artist heading and line
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (null != artistText) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (null != artistText) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Hide or show the Album heading and line
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (null != albumText) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (null != albumText) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                // Hide or show the Year heading and line
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (null != yearText) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (null != yearText) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                // Hide or show the Shoutcast heading and line
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                // Hide or show the Description heading and line
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // The scroll is posted so it runs after the new text is laid out,
                            // restoring the saved trackInfoScrollY.
                            scrollView.post(new PodcastScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = trackInfoItem;
            if (null != item) {
                // Live streams read metadata from the stream; assets open a file descriptor from
                // the app's assets; any other item loads the audio file by URI. Each task is kept
                // in trackLoadTask so it can be cancelled.
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    final PodcastMetadataLoadedListener trackInfoListener = new PodcastMetadataLoadedListener(this, item);

                    // Fetch the track metadata asynchronously
                    final StreamInfoTask downloadTask = new StreamInfoTask(trackInfoListener);
                    trackLoadTask = downloadTask;
                    downloadTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    final PodcastTrackInfoListener trackInfoListener = new PodcastTrackInfoListener(this, item);
                    if (item.isAsset()) {
                        // Fetch the track metadata asynchronously
                        final MetadataTask metadataTask = new MetadataTask(trackInfoListener);
                        trackLoadTask = metadataTask;

                        try {
                            final String fileName = item.getUri();
                            final String audioDir = playlist.getFolder();
                            // The asset path is the playlist folder plus the file name, e.g.
                            // folder "audio" and file "a.mp3" give "audio/a.mp3"; a null or empty
                            // folder uses the name alone.
                            String fromUri = fileName;
                            if (audioDir != null && !"".equals(audioDir)) {
                                fromUri = audioDir + "/" + fileName;
                            }

                            final AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fromUri);
                            metadataTask.execute(assetFileDescriptor);
                        } catch (IOException e) {
                            // A missing asset clears the pending state and posts a reset task, so
                            // the dialog does not wait for a load that never started.
                            e.printStackTrace();
                            trackLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PodcastResetTask(this, item));
                            }
                        }
                    } else {
                        // Fetch the track metadata asynchronously
                        final AudioFileLoadTask audioFileLoadTask = new AudioFileLoadTask(trackInfoListener);
                        trackLoadTask = audioFileLoadTask;
                        audioFileLoadTask.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so an error task is posted instead.
                if (null != handler) {
                    handler.post(new PodcastTrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem currentTrackItem;

        currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (null != currentTrackItem) {
            // The entry is visible only when the service plays this playlist and the playlist has
            // a current track.
            if (null != playlist && null != audioService) {
                final boolean playlistTrackIsPlaying = (isCurrentPlaylistPlaying());
                final int currentTrack = playlist.getCurrentIndex();
                currentTrackItem.setVisible(playlistTrackIsPlaying && currentTrack != -1);
            } else {
                currentTrackItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from stopped, an expanded playlist is expanded again, and a saved one is
        // reloaded with the 24-hour maximum age.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Podcast14592_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in a field and applied in onResume.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared after use so later resumes do not jump back to the old scroll position.
        if (null != listState) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Captured from the live list so onRestoreInstanceState can hand it back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while details are shown and the view exists; otherwise no
        // TrackInfoScrollY is written, and onCreate reads 0.
        if (showingTrackInfo && null != trackInfoView) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read again on each start so a preference change takes effect on return.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the player; the cache service bind below is guarded by its own flags.
        startAudioService();

        // Try to bind to the audio caching service
        if (!audioCacheBound && !audioCacheConnecting) {
            // The flag is set before binding so a second onStart does not bind again before the
            // connection answers.
            audioCacheConnecting = true;
            final Intent bindIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(bindIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a broadcast receiver to respond to changes in the audio cache
        if (null == audioCacheReceiver) {
            final IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Each receiver is created only when null, so a second onStart without onStop does not
            // register it twice; onStop unregisters it and sets it back to null.
            audioCacheReceiver = new Podcast14592$AudioCacheServiceReceiver(this);
            if (null != audioCacheReceiver) {
                registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }

        // Register a broadcast receiver to respond to changes in the audio player's status
        if (null == audioServiceReceiver) {
            final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast14592$AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        // Register a broadcast receiver to respond to the setting of ringtones
        if (null == ringtoneReceiver) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast14592$SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Register a broadcast receiver to respond to the playlist manager
        if (null == playlistReceiver) {
            final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast14592$PlaylistManagerReceiver(this);
            if (null != playlistReceiver) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Podcast14592_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (null != playlistTask) {
            // Cancelled so the refresh does not keep running after the activity is stopped.
            playlistTask.cancel(true);
            playlistTask = null;
        }

        // unbindService is called only after a bind was made, since it throws
        // IllegalArgumentException for a connection that is not bound; the same connection object
        // from the constructor is used.
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);

            serviceBound = false;
            bindPending = false;
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (null != adapter) {
            // The rows stop reading the cache service, which is unbound next.
            adapter.setCacheStore(null);
        }

        if (audioCacheBound || audioCacheConnecting) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
        }

        if (null != audioCacheReceiver) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (null != playlistReceiver) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped; setTrackTitle looks the title up again, and position
        // broadcasts skip while the seek bar is null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService serviceInstance = audioService;
    }

    /**
     * Constructs text describing an item, for display to the user.
     * @param currentTrackItem The item to describe.
     * @return The text describing the item.
     */
    private String buildNowPlayingText(final AudioItem currentTrackItem) {
        // Stays null until a title or URI is found; null becomes an empty string below.
        String nowPlayingText = null;
        if (null != currentTrackItem) {
            final String title = currentTrackItem.getTitle();
            if (null != title && title.length() > 0) {
                final String artist = currentTrackItem.getArtist();
                final String album = currentTrackItem.getAlbum();
                final String year = currentTrackItem.getDate();

                final boolean hasArtist = (null != artist && artist.length() > 0);
                final boolean hasAlbum = (null != album && album.length() > 0);
                final boolean hasYear = (null != year && year.length() > 0);

                // Extra fields go in brackets after the title, separated by commas: title "Intro",
                // artist "Ann", album "Show" and no year give "Intro (Ann, Show)". A date is
                // parsed and shown as an abbreviated date.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText = title + " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        nowPlayingText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    nowPlayingText += ")";
                } else {
                    nowPlayingText = title;
                }

                // The URI follows after one space, e.g. "Intro (Ann, Show) " followed by the URI.
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }

                nowPlayingText = nowPlayingText + currentTrackItem.getUri();
            } else {
                // Without a title only the URI is used; with neither, the text is empty.
                String subtitle = currentTrackItem.getUri();
                if (subtitle != null && subtitle.length() > 0) {
                    subtitle = currentTrackItem.getUri();
                    if (subtitle != null && subtitle.length() > 0) {
                        nowPlayingText = subtitle;
                    }
                }
            }
        }

        if (null == nowPlayingText) {
            nowPlayingText = "";
        }

        // The text is wrapped in the listening_to string, so callers get that string even for an
        // empty description.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Sets a repeat mode.
     * @param repeatMode The repeat mode to set.
     * @param message The message to display to the user, or null to display no message.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        // The mode goes to the service, the playlist and the REPEAT_MODE preference, which the
        // repeat button reads to choose the next mode.
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }

        if (null != playlist) {
            playlist.setRepeatMode(repeatMode);
        }

        // Store the repeat setting in a preference
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the preference before returning, so the next repeat button tap
                // reads the new mode.
                editor.commit();
            }
        }

        if (null != message && message.length() > 0) {
            // The toast is created once with empty text and then reused.
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Stores the title as the status text and shows it; the view is found once and cached until it
     * is set to null.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (null != trackTitleView) {
            trackTitleView.setText(title);
        }
    }

    /**
     * @param uri The URI of a track.
     * @return true if the audio cache has an existing file for the track.
     */
    boolean isTrackCached(final String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise true only
        // if a file exists at the cache's download path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * Plays the track at the selected position within the playlist.
     * @param position The position of the track in the playlist.
     */
    final void playTrack(final int position) {
        if (null != playlist) {
            // The index is set before the service gets the playlist, so the service starts from
            // this track.
            playlist.setCurrentIndex(position);
        }

        // The item is taken from the list adapter at the same position.
        final AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(position);
        if (null != selectedTrack && null != audioService) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);

            // Construct an intent to start and bind to the audio player service if it isn't already running
            final Intent audioServiceIntent;
            audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            audioServiceIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);

            // A cached position of 0 or more is passed as the seek point, so the track resumes
            // where it was left; a negative value means no saved position.
            if (null != audioCacheService) {
                final int seekPosition = audioCacheService.getPosition(selectedTrack.getUri());
                if (seekPosition >= 0) {
                    audioServiceIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                }
            }

            startService(audioServiceIntent);

            // The title view is found again on the next update.
            trackTitleView = null;
            // Binding with the same intent gives the activity the service instance once it
            // connects; bindPending stops startAudioService from binding again meanwhile.
            if (!serviceBound) {
                bindPending = true;
                bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Sets the selected audio file as the ringtone.
     *
     * @param position The position in the list of tracks.
     * @param ringtoneType The type of ringtone to set.
     */
    private void setRingtone(int position, int ringtoneType) {
        // Make sure the external storage is mounted
        final String externalStorageState = Environment.getExternalStorageState();
        // Without mounted external storage, every tone type fails with a message naming the type.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (null != playlist) {
                AudioItem ringtoneFile = null;
                if (playlist.isValidIndex(position)) {
                    ringtoneFile = playlist.getItem(position);
                }

                if (null != ringtoneFile) {
                    // If this is a live stream report an error
                    if (ringtoneFile.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean validMediaState = true;

                        // Devices without a phone radio cannot set the call ringtone
                        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != telephonyManager) {
                            final int phoneType = telephonyManager.getPhoneType();
                            // On a device with no phone radio, only notification and alarm sounds
                            // can be set, and TYPE_RINGTONE is refused with a message; an alarm
                            // chosen on such a device still goes through.
                            if (TelephonyManager.PHONE_TYPE_NONE == phoneType) {
                                // This is a Wi-Fi only device... Only allow non-call tones
                                if (ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                                    validMediaState = true;
                                } else {
                                    validMediaState = false;
                                }
                            }
                        }

                        if (!validMediaState) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The ringtone service does the work; the activity's ringtone receiver
                            // is registered for its RINGTONE_SET and ERROR broadcasts.
                            final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", ringtoneFile);
                            ringtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the name of the ringtone type as a string for use in messages being displayed on the screen.
     * @param ringtoneType The ringtone type to return the name of.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        final String typeName;
        // Only the three RingtoneManager types are valid; any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Asks the playlist manager to load the playlist.
     *
     * @param maxAgeMs The maximum age in milliseconds to consider a playlist to still be current.
     */
    private void startPlaylistLoad(final long maxAgeMs) {
        // The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED results; a
        // load that fails leads to an expansion.
        final Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.action.LOAD", null, this, Podcast14592_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14592_playlist.json");
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Displays the playlist in the list view.
     *
     * @param listView The list view.
     */
    void bindListAdapter(ListView listView) {
        if (null != listView) {
            // The adapter is created once; later calls only swap its playlist and register the
            // cache service when it is bound.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Podcast14592.this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14592));
            } else {
                final PlaylistAdapter adapter;
                adapter = (PlaylistAdapter) getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);

                    // Register the audio cache
                    if (null != audioCacheService) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            final SharedPreferences preferences;
            preferences = getPreferences(MODE_PRIVATE);
            if (null != preferences) {
                // The scroll position comes from the values saveListPosition wrote; with none
                // stored, 0 and 0 mean the top.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsPlaylistSync && null != playlist && null != audioService) {
                final boolean currentPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or paused on another playlist; the
                // flag is cleared either way, so this happens at most once per request.
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylistIsPlaying)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Builds an Intent to display an Activity to share what the user is listening to.
     * @return An intent to display an Activity to share what the user is listening to.
     */
    private Intent buildShareIntent() {
        String listeningToString = "";

        // An active service supplies its own now-playing text, followed by a space and its current
        // item's URI.
        if (null != audioService && audioService.isActive()) {
            final String nowPlayingText;
            nowPlayingText = audioService.getNowPlayingText();
            if (null != nowPlayingText && nowPlayingText.length() > 0) {
                // The no_track placeholder is not shared as a listening text.
                if (!nowPlayingText.equals(getString(R.string.no_track))) {
                    listeningToString = getString(R.string.listening_to, nowPlayingText);
                }
            }
            final AudioItem currentItem = audioService.getCurrentItem();
            if (null != currentItem) {
                if (listeningToString.length() > 0) {
                    listeningToString = listeningToString + " ";
                }
                listeningToString = listeningToString + currentItem.getUri();
            }
        } else if (null != playlist && playlist.getCurrentIndex() != -1) {
            final AudioItem currentTrackItem;
            currentTrackItem = playlist.getCurrentItem();
            listeningToString = buildNowPlayingText(currentTrackItem);
        }

        // With nothing to describe, the activity title is shared instead.
        if (0 == listeningToString.length()) {
            listeningToString = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningToString);

        return intent;
    }

    /**
     * Shows an indeterminate progress indicator on the refresh action.
     */
    private void showRefreshProgress() {
        // Without the refresh item the request is remembered, and onCreateOptionsMenu shows the
        // progress once the item exists.
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hides the progress indicator on the refresh action.
     */
    final void hideRefreshProgress() {
        // A pending request is dropped as well, so a later menu creation does not show the
        // progress again.
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Saves the playlist asynchronously.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.action.SAVE", null, this, Podcast14592_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14592_playlist.json");
        // The playlist is handed over through the manager's static current playlist before the
        // SAVE request is sent.
        Podcast14592_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to expand the playlist and save it afterwards.
     */
    final void expandPlaylist() {
        // The intent uses the application context, not this activity.
        final Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14592_PlaylistManager.class);

        final ShuffleMode shuffleMode = getShuffleMode();
        final RepeatMode repeatMode = RepeatMode.OFF;
        final PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
        final Playlist mediaPlaylist;
        // This playlist is built without tracks; the manager fills it from the resource arrays
        // whose ids are passed below.
        mediaPlaylist = new PlaylistBuilder(this)
            .setName("Podcast14592/podcast_playlist_502658_510348_14592")
            .setTrigger(trigger)
            .setShuffleMode(shuffleMode)
            .setRepeatMode(repeatMode)
            .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14592_Episode")
            .build();

        if (null != mediaPlaylist) {
            Podcast14592_PlaylistManager.setCurrentPlaylist(mediaPlaylist);

            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14592_track_files);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14592_track_titles);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14592_track_descriptions);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14592_track_types);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14592_playlist.json");
            // Asks the manager to save once the expansion ends, so the expanded result handler
            // does not save again.
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // When no playlist could be built, the current one is shown again and the user gets a
            // message.
            Toast.makeText(Podcast14592.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Returns the shuffle mode, which is always sequential here.
     * @return The shuffle mode.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.getShuffleMode();
            } else if (null != audioService) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the current position and scroll offset of the list, and the player state, to the preferences.
     */
    private void saveListPosition() {
        // Stores the first visible row and the top pixel offset of the first child, e.g. row 12
        // scrolled up by 30 pixels gives listIndex 12 and listTop -30.
        final int listIndex = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int listTop = (view == null ? 0 : view.getTop());

        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (null != playlist) {
                    final PlaybackState state = playlist.getState();
                    // The playback state and current index are stored with the scroll position.
                    editor.putString("playerState", state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * @return true if the playlist loaded by this activity is also the one used by the audio service.
     */
    final boolean isCurrentPlaylistPlaying() {
        // False whenever the service or playlist is missing; the playlists are compared with
        // isSamePlaylist, not by identity.
        return (null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Binds to the audio player service.
     */
    final void startAudioService() {
        // A bind already made or in flight is not repeated; bindPending stays set until
        // syncServiceState or onStop.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            final Intent serviceIntent;
            serviceIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
            // Player type 2 matches the value sent with the play intents.
            serviceIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The audio service has connected: the bind is no longer pending and the rows show its state.
     */
    final void syncServiceState() {
        // Clears the pending flag so onStop and startAudioService treat the bind as done, and
        // redraws the rows.
        bindPending = false;
        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The audio cache service has gone: the rows stop reading it and the next onStart binds again.
     */
    final void releaseCacheState() {
        // Clearing audioCacheConnecting lets the next onStart bind the cache service again.
        audioCacheService = null;
        audioCacheConnecting = false;
    }

    final void setCurrentTime(String time) {
        // Shares the lazily found label with the audio service receiver.
        if (null == timeCurrentView) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (null != timeCurrentView) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Forgets the track information load that has ended or was cancelled.
     */
    final void clearTrackLoadTask() {
        trackLoadTask = null;
        trackInfoItem = null;
    }

    /**
     * Drops the track information reset or error task still waiting on the handler.
     */
    final void cancelTrackInfoResetTask() {
        // Passing null removes every callback and message queued on this handler, not only the
        // reset tasks.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * New track information is shown from the top of the dialog's text.
     */
    final void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }
}
