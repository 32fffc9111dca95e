/*
 * Shows a single podcast episode from the current playlist, with play and pause buttons, a seek
 * bar, status text, and options and context menus to download, cancel, delete, stream, stop or
 * rewind. currentTrackIndex picks the episode, and getCurrentFileUrl turns it into the URL that
 * the receivers, menus and cache lookups all key on. onStart binds the audio and cache services
 * and registers the three broadcast receivers; onStop saves the cache to a file, unbinds and
 * unregisters, so the receivers act only between those calls. Status text and menu visibility are
 * derived from the per-URL state and position the cache service keeps, and playback starts by
 * sending intents with player type 2 to the audio service.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast14650_Episode extends SherlockActivity
{
	/**
	 * Shared static helper, used here to look up a drawable ID by name for the action bar.
	 */
	private static ResourceHelper resources = new ResourceHelper();
	Playlist playlist;
	/**
	 * -1 means not yet looked up; a negative result from getThemeId falls back to the app name as
	 * the title.
	 */
	int titleResId = -1;
	/**
	 * -1 means no episode shown yet; saved in the instance state under "Track".
	 */
	int currentTrackIndex = -1;
	/**
	 * Static flag that gates the download entries in onPrepareOptionsMenu and onCreateContextMenu;
	 * updateMenuItems does not read it.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building its intent.
	 */
	private boolean shareEnabled = false;
	/**
	 * Reloaded from preferences in each onStart; context item 15 plays with it, while item 14
	 * always streams.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity on the main thread; the cache receiver posts its delayed status
	 * reset here.
	 */
	final Handler handler = new Handler();

	/**
	 * These stay null until onCreateOptionsMenu runs, so every method that touches them checks for
	 * null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private TextView statusText;
	/**
	 * Package-private so the receivers can move it; onStop clears it, and getSeekBar looks it up
	 * again on demand.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	ProgressBar downloadProgress;
	
    /**
     * updatePlayButtons swaps these two listeners on the buttons container according to the
     * playing state.
     */
    private PlayClickListener6 playClickListener = new PlayClickListener6(this, (byte) 0);
    private PauseClickListener4 pauseClickListener = new PauseClickListener4(this, (byte) 0);

    private ServiceConnection audioConnection = new EpisodeAudioConnection(this);
	AudioService audioService;
	/**
	 * serviceBinding is set just before bindService so onStart does not bind twice while a bind is
	 * pending; onStop clears both flags.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection4(this);
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean cacheServiceReady;
    
	/**
	 * A non-null receiver means it is registered; onStop nulls each after unregistering so the
	 * next onStart registers it again.
	 */
	private Podcast14650_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14650_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast14650_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast14650);
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
        {
            // If the colour string cannot be parsed, the exception is swallowed and the layout's
            // colour stays.
            try { statusText.setTextColor(ColorParser.parseHexColor("#ffffff")); }
            catch (IllegalArgumentException ex) {}
        }

	    if (playButton == null)
	    {
	        // The play and pause buttons and their container get click listeners and are
	        // registered for the context menu, so a long press opens the menu built in
	        // onCreateContextMenu.
	        playButton = (ImageButton) findViewById(R.id.play);
	    }
	    if (playButton != null)
	    {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
	    }
	    
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if (titleResId == -1)
		{
			// The title resource is looked up once by theme name; a negative result selects the
			// app name below.
			titleResId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14650");
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setupActionBar(bar, true, resources.getResourceId(this, "button_grid"));
			if (titleResId >= 0)
			{
				ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, titleResId));
			}
			else
			{
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
        	ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14650_background_image);
        }

		if (savedInstanceState != null)
		{
	        // The restored index is shown only if a playlist is already loaded; otherwise onStart
	        // shows it after loading the playlist.
	        currentTrackIndex = savedInstanceState.getInt("Track");
	        if (playlist != null && currentTrackIndex != -1)
	        {
	            showTrack(currentTrackIndex);
	        }
		}

		if (playlist != null && currentTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// When no index was restored, it comes from the launching intent's TRACK_INDEX
				// extra, or -1 if absent.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast14650_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
			}
		}

		LifecycleHelper.onCreate(this);

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// The share text is built once, when the menu is created, from the track shown at that
		// moment.
		if (shareEnabled)
		{
	        MenuItem shareItem = menu.findItem(R.id.share);       
	        if (shareItem != null)
	        {
		        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
	            if (provider != null)
	            {
		            provider.setShareHistoryFileName("share_history.xml");
		            
		            String text = "";
					String podcastName = getTitle().toString();

					// With no playlist the text is the podcast title; with a playlist but no item
					// at the index, the text stays empty.
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(currentTrackIndex);
						if (item != null)
						{
			                String track = item.getTitle();
			                String title2 = item.getArtist();
			                String title3 = item.getAlbum();
			                String time = item.getDate();

			                boolean hasTitle2 = (title2 != null && title2.length() > 0);
			                boolean hasTitle3 = (title3 != null && title3.length() > 0);
			                boolean hasTime = (time != null && time.length() > 0);

			                // The optional parts join inside parentheses. For title "Ep 5", artist
			                // "Host", no album and an unparseable date, the text is "Ep 5 (Host)"
			                // followed by a space and the URI.
			                if (hasTitle2 || hasTitle3 || hasTime)
			                {
			                	track += " (";
				                if (hasTitle2)
				                {
				                	track += title2;
				                	if (hasTitle3)
				                	{
				                		track += ", " + title3;
				                	}
				                	if (hasTime)
				                	{
		                                Date date = DateParser.parse(time);
		                                if (date != null)
		                                {
		                                    track += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                                }
				                	}
				                }
				                else if (hasTitle3)
				                {
				                	track += title3;
				                	if (hasTime)
				                	{
		                                Date date = DateParser.parse(time);
		                                if (date != null)
		                                {
		                                    track += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                                }
				                	}
				                }
				                else if (hasTime)
				                {
		                            Date date = DateParser.parse(time);
		                            if (date != null)
		                            {
		                            	track += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                            }
				                }
				                
				                track += ")";
			                }
			                
			                text = track + " " + item.getUri();
						}
					}
					else
					{
						text = podcastName;
					}
		            
					Intent intent = new Intent(Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
		            provider.setShareIntent(intent);
	            }
	        }
		}
		else
		{
	        menu.removeItem(R.id.share);
		}
		// Common menu items are added after this screen's own, and the superclass result is
		// returned.
		ActionBarHelper.addCommonMenuItems(menuInflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Cases this screen handles return true; the default case tries the shared helper first
	    // and then the superclass.
	    boolean retval = true;
	    switch (item.getItemId())
	    {
			case R.id.preferences:
	            startActivity(new Intent(this, PodcastPreferences.class));
				break;

			case R.id.goto_current_track:
	    		int index;
	    		// Shows the track the playlist marks as current; -1 means nothing is current, so a
	    		// toast explains why nothing changed.
	    		if (playlist != null)
	    		{
	    			index = playlist.getCurrentIndex();
	    			if (index != -1)
	    			{
	    				showTrack(index);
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

			case R.id.stop:
	            // Stop is sent only when the service is playing this same playlist, whatever track
	            // it is on.
	            if (isServicePlayingPlaylist())
	            {
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
	            }
				break;
				
			case R.id.rewind:
	            // Rewind resets both the live position and the stored one. The value given to
	            // setPosition is the position in milliseconds that restoreProgress reads back, so
	            // 0 keeps the track from resuming mid-way. The stored entry is for the playlist's
	            // current item, which may differ from the track shown.
	            if (isServicePlayingPlaylist())
	            {
	            	audioService.seekTo(0);
	            	if (cacheService != null)
	            	{
	            		if (playlist != null)
	            		{
	            			AudioItem currentItem = playlist.getCurrentItem();
	            			if (currentItem != null)
	            			{
	            				cacheService.setPosition(currentItem.getUri(), 0);
	            			}
	            		}
	            	}
	            	// The bar is zeroed only when the shown track is the one the service is
	            	// playing; otherwise it keeps the shown track's own position.
	            	if (getSeekBar() != null)
	            	{
	            		if (isCurrentTrackPlaying())
	            		{
		            		seekBar.setProgress(0);
		            		setCurrentTimeText("0:00");
	            		}
	            	}
	            }
				break;

			case R.id.download:
                // With the cache service bound the call is direct; otherwise the same download is
                // requested by starting the service with an intent, autoplay off. The result comes
                // back through the receivers' broadcasts.
                if (cacheService != null)
                {
                	cacheService.startDownload(getCurrentFileUrl(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
				break;

			case R.id.cancel_download:
                // Cancel works only while the cache service is bound; with it unbound nothing
                // happens.
                if (cacheService != null)
                {
                	cacheService.cancelDownload(getCurrentFileUrl());
                }
				break;

			case R.id.delete:
                if (cacheService != null)
                {
                	cacheService.deleteFromCache(getCurrentFileUrl());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
				break;

			default:
				if (!ActionBarHelper.handleMenuItem(this, item))
				{
					retval = super.onOptionsItemSelected(item);
				}
				break;
		}
		return retval;
	}

	@Override
    protected void onRestoreInstanceState(Bundle state)
	{
        super.onRestoreInstanceState(state);
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
        // Saves the shown index so onCreate can restore it after the activity is recreated.
        outState.putInt("Track", currentTrackIndex);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		// The blink task is stopped before teardown so it does not keep running against this
		// activity's views.
		if (blinker != null)
		{
			blinker.stop();
		}
		
		super.onDestroy();

		// Drops the background drawables after destruction so the image view no longer holds them.
		if (backgroundImage != null)
        {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

	    // The playlist comes from the shared playlist manager whenever this screen has none yet.
	    if (playlist == null)
	    {
	        playlist = Podcast14650_PlaylistManager.getCurrentPlaylist();
	        playlist = Podcast14650_PlaylistManager.getCurrentPlaylist();
	    }

		if (playlist != null)
		{
			// An index already set, restored or shown earlier, wins over the intent's TRACK_INDEX
			// extra.
			if (currentTrackIndex != -1)
			{
	            showTrack(currentTrackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
			            showTrack(trackIndex);
					}
				}
			}
		}

		// Re-read on every start so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

	    if (!serviceBound && !serviceBinding)
	    {
	        serviceBinding = true;
            // The bind intent carries the START action and player type 2; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    }

	    if (!cacheServiceBound && !cacheServiceBinding)
	    {
	        cacheServiceBinding = true;
	        // The cache service is bound separately; its connection object sets cacheService,
	        // which most cache checks here depend on.
	        bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    if (audioServiceReceiver == null)
	    {
	        // Each filter lists exactly the actions its receiver handles; the audio receiver takes
	        // playback state, text, position, track and error broadcasts.
	        IntentFilter theFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
	        theFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Podcast14650_Episode$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        {
	            registerReceiver(audioServiceReceiver, theFilter);
	        }
	    }
	    
	    if (fileDownloaderReceiver == null)
	    {
	        IntentFilter theFilter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
	        theFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
	        theFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        fileDownloaderReceiver = new Podcast14650_Episode$FileDownloaderReceiver(this);
	        if (fileDownloaderReceiver != null)
	        {
	            registerReceiver(fileDownloaderReceiver, theFilter);
	        }
	    }

	    if (cacheReceiver == null)
	    {
	        IntentFilter theFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
	        theFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
	        theFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new Podcast14650_Episode$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null)
	        {
	            registerReceiver(cacheReceiver, theFilter);
	        }
	    }

        // Does nothing unless the audio service is already bound; otherwise it syncs the seek bar
        // and buttons with the player.
        refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	    // The cache is saved under the same file name that the cache receiver's LOADED check
	    // matches, through the bound service or, when unbound, a SAVE_CACHE intent.
	    if (cacheService != null)
	    {
	    	cacheService.startSaving("Podcast14650_cache.dat");
	    }
	    else
	    {
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14650_cache.dat");
            startService(intent);
	    }

		// A pending bind is undone as well, and the flags and handle are cleared so the next
		// onStart binds again.
		if (serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
		
        if (cacheServiceBound || cacheServiceBinding)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }
		
        // Unregistering here stops broadcasts reaching the screen while it is not visible.
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
	    if (fileDownloaderReceiver != null)
	    {
	        unregisterReceiver(fileDownloaderReceiver);
	    	fileDownloaderReceiver = null;
	    }
        
	    if (cacheReceiver != null)
	    {
	        unregisterReceiver(cacheReceiver);
	    	cacheReceiver = null;
	    }
        
		// View references are dropped and found again lazily after the next start.
		statusText = null;
		seekBar = null;
		
		LifecycleHelper.onStop(this);
	}
	
    @Override 
    public void onBackPressed()
    {
    	LifecycleHelper.onBackPressed(this);
    	// Back always finishes this screen after the lifecycle helper has been told.
    	finish();
    }

    private static void addMenuItem(ContextMenu menu, int itemID, int stringID)
    {
        // An item is added only if its ID is not already in the menu, so no entry appears twice.
        if (menu.findItem(itemID) == null)
        {
            menu.add(ContextMenu.NONE, itemID, ContextMenu.NONE, stringID);
        }
    }

    private boolean isServicePlayingPlaylist()
    {
    	// True when the service holds this same playlist, whatever track it is on.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isCurrentTrackPlaying()
    {
    	// Adds the condition that the service's track is the one shown; it does not check whether
    	// the player is actually playing.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
    }

	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	final void setCurrentTimeText(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	final void setStatusText(String status)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
	        statusText.setText(status);
		}
	}
	
	final boolean isCurrentFile(String fileUrl)
	{
		// A null or empty URL never counts as the current file.
		if (fileUrl != null && fileUrl.length() > 0)
		{
			return fileUrl.equals(getCurrentFileUrl());
		}
		return false;
	}
	
	final String getCurrentFileUrl()
	{
		// The URI of the shown item; with no playlist this is the empty string, which matches no
		// non-empty broadcast URI.
		if (playlist != null)
		{
	        AudioItem item = playlist.getItem(currentTrackIndex);
	        return item.getUri();
		}
		return "";
	}
	
    private int getSeekPosition()
    {
    	// The seek bar's progress in milliseconds, or 0 when there is no bar.
    	int seekTo = 0;
		SeekBar uiSeekBar = getSeekBar();
        if (uiSeekBar != null)
        {
            seekTo = uiSeekBar.getProgress();
        }
        return seekTo;
    }

	final void refreshCacheState(String fileUrl)
	{
		// Nothing changes while the cache service is unbound.
		if (cacheService != null)
		{
        	CacheState cacheState = cacheService.getItemState(fileUrl);
        	setStatus(cacheState);
		}
	}

	void showTrack(int index)
	{
		// An index whose item is null is ignored and currentTrackIndex keeps its old value;
		// otherwise the texts, cache status, stored position, duration, menus and play state are
		// all refreshed for the new track.
		if (playlist != null)
		{
	        AudioItem item = playlist.getItem(index);
	        if (item != null)
	        {
	        	currentTrackIndex = index;
	        	
		        String title = item.getTitle();
		        String description = item.getDescription();
		        String time = item.getDate();

		        if (time != null && time.length() > 0)
		        {
                    // A parseable date becomes a span relative to now at minute resolution; an
                    // unparseable one is shown as it stands.
                    Date date = DateParser.parse(time);
                    Date currentDate = new Date();
                    if (date != null)
                    {
                        time = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE)).toString();
                    }
		        }

		        TextView textView = (TextView) findViewById(R.id.title_text);
	            if (textView != null)
	            {
	            	textView.setText(title);
	            }
	            
		        textView = (TextView) findViewById(R.id.track_text);
		        if (currentTrackIndex != -1 && playlist != null)
		        {
		            // The position is shown one-based, so index 0 in a playlist of 12 gives the
		            // x_of_y string with 1 and 12.
		            String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
		            if (textView != null)
		            {
		                textView.setText(text);
		                textView.setVisibility(View.VISIBLE);
		            }
		        }
		        else
		        {
		            if (textView != null)
		            {
		            	textView.setVisibility(View.GONE);
		            }
		        }
	            
		        textView = (TextView) findViewById(R.id.date_text);
	            if (time == null || time.length() <= 0)
	            {
	                if (textView != null)
	                {
	                	textView.setVisibility(View.GONE);
	                }
	            }
	            else
	            {
	                if (textView != null)
	                {
	                	textView.setText(time);
	                	textView.setVisibility(View.VISIBLE);
	                }
	            }

	            textView = (TextView) findViewById(R.id.description_text);
	            if (textView != null)
	            {
	            	if (description != null)
	            	{
	            		textView.setText(description);
	            	}
	            	else
	            	{
	            		// A null description shows the no_description placeholder rather than
	            		// blank text.
	            		textView.setText(getString(R.string.no_description));
	            	}
	            }

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				textView = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0)
				{
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(artist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

	        	String url = item.getUri();
	        	refreshCacheState(url);

                // Restores the stored position after the cache status is set, so the bar shows
                // where this track was left.
                restoreProgress(url);
                
                // Item duration is in seconds while the bar works in milliseconds: 90 s sets the
                // text from 90 and the bar maximum to 90000.
                if (item.getDuration() > 0)
	            {
	                setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
	                if (getSeekBar() != null)
	                {
	                	seekBar.setMax(item.getDuration() * 1000);
	                }
	            }

	            updateGotoItem();
	            updateMenuItems();
	            // Mirrors AudioServiceReceiver's state handling but reads the state straight from
	            // the bound service, so a newly shown track gets the right buttons and status at
	            // once.
	            if (audioService != null)
	            {
                    boolean isPlaying = audioService.isPlaying();
                    updatePlayButtons(isPlaying);
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing)
                    {
                    	refreshPlaybackUi();
                    	stopBlinking();
                    	setStatus(getStateOr(getCurrentFileUrl(), CacheState.PLAYING));
                    }
                    else if (state == PlaybackState.Paused)
                    {
                        startBlinking();
                        setStatus(CacheState.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped)
	                {
	                    resetProgress();
                    	stopBlinking();
	                	setStatus(getStateOr(getCurrentFileUrl(), CacheState.STOPPED));
	                }
                    else if (state == PlaybackState.Preparing)
                    {
                        stopBlinking();
                        if (playlist != null)
                        {
                        	AudioItem item2 = playlist.getItem(currentTrackIndex);
                        	if (item2 != null && item2.isRemote())
                        	{
                        		if (cacheService == null || !cacheService.isPinned(item2.getUri()))
                        		{
                        			setStatusText(getString(R.string.buffering));
                        		}
                        	}
                        }
                    }
	            }
	            
	            String screenName = "Podcast (" + ActionBarHelper.getActivityTitle(this, titleResId) + ")";
	        }
		}
	}

	final void updateMenuItems()
	{
		boolean changed = false;
		// Visibility changes only when it differs from the current one, and the menu is
		// invalidated only if something changed; with no cache service or playlist, all three
		// items are hidden.
		if (cacheService != null && playlist != null)
		{
			String fileUrl = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean isDownloadable = (item != null && item.isRemote() && !cacheService.isPinned(fileUrl));

			if (downloadItem != null)
			{
				boolean itemVisible = downloadItem.isVisible(); 
				// Download shows only for a remote, not yet pinned file whose state allows a new
				// download.
				boolean newVisibility = (isDownloadable && canDownload(fileUrl));
				if (itemVisible != newVisibility)
				{
					downloadItem.setVisible(newVisibility);
					changed = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean itemVisible = cancelDownloadItem.isVisible(); 
				boolean newVisibility = (isDownloadable && cacheService != null && cacheService.getItemState(fileUrl) == CacheState.DOWNLOADING);
				if (itemVisible != newVisibility)
				{
					cancelDownloadItem.setVisible(newVisibility);
					changed = true;
				}
			}
			if (deleteItem != null)
			{
				boolean itemVisible = deleteItem.isVisible(); 
				// Delete shows only for a remote file already pinned in the cache.
				boolean newVisibility = (item != null && item.isRemote() && cacheService.isPinned(getCurrentFileUrl()));
				if (itemVisible != newVisibility)
				{
					deleteItem.setVisible(newVisibility);
					changed = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed)
		{
			invalidateOptionsMenu();
		}
	}

	private boolean canDownload(String fileUrl)
	{
		// False while the cache is unbound; true for any state except QUEUED, DOWNLOADING,
		// DOWNLOADED and PLAYING, for example NONE, CANCELLED or ERROR.
		if (cacheService != null)
		{
    		CacheState cacheState = cacheService.getItemState(fileUrl);
	        return (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && 
	        		cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
		}
		return false;
	}
	
	private boolean isQueuedOrDownloading(String fileUrl)
	{
		// False while the cache is unbound; true only for QUEUED or DOWNLOADING.
		if (cacheService != null)
		{
    		CacheState cacheState = cacheService.getItemState(fileUrl);
	        return (cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING);
		}
		return false;
	}

	final CacheState getStateOr(String fileUrl, CacheState defaultState)
	{
		// NONE from the cache, or no cache service at all, falls back to the default: an unbound
		// cache with default STOPPED gives STOPPED.
		CacheState retval = CacheState.NONE;
		if (cacheService != null)
		{
			retval = cacheService.getItemState(fileUrl);
		}
		if (retval == CacheState.NONE)
		{
			retval = defaultState;
		}
		return retval;
	}

	void setStatus(CacheState cacheState)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
	        // STOPPED and READY clear the status text; every other state shows its own label.
	        if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY)
	        {
	            statusText.setText("");
	        }
	        else
	        {
	            statusText.setText(cacheState.getLabel(this));
	        }
		}
	}

    /**
     * The value stored under the URL with setPosition is the last position in milliseconds. A
     * value of 0 or less leaves the seek bar as it is.
     */
    final void restoreProgress(String url)
    {
	    // Nothing changes while the cache service is unbound.
	    if (cacheService != null)
	    {
	        int pos = cacheService.getPosition(url);
	        if (pos > 0 && getSeekBar() != null)
	        {
	            seekBar.setProgress(pos);
	            setCurrentTimeText(TimeFormatter.formatMillis(pos));
	        }
        }
    }

    final void resetProgress()
	{
    	// The bar is looked up if needed; the time text is reset to 0:00 even when no bar exists.
    	if (seekBar == null)
    	{
        	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null)
    	{
            seekBar.setProgress(0);
    	}
        setCurrentTimeText("0:00");
	}
    
	final void updateGotoItem()
	{
        // Go-to is visible when the service plays this playlist and its current index differs from
        // the shown one, e.g. it plays index 3 while index 5 is shown.
        if (gotoTrackItem != null)
        {
        	boolean itemVisible = gotoTrackItem.isVisible(); 
            boolean newVisibility = (audioService != null && currentTrackIndex != -1 && isServicePlayingPlaylist() &&
            		(playlist != null && playlist.getCurrentIndex() != currentTrackIndex));
    		if (itemVisible != newVisibility)
    		{
                gotoTrackItem.setVisible(newVisibility);
    			invalidateOptionsMenu();
    		}
        }
	}

    /**
     * Exactly one of play and pause is visible, and tapping the container calls the listener that
     * matches the opposite action.
     */
    void updatePlayButtons(boolean isPlaying)
    {
    	if (playButton == null)
    	{
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (pauseButton == null)
    	{
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (buttonsView == null)
    	{
    		buttonsView = findViewById(R.id.buttons);
    	}

    	if (buttonsView != null)
        {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
    	if (playButton != null)
        {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
    	if (pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    final void refreshPlaybackUi()
    {
    	// The bar is always looked up again here, since onStop clears the field.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null)
    	{
    		boolean isCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
	        // With the service prepared on the shown track, its duration and live position drive
	        // the bar; otherwise the bar shows the position stored in the cache.
	        if (audioService.isPrepared() && isCurrentTrack)
	        {
	            seekBar.setMax(audioService.getDuration());

	            int current = audioService.getPosition();
	            if (current > 0)
		        {
	        		seekBar.setProgress(current);
	        		setCurrentTimeText(TimeFormatter.formatMillis(current));
		        }
	            else
		        {
	        		seekBar.setProgress(0);
	        		setCurrentTimeText("0:00");
		        }

	        	int duration = audioService.getDuration();
	        	if (duration > 0)
	        	{
	        		setTotalTimeText(TimeFormatter.formatMillis(duration));
	        	}
	        	else
	        	{
	        		setTotalTimeText("0:00");
	        	}

	            if (audioService.isPlaying())
	            {
	            	// The progress updater is posted once, one second later, only while the player
	            	// is playing.
	            	seekBar.postDelayed(progressUpdater, 1000L);
	            }
	        }
	        else
	        {
		        AudioItem item = null;
	        	if (playlist != null)
	        	{
			        item = playlist.getItem(currentTrackIndex);
	        	}
	            if (cacheService != null && item != null)
	            {
	                int pos = cacheService.getPosition(item.getUri());
	                if (pos > 0)
	                {
	                	seekBar.setProgress(pos);
	                	setCurrentTimeText(TimeFormatter.formatMillis(pos));
	                }
	                else
	                {
	                	seekBar.setProgress(0);
	                    setCurrentTimeText("0:00");
	                }
	            }
	            else
	            {
	                // With no stored position available, only the bar is zeroed and the time text
	                // is left unchanged.
	                seekBar.setProgress(0);
	            }
	        }
    		
    		// A fresh seek listener is attached on each refresh, replacing the previous one.
    		seekBar.setOnSeekBarChangeListener(new EpisodeSeekChangeListener(this));
    		updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
    	}
    }

    /**
     * Toggles the current time display on a repeating schedule; started on pause, stopped on other
     * states and in onDestroy.
     */
    private RepeatingTask blinker = new RepeatingTask(new BlinkListener(this));

    final void startBlinking()
    {
        if (blinker != null)
        {
            blinker.start();
        }
    }

    final void stopBlinking()
    {
        // After stopping, the time text is forced visible so a blink does not leave it hidden;
        // nothing happens while that view has not been found.
        if (blinker != null && currentTimeText != null)
        {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    Runnable progressUpdater = new ProgressUpdater5(this);

    final void startAndBind(Intent intent)
    {
		// The service is started before binding so it keeps running after this screen unbinds in
		// onStop.
		startService(intent);
        if (!serviceBound)
        {
	        serviceBinding = true;
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            refreshPlaybackUi();
        }
    }

    final void pausePlayback()
    {
        // Pause is sent only when the service is playing the shown track, and PAUSED is recorded
        // in the cache before the intent goes out.
        if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex))
        {
            if (cacheService != null)
            {
            	cacheService.putState(getCurrentFileUrl(), CacheState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }
    
    void startPlayback(PlayMode playMode)
    {
        // Nothing happens without a playlist or a valid index. The bound service receives the
        // playlist first, then the item's kind picks the path.
        if (playlist != null)
        {
            if (playlist.isValidIndex(currentTrackIndex))
            {
            	if (audioService != null)
            	{
                	audioService.setPlaylist(playlist);
                	audioService.syncPlaylist();
                    audioService.setActive(true);
            	}
            	
                AudioItem item = playlist.getItem(currentTrackIndex);
                if (item != null && (item.isAsset() || item.getSource().isLiveStream()))
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    int pos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", pos);
                    if (cacheService != null)
                    {
                        cacheService.setPosition(item.getUri(), pos);
                    }
                    setStatus(CacheState.PLAYING);
                    startAndBind(intent);
                }
                else if (item != null && !item.isAsset() && item.isRemote())
                {
                	if (cacheService != null)
                	{
	                    // A pinned file plays from the cache; the status reads STREAMING only if
	                    // the service is already streaming this same file.
	                    if (cacheService.isPinned(item.getUri()))
	                    {
	                        Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                        intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
	                        intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
	                        int seekTo = getSeekPosition();
	                        intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                            cacheService.setPosition(item.getUri(), seekTo);
	                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
	                        {
	                        	setStatus(CacheState.STREAMING);
	                        }
	                        else
	                        {
	                        	setStatus(CacheState.PLAYING);
	                        }
	                        startAndBind(intent);
	                    }
	                    else
	                    {
	                        // In stream mode an unpinned file plays over the network, showing
	                        // PLAYING only if the service already plays this file locally.
	                        if (playMode == PlayMode.STREAM)
	                        {
		                        Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		                        intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
		                        intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
		                        int seekTo = getSeekPosition();
		                        intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                                cacheService.setPosition(item.getUri(), seekTo);
		                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
		                        {
		                        	setStatus(CacheState.PLAYING);
		                        }
		                        else
		                        {
		                        	setStatus(CacheState.STREAMING);
		                        }
		                        startAndBind(intent);
	                        }
	                        else
	                        {
	                        	// In other modes the file is downloaded first, and the position is
	                        	// stored so playback can resume there once the download completes.
	                        	if (canDownload(item.getUri()))
	                        	{
		                            String itemUrl = item.getUri();
		                            if (itemUrl != null && itemUrl.length() > 0)
		                            {
		                                if (StorageChecker.isExternalStorageAvailable())
		                                {
		        	                        cacheService.setPosition(item.getUri(), getSeekPosition());
		                                    // The third argument lines up with the AUTOPLAY extra
		                                    // of the intent fallback, so the cache receiver's
		                                    // autoplay branch is what starts playback when the
		                                    // download finishes.
		                                    if (!cacheService.startDownload(itemUrl, false, true))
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
	                    }
                	}
                	else
                	{
                        // A remote track cannot be played while the cache service is unbound, so a
                        // toast explains instead.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                	}
                }
            }
        }
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			// Dialog ID 0 is the about dialog; any other ID goes to the superclass.
			case 0:
				return AboutDialogFactory.createAboutDialog(this);
		}
	    return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
	    super.onPrepareDialog(id, dialog);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Go-to visibility follows the same rule as updateGotoItem, checked each time the menu is
        // shown, and is hidden without a playlist or bound service.
        if (gotoTrackItem != null)
        {
        	if (playlist != null && audioService != null)
        	{
        		boolean servicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        		int current = playlist.getCurrentIndex();
        		gotoTrackItem.setVisible((servicePlaylist && current != -1 && current != currentTrackIndex));
        	}
        	else
        	{
                gotoTrackItem.setVisible(false);
        	}
        }
        // Unlike updateMenuItems, this path also respects downloadEnabled and shows cancel for
        // QUEUED as well as DOWNLOADING.
        if (downloadEnabled && cacheService != null && playlist != null)
        {
        	String fileUrl = getCurrentFileUrl();
	        AudioItem item = playlist.getItem(currentTrackIndex);
			boolean isDownloadable = (item != null && item.isRemote() && !cacheService.isPinned(fileUrl));

			if (downloadItem != null)
			{
	            downloadItem.setVisible(isDownloadable && canDownload(fileUrl));
			}
			if (cancelDownloadItem != null)
			{
	            cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileUrl));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isPinned(getCurrentFileUrl()));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
	        // IDs 11 to 19 are the entries handled in onContextItemSelected. A remote, unpinned
	        // track gets download, cancel, stream, pause and stop; anything else gets play, pause
	        // and stop.
	        if (cacheService != null && playlist != null)
	        {
		        AudioItem item = playlist.getItem(currentTrackIndex);
	            if (item != null && item.isRemote() && !cacheService.isPinned(getCurrentFileUrl()))
	            {
	                if (downloadEnabled && canDownload(getCurrentFileUrl()))
	                {
	                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
	                }
	                if (isQueuedOrDownloading(getCurrentFileUrl()))
	                {
	                	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	                }
	                String url = getCurrentFileUrl();
	                boolean canStream = false;
	                if (cacheService != null)
	                {
		                CacheState cacheState = cacheService.getItemState(url);
		                // Stream is offered only when the file is not already streaming,
		                // downloading, downloaded, playing or paused.
		                canStream = (cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED &&
		                		cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED);
	                }
	                if (canStream)
	                {
	                	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	                }
	                if (isCurrentTrackPlaying() && audioService.isPlaying())
	                {
	                	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	                }
	                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
	                {
	                	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	                }
	            }
	            else
	            {
	                if (audioService != null)
	                {
	                    if (!isCurrentTrackPlaying() || !audioService.isPlaying())
	                	{
	                		addMenuItem(menu, 15, R.string.audio_context_menu_play);
	                	}
	                    if (isCurrentTrackPlaying() && audioService.isPlaying())
	                    {
	                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	                    }
	                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
	                    {
	                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	                    }
	                }
	                else if (!isCurrentTrackPlaying() || !audioService.isPlaying())
                	{
                		addMenuItem(menu, 15, R.string.audio_context_menu_play);
                	}
	            }
	            // Rewind is offered only when the bar has moved past 0; the field may be null
	            // after onStop, and then Rewind is not offered.
	            if (seekBar != null)
	            {
	                if (seekBar.getProgress() > 0)
	                {
	                	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	                }	                
	            }
	            if (cacheService.isPinned(getCurrentFileUrl()))
	            {
	            	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	            }
			}
		}
	}
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean retval = true;
        
        switch (item.getItemId())
        {
            // 11 downloads and then plays through the autoplay flag; 12 only downloads.
            case 11:
                if (cacheService != null)
                {
                	cacheService.startDownload(getCurrentFileUrl(), false, true);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;

            case 12:
                if (cacheService != null)
                {
                	cacheService.startDownload(getCurrentFileUrl(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case 13:
                if (cacheService != null)
                {
                	cacheService.cancelDownload(getCurrentFileUrl());
                }
                break;
            
            case 14:
            {
                // 14 always streams, while 15 uses the play mode from preferences.
                startPlayback(PlayMode.STREAM);
            }
            break;

            case 15:
            {
                startPlayback(playMode);
            }
            break;

            case 16:
            {
                // Pause is sent only when the shown track is the one the service plays.
                if (isCurrentTrackPlaying())
                {
                	pausePlayback();
                }
            }
            break;

            case 17:
            {
                if (isServicePlayingPlaylist())
                {
                	startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
            }
            break;

            case 18:
            {
            	// Same rewind as the options menu: the service seeks to 0, the playlist's current
            	// item's stored position is reset, and the bar moves only when the shown track is
            	// playing.
            	if (isServicePlayingPlaylist())
            	{
            		audioService.seekTo(0);
            		if (cacheService != null && playlist != null)
            		{
            			AudioItem nextItem = playlist.getCurrentItem();
            			if (nextItem != null)
            			{
            				cacheService.setPosition(nextItem.getUri(), 0);
            			}
            		}
            		if (getSeekBar() != null)
            		{	
	            		if (isCurrentTrackPlaying())
	            		{
		            		seekBar.setProgress(0);
		            		setCurrentTimeText("0:00");
	            		}
            		}
            	}
            }
            break;
            
            case 19:
            {
                if (cacheService != null)
                {
                	cacheService.deleteFromCache(getCurrentFileUrl());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
            }
            break;
    
            default:
                retval = super.onContextItemSelected(item);
                break;
        }
        return retval;
	}

	@Override
    protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// Storing the new intent lets a later onStart read its TRACK_INDEX; the playlist is
			// replaced only when the manager has one.
			setIntent(intent);
			Playlist playlist2 = Podcast14650_PlaylistManager.getCurrentPlaylist();
			if (playlist2 != null)
			{
				playlist = playlist2;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
                showTrack(trackIndex);
			}
		}
	}

	@Override
    protected void onResume()
	{
		super.onResume();

		LifecycleHelper.onResume(this);
    }

	@Override
    protected void onPause()
	{
		// The helper is told before the superclass pauses, the reverse of onResume's order.
		LifecycleHelper.onPause(this);

		super.onPause();
    }
}
