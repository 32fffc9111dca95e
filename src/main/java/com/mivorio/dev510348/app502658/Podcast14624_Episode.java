/*
 * Activity that shows one podcast episode from a shared playlist and controls its playback and
 * offline caching. onStart loads the track, binds the audio service and the audio cache service,
 * and registers three broadcast receivers. onStop asks the cache to save, unbinds, unregisters and
 * clears audioService and audioCache. Menu, context menu and button actions call a bound service
 * directly, or send a startService intent when the service is not bound. loadTrack, syncSeekBar
 * and applyPlaybackState redraw the views from currentTrackIndex, the playlist and the services'
 * state. The static helpers give the receivers access to private methods.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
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

public class Podcast14624_Episode extends SherlockActivity
{
   /**
    * The bound playback service. It is null at construction and after onStop, and callers check
    * for null before using it.
    */
   AudioService audioService;
   /**
    * The playlist being browsed, taken from Podcast14624_PlaylistManager. currentTrackIndex
    * indexes into it, and it may differ from the playlist the service is playing.
    */
   Playlist playlist;
   /**
    * Used by the cache receiver to post a delayed task after a delete.
    */
   final Handler handler = new Handler();
   /**
    * playerBindRequested is set whenever bindService is called. onStop unbinds when either flag is
    * set and then clears both, so a pending bind is still paired with one unbind.
    */
   boolean playerBound;
   private boolean playerBindRequested;
   AudioCacheService audioCache;
   boolean blinkVisible;
   /**
    * Same pairing as the player flags, for the cache service connection.
    */
   boolean cacheServiceBound;
   private boolean cacheBindRequested;
   /**
    * -1 means not resolved yet. A negative result of getThemeId makes the title fall back to
    * the app name.
    */
   int themeId = -1;
   /**
    * The index of the shown track, or -1 when none is loaded. It is saved under the "Track" key
    * and read back in onCreate.
    */
   int currentTrackIndex = -1;
   ProgressBar downloadProgress;
   SeekBar seekBar;
   TextView currentTimeText;
   private TextView totalTimeText;
   private TextView statusText;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private View buttonsView;
   private static ResourceHelper themeHelper = new ResourceHelper();
   /**
    * Static, so it is shared by all instances. When false, the download and cancel menu items stay
    * hidden and the context menu drops its download entries.
    */
   private static boolean downloadEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share item instead of building share text.
    */
   private boolean shareEnabled = false;

   private MenuItem gotoCurrentTrackItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;

   /**
    * The mode used by the play action. It is overwritten from PodcastPreferences on every onStart.
    */
   PlayMode preferredMode = PlayMode.STREAM;

   private PlayClickListener14624 playClickListener = new PlayClickListener14624(this, (byte)0);
   private PauseClickListener14624 pauseClickListener = new PauseClickListener14624(this, (byte)0);
   private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
   private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection3(this);
   private Podcast14624_Episode$AudioServiceReceiver audioServiceReceiver;
   private Podcast14624_Episode$FileDownloaderReceiver fileDownloaderReceiver;
   private Podcast14624_Episode$AudioCacheServiceReceiver cacheReceiver;
   /**
    * Started while playback is paused and stopped in every other state. stopElapsedTimer also
    * makes the current time text visible again.
    */
   private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkTask3(this));
   /**
    * syncSeekBar posts this on the seek bar 1000 ms ahead while audio is playing. onStop removes
    * any pending post.
    */
   Runnable progressUpdater = new EpisodeProgressUpdater3(this);

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.podcast_episode_podcast14624);
      TextView text = (TextView)findViewById(R.id.status_text);
      if(text != null)
      {
         try
         {
            // parseHexColor throws IllegalArgumentException on a malformed color. The exception is
            // caught, so the text keeps its layout color.
            text.setTextColor(ColorParser.parseHexColor("#ffffff"));
         }
         catch(IllegalArgumentException e)
         {
            //Ignore
         }
      }
      // Each view is registered for a context menu, so a long press on play, pause or the button
      // row opens onCreateContextMenu.
      if(playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if(playButton != null)
      {
         playButton.setOnClickListener(playClickListener);
         registerForContextMenu(playButton);
      }
      if(pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if(pauseButton != null)
      {
         pauseButton.setOnClickListener(pauseClickListener);
         registerForContextMenu(pauseButton);
      }
      if(buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }
      if(buttonsView != null)
      {
         registerForContextMenu(buttonsView);
      }
      // The theme id is resolved once. A negative result selects the app-name title below.
      if(themeId == -1)
      {
         themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14624");
      }
      final ActionBar actionBar = getSupportActionBar();
      if(actionBar != null)
      {
         ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));
         if(themeId >= 0)
         {
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
         }
         else
         {
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
         }
      }
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if(backgroundImage != null)
      {
         ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14624_background_image);
      }
      if(savedInstanceState != null)
      {
         // The index saved by onSaveInstanceState. A missing key reads as 0.
         currentTrackIndex = savedInstanceState.getInt("Track");
         if(playlist != null && currentTrackIndex != -1)
         {
            loadTrack(currentTrackIndex);
         }
      }
      if(playlist != null && currentTrackIndex == -1)
      {
         Intent intent = getIntent();
         if(intent != null)
         {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast14624_PlaylistManager.getPlaylist();
            loadTrack(trackIndex);
         }
      }
      LifecycleHelper.onCreate(this);

      // While this screen is in front, the volume keys change the music stream.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
       final MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.podcast_episode_options_menu, menu);

       // The items are kept so that updateGotoMenuItem and updateDownloadMenuItems can change
       // their visibility later without a menu reference.
       gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

       downloadItem = menu.findItem(R.id.download);
       cancelDownloadItem = menu.findItem(R.id.cancel_download);
       deleteItem = menu.findItem(R.id.delete);

       if(shareEnabled)
       {
          MenuItem shareItem = menu.findItem(R.id.share);
          if (shareItem != null)
          {
             ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
             if (shareProvider != null)
             {
                shareProvider.setShareHistoryFileName("share_history.xml");
                String message = "";
                String appName = getTitle().toString();
                // With no playlist, the message is the activity title. With a playlist but no item
                // at the index, the message stays empty.
                if (playlist != null)
                {
                   AudioItem item = playlist.getItem(currentTrackIndex);
                   if (item != null)
                   {
                      String title = item.getTitle();
                      String artist = item.getArtist();
                      String album = item.getAlbum();
                      String date = item.getDate();

                      boolean hasArtist = (artist != null && artist.length() > 0);
                      boolean hasAlbum = (album != null && album.length() > 0);
                      boolean hasDate = (date != null && date.length() > 0);

                      // Example: title "Ep 1", artist "A", album "B" and a parsable date give "Ep
                      // 1 (A, B, <abbreviated date>) " followed by the URI. With only an album it
                      // becomes "Ep 1 (B) ". With none of the three it is "Ep 1 " plus the URI. A
                      // date that fails to parse is left out, but the parentheses stay.
                      if (hasArtist || hasAlbum || hasDate)
                      {
                         title += " (";
                         if (hasArtist)
                         {
                            title += artist;
                            if (hasAlbum)
                            {
                               title += ", " + album;
                            }
                            if (hasDate)
                            {
                               Date dateObj = DateParser.parse(date);
                               if (dateObj != null)
                               {
                                  title += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                               }
                            }
                         }
                         else if (hasAlbum)
                         {
                            title += album;
                            if (hasDate)
                            {
                               Date dateObj = DateParser.parse(date);
                               if (dateObj != null)
                               {
                                  title += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                               }
                            }
                         }
                         else if (hasDate)
                         {
                            Date dateObj = DateParser.parse(date);
                            if (dateObj != null)
                            {
                               title += DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                         }
                         title += ")";
                      }
                      title += " ";
                      message = title + item.getUri();
                   }
                }
                else
                {
                   message = appName;
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The composed message fills the listening_to string, and ShareActionProvider
                // offers it as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
                shareProvider.setShareIntent(shareIntent);
             }
          }
       }
       else
       {
          menu.removeItem(R.id.share);
       }
       // The common items are added after the share decision, so they appear whether or not share
       // was removed.
       ActionBarHelper.addCommonMenuItems(inflater, menu, true);

       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
       // The goto item is visible only when the service plays this same playlist and its current
       // index is set and differs from the shown one. Example: service at index 2 with the screen
       // showing 4 makes it visible. Showing 2 hides it.
       if(gotoCurrentTrackItem != null)
       {
          if(playlist != null && audioService != null)
          {
             boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
             int pos = playlist.getCurrentIndex();
             gotoCurrentTrackItem.setVisible(samePlaylist && pos != -1 && pos != currentTrackIndex);
          }
          else
          {
             gotoCurrentTrackItem.setVisible(false);
          }
       }
       // canDownload means a remote item that is not pinned in the cache. Download also needs
       // isDownloadable, which is false for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. Cancel
       // needs QUEUED or DOWNLOADING. Delete needs a pinned remote item.
       if(downloadEnabled && audioCache != null && playlist != null)
       {
          String url = getCurrentUrl();
          AudioItem item = playlist.getItem(currentTrackIndex);
          boolean canDownload = item != null && item.isRemote() && !audioCache.isPinned(url);

          if(downloadItem != null)
          {
             downloadItem.setVisible(canDownload && isDownloadable(url));
          }
          if(cancelDownloadItem != null)
          {
             cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(url));
          }
          if(deleteItem != null)
          {
             deleteItem.setVisible(item != null && item.isRemote() && audioCache.isPinned(getCurrentUrl()));
          }
       }
       else
       {
          if(downloadItem != null)
          {
             downloadItem.setVisible(false);
          }
          if(cancelDownloadItem != null)
          {
             cancelDownloadItem.setVisible(false);
          }
          if(deleteItem != null)
          {
             deleteItem.setVisible(false);
          }
       }
       return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       boolean handled = true;
       switch(item.getItemId())
       {
          case R.id.stop:
             // Stop is sent only when the service holds this playlist, whichever track it is on.
             if(isServicePlayingPlaylist())
             {
                Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
             }
             break;
          case R.id.preferences:
             startActivity(new Intent(this, PodcastPreferences.class));
             break;
          case R.id.download:
          {
             // A bound cache is called directly. Otherwise a DOWNLOAD intent starts the cache
             // service with the same URL. The third startDownload argument pairs with the AUTOPLAY
             // extra, false here.
             if(audioCache != null)
             {
                audioCache.startDownload(getCurrentUrl(), false, false);
             }
             else
             {
                Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                startService(intent);
             }
          }
             break;
          case R.id.cancel_download:
             // Cancel works only through a bound cache. With the cache unbound, the item does
             // nothing.
             if(audioCache != null)
             {
                audioCache.cancelDownload(getCurrentUrl());
             }
             break;
          case R.id.goto_current_track:
             if(playlist != null)
             {
                // Loads the service's current index into this screen. -1 means the service has no
                // current track, and a toast says so.
                int pos = playlist.getCurrentIndex();
                if(pos != -1)
                {
                   loadTrack(pos);
                }
                else
                {
                   Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
             }
             else
             {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
             }
             break;
          case R.id.rewind:
             if(isServicePlayingPlaylist())
             {
                // The service seeks to 0, and the cache position of the playlist's current item is
                // reset too, which may be a track other than the shown one. The seek bar is reset
                // only when the shown track is the one playing.
                audioService.seekTo(0);
                if(audioCache != null && playlist != null)
                {
                   AudioItem activeItem = playlist.getCurrentItem();
                   if(activeItem != null)
                   {
                      audioCache.setPosition(activeItem.getUri(), 0);
                   }
                }
                if(getSeekBar() != null && isPlayingCurrentTrack())
                {
                   seekBar.setProgress(0);
                   setCurrentTimeText("0:00");
                }
             }
             break;
          case R.id.delete:
          {
             if(audioCache != null)
             {
                audioCache.deleteFromCache(getCurrentUrl());
             }
             else
             {
                Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                startService(intent);
             }
          }
             break;
          default:
             // ActionBarHelper gets the item first and super second. The result is false only when
             // neither handles it.
             if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
             {
                //Not handled by the parent method, or by the ActionBarHelper
                handled = false;
             }
       }

       return handled;
    }

   @Override
   protected void onDestroy()
   {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      // Both the image and background drawables are cleared and the field dropped, so the view
      // holds no drawable after destroy.
      if(backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onNewIntent(Intent intent)
   {
      if(intent != null)
      {
         setIntent(intent);
         // The playlist is replaced only when the manager returns one. A null keeps the old list
         // so currentTrackIndex still refers to it.
         Playlist newPlaylist = Podcast14624_PlaylistManager.getPlaylist();
         if(newPlaylist != null)
         {
            playlist = newPlaylist;
         }
         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         // Without a TRACK_INDEX extra, the screen keeps the track it already shows.
         if(trackIndex != -1)
         {
            loadTrack(trackIndex);
         }
      }
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch(id)
      {
         // Dialog id 0 builds the about dialog. Any other id is left to the superclass.
         case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   protected void onPause()
   {
      LifecycleHelper.onPause(this);
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      LifecycleHelper.onResume(this);
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      LifecycleHelper.onStart(this);

      if(playlist == null)
      {
         playlist = Podcast14624_PlaylistManager.getPlaylist();
         playlist = Podcast14624_PlaylistManager.getPlaylist();
         Playlist currentPlaylist = playlist;
      }
      if(playlist != null)
      {
         // An index already set (from a saved state or an earlier start) wins over the launching
         // intent's TRACK_INDEX, so coming back shows the same track.
         if(currentTrackIndex != -1)
         {
            loadTrack(currentTrackIndex);
         }
         else
         {
            Intent intent = getIntent();
            if(intent != null)
            {
               int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
               if(trackIndex != -1)
               {
                  loadTrack(trackIndex);
               }
            }
         }
      }
      // Re-read on every start, so a preference changed in PodcastPreferences applies when the
      // user returns.
      preferredMode = PodcastPreferences.getDefaultPlayMode(this);
      // The requested flag stops a second bindService while a bind is still pending. Player type 2
      // is the type the receivers and PLAY intents use.
      if(!playerBound && !playerBindRequested)
      {
         playerBindRequested = true;
         //Start the service if it's not already running, then tell it to bind
         Intent serviceIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
         serviceIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
         bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      if(!cacheServiceBound && !cacheBindRequested)
      {
         cacheBindRequested = true;
         Intent serviceIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         bindService(serviceIntent, cacheServiceConnection, BIND_AUTO_CREATE);
      }
      // The receivers are created only when null. onStop nulls them after unregistering, so each
      // start registers a fresh set once.
      if(audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Podcast14624_Episode$AudioServiceReceiver(this);
         if(audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if(fileDownloaderReceiver == null)
      {
         // The download filter also includes DOWNLOADED, along with PROGRESS, CANCELLED and ERROR.
         IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
         filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         fileDownloaderReceiver = new Podcast14624_Episode$FileDownloaderReceiver(this);
         if(fileDownloaderReceiver != null)
         {
            registerReceiver(fileDownloaderReceiver, filter);
         }
      }
      if(cacheReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
         filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         cacheReceiver = new Podcast14624_Episode$AudioCacheServiceReceiver(this);
         if(cacheReceiver != null)
         {
            registerReceiver(cacheReceiver, filter);
         }
      }
      // This runs last, after the track is loaded. syncSeekBar changes nothing while audioService
      // is still null.
      syncSeekBar();
   }

    @Override
    protected void onStop()
    {
       super.onStop();
       // The cache is saved to Podcast14624_cache.dat, either through the bound cache or with a
       // SAVE_CACHE intent. The cache receiver watches for LOADED with this same file name.
       if(audioCache != null)
       {
          audioCache.startSaving("Podcast14624_cache.dat");
       }
       else
       {
          Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14624_cache.dat");
          startService(intent);
       }
       // Unbinding resets both flags and clears the service field, so code running after onStop
       // sees the service as unbound.
       if(playerBound || playerBindRequested)
       {
          unbindService(audioServiceConnection);
          playerBound = false;
          playerBindRequested = false;
          audioService = null;
       }
       if(cacheServiceBound || cacheBindRequested)
       {
          unbindService(cacheServiceConnection);
          cacheServiceBound = false;
          cacheBindRequested = false;
          audioCache = null;
       }
       if(audioServiceReceiver != null)
       {
          unregisterReceiver(audioServiceReceiver);
          audioServiceReceiver = null;
       }
       if(fileDownloaderReceiver != null)
       {
          unregisterReceiver(fileDownloaderReceiver);
          fileDownloaderReceiver = null;
       }
       if(cacheReceiver != null)
       {
          unregisterReceiver(cacheReceiver);
          cacheReceiver = null;
       }
       // The pending progress update is removed from the seek bar before the seekBar field is
       // dropped. Once the reference is gone it can no longer be removed.
       stopElapsedTimer();
       if(getSeekBar() != null)
       {
          seekBar.removeCallbacks(progressUpdater);
       }
       // Both fields are cleared and looked up again lazily by showStatusText, showStatus,
       // getSeekBar and syncSeekBar.
       statusText = null;
       seekBar = null;
       LifecycleHelper.onStop(this);
    }

    final void refreshStatus(String url)
    {
        // With the cache unbound, the status text is left unchanged.
        if(audioCache != null)
        {
            showStatus(audioCache.getItemState(url));
        }
    }

    final String getCurrentUrl()
    {
        // Returns an empty string when no playlist is set. The receivers and isCurrentTrack reject
        // empty URLs, so no broadcast matches then.
        return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
    }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);

      if(menu != null)
      {
         menu.setHeaderTitle(R.string.audio_context_menu_title);
         // Without a bound cache and a playlist, the menu has only its header.
         if(audioCache != null && playlist != null)
         {
            AudioItem item = playlist.getItem(currentTrackIndex);
            // This branch handles a remote track that is not pinned: download, cancel, stream,
            // pause and stop. The else branch handles pinned or local tracks: play, pause and
            // stop.
            boolean canDownload = item != null && item.isRemote() && !audioCache.isPinned(getCurrentUrl());
            if(canDownload)
            {
               if(downloadEnabled && isDownloadable(getCurrentUrl()))
               {
                  addMenuItem(11, R.string.audio_context_menu_download_and_play, menu);
                  addMenuItem(12, R.string.audio_context_menu_download, menu);
               }
               if(isQueuedOrDownloading(getCurrentUrl()))
               {
                  addMenuItem(13, R.string.audio_context_menu_cancel_download, menu);
               }
               String currentUrl = getCurrentUrl();
               boolean showStream;
               CacheState state;
               if(audioCache != null)
               {
                  state = audioCache.getItemState(currentUrl);
                  // Stream is offered only when the track is in none of these active or stored
                  // states. Example: NONE or CANCELLED shows it, and DOWNLOADED hides it.
                  showStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED;
               }
               else
               {
                  showStream = false;
               }
               if(showStream)
               {
                  addMenuItem(14, R.string.audio_context_menu_stream, menu);
               }
               // Pause needs the shown track to be playing. Stop is also offered while it is
               // paused.
               if(isPlayingCurrentTrack() && audioService.isPlaying())
               {
                  addMenuItem(16, R.string.audio_context_menu_pause, menu);
               }
               if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
               {
                  addMenuItem(17, R.string.audio_context_menu_stop, menu);
               }
            }
            else
            {
               if(audioService != null)
               {
                  // Play is offered unless this exact track is already playing.
                  // isPlayingCurrentTrack is false when audioService is null, so the isPlaying
                  // call is never reached then.
                  if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                  {
                     addMenuItem(15, R.string.audio_context_menu_play, menu);
                  }
                  if(isPlayingCurrentTrack() && audioService.isPlaying())
                  {
                     addMenuItem(16, R.string.audio_context_menu_pause, menu);
                  }
                  if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                  {
                     addMenuItem(17, R.string.audio_context_menu_stop, menu);
                  }
               }
               else
               {
                  if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                  {
                     addMenuItem(15, R.string.audio_context_menu_play, menu);
                  }
               }
            }
            // Rewind is offered only after some progress, so a seek bar at 0 gets no rewind entry.
            if(seekBar != null && seekBar.getProgress() > 0)
            {
               addMenuItem(18, R.string.audio_context_menu_rewind, menu);
            }
            // Delete is offered for any pinned track, whichever branch ran above.
            if(audioCache.isPinned(getCurrentUrl()))
            {
               addMenuItem(19, R.string.audio_context_menu_delete, menu);
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem)
   {
      boolean handled = true;
      switch(menuItem.getItemId())
      {
         // The IDs 11 to 19 are the ones onCreateContextMenu adds. 14 always streams, while 15
         // uses the mode from preferences.
         case 14:
            startPlayback(PlayMode.STREAM);
            break;
         case 15:
            startPlayback(preferredMode);
            break;
         case 12:
            if(audioCache != null)
            {
               audioCache.startDownload(getCurrentUrl(), false, false);
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
               intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
               startService(intent);
            }
            break;
         // Download-and-play passes autoplay true. The cache receiver starts playback when the
         // finished DOWNLOADED broadcast carries AUTOPLAY true.
         case 11:
            if(audioCache != null)
            {
               audioCache.startDownload(getCurrentUrl(), false, true);
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
               intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
               startService(intent);
            }
            break;
         case 13:
            if(audioCache != null)
            {
               audioCache.cancelDownload(getCurrentUrl());
            }
            break;
         case 16:
            // The check repeats because the playback state can change between opening the menu and
            // choosing an item.
            if(isPlayingCurrentTrack())
            {
               pausePlayback();
            }
            break;
         case 17:
            if(isServicePlayingPlaylist())
            {
               Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }
            break;
         case 18:
            // This repeats the options-menu rewind: the service seeks to 0, the current item's
            // cache position is cleared, and the seek bar resets only for the playing track.
            if(isServicePlayingPlaylist())
            {
               audioService.seekTo(0);
               if(audioCache != null && playlist != null)
               {
                  AudioItem activeItem = playlist.getCurrentItem();
                  if(activeItem != null)
                  {
                     audioCache.setPosition(activeItem.getUri(), 0);
                  }
               }
               if(getSeekBar() != null && isPlayingCurrentTrack())
               {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
            }
            break;
         case 19:
            if(audioCache != null)
            {
               audioCache.deleteFromCache(getCurrentUrl());
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
               startService(intent);
            }
            break;
         default:
            handled = super.onContextItemSelected(menuItem);
      }
      return handled;
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // onCreate reads this back to restore the shown track after recreation.
      outState.putInt("Track", currentTrackIndex); //NON-NLS
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onBackPressed()
   {
      // The helper is told first, then the activity finishes directly instead of using the default
      // back handling.
      LifecycleHelper.onBackPressed(this);
      finish();
   }

   private boolean isServicePlayingPlaylist()
   {
      // Compares only playlists, so it is true while the service plays any track of this list.
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   private boolean isPlayingCurrentTrack()
   {
      // Also needs the service's track index to equal the shown one. It does not check whether
      // audio is playing, so callers add isPlaying or isPaused.
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
   }

   private boolean isQueuedOrDownloading(String url)
   {
      // Returns false when the cache is unbound, so cancel options stay hidden then.
      boolean isDownloadable = false;
      if(audioCache != null)
      {
         CacheState state = audioCache.getItemState(url);
         isDownloadable = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
      }
      return isDownloadable;
   }

   final void pausePlayback()
   {
      if(isPlayingCurrentTrack())
      {
         if(audioCache != null)
         {
            // PAUSED is recorded in the cache before the PAUSE intent is sent, so status lookups
            // report it even before the service answers.
            audioCache.putState(getCurrentUrl(), CacheState.PAUSED);
         }
         Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
         startService(intent);
      }
   }

   private void startPlayback(PlayMode playMode)
   {
      // An invalid index or a missing playlist starts nothing.
      if(playlist != null && playlist.isValidIndex(currentTrackIndex))
      {
         // The service is given this playlist first, so the TRACK_INDEX in the PLAY intent refers
         // to the list shown here.
         if(audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
         }
         AudioItem item = playlist.getItem(currentTrackIndex);
         if(item != null)
         {
            // Remote tracks that are not assets go through the cache logic below. Local or asset
            // tracks play directly in the last branch.
            if(item.isRemote() && !item.isAsset())
            {
               // For a live stream source, nothing is started in this branch.
               if(!item.getSource().isLiveStream() && item.isRemote())
               {
                  if(audioCache != null)
                  {
                     // A pinned track plays from the cache. The status shows STREAMING only if the
                     // service is already streaming this track, and PLAYING otherwise.
                     if(audioCache.isPinned(item.getUri()))
                     {
                        Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        // The seek bar position is sent as SEEK_TO and also stored as the cache
                        // position. That position is read back as the saved resume position in
                        // restoreSavedProgress and syncSeekBar.
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                        audioCache.setPosition(item.getUri(), seekTo);
                        if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                        {
                           showStatus(CacheState.STREAMING);
                        }
                        else
                        {
                           showStatus(CacheState.PLAYING);
                        }
                        startPlaybackService(intent);
                     }
                     else if(playMode == PlayMode.STREAM)
                     {
                        Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                        audioCache.setPosition(item.getUri(), seekTo);
                        if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                        {
                           showStatus(CacheState.PLAYING);
                        }
                        else
                        {
                           showStatus(CacheState.STREAMING);
                        }
                        startPlaybackService(intent);
                     }
                     else if(isDownloadable(item.getUri()))
                     {
                        String fileUrl = item.getUri();
                        if(fileUrl != null && fileUrl.length() > 0)
                        {
                           if(StorageChecker.isExternalStorageAvailable())
                           {
                              // The seek position is stored before the download, so playback
                              // started by the cache receiver can resume there.
                              audioCache.setPosition(item.getUri(), getSeekPosition());
                              // startDownload returning false means the download was not started,
                              // and a toast reports it.
                              if(!audioCache.startDownload(fileUrl, false, true))
                              {
                                 Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                              }
                           }
                           else
                           {
                              Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                           }
                        }
                     }
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                  }
               }
            }
            else
            {
               // Local or asset tracks skip the cache entirely. Their seek position is stored only
               // when the cache is bound.
               Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
               intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
               intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
               int seekTo = getSeekPosition();
               intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
               if(audioCache != null)
               {
                  audioCache.setPosition(item.getUri(), seekTo);
               }
               showStatus(CacheState.PLAYING);
               startPlaybackService(intent);
            }
         }
      }
   }

   private void startPlaybackService(Intent intent)
   {
      // The intent is both started and used to bind. startService delivers the PLAY action, and
      // binding makes audioService available if it is not already.
      startService(intent);
      if(!playerBound)
      {
         playerBindRequested = true;
         //Start the service if it's not already running, then tell it to bind
         bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else
      {
         // When already bound, the seek bar is synced right away. A fresh bind waits for the
         // connection.
         syncSeekBar();
      }
   }

   private int getSeekPosition()
   {
      // Progress is in milliseconds (loadTrack sets the max as seconds × 1000). It is 0 when the
      // layout has no seek bar.
      return getSeekBar() != null ? seekBar.getProgress() : 0;
   }

   final boolean isCurrentTrack(String url)
   {
      // Null and empty URLs never count as the current track, even when getCurrentUrl returns an
      // empty string.
      return url != null && url.length() > 0 && url.equals(getCurrentUrl());
   }

   private void loadTrack(int index)
   {
      // Returns with no change at all, including currentTrackIndex, when there is no playlist or
      // no item at the index.
      if(playlist == null)
      {
         return;
      }
      final AudioItem item = playlist.getItem(index);
      if(item == null)
      {
         return;
      }
      // The index is stored before any view is updated, because getCurrentUrl and the menu updates
      // below read it.
      currentTrackIndex = index;
      final String title = item.getTitle();
      final String description = item.getDescription();

      final String date;
      if(item.getDate() != null && item.getDate().length() > 0)
      {
         // A parsable date is shown relative to now with a one-minute resolution (60000 ms). An
         // unparsable date is shown as given.
         Date parsedDate = DateParser.parse(item.getDate());
         Date now = new Date();
         if(parsedDate != null)
         {
            //noinspection MagicNumber
            date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), 60000, 327680).toString();
         }
         else
         {
            date = item.getDate();
         }
      }
      else
      {
         date = "";
      }
      final TextView titleText = (TextView)findViewById(R.id.title_text);
      
      if(titleText != null)
      {
         titleText.setText(title);
      }
      final TextView trackText = (TextView)findViewById(R.id.track_text);
      if(currentTrackIndex != -1 && playlist != null)
      {
         // The index is shown 1-based. Example: index 0 of a 12-item playlist passes 1 and 12 to
         // the x_of_y string.
         final String trackStatus = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
         if(trackText != null)
         {
            trackText.setText(trackStatus);
            trackText.setVisibility(View.VISIBLE);
         }
      }
      else if(trackText != null)
      {
         trackText.setVisibility(View.GONE);
      }
      final TextView dateText = (TextView)findViewById(R.id.date_text);
      if(date != null && date.length() > 0)
      {
         if(dateText != null)
         {
            dateText.setText(date);
            dateText.setVisibility(View.VISIBLE);
         }
      }
      else if(dateText != null)
      {
         dateText.setVisibility(View.GONE);
      }
      final TextView descriptionText = (TextView)findViewById(R.id.description_text);
      
      if(descriptionText != null)
      {
         if(description != null)
         {
            descriptionText.setText(description);
         }
         else
         {
            // A null description shows the no_description string instead of leaving the old text.
            descriptionText.setText(getString(R.string.no_description));
         }
      }
      final TextView attributionHeading = (TextView)findViewById(R.id.artist_heading);
      final View attributionLine = findViewById(R.id.artist_line);
      final TextView attributionText = (TextView)findViewById(R.id.artist_text);
      final String attributionString = "";
      if(attributionString.length() > 0)
      {
         if(attributionHeading != null)
         {
            attributionHeading.setVisibility(View.VISIBLE);
         }
         if(attributionLine != null)
         {
            attributionLine.setVisibility(View.VISIBLE);
         }
         if(attributionText != null)
         {
            attributionText.setText(attributionString);
            attributionText.setVisibility(View.VISIBLE);
         }
      }
      else
      {
         if(attributionHeading != null)
         {
            attributionHeading.setVisibility(View.GONE);
         }
         if(attributionLine != null)
         {
            attributionLine.setVisibility(View.GONE);
         }
         if(attributionText != null)
         {
            attributionText.setVisibility(View.GONE);
         }
      }
      // The status comes first, then the saved position. restoreSavedProgress only moves the seek
      // bar for a positive saved position.
      refreshStatus(item.getUri());
      restoreSavedProgress(item.getUri());

      final int duration = item.getDuration();
      // Duration is in seconds. Example: 90 shows the total as formatSeconds(90) and sets the seek
      // bar max to 90000 ms. A duration of 0 or less leaves both unchanged.
      if(duration > 0)
      {
         setTotalTimeText(TimeFormatter.formatSeconds(duration));
         if(getSeekBar() != null)
         {
            seekBar.setMax(duration * 1000);
         }
      }
      updateGotoMenuItem();
      updateDownloadMenuItems();
      if(audioService != null)
      {
         // The pause button shows whenever the service is playing, whichever track. The branches
         // below follow the same rules as applyPlaybackState for this service state.
         updatePlayPauseButtons(audioService.isPlaying());
         PlaybackState state = audioService.getState();
            if (state == PlaybackState.Playing)
            {
                syncSeekBar();
                stopElapsedTimer();
                // statusOrDefault keeps a cache state such as DOWNLOADED on screen and falls back
                // to PLAYING only when the cache reports NONE.
                showStatus(statusOrDefault(getCurrentUrl(), CacheState.PLAYING));
            }
            else if(state == PlaybackState.Paused)
            {
               startElapsedTimer();
               showStatus(CacheState.PAUSED);
            }
            else if(state == PlaybackState.Stopped)
            {
               resetProgress();
               stopElapsedTimer();
               showStatus(statusOrDefault(getCurrentUrl(), CacheState.STOPPED));
            }
            else if(state == PlaybackState.Preparing)
            {
               stopElapsedTimer();
               if(playlist != null)
               {
                  AudioItem activeItem = playlist.getItem(currentTrackIndex);
                  if(activeItem != null && activeItem.isRemote() && (audioCache == null || !audioCache.isPinned(activeItem.getUri())))
                  {
                     showStatusText(getString(R.string.buffering));
                  }
               }
            }
      }
      String pageName = "Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")";
   }

   final void setCurrentTimeText(String text)
   {
      // The view is looked up once and then reused.
      if(currentTimeText == null)
      {
         currentTimeText = (TextView)findViewById(R.id.time_current);
      }
      if(currentTimeText != null)
      {
         currentTimeText.setText(text);
      }
   }

   private void setTotalTimeText(String text)
   {
      if(totalTimeText == null)
      {
         totalTimeText = (TextView)findViewById(R.id.time_total);
      }
      if(totalTimeText != null)
      {
         totalTimeText.setText(text);
      }
   }

   final void updateGotoMenuItem()
   {
      if(gotoCurrentTrackItem != null)
      {
         boolean gotoVisible = gotoCurrentTrackItem.isVisible();
         // Visible only while the service plays this playlist, a track is shown, and the
         // playlist's current index differs from it.
         boolean serviceReady = audioService != null && currentTrackIndex != -1 && isServicePlayingPlaylist();
         serviceReady = serviceReady && (playlist != null && playlist.getCurrentIndex() != currentTrackIndex);
         final Playlist what = playlist;
         final AudioService audioService1 = audioService;
         // invalidateOptionsMenu is called only when the visibility actually changes, so repeated
         // calls from the receivers do not rebuild the menu.
         if(gotoVisible != serviceReady)
         {
            gotoCurrentTrackItem.setVisible(serviceReady);
            invalidateOptionsMenu();
         }
      }
   }

   final void updateDownloadMenuItems()
   {
      // The same rules as onPrepareOptionsMenu, except that cancel is shown here only for
      // DOWNLOADING. Each item is compared with its current visibility, and the menu is
      // invalidated once at the end if anything changed.
      boolean needInvalidate = false;
      if(audioCache != null && playlist != null)
      {
         String url = getCurrentUrl();
         AudioItem item = playlist.getItem(currentTrackIndex);
         boolean canDownload = item != null && item.isRemote() && !audioCache.isPinned(url);
         if(downloadItem != null)
         {
            boolean downloadVisible = downloadItem.isVisible();
            boolean downloadableVisibleState = canDownload && isDownloadable(url);
            if(downloadVisible != downloadableVisibleState)
            {
               downloadItem.setVisible(downloadableVisibleState);
               needInvalidate = true;
            }
         }
         if(cancelDownloadItem != null)
         {
            boolean downloadVisible = cancelDownloadItem.isVisible();
            boolean downloadableVisibleState = canDownload && audioCache != null && audioCache.getItemState(url) == CacheState.DOWNLOADING;
            if(downloadVisible != downloadableVisibleState)
            {
               cancelDownloadItem.setVisible(downloadableVisibleState);
               needInvalidate = true;
            }
         }
         if(deleteItem != null)
         {
            boolean deleteVisible = deleteItem.isVisible();
            boolean deleteVisibleState = item != null && item.isRemote() && audioCache.isPinned(getCurrentUrl());
            if(deleteVisible != deleteVisibleState)
            {
               deleteItem.setVisible(deleteVisibleState);
               needInvalidate = true;
            }
         }
      }
      else
      {
         // Without a cache or a playlist, only items that are still visible are hidden, so nothing
         // is invalidated when all are already hidden.
         if(downloadItem != null && downloadItem.isVisible())
         {
            downloadItem.setVisible(false);
            needInvalidate = true;
         }
         if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
         {
            cancelDownloadItem.setVisible(false);
            needInvalidate = true;
         }
         if(deleteItem != null && deleteItem.isVisible())
         {
            deleteItem.setVisible(false);
            needInvalidate = true;
         }

      }
      if(needInvalidate)
      {
         invalidateOptionsMenu();
      }
   }

   final void startElapsedTimer()
   {
      if(blinkTask != null)
      {
         blinkTask.start();
      }
   }

   final void stopElapsedTimer()
   {
       if (blinkTask != null)
       {
          blinkTask.stop();
       }
       // After the task is stopped, the time text is forced visible so it is not left hidden.
       if (currentTimeText != null)
       {
          currentTimeText.setVisibility(View.VISIBLE);
       }
   }

   final void showStatusText(String text)
   {
      if(statusText == null)
      {
         statusText = (TextView)findViewById(R.id.status_text);
      }
      if(statusText != null)
      {
         statusText.setText(text);
      }
   }

   private void showStatus(CacheState state)
   {
       if (statusText == null)
       {
           statusText = (TextView) findViewById(R.id.status_text);
       }
       if (statusText != null)
       {
          // STOPPED and READY clear the text. Every other state shows its label from getLabel.
          if(state == CacheState.STOPPED || state == CacheState.READY)
          {
             statusText.setText("");
          } 
          else
          {
             statusText.setText(state.getLabel(this));
         }
      }
   }

   final SeekBar getSeekBar()
   {
      // The field is looked up lazily, because onStop sets it to null.
      if(seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      return seekBar;
   }

   final CacheState statusOrDefault(String url, CacheState defaultState)
   {
      // An unbound cache counts as NONE. Example: the cache reports DOWNLOADED while the service
      // is playing, so DOWNLOADED is shown. A NONE state gives the default.
      CacheState state = audioCache != null ? audioCache.getItemState(url) : CacheState.NONE;
      return state != CacheState.NONE ? state : defaultState;
   }

   final void resetProgress()
   {
      // Resets both the seek bar and the time text, even if the seek bar is missing from the
      // layout.
      if(seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if(seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setCurrentTimeText("0:00");
   }

   final void restoreSavedProgress(String url)
   {
      if(audioCache != null)
      {
         int savedPosition = audioCache.getPosition(url);
         // Only a positive saved position moves the seek bar. A 0 leaves it where it was. Example:
         // 125000 ms sets progress 125000 and the text from formatMillis(125000).
         if(savedPosition > 0 && getSeekBar() != null)
         {
            seekBar.setProgress(savedPosition);
            setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
         }
      }
   }

   final void syncSeekBar()
   {
      // The seek bar is always looked up again, since onStop cleared the field. Nothing happens
      // until the service is bound.
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if(seekBar != null && audioService != null)
      {
         boolean isPlayingCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
         // When the service is prepared on this track, the service's duration and position (in
         // milliseconds) define the bar. Otherwise the cache's saved position is used, or 0.
         if(audioService.isPrepared() && isPlayingCurrentTrack)
         {
            seekBar.setMax(audioService.getDuration());
            int progress = audioService.getPosition();
            if(progress > 0)
            {
               seekBar.setProgress(progress);
               setCurrentTimeText(TimeFormatter.formatMillis(progress));
            }
            else
            {
               seekBar.setProgress(0);
               setCurrentTimeText("0:00");
            }
            int total = audioService.getDuration();
            if(total > 0)
            {
               setTotalTimeText(TimeFormatter.formatMillis(total));
            }
            else
            {
               setTotalTimeText("0:00");
            }
            if(audioService.isPlaying())
            {
               // A progress update is posted only while audio plays, and it starts 1000 ms later.
               seekBar.postDelayed(progressUpdater, 1000);
            }
         }
         else
         {
            AudioItem item = null;
            if(playlist != null)
            {
               item = playlist.getItem(currentTrackIndex);
            }
            if(audioCache != null && item != null)
            {
               int savedPosition = audioCache.getPosition(item.getUri());
               if(savedPosition > 0)
               {
                  seekBar.setProgress(savedPosition);
                  setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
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
         // A new listener replaces the previous one on each sync.
         seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
         // The pause button shows only when the service is playing this exact track.
         updatePlayPauseButtons(audioService.isPlaying() && isPlayingCurrentTrack);
      }
   }

   private void updatePlayPauseButtons(boolean showPause)
   {
      if(playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if(pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if(buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }
      if(buttonsView != null)
      {
         // Tapping the button row runs the same listener as the visible button, pause while
         // playing and play otherwise.
         buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
      }
      if(playButton != null)
      {
         playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
      }
      if(pauseButton != null)
      {
         pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
      }
   }

   private boolean isDownloadable(String url)
   {
      boolean isDownloadable = false;
      // Returns false when the cache is unbound. Otherwise it is true for any state except QUEUED,
      // DOWNLOADING, DOWNLOADED and PLAYING, for example NONE or CANCELLED.
      if(audioCache != null)
      {
         CacheState state = audioCache.getItemState(url);
         isDownloadable = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
      }
      return isDownloadable;
   }

   private static void addMenuItem(int menuID, int label, ContextMenu menu)
   {
      // An ID already in the menu is skipped, so the same entry is never added twice.
      if(menu.findItem(menuID) == null)
      {
         menu.add(Menu.NONE, menuID, Menu.NONE, label);
      }
   }

   /**
    * The static helpers below let the receivers call private members of the episode.
    */
   static void showTrack(Podcast14624_Episode episode, int index)
   {
      episode.loadTrack(index);
   }

   static void updateDownloadProgress(Podcast14624_Episode episode, int progress, int max)
   {
      if(episode.downloadProgress == null)
      {
         episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
      }
      if(episode.downloadProgress != null)
      {
         episode.downloadProgress.setMax(max);
         episode.downloadProgress.setProgress(progress);
         // The bar stays visible while progress is below max. Example: 50 of 100 shows it, and 100
         // of 100 hides it.
         episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
      }
   }

   static void sendPlayIntent(Podcast14624_Episode episode, Intent intent)
   {
      episode.startPlaybackService(intent);
   }

   static void applyPlaybackState(Podcast14624_Episode episode, PlaybackState state)
   {
      // The pause button shows only in the Playing state. Every other state shows play.
      episode.updatePlayPauseButtons(state == PlaybackState.Playing);
      if(state == PlaybackState.Playing)
      {
         episode.syncSeekBar();
         episode.stopElapsedTimer();
         episode.showStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
      }
      else if(state == PlaybackState.Paused)
      {
         episode.startElapsedTimer();
         episode.showStatus(CacheState.PAUSED);
      }
      else if(state == PlaybackState.Stopped)
      {
         episode.resetProgress();
         episode.stopElapsedTimer();
         episode.showStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
      }
      else if(state == PlaybackState.Preparing)
      {
         episode.stopElapsedTimer();
         if(episode.playlist != null)
         {
            AudioItem activeItem = episode.playlist.getItem(episode.currentTrackIndex);
            // Buffering text is shown only for a remote track that is not pinned, because a cached
            // file needs no buffering.
            if(activeItem != null && activeItem.isRemote() && (episode.audioCache == null || !episode.audioCache.isPinned(activeItem.getUri())))
            {
               episode.showStatusText(episode.getString(R.string.buffering));
            }
         }
      }
   }

   static void updateStatus(Podcast14624_Episode episode, CacheState state)
   {
      episode.showStatus(state);
   }

   static void beginPlayback(Podcast14624_Episode episode, PlayMode playMode)
   {
      episode.startPlayback(playMode);
   }

   static void saveItemState(Podcast14624_Episode episode, String url, CacheState state)
   {
      if(url != null && episode.audioCache != null && episode.playlist != null)
      {
         // -1 stands for no bound service. With it, only the state is stored. Otherwise the
         // service's current position is stored together with the state.
         int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
         if(position != -1)
         {
            episode.audioCache.putItem(url, position, state);
         }
         else
         {
            episode.audioCache.putState(url, state);
         }
      }
   }

   static void hideDownloadProgress(Podcast14624_Episode episode)
   {
      if(episode.downloadProgress == null)
      {
         episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
      }
      if(episode.downloadProgress != null)
      {
         episode.downloadProgress.setVisibility(View.GONE);
      }
   }

   static void resetPlayPauseButtons(Podcast14624_Episode episode)
   {
      // Shows the play button, hides pause, and routes taps on the button row to the play
      // listener.
      episode.updatePlayPauseButtons(false);
   }
}
