/*
 * Shows one podcast's playlist as a list screen and drives playback and downloads through two
 * bound services, an audio service and an audio cache service. The playlist is either built from
 * resource arrays, or, when expandable, loaded or expanded by a playlist manager service. Replies
 * from the manager, both services and the ringtone service arrive through receivers registered in
 * onStart and removed in onStop. Those receivers write into package-visible fields such as
 * playlist, audioService and cacheLoadTask, so they share this activity's state. Scroll position
 * and repeat mode persist in SharedPreferences.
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

public class Podcast14627 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Cache resync started by the cache receiver on LOADED; the receiver cancels the old one
     * before replacing it, and onStop cancels and clears it.
     */
    CacheSyncTask cacheLoadTask;
    Cancellable fetchTask;
    /**
     * Reset to false in onCreate; when true, updateListAdapter may start track 0 and then clears
     * it.
     */
    boolean needsListRefresh;
    /**
     * Current playlist, null until onCreate builds it or the playlist manager receiver delivers
     * one; most handlers toast error_no_playlist or do nothing while it is null.
     */
    Playlist playlist;
    CacheStore listAdapter;

    /**
     * audioCacheBound and cacheServiceBindRequested together guard the single cache-service bind
     * made in onStart and decide in onStop whether an unbind is due.
     */
    boolean audioCacheBound;
    /**
     * Bound service instances, null while not connected; callers check for null before using them.
     */
    AudioCacheService audioCacheService;
    AudioService audioService;
    /**
     * serviceBound and serviceBindPending keep bindAudioService and playTrack from binding twice
     * and tell onStop whether to unbind; serviceBindPending marks a bindService call already made.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;
    private boolean cacheServiceBindRequested;

    /**
     * Views looked up lazily and cached; onStop and playTrack drop some of them so the next use
     * looks them up again.
     */
    TextView timeCurrentView;
    SeekBar progressSeekBar;
    private TextView trackTitleView;

    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request that could not be shown because the refresh menu item did not
     * exist yet; onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean progressShowing;
    private Parcelable savedListState;
    private boolean playlistExpandable;
    private String statusText;
    /**
     * Added to list and context-menu positions to turn them into playlist indexes.
     */
    private int listOffset;
    private boolean retainingConfig;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * Replaced in onStart by PodcastPreferences.getDefaultPlayMode.
     */
    private PlayMode playerType = PlayMode.STREAM;
    boolean showingTrackInfo;

    /**
     * The track whose details are being fetched and the fetched metadata that dialog 2 displays;
     * all of these survive recreation through onSaveInstanceState and onCreate.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    private View trackInfoView;
    boolean blinkVisible = false;

    /**
     * Created with the activity on the UI thread; onPrepareDialog posts its failure runnables
     * here.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Connections that receive this activity; the same objects must be passed to bindService and
     * unbindService.
     */
    private ServiceConnection audioServiceConnection = new PodcastPlaybackConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new PodcastCacheConnectionAlt(this);

    private Podcast14627$AudioServiceReceiver audioServiceReceiver;
    private Podcast14627$AudioCacheServiceReceiver cacheServiceReceiver;
    private Podcast14627$SetRingtoneReceiver ringtoneReceiver;
    private Podcast14627$PlaylistManagerReceiver playlistManagerReceiver;

    private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkRunnable2(this));

    /**
     * Starts at -1 and onCreate replaces it with ActionBarHelper.getThemeId; it also selects the
     * activity title used as fallback share text.
     */
    int listPosition = -1;
    /**
     * Flags checked by context-menu groups 1 to 3 and 4 and by onCreateOptionsMenu; as
     * initialised, only the share group acts, through a plain ACTION_SEND intent rather than a
     * ShareActionProvider.
     */
    private boolean contextPodcastEnabled = false;
    private boolean contextRingtoneEnabled  = false;
    private boolean contextAudioEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    Runnable refreshRunnable = new EpisodeProgressRunnable2(this);

    /**
     * Static, so its value is shared by every instance; onCreateContextMenu offers download items
     * only while it is true.
     */
    static boolean downloadEnabled = true;
    /**
     * Reused by setRepeatMode, so repeated toggles update one toast instead of queuing several.
     */
    private Toast toast = null;

    private static ResourceHelper resourceHelper = new ResourceHelper();


    /**
     * Builds the share label for a track: the title, then album, artist and formatted date in
     * parentheses (each only if non-empty), then the URI, all wrapped in R.string.listening_to.
     * For example, title T with artist A and no album or date gives "T (A) " followed by the URI.
     * A track without a title yields just its URI, and a null track yields an empty argument.
     */
    private String formatTrackLabel(final AudioItem track) {
        String toReturn = "";
        if (track != null) {
            final String title = track.getTitle();
            if (null != title && title.length() > 0) {
                String label = title;

                final String album = track.getAlbum();
                final String artist = track.getArtist();
                final String releaseDate = track.getDate();
                final boolean hasAlbum = (null != album && album.length() > 0);
                final boolean hasArtist = (null != artist && artist.length() > 0);
                final boolean hasYear = (null != releaseDate && releaseDate.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    label += " (";

                    if (hasAlbum) {
                        label += album;

                        if (hasArtist) {
                            label += ", " + artist;
                        }

                        if (hasYear) {
                            // The date string goes through DateParser and is shown by DateUtils as
                            // a date with abbreviated month in the device locale.
                            label += ", " + DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        label += artist;
                        if (hasYear) {
                            label += ", " + DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasYear) {
                        label += DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }

                    label += ")";
                }

                // label starts as the non-empty title, so this is always true and a space always
                // separates the label from the URI.
                if (label.length() > 0) {
                    label += " ";
                }
                toReturn = label + track.getUri();
            } else {
                final String path = track.getUri();
                if (null != path && path.length() > 0) {
                    toReturn = track.getUri();
                }
                // else leave toReturn as is (empty)
            }
        }
        return getString(R.string.listening_to, toReturn);
    }

    /**
     * Forwards a ringtone request to SetRingtoneService after checking, in order, that external
     * storage is mounted, a playlist exists, the index is valid, the track is not a live stream
     * and, for TYPE_RINGTONE only, that the device has phone hardware. Each failed check shows a
     * toast; notification and alarm types pass on phone-less devices.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this,
                            getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                    .show();
        } else if (null != playlist) {
            AudioItem track = null;
            if(playlist.isValidIndex(position)) {
                track = playlist.getItem(position);
            }
            if (null == track) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else {
                if (track.getSource().isLiveStream()) {
                    Toast.makeText(this,
                                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                    Toast.LENGTH_LONG)
                            .show();
                } else {
                    // A ringtone can't be set on a device without phone hardware
                    final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

                    boolean hasPhone = true;
                    // A null TelephonyManager counts as having a phone, so only a reported
                    // PHONE_TYPE_NONE blocks the request.
                    if (null != tm && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
                        hasPhone = false;
                    }
                    if (!hasPhone && (RingtoneManager.TYPE_RINGTONE == ringtoneType)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Track, playlist folder and type travel as extras; SetRingtoneReceiver
                        // listens for the service's RINGTONE_SET and ERROR actions.
                        Intent startIntent = new Intent(this, SetRingtoneService.class);
                        startIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", track);
                        startIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        startIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(startIntent);
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException, which setAsRingtone would hit while building its error toasts, so
     * callers must pass one of those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String toReturn = "";
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                toReturn = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                toReturn = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                toReturn = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return toReturn;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist; PlaylistManagerReceiver
     * handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies. maxAgeMillisecs passes through
     * unchanged: onCreate sends 0 or 86400000, onRestart 86400000.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        Intent getIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Podcast14627_PlaylistManager.class);
        getIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14627_playlist.json");
        getIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(getIntent);
    }

    /**
     * Binds the playlist and cache service to the list. The first call creates a PlaylistAdapter;
     * later calls swap the playlist and cache store into the existing one. The scroll position
     * written by saveListPosition is then restored, defaulting to row 0 at offset 0. A null list
     * view makes the whole call do nothing.
     */
    void updateListAdapter(final ListView listView) {
        if (null != listView) {
            if (getListAdapter() == null) {
                // The cache store may still be null here; the else branch only replaces it with a
                // non-null service, so a later call never clears a store already set.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14627));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                    if (null != audioCacheService) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if(null != settings) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending refresh starts track 0 when the service is stopped, or when it is paused
            // on a different playlist; playback of this playlist is left alone. The flag clears
            // once playlist and service both exist, whether or not a track started.
            if (needsListRefresh && playlist != null && audioService != null) {
                final boolean playlistDiffers = !playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && playlistDiffers)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to whichever of service and playlist exist and persists its name under
     * REPEAT_MODE in the preferences that onClick reads back. It shows the message only if one is
     * given; options-menu callers pass null for no toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        final SharedPreferences settings = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity",
                        Context.MODE_PRIVATE);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next repeat click already reads the new
                // value.
                editor.commit();
            }
        }

        if (null != message && message.length() > 0) {
            if (null != message && message.length() > 0) {
                if (null == toast) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (null != toast) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Keeps the text so onSaveInstanceState can save it, and shows it in the track title view,
     * looked up again after playTrack or onStop dropped the cached reference.
     */
    void setStatusText(String text) {
        statusText = text;
        if (null == trackTitleView) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(text);
        }
    }

    // Whether the cache service holds a downloaded copy of the given URI
    final boolean isFileCached(String uri) {
        // Answers by checking the file system at the service's download path rather than asking
        // for cache state; false whenever the service is unbound or the URI is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getDownloadPath(uri)).exists();
    }

    /**
     * Starts playback of a list row. It hands the playlist to the service and sends its play
     * action with the index, plus SEEK_TO when the cache remembers a position of 0 or more for the
     * URI. Nothing is sent while the service is unbound or the adapter returns no item.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            // Runs before the service check, so the playlist's current index moves even when no
            // play intent is sent.
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                String uri = track.getUri();
                final int seekPos = audioCacheService.getPosition(uri);
                if (seekPos >= 0) {
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
                }
            }

            startService(intent);

            // Forces setStatusText to look the view up again.
            trackTitleView = null;

            // Binds with the play intent only when not already bound; setting serviceBindPending
            // keeps bindAudioService from issuing another bind and makes onStop unbind.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Gives newPlaylist to the bound service while keeping the playing track. If the service holds
     * a list that is neither equal to the activity's nor the same list as newPlaylist, the service
     * is left untouched. Otherwise the current index and playback state carry over. For example, a
     * service at index 3 still playing that item sets newPlaylist to index 3; a stale index falls
     * back to finding the playing URI.
     */
    static void applyPlaylistToService(Podcast14627 activity, final Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();

            if (currentPlaylist != null) {
                // If the list contents or ordering are different update current position
                if (!currentPlaylist.equals(activity.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return; // bail out
                    }

                    int indexInNewPlaylist = -1;
                    final int currentIndex = currentPlaylist.getCurrentIndex();
                    // An index of -1, or one whose item isSameTrack says differs from what the
                    // service plays, is treated as stale, so the playing URI is searched in the
                    // new list; -1 from that search leaves newPlaylist's index as is through the
                    // isValidIndex check.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        // current track isn't the one being played
                        final AudioItem currentTrack = activity.audioService.getCurrentItem();
                        if (null != currentTrack) {
                            indexInNewPlaylist = newPlaylist.indexOfUri(currentTrack.getUri());
                            if (indexInNewPlaylist == -1) {
                                indexInNewPlaylist = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                    } else {
                        indexInNewPlaylist = currentPlaylist.getCurrentIndex();
                    }

                    if (newPlaylist.isValidIndex(indexInNewPlaylist)) {
                        newPlaylist.setCurrentIndex(indexInNewPlaylist);
                    }
                }

                // Runs whenever the service had a playlist, including the equal case, so the new
                // list reports the service's playback state.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * Builds a manual playlist without tracks, using the fixed name, current shuffle mode and
     * repeat OFF. It parks the playlist in the manager's static slot and asks the manager service
     * to fill it from the four resource arrays and save it to the JSON file loadPlaylist reads.
     * The PLAYLIST_EXPANDED or ERROR reply clears the progress shown here; a null build instead
     * refreshes the list with the current playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Podcast14627_PlaylistManager.class);
        final Playlist expansionList = (new PlaylistBuilder(this))
                .setName("Podcast14627/podcast_playlist_502658_510348_14627")
                .setKind(PlaylistKind.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14627_Episode")
                .build();
        if (null != expansionList) {
            // The playlist goes through the manager's static setter, while the intent carries only
            // resource ids, the file name and options.
            Podcast14627_PlaylistManager.setPlaylist(expansionList);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14627_track_files);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14627_track_titles);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14627_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14627_track_types);
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14627_playlist.json");
            expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Force refresh of the list with the existing playlist
            updateListAdapter(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        ShuffleMode toReturn = ShuffleMode.SEQUENTIAL;
        if (toReturn == null) {
            if (playlist != null) {
                toReturn = playlist.getShuffleMode();
            } else if (audioService != null) {
                toReturn = audioService.getShuffleMode();
            } else {
                toReturn = ShuffleMode.SEQUENTIAL;
            }
        }

        return toReturn;
    }

    /**
     * Records the first visible row and its pixel offset, which updateListAdapter restores with
     * setSelectionFromTop; it also stores the playlist's state name and current index when a
     * playlist exists.
     */
    private void saveListPosition() {
        final int pos;
        final View topChild;
        final int top;

        pos = getListView().getFirstVisiblePosition();
        topChild = getListView().getChildAt(0);
        // With no visible child the offset is 0; if row 5 is scrolled 30 px off the top, getTop is
        // -30, and restoring (5, -30) puts it back in the same place.
        top = topChild == null ? 0 : topChild.getTop();

        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (null != playlist) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and holds the same list as this activity by isSamePlaylist,
     * whether or not audio is playing; receivers and the prev/next buttons use it to choose
     * between the service and the local playlist.
     */
    final boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the share text in order of preference. First comes the service's now-playing text,
     * unless it equals R.string.no_track, plus the playing URI while the service is active. Next
     * comes the playlist's current track through formatTrackLabel. Last comes the activity title.
     * For example, an active service with now-playing "Ep 1" and URI u gives listening_to("Ep 1"),
     * a space, then u.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (null != audioService && audioService.isActive()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (null != nowPlaying && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem track = audioService.getCurrentItem();
            if (null != track) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += track.getUri();
            }
        } else if (null != playlist && playlist.getCurrentIndex() != -1) {
            shareText = formatTrackLabel(playlist.getCurrentItem());
        }

        // Reached only when neither source produced text, such as an inactive service with a
        // playlist index of -1.
        if(shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, listPosition));
        }

        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        return share;
    }

    /**
     * With the refresh item present the spinner appears at once and nothing stays pending; without
     * it progressShowing marks the request so onCreateOptionsMenu can show it once the item
     * exists.
     */
    private void showProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Clears both the visible spinner and any pending request.
     */
    final void hideProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Hands the current playlist to the manager through its static setter and asks the service to
     * write it to the same JSON file loadPlaylist reads; the receiver listens for PLAYLIST_SAVED
     * and ERROR.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Podcast14627_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14627_playlist.json");
        Podcast14627_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Binds to the audio service at most once until onStop unbinds, skipping while a bind is done
     * or pending; called from onStart and from the cache receiver after autoplay.
     */
    final void bindAudioService() {
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

@Override
protected void onActivityResult(final int requestCode, final int resultCode,
                final Intent data) {
super.onActivityResult(requestCode, resultCode, data);
}

@Override
    public void onBackPressed() {
        // LifecycleHelper is notified before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

/**
 * Handles the transport and indicator buttons. Play, pause and stop go to the service whenever it
 * is bound. Previous and next go to the service only when it holds this playlist; otherwise they
 * move the local playlist's current index and redraw the list. The repeat box cycles OFF,
 * ONE_TRACK, ALL_TRACKS and back to OFF.
 */
@Override
    public void onClick(final View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The playlist is synced to the service first so the index refers to the same
                    // list; without a playlist index 0 is requested.
                    startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (null != playlist) ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                    startService(startIntent);
                }
            } else if (viewId == R.id.pause) {
                if (null != audioService) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (null != audioService) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent PrevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(PrevIntent);
                } else {
                    if (null != playlist) {
                        playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (null != playlist) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId ==R.id.indicator_shuffle_box) {
                final boolean shuffling = getShuffleMode() == ShuffleMode.SEQUENTIAL;
                final ShuffleMode playOrder = shuffling ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                final String message = getString(shuffling ? R.string.audio_shuffle_is_on
                                : R.string.audio_shuffle_is_off);
            } else if (viewId == R.id.indicator_repeat_box) {
                // The current mode comes from preferences, so it matches what setRepeatMode last
                // saved; a stored name that is not a RepeatMode constant makes valueOf throw.
                final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity",
                                Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

/**
 * Dispatches context-menu choices by group id; the item id carries the list row, and listOffset
 * turns it into a playlist index. Known groups report handled even when their action was skipped,
 * unknown groups return the superclass result, and an item id of -1 goes straight to the
 * superclass.
 */
@Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        final int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1: { // set as ringtone
                    if(this.contextAudioEnabled) {
                        setAsRingtone(itemId + listOffset, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: { // set as notification sound
                    if(this.contextPodcastEnabled) {
                        setAsRingtone(itemId + listOffset, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: { // set as alarm sound
                    if(this.contextRingtoneEnabled) {
                        setAsRingtone(itemId + listOffset, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: { // share
                    if(this.shareEnabled) {
                        // Builds the same ACTION_SEND text as createShareIntent but for the chosen
                        // row; startActivity runs only when a track was found.
                        Intent intent = null;
                        if(null == playlist) {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            final AudioItem track = playlist.getItem(itemId + listOffset);
                            if (null == track) {
                                Toast
                                                .makeText(this,
                                                                R.string.error_could_not_get_selected_item,
                                                                Toast.LENGTH_LONG)
                                                .show();
                            } else {
                                String shareText = formatTrackLabel(track);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this,
                                                    listPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                        }
                        if(null != intent) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: { // track info
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(itemId + listOffset);
                        if (null != track) {
                            track.getSource().isLiveStream();
                            trackInfoItem = track;
                            // Dialog 3, the progress dialog, starts the fetch in onPrepareDialog
                            // using the trackInfoItem set just above.
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: { // download and play
                    if(playlist != null){
                        final AudioItem track = playlist.getItem(itemId + listOffset);
                        if (null != track) {
                            // Only remote tracks that are not live streams are downloaded. A bound
                            // cache service is called directly; otherwise a DOWNLOAD intent with
                            // AUTOPLAY true is sent, which the cache receiver's DOWNLOADED or
                            // ALREADY_IN_CACHE branch turns into playback.
                            if(track.isRemote() && !track.getSource().isLiveStream()) {
                                if (null != audioCacheService) {
                                    audioCacheService.startDownload(track.getUri(), false, true);
                                } else {
                                    Intent downloadAndPlayIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    downloadAndPlayIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
                                    downloadAndPlayIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                                    startService(downloadAndPlayIntent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: { // download only
                    if(playlist != null){
                        final AudioItem track = playlist.getItem(itemId + listOffset);
                        if (null != track) {
                            // Same as group 11, but the fallback intent sets AUTOPLAY false, so
                            // the cache receiver does not start playback.
                            if(track.isRemote() && !track.getSource().isLiveStream()) {
                                if (null != audioCacheService) {
                                    audioCacheService.startDownload(track.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: { // cancel download
                    // Cancelling needs the bound service; there is no intent fallback here.
                    if (null != playlist && null != audioCacheService) {
                        AudioItem track = playlist.getItem(itemId + listOffset);
                        if (null != track) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                }
                case 14: { // stream
                    // Groups 14 and 15 both go through playTrack; only the label shown in the menu
                    // differs.
                    playTrack(itemId + listOffset);
                    break;
                }
                case 15: { // play
                    playTrack(itemId + listOffset);
                    break;
                }
                case 16: { // pause
                    if (null != audioService) {
                        // Pause and stop apply only to the current row of the playlist the service
                        // holds; other rows are ignored.
                        if (null != playlist &&
                                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(itemId + listOffset)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                }
                case 17: { // stop
                    if (null != audioService) {
                        if (null != playlist &&
                                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(itemId + listOffset)) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                }
                case 18: { // rewind
                    if (null != audioService) {
                        if (null != playlist) {
                            boolean handledFromService = false;
                            // On the current item the service seeks to 0. setPosition(uri, 0) is
                            // sent to the cache for the current or any other item. The list is
                            // redrawn only if one of these calls was made.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId + listOffset)) {
                                audioService.syncPlaylist();
                                audioService.setActive(true);
                                audioService.seekTo(0);
                                if (null != audioCacheService) {
                                    audioCacheService.setPosition(playlist.getUri(itemId + listOffset), 0);
                                }
                                handledFromService = true;
                            } else if (null != audioCacheService) {
                                audioCacheService.setPosition(playlist.getUri(itemId + listOffset), 0);
                                handledFromService = true;
                            }
                            if (handledFromService) {
                                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                case 19: { // delete downloaded file
                    if (null != playlist) {
                        final AudioItem track = playlist.getItem(itemId + listOffset);
                        if (null != track) {
                            // Deletes directly when bound, else through a DELETE intent; a DELETED
                            // broadcast for a URI in this playlist is what the cache receiver
                            // turns into a toast.
                            if (null != audioCacheService) {
                                audioCacheService.deleteFromCache(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Returns directly, so unknown groups yield the superclass result instead of
                    // true.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

/**
 * Sets up layout, theme and context menu, then restores the track info, status and flags saved by
 * onSaveInstanceState. It then chooses how the playlist arrives. If the manager is idle, a
 * non-expandable playlist is built synchronously and shown, while an expandable one is requested
 * through loadPlaylist. If the manager is still loading or expanding, the activity waits for its
 * broadcast and shows progress while expanding.
 */
@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (-1 == listPosition) {
            listPosition = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, listPosition);
        }

        ListView listView = getListView();
        // Long-pressing a row now reaches onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (null != backgroundImage) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14627_background_image);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setStatusText(statusText);
            }

            // A spinner request that could not be shown before recreation is replayed by
            // onCreateOptionsMenu.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;
        if (!Podcast14627_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14627_track_types, R.array.Podcast14627_track_files);
            if (playlistExpandable) {
                // Expandable playlist - kick off a background load and show the refresh action
                needRefreshAction = true;
                // Max age is 0 while track info was open or being fetched, otherwise 86400000 ms;
                // the value goes to the manager's MAX_AGE_MILLISECS extra unchanged.
                loadPlaylist(showingTrackInfo || null != trackInfoItem ?
                                0
                                : 86400000L);
            } else {
                playlist = (new PlaylistBuilder(this))
                                .setName("Podcast14627/podcast_playlist_502658_510348_14627")
                                .setTracks(this,
                                                R.array.Podcast14627_track_files,
                                                R.array.Podcast14627_track_titles,
                                                R.array.Podcast14627_track_descriptions,
                                                R.array.Podcast14627_track_types)
                                .setKind(PlaylistKind.MANUAL)
                                .setShuffleMode(getShuffleMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setDetailActivity("com.mivorio.dev510348.app502658.Podcast14627_Episode")
                                .build();
                updateListAdapter(listView);
            }
        } else {
            // On recreation the restored flags are kept; only a fresh start computes them, and
            // needRefreshAction then follows playlistExpandable.
            if (savedInstanceState == null) {
                // Activity hasn't been created before - this is a fresh start
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                                R.array.Podcast14627_track_types,
                                R.array.Podcast14627_track_files);
            }

            if (Podcast14627_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        LifecycleHelper.onCreate(this);

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }
    }

/**
 * Builds the per-row menu; every item uses info.position as its id, and onContextItemSelected adds
 * listOffset again. With the cache service bound, remote non-asset unpinned tracks get download,
 * cancel, stream, pause, stop and rewind items driven by cache and service state. Other tracks get
 * play, pause, stop, rewind and delete items driven by the playlist's state. Without the cache
 * service only share is added, and an invalid index adds nothing.
 */
@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + listOffset;
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (null != track) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (null != audioCacheService) {
                if (null != track && track.isRemote() && !track.isAsset()
                        && !audioCacheService.isPinned(track.getUri())) {
                    if (downloadEnabled) {
                        if (audioCacheService != null) {
                            String file = track.getUri();
                            CacheState state = audioCacheService.getItemState(file);

                            // Download items need a URI that is not queued, downloading,
                            // downloaded or playing; a STREAMING item still passes, getting
                            // "download" but not "download and play".
                            boolean canStream = (null != audioCacheService) &&
                                            state != CacheState.QUEUED &&
                                            state != CacheState.DOWNLOADING &&
                                            state != CacheState.DOWNLOADED &&
                                            state != CacheState.PLAYING;
                            if (canStream) {
                                state = audioCacheService.getItemState(track.getUri());
                                if (state != CacheState.STREAMING) {
                                    menu.add(11, info.position, 0,
                                                    R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(12, info.position, 0,
                                                R.string.audio_context_menu_download);
                            }
                        }
                    }
                    String file = track.getUri();
                    boolean canStream = (null != audioCacheService) &&
                                    audioCacheService.getItemState(file) == CacheState.DOWNLOADING;
                    if (canStream) {
                        menu.add(13, info.position, 0,
                                        R.string.audio_context_menu_cancel_download);
                    }
                    file = track.getUri();
                    CacheState state = audioCacheService.getItemState(file);
                    // Stream is offered for states other than streaming, downloading, downloaded
                    // and playing, so a QUEUED item still gets it.
                    canStream = (null != audioCacheService) && state != CacheState.STREAMING &&
                                    state != CacheState.DOWNLOADING &&
                                    state != CacheState.DOWNLOADED &&
                                    state != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean isCurrentPlaylist = (null != audioService && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position));
                    boolean canPause = isCurrentPlaylist;
                    boolean canRewind = isCurrentPlaylist;

                    // In this branch pause, stop and rewind follow the service's live status; the
                    // branch below uses the playlist's stored state instead.
                    if (canPause && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop appears while playing or paused, and rewind additionally needs a
                    // service position above 0; for other rows rewind depends on the position the
                    // cache remembers for that URI.
                    if (canRewind && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                            R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(track.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                            R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isCurrentPlaylist = (null != audioService && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position));
                    PlaybackState state = playlist.getState();
                    // Play is hidden only when this row is the service's current track and the
                    // playlist state is Playing.
                    if (!isCurrentPlaylist || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    boolean canPause = isCurrentPlaylist;
                    boolean canStop = isCurrentPlaylist;
                    boolean canRewind = isCurrentPlaylist;

                    if (canPause) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                    }

                    if (canStop) {
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                    }

                    if (canRewind) {
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                            R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(track.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                            R.string.audio_context_menu_rewind);
                        }
                    }

                    // Only pinned URIs get the delete item; pinned remote tracks land in this
                    // branch because the outer test excludes them.
                    if (null != track && audioCacheService.isPinned(track.getUri())) {
                        menu.add(19, info.position, 0,
                                        R.string.audio_context_menu_delete);
                    }
                }
            }
            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

/**
 * Creates each dialog the first time its id is shown; onPrepareDialog fills it every time. Dialog
 * 2 inflates trackInfoView, which onPrepareDialog and onSaveInstanceState read. Dialog 3 is a
 * cancellable progress dialog whose cancel listener receives this activity.
 */
@Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: // about
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2: // view track info
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                                .setOnCancelListener(new DismissCancelListener(this))
                                .create();
                break;
            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

/**
 * Inflates the options menu and trims it. Share stays only with the action provider enabled, and
 * refresh only when needRefreshAction is set. In that case refreshMenuItem is captured so
 * showProgress can place a spinner in it, and a pending progress request is replayed.
 */
@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (null != shareProvider) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(menuInflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

@Override
    protected void onDestroy() {
        // Cancels any running track info fetch, drops the track and service references, and clears
        // the background image drawables so the destroyed views no longer hold the image.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        trackInfoItem = null;
        this.audioService= null;

        if (null != backgroundImage) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

@Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Opens the episode screen for the tapped row with CLEAR_TOP and its playlist index; the
        // playlist travels through the manager's static setter rather than the intent, and the
        // launch goes through LifecycleHelper.
        final int clickPosition = position + listOffset;
        if (clickPosition >= 0) {
            Intent intent = new Intent(this, Podcast14627_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", clickPosition);
            Podcast14627_PlaylistManager.setPlaylist(playlist);
            LifecycleHelper.launch(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

/**
 * Handles items specific to this screen; anything not marked handled is offered to ActionBarHelper
 * and then to the superclass. Repeat items count as handled only when a playlist exists.
 */
@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (null != audioService) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so updateListAdapter can restore
                // it when the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                final ShuffleMode playOrder = ShuffleMode.SHUFFLE;
                break;
            }

            case R.id.shuffle_mode_off: {
                final ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
                break;
            }

            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            // Opens the episode screen at the playlist's current index only while the service
            // holds this playlist; onPrepareOptionsMenu hides the item under the same condition.
            case R.id.goto_current_track: {
                boolean current = false;
                int trackIndex = -1;
                if (null != playlist && null != audioService) {
                    current = playlist.isSamePlaylist(audioService.getPlaylist());
                    trackIndex = playlist.getCurrentIndex();
                }
                if (current && -1 != trackIndex) {
                    Intent intent = new Intent(this, Podcast14627_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);
                    Podcast14627_PlaylistManager.setPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }

        return handled ? true : ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
    }

@Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is written each time the activity leaves the foreground, and
        // retainingConfig, set in onRetainNonConfigurationInstance, is reset.
        saveListPosition();
        retainingConfig = false;
    }

/**
 * For dialog 2, copies the fetched metadata into trackInfoView: the title falls back to
 * track_has_no_title, and each of artist, album, year, shoutcast and description shows its
 * heading, line and text only when non-empty. For dialog 3, starts the fetch that fills those
 * fields: StreamInfoTask for live streams, MetadataTask on an asset descriptor for assets,
 * AudioFileLoadTask otherwise. Each task is stored in fetchTask so onDestroy can cancel it.
 */
@SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (2 == id) {
            // Filled only while showingTrackInfo is set and the inflated view exists.
            if (showingTrackInfo && null != trackInfoView) {
                final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (null != titleView) {
                    if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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

                        // Update scroll position
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
                                        R.id.scrollview);
                        if (null != scrollView) {
                            // Posting defers the scroll until after the new text has been set; the
                            // runnable receives this activity, which holds trackInfoScrollY.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
        } else if (3 == id) {
            final AudioItem track = trackInfoItem;
            if (null != track) {
                if (track.getSource().isLiveStream()) {
                    final String path = track.getUri();
                    trackInfoItem = track;
                    PodcastMetadataCallbackAlt callback = new PodcastMetadataCallbackAlt(this, track);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    fetchTask = task;
                    task.execute(path);
                } else {
                    trackInfoItem = track;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, track);
                    if (track.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        fetchTask = metadataTask;
                        try {
                            String assetPath = track.getUri();
                            String assetFolder = playlist.getFolder();
                            // Asset URIs are relative to a non-empty playlist folder; for example,
                            // folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
                            if (null != assetFolder && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetPath);
                            metadataTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            fetchTask = null;
                            trackInfoItem = null;
                            if (null != this.handler) {
                                handler.post(new PlaylistLoadRunnable(this, track));
                            }
                        }
                    } else {
                        AudioFileLoadTask downloadTask = new AudioFileLoadTask(callback);
                        fetchTask = downloadTask;
                        downloadTask.execute(track.getUri());
                    }
                }
            } else {
                // Without a track to fetch, TrackInfoErrorRunnable is posted instead.
                if (null != handler) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service holds this playlist and it has a
        // current index, the same test onOptionsItemSelected uses.
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (null != gotoCurrentTrack) {
            boolean current = false;
            int trackIndex = -1;
            if (null != playlist && null != audioService) {
                current = playlist.isSamePlaylist(audioService.getPlaylist());
                trackIndex = playlist.getCurrentIndex();
            }
            if (current && -1 != trackIndex) {
                gotoCurrentTrack.setVisible(true);
            } else {
                gotoCurrentTrack.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

@Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, re-reads the manager's stored status: after EXPANDED it
        // expands again, and after SAVED it reloads with the max age onCreate uses; other statuses
        // do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Podcast14627_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

@Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view once and clears it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

@Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

@Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

/**
 * Saves everything onCreate and onRestoreInstanceState read back under the same keys: list state,
 * track info fields, progress and refresh flags, expandability and status text. The scroll offset
 * is written only while the info dialog is showing; otherwise the key is omitted and onCreate
 * falls back to 0.
 */
@Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (null != trackInfoItem) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

/**
 * Reads the default play mode and binds the audio service and, once, the cache service. It then
 * registers the four receivers, each only if not already registered. onStop reverses all of this,
 * so broadcasts are handled only between onStart and onStop.
 */
@Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), listPosition);

        // Get the default setting
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();

        // audioCacheBound is the flag onStop checks before unbinding cacheServiceConnection.
        // Together with cacheServiceBindRequested, it limits this activity to one cache-service
        // bind.
        if (!audioCacheBound && !cacheServiceBindRequested) {
            cacheServiceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this,
                            AudioCacheService.class);
            bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (null == cacheServiceReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter, so a broadcast matches on its action and
            // may carry only categories the filter lists.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Podcast14627$AudioCacheServiceReceiver(this);
            if (null != cacheServiceReceiver) {
                registerReceiver(cacheServiceReceiver, filter);
            }
        }

        if (null == audioServiceReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14627$AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast14627$SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast14627$PlaylistManagerReceiver(this);
            if (null != playlistManagerReceiver) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

/**
 * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
 * expanding, cancels the cache sync and unbinds both services according to their flags. It also
 * detaches the cache from the adapter, unregisters all four receivers and drops cached views.
 */
@Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast14627_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // Unbinding when a bind is only pending matches the bindService call already made; both
        // flags reset so the next onStart binds again.
        if (serviceBound || serviceBindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        // The cast expects the PlaylistAdapter set by updateListAdapter; a null adapter, when no
        // list has been shown yet, is skipped.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if(null != adapter){
            adapter.setCacheStore(null);
        }

        if (audioCacheBound || cacheServiceBindRequested) {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            cacheServiceBindRequested = false;
        }

        if (null != cacheServiceReceiver) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        if (null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (null != playlistManagerReceiver) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        // A null seek bar makes the audio receiver ignore position updates until the bar is set
        // again.
        progressSeekBar = null;

        hideProgress();

        LifecycleHelper.onStop(this);
    }

@Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    /**
     * Sets the current-time label for a caller holding the activity, looking the view up lazily
     * and caching it the same way the audio receiver does; does nothing if the layout has no such
     * view.
     */
    static void setCurrentTimeText(Podcast14627 activity, String time) {
        if (activity.timeCurrentView == null) {
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setText(time);
        }
    }
}
