/*
 * Shows one track of the current podcast playlist and lets the user play, pause, stream, download,
 * cancel, delete and rewind it. onStart loads the playlist, shows the track, binds the audio and
 * cache services and registers three broadcast receivers. onStop saves the cache, unbinds both
 * services, unregisters the receivers and drops cached views. The receivers call back into
 * package-level methods and fields such as showStatus, updateDownloadItems, updateSeekBar,
 * audioService and audioCacheService, and the service fields are null whenever nothing is bound,
 * so most methods check them first. Menu entries follow the shown item's cache state, and
 * currentTrack survives recreation through the saved instance state.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast14623_Episode extends SherlockActivity
{
  /**
   * Set to true and never changed in this class. It gates the download entries in
   * onPrepareOptionsMenu and in the context menu.
   */
  private static boolean downloadEnabled = true;
  private static ResourceHelper resourceHelper = new ResourceHelper();

  /**
   * -1 until onCreate looks up a title resource. A negative value makes the action bar fall back
   * to the app name.
   */
  int titleResId = -1;
  private ImageView backgroundImage;

  /**
   * Index into playlist of the track on screen, with -1 meaning none yet. onSaveInstanceState
   * saves it under "Track" and onCreate reads it back.
   */
  int currentTrack = -1;

  /**
   * Taken from Podcast14623_PlaylistManager in onStart, onCreate or onNewIntent. It is read by all
   * three receivers.
   */
  Playlist playlist;

  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;

  private boolean shareEnabled = false;

  /**
   * Replaced in every onStart by the default play mode from the preferences. playTrack uses it to
   * decide whether an unpinned remote item streams or downloads.
   */
  PlayMode playMode = PlayMode.STREAM;

  /**
   * Created with the activity, so it posts to the thread that constructed it. The cache receiver
   * uses it to delay clearing the status.
   */
  final Handler handler = new Handler();

  private View buttonsView;

  private ImageButton playButton;
  private ImageButton pauseButton;

  private TextView statusText;
  /**
   * Looked up lazily by the receivers and left null when the layout lacks the view.
   */
  ProgressBar downloadProgress;

  private TextView totalTimeText;
  TextView currentTimeText;
  boolean blinkVisible;
  /**
   * Cached view that onStop clears. getSeekBar and resetProgress look it up again when it is null.
   */
  SeekBar seekBar;

  AudioService audioService;
  boolean serviceBound;
  /**
   * onStart binds only when neither serviceBound nor serviceBinding is set, so a bind in flight is
   * not repeated. onStop unbinds when either flag is set, then clears both.
   */
  private boolean serviceBinding;

  private Podcast14623_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast14623_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;
  private Podcast14623_Episode$FileDownloaderReceiver fileDownloaderReceiver;

  /**
   * Posted on the seek bar one second later by updateSeekBar while the service is playing the
   * shown track.
   */
  Runnable progressUpdater = new ProgressUpdater14623(this);
  private RepeatingTask blinkTask;

  AudioCacheService audioCacheService;
  boolean cacheBound;
  /**
   * Same role for the cache service as serviceBinding has for the audio service: it prevents a
   * second bind in onStart and allows onStop to unbind a pending one.
   */
  private boolean cacheBinding;
  boolean cacheLoaded;

  private PlayClickListener14623 playClickListener;
  private PauseClickListener14623 pauseClickListener;

  /**
   * Builds the helpers that each hold this activity: the blink task, the two click listeners and
   * the two service connections. They all exist before onCreate runs.
   */
  public Podcast14623_Episode()
  {
    blinkTask = new RepeatingTask(new EpisodeBlinkRunnable14623(this));
    playClickListener = new PlayClickListener14623(this);
    audioConnection = new EpisodeAudioServiceConnection14623(this);
    cacheConnection = new EpisodeCacheConnection14623(this);
    pauseClickListener = new PauseClickListener14623(this);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.podcast_episode_podcast14623);

    // The status text colour is parsed from a hex string. A parse failure is ignored and the
    // layout's colour stays.
    TextView statusText = (TextView) findViewById(R.id.status_text);
    if (statusText != null)
    {
      try
      {
        statusText.setTextColor(ColorParser.parseHexColor("#ffffff"));
      }
      catch (IllegalArgumentException e)
      {
      }
    }

    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);

    if (playButton != null)
    {
      playButton.setOnClickListener(playClickListener);
      // Registering the play button, pause button and buttons view for context menus makes a long
      // press on them open onCreateContextMenu.
      registerForContextMenu(playButton);
    }

    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }

    if (buttonsView == null)
      buttonsView = findViewById(R.id.buttons);

    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }

    if (titleResId == -1)
      titleResId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14623");

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, true, Podcast14623_Episode.resourceHelper.getResourceId(this, "button_grid"));
      if (titleResId >= 0)
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleResId));
      else
        ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
    }

    this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      ImageHelper.loadImage(this.backgroundImage, getResources(), R.drawable.podcast14623_background_image);

    // The saved "Track" index is restored here. showTrack runs only when a playlist is already set
    // at this point.
    if (savedInstanceState != null)
    {
      this.currentTrack = savedInstanceState.getInt("Track");
      if ((playlist != null) && (currentTrack != -1))
        showTrack(currentTrack);
    }

    // With no track chosen yet, the launching intent's TRACK_INDEX picks it, and the playlist is
    // reloaded from the manager first.
    if ((playlist != null) && (currentTrack == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast14623_PlaylistManager.getCurrentPlaylist();
        showTrack(trackIndex);
      }
    }
    LifecycleHelper.onCreate(this);
    setVolumeControlStream(3);
  }

  /**
   * Shows the playlist item at trackIndex and makes it current. It does nothing without a playlist
   * or an item at that index. The method fills the text views, applies the cached state and saved
   * position, sets the total time and seek range, and refreshes the menu items. When the audio
   * service is bound, it then mirrors the service's playback state with the same steps
   * AudioServiceReceiver uses.
   */
  void showTrack(int trackIndex)
  {
    if (playlist != null)
    {
      AudioItem track = playlist.getItem(trackIndex);
      if (track != null)
      {
        currentTrack = trackIndex;
        String title = track.getTitle();
        String description = track.getDescription();
        String artist = "";
        String date = null;

          if ((track.getDate() != null) && (track.getDate().length() > 0))
          {
            // A parsable date becomes a relative span measured in minutes or larger, such as '3
            // days ago'. An unparsable date is shown as the raw string.
            Date _date = DateParser.parse(track.getDate());
            Date now = new Date();
            if (_date != null)
            {
              CharSequence dateString = DateUtils.getRelativeTimeSpanString(_date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
              date = dateString.toString();
            }
            else
            {
              date = track.getDate();
            }
          }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null)
          titleText.setText(title);

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if ((currentTrack != -1) && (playlist != null))
        {
          // The position is shown one-based, so index 0 of a 12-item playlist gives 1 and 12 to
          // the x_of_y string.
          String trackTextString = getString(R.string.x_of_y, new Object[] { Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size()) });
          if (trackText != null)
          {
            trackText.setText(trackTextString);
            trackText.setVisibility(View.VISIBLE);
          }
        }
        else if (trackText != null)
        {
          trackText.setVisibility(View.GONE);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if ((date != null) && (date.length() > 0))
        {
          if (dateText != null)
          {
            dateText.setText(date);
            dateText.setVisibility(View.VISIBLE);
          }
        }
        else if (dateText != null)
        {
          dateText.setVisibility(View.GONE);
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        if (artist.length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(artist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null)
        {
          if (description != null)
            descriptionText.setText(description);
          else
            descriptionText.setText(this.getString(R.string.no_description));
        }

        // Both calls depend on the cache service and do nothing while it is unbound.
        applyCacheState(track.getUri());
        restoreSavedProgress(track.getUri());

        // Duration is in seconds here while the seek bar counts milliseconds, so 90 s gives a max
        // of 90000. A duration of 0 or less leaves the total time and max untouched.
        if (track.getDuration() > 0)
        {
          setTotalTimeText(TimeFormatter.formatSeconds(track.getDuration()));
          if (getSeekBar() != null)
            seekBar.setMax(track.getDuration() * 1000);
        }

        updateGotoTrackItem();
        updateDownloadItems();

        // The buttons and status follow the service even when it plays another track.
        // updateSeekBar itself checks whether the shown track is the one being played.
        if (audioService != null)
        {
          updatePlayPauseButtons(audioService.isPlaying());
          PlaybackState state = audioService.getState();
          if (state == PlaybackState.Playing)
          {
            updateSeekBar();
            stopTimeBlink();
            CacheState cacheState = resolveCacheState(getCurrentUrl(), CacheState.PLAYING);
            showStatus(cacheState);
          }
          else if (state == PlaybackState.Paused)
          {
            startTimeBlink();
            showStatus(CacheState.PAUSED);
          }
          else if (state == PlaybackState.Stopped)
          {
            resetProgress();
            stopTimeBlink();
            CacheState cacheState = resolveCacheState(getCurrentUrl(), CacheState.STOPPED);
            showStatus(cacheState);
          }
          else if (state == PlaybackState.Preparing)
          {
            stopTimeBlink();
            if (playlist != null)
            {
              AudioItem item = playlist.getItem(currentTrack);
              if ((item != null) && (item.isRemote()) && ((audioCacheService == null) || (!audioCacheService.isPinned(item.getUri()))))
                setStatusMessage(getString(R.string.buffering));
            }
          }
        }
        String pageTitle = "Podcast (" + ActionBarHelper.getActivityTitle(this, titleResId) + ")";
      }
    }
  }

  private ServiceConnection audioConnection;

  /**
   * Sends the intent with startService so the command reaches the service, and binds when not yet
   * bound. When already bound, the seek bar is refreshed from the service at once.
   */
  void startAudioService(Intent intent)
  {
    startService(intent);
    if (!serviceBound)
    {
      serviceBinding = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }

  private ServiceConnection cacheConnection;

  /**
   * Keeps references to the goto, download, cancel and delete items so later updates can toggle
   * them without rebuilding the menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater supportMenuInflater = getSupportMenuInflater();
    supportMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    // shareEnabled is false unless changed, in which case the share item is removed. When enabled,
    // the share text is built from the shown track's title, artist, album and date plus its URI.
    if (shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          String shareText = "";
          String content = getTitle().toString();
          if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
              String playingNow = item.getTitle();
              String artist = item.getArtist();
              String album = item.getAlbum();
              String date = item.getDate();
              boolean hasArtist = (artist != null) && (artist.length() > 0);
              boolean hasAlbum = (album != null) && (album.length() > 0);
              boolean hasDate = (date != null) && (date.length() > 0);
              // For example, title 'Ep 1' with artist 'A', no album and a parsable date becomes
              // 'Ep 1 (A, <formatted date>)', then a space and the URI. An unparsable date is left
              // out.
              if (hasArtist || hasAlbum || hasDate) {
                String playingNow1 = playingNow + " (";
                if (hasArtist) {
                  playingNow1 += artist;
                  if (hasAlbum) {
                    playingNow1 += ", " + album;
                  }
                  if (hasDate) {
                    Date _date = DateParser.parse(date);
                    if (_date != null) {
                      CharSequence dateString = DateUtils.formatDateTime(this, _date.getTime(), 0x00080010);
                      playingNow1 += ", " + dateString;
                    }
                  }
                } else if (hasAlbum) {
                  playingNow1 += album;
                  if (hasDate) {
                    Date _date = DateParser.parse(date);
                    if (_date != null) {
                      CharSequence dateString = DateUtils.formatDateTime(this, _date.getTime(), 0x00080010);
                      playingNow1 += ", " + dateString;
                    }
                  }
                } else if (hasDate) {
                  Date _date = DateParser.parse(date);
                  if (_date != null) {
                    CharSequence dateString = DateUtils.formatDateTime(this, _date.getTime(), 0x00080010);
                    playingNow1 += dateString;
                  }
                }
                playingNow = playingNow1 + ")";
              }
              shareText = playingNow + " " + item.getUri();
            }
          } else {
            shareText = content;
          }
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          String sharingText = getString(R.string.listening_to, shareText);
          shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
          provider.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.addCommonMenuItems(supportMenuInflater, menu, true);
    boolean bool = super.onCreateOptionsMenu(menu);
    return bool;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    // The default case appears first but only handles ids no case matches. It returns false only
    // when neither ActionBarHelper nor the superclass handles the item.
    switch (item.getItemId()) {
      default:
        if ((ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item)))
          break;
        result = false;
        break;
      // When the cache service is bound, the file is deleted directly. Otherwise a DELETE command
      // carrying the URI is sent to the cache service.
      case R.id.delete:
        if (audioCacheService != null)
          audioCacheService.deleteFromCache(getCurrentUrl());
        else {
          Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
          startService(_intent);
        }
        break;
      case R.id.preferences:
        startActivity(new Intent(this, PodcastPreferences.class));
        break;
      // Rewind applies only while the service plays this playlist. The saved position is reset for
      // the playlist's current item, and the seek bar is reset only when that item is the shown
      // track.
      case R.id.rewind:
        if (isServicePlayingPlaylist())
        {
          audioService.seekTo(0);
          if ((audioCacheService != null) && (playlist != null))
          {
            AudioItem _item = playlist.getCurrentItem();
            if (_item != null)
              audioCacheService.setPosition(_item.getUri(), 0);
          }
          if ((getSeekBar() != null) && (isCurrentTrackActive()))
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        break;
      case R.id.goto_current_track:
        // A current index of -1 means nothing is playing, which produces a toast instead of a
        // jump.
        if (playlist != null)
        {
          int trackIndex = playlist.getCurrentIndex();
          if (trackIndex != -1)
            showTrack(trackIndex);
          else
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
      case R.id.stop:
        if (isServicePlayingPlaylist())
        {
          Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(_intent);
        }
        break;
      // Downloads without autoplay. Context entry 11 is the same call but passes true in both the
      // startDownload call and the AUTOPLAY extra.
      case R.id.download:
        if (audioCacheService != null)
          audioCacheService.startDownload(getCurrentUrl(), false, false);
        else
        {
          Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
          startService(_intent);
        }
      break;
      // Cancel has no fallback command and does nothing while the cache service is unbound.
      case R.id.cancel_download:
        if (audioCacheService != null)
          audioCacheService.cancelDownload(getCurrentUrl());
        break;
    }
    return result;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Goto-track is visible only when the service holds this same playlist, its index is set, and
    // that index differs from the shown track.
    if (gotoTrackItem != null)
      if ((playlist != null) && (audioService != null))
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentIndex = playlist.getCurrentIndex();
        gotoTrackItem.setVisible(samePlaylist && (currentIndex != -1) && (currentIndex != currentTrack));
      }
      else
        gotoTrackItem.setVisible(false);
    // Download shows for a remote, unpinned item whose cache state is not queued, downloading,
    // downloaded or playing. Cancel shows for such an item that is queued or downloading. Delete
    // shows for a pinned remote item. All three are hidden while the cache service is unbound.
    if ((downloadEnabled) && (audioCacheService != null) && (playlist != null))
    {
      boolean isDownloadableFile = false;
      String fileName = getCurrentUrl();

      AudioItem currentItem = playlist.getItem(currentTrack);

      if ((currentItem != null) && (currentItem.isRemote()) && (!audioCacheService.isPinned(fileName)))
        isDownloadableFile = true;

      if (downloadItem != null)
      {
        downloadItem.setVisible((isDownloadableFile) && (isDownloadable(fileName)));
      }
      
      if (cancelDownloadItem != null)
      {
        cancelDownloadItem.setVisible((isDownloadableFile) && (isQueuedOrDownloading(fileName)));
      }

      if (deleteItem != null)
      {
        deleteItem.setVisible((currentItem != null) && (currentItem.isRemote()) && (audioCacheService.isPinned(getCurrentUrl())));
      }
    }
    else
    {
      if (downloadItem != null)
        downloadItem.setVisible(false);
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(false);
      if (deleteItem != null)
        deleteItem.setVisible(false);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  final void setStatusMessage(String statusMessage)
  {
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);
    if (statusText != null)
      statusText.setText(statusMessage);
  }

  /**
   * True only when the bound audio service holds the same playlist as this activity. It does not
   * check which track is playing.
   */
  private boolean isServicePlayingPlaylist()
  {
    boolean result = false;
    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())))
      result = true;
    return result;
  }

  /**
   * False while the cache service is unbound. Otherwise true for QUEUED or DOWNLOADING.
   */
  private boolean isQueuedOrDownloading(String fileName)
  {
    boolean result = false;
    if (audioCacheService != null)
    {
      CacheState state = audioCacheService.getItemState(fileName);
      if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING))
        result = true;
    }
    return result;
  }

  /**
   * False while the cache service is unbound. Otherwise true for any state other than QUEUED,
   * DOWNLOADING, DOWNLOADED and PLAYING, NONE included.
   */
  private boolean isDownloadable(String fileName)
  {
    boolean result = false;
    if (audioCacheService != null)
    {
      CacheState state = audioCacheService.getItemState(fileName);
      if ((state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING))
        result = true;
    }
    return result;
  }

  /**
   * Adds the entry only when its id is not yet in the menu, so repeated calls for one id add it
   * once.
   */
  private static void addMenuItem(ContextMenu contextMenu, int id, int titleId)
  {
    if (contextMenu.findItem(id) == null)
      contextMenu.add(0, id, 0, titleId);
  }

  /**
   * Seek bar progress in milliseconds, or 0 when there is no seek bar. playTrack sends this value
   * as the start position.
   */
  private int getSeekPosition()
  {
    int result = 0;
    if (getSeekBar() != null)
      result = seekBar.getProgress();
    return result;
  }

  /**
   * Exactly one of play and pause is visible. A click on the buttons container pauses while
   * playing and plays otherwise.
   */
  final void updatePlayPauseButtons(boolean isPlaying)
  {
    if (playButton == null)
      playButton = ((ImageButton)findViewById(R.id.play));

    if (pauseButton == null)
      pauseButton = ((ImageButton)findViewById(R.id.pause));

    if (buttonsView == null)
      buttonsView = findViewById(R.id.buttons);

    if (buttonsView != null)
      buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);

    if (playButton != null)
      playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

    if (pauseButton != null)
      pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
  }

  /**
   * The cache's state takes precedence unless it is NONE or the cache is unbound. For example,
   * DOWNLOADED with default PLAYING gives DOWNLOADED, while NONE gives PLAYING.
   */
  final CacheState resolveCacheState(String fileName, CacheState defaultState)
  {
    CacheState result = CacheState.NONE;
    if (audioCacheService != null)
      result = audioCacheService.getItemState(fileName);
    if (result == CacheState.NONE)
      result = defaultState;
    return result;
  }

  /**
   * Shows the cache state of the file as it stands. Nothing changes while the cache service is
   * unbound.
   */
  final void applyCacheState(String fileName)
  {
    if (audioCacheService != null)
    {
      CacheState state = audioCacheService.getItemState(fileName);
      showStatus(state);
    }
  }

  /**
   * STOPPED and READY clear the text, and every other state shows its own label.
   */
  final void showStatus(CacheState cacheState)
  {
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);
    if (statusText != null)
    {
      if ((cacheState == CacheState.STOPPED) || (cacheState == CacheState.READY))
        statusText.setText("");
      else
        statusText.setText(cacheState.getLabel(this));
    }
  }

  /**
   * Does nothing unless currentTrack is a valid index. Assets and live streams always play
   * directly. A remote item plays from the cache when pinned, streams in STREAM mode, and
   * otherwise starts a download with autoplay when its state allows one. Any remote item needs the
   * cache service, otherwise an error toast is shown.
   */
  void playTrack(PlayMode playMode)
  {
    if ((playlist != null) && (playlist.isValidIndex(currentTrack)))
    {
      if (audioService != null)
      {
        // The bound service receives this playlist before the PLAY command carrying TRACK_INDEX is
        // sent.
        audioService.setPlaylist(playlist);
        audioService.syncPlaylist();
        audioService.setActive(true);
      }

      AudioItem currentItem = playlist.getItem(currentTrack);
      if (currentItem != null)
        if ((currentItem.isAsset()) || (currentItem.getSource().isLiveStream()))
        {
          Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
          // The seek-bar progress, in milliseconds, is sent as the start position. It is also
          // stored with setPosition, so a later visit restores it.
          int progress = getSeekPosition();
          _intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);
          if (audioCacheService != null)
            audioCacheService.setPosition(currentItem.getUri(), progress);
          showStatus(CacheState.PLAYING);
          startAudioService(_intent);
        }
        else if ((!currentItem.isAsset()) && (currentItem.isRemote()))
        {
          if (audioCacheService != null)
          {
            if (audioCacheService.isPinned(currentItem.getUri()))
            {
              Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
              int progress = getSeekPosition();
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);
              audioCacheService.setPosition(currentItem.getUri(), progress);
              // When the service is already on this file and streaming it, the status reads
              // STREAMING even though the file is pinned.
              if ((audioService != null) && (isPlayingFile(audioService.getCurrentItem().getUri())) && (audioService.isStreaming()))
                showStatus(CacheState.STREAMING);
              else
                showStatus(CacheState.PLAYING);
              startAudioService(_intent);
            }
            else if (playMode == PlayMode.STREAM)
            {
              Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
              int progress = getSeekPosition();
              _intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);
              audioCacheService.setPosition(currentItem.getUri(), progress);
              // The reverse case: a stream request shows PLAYING when the service is already
              // playing this file from local storage.
              if ((audioService != null) && (isPlayingFile(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocal()))
                showStatus(CacheState.PLAYING);
              else
                showStatus(CacheState.STREAMING);
              startAudioService(_intent);
            }
            else if (isDownloadable(currentItem.getUri()))
            {
              String fileName = currentItem.getUri();
              if ((fileName != null) && (fileName.length() > 0))
                if (StorageChecker.isExternalStorageAvailable())
                {
                  // The seek position is saved before the download starts. A false return from
                  // startDownload produces an error toast. Download needs external storage and a
                  // non-empty URI.
                  audioCacheService.setPosition(currentItem.getUri(), getSeekPosition());
                  if (!audioCacheService.startDownload(fileName, false, true))
                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
          }
        }
    }
  }

  /**
   * True only when the service holds this playlist and its track index equals currentTrack.
   */
  private boolean isCurrentTrackActive()
  {
    boolean result = false;
    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())))
      if (audioService.getTrackIndex() == currentTrack)
        result = true;
    return result;
  }

  /**
   * True when fileName is non-empty and equals the shown track's URL. It does not ask the audio
   * service what is playing.
   */
  final boolean isPlayingFile(String fileName)
  {
    return (fileName != null) && (fileName.length() > 0) && (fileName.equals(getCurrentUrl()));
  }

  /**
   * Pauses only when the service plays this playlist at the shown track. PAUSED is written to the
   * cache before the PAUSE command is sent.
   */
  final void pausePlayback()
  {
    if ((audioService != null) && (playlist != null))
    {
      boolean canPause = false;

      if (playlist.isSamePlaylist(audioService.getPlaylist()))
        canPause = audioService.getTrackIndex() == currentTrack;
      if (canPause)
      {
        if (audioCacheService != null)
        {
          String fileName = getCurrentUrl();
          audioCacheService.putState(fileName, CacheState.PAUSED);
        }
        Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        startService(_intent);
      }
    }
  }

  /**
   * URI of the shown track, or an empty string without a playlist. Callers compare broadcast URIs
   * against this value.
   */
  final String getCurrentUrl()
  {
    return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
  }

  /**
   * The ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
   * cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind and 19 delete.
   */
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
    case 12:
      if (audioCacheService != null)
        audioCacheService.startDownload(getCurrentUrl(), false, false);
      else
      {
        Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        _intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
        _intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
        startService(_intent);
      }
      break;
    case 13:
      if (audioCacheService != null)
        audioCacheService.cancelDownload(getCurrentUrl());
      break;
    case 11:
      if (audioCacheService != null)
        audioCacheService.startDownload(getCurrentUrl(), false, true);
      else
      {
        Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        _intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
        _intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
        startService(_intent);
      }
      break;
    case 19:
      if (audioCacheService != null)
        audioCacheService.deleteFromCache(getCurrentUrl());
      else
      {
        Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        _intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
        startService(_intent);
      }
      break;
    case 18:
      if (isServicePlayingPlaylist())
      {
        audioService.seekTo(0);
        if ((audioCacheService != null) && (playlist != null))
        {
          AudioItem firstTrack = playlist.getCurrentItem();
          if (firstTrack != null)
            audioCacheService.setPosition(firstTrack.getUri(), 0);
        }
        if ((getSeekBar() != null) && (isCurrentTrackActive()))
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case 17:
      if (isServicePlayingPlaylist())
      {
        Intent _intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        startService(_intent);
      }
      break;
    case 16:
      if (isCurrentTrackActive())
        pausePlayback();
      break;
    case 15:
      playTrack(playMode);
      break;
    case 14:
      playTrack(PlayMode.STREAM);
      break;
    default:
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  /**
   * Computes whether goto-track should show. It sets the item and invalidates the menu only when
   * that differs from the item's current visibility.
   */
  void updateGotoTrackItem()
  {
    if (gotoTrackItem != null)
    {
      boolean isVisible = gotoTrackItem.isVisible();
      boolean showMenuItem;
      if ((audioService != null) && (currentTrack != -1) && (isServicePlayingPlaylist()) && ((playlist == null) || (playlist.getCurrentIndex() != currentTrack)))
      {
        showMenuItem = true;
      }
      else showMenuItem = false;

      if (isVisible != showMenuItem)
      {
        gotoTrackItem.setVisible(showMenuItem);
        invalidateOptionsMenu();
      }
    }
  }

  /**
   * Follows the rules of onPrepareOptionsMenu with two differences: downloadEnabled is not
   * checked, and cancel shows only while DOWNLOADING, not while QUEUED. Each item changes only
   * when its wanted visibility differs, and the menu is invalidated once at the end if any item
   * changed.
   */
  final void updateDownloadItems()
  {
    boolean isDownloadable = false;
    boolean isDownloading = false;
    boolean invalidateMenu = false;
    if ((audioCacheService != null) && (playlist != null))
    {
      String fileName = getCurrentUrl();

      AudioItem currentItem = playlist.getItem(currentTrack);

      if ((currentItem != null) && (currentItem.isRemote()) && (!audioCacheService.isPinned(fileName)))
        isDownloadable = true;

      if (downloadItem != null)
      {
        boolean isDownloadItemVisible = downloadItem.isVisible();
        boolean showDownloadItem = isDownloadable;
        if (showDownloadItem)
        {
          showDownloadItem = isDownloadable(fileName);
        }
        if (isDownloadItemVisible != showDownloadItem)
        {
          downloadItem.setVisible(showDownloadItem);
          invalidateMenu = true;
        }
      }

      if (cancelDownloadItem != null)
      {
        boolean isCancelDownloadVisible = cancelDownloadItem.isVisible();
        boolean showCancelDownload = isDownloadable;
        if (showCancelDownload)
        {
          if (audioCacheService != null)
            isDownloading = audioCacheService.getItemState(fileName) == CacheState.DOWNLOADING;
          showCancelDownload = isDownloading;
        }
        if (isCancelDownloadVisible != showCancelDownload)
        {
          cancelDownloadItem.setVisible(showCancelDownload);
          invalidateMenu = true;
        }
      }

      if (deleteItem != null)
      {
        boolean isDeleteVisible = deleteItem.isVisible();
        boolean showDelete = (currentItem != null) && (currentItem.isRemote());
        if (showDelete)
          showDelete = audioCacheService.isPinned(getCurrentUrl());
        if (isDeleteVisible != showDelete)
        {
          deleteItem.setVisible(showDelete);
          invalidateMenu = true;
        }
      }
    }
    else
    {
      if ((downloadItem != null) && (downloadItem.isVisible()))
      {
        downloadItem.setVisible(false);
        invalidateMenu = true;
      }
      if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible()))
      {
        cancelDownloadItem.setVisible(false);
        invalidateMenu = true;
      }
      if ((deleteItem != null) && (deleteItem.isVisible()))
      {
        deleteItem.setVisible(false);
        invalidateMenu = true;
      }
    }
    if (invalidateMenu)
      invalidateOptionsMenu();
  }

  private void setTotalTimeText(String timeString)
  {
    if (this.totalTimeText == null)
      this.totalTimeText = ((TextView)findViewById(R.id.time_total));
    if (this.totalTimeText != null)
      this.totalTimeText.setText(timeString);
  }

  final void setCurrentTimeText(String timeString)
  {
    if (this.currentTimeText == null)
      this.currentTimeText = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeText != null)
      this.currentTimeText.setText(timeString);
  }

  /**
   * Returns the seek bar and the current-time text to 0:00. The total time is left as it was.
   */
  final void resetProgress()
  {
    if (this.seekBar == null)
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null)
      seekBar.setProgress(0);
    setCurrentTimeText("0:00");
  }

  /**
   * Looks the seek bar up only when the cached field is null, for example after onStop cleared it.
   */
  final SeekBar getSeekBar()
  {
    if (this.seekBar == null)
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    return this.seekBar;
  }

  /**
   * The value stored with setPosition is read back as a position in milliseconds. A value of 0 or
   * less leaves the seek bar as it is.
   */
  final void restoreSavedProgress(String fileName)
  {
    // The value stored with setPosition is read back as a position in milliseconds. A value of 0
    // or less leaves the seek bar as it is.
    if (audioCacheService != null)
    {
      int progress = audioCacheService.getPosition(fileName);
      if (progress > 0)
      {
        if (getSeekBar() != null)
        {
          seekBar.setProgress(progress);
          setCurrentTimeText(TimeFormatter.formatMillis(progress));
        }
      }
    }
  }

  /**
   * Always looks the seek bar up again instead of using the field. When the service is prepared on
   * the shown track, the bar takes the service's duration and position and schedules
   * progressUpdater after one second while playing. Otherwise it shows the cache's saved position.
   * A new SeekChangeListener is set on each call.
   */
  final void updateSeekBar()
  {
    boolean showPausedState = false;
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((seekBar != null) && (audioService != null))
    {
      boolean isCurrent = false;
      if ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())))
        isCurrent = audioService.getTrackIndex() == currentTrack;
      if ((audioService.isPrepared()) && (isCurrent))
      {
        seekBar.setMax(audioService.getDuration());

        int seekPosition = audioService.getPosition();
        if (seekPosition > 0)
        {
          seekBar.setProgress(seekPosition);
          setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
        }
        else
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }

        int totalTime = audioService.getDuration();
        if (totalTime > 0)
        {
          setTotalTimeText(TimeFormatter.formatMillis(totalTime));
        }
        else
        {
          setTotalTimeText("0:00");
        }
        if (audioService.isPlaying())
          this.seekBar.postDelayed(this.progressUpdater, 1000L);
      }
      else
      {
        AudioItem currentItem = null;
        if (playlist != null)
        {
          currentItem = playlist.getItem(currentTrack);
        }
        if ((audioCacheService != null) && (currentItem != null))
        {
          int seekPosition = audioCacheService.getPosition(currentItem.getUri());
          if (seekPosition > 0)
          {
            seekBar.setProgress(seekPosition);
            setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

      // The pause button shows only while the service is playing the shown track, otherwise the
      // play button.
      if ((audioService.isPlaying()) && (isCurrent))
        showPausedState = true;
      updatePlayPauseButtons(showPausedState);
    }
  }

  /**
   * Starts the blink task that drives the paused-time display.
   */
  final void startTimeBlink()
  {
    if (this.blinkTask != null)
      this.blinkTask.start();
  }

  /**
   * Stops only once the time text has been looked up, then sets the text visible.
   */
  final void stopTimeBlink()
  {
    if ((this.blinkTask != null) && (this.currentTimeText != null))
    {
      this.blinkTask.stop();
      this.currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  protected void onStart()
  {
    super.onStart();

    LifecycleHelper.onStart(this);

    // The playlist is taken from the manager only when none is held yet.
    if (playlist == null)
    {
      playlist = Podcast14623_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast14623_PlaylistManager.getCurrentPlaylist();
    }
    // A chosen track is shown again. Otherwise the intent's TRACK_INDEX is used when it is set.
    if (playlist != null)
    {
      if (currentTrack != -1)
      {
        showTrack(currentTrack);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1)
            showTrack(trackIndex);
        }
      }
    }
    // The default play mode is reread on every start, so a preference change applies on return to
    // this screen.
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    // Binding with player type 2 matches the type the audio receiver accepts.
    if ((!serviceBound) && (!serviceBinding))
    {
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
      bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }
    if ((!cacheBound) && (!cacheBinding))
    {
      cacheBinding = true;
      Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered once. onStop sets each field back to null, which
    // allows the next onStart to register again.
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast14623_Episode$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
    }
    if (fileDownloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      fileDownloaderReceiver = new Podcast14623_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
    }
    if (audioCacheServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheServiceReceiver = new Podcast14623_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheServiceReceiver != null) registerReceiver(audioCacheServiceReceiver, filter);
    }
    // Called last, so the seek bar reflects whichever services are bound at this moment.
    updateSeekBar();
  }

  protected void onStop()
  {
    super.onStop();

    // The cache is saved to Podcast14623_cache.dat before unbinding. When unbound, a SAVE_CACHE
    // command naming the same file is sent instead.
    if (audioCacheService != null)
    {
      audioCacheService.startSaving("Podcast14623_cache.dat");
    }
    else
    {
      Intent _intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      _intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14623_cache.dat");
      startService(_intent);
    }

    // Unbinding also covers a bind still in flight. Clearing the service fields makes every later
    // check treat the service as absent.
    if (this.serviceBound || this.serviceBinding)
    {
      unbindService(audioConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
      this.audioService = null;
    }
    if (this.cacheBound || this.cacheBinding)
    {
      unbindService(cacheConnection);
      this.cacheBound = false;
      this.cacheBinding = false;
      this.audioCacheService = null;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (fileDownloaderReceiver != null)
    {
      unregisterReceiver(fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (audioCacheServiceReceiver != null)
    {
      unregisterReceiver(audioCacheServiceReceiver);
      this.audioCacheServiceReceiver = null;
    }
    // The cached views are dropped, so the next use looks them up again.
    this.statusText = null;
    this.seekBar = null;
    LifecycleHelper.onStop(this);
  }

  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    // The blink task is stopped so it does not keep running after the activity is gone.
    if (this.blinkTask != null)
      this.blinkTask.stop();
    // The background drawables are released before the view reference is cleared.
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    // The activity finishes after LifecycleHelper is told about the back press.
    finish();
  }

  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
    // Dialog id 0 produces the about dialog. Other ids go to the superclass.
    case 0:
      dialog = AboutDialogFactory.createAboutDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    LifecycleHelper.onResume(this);
  }

  /**
   * Rebuilt on each long press from the current state. Only the header is set while the cache
   * service is unbound or there is no playlist.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((audioCacheService != null) && (playlist != null))
      {
        AudioItem currentItem = playlist.getItem(currentTrack);
        // A remote, unpinned item offers download, cancel and stream entries according to its
        // cache state. Any other item offers play.
        if ((currentItem != null) && (currentItem.isRemote()) && (!audioCacheService.isPinned(getCurrentUrl())))
        {
          if ((downloadEnabled) && (isDownloadable(getCurrentUrl())))
          {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentUrl()))
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

          boolean canStream = false;

          String fileName = getCurrentUrl();
          if (audioCacheService != null)
          {
            CacheState state = audioCacheService.getItemState(fileName);
            // Streaming is offered only when the item is not already streaming, downloading,
            // downloaded, playing or paused.
            if ((state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED)
                && (state != CacheState.PLAYING) && (state != CacheState.PAUSED))
              canStream = true;
          }

          if (canStream)
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);

          if ((isCurrentTrackActive()) && (audioService.isPlaying()))
          {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused())))
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
        else
        {
          if (audioService != null)
          {
            if ((!isCurrentTrackActive()) || (!audioService.isPlaying()))
            {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if ((isCurrentTrackActive()) && (audioService.isPlaying()))
            {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused())))
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
          else if ((!isCurrentTrackActive()) || (!audioService.isPlaying()))
          {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
        }
        // Rewind appears only when the seek bar shows progress above 0.
        if ((seekBar != null) && (seekBar.getProgress() > 0))
        {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        // Delete appears for any pinned item, in both branches above.
        if (audioCacheService.isPinned(getCurrentUrl()))
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
      }
    }
  }

  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
  }

  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The shown index is saved under "Track", the key onCreate reads back.
    outState.putInt("Track", currentTrack);
  }

  /**
   * Replaces the intent so later getIntent calls return it. The held playlist is kept when the
   * manager returns none, and the new TRACK_INDEX is shown when it is set.
   */
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      Playlist localPlaylist = Podcast14623_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
        playlist = localPlaylist;
      int i = intent.getIntExtra("TRACK_INDEX", -1);
      if (i != -1)
        showTrack(i);
    }
  }
}
