/*
 * Shows one podcast's episodes as a list and drives playback, downloads, track info and ringtone
 * setting through separate services. onCreate either builds the playlist at once from resource
 * arrays or asks the playlist manager service to load or expand it, and that service's broadcast
 * later installs it through updateListAdapter. onStart binds the audio and cache services and
 * registers four receivers; onStop saves the playlist, unbinds and unregisters them, so service
 * callbacks reach the activity only between the two. Context menus are built per row from cache
 * and player state, and their item ids carry the row position that the selection handler offsets
 * into the playlist.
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

/**
 * Listens for clicks on the playback buttons itself; onClick dispatches on the clicked view's id.
 */
public class Podcast14629 extends SherlockListActivity implements View.OnClickListener {
    // Context menu groups.
    private static final int MENU_SET_RINGTONE = 1;
    /**
     * Group ids for context menu entries; each entry's item id is the row position, which
     * onContextItemSelected reads back along with the group.
     */
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_FROM_HERE = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    // Dialog ids.
    private static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Showing this dialog starts the track info fetch in onPrepareDialog; id 0 is the about
     * dialog.
     */
    private static final int PROGRESS_DIALOG_ID = 3;

    /**
     * Gates the download entries in each row's context menu.
     */
    private static boolean allowDownloadOptions = true;
    private static ResourceHelper styleHelper = new ResourceHelper();
    /**
     * -1 means unresolved; onCreate asks ActionBarHelper for the theme only then, and the id is
     * reused for the action bar and the share text.
     */
    int themeId = -1;
    /**
     * Refreshed from the preferences on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One toast is reused, so repeat-mode messages replace each other instead of queuing up.
     */
    private Toast toast = null;

    AudioService audioService = null;
    /**
     * Together with serviceBindPending it prevents a second bindService call; both are cleared
     * when onStop unbinds.
     */
    boolean serviceBound = false;

    private boolean serviceBindPending = false;

    /**
     * Each gates the matching ringtone group in onContextItemSelected; the entry counts as handled
     * even when its flag is false.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;

    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShareAction = false;

    boolean blinkVisible = false;
    /**
     * Item whose track info is being fetched; saved in instance state so the fetch can be picked
     * up again, and cleared on destroy or when an asset cannot be opened.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    private final Handler handler = new Handler();

    // Displayed track info, used when restoring the activity.
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog, saved only while that dialog is showing.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * Held from onRestoreInstanceState until onResume, which applies it to the list once and
     * clears it.
     */
    private Parcelable savedListState;

    private ImageView backgroundImage;

    private Podcast14629$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast14629$AudioServiceReceiver audioServiceReceiver;
    private Podcast14629$SetRingtoneReceiver ringtoneReceiver;
    private Podcast14629$PlaylistManagerReceiver playlistReceiver;

    /**
     * One connection object serves the binds in playItemAt and startAudioService and the unbind in
     * onStop.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

    private int displayRotation = -1;

    /**
     * Kept so onSaveInstanceState can carry the status line across recreation.
     */
    private String statusText;

    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;

    /**
     * Null until built in onCreate or delivered by the playlist manager, so handlers check it
     * before use.
     */
    Playlist playlist;

    AudioCacheService audioCacheService;
    CacheStore cacheStore;
    boolean audioCacheBound;
    /**
     * Mirrors serviceBindPending for the cache service, so onStart binds only once and onStop also
     * unbinds a bind still pending.
     */
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection3(this);

