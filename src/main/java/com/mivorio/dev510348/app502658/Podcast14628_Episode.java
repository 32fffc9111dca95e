/*
 * Shows one track of a podcast playlist and lets the user play, pause, stream, download or delete
 * it. onStart fetches the shared playlist, fills the views from the selected track, binds the
 * audio service and the audio cache service, and registers three broadcast receivers. onStop saves
 * the cache, unbinds both services and unregisters the receivers. Playback and downloads start
 * through intents or calls on the bound services. Their results come back as broadcasts, which the
 * receivers turn into calls to showState, updateMenuItems and the seek bar methods here.
 * currentTrackIndex selects the shown item, and getCurrentUri, derived from it, is the key for
 * most cache lookups and for matching broadcasts.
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

/**
 * Displays the details of a single audio track of a podcast.
 */
public class Podcast14628_Episode extends SherlockActivity
{
    /**
     * Stays -1 until onCreate resolves it. A value of 0 or more makes the action bar show the
     * resolved activity title instead of the app name.
     */
    int themeId = -1;
    /**
     * Index into playlist of the shown track, with -1 meaning none is selected.
     * onSaveInstanceState saves it under "Track" and onCreate reads it back.
     */
    int currentTrackIndex = -1;
    private boolean showShareMenu = false;
    /**
     * The mode used by the Play context item; onStart replaces it with the preference default.
     */
    PlayMode playMode = PlayMode.STREAM;
    private ImageView backgroundImage;
    /**
     * The cache receiver uses this handler to post a delayed runnable after a delete.
     */
    final Handler handler = new Handler();
    /**
     * Gates the download items in the context menu and in onPrepareOptionsMenu; updateMenuItems
     * does not read it.
     */
    private static boolean downloadsEnabled = true;

    private TextView statusText;
    /**
     * The download bar, found on first use and shared with the receivers that show progress or
     * hide it.
     */
    ProgressBar downloadProgress;
    private static ResourceHelper themeResources = new ResourceHelper();

    /**
     * These four menu items are found in onCreateOptionsMenu and stay null until the menu exists,
     * so each method that changes them checks for null first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    boolean blinkVisible;

    /**
     * The shared playlist from Podcast14628_PlaylistManager. It stays null until onStart or
     * onNewIntent fetches it, and most methods do nothing while it is null.
     */
    Playlist playlist;

    /**
     * Selects the track at trackIndex and fills the views from it: title, position counter, date,
     * description, artist rows, cache status, saved seek position and duration. It then syncs the
     * menu items and, when the audio service is bound, the buttons and status from the player
     * state. An index with no item leaves currentTrackIndex and the views unchanged.
     */
    void loadTrack(int trackIndex)
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                // Set before the views are filled, because getCurrentUri, used further down for
                // the status, reads this index.
                currentTrackIndex = trackIndex;

                String title = item.getTitle();
                String description = item.getDescription();

                String date = "";
                
                if (item.getDate() != null && item.getDate().length() > 0)
                {
                	// A parsed date becomes text relative to now at minute resolution, with
                	// abbreviated month and relative units. A date string that DateParser cannot
                	// parse is shown as given.
                	Date publishDate = DateParser.parse(item.getDate());
                	Date currentDate = new Date();
                	if (publishDate != null)
                	{
                		date = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                	}
                	else
                	{
                		date = item.getDate();
                	}
                }

