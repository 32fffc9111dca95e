/*
 * Runs a podcast episode list: it builds or loads a playlist, shows it through a PlaylistAdapter,
 * and drives playback and downloads through two bound services, AudioService and
 * AudioCacheService. onStart binds both services and registers four broadcast receivers, which
 * write back into the package-visible fields here; onStop saves the playlist, cancels tasks,
 * unbinds and unregisters. Playlists come either straight from string-array resources or, when
 * expandable, through asynchronous LOAD, EXPAND and SAVE intents to the playlist manager service,
 * whose static current playlist carries the object between the two. Context menus, options items
 * and button clicks become play, pause, stop, rewind, download, delete, share and repeat commands
 * sent to the services.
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
import android.widget.ListAdapter;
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
import java.util.Date;

@SuppressWarnings("unused")
public class Podcast14644 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the track-type resources or the saved Bundle; when true the playlist
     * goes through the manager service, onRestart reloads it and onStop saves it.
     */
    private boolean playlistExpandable;

    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState touch its children only while it is non-null.
     */
    private View trackInfoView;

    /**
     * Refresh action item kept from onCreateOptionsMenu; null while the menu is not built or has
     * no refresh item, which is when showRefreshProgress only records a pending spinner.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Added to list positions to get playlist indexes in clicks and context menus; as a private
     * field never assigned in this class it stays 0, so positions and indexes coincide.
     */
    private int playlistOffset;
    /**
     * The list shown and acted on; null until onCreate builds it or the playlist manager receiver
     * installs a loaded or expanded one.
     */
    Playlist playlist;
    CacheStore playlistListener;
    boolean audioCacheBound;
    /**
     * Together with audioCacheBound, keeps onStart from binding the cache service twice and tells
     * onStop an unbind is due even when the connection has not completed.
     */
    private boolean audioCacheBindRequested;
    /**
     * Bound cache service or null; download and delete fall back to intents to the service class
     * when it is null, and the context menu offers playback and download entries only while it is
     * set.
     */
    AudioCacheService audioCacheService;
    /**
     * Sync task started by the cache receiver on a LOADED broadcast; onStop cancels it and clears
     * the field.
     */
    CacheSyncTask14644 cacheLoadTask;
    /**
     * Gates the download entries of the context menu.
     */
    private static boolean downloadEnabled = true;
    boolean serviceBound = false;
    /**
     * Marks a bind that was requested but may not have connected yet, so startAudioService does
     * not bind twice and onStop unbinds in either state.
     */
    private boolean serviceBinding = false;
    /**
     * True means a spinner was requested before the refresh item existed; onCreateOptionsMenu
     * shows it once the item is there.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; saved and restored with the instance state.
     */
    private boolean refreshActionNeeded;

    private Podcast14644$AudioServiceReceiver audioServiceReceiver;

    private Podcast14644$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast14644$SetRingtoneReceiver ringtoneReceiver;
    private Podcast14644$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * List scroll state passed from onSaveInstanceState or onRestoreInstanceState to onResume,
     * which applies it once and clears it.
     */
    private Parcelable listState;

    private static ResourceHelper themeHelper = new ResourceHelper();
    /**
     * -1 means not resolved; onCreate asks ActionBarHelper for the theme only while it is -1.
     */
    int themeId = -1;

    /**
     * Fixed switches for optional menu entries: with these values the ringtone, notification and
     * alarm groups in onContextItemSelected return without acting, the share context entry is
     * offered, and the share action is removed from the options menu.
     */
    private boolean showSetRingtoneMenu = false;
    private boolean showSetNotificationMenu = false;
    private boolean showSetAlarmMenu = false;
    private boolean showShareMenu = true;
    private boolean showShareAction = false;

    AudioService audioService;

    /**
     * One toast reused by setRepeatMode, so quick repeat changes replace its text instead of
     * queuing several toasts.
     */
    private Toast toast = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; onPrepareDialog uses it for the dialog reset and failure runnables.
     */
    private final Handler handler = new Handler();

    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean changingConfiguration;

    SeekBar timeSeekBar;
    boolean blinkVisible;
    TextView currentTimeView;
    /**
     * When true, the next updateListView with a bound service and a playlist may start track 0 and
     * then clears the flag; onCreate resets it to false.
     */
    boolean playlistNeedsReload;

    /**
     * Reloaded from the default play mode preference on every onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;
    private String statusText;
    private TextView trackTitleView;

    /**
     * Display rotation read at the end of onCreate; -1 when no display was available.
     */
    private int displayRotation = -1;

    private ImageView backgroundImage;

    /**
     * Shared by playTrack, startAudioService and onStop, so the unbind uses the same connection
     * object as the bind.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);
    boolean playlistDirty = false;

    private ServiceConnection audioCacheServiceConnection = new PlaylistCacheConnection(this);

    private RepeatingTask blinkTask = new RepeatingTask(new VisibilityBlinkTaskPodcast(this));

    Runnable updateRunnable = new SeekProgressUpdater(this);

    /**
     * Track-info dialog state, saved and restored through the instance Bundle so dialog 2 can be
     * refilled after recreation; trackInfoItem is the item whose info dialog 3 is fetching.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    /**
     * The lookup task started by dialog 3; onDestroy cancels it and clears the field.
     */
    Cancellable pendingTrackTask;

    /**
     * Builds the share text for an item as the title, then album, artist and formatted date in
     * brackets, then the URI. Example: title "Ep 1", artist "Host", no album or date gives "Ep 1
     * (Host) " plus the URI, wrapped by the listening_to string. Without a title only the URI is
     * wrapped, and a null item wraps the empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            String name = audioItem.getTitle();
            if (name != null && name.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getDate();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                title = name;
                // The bracket opens only when at least one of album, artist or date is present,
                // and the parts are joined with ", " in that order.
                if (haveAlbum || haveArtist || haveYear) {
                    title = name + " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveYear) {
                            Date yearDate = DateParser.parse(year);
                            // FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL renders the parsed date as a
                            // short, locale-formatted date rather than the raw metadata string.
                            String formattedYear = DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title += ", " + formattedYear;
                        }
                    } else if (haveArtist) {
                        title += artist;
                        if (haveYear) {
                            Date yearDate = DateParser.parse(year);
                            String formattedYear = DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title += ", " + formattedYear;
                        }
                    } else if (haveYear) {
                        Date yearDate = DateParser.parse(year);
                        String formattedYear = DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        title += formattedYear;
                    }

                    title += ")";
                }

                // In this branch title starts with a non-empty name, so a space always separates
                // it from the URI.
                if (title.length() > 0) {
                    title += " ";
                }

                title += audioItem.getUri();
            } else {
                title = audioItem.getUri(); // if the item doesn't have a display name, use the URI.
                // A null URI becomes the empty string so the format argument passed to getString
                // is never null.
                if (title == null || title.length() <= 0) {
                    title = "";
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Maps the three RingtoneManager types to display names for the error toasts of setRingtone;
     * any other type throws IllegalArgumentException, even when it only feeds an error message.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String ringtoneTypeString;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeString = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeString;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones only, that the device has a phone radio; each
     * failure shows a toast and stops. When all pass, SetRingtoneService receives the item, the
     * playlist folder and the type, and reports back through the broadcasts SetRingtoneReceiver
     * listens for.
     */
    private void setRingtone(int index, int ringtoneType) {
        String SD = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(SD)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String errorMessage = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // Allowed by default when there is no TelephonyManager; PHONE_TYPE_NONE
                        // marks a device without a phone radio, where only notification and alarm
                        // sounds are accepted.
                        boolean canReadPhoneState = true;
                        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (phoneManager != null) {
                            int phoneType = phoneManager.getPhoneType();
                            canReadPhoneState = phoneType != TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (!canReadPhoneState && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            String errorMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    String errorMessage = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                String errorMessage = getString(R.string.error_no_playlist);
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing the maximum age in
     * milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist
     * manager receiver.
     */
    private void loadPlaylist(long maxPlaylistAge) {
        Intent playlistIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.LOAD", null, this, Podcast14644_PlaylistManager.class);

        playlistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14644_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);

        startService(playlistIntent);
    }

    /**
     * The first call creates the adapter with the current playlist and cache service, which may
     * still be null; later calls swap in the playlist and, only while the cache service is bound,
     * the cache store. It then restores the saved scroll position and may start playback when a
     * reload was flagged.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14644);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Uses the listIndex and listTop written by savePlaylistState in onPause, so the
                // list reopens where it was left; the defaults 0 and 0 put it at the top.
                getListView().setSelectionFromTop(index, top);
            }

            if (playlistNeedsReload && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                // Track 0 starts only when the service is stopped, or paused on a different
                // playlist; a paused run of this same playlist is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsPlaying)) {
                    playTrack(0);
                }
                playlistNeedsReload = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, whichever exist, and stores its enum name
     * under REPEAT_MODE in the SoundBoardActivity preferences file. A null or empty message keeps
     * it silent, as from the options menu; the repeat indicator passes a message that is shown in
     * the shared toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", newMode.name());
                // commit writes the preference synchronously before returning.
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Stores the text for onSaveInstanceState and shows it; the view is looked up lazily because
     * playTrack and onStop reset trackTitleView to null.
     */
    void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * download path the service gives for that URI.
     */
    static boolean cachedFileExists(Podcast14644 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * Marks the index as current, then, only while the audio service is bound, hands it the
     * playlist, sends a play intent with the index and any saved resume position, and binds if not
     * bound yet. The adapter must exist here; callers reach this from the list's context menu or
     * from updateListView after setting the adapter.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        ListAdapter adapter = getListAdapter();
        // The item is taken from the adapter at the same index used for the playlist, so list
        // positions and playlist indexes must line up.
        AudioItem audioItem = (AudioItem) adapter.getItem(index);

        if (audioItem != null) {
            // Stays -1 when the cache gives no resume point; any non-negative position, 0
            // included, is sent as SEEK_TO.
            int seekPosition = -1;
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setActive(true);

                // Built from the service's own play action and class, so the command goes to the
                // service class that is already bound.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);

                if (audioCacheService != null) {
                    seekPosition = audioCacheService.getPosition(audioItem.getUri());
                    if (seekPosition >= 0) {
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                    }
                }
                startService(playIntent);

                // Cleared so the next setTrackTitle looks the title view up again.
                trackTitleView = null;
                if (!serviceBound) {
                    // serviceBinding is set before bindService so onStop unbinds even if the
                    // connection never completes.
                    serviceBinding = true;
                    bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Binds AudioService with the START action and player type 2, skipping when it is already
     * bound or a bind is pending; onStart and the cache receiver's autoplay path both call it.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Pushes newPlaylist into the audio service so both share position and repeat mode. With no
     * service playlist it is handed over as is. When the service holds an equal playlist, only the
     * repeat mode is copied. When it holds another copy of the same playlist, its current track is
     * carried over by index or by URI. When it holds a different playlist, nothing changes.
     */
    static void attachPlaylist(Podcast14644 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = activity.audioService.getPlaylist();
            if (audioServicePlaylist != null) {

                // For a playlist equal to the activity's current one, the index step is skipped
                // and only the repeat mode is copied before the hand-over.
                if (!audioServicePlaylist.equals(activity.playlist)) {
                    if (audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        int newIndex = audioServicePlaylist.getCurrentIndex();
                        // The service's stored index is trusted only when its item is the track
                        // the service reports as current. Example: index 3 while the service plays
                        // a track found at index 5 of the new list falls back to the URI lookup
                        // and gives 5.
                        if (newIndex == -1 || !AudioItem.isSameTrack(audioServicePlaylist.getItem(newIndex), activity.audioService.getCurrentItem())) {
                            // Fall back to the track the AudioService itself reports as current.
                            AudioItem playingTrack = activity.audioService.getCurrentItem();
                            if (playingTrack != null) {
                                newIndex = newPlaylist.indexOfUri(playingTrack.getUri());
                                if (newIndex == -1) {
                                    newIndex = newPlaylist.indexOfUri(playingTrack.getUri());
                                }
                            } else {
                                // With no current track, -1 fails isValidIndex below and the new
                                // playlist keeps its own current index.
                                newIndex = -1;
                            }
                        }

                        // Set the current track index to that of the AudioService
                        if (newPlaylist.isValidIndex(newIndex)) {
                            newPlaylist.setCurrentIndex(newIndex);
                        }
                    } else {
                        // Another playlist is playing, so the service keeps it and newPlaylist is
                        // not attached.
                        return;
                    }
                }
                // The service's repeat mode overrides whatever the new playlist carried.
                newPlaylist.setRepeatMode(activity.audioService.getRepeatMode());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * The playlist is passed through the manager's static setCurrentPlaylist rather than the
     * intent, and is set before startService so the service finds it when the SAVE request runs.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.SAVE", null, this, Podcast14644_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14644_playlist.json");
        Podcast14644_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Places an empty configured playlist (name, manual trigger, current play order, repeat off,
     * detail activity) in the manager and asks it to fill the tracks from the four resource arrays
     * and save the result. The answer comes back as PLAYLIST_EXPANDED or ERROR, and the refresh
     * spinner stays until then.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14644_PlaylistManager.class);

        Playlist configPlaylist = new PlaylistBuilder(this)
                .setName("Podcast14644/podcast_playlist_502658_510348_14644")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14644_Episode")
                .build();

        if (configPlaylist != null) {
            Podcast14644_PlaylistManager.setCurrentPlaylist(configPlaylist);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14644_track_files);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14644_track_titles);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14644_track_descriptions);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14644_track_types);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14644_playlist.json");
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            ListView listView = getListView();
            updateListView(listView);
        }
    }

    /**
     * Sets up the theme, action bar, context menu and background, restores track-info and refresh
     * flags, then picks the playlist source. If the manager is idle, an expandable playlist is
     * loaded asynchronously and any other playlist is built from resources and shown at once. If
     * the manager is busy, only the flags and spinner are set, and results arrive through the
     * receiver onStart registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int resourceId = themeHelper.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(actionBar, false, resourceId);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14644_background_image);
        }

        boolean updateFromInstanceState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restore counts as pending track info when an item was being fetched or the info
            // dialog was open.
            updateFromInstanceState = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle may find no title view yet this early; statusText is stored either
                // way and saved again later.
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistNeedsReload = false;
        if (!Podcast14644_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14644_track_types, R.array.Podcast14644_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true; // get the action bar ready for expanding the playlist.
                if (showingTrackInfo || updateFromInstanceState) {
                    // A maximum age of 0 is passed when track info is being restored, while the
                    // other path accepts a saved playlist up to a day old.
                    loadPlaylist(0L);
                } else {
                    // 86400000 ms is 24 × 60 × 60 × 1000.
                    loadPlaylist(86400000L); // Load playlists less than 24 hours old
                }
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast14644/podcast_playlist_502658_510348_14644")
                        .setTracks(this, R.array.Podcast14644_track_files, R.array.Podcast14644_track_titles, R.array.Podcast14644_track_descriptions, R.array.Podcast14644_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14644_Episode")
                        .build();

                // The built playlist is ready at once, so the list is filled here instead of
                // waiting for a broadcast.
                updateListView(listView);
            }
        } else {
            // On recreation the flags restored from the Bundle are kept; a fresh start recomputes
            // them while the manager is still busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14644_track_types, R.array.Podcast14644_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            if (Podcast14644_PlaylistManager.isExpanding(this)) { // still expanding
                // If the menu is not built yet, showRefreshProgress only records the request in
                // refreshInProgress.
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.setupLayout(this, layout);
        LifecycleHelper.onCreate(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Stores the first visible row and its pixel offset, plus the playlist's playback state name
     * and current index. Example: row 12 scrolled up by 30 px stores listIndex 12 and listTop -30,
     * which updateListView passes to setSelectionFromTop.
     */
    private void savePlaylistState() {
        ListView listView = getListView();
        int listSelectionIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listSelectionIndex);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Called after super.onPause, so the scroll position is saved every time the screen leaves
        // the foreground.
        savePlaylistState();
        changingConfiguration = false;
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist
     * isSamePlaylist as this one; the audio receiver and the previous and next buttons rely on it.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaylistPlaying = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                isPlaylistPlaying = true;
            }
        }
        return isPlaylistPlaying;
    }

    /**
     * Cancels any pending track-info lookup, drops the service reference and clears both drawables
     * of the background image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService playlistAudioService = audioService;
        if (pendingTrackTask != null) {
            pendingTrackTask.cancel(true);
            pendingTrackTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Saves the list state, the track-info fields, the refresh flags and the status text; the info
     * dialog's scroll offset is saved only while the dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    // Kept in trackInfoScrollY as well, which onCreate reads back under the same
                    // key.
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * For expandable playlists, acts on the manager's stored status: EXPANDED expands again from
     * resources, SAVED reloads a playlist up to a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Podcast14644_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes do not jump back to an old position.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags a configuration change; onPause clears the flag again.
        changingConfiguration = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Opens the episode screen for the tapped item: the playlist is passed through the manager's
     * static setCurrentPlaylist and the index as TRACK_INDEX. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * episode screen already in the task and finishes the activities above it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
            Intent detailsIntent= new Intent(this, Podcast14644_Episode.class);
            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            detailsIntent.putExtra("TRACK_INDEX", index);
            Podcast14644_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleHelper.launch(this, new StartActivityTask(this, detailsIntent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Builds the context menu for one row: the group id encodes the action and the item id is the
     * list position, which onContextItemSelected turns back into a playlist index. Local, asset or
     * pinned items get play controls; remote unpinned items get download, cancel and stream
     * entries chosen by cache state. Both sets appear only while the cache service is bound, and
     * share is offered for any valid item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int index = position + playlistOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // True for a remote, non-asset item; such an item gets the download entries unless
                // the cache already pins it. Example: a pinned remote episode shows Play and
                // Delete, an unpinned one shows Download choices.
                boolean isAudioPlayable = audioItem != null && audioItem.isRemote() && !audioItem.isAsset();
                if (!isAudioPlayable || audioCacheService.isPinned(audioItem.getUri())) {
                    boolean isPlaying = false;
                    if (audioService != null) {
                        isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    }
                    // Only the item the service currently plays from this playlist counts as
                    // playing.
                    isPlaying = isPlaying && playlist.isCurrentIndex(index);

                    PlaybackState state = playlist.getState();
                    // Play is offered unless this exact item is the one playing.
                    if (!isPlaying || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlaying) {
                        // Pause appears while the item is playing or preparing; stop appears in
                        // any state except stopped.
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    if (audioItem != null && audioCacheService.isPinned(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    if (downloadEnabled) {
                        String fileName = audioItem.getUri();
                        boolean isStateDownloadable = true;
                        if (audioCacheService != null) {
                            CacheState currentState = audioCacheService.getItemState(fileName);
                            // Download entries are hidden while the file is queued, downloading,
                            // downloaded or playing.
                            if (currentState == CacheState.QUEUED ||
                                    currentState == CacheState.DOWNLOADING ||
                                    currentState == CacheState.DOWNLOADED ||
                                    currentState == CacheState.PLAYING) {
                                isStateDownloadable = false;
                            }
                        }
                        if (isStateDownloadable) {
                            // Download-and-play is hidden while the item streams, but plain
                            // download is still offered.
                            if (audioCacheService.getItemState(audioItem.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isStateCancellable = false;
                    String cancelName = audioItem.getUri();
                    if (audioCacheService != null) {
                        CacheState strCurrentState = audioCacheService.getItemState(cancelName);
                        // Cancel appears only during an active download, not while the file is
                        // still queued.
                        if (strCurrentState == CacheState.DOWNLOADING) {
                            isStateCancellable = true;
                        }
                    }
                    if (isStateCancellable) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean isStateStreamable = true;
                    String name = audioItem.getUri();
                    if (audioCacheService != null) {
                        CacheState currentState = audioCacheService.getItemState(name);
                        // Stream is hidden while the item is already streaming, downloading,
                        // downloaded or playing.
                        if (currentState == CacheState.STREAMING ||
                                currentState == CacheState.DOWNLOADING ||
                                currentState == CacheState.DOWNLOADED ||
                                currentState == CacheState.PLAYING) {
                            isStateStreamable = false;
                        }
                    }
                    if (isStateStreamable) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isPlaying = false;
                    if (audioService != null) {
                        isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(index);
                    }
                    if (isPlaying) {
                        // Pause and stop follow the service's own play and pause flags rather than
                        // the playlist state used in the other branch.
                        if (audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (audioService.isPlaying() || audioService.isPaused()) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }

            // Share does not depend on the cache service, so it is the only entry shown while that
            // service is unbound.
            if (showShareMenu) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Runs the action chosen in the context menu: the group id selects the action and the item id
     * is the list position from onCreateContextMenu, so each playlist index is position plus
     * playlistOffset.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        // -1 means the item carries no position; those items, and unknown groups, go to the
        // superclass.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (!showSetRingtoneMenu) {
                        break;
                    }
                    setRingtone(index + playlistOffset, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (!showSetNotificationMenu) {
                        break;
                    }
                    setRingtone(index + playlistOffset, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (!showSetAlarmMenu) {
                        break;
                    }
                    setRingtone(index + playlistOffset, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    if (showShareMenu) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index + playlistOffset);
                            if (audioItem != null) {
                                String message = buildNowPlayingText(audioItem);
                                // Falls back to the screen title when the built text is empty.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                String errorMessage = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_no_playlist);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    // Stores the item and opens dialog 3, whose onPrepareDialog starts the info
                    // lookup.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index + playlistOffset);
                        if (audioItem != null) {
                            boolean streamingOnly = audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index + playlistOffset);
                        // Only remote, non-live items are downloaded; groups 11 and 12 differ only
                        // in the last startDownload argument and in the AUTOPLAY extra, true here
                        // and false in group 12. With AUTOPLAY true, the cache receiver starts
                        // playback when the DOWNLOADED broadcast arrives.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadFileIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadFileIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                                downloadFileIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                                startService(downloadFileIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index + playlistOffset);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadFileIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadFileIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                                downloadFileIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                                startService(downloadFileIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback as for
                    // download and delete.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index + playlistOffset);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Stream and play both go through playTrack with the same index.
                    playTrack(index + playlistOffset);
                    break;

                case 15:
                    playTrack(index + playlistOffset);
                    break;

                case 16:
                    // Pause acts only when the service plays this playlist and the chosen item is
                    // its current one; otherwise the choice is ignored.
                    boolean playlistIsPlaying = false;

                    if (audioService != null && playlist != null) {
                        playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        playlistIsPlaying = playlistIsPlaying && playlist.isCurrentIndex(index + playlistOffset);
                    }
                    if (playlistIsPlaying) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    // Reuses the flag declared in the pause case; stop has the same guard as
                    // pause.
                    playlistIsPlaying = false;

                    if (audioService != null && playlist != null) {
                        playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        playlistIsPlaying = playlistIsPlaying && playlist.isCurrentIndex(index + playlistOffset);
                    }
                    if (playlistIsPlaying) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    // For the playing item the service seeks to 0 and the cached position is
                    // reset; for any other item only the cached position is reset. Either way the
                    // rows are redrawn so they pick up the reset.
                    boolean dataChanged = false;
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(index + playlistOffset);
                        if (isPlaying) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index + playlistOffset), 0);
                            }
                            dataChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index + playlistOffset), 0);
                            dataChanged = true;
                        }
                        if (dataChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index + playlistOffset);
                        if (audioItem != null) {
                            // Deletes through the bound cache or a DELETE intent; the cache's
                            // DELETED broadcast then shows the toast through the cache receiver.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(audioItem.getUri());
                            } else {
                                Intent deleteFileIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteFileIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                                startService(deleteFileIntent);
                            }
                        }
                    }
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

    /**
     * The share action is removed unless showShareAction is set; the refresh item is kept only
     * when refreshActionNeeded, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        ShareActionProvider shareActionProvider = null;

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                // showRefreshProgress clears refreshInProgress once the item shows the spinner.
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The go-to-current-track item is visible only when the service plays this playlist and it
        // has a current index.
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isInitialized = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                currentTrackItem.setVisible(isInitialized && currentIndex != -1);
            } else {
                currentTrackItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dialog 2 gets the cached track-info fields, and each header, separator and text trio is
     * hidden when its value is null or empty. Dialog 3 starts the lookup: live streams through
     * StreamInfoTask on the URI, assets through MetadataTask on an asset descriptor, and other items
     * through AudioFileLoadTask. Their callbacks deliver the results.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    String titleText = "";
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText = trackInfoTitle;
                        titleView.setText(titleText);
                    } else {
                        titleText = getString(R.string.track_has_no_title);
                        titleView.setText(titleText);
                    }
                }

                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutCastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutCastHeader != null) {
                        shoutCastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastSeparator != null) {
                        shoutCastSeparator.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastView != null) {
                        shoutCastView.setText(trackInfoShoutcast);
                        shoutCastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastHeader != null) {
                        shoutCastHeader.setVisibility(View.GONE);
                    }
                    if (shoutCastSeparator != null) {
                        shoutCastSeparator.setVisibility(View.GONE);
                    }
                    if (shoutCastView != null) {
                        shoutCastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll view is given a ScrollRestoreRunnable through post, so
                            // the runnable runs on the UI thread after the current layout work.
                            scrollView.post(new ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) { // Is the item an audio stream
                    trackInfoItem = audioItem;
                    ShoutcastInfoCallback streamInfoCallback = new ShoutcastInfoCallback(this, audioItem);
                    StreamInfoTask task = new StreamInfoTask(streamInfoCallback);

                    // Stored before execute so onDestroy can cancel the lookup.
                    pendingTrackTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    String FileName;
                    trackInfoItem = audioItem;
                    StreamStatusCallback stsCallback = new StreamStatusCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(stsCallback);
                        pendingTrackTask = metadataTask;
                        try {
                            FileName = audioItem.getUri();
                            String folder = playlist.getFolder();
                            // Asset paths are relative to the playlist folder; e.g. folder "audio"
                            // and URI "ep1.mp3" open "audio/ep1.mp3", while a null or empty folder
                            // leaves the URI as is.
                            if (folder != null && !"".equals(folder)) {
                                FileName = folder + "/" + FileName;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(FileName);
                            metadataTask.execute(assetFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTrackTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetDialogRunnable(this, audioItem));
                            }
                        }
                    } else {
                        AudioFileLoadTask loadTask = new AudioFileLoadTask(stsCallback);
                        pendingTrackTask = loadTask;
                        FileName = audioItem.getUri();
                        loadTask.execute(FileName);
                    }
                }
            } else {
                if (handler != null) {
                    // With no item to look up, the failure runnable is posted instead of running
                    // inside onPrepareDialog.
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Dialog 0 is the about dialog, 2 is the track-info dialog whose view is kept in trackInfoView
     * for onPrepareDialog, and 3 is an indeterminate progress dialog shown while the info lookup
     * runs; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create());
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new TaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Prefers the service's now-playing text followed by its current item's URI; the no_track
     * placeholder text is skipped. Without a current track in the service, the playlist's current
     * item is described by buildNowPlayingText, and with neither the screen title is used.
     * Example: now-playing text "Ep 1" and URI u give listening_to("Ep 1") + " " + u.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, track);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem;
            audioItem = playlist.getCurrentItem();
            message = buildNowPlayingText(audioItem);
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Reloads the play mode, binds AudioService through startAudioService, binds the cache service
     * once, and registers each of the four receivers only while its field is null, so a second
     * onStart before onStop registers nothing twice. onStop undoes all of this and clears the
     * fields.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // audioCacheBindRequested is set before bindService so a repeat onStart does not bind
        // again and onStop unbinds even before the connection completes.
        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            Intent playIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(playIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            audioFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast14644$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, audioFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            statusFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            statusFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            statusFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14644$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, statusFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast14644$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter psFilter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_LOADED");
            psFilter.addAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            psFilter.addAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_SAVED");
            psFilter.addAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            psFilter.addAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.ERROR");
            psFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast14644$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, psFilter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync,
     * unbinds the audio service, detaches the adapter's cache store, unbinds the cache service,
     * unregisters all four receivers, drops cached views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast14644_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds also when the bind is only pending, since bindService was already called with
        // this connection.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter is detached before the cache
            // service is unbound, so it does not use an unbound service.
            adapter.setCacheStore(null);
        }
        if (audioCacheBound || audioCacheBindRequested) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;

            audioCacheBindRequested = false;
        }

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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again; with timeSeekBar null, position
        // broadcasts stop updating it.
        trackTitleView = null;
        timeSeekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService playlistAudioService = audioService;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Options with their own cases set handled; the shuffle entries only pick a mode and leave
     * handled false, as do repeat entries when there is no playlist, so those items go on to
     * ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;

        int command = item.getItemId();
        switch (command) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the list returns to it after the expanded
                // playlist is shown.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                newShuffleMode = ShuffleMode.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                newShuffleMode = ShuffleMode.SEQUENTIAL;
                break;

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
                // Opens the episode screen for the current track only when the service plays this
                // playlist and it has a current index; otherwise a toast says there is no current
                // track.
                if (playlist != null && audioService != null) {
                    boolean isInitialized = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentItemIndex = playlist.getCurrentIndex();
                    if (isInitialized && currentItemIndex != -1) {
                        Intent dispIntent = new Intent(this, Podcast14644_Episode.class);
                        dispIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        dispIntent.putExtra("TRACK_INDEX", currentItemIndex);
                        Podcast14644_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(dispIntent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With the refresh item present the spinner is shown and the pending flag cleared; without it
     * the request is recorded for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag in every case, so a spinner requested before the menu existed is not
     * shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Handles the player buttons. Play sends the playlist's current index, or 0 without a
     * playlist. Previous and next go to the service while it plays this playlist, otherwise they
     * move the playlist's own position and redraw the rows. The repeat indicator cycles the repeat
     * mode.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int buttonId = view.getId();
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Player type 2 is the same value used by startAudioService and the cache
                    // receiver's autoplay intent.
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMessage = getString(R.string.error_no_playlist);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMessage = getString(R.string.error_no_playlist);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                String message = "";
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode newMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }

            } else if (buttonId == R.id.indicator_repeat_box) {
                String message;
                // Cycles from the service's mode, or OFF when unbound: OFF → ONE_TRACK →
                // ALL_TRACKS → OFF, each step applied with a toast.
                RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        message = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;

                    case ONE_TRACK:
                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;

                    case ALL_TRACKS:
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes the playlist's shuffle mode first, then the service's, and SEQUENTIAL when neither
     * exists.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

}
