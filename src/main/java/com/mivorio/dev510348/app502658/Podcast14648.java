/*
 * Runs the podcast episode list screen: it gets a playlist, shows it through a PlaylistAdapter,
 * and drives playback, downloads, ringtones, sharing and track-info dialogs from clicks, context
 * menus and the options menu. A plain playlist is built straight from resource arrays; an
 * expandable one is loaded or expanded by the playlist manager service, whose broadcasts come back
 * through the playlist-manager receiver into updateAudioServicePlaylist and updateListAdapter.
 * onStart binds the audio and cache services and registers four receivers, and onStop saves an
 * expandable playlist, unbinds the services and unregisters the receivers. Paired bound and
 * binding flags keep each service from being bound twice.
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
import android.media.AudioManager;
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

public class Podcast14648 extends SherlockListActivity implements View.OnClickListener {

    /**
     * When false, the context menu leaves out the download entries even for downloadable items; as
     * a static it is shared by every instance.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Resolves drawable ids by resource name, used for the action bar's grid button.
     */
    private static ResourceHelper styleHelper = new ResourceHelper();
    /**
     * Metadata shown by the track-info dialog, kept in fields and written to the saved state so
     * the dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog; null
     * until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Item whose metadata dialog 3 fetches; saved under GettingTrackInfo so a fetch in progress is
     * known after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * When set, the next updateListAdapter that has a playlist and a service may start track 0;
     * onCreate clears it.
     */
    boolean pendingResume;
    /**
     * onPrepareDialog fills the track-info view only while this is set.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list; the playlist-manager receiver replaces it after a load or
     * expansion, and it stays null while an expandable playlist has not arrived.
     */
    Playlist playlist;
    CacheStore cacheStore;
    /**
     * -1 means not yet resolved, so onCreate looks the theme up only once.
     */
    int themeId = -1;
    /**
     * Metadata task started for dialog 3, kept so onDestroy can cancel it.
     */
    Cancellable currentTask;
    /**
     * Added to list positions to get playlist indexes; it is private and never assigned, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;
    /**
     * The audio receiver moves this bar on position broadcasts; onStop sets it to null.
     */
    SeekBar positionSeekBar;
    TextView currentTimeText;
    private TextView trackTitleText;
    private ImageView backgroundImage;
    private String statusText;
    /**
     * Replaced in onStart by the default play mode preference.
     */
    private PlayMode playerType = PlayMode.STREAM;
    AudioService audioService;
    private Podcast14648$AudioServiceReceiver audioServiceReceiver;
    /**
     * Paired with audioCacheBinding: onStart binds only when both are false, and onStop unbinds
     * when either is true and then clears both.
     */
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Podcast14648$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * True when the playlist must come from the playlist manager rather than straight from
     * resources; carried across recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * One toast reused by setRepeatMode, so repeated mode changes update a single toast.
     */
    private Toast toast = null;

    /**
     * Refresh action from the options menu; null before the menu is created or when the menu has
     * no refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh that started before the refresh action existed, so onCreateOptionsMenu can
     * show the spinner later.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps its refresh entry; it is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Paired with serviceBinding: serviceBinding is raised before bindService, and both are
     * checked so no second bind is issued while one is pending or active.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These three gate the ringtone, notification-sound and alarm-sound actions in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Controls the per-row Share context entry; shareMenuEnabled separately controls the
     * action-bar share item.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private boolean audioCacheBinding;

    boolean blinkVisible = false;

    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * there after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
    /**
     * The same connection objects must be passed to unbindService in onStop, which Android matches
     * by instance.
     */
    private ServiceConnection audioServiceConnection = new PodcastPlaybackConnection2(this);
    private ServiceConnection audioCacheServiceConnection = new PodcastCacheConnection3(this);
    private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkRunnable5(this));
    Runnable updateRunnable = new PodcastProgressUpdater6(this);
    private Podcast14648$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast14648$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * At most one task is kept: startCacheLoadTask cancels the previous one, and onStop cancels
     * and clears it.
     */
    CacheLoadTask14648 cacheLoadTask;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // A theme id already resolved is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context)this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // The grid button drawable is found by name through styleHelper.
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));

            //Set custom theme
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Row context menus are then built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14648_background_image);
        }

        boolean restoringTrackInfo;
        // Restores the track-info dialog fields, the status text and the refresh flags that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending metadata fetch counts as restoring the dialog even before it was shown;
            // otherwise the saved showing flag decides.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A refresh that was waiting for the menu before recreation waits again.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        pendingResume = false;

        // If the manager is already loading this playlist, no second load is started and its
        // result arrives through the playlist-manager receiver.
        if(!Podcast14648_PlaylistManager.isLoading(this)) {
            // Decided from the track types and files arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14648_track_types, R.array.Podcast14648_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start accepts a stored playlist up to one day old; with the track-info
                // dialog showing or being restored, 0 is passed. E.g. a first launch passes
                // 86400000 and a restore with the dialog open passes 0.
                long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;   //One day
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays, so
                // the adapter can be set right away.
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast14648/podcast_playlist_502658_510348_14648")
                        .setTracks(this, R.array.Podcast14648_track_files, R.array.Podcast14648_track_titles,
                                R.array.Podcast14648_track_descriptions, R.array.Podcast14648_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14648_Episode").build();

                updateListAdapter(list);
            }
        } else {
            // On recreation the expandable flag and the refresh need come from the bundle; only a
            // fresh start recomputes them.
            if (savedInstanceState == null) {
                //Update playlist type and data
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14648_track_types, R.array.Podcast14648_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion keeps its spinner across recreation.
            if (Podcast14648_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        LifecycleHelper.onCreate(this);

        //Save display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Stored once per creation; -1 remains if no display is returned.
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Refreshed on each start so a preference change takes effect when returning.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service unless a bind is active or pending.
        startAudioService();

        //Bind to local AudioCacheService
        if (!audioCacheBound && !audioCacheBinding) {
            // Raised before bindService so a second onStart before the connection callback does
            // not bind again; onStop clears it whether or not the connection completed.
            audioCacheBinding = true;
            bindService(new Intent(
                            "com.mivorio.dev510348.app502658.AudioCache.action.START", null,
                            this, AudioCacheService.class),
                    audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        //Register Download Receiver
        if (audioCacheReceiver == null) {
            // Each receiver is created and registered only while its field is null, and onStop
            // unregisters it and sets the field back to null, so registrations pair one to one
            // with unregistrations.
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction(
                    "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT lets broadcasts that carry that category match; broadcasts without
            // categories match either way.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast14648$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        //Register Audio Service Receiver
        if (audioServiceReceiver == null) {
            // Playback broadcasts; the receiver acts on them only while the service plays this
            // screen's playlist.
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14648$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        //Register Set Ringtone Receiver
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction(
                    "com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast14648$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        //Register Playlist Manager Receiver
        if (playlistManagerReceiver == null) {
            // Results of load, expand and save requests sent to the playlist manager.
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast14648$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Restore list position
        if (listState != null) {
            // Applied after the list view exists, then cleared so later resumes keep the current
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // Stores the scroll and playback state in preferences so updateListAdapter can restore the
        // scroll after any restart.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable && !Podcast14648_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancelled so a cache load does not keep running for a stopped screen.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Both flags are checked because a bind still pending must also be released with the same
        // connection object.
        if (serviceBound || serviceBinding) {
            //Only unbind from the audio service, playback is not stopped
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        //Remove the cache store from the list adapter
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The cache service is unbound just below, so the adapter drops its store;
            // updateListAdapter passes it back when the cache service is available again.
            adapter.setCacheStore(null);
        }

        // Released even when only pending, for the same reason as the audio service.
        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        //Unregister Download Receiver
        if (audioCacheReceiver != null) {
            // Each unregister is matched by the registration made in onStart for the same non-null
            // field.
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        //Unregister Audio Service Receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        //Unregister Set Ringtone Receiver
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        //Unregister Playlist Manager Receiver
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // setTrackTitle looks the title view up again on demand, while position updates are
        // ignored until the seek bar reference is set again.
        trackTitleText = null;
        positionSeekBar = null;

        // Clears the spinner and the pending refresh flag.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //Expand or reload the playlist depending on its stored status
        if (playlistExpandable) {
            // Restart handling applies only to expandable playlists.
            LifecycleHelper.onRestart();

            // An EXPANDED status expands again from resources, a SAVED one is reloaded with a
            // one-day maximum age, and any other status does nothing.
            PlaylistStatus status = Podcast14648_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);   //One day
            }
        }
    }

    @Override
    protected void onDestroy() {

        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancels any running metadata fetch started for dialog 3.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        // Only the reference is dropped; unbinding already happened in onStop.
        this.audioService = null;

        //Release background image
        if (backgroundImage != null) {
            // Clears both the image and the background so the view no longer refers to the loaded
            // drawables.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 shows track info: each section (heading, divider line, text) is visible only
        // when its value is non-empty, otherwise all three parts are set to GONE.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // The title row is always shown, with a fixed text when the title is
                        // missing.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                // Same rule as for the artist section.
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading =
                                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading =
                                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                                    (TextView) trackInfoView.findViewById(R.id.description_text);
                // An empty description also skips the scroll restore posted below.
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            //Scroll after UI has been updated
                            scrollView.post(new PodcastScrollRunnable4(this, scrollView));
                        }

                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == 3) {
            // Dialog 3 is the progress dialog, and preparing it starts the metadata fetch: a
            // stream-info task for live streams, an asset task for bundled files and a file task
            // otherwise. Without an item, a toast runnable is posted instead.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    PodcastMetadataCallback4 webCallback =
                            new PodcastMetadataCallback4(this, item);
                    StreamInfoTask task = new StreamInfoTask(webCallback);
                    // Kept so onDestroy can cancel it.
                    currentTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    PodcastMetadataCallbackB fileCallback = new PodcastMetadataCallbackB(this, item);
                    // Assets are opened as file descriptors, other items by their URI.
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(fileCallback);
                        currentTask = task;
                        try {
                            // Asset paths are relative to the playlist folder when it has one;
                            // e.g. folder audio and URI ep1.mp3 open audio/ep1.mp3.
                            String trackPath = item.getUri();
                            String audioFolder = playlist.getFolder();
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                trackPath = audioFolder + "/" + trackPath;
                            }
                            // openFd throws IOException when the asset cannot be opened as a
                            // descriptor, which the catch below handles.
                            task.execute(getAssets().openFd(trackPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The fetch state is reset, and the follow-up is posted to the handler
                            // so it runs after dialog preparation returns.
                            currentTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new PodcastDialogRunnable(this, item));
                            }
                        }
                    } else {
                        // URI-based items are read through a file load task with the same callback
                        // type.
                        AudioFileLoadTask task = new AudioFileLoadTask(fileCallback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new PodcastToastRunnable(this));
                }
            }
        }
    }

    /**
     * Builds share text from a title, optional details in parentheses and the URI, and always
     * passes the result through the listening_to format. Details join the present parts with
     * commas in the order artist, album, date; e.g. title T with artist A and a date gives T (A,
     * formatted date) followed by the URI. Without a title only the URI is used, and a null item
     * or empty URI gives empty text.
     */
    private String buildShareText(AudioItem item) {
        String text;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Parentheses are added only when at least one detail exists; a bare title is
                // followed directly by the URI.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and shown as an abbreviated date
                            // without time.
                            details = details + ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasDate) {
                            details = details + ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        details = details + DateUtils.formatDateTime(this,
                                DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = details + ")";
                }
                text = (title.length() > 0 ? title + " " : title) + item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the ringtone service to set a playlist item as ringtone (type 1), notification sound
     * (2) or alarm sound (4). External storage, playlist, index and item kind are checked in turn,
     * and each failed check shows a toast. getRingtoneTypeName throws for any other type while the
     * toast text is built.
     */
    private void setRingtone(int position, int ringtoneType) {
        // The service is started only while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range position gives a null item and the could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A device counts as having a phone unless a telephony manager exists and
                        // reports PHONE_TYPE_NONE, so a missing manager is treated as a phone.
                        boolean hasPhone = !(telephonyManager != null
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        // Only the ringtone type is refused on a phone-less device; notification
                        // and alarm sounds still go ahead.
                        if (!hasPhone && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The item travels as a Parcelable extra together with the playlist
                            // folder, which asset items need.
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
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
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file; maxAgeMillis bounds how old the
     * stored copy may be. The playlist-manager receiver handles the loaded and not-loaded
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.action.LOAD", null,
                this, Podcast14648_PlaylistManager.class);
        // Same file name as the save and expand requests, so all three use one stored playlist.
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14648_playlist.json");
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist: creates the adapter once, later swaps the playlist and cache
     * store into it, then restores the scroll saved by saveListPosition. With pendingResume set
     * and a playlist and service present, it may start track 0 and then clears the flag. A null
     * list view makes it do nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast14648));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        // A null cache service is not passed on, so the adapter keeps the store it
                        // already has.
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingResume && playlist != null && audioService != null) {
                boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Because && binds tighter than ||, a stopped service restarts at track 0 whatever
                // it last played, while a paused one restarts only when it was paused on another
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !isOurPlaylist) {
                    playTrack(0);
                }
                pendingResume = false;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores it as REPEAT_MODE in the
     * preferences file the repeat toggle reads, and shows the message in the shared toast when it
     * is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next toggle click reads the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Created once with empty text; later calls only change the text and show it
                // again.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Remembers the text as the status text for the saved state and shows it in the title view,
     * finding the view again because onStop and playTrack clear the cached reference.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache's download path for it.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * Plays the row at position: marks it current, hands the playlist to the service and sends a
     * play command with the index, adding a SEEK_TO extra when the cache holds a non-negative
     * saved position. It then binds the service unless already bound. Nothing is sent when the
     * service is null or the adapter returns no item.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
            // The play action and class come from the service itself, so the command goes to
            // whichever service class is bound.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getPosition(item.getUri());
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Cleared so setTrackTitle finds the title view again.
            trackTitleText = null;
            // serviceBinding is raised before binding, like in startAudioService.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the playing track
     * and playback state when the service plays a related playlist.
     */
    void updateAudioServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service's playlist is not
        // ours but is the same playlist as the new one, the new playlist's current index follows
        // the playing track: the service's index is kept while that slot still holds the playing
        // item, otherwise the item is looked up by URI. E.g. the service plays index 4 but the
        // item moved to index 2 after a refresh, so index 2 becomes current.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // A service playlist equal to ours skips the index fix-up but still passes on its
                // playback state.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        //This is not our playlist
                        return;
                    }
                    //Check if the playing track is the same
                    int playingIndex = servicePlaylist.getCurrentIndex();
                    if (playingIndex == -1
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                        //Get the index of the playing track in the new playlist
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            playingIndex = newPlaylist.indexOfUri(item.getUri());
                            if (playingIndex == -1) {
                                playingIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }
                    // An index of -1 or past the end leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(playingIndex)) {
                        newPlaylist.setCurrentIndex(playingIndex);
                    }
                }
                //Transfer playback state details
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, so an idle service takes the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Maps ringtone type codes to display names: 1 ringtone, 2 notification sound, 4 alarm sound;
     * any other code throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Starts an expansion: a playlist built without tracks but with this screen's settings goes
     * into the manager's static slot, and the intent names the resource arrays to expand from, the
     * file to save to, and asks for a save afterwards. The spinner stays until an expanded or
     * expansion-error broadcast hides it. If the builder returns null, a toast appears and the
     * list is redrawn with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast14648_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Podcast14648/podcast_playlist_502658_510348_14648")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14648_Episode").build();
        // Placed in the static slot before the service starts, since the intent carries only
        // resource ids and the file name.
        if (newPlaylist != null) {
            Podcast14648_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast14648_track_files);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast14648_track_titles);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast14648_track_descriptions);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast14648_track_types);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
                    "Podcast14648_playlist.json");
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gives the shuffle mode used when building playlists and by the shuffle toggle, starting from
     * SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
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

    /**
     * Saves the first visible row and its pixel offset, plus the playlist's playback state name
     * and current index, to this activity's private preferences; updateListAdapter reads listIndex
     * and listTop back.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child view, so an offset of 0 is stored.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service exists and plays a playlist that is the same playlist as ours;
     * the audio receiver ignores broadcasts otherwise, and prev and next go through the service
     * only then.
     */
    final boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text share intent. While the service is active it uses the now-playing text,
     * unless it is the no-track placeholder, followed by the current item's URI; otherwise it uses
     * the playlist's current item through buildShareText. When both give nothing, the activity
     * title wrapped in listening_to is shared.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildShareText(playlist.getCurrentItem());
        }
        // Empty text falls back to the activity title.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh action present, the progress view is shown now and the pending flag
     * cleared; otherwise the flag is set so onCreateOptionsMenu starts the spinner once the action
     * exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            //Start the progress once the refresh action is available
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared in both cases, so a refresh that ends before the menu exists shows no spinner
        // later.
        refreshInProgress = false;
    }

    /**
     * Keeps one cache load at a time by cancelling the previous task before starting another; the
     * cache receiver calls it when this screen's cache file has been loaded.
     */
    void startCacheLoadTask() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
        }
        cacheLoadTask = new CacheLoadTask14648(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.action.SAVE", null,
                this, Podcast14648_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14648_playlist.json");
        // The playlist goes through the manager's static slot, since the intent carries only the
        // file name.
        Podcast14648_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds rather than starts the service; BIND_AUTO_CREATE creates it if needed. serviceBinding
     * is raised first so repeated calls before the connection completes do not bind twice.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play hands our playlist to the service and plays its current
     * index, or 0 without a playlist. Prev and next go through the service only while it plays our
     * playlist; otherwise they move the playlist's current index and redraw the rows, or show a
     * toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // With another playlist playing, the button only moves our own selection and
                // leaves playback alone.
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Reads the stored mode (OFF if none) and cycles OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF; valueOf throws if the stored text is not a RepeatMode name.
                RepeatMode repeatMode = RepeatMode.valueOf(
                        getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0)
                                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    }

    /**
     * Dispatches context-menu choices by the group ids used in onCreateContextMenu; the item id
     * holds the row position, turned into a playlist index with listOffset. Groups 1 to 3 set
     * sounds, 4 shares, 6 shows track info, 11 and 12 download with or without autoplay, 13
     * cancels, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes from the cache.
     * Handled groups return true; other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        int itemId = item.getItemId();
        boolean result;
        // A row id of -1 passes straight to the superclass.
        if (itemId != -1) {
            int index = itemId + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Codes 1, 2 and 4 select ringtone, notification sound and alarm sound in
                    // setRingtone.
                    if (ringtoneEnabled) {
                        setRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setRingtone(index, 4);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildShareText(audioItem);
                                // Falls back to the activity title when the built text is empty.
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                        ActionBarHelper.getActivityTitle(this, themeId)) : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            // onPrepareDialog for dialog 3 starts the fetch for trackInfoItem, so
                            // the item must be set before showDialog.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            // With the cache service bound the download starts directly; otherwise
                            // the same request goes out as a DOWNLOAD intent, and its DOWNLOADED
                            // broadcast may start playback through the cache receiver when
                            // AUTOPLAY is true.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            // Same as group 11 but the intent's AUTOPLAY extra is false, so a
                            // finished download does not start playback.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Stream and play both go through playTrack, which seeks to a saved cache
                    // position when there is one.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean rewound;
                        // Rewinding the current track seeks the service to 0; any other row only
                        // has its saved cache position set to 0, which playTrack later sends as
                        // the seek target. Without the cache service a non-current row cannot be
                        // rewound.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            rewound = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        // Rows are redrawn only when a position was actually reset.
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletes directly when bound; otherwise a DELETE intent carries the
                            // URI to the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(audioItem.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds a row's context menu. Items the cache can manage (downloadable, not an asset, not
     * pinned) get download, cancel, stream, pause, stop and rewind entries chosen from the item's
     * cache state; other items get play, pause, stop, rewind and delete entries chosen from the
     * playlist's playback state. Without the cache service only Share can appear, and an invalid
     * index gets no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Context menus are registered only on the list view, so menuInfo is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int index = listOffset + position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if (item != null && item.isDownloadable() && !item.isAsset()
                        && !audioCacheService.isPinned(item.getUri())) {
                    if (downloadOptionsEnabled) {
                        String uri = item.getUri();
                        CacheState status;
                        // Downloading is offered unless the item is queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while it
                        // streams.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getItemState(uri)) != CacheState.QUEUED
                                && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
                                && status != CacheState.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING) {
                                // The row position is stored as the menu item id, and
                                // onContextItemSelected adds listOffset back.
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    // Cancel is offered only while a download is running.
                    if (audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheState status;
                    // Streaming is offered unless the item already streams, downloads, is
                    // downloaded or plays.
                    boolean canStream = audioCacheService != null
                            && (status = audioCacheService.getItemState(streamUri)) != CacheState.STREAMING
                            && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
                            && status != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // Current means this row is the current index of the playlist the service is
                    // playing.
                    boolean isCurrentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // A current track needs a live service position above 0 to offer rewind; other
                    // rows need a saved cache position above 0.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    PlaybackState state = playlist.getState();
                    // Play is hidden only when this row is current and the playlist reports
                    // Playing.
                    if (!isCurrentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        // Preparing also counts as pausable, so a track still loading can be
                        // paused.
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Pinned items fall into this branch, and only they get a delete entry.
                    if (item != null && audioCacheService.isPinned(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 is the about dialog, 2 the track-info dialog whose view is kept in
     * trackInfoView for onPrepareDialog, and 3 an indeterminate progress dialog whose preparation
     * starts the metadata fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PodcastDialogClickListener3(this))
                        .setOnCancelListener(new PodcastDialogCancelListener3(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PodcastDismissCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share item keeps a prefilled intent and history file only when shareMenuEnabled is
        // set; otherwise it is removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
        // The refresh item exists only when needRefreshAction is set; a refresh that started
        // before the menu existed gets its spinner now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the episode screen for the tapped row, passing the index and putting the playlist in
     * the manager's static slot first; FLAG_ACTIVITY_CLEAR_TOP brings back an episode screen
     * already in the task instead of stacking another.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast14648_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast14648_PlaylistManager.setCurrentPlaylist(playlist);
            // The launch goes through LifecycleHelper with a task wrapping the intent.
            LifecycleHelper.launch(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled items return true; the rest fall to ActionBarHelper and then to the superclass.
     * Repeat items count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll is saved first so updateListAdapter restores it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // Opens the playing track only when the service plays our playlist and it has a
                // current index, otherwise shows a toast; onPrepareOptionsMenu hides the item
                // under the same condition.
                if (playlist != null && audioService != null) {
                    boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isOurPlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast14648_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast14648_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                // Same condition that goto_current_track checks when it is chosen.
                boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                item.setVisible(isOurPlaylist && currentIndex != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied and cleared in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; the next onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves everything onCreate reads back: list scroll, track-info fields, refresh flags, the
        // expandable flag and the status text.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live dialog offset is captured only while the dialog is showing; otherwise
                // no offset is written and onCreate falls back to 0.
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
        // Saved so a refresh still waiting for the menu survives recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