                String itemArtist = "";

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null)
                {
                	titleText.setText(title);
                }
                
                TextView currentTrack = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null)
                {
                    // The counter is one-based: index 0 in a 12-item playlist passes 1 and 12 to
                    // the x_of_y format string.
                    String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
                    if (currentTrack != null)
                    {
                    	currentTrack.setText(trackText);
                    	currentTrack.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (currentTrack != null)
                    {
                    	currentTrack.setVisibility(View.GONE);
                    }
                }
                
                TextView dateText = (TextView) findViewById(R.id.date_text);
                // An empty date string hides the date row instead of showing a blank line.
                if (date == null || date.length() == 0)
                {
                	if (dateText != null)
                	{
                		dateText.setVisibility(View.GONE);
                	}
                }
                else
                {
                	if (dateText != null)
                	{
                		dateText.setText(date);
                	
                		dateText.setVisibility(View.VISIBLE);
                	}
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null)
                {
                // A null description falls back to the no_description string.
                if (description != null)
                {
					descriptionText.setText(description);
                }
               else
				{
				descriptionText.setText(getString(R.string.no_description));
				}
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // itemArtist is set to the empty string above, so this test fails and the else
                // branch hides all three artist views.
                if (itemArtist.length() > 0)
                {
                    if (artistHeading != null) {artistHeading.setVisibility(View.VISIBLE);}
                    if (artistLine != null) {artistLine.setVisibility(View.VISIBLE);}
                    if (artistText != null)
                    {
                    	artistText.setText(itemArtist);
                    	artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) {artistHeading.setVisibility(View.GONE);}
                    if (artistLine != null) {artistLine.setVisibility(View.GONE);}
                    if (artistText != null) {artistText.setVisibility(View.GONE);}
                }

                // The cache status is shown first and then the position saved for this URI, so the
                // bar can show a saved point before playback starts.
                refreshStatus(item.getUri());
                restoreSeekPosition(item.getUri());
                
                // The item duration is in seconds, while the bar works in milliseconds: 1800 s
                // gives a maximum of 1,800,000. A duration of 0 or less leaves the total time and
                // the maximum as they were.
                if (item.getDuration() > 0)
                {
                	setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                	if (getSeekBar() != null)
                	{
                		seekBar.setMax(item.getDuration() * 1000);
                	}
                }
                
                updateGotoItem();
                updateMenuItems();

                // Without a bound audio service, the buttons and status keep what refreshStatus
                // set. The branches below follow the same rules as applyPlaybackState, but the
                // buttons follow isPlaying() instead of the state.
                if (audioService != null)
                {
	                updatePlayPauseButtons(audioService.isPlaying());
	
	                PlaybackState playerState = audioService.getState();
	
	                if (playerState == PlaybackState.Playing)
	                {
	                    updateSeekBar();
	                    stopProgressTicker();
	                    showState(resolveState(getCurrentUri(), CacheState.PLAYING));
	                }
	                else if (playerState == PlaybackState.Paused)
	                {
	                    startProgressTicker();
	                    showState(CacheState.PAUSED);
	                }
	                else if (playerState == PlaybackState.Stopped)
	                {
	                    resetProgress();
	                    stopProgressTicker();
	                    showState(resolveState(getCurrentUri(), CacheState.STOPPED));
	                }
	                else if (playerState == PlaybackState.Preparing)
	                {
	                    stopProgressTicker();
	                    
	                    if (playlist != null)
	                    {
	                    	AudioItem currentItem = playlist.getItem(currentTrackIndex);

	                    	// Buffering is shown only for a remote item whose URI is not pinned in
	                    	// the cache, or when the cache service is not bound.
	                    	if (currentItem != null && currentItem.isRemote() && (audioCacheService == null || !audioCacheService.isPinned(currentItem.getUri())))
	                    	{
	                    		setStatusText(getString(R.string.buffering));
	                    	}
	                    }
	                }
                }

                String theme = ActionBarHelper.getActivityTitle(this, themeId);
                String analyticsAction = "Podcast" + " (" + theme + ")";
            }
        }
    }

    /**
     * startService keeps the service running independently of the binding, which Android requires
     * to outlive an unbind. The bind is made only when not yet bound, with playerBindRequested set
     * so that onStart skips a second bind and onStop undoes this one. When already bound, the seek
     * bar is refreshed at once.
     */
    void startAudioService(Intent i)
    {
    	startService(i);
    	if (!playerBound)
    	{
    		playerBindRequested = true;
    		bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
    	}
    	else
    	{
    		updateSeekBar();
    	}
    }

    /**
     * Checked together with cacheBindRequested in onStart, so the cache service is bound at most
     * once per start; onStop clears both.
     */
    boolean cacheBoundFlag;
    private boolean cacheBindRequested;

    /**
     * The bound cache service. It is null until connected and again after onStop, and most callers
     * then send an intent instead or do nothing.
     */
    AudioCacheService audioCacheService;

	/**
	 * Adds the item only if no item with that id exists yet, so the same entry is not listed
	 * twice. Group and order are both 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textResourceId)
	{
		if (menu.findItem(id) == null)
		{
            menu.add(0, id, 0, textResourceId);
		}
	}

	/**
	 * Ids for the items that onCreateContextMenu adds and onContextItemSelected handles, kept
	 * apart from the resource ids of the options menu.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Inflates the options menu and keeps the goto, download, cancel and delete items so their
	 * visibility can be changed later. It then either prepares the share action with text built
	 * from the shown track or removes the share item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareMenu)
        {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	        	ShareActionProvider shareMenu = (ShareActionProvider) item.getActionProvider();
	        	if (shareMenu != null) {
	        		shareMenu.setShareHistoryFileName("share_history.xml");
	        		
	        		String favoriteItem = "";
	        		
	        		// This title is used only when there is no playlist.
	        		String favoriteItemTitle = getTitle().toString();
	        		
	        		if (playlist != null)
	        		{
	        			AudioItem favoriteTrackItem = playlist.getItem(currentTrackIndex);
	        			
	        			if (favoriteTrackItem != null)
	        			{
	        				String trackTitle = favoriteTrackItem.getTitle();
	        				String trackArtist = favoriteTrackItem.getArtist();
	        				String trackAlbum = favoriteTrackItem.getAlbum();
	        				String trackDate = favoriteTrackItem.getDate();
	        				
	        				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
	        				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
	        				boolean hasDate = trackDate != null && trackDate.length() > 0;
	        				
	        				// Details go in parentheses after the title in the order artist,
	        				// album, date, separated by ", ". For example, title "Ep 5", artist
	        				// "A" and album "B" give "Ep 5 (A, B)". The date is added only when
	        				// DateParser can read it.
	        				if (hasArtist || hasAlbum || hasDate)
	        				{
	        					String nameAndYear = "";
	            				nameAndYear += trackTitle + " (";
	            				if (hasArtist)
	            				{
		            				nameAndYear += trackArtist;
		            				if (hasAlbum)
		            				{
		            					nameAndYear += ", " + trackAlbum;
		            				}
		            				if (hasDate)
		            				{
		            					Date date = DateParser.parse(trackDate);
		            					if (date != null)
		            					{
		                    				nameAndYear += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		            					}
		            				}
	            				}
	            				else if (hasAlbum)
	            				{
	            					nameAndYear += trackAlbum;
		            				if (hasDate)
		            				{
		            					Date date = DateParser.parse(trackDate);
		            					if (date != null)
		            					{
		                    				nameAndYear += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		            					}
		            				}
	            				}
	            				else if (hasDate)
	            				{
	            					Date date = DateParser.parse(trackDate);
	            					if (date != null)
	            					{
	            						nameAndYear += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            					}
	            				}
	            				nameAndYear += ")";
	            				
	            				trackTitle = nameAndYear;
	        				}
	        				
	        				// The shared text is the title, with any details, then a space and the
	        				// track URI, wrapped in the listening_to string.
	        				favoriteItem = trackTitle + " " + favoriteTrackItem.getUri();
	        			}
	        		}
	        		else
	        		{
	        			favoriteItem = favoriteItemTitle;
	        		}
	        		
	                Intent i = new Intent(Intent.ACTION_SEND);
	                i.setType("text/plain");
	                i.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, favoriteItem));
	                shareMenu.setShareIntent(i);
	        	}
	        }
        }
        else
        {	
	        menu.removeItem(R.id.share);
        }

		// The common items are added after the share decision, so removing the share item does not
		// touch them.
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	SeekBar seekBar;
	private TextView totalTimeText;
	TextView currentTimeText;
	
	/**
	 * Looks up the total-time view on first use and caches it; does nothing if the layout has
	 * none.
	 */
	private void setTotalTime(String time)
	{
    	if (totalTimeText == null)
    	{
    		totalTimeText = (TextView) findViewById(R.id.time_total);
    	}

    	if (totalTimeText != null)
    	{
    		totalTimeText.setText(time);
    	}
	}

	/**
	 * Uses the same lazy lookup as setTotalTime. onStop does not clear this view cache, unlike
	 * statusText and seekBar.
	 */
	final void setCurrentTime(String time)
	{
    	if (currentTimeText == null)
    	{
    		currentTimeText = (TextView) findViewById(R.id.time_current);
    	}

    	if (currentTimeText != null)
    	{
    		currentTimeText.setText(time);
    	}
	}

	/**
	 * Finds the bar on first use. Callers check the result for null and then use the seekBar field
	 * directly.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar); 
		}
		
		return seekBar;
	}
	
	/**
	 * Puts the bar and the current time back to zero; used when playback stops or when the player
	 * is on another track.
	 */
	final void resetProgress()
	{
		if (getSeekBar() != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * updateSeekBar posts this on the seek bar to run one second later while the player is
	 * playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater5(this);

	/**
	 * Update the progress bar, total time and current time based on our values.
	 */

	final void updateSeekBar()
	{
		// The bar is looked up again on every call instead of through getSeekBar, and nothing
		// happens until the audio service is bound.
		seekBar = (SeekBar)findViewById(R.id.seekbar); 
		if (seekBar != null && audioService != null)
		{
			// The player's live position and duration are used only when the service runs this
			// playlist on the shown track and is prepared. In every other case the position saved
			// in the cache for the shown track is used.
			boolean playingThis = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;

			if (audioService.isPrepared() && playingThis)
			{
				seekBar.setMax(audioService.getDuration());

				int seekPosition = audioService.getPosition();

				// A position of 0 or less shows the bar at the start with 0:00.
				if (seekPosition > 0)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}
				// The updater is posted once here and runs 1000 ms later; nothing is posted while
				// paused or stopped.
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				AudioItem selectedTrack = null;

				if (playlist != null)
				{
					selectedTrack = playlist.getItem(currentTrackIndex);
				}

				if (audioCacheService == null || selectedTrack == null)
				{
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
				}
				else
				{
					// getPosition holds the last position saved for this URI in milliseconds.
					// setPosition writes it at play start, on seek broadcasts and on rewind. For
					// example, 65000 restores the bar to 65 s.
					int seekPosition = audioCacheService.getPosition(selectedTrack.getUri());

					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
                        setCurrentTime("0:00");
					}
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
			
			// The pause button shows only when the service is playing this exact track of this
			// playlist.
			boolean isPlaying = audioService.isPlaying() && playingThis;
	
			updatePlayPauseButtons(isPlaying);
			
		}
	}

	/**
	 * A repeating task that startProgressTicker starts while paused and that stopProgressTicker
	 * and onDestroy stop.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkRunnable4(this));
	
	final void startProgressTicker()
	{
		if (blinkTask != null)
		{
			blinkTask.start();
		}
	}
	
	/**
	 * Does nothing until setCurrentTime has found the current-time view. After that it stops the
	 * task and leaves the time visible.
	 */
	final void stopProgressTicker()
	{
		if (blinkTask != null && currentTimeText != null)
		{
			blinkTask.stop();
			currentTimeText.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Writes free text such as buffering or error messages into the same view that showState fills
	 * from a state.
	 */
	final void setStatusText(String message)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			statusText.setText(message);
		}
	}
	
	/**
	 * The cache's state for the URI wins, and the fallback is used only when that state is NONE or
	 * no cache is bound. For example, a Playing player on a downloaded track shows DOWNLOADED,
	 * while an uncached one shows PLAYING.
	 */
	final CacheState resolveState(String currentUri, CacheState fallback)
	{
		CacheState result = CacheState.NONE;
		
		if (audioCacheService != null)
		{
			result = audioCacheService.getItemState(currentUri);
		}
		
		if (result == CacheState.NONE)
		{
			result = fallback;
		}
		
		return result;
	}
	
	/**
	 * STOPPED and READY clear the status text; any other state shows its label from getLabel.
	 */
	final void showState(CacheState state)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			if (state != CacheState.STOPPED && state != CacheState.READY)
			{
				String status = state.getLabel(this);
				statusText.setText(status);
			}
			else
			{
				statusText.setText("");
			}
		}
	}
	
	/**
	 * A null or empty URI never matches, so the empty string that getCurrentUri returns without a
	 * playlist is not treated as the shown track.
	 */
	final boolean isCurrentTrack(String uri)
	{
		boolean result = false;
		
		if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * True when the bound service runs the same playlist, whichever track it is on.
	 */
	private boolean isServicePlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * The same check as isServicePlaylist, plus the service's track index must equal the shown
	 * one.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
	}
	
	/**
	 * Returns false without a bound cache. Otherwise it returns true unless the URI is QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING, so NONE, CANCELLED and ERROR allow a new download.
	 */
	private boolean canDownload(String fileToDownload)
	{
		boolean result = false;
		
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getItemState(fileToDownload);
			if (state != CacheState.QUEUED
					&& state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED
					&& state != CacheState.PLAYING)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * True only for QUEUED or DOWNLOADING; this decides whether cancel is offered in the context
	 * menu and in onPrepareOptionsMenu.
	 */
	private boolean isDownloadPending(String fileToDownload)
	{
		boolean result = false;
		
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getItemState(fileToDownload);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Pauses only when the service is playing the shown track of this playlist. The cache records
	 * PAUSED for the URI before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null)
		{

			if (playlist != null)
			{
				boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;

				if (playingThis)
				{
					if (audioCacheService != null)
					{
						audioCacheService.putState(getCurrentUri(), CacheState.PAUSED);
					}

					Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
					startService(playIntent);
				}
			}
		}
	}
	
	/**
	 * Checked together with playerBindRequested, so the player is bound at most once; onStop
	 * clears both and drops audioService.
	 */
	boolean playerBound;

	/**
	 * Passed to bindService in onStart or startAudioService and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new EpisodeServiceConnection3(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection5(this);
	AudioService audioService;

	private boolean playerBindRequested;
	/**
	 * Shared by the buttons and the button bar; updatePlayPauseButtons swaps which one the bar
	 * uses.
	 */
	private PlayClickListener14628 playClickListener = new PlayClickListener14628(this, (byte) 0);
	private PauseClickListener14628 pauseClickListener = new PauseClickListener14628(this, (byte) 0);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast14628);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			try
			{
				// The status text is set to white; a parse failure is ignored and the layout's
				// color stays.
				statusText.setTextColor(ColorParser.parseHexColor("#ffffff"));
			}
			catch (IllegalArgumentException ie)
			{
				// Ignore invalid color
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play); 
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons and the button bar for context menus makes a long press open
			// onCreateContextMenu.
			this.registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause); 
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons); 
		}
		if (buttonsView != null)
		{
			this.registerForContextMenu(buttonsView);
		}

		if (this.themeId == -1)
		{
	        // -1 means not resolved yet; the theme is looked up by a fixed activity name.
	        this.themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14628");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
	        ActionBarHelper.setupActionBar(actionBar, true, themeResources.getResourceId(this, "button_grid"));
	        if(this.themeId >= 0)
	        {
	            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.themeId));
	        }
	        else
	        {
	            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
	        }
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) { ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14628_background_image); }

		// The saved index is restored here, and onStart loads it once the playlist is fetched.
		if (savedInstanceState != null)
		{
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// A missing TRACK_INDEX extra reads as -1, which selects no track.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		    	playlist = Podcast14628_PlaylistManager.getPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		LifecycleHelper.onCreate(this);

		// While this screen is in front, the volume keys change the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Reuses this screen for a new track. The playlist is replaced only when the manager returns
	 * one, and a missing TRACK_INDEX, read as -1, keeps the shown track.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			this.setIntent(intent);

	    	Playlist pl = Podcast14628_PlaylistManager.getPlaylist();
	    	if (pl != null)
	    	{
	    		this.playlist = pl;
	    	}

	    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (trackIndex != -1)
	    	{
	    		loadTrack(trackIndex);
	    	}
		}
	}

	/**
	 * onStart creates and registers these receivers and onStop unregisters them and sets them to
	 * null, so each is registered at most once between the two.
	 */
	private Podcast14628_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14628_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast14628_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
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
	
    /**
     * Clears the background image's drawables and stops the blink task after the lifecycle helper
     * and the framework have run.
     */
    @Override
	protected void onDestroy()
	{
        LifecycleHelper.onDestroy(this);
	    super.onDestroy();
	    if (backgroundImage != null)
	    {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
	    }
	    if (blinkTask != null)
	    {
	        blinkTask.stop();
	    }
	}
	
    /**
     * Return the URI of the currently selected track.
     * @return The URI of the currently selected track, or empty string.
     */
    final String getCurrentUri()
    {
    	String result = "";
    	
    	// Without a playlist the result is the empty string, which isCurrentTrack and the
    	// receivers' length checks never match.
    	if (playlist != null)
    	{
    		result = playlist.getItem(currentTrackIndex).getUri();
    	}
    	
    	return result;
    }
    
    /**
     * Move the seek bar to the position stored in the cache for the given URI.
     */
    final void restoreSeekPosition(String uri)
    {
		if (audioCacheService != null)
		{
			int savedPosition = audioCacheService.getPosition(uri);
			// A saved position of 0 or less leaves the bar where it is. Positions are in
			// milliseconds, the same unit as the bar.
			if (savedPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(savedPosition);
					setCurrentTime(TimeFormatter.formatMillis(savedPosition));
				}
			}
		}
    }

	/**
	 * Shows the goto-current-track item only when the bound service runs this playlist, a track is
	 * shown and the playlist's current index is a different track. The menu is invalidated only
	 * when the visibility actually flips.
	 */
	final void updateGotoItem()
	{
		if (gotoCurrentTrackItem != null)
		{
			boolean canGotoTrack = true;

			boolean currentValue = gotoCurrentTrackItem.isVisible();

			if (audioService == null || currentTrackIndex == -1 || !isServicePlaylist() || (playlist != null && playlist.getCurrentIndex() == currentTrackIndex))
			{
				canGotoTrack = false;
			}

			Playlist updatePlaylist = playlist;
			AudioService updateAudioService = audioService;

			if (currentValue != canGotoTrack)
			{
				gotoCurrentTrackItem.setVisible(canGotoTrack);

				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Shows the cache state for the URI; without a bound cache the status text is left unchanged.
	 */
	final void refreshStatus(String uri)
	{
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getItemState(uri);
			showState(state);
		}
	}
	
    /**
     * Play is shown when not playing and pause when playing. A tap on the button bar runs the
     * listener for the visible button, so it pauses while playing and plays otherwise.
     */
    void updatePlayPauseButtons(boolean isPlaying)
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
        	pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Update the buttons, seek bar and status text for a new playback state.
     */
    void applyPlaybackState(PlaybackState state)
    {
        // The buttons show pause only for Playing, whatever the earlier state was.
        updatePlayPauseButtons(state == PlaybackState.Playing);

        if (state == PlaybackState.Playing)
        {
            updateSeekBar();
            stopProgressTicker();
            showState(resolveState(getCurrentUri(), CacheState.PLAYING));
        }
        else if (state == PlaybackState.Paused)
        {
            // Paused starts the ticker, and Playing, Stopped and Preparing stop it.
            startProgressTicker();
            showState(CacheState.PAUSED);
        }
        else if (state == PlaybackState.Stopped)
        {
            resetProgress();
            stopProgressTicker();
            showState(resolveState(getCurrentUri(), CacheState.STOPPED));
        }
        else if (state == PlaybackState.Preparing)
        {
            stopProgressTicker();

            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(currentTrackIndex);
                if (selectedItem != null && selectedItem.isRemote() && (audioCacheService == null || !audioCacheService.isPinned(selectedItem.getUri())))
                {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Pass the playlist to the audio service and play, stream or download the current track.
     */
    void startPlayback(PlayMode mode)
    {
        // Nothing happens unless the shown index is valid for the playlist.
        if (playlist != null && playlist.isValidIndex(currentTrackIndex))
        {
            if (audioService != null)
            {
                // When bound, the service receives this playlist and is made active before any
                // PLAY intent is sent.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null)
            {
                // Remote items that are not assets go through the cache: a pinned item plays,
                // STREAM mode streams, and otherwise a download starts if canDownload allows it.
                // Local items and assets play directly in the else branch.
                if (item.isRemote() && !item.isAsset())
                {
                    if (!item.getSource().isLiveStream() && item.isRemote())
                    {
                        // Every remote path needs the bound cache; without it only an error Toast
                        // is shown.
                        if (audioCacheService != null)
                        {
                            if (audioCacheService.isPinned(item.getUri()))
                            {
                                Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                                // The bar position in milliseconds is sent as SEEK_TO and also
                                // saved as the cache position, so a later visit resumes from it.
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                                audioCacheService.setPosition(item.getUri(), seekPosition);

                                // The label is STREAMING only if the service is already on this
                                // track and streaming it, and PLAYING otherwise.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                                {
                                    showState(CacheState.STREAMING);
                                }
                                else
                                {
                                    showState(CacheState.PLAYING);
                                }
                                startAudioService(playIntent);
                            }
                            else if (mode == PlayMode.STREAM)
                            {
                                Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                                audioCacheService.setPosition(item.getUri(), seekPosition);

                                // The reverse of the pinned case: PLAYING only if the service
                                // already plays this track locally, and STREAMING otherwise.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                                {
                                    showState(CacheState.PLAYING);
                                }
                                else
                                {
                                    showState(CacheState.STREAMING);
                                }
                                startAudioService(playIntent);
                            }
                            else if (canDownload(item.getUri()))
                            {
                                String uri = item.getUri();
                                if (uri != null && uri.length() > 0)
                                {
                                    // Downloads need external storage. The bar position is saved
                                    // first, so the bar shows it again when the track is reloaded.
                                    if (StorageChecker.isExternalStorageAvailable())
                                    {
                                        audioCacheService.setPosition(item.getUri(), getSeekPosition());
                                        // These arguments match the download-and-play context
                                        // item, whose intent fallback sets AUTOPLAY to true. A
                                        // false return shows an error Toast.
                                        if (!audioCacheService.startDownload(uri, false, true))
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
                    Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null)
                    {
                        audioCacheService.setPosition(item.getUri(), seekPosition);
                    }
                    showState(CacheState.PLAYING);
                    startAudioService(playIntent);
                }
            }
        }
    }

    /**
     * Returns the bar progress in milliseconds, or 0 when the layout has no bar; startPlayback
     * sends this value as SEEK_TO.
     */
    private int getSeekPosition()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Syncs the download, cancel and delete items with the cache state of the shown track; the
     * receivers call it after each event. An item changes only when its visibility differs, and
     * the menu is invalidated once if any did. Without a bound cache or a playlist, all three are
     * hidden.
     */
    final void updateMenuItems()
    {
        boolean changed = false;

        if (audioCacheService != null && playlist != null)
        {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            // Remote and not pinned. The download items below also require this.
            boolean downloadable = item != null && item.isRemote() && !audioCacheService.isPinned(uri);

            if (downloadItem != null)
            {
                boolean visible = downloadItem.isVisible();
                boolean show = downloadable && canDownload(uri);
                if (visible != show)
                {
                    downloadItem.setVisible(show);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null)
            {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel is shown only while the state is DOWNLOADING.
                boolean show = downloadable && (audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING);
                if (visible != show)
                {
                    cancelDownloadItem.setVisible(show);
                    changed = true;
                }
            }

            if (deleteItem != null)
            {
                boolean visible = deleteItem.isVisible();
                // Delete needs a remote item whose URI is pinned in the cache.
                boolean show = item != null && item.isRemote() && audioCacheService.isPinned(getCurrentUri());
                if (visible != show)
                {
                    deleteItem.setVisible(show);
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

    /**
     * Notifies LifecycleHelper and then finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    /**
     * Handles the items that onCreateContextMenu adds. Download and delete use the bound cache
     * service when there is one and otherwise send an equivalent intent to the cache service.
     * Cancel does nothing without a bound cache.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case MENU_DOWNLOAD_AND_PLAY:
            {
                if (audioCacheService != null)
                {
                    // The third argument true pairs with AUTOPLAY true in the intent fallback;
                    // MENU_DOWNLOAD passes false to both.
                    audioCacheService.startDownload(getCurrentUri(), false, true);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            }
            case MENU_DOWNLOAD:
            {
                if (audioCacheService != null)
                {
                    audioCacheService.startDownload(getCurrentUri(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case MENU_CANCEL_DOWNLOAD:
                if (audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            case MENU_STREAM:
                startPlayback(PlayMode.STREAM);
                break;
            case MENU_PLAY:
                // Play uses the preferred mode that onStart reads, while Stream forces streaming.
                startPlayback(playMode);
                break;
            case MENU_PAUSE:
                if (isPlayingCurrentTrack())
                {
                    pausePlayback();
                }
                break;
            case MENU_STOP:
                if (isServicePlaylist())
                {
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case MENU_REWIND:
                if (isServicePlaylist())
                {
                    // isServicePlaylist() guarantees audioService is non-null here.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null)
                    {
                        // The saved position is reset for the playlist's current item, the one
                        // playing. The bar is reset only if that item is also the shown track.
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                        {
                            audioCacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case MENU_DELETE:
            {
                if (audioCacheService != null)
                {
                    audioCacheService.deleteFromCache(getCurrentUri());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            default:
                // Ids not listed here go to the framework.
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Builds the long-press menu. For a remote track not pinned in the cache, it offers download,
     * cancel, stream, pause and stop according to the cache and player state. Otherwise it offers
     * play, pause and stop. Rewind and delete can be added in both cases, and no item is added
     * while the cache service or playlist is missing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null)
            {
                AudioItem item = playlist.getItem(currentTrackIndex);
                if (item != null && item.isRemote() && !audioCacheService.isPinned(getCurrentUri()))
                {
                    // Both download items need downloads enabled and a state that canDownload
                    // accepts.
                    if (downloadsEnabled && canDownload(getCurrentUri()))
                    {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    if (isDownloadPending(getCurrentUri()))
                    {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    String uri = getCurrentUri();
                    boolean canStream = false;
                    if (audioCacheService != null)
                    {
                        CacheState state = audioCacheService.getItemState(uri);
                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded, playing or paused; for example, a QUEUED or ERROR track
                        // still offers it.
                        canStream = state != CacheState.STREAMING
                                && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED
                                && state != CacheState.PLAYING
                                && state != CacheState.PAUSED;
                    }
                    if (canStream)
                    {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }
                    // Pause needs the service to be on this exact track and playing; stop also
                    // accepts a paused player.
                    if (isPlayingCurrentTrack() && audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null)
                {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                {
                    addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                }

                // Rewind appears only once the bar is past 0.
                if (seekBar != null && seekBar.getProgress() > 0)
                {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }

                // Delete appears whenever the URI is pinned, whichever branch ran above.
                if (audioCacheService.isPinned(getCurrentUri()))
                {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 builds the about dialog; other ids go to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Handles the options menu. Unknown items go first to ActionBarHelper and then to the
     * framework, and count as unhandled only if neither takes them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.stop:
                // Stop is sent whenever the service runs this playlist, whichever track is
                // playing.
                if (isServicePlaylist())
                {
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
            {
                if (audioCacheService != null)
                {
                    audioCacheService.startDownload(getCurrentUri(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case R.id.cancel_download:
                if (audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    // Jumps to the track that the playlist marks as current; -1 means none and
                    // shows a Toast.
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                    {
                        loadTrack(currentIndex);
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
                // Same steps as the context menu's rewind: the player, the saved position of the
                // playing item, then the bar if it is on that track.
                if (isServicePlaylist())
                {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null)
                    {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                        {
                            audioCacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
            {
                if (audioCacheService != null)
                {
                    audioCacheService.deleteFromCache(getCurrentUri());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            default:
                if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
                {
                    handled = false;
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Sets visibility each time the menu is about to show. The goto item needs this playlist in
     * the service and a current index other than -1 and other than the shown one. The download
     * items also need downloads enabled, and cancel shows for QUEUED as well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoCurrentTrackItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != currentTrackIndex);
            }
            else
            {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        if (downloadsEnabled && audioCacheService != null && playlist != null)
        {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean downloadable = item != null && item.isRemote() && !audioCacheService.isPinned(uri);

            if (downloadItem != null)
            {
                downloadItem.setVisible(downloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(downloadable && isDownloadPending(uri));
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isPinned(getCurrentUri()));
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

    /**
     * Only the shown index is saved; onCreate restores it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrackIndex);
    }

    /**
     * Fetches the playlist, loads the track from the restored index or else from the launch
     * intent's TRACK_INDEX, then binds the two services and registers the three receivers. The
     * flags and null checks keep a second onStart without onStop from binding or registering
     * again. updateSeekBar runs last and returns early until the audio service is bound.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        if (playlist == null)
        {
            playlist = Podcast14628_PlaylistManager.getPlaylist();
            playlist = Podcast14628_PlaylistManager.getPlaylist();
            Playlist loadedPlaylist = playlist;
        }

        if (playlist != null)
        {
            if (currentTrackIndex != -1)
            {
                loadTrack(currentTrackIndex);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                    {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        // Read again on each start, so a change made on the preferences screen applies when the
        // user comes back.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!playerBound && !playerBindRequested)
        {
            playerBindRequested = true;
            // The player is bound with a START intent and player type 2, the same type this class
            // puts on each PLAY intent.
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBoundFlag && !cacheBindRequested)
        {
            cacheBindRequested = true;
            bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14628_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast14628_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
            {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast14628_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
            {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Refreshes the bar now; it does nothing while audioService is still null.
        updateSeekBar();
    }

    /**
     * Saves the cache to Podcast14628_cache.dat through the bound service, or through a SAVE_CACHE
     * intent without one; the cache receiver's LOADED branch matches that same name. Then it
     * unbinds both services, unregisters the receivers and drops two cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (audioCacheService != null)
        {
            audioCacheService.startSaving("Podcast14628_cache.dat");
        }
        else
        {
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14628_cache.dat");
            startService(intent);
        }

        // A bind that was only requested is undone too, and audioService is set to null so the
        // methods here stop using it.
        if (playerBound || playerBindRequested)
        {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
            audioService = null;
        }

        if (cacheBoundFlag || cacheBindRequested)
        {
            unbindService(cacheConnection);
            cacheBoundFlag = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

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
        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Only these two view caches are cleared, so their next use looks them up again with
        // findViewById.
        statusText = null;
        seekBar = null;

        LifecycleHelper.onStop(this);
    }
}