    /**
     * At most one refresh runs: the cache receiver cancels the old task before starting a new one,
     * and onStop cancels it.
     */
    CacheRefreshTask3 cacheLoadTask;
    private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkRunnable3(this));
    Runnable activityRunnable = new PodcastProgressUpdater4(this);

    /**
     * Background task behind the progress dialog; onDestroy cancels it.
     */
    Cancellable trackInfoTask;

    /**
     * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * then shows it, and instance state keeps the request.
     */
    private boolean progressVisible;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; it follows whether the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    private boolean playlistExpandable;

    /**
     * Added to each list position before it indexes the playlist, in the context menu handlers and
     * the item click handler.
     */
    private int playlistOffset;

    /**
     * When set, updateListAdapter may start playback from index 0 once both the playlist and the
     * audio service exist; onCreate clears it.
     */
    boolean pendingServiceSync;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout is set first because the list view and the other view lookups below need it.
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }

        // The action bar may be absent, in which case its setup and theming are skipped.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();

        // Long presses on rows then open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14629_background_image);
        }

        boolean hasSavedState = false;

        // A recreated activity gets back its track info dialog fields, status line and refresh
        // flags from the bundle.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a pending fetch or an open info dialog counts as state being restored, which
            // changes the playlist age limit below.
            hasSavedState = trackInfoItem != null || showingTrackInfo;

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingServiceSync = false;

        // When the manager is already loading, no new request is sent and the result is left to
        // the playlist receiver.
        if (! Podcast14629_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14629_track_types, R.array.Podcast14629_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a playlist up to a day old unless state is being restored.
                long maxAge = (!showingTrackInfo && !hasSavedState) ? 86400000 : 0;
                startPlaylistLoad(maxAge);
            } else {
                // A fixed playlist needs no manager round trip: it is built from the resource
                // arrays and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast14629/podcast_playlist_502658_510348_14629")
                        .setTracks(this, R.array.Podcast14629_track_files, R.array.Podcast14629_track_titles, R.array.Podcast14629_track_descriptions, R.array.Podcast14629_track_types)
                        .setKind(PlaylistKind.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14629_Episode")
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // On recreation the flags restored from the bundle are kept; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14629_track_types, R.array.Podcast14629_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the options menu is not built yet, showRefreshProgress only records the request
            // for later.
            if (Podcast14629_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onCreate(this);

        final Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the new playlist, and the cache
     * service if bound, into the existing one. It then scrolls back to where savePlaybackState
     * left the list, 0 and 0 meaning the top, and resolves a pending service sync.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // The cache service may still be null here; a later call, made after it binds,
                // passes it to the adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14629));
            } else {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        listAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Restore the scroll position.
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int firstVisible = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisible, top);
            }

            if (pendingServiceSync) {
                if (playlist != null && audioService != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Playback starts at index 0 when the service is active, or when it is paused
                    // on another playlist; paused on this playlist, nothing starts. The flag stays
                    // set while the playlist or service is missing, so a later call retries.
                    if (audioService.isActive() || (audioService.isPaused() && ! isSamePlaylist)) {
                        playItemAt(0);
                    }
                    pendingServiceSync = false;
                }
            }
        }
    }

    /**
     * Stores the text for instance state and shows it in the title view, which is looked up lazily
     * because onStop and playItemAt clear the cached reference.
     */
    void setStatusText(final String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE,
     * where the repeat toggle reads the current mode from. A null or empty message, as the options
     * menu passes, changes the mode silently.
     */
    private void setRepeatMode(RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the repeat mode.
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the repeat toggle's next read already sees the
                // new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast !=null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Plays the row at position through the audio service, resuming at the cache's saved position
     * for that uri, and binds the service if it is not bound yet.
     */
    final void playItemAt(int position) {
        // The index is set before the service receives the playlist, so syncPlaylist sees the new
        // current track.
        if (playlist != null) { playlist.setCurrentIndex(position); }

        // The adapter is read at the same position as the playlist, so both must hold the same
        // items in the same order.
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // Make sure the current playlist is set.
            audioService.setPlaylist(playlist);

            audioService.syncPlaylist();
            audioService.setActive(true);

            // Start playback.
            Intent startIntent = new Intent(audioService.getPlayAction(), null, Podcast14629.this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);

            // Resume from the saved position if the cache knows one.
            int savedPosition = audioCacheService != null ? audioCacheService.getPosition(item.getUri()) : -1;
            if (savedPosition >= 0) { startIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", savedPosition); }

            startService(startIntent);

            // Force the title view to be looked up again.
            trackTitleView = null;

            // The pending flag is set before binding so startAudioService cannot issue a second
            // bind meanwhile.
            if (! serviceBound) {
                serviceBindPending = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds a share line of the title, then artist, album and a formatted date in parentheses for
     * whichever are present, then the uri, and wraps it in the listening_to string. Example: title
     * T, artist A, album B, uri U gives "T (A, B) U"; with no title only the uri is used, and a
     * null item gives an empty label.
     */
    private String describeItem(final AudioItem item) {
        String label = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) { title += ", " + album; }
                        // The stored date text is parsed by DateParser and shown as an abbreviated
                        // date.
                        if (hasYear) { title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) { title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }

                if (title.length() > 0) { title += " "; }
                title += item.getUri();
                label = title;
            } else {
                label = item.getUri() != null && item.getUri().length() > 0 ? item.getUri() : "";
            }
        }

        return getString(R.string.listening_to, label);
    }

    /**
     * Checks in turn that external storage is mounted, the playlist and a valid item exist, the
     * item is not a live stream, and that a ringtone is only set on a device with telephony; each
     * failure shows its own toast. On success SetRingtoneService gets the item, the playlist
     * folder and the type.
     */
    private void setRingtone(int index, int ringtoneType) {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing telephony manager counts as a phone; only a device reporting
                        // PHONE_TYPE_NONE is refused, and only for ringtones, while notification
                        // and alarm sounds still go ahead.
                        boolean isPhone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        if (! isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Run the set as service with the new file.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return label;
    }

    /**
     * Asks the playlist manager to read the saved playlist file if it is no older than
     * maxAgeMillis; the answer comes back to the playlist receiver as a loaded or not-loaded
     * broadcast, the latter leading to expandPlaylist.
     */
    private void startPlaylistLoad(final long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.LOAD", null, this, Podcast14629_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14629_playlist.json");
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds an empty playlist with the same name and settings as onCreate, hands it to the
     * manager through its static setter, and asks the manager to fill it from the resource arrays
     * and save the result. The spinner stays until the expanded broadcast or an expansion error
     * hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14629_PlaylistManager.class);

        final Playlist loaded = new PlaylistBuilder(this)
                .setName("Podcast14629/podcast_playlist_502658_510348_14629")
                .setKind(PlaylistKind.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14629_Episode")
                .build();

        if (loaded != null) {
            // The shell must be set before the service starts, since only resource ids, not the
            // playlist, travel in the intent.
            Podcast14629_PlaylistManager.setPlaylist(loaded);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14629_track_files);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14629_track_titles);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14629_track_descriptions);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14629_track_types);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14629_playlist.json");
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // Without a new playlist the list is redrawn from whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns ShuffleMode.SEQUENTIAL. The builders and the loader broadcasts apply this value.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode order = ShuffleMode.SEQUENTIAL;

        if (order == null) {
            if (playlist != null) {
                order = playlist.getShuffleMode();
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Records the first visible row and its top offset, which is negative when that row is partly
     * scrolled off; for example row 12 shifted up 30 pixels stores 12 and -30. An empty list
     * stores a top of 0. The playlist's state and current index are stored alongside.
     */
    private void savePlaybackState() {
        int topItem = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = child == null ? 0 : child.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", topItem);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // Save the current track.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches, whatever its play state;
     * receivers and the previous and next buttons use it to decide whether to talk to the service.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Whether a cached copy of the given uri exists on disk.
    boolean isDownloaded(String uri) {
        // An unbound cache service or a null or empty uri count as not downloaded without touching
        // the disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * The playlist travels through the manager's static setter rather than the intent, so it must
     * be set before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.SAVE", null, this, Podcast14629_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14629_playlist.json");
        Podcast14629_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // Bind to the audio service unless already bound or binding.
    final void startAudioService() {
        if (! serviceBound && ! serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Prefers the service's now-playing text unless it is empty or the no-track string, and
     * appends the playing item's uri; without a current track in the service it describes the
     * playlist's current item; failing both it names the activity title.
     */
    private Intent createShareIntent() {
        // Create the share intent for the share button.
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && ! nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareText.length() > 0) { shareText += " "; }
                shareText += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        android.content.Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * With the refresh item present the spinner is installed at once and the queued flag cleared;
     * otherwise the flag queues it for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Clears both the spinner and any queued request, so a menu built later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressVisible = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The play, pause and stop buttons need a bound service and do nothing without one; play
     * resends the playlist and starts its current index, or 0 when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
                if (id == R.id.play) {
                    if (audioService != null) {
                        // Make sure the current playlist is set.
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();

                        // Start playback.
                        Intent startIntent = new Intent(audioService.getPlayAction(), null, Podcast14629.this, audioService.getClass());
                        startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        startService(startIntent);
                    }
                } else if (id == R.id.pause) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, Podcast14629.this, audioService.getClass()));
                    }
                } else if (id == R.id.stop) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, Podcast14629.this, audioService.getClass()));
                    }
                } else if (id == R.id.prev) {
                    // When the service is not playing this playlist, previous and next only move
                    // the playlist's current index and redraw the rows; no playback starts.
                    if (isCurrentPlaylistPlaying()) {
                        startService(new Intent(audioService.getPreviousAction(), null, Podcast14629.this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (id == R.id.next) {
                    if (isCurrentPlaylistPlaying()) {
                        startService(new Intent(audioService.getNextAction(), null, Podcast14629.this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (id == R.id.indicator_shuffle_box) {
                    if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                        ShuffleMode order = ShuffleMode.SHUFFLE;
                        String message = getString(R.string.audio_shuffle_is_on);
                    } else {
                        ShuffleMode order = ShuffleMode.SEQUENTIAL;
                        String message = getString(R.string.audio_shuffle_is_off);
                    }
                } else if (id == R.id.indicator_repeat_box) {
                    // Cycle through the repeat types and display a message describing
                    // the new mode.
                    SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
                    // The current mode comes from the stored preference, so modes set through the
                    // options menu are followed; the cycle is OFF, ONE_TRACK, ALL_TRACKS, then
                    // back to OFF. valueOf throws on a stored name the enum lacks.
                    RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                    }
                }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the adapter position set in onCreateContextMenu; ids of -1 go straight to
        // the superclass.
        int position = item.getItemId();
        if (position != -1) {
            // Offset the menu position into the playlist.
            position += playlistOffset;

            switch (item.getGroupId()) {
            case MENU_SHARE:
                if (allowShare) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                            }

                            shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    // shareIntent stays null after either error toast, so nothing is started.
                    if (shareIntent != null) { startActivity(shareIntent); }
                }
                handled = true;
                break;
            case MENU_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // A bound cache service deletes directly; otherwise an intent starts the
                        // service to do it, and its deleted broadcast produces the toast in the
                        // cache receiver.
                        if (audioCacheService != null) {
                            audioCacheService.deleteFromCache(audioItem.getUri());
                        } else {
                            // Run the delete service to remove the file.
                            Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                handled = true;
                break;
            case MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Live streams and non-downloadable items are skipped silently but still count
                    // as handled.
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Run the download service to get the file.
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            // Run the download service to get the file.
                            Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                handled = true;
                break;
            }
            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Run the download service to get the file.
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            // Run the download service to get the file.
                            Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                handled = true;
                break;
            case MENU_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            case MENU_PLAY_FROM_HERE:
                // Streaming from here and plain play take the same path through playItemAt.
                playItemAt(position);
                handled = true;
                break;
            case MENU_PLAY:
                playItemAt(position);
                handled = true;
                break;
            case MENU_PAUSE:
                if (audioService != null) {
                    // The pause intent carries no index, so it acts on the service's current track
                    // whichever valid row was chosen; stop below works the same way.
                    boolean isSelectedPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position);
                    if (isSelectedPlaying) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);

                        startService(new Intent(audioService.getPauseAction(), null, Podcast14629.this, audioService.getClass()));
                    }
                }
                handled = true;
                break;
            case MENU_STOP:
                if (audioService != null) {
                    boolean isSelectedPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position);
                    if (isSelectedPlaying) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);

                        startService(new Intent(audioService.getStopAction(), null, Podcast14629.this, audioService.getClass()));
                    }
                }
                handled = true;
                break;
            case MENU_REWIND: {
                // When the service holds this playlist the player seeks to 0 as well; either way
                // the stored position becomes 0, so playItemAt later resumes from the start. With
                // another playlist in the service and no cache service, nothing changes.
                if (audioService != null && playlist != null) {
                    boolean refreshUI = false;
                    boolean isSelectedPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(position);
                    if (isSelectedPlaying) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        refreshUI = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        refreshUI = true;
                    }

                    if (refreshUI) {
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }

                handled = true;
                break;
            }
            case MENU_SET_RINGTONE:
                if (allowRingtone) { setRingtone(position, RingtoneManager.TYPE_RINGTONE); }
                handled = true;

                break;
            case MENU_SET_NOTIFICATION_SOUND:
                if (allowNotificationSound) { setRingtone(position, RingtoneManager.TYPE_NOTIFICATION); }
                handled = true;

                break;

            case MENU_SET_ALARM_SOUND:
                if (allowAlarmSound) { setRingtone(position, RingtoneManager.TYPE_ALARM); }
                handled = true;

                break;
            case MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();

                        // Show the progress dialog and load the data.
                        trackInfoItem = audioItem;
                        showDialog(PROGRESS_DIALOG_ID);
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the list view is the only view registered for context menus.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Offset the menu position into the playlist.
        int position = adapterMenuInfo.position + playlistOffset;

        // Rows outside the playlist get no entries at all, not even share.
        boolean isPlayable = playlist != null && playlist.isValidIndex(position);
        if (isPlayable) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only the share entry is offered.
            if (audioCacheService != null) {
                boolean onServiceWithRepeat = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canPlay = onServiceWithRepeat && playlist.isValidIndex(position);
                // Downloadable, non-stream items not pinned in the cache get the download, cancel,
                // stream and transport entries; streams, non-downloadable and pinned items get
                // play, pause, stop, rewind and, when pinned, delete.
                if (item != null && item.isDownloadable() && ! item.getSource().isLiveStream() && ! audioCacheService.isPinned(item.getUri())) {

                    if (allowDownloadOptions) {
                        // Offer downloading unless the item is queued, downloading, downloaded or playing.
                        if (getDownloadState(item)) {
                            // Download-and-play is left out while the item streams, though a plain
                            // download is still offered.
                            if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING) {
                                // Entries carry the raw adapter position as item id;
                                // onContextItemSelected adds playlistOffset itself.
                                menu.add(MENU_DOWNLOAD_AND_PLAY, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(MENU_DOWNLOAD, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Only allow the cancel option if the item is downloading.
                    final boolean cancel = showCancel(item);
                    if (cancel) { menu.add(MENU_CANCEL_DOWNLOAD, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download); }

                    // Only show the stream option if the item is not streaming, downloading, downloaded or playing.
                    final boolean stream = showStream(item);
                    if (stream) {
                        menu.add(MENU_PLAY_FROM_HERE, adapterMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }

                    // Pause needs the player actually playing, while stop below also accepts a
                    // paused player.
                    if (canPlay && audioService.isPlaying()) {
                        menu.add(MENU_PAUSE, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (canPlay && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_STOP, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);

                        // If there's something playing, rewind.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // The playlist's own state is read; syncServicePlaylist copies it from the
                    // service when a playlist arrives.
                    PlaybackState playbackState = playlist.getState();

                    // Add the play option.
                    if (! canPlay || playbackState != PlaybackState.Playing) {
                        menu.add(MENU_PLAY, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }

                    if (canPlay) {
                        // Show pause.
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(MENU_PAUSE, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(MENU_STOP, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }

                        // If there's something playing, rewind.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(MENU_REWIND, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Add the delete option if the file is downloaded.
                    if (item != null && audioCacheService.isPinned(item.getUri())) {
                        menu.add(MENU_DELETE, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row, cache service or not.
            if (allowShare) { menu.add(MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share); }
        }
    }

    /**
     * True for a non-stream item with a bound cache service whose state is none of QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING. A STREAMING item returns true, which is why the caller
     * separately hides download-and-play for it.
     */
    private boolean getDownloadState(final AudioItem item) {
        boolean visible = item != null && ! item.getSource().isLiveStream();
        if (visible) {
            if (audioCacheService == null) {
                visible = false;
            } else {
                String filename = item.getUri();

                final CacheState state = audioCacheService.getItemState(filename);
                if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING) {
                    visible = false;
                }
            }
        }

        return visible;
    }

    /**
     * Hidden for STREAMING, DOWNLOADING, DOWNLOADED and PLAYING; a QUEUED item still offers
     * streaming.
     */
    private boolean showStream(final AudioItem item) {
        boolean visible;
        if (item == null || ! item.isDownloadable()) {
            visible = false;
        } else if (audioCacheService == null) {
            visible = false;
        } else {
            String filename = item.getUri();

            final CacheState state = audioCacheService.getItemState(filename);

            visible = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
        }

        return visible;
    }

    /**
     * Only a DOWNLOADING item can be cancelled from the menu; a queued one cannot.
     */
    private boolean showCancel(final AudioItem item) {
        boolean visible;
        if (item == null || ! item.isDownloadable()) {
            visible = false;
        } else if (audioCacheService == null) {
            visible = false;
        } else {
            String filename = item.getUri();

            final CacheState state = audioCacheService.getItemState(filename);

            visible = (state == CacheState.DOWNLOADING);
        }

        return visible;
    }

    /**
     * The framework builds each managed dialog once per id and reuses it, so contents that change
     * are filled in onPrepareDialog; the track info view is kept in a field for that and for
     * saving its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 0) {
            dialog = AboutDialogFactory.createAboutDialog(this);
        } else if (id == TRACK_INFO_DIALOG_ID) {
            LayoutInflater inflater = LayoutInflater.from(this);
            this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Podcast14629.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(this.trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissClickListener14629(this))
                .setOnCancelListener(new DismissCancelListener14629(this))
                .create();
        } else if (id == PROGRESS_DIALOG_ID) {
            ProgressDialog progressDialog = new ProgressDialog(Podcast14629.this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to a separate listener bound to this activity.
            progressDialog.setOnCancelListener(new PodcastCancelListener2(this));
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it describes the track current at menu
     * creation until the menu is invalidated, as the playlist receiver does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider keeps its ranking of chosen share targets in this file.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        // If the showRefreshProgress() was called too early, watch for it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // If the refresh is in progress, this will tell us to show the spinner.
            if (progressVisible) { showRefreshProgress(); }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels and forgets the track info task, drops the audio service reference and releases the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoTask != null) { trackInfoTask.cancel(true); trackInfoTask = null; }
        trackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            // Clearing both the image and the background leaves the view holding no drawable.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode page at the full playlist index; the playlist goes through the manager's
     * static setter, and CLEAR_TOP closes activities above an existing episode page instead of
     * stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Open the episode's detail page.
        int fullPosition = playlistOffset + position;
        // Negative indexes open nothing, but the superclass still gets the click.
        if (fullPosition >= 0) {
            final Intent intent = new Intent(this, Podcast14629_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("TRACK_INDEX", fullPosition);

            // Make sure the current playlist is set.
            Podcast14629_PlaylistManager.setPlaylist(playlist);

            LifecycleHelper.launch(this, new StartActivityTask(this, intent));
        }

        super.onListItemClick(l,v,position,id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Podcast14629.this, audioService.getClass()));
            }
                handled = true;
                break;
        case R.id.preferences:
            // Launch Preference activity
            Intent intent = new Intent(Podcast14629.this, PodcastPreferences.class);
            startActivity(intent);

            handled = true;
            break;
        case R.id.refresh:
                // The scroll position is saved first because the expanded playlist goes through
                // updateListAdapter, which scrolls back to the stored position.
                savePlaybackState();
            expandPlaylist();

            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on: {
            ShuffleMode order = ShuffleMode.SHUFFLE;
            break;
        }
        case R.id.shuffle_mode_off: {
            ShuffleMode order = ShuffleMode.SEQUENTIAL;
            break;
        }
        // Without a playlist the repeat items stay unhandled and fall through to ActionBarHelper
        // and the superclass.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // Same condition as onPrepareOptionsMenu, which shows this item only when it holds.
            if (playlist != null && audioService != null) {
                boolean sameAppService = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (sameAppService && currentTrackIndex != -1) {
                    final Intent gotoIntent = new Intent(this, Podcast14629_Episode.class);
                    gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    gotoIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast14629_PlaylistManager.setPlaylist(playlist);
                    startActivity(gotoIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
            default:
                break;
        }

        // Items not handled here go to ActionBarHelper first, then to the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The helper runs before the superclass pause, then the list position is stored for
        // updateListAdapter to restore.
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save the scroll position.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id,dialog);

        if (id == TRACK_INFO_DIALOG_ID) {
            // Fields are only filled once showingTrackInfo is set; otherwise the dialog keeps what
            // it showed last.
            if (! showingTrackInfo) { return; }

            // Update the detail ux attributes if we have the view created.
            if (trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // Display the title.
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleTextView.setText(trackTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show just the fields with values.
                boolean show;

                // Artist, album, year, shoutcast and description each show heading, separator and
                // text together, or hide all three with GONE when the value is null or empty.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                show = trackArtist != null && trackArtist.length() > 0;
                if (show) {
                    if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
                    if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) { headingView.setVisibility(View.GONE); }
                    if (lineView != null) { lineView.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                show = trackAlbum != null && trackAlbum.length() > 0;
                if (show) {
                    if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
                    if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) { headingView.setVisibility(View.GONE); }
                    if (lineView != null) { lineView.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                show = trackYear != null && trackYear.length() > 0;
                if (show) {
                    if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
                    if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) { headingView.setVisibility(View.GONE); }
                    if (lineView != null) { lineView.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                show = trackShoutcast != null && trackShoutcast.length() > 0;
                if (show) {
                    if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
                    if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) { headingView.setVisibility(View.GONE); }
                    if (lineView != null) { lineView.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                show = trackDescription != null && trackDescription.length() > 0;
                if (show) {
                    if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
                    if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted to the view's queue so it runs after the new
                            // text has been laid out.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) { headingView.setVisibility(View.GONE); }
                    if (lineView != null) { lineView.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == PROGRESS_DIALOG_ID) {
            // The progress dialog starts one background fetch: stream info for live streams, asset
            // metadata for bundled assets, and a file load otherwise. The task is kept in
            // trackInfoTask so onDestroy can cancel it.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    PodcastStreamMetadataCallback streamCallback = new PodcastStreamMetadataCallback(Podcast14629.this, item);
                    StreamInfoTask downloadTask = new StreamInfoTask(streamCallback);
                    trackInfoTask = downloadTask;
                    downloadTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    PodcastTrackInfoCallbackAlt callback = new PodcastTrackInfoCallbackAlt(Podcast14629.this, item);

                    // If it's a bundled asset, read the metadata from the asset.
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = item.getUri();
                            String folder = playlist.getFolder();
                            // Assets live under the playlist folder when it is set; for example
                            // folder f and uri a.mp3 open f/a.mp3.
                            String path = folder != null && ! "".equals(folder) ? folder + "/" + filename : filename;
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a descriptor.
                            metadataTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PodcastTrackInfoFallbackTaskAlt(Podcast14629.this, item));
                            }
                        }
                    } else {
                        AudioFileLoadTask loadTask = new AudioFileLoadTask(callback);
                        trackInfoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else {
                // Without an item to describe, an error toast is posted.
                if (handler != null) {
                    handler.post(new PodcastTrackInfoErrorToastAlt(Podcast14629.this));
                }
            }
        }
    }

    /**
     * The go-to-current-track item is visible only when the service holds this playlist and the
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;

        MenuItem gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean sameAppService = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                handled = sameAppService && currentTrackIndex != -1;

                gotoCurrentMenuItem.setVisible(handled);
            } else {
                gotoCurrentMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable playlist is refreshed on return: EXPANDED status re-expands from resources and
     * SAVED reloads the file with a one-day age limit; other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Podcast14629_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attempt to restore the list state if set.
        if (savedListState != null) {
            // The saved state is applied once and then dropped, so later resumes keep the user's
            // own scrolling.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance survives a configuration change; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys match the ones onCreate reads back, and the list state is also read by
     * onRestoreInstanceState. The info dialog's scroll offset is refreshed only while it is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Save the scroll position.
        savedListState = getListView().onSaveInstanceState();
        state.putParcelable("listState", savedListState);

        // Save the item whose track info is being loaded.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) { trackInfoScrollY = scrollView.getScrollY(); state.putInt("TrackInfoScrollY", trackInfoScrollY); }
        }

        state.putString("TrackInfoTitle", trackTitle);
        state.putString("TrackInfoAlbum", trackAlbum);
        state.putString("TrackInfoArtist", trackArtist);
        state.putString("TrackInfoYear", trackYear);
        state.putString("TrackInfoShoutcast", trackShoutcast);
        state.putString("TrackInfoDescription", trackDescription);

        // The queued spinner request is saved so a recreated menu can still show it.
        state.putBoolean("StartProgressWhenActionReady", progressVisible);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    /**
     * Each binding and receiver is guarded by its flag or null check, so it is bound or registered
     * at most once until onStop clears it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound here, before the receivers, so it is on its way when playback
        // broadcasts arrive.
        startAudioService();

        // Connect to the audio cache service and setup the file list.
        if (! audioCacheBound && ! audioCacheBinding) {
            audioCacheBinding = true;
            // The pending flag is set before binding so a second onStart cannot bind twice.
            bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast14629$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Listen for AudioService changes.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14629$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Receive SetRingtoneService messages.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast14629$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listen for playlist manager results.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast14629$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A save already running is not repeated.
        if (playlistExpandable && ! Podcast14629_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // A pending bind is unbound too, because bindService already registered the connection.
        if (serviceBound || serviceBindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        // Drop the adapter's reference to the cache.
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            // The adapter drops the cache service before it is unbound, so rows stop using it.
            listAdapter.setCacheStore(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Receivers are dropped and nulled so the next onStart registers fresh ones.
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Force the views to be looked up again.
        trackTitleView = null;
        // Position broadcasts skip their work until a seek bar is attached again.
        seekBar = null;

        // The spinner and any queued spinner request are dropped while the screen is hidden.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
