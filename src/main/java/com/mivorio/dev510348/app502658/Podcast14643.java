/*
 * Shows the podcast's episodes as a list and drives playback, downloads, ringtones and sharing
 * from it. onCreate either builds a fixed playlist from four resource arrays, or, for an
 * expandable playlist, asks the playlist manager service to load or expand one, whose result
 * arrives through a receiver. onStart binds AudioService and AudioCacheService and registers four
 * receivers that read and change this activity's package-visible fields. onStop saves, unbinds and
 * unregisters in turn. The scroll position and track state go to preferences in onPause and are
 * restored whenever the adapter is rebound.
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
 * Displays a list of podcast episodes that can be
 * launched to play each episode
 */
public class Podcast14643 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; when false, onCreateContextMenu leaves out the
     * download entries.
     */
    static boolean downloadAllowed = true;
    private static ResourceHelper styleHelper = new ResourceHelper();

    /**
     * Cache sync task started by startCacheLoad. At most one is kept, and onStop cancels and drops
     * it.
     */
    PodcastCacheSyncTask cacheLoadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, written in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * These texts fill dialog 2, and onPrepareDialog hides every section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as a parcelable, so a fetch in progress is
     * still known after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Running track info fetch, cancelled and dropped in onDestroy.
     */
    Cancellable trackInfoTask;
    /**
     * Whether tracks come from the playlist manager rather than fixed arrays. It decides the
     * refresh action, reloading in onRestart and saving in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * When set together with a playlist and a bound service, updateListAdapter may start track 0
     * and then clears the flag.
     */
    boolean needsSync;
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Refresh action item; it is null until the menu is created, and stays null when the playlist
     * cannot be expanded.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a spinner is wanted but there is no refresh item yet to show it on.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is open; onPrepareDialog fills the details only then.
     */
    boolean showingTrackInfo;
    /**
     * Added to list row positions to turn them into playlist indices, both when the context menu
     * is built and when a row is tapped.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore playlistListener;
    /**
     * Never assigned in this class apart from being cleared in onStop; the audio receiver moves it
     * only when it is non-null.
     */
    SeekBar positionSeekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text put in the title view, kept so onSaveInstanceState can store it.
     */
    private String statusText;
    AudioService audioService;
    private Podcast14643$AudioServiceReceiver audioReceiver;
    /**
     * Each service has a connected flag and a bind-requested flag. Binding is skipped while either
     * is set, and onStop unbinds if either is set and then clears both.
     */
    boolean cacheServiceConnected;
    private boolean cacheServiceBindRequested;
    AudioCacheService audioCacheService;
    private Podcast14643$AudioCacheServiceReceiver cacheReceiver;
    private Podcast14643$SetRingtoneReceiver ringtoneReceiver;
    private Podcast14643$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One toast is reused for repeat mode messages, so a quick second toggle replaces the text
     * instead of queueing another toast.
     */
    private Toast statusToast = null;
    boolean audioServiceConnected = false;
    private boolean audioServiceBindRequested = false;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean sharingEnabled = true;
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    /**
     * Posts track info fallback and error runnables so they run after onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded in onCreate; it stays -1 if no display is available.
     */
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new PodcastCacheServiceConnection4(this);
    private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkRunnable4(this));
    Runnable pendingRunnable = new PodcastProgressUpdater5(this);

    /**
     * Used by the audio receiver for the current time label, and the formatting itself is left to
     * TimeFormatter.
     */
    static String formatTime(int seconds) {
        return TimeFormatter.formatMillis(seconds);
    }

    /**
     * Builds the share text for an item from its title, then the non-empty album, artist and date
     * in brackets, then the URI, and wraps it all in the listening_to string. For example, title
     * Ep 1, no album, artist A and a date give Ep 1 (A, date) followed by a space and the URI.
     * With no title the text is just the URI, or empty if the URI is empty too.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                text = trackTitle;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // A comma goes only between parts that are present. So album and year give (album,
                // date), and year alone gives (date).
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            // The stored date text is parsed by DateParser and then shown as an
                            // abbreviated date in the device's locale.
                            String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + date;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + date;
                        }
                    } else if (hasYear) {
                        String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        text += date;
                    }
                    text += ")";
                }
                // Here text already holds the title, so a space always separates it from the URI.
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        // Every path, including a null item, ends by wrapping text in the listening_to string.
        return getString(com.mivorio.dev510348.app502658.R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to make the track at trackIndex the ringtone, notification or alarm
     * sound named by ringtoneType. Each check that fails shows a toast instead. External storage
     * must be mounted, a playlist must exist, the index must be valid and the track must not be a
     * live stream.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        boolean hasSdCard = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
        if (hasSdCard) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String message = getString(com.mivorio.dev510348.app502658.R.string.unable_to_set_live_stream, soundTypeName(ringtoneType));
                        Toast.makeText(Podcast14643.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // A phone type of PHONE_TYPE_NONE means no calling radio, so only the
                        // ringtone type is refused; notification and alarm sounds still go ahead.
                        // If the telephony service is unavailable, the check passes.
                        boolean allowModCellular = true;
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            allowModCellular = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        }
                        if (!allowModCellular && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist's folder and the sound type.
                            // Its RINGTONE_SET and ERROR actions are the ones SetRingtoneReceiver
                            // is registered for.
                            Intent i = new Intent(Podcast14643.this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                    }
                } else {
                    Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(com.mivorio.dev510348.app502658.R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType));
            Toast.makeText(Podcast14643.this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the age limit in
     * milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.LOAD", null, Podcast14643.this,
                Podcast14643_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14643_playlist.json");
        loadIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Binds the current playlist and cache service to the list, restores the saved scroll position
     * and, when needsSync is set, may start playback. It does nothing when list is null.
     */
    private void updateListAdapter(ListView list) {
        if (list != null) {
            // The first call creates the adapter, and later calls reuse it. A null cache service
            // never replaces one that is already set.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Podcast14643.this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14643));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Update UI from saved playback state
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                // Values come from savePlaybackState, and the defaults of 0 put the first row at
                // the top when nothing has been saved yet.
                int listIndex = sp.getInt("listIndex", 0);
                int listTop = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Check whether we need to sync to Audio Service
            if (needsSync && playlist != null && audioService != null) {
                // Track 0 starts when the service is stopped, or when it is paused on another
                // playlist. If it is playing, or paused on this same playlist, nothing starts.
                // needsSync is cleared either way.
                boolean playlistIsOurs = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsOurs)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Static entry point used by PlaylistManagerReceiver to rebind the list after a playlist
     * arrives.
     */
    static void refreshListAdapter(Podcast14643 podcast, ListView list) {
        podcast.updateListAdapter(list);
    }

    /**
     * Applies repeatMode to the bound service and the playlist, stores its name under REPEAT_MODE,
     * and shows toastMessage when it is non-empty. The options menu passes null, so it shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // The mode goes to a shared preferences file named for the sound board activity, not to
        // this activity's own preferences. commit writes it synchronously.
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                // The toast is created once with empty text, and later calls just change its text
                // and show it again.
                if (statusToast == null) {
                    statusToast = Toast.makeText(Podcast14643.this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(toastMessage);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Also remembers the text in statusText for onSaveInstanceState. The view is looked up lazily
     * because playTrack and onStop drop the cached reference.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(com.mivorio.dev510348.app502658.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * True only when a cache service is bound, uri is non-empty and a file exists at the download
     * path the cache service gives for that uri.
     */
    static boolean isCachedFileAvailable(Podcast14643 podcast, String uri) {
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * Makes trackIndex current, pushes the playlist to the service, and starts playback with the
     * position the cache service remembers for that track. The item is read through the list
     * adapter, so the adapter must already be set. Without a bound service nothing is started.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
            Intent i = new Intent(audioService.getPlayAction(), null, Podcast14643.this, audioService.getClass());
            i.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(item.getUri());
                // Only positions of 0 or more are sent as SEEK_TO; any other value leaves the
                // extra out.
                if (seekTo >= 0) {
                    i.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                }
            }
            startService(i);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // The play intent itself is used for binding when no connection exists. The requested
            // flag stops startAudioService from binding a second time.
            if (!audioServiceConnected) {
                audioServiceBindRequested = true;
                bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands newPlaylist to the bound service while keeping the service's current track. A service
     * on a different playlist (isSamePlaylist false) is left alone. If the service holds another
     * object for the same playlist, its current index is carried over and its repeat mode is
     * copied onto newPlaylist. If it holds no playlist, newPlaylist is set without either step.
     */
    static void syncAudioServicePlaylist(Podcast14643 podcast, Playlist newPlaylist) {
        if (podcast.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = podcast.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                if (audioServicePlaylist != podcast.playlist) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find where the current track is in the new playlist
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    // The old index is kept when its item still matches the service's current
                    // item. Otherwise the current item is searched for in newPlaylist, first by
                    // equality and then by URI. For example, an old index of -1 and a current item
                    // whose URI is third in newPlaylist give index 2.
                    if (trackIndex == -1 || !AudioItem.isSameTrack(audioServicePlaylist.getItem(trackIndex), podcast.audioService.getCurrentItem())) {
                        AudioItem currentTrack = podcast.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.items.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // -1, from a missing item or no current item, fails isValidIndex and leaves
                    // newPlaylist's own current index untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
            }
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.syncPlaylist();
        }
    }

    static boolean isNowPlayingTextEnabled() {
        return false;
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException; every caller in this class passes one of the three handled types.
     */
    private String soundTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(com.mivorio.dev510348.app502658.R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(com.mivorio.dev510348.app502658.R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(com.mivorio.dev510348.app502658.R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Always true; the cache receiver uses it as the active flag it sets on the service before
     * autoplay.
     */
    static boolean shouldAutoPlay() {
        return true;
    }

    /**
     * Clears trackInfoItem on the given activity and returns null.
     */
    static AudioItem clearTrackInfoItem(Podcast14643 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }

    /**
     * Repeat mode given to every playlist delivered through the playlist manager receiver.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Resets the dialog scroll offset to 0 and returns 0.
     */
    static int resetTrackInfoScrollY(Podcast14643 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isAutoPlayOnLoadEnabled() {
        return false;
    }

    /**
     * Drops the reference to the track info task without cancelling it, and returns null.
     */
    static Cancellable clearTrackInfoTask(Podcast14643 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Rebuilds the track list through the playlist manager. It builds an empty playlist with this
     * screen's name, the current shuffle mode, repeat OFF and the episode screen as detail
     * activity, and makes it the manager's current playlist. The EXPAND intent then passes the
     * four track array resource ids and asks for the result to be saved under the same file name.
     * The refresh spinner shows until PlaylistManagerReceiver sees the expanded broadcast or an
     * expansion error.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.EXPAND", null, Podcast14643.this.getApplicationContext(),
                Podcast14643_PlaylistManager.class);
        PlaylistBuilder newBuilder = new PlaylistBuilder(Podcast14643.this)
                .setName("Podcast14643/podcast_playlist_502658_510348_14643")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(currentShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14643_Episode");

        Playlist newPlaylist = newBuilder
                .build();

        if (newPlaylist != null) {
            // The intent carries no playlist, so the shell playlist is handed over through this
            // static field before the service starts.
            Podcast14643_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14643_track_files);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14643_track_titles);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14643_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14643_track_types);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14643_playlist.json");
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // A failed build leaves the current playlist in place.
            Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            ListView list = getListView();
            updateListAdapter(list); // Just restore the playlist from the previously loaded copy
        }
    }

    /**
     * Shuffle mode comes from the activity's playlist first, then from the bound service, and is
     * SEQUENTIAL when neither exists.
     */
    final ShuffleMode currentShuffleMode() {
        ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Saves the first visible row and its pixel offset from the list top, so updateListAdapter can
     * restore the exact scroll with setSelectionFromTop. It also saves the playlist's state name
     * and current index. For example, row 5 first with 12 pixels scrolled off the top gives
     * listIndex 5 and listTop -12.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The label is looked up once and cached, and a layout without it skips the update.
     */
    static void setCurrentTimeText(Podcast14643 podcast, String time) {
        if (podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView)podcast.findViewById(com.mivorio.dev510348.app502658.R.id.time_current);
        }
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(time);
        }
    }

    static void showStatusText(Podcast14643 podcast, String text) {
        podcast.setTrackTitle(text);
    }

    /**
     * True only when a service is bound and holds the same playlist as this activity.
     * AudioServiceReceiver, prev and next use it to decide whether the service or the local
     * playlist should act.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds an ACTION_SEND text intent. While streaming, the text is the now-playing title
     * (unless it equals the no_track string) followed by the current item's URI. Otherwise the
     * playlist's current item is described. If neither gives text, it falls back to listening to
     * the activity title.
     */
    private Intent buildShareIntent() {
        String text = "";

        if (audioService != null && (audioService.isStreaming())) {
            String streamTitle = audioService.getNowPlayingText();
            if (streamTitle != null && streamTitle.length() > 0
                    && !streamTitle.equals(getString(com.mivorio.dev510348.app502658.R.string.no_track))) {
                text = getString(com.mivorio.dev510348.app502658.R.string.listening_to, streamTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = describeItem(item);
        }

        // Reached when streaming gave neither a title nor an item, or when there is no playlist or
        // no current track.
        if (text.length() == 0) {
            text = getString(com.mivorio.dev510348.app502658.R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, text);
        return result;
    }

    /**
     * Shows the spinner on the refresh item if it exists. Otherwise it records the wish in
     * refreshInProgress, so onCreateOptionsMenu shows it once the item is created.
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
     * The flag is always cleared, so a spinner requested before the menu existed will not appear
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Keeps at most one cache sync running: any previous task is cancelled before the new one is
     * executed.
     */
    static void startCacheLoad(Podcast14643 podcast) {
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
        }
        podcast.cacheLoadTask = new PodcastCacheSyncTask(podcast);
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Asks the manager to write the current playlist to the same file that startPlaylistLoad
     * reads. The playlist goes through the manager's static field just before the service starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.SAVE", null, Podcast14643.this,
                Podcast14643_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14643_playlist.json");
        Podcast14643_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Binds to AudioService with a START intent unless a connection exists or is pending. The flag
     * is set before bindService, so a second call before the connection arrives does nothing.
     */
    final void startAudioService() {
        if (!audioServiceConnected && !audioServiceBindRequested) {
            audioServiceBindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, Podcast14643.this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Static entry point that starts the first track through playTrack.
     */
    static void playFirstTrack(Podcast14643 podcast) {
        podcast.playTrack(0);
    }

    /**
     * Clears needsSync on the given activity and returns false.
     */
    static boolean clearNeedsSync(Podcast14643 podcast) {
        podcast.needsSync = false;
        return false;
    }

    static CacheStore clearPlaylistListener(Podcast14643 podcast) {
        podcast.playlistListener = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told first, then the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the playback control buttons. Play, pause and stop go to the bound service and do
     * nothing without one. Prev and next go to the service only when it plays this playlist;
     * otherwise they move the local index, or show an error toast when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == com.mivorio.dev510348.app502658.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent i = new Intent(audioService.getPlayAction(), null, Podcast14643.this, audioService.getClass());
                    // Play resumes at the playlist's current index, or at index 0 when there is no
                    // playlist.
                    i.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    startService(i);
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Podcast14643.this, audioService.getClass()));
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast14643.this, audioService.getClass()));
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Podcast14643.this, audioService.getClass()));
                } else if (playlist != null) {
                    // Only the index moves here and no playback starts; the redraw updates the
                    // rows.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, Podcast14643.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.indicator_shuffle_box) {
                ShuffleMode newMode;
                String message;
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    newMode = ShuffleMode.SHUFFLE;
                    message = getString(com.mivorio.dev510348.app502658.R.string.audio_shuffle_is_on);
                } else {
                    newMode = ShuffleMode.SEQUENTIAL;
                    message = getString(com.mivorio.dev510348.app502658.R.string.audio_shuffle_is_off);
                }
            } else if (id == com.mivorio.dev510348.app502658.R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. It starts
                // from the service's mode, or from OFF when no service is bound. For example, a
                // service on ONE_TRACK switches everything to ALL_TRACKS and shows
                // repeating_all_songs.
                RepeatMode newMode = (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;

                switch (newMode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(newMode, getString(com.mivorio.dev510348.app502658.R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(newMode, getString(com.mivorio.dev510348.app502658.R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        setRepeatMode(newMode, getString(com.mivorio.dev510348.app502658.R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the context menu action chosen for a row. The item id holds the list position set in
     * onCreateContextMenu, listOffset is added to get the playlist index, and the group id picks
     * the action. Unknown groups and an item id of -1 go to the default handler.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected;

        int relativePosition = item.getItemId();
        if (relativePosition != -1) {
            int position = (relativePosition + listOffset);
            // Group ids match the ones added in onCreateContextMenu
            switch (item.getGroupId()) {
                case 1:
                    // The three sound entries check their enable flags again here, not only when
                    // the menu is built.
                    if (ringtoneMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (sharingEnabled) {
                        Intent i = null;

                        // Sharing one row uses describeItem like the share action. A missing
                        // playlist or item shows a toast and starts no activity.
                        if (playlist != null) {
                            AudioItem chosenItem = playlist.getItem(position);
                            if (chosenItem != null) {
                                String text = describeItem(chosenItem);
                                if (text.length() == 0) {
                                    text = getString(com.mivorio.dev510348.app502658.R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Podcast14643.this, com.mivorio.dev510348.app502658.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem chosenItem = playlist.getItem(position);
                        if (chosenItem != null) {
                            chosenItem.getSource().isLiveStream();
                            // The chosen item is stored before dialog 3 opens, because
                            // onPrepareDialog reads trackInfoItem to start the fetch.
                            trackInfoItem = chosenItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem chosenItem = playlist.getItem(position);
                        // Live streams and items that are not downloadable are skipped. With the
                        // cache service bound, the download starts directly; otherwise a DOWNLOAD
                        // intent with AUTOPLAY true starts the cache service.
                        if (chosenItem != null && chosenItem.isDownloadable() && !chosenItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(chosenItem.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", chosenItem.getUri());
                                i.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem chosenItem = playlist.getItem(position);
                        if (chosenItem != null && chosenItem.isDownloadable() && !chosenItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Same as download-and-play, but with the third argument and the
                                // AUTOPLAY extra both false.
                                audioCacheService.startDownload(chosenItem.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", chosenItem.getUri());
                                i.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one this action does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem chosenItem = playlist.getItem(position);
                        if (chosenItem != null) {
                            audioCacheService.cancelDownload(chosenItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Stream and Play both start the row through playTrack.
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                case 16:
                    // Pause, and stop below, act only when this row is the service's current track
                    // in this same playlist; otherwise the item is consumed with no effect.
                    boolean needsToPause = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (needsToPause) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, Podcast14643.this, audioService.getClass()));
                    }
                    break;
                case 17:
                    boolean needsToStop = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (needsToStop) {
                        audioService.syncPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, Podcast14643.this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind needs both a service and a playlist. For the current track, the
                    // service seeks to 0 and any remembered cache position is reset. For another
                    // row, only the remembered position is reset, which needs the cache service;
                    // without it nothing changes and the list is not redrawn.
                    boolean needsToRewind = (audioService != null) && (playlist != null);

                    if (needsToRewind) {
                        boolean rewound;
                        boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (currentTrack) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }
                            rewound = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem chosenItem = playlist.getItem(position);
                        if (chosenItem != null) {
                            // Deletes the cached copy directly when the cache service is bound,
                            // and otherwise through a DELETE intent. DELETED broadcasts are
                            // handled by the cache receiver.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(chosenItem.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", chosenItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            selected = true;
        } else {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    /**
     * Sets up the list screen and obtains a playlist. Saved track info, status text and refresh
     * flags are restored first. If the playlist manager is idle, an expandable playlist is loaded
     * through it, while a fixed one is built here and bound at once. If the manager is busy, its
     * result arrives through the receiver registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev510348.app502658.R.layout.audio_list);
        // themeId is resolved only once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(com.mivorio.dev510348.app502658.R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), com.mivorio.dev510348.app502658.R.drawable.podcast14643_background_image);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info fetch counts as pending when an item was being fetched or the dialog
            // was open, and this changes the load age below.
            trackInfoPending = trackInfoItem != null ? true : wasShowingTrackInfo;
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
            // Restored so onCreateOptionsMenu shows the spinner again if a refresh was still
            // running.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // needsSync starts false, so rebinding the list does not auto-start playback unless
        // something sets it later.
        needsSync = false;
        if (!Podcast14643_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, com.mivorio.dev510348.app502658.R.array.Podcast14643_track_types,
                    com.mivorio.dev510348.app502658.R.array.Podcast14643_track_files);
            // An expandable list gets the refresh action. The load age is 86400000 ms (24 × 60 ×
            // 60 × 1000), or 0 while track info is pending.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Saved playlist may be up to one day old unless track info is being shown
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // The full playlist is built from the four track arrays. Its shuffle mode falls
                // back to the service's mode or SEQUENTIAL, since playlist is still null here.
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast14643/podcast_playlist_502658_510348_14643")
                        .setTracks(this, com.mivorio.dev510348.app502658.R.array.Podcast14643_track_files,
                                com.mivorio.dev510348.app502658.R.array.Podcast14643_track_titles,
                                com.mivorio.dev510348.app502658.R.array.Podcast14643_track_descriptions,
                                com.mivorio.dev510348.app502658.R.array.Podcast14643_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14643_Episode")
                        .build();
                updateListAdapter(list);
            }
        } else {
            // On a fresh start the expandable flags are computed here; after recreation the
            // restored values are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, com.mivorio.dev510348.app502658.R.array.Podcast14643_track_types,
                        com.mivorio.dev510348.app502658.R.array.Podcast14643_track_files);
            }
            if (Podcast14643_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(com.mivorio.dev510348.app502658.R.id.contentLayout));
        LifecycleHelper.onCreate(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row's context menu from its cache and playback state. Every entry uses the list
     * position as its item id, and onContextItemSelected adds listOffset back. Nothing is added
     * for an invalid index, and only Share is offered while the cache service is unbound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(com.mivorio.dev510348.app502658.R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Downloadable, non-asset, unpinned items get the download and stream entries.
                // Assets, non-downloadable items, pinned items and a null item fall to the play
                // branch below.
                if (item != null && item.isDownloadable() && !item.isAsset() && !audioCacheService.isPinned(item.getUri())) {
                    if (downloadAllowed) {
                        String uri = item.getUri();
                        boolean canDownload = false;
                        if (audioCacheService != null) {
                            CacheState downloadState = audioCacheService.getItemState(uri);
                            // Download is offered only when the item is not queued, downloading,
                            // downloaded or playing. Download-and-play is also left out while the
                            // item streams.
                            canDownload = (downloadState != CacheState.QUEUED
                                    && downloadState != CacheState.DOWNLOADING
                                    && downloadState != CacheState.DOWNLOADED
                                    && downloadState != CacheState.PLAYING);
                        }

                        if (canDownload) {
                            if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_download);
                        }
                    }

                    String uri = item.getUri();
                    // Cancel appears only while the download is running.
                    boolean canCancel = (audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING);
                    if (canCancel) {
                        menu.add(13, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_cancel_download);
                    }

                    uri = item.getUri();
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        CacheState downloadState = audioCacheService.getItemState(uri);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = (downloadState != CacheState.STREAMING
                                && downloadState != CacheState.DOWNLOADING
                                && downloadState != CacheState.DOWNLOADED
                                && downloadState != CacheState.PLAYING);
                    }
                    if (canStream) {
                        menu.add(14, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_stream);
                    }

                    // A row is the current track when the service holds this same playlist and the
                    // row is its current index.
                    boolean isCurrentTrack = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position));

                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_pause);
                    }

                    // Rewind shows for the current track when the service position is past 0. For
                    // other rows it shows when the cache remembers a positive position for the
                    // item.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position));
                    // In this branch the playlist's own playback state decides. Play is offered
                    // unless this row is current and Playing, Pause when it is Playing or
                    // Preparing, and Stop unless it is Stopped.
                    PlaybackState state = playlist.getState();
                    if (!isCurrentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_play);
                    }
                    // Current playing track
                    if (isCurrentTrack) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache has pinned.
                    if (item != null && audioCacheService.isPinned(item.getUri())) {
                        menu.add(19, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_delete);
                    }
                }
            }
            if (sharingEnabled) {
                menu.add(4, info.position, 0, com.mivorio.dev510348.app502658.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 is the about box, 2 the track details and 3 the indeterminate
     * progress shown while track info is fetched. The details view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // About dialog
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(Podcast14643.this);
                break;

            // Track details dialog
            case 2:
                LayoutInflater inflater = LayoutInflater.from(Podcast14643.this);
                trackInfoView = inflater.inflate(com.mivorio.dev510348.app502658.R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(Podcast14643.this)
                        .setTitle(com.mivorio.dev510348.app502658.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PodcastDialogClickListener2(Podcast14643.this))
                        .setOnCancelListener(new PodcastCancelListener3(Podcast14643.this))
                        .create();
                break;

            // Progress while the track info is being fetched
            case 3:
                dialog = new ProgressDialog(Podcast14643.this);
                ((ProgressDialog)dialog).setMessage(getString(com.mivorio.dev510348.app502658.R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new PodcastDialogCancelListener2(Podcast14643.this));
                break;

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
        // With shareActionEnabled, the share item gets an action provider whose intent is built
        // now. Otherwise the item is removed from the menu.
        if (shareActionEnabled) {
            final MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)mi.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier is shown on it now.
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
     * Cancels a running track info fetch and drops the service reference and the background
     * image's drawables, so none of them are held after destruction.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService savedAudioService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * Opens the episode screen for the tapped row, passing its playlist index as TRACK_INDEX and
     * the playlist through the manager's static field. CLEAR_TOP returns to an episode screen
     * already in the task instead of stacking another.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int realPosition = position + listOffset;
        // Negative indices open nothing, but the default handling still runs.
        if (realPosition >= 0) {
            Intent intent = new Intent(Podcast14643.this, Podcast14643_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", realPosition);
            Podcast14643_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleHelper.launch(this, new StartActivityTask(Podcast14643.this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options items. Anything not marked selected is offered to ActionBarHelper and then
     * to the default handler; the shuffle items leave selected false, so they pass on this way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
            case com.mivorio.dev510348.app502658.R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast14643.this, audioService.getClass()));
                }
                selected = true;
                break;

            case com.mivorio.dev510348.app502658.R.id.preferences:
                startActivity(new Intent(Podcast14643.this, PodcastPreferences.class));
                selected = true;
                break;

            case com.mivorio.dev510348.app502658.R.id.refresh:
                // The scroll position is saved first, so the list returns to it when the expanded
                // playlist is rebound.
                savePlaybackState();
                expandPlaylist();
                selected = true;
                break;

            case com.mivorio.dev510348.app502658.R.id.share:
                Intent i = buildShareIntent();
                startActivity(i);
                selected = true;
                break;

            case com.mivorio.dev510348.app502658.R.id.shuffle_mode_on: {
                ShuffleMode newMode = ShuffleMode.SHUFFLE;
                break;
            }

            case com.mivorio.dev510348.app502658.R.id.shuffle_mode_off: {
                ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
                break;
            }

            // The repeat items apply only when a playlist exists, and they show no toast.
            case com.mivorio.dev510348.app502658.R.id.repeat_mode_off:
                if (playlist != null) {
                    selected = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case com.mivorio.dev510348.app502658.R.id.repeat_mode_single:
                if (playlist != null) {
                    selected = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case com.mivorio.dev510348.app502658.R.id.repeat_mode_all:
                if (playlist != null) {
                    selected = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case com.mivorio.dev510348.app502658.R.id.goto_current_track:
                // Opens the episode screen of the service's current track only when the service
                // holds this same playlist with a current index; otherwise it shows a toast. The
                // item counts as handled either way.
                boolean enabled = false;
                int index = -1;
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    index = playlist.getCurrentIndex();
                    if (samePlaylist && (index != -1)) {
                        enabled = true;
                    }
                }
                if (enabled) {
                    Intent intent = new Intent(Podcast14643.this, Podcast14643_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast14643_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(Podcast14643.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                selected = true;
                break;
            default:
                break;
        }

        if (!selected) {
            selected = ActionBarHelper.handleMenuItem(Podcast14643.this, item);
        }
        if (!selected) {
            selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }

    /**
     * Saves the scroll position and track state every time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the track info fields. For dialog 3 it starts the fetch that produces
     * those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The details are filled only while showingTrackInfo is set and the view has been
        // inflated.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(com.mivorio.dev510348.app502658.R.string.track_has_no_title));
                    }
                }

                View artistDivider = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.artist_text);
                // Artist, album, year, stream info and description each show their heading, line
                // and text only for a non-empty value, and all three are hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumDivider = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearDivider = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastDivider = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionDivider = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted to the scroll view, so it runs after
                            // the pending layout pass instead of now.
                            scrollView.post(new PodcastScrollRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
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
            // Dialog 3 picks a fetch by item kind: a live stream gets StreamInfoTask on its URI,
            // an asset gets MetadataTask on an asset file descriptor, and anything else gets
            // AudioFileLoadTask on its URI. Each task is kept in trackInfoTask so onDestroy can
            // cancel it.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    PodcastMetadataCallback3 callback = new PodcastMetadataCallback3(this, item);
                    StreamInfoTask downloadTask = new StreamInfoTask(callback);
                    trackInfoTask = downloadTask;
                    downloadTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    PodcastStatusCallback metadataCallback = new PodcastStatusCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String uriText = item.getUri();
                            String path = playlist.getFolder();
                            // The asset path is the playlist folder, a slash and the URI, or the
                            // URI alone when the folder is null or empty. For example, folder
                            // audio and URI ep1.mp3 give audio/ep1.mp3.
                            String assetPath = (path != null && !"".equals(path)) ? (path + "/" + uriText) : uriText;
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException ie) {
                            ie.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new PodcastMetadataFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        AudioFileLoadTask loaderTask = new AudioFileLoadTask(metadataCallback);
                        trackInfoTask = loaderTask;
                        loaderTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (mainHandler != null) {
                // Without an item, the error runnable is posted to run after this method returns.
                mainHandler.post(new PodcastTrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Shows the go-to-current-track item under the same condition that its handler checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goToTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (goToTrackMenuItem != null) {
            boolean isEnabled = false;
            if ((playlist != null && audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackPosition = playlist.getCurrentIndex();
                isEnabled = (samePlaylist && trackPosition != -1);
            }
            goToTrackMenuItem.setVisible(isEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After a stop, an expandable playlist is refreshed from the manager's last recorded status.
     * EXPANDED expands again and SAVED loads the saved copy with the one-day limit; any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Podcast14643_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * The list scroll state is held until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change, and onPause clears
     * the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back, under the same keys. The dialog scroll offset is written
     * only while track info is showing and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev510348.app502658.R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Connects the activity for its visible period. It reads the default play mode, binds both
     * services unless they are bound or pending, and registers each receiver once. The null checks
     * matter because onStop nulls every receiver, so each onStart registers fresh ones.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);
        startAudioService();

        if (!cacheServiceConnected && !cacheServiceBindRequested) {
            cacheServiceBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, Podcast14643.this, AudioCacheService.class);
            bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // The cache receiver's filter includes CANCELLED, which the receiver accepts but takes no
        // action on.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast14643$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast14643$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast14643$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast14643$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync and unbinds both services. It then unregisters all four
     * receivers and drops cached views so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Podcast14643_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioServiceConnected || audioServiceBindRequested) {
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceBindRequested = false;
        }

        PlaylistAdapter playlistAdapter =
                (PlaylistAdapter)getListAdapter();
        // The adapter's cache store is cleared before the cache service is unbound, so the adapter
        // keeps no reference to it while disconnected.
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(null);
        }
        if (cacheServiceConnected || cacheServiceBindRequested) {
            unbindService(cacheServiceConnection);
            cacheServiceConnected = false;
            cacheServiceBindRequested = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        positionSeekBar = null;

        // Clears both the spinner and any pending request for one.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
