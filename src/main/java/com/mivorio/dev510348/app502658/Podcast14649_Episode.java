/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel and delete it. onStart takes the playlist from
 * Podcast14649_PlaylistManager, shows trackIndex, binds AudioService and AudioCacheService and
 * registers three broadcast receivers. onStop saves the cache, unbinds, unregisters and drops
 * cached views, so the service fields are null outside that span and each use checks them.
 * Playback starts through playEpisode and startPlaybackService with intents carrying TRACK_INDEX,
 * PLAYER_TYPE 2 and SEEK_TO, and downloads go through the cache service. The receivers report
 * results by calling the package-private update methods, and both menus are rebuilt from the cache
 * state of the shown uri and the service's playlist and track.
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

public class Podcast14649_Episode extends SherlockActivity {
	/**
	 * Gates the download entries in the options menu and the context menu; being static, it is
	 * shared by every instance.
	 */
	private static boolean downloadOptionsEnabled = true;
	
	/**
	 * Stays -1 until onCreate resolves the theme's title index; a negative value leaves app_name
	 * as the action bar title.
	 */
	int titleIndex = -1;
	/**
	 * Playlist index of the shown episode, with -1 meaning none. It is saved under "Track" and
	 * used by getCurrentFileUri, the menus and every play intent.
	 */
	int trackIndex = -1;
	boolean blinkVisible;
	private boolean shareEnabled = false;
	/**
	 * Taken from Podcast14649_PlaylistManager in onStart or onNewIntent; while it is null, nothing
	 * is shown and most actions do nothing.
	 */
	Playlist playlist;

	private ImageView backgroundImage; 
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem; 
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Shows the goto item when the service has this playlist loaded and the playlist's current
	 * index is not the shown track. For example, with track 3 shown and current index 5, the item
	 * is visible. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean showGotoCurrent = false;
			if (audioService != null && trackIndex != -1 && isCurrentTrackLoaded() 
					&& (playlist == null || playlist.getCurrentIndex() != trackIndex)) 
			{
				showGotoCurrent = true;
			}
			if (visible != showGotoCurrent) {
				gotoTrackItem.setVisible(showGotoCurrent);
				invalidateOptionsMenu();
			}	
		}
    }

	/**
	 * Recomputes the Download, Cancel and Delete items from the cache. Download needs a
	 * downloadable, unpinned item whose state is not QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
	 * Cancel needs the DOWNLOADING state, and Delete needs a pinned file. The changed flag
	 * collects the three results so the menu is invalidated at most once.
	 */
	final void updateDownloadMenuItems() {
		boolean changed = false;
		
		if (audioCache != null && playlist != null) {
			String uri = getCurrentFileUri(); 
			AudioItem item = playlist.getItem(trackIndex);
			boolean isAvailableForDownload = false;
			if (item != null) {
				isAvailableForDownload = item.isDownloadable() && !audioCache.isPinned(uri);
			}
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean showDownload = isAvailableForDownload && isDownloadable(uri);  
				if (visible != showDownload) {
					downloadItem.setVisible(showDownload);
					changed = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean showCancel = isAvailableForDownload && audioCache != null &&
					audioCache.getItemState(uri) == CacheState.DOWNLOADING;
				if (visible != showCancel) {
					cancelDownloadItem.setVisible(showCancel);
					changed = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean showDelete = item != null && item.isDownloadable() && audioCache.isPinned(getCurrentFileUri()); 
				if (visible != showDelete) {
					deleteItem.setVisible(showDelete);
					changed = true;
				}
			}
		} else { 
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again, which sets the same items
		// from current state.
		if (changed)
			invalidateOptionsMenu();
    }
	
	/**
	 * Context menus are rebuilt on each long press, and this check keeps an id from appearing
	 * twice within one build.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleResId) {
		// Prevent adding the same menu item twice
		if (menu.findItem(itemId) == null)
			menu.add(0, itemId, 0, titleResId);
	}
	
	final boolean isCurrentFile(String uri) {
		// Rejects null and empty values, so an empty current uri, as returned when there is no
		// playlist, never matches.
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri()));
	}
	
    private static ResourceHelper themeResolver = new ResourceHelper();
    
    /**
     * Returns an empty string without a playlist. With a playlist, trackIndex must name an
     * existing item, because the result of getItem is dereferenced.
     */
    final String getCurrentFileUri() {
		return (playlist != null) ? playlist.getItem(trackIndex).getUri() : "";
	}

	/**
	 * STOPPED and READY blank the status line; other states show their label. The view is looked
	 * up lazily, since onStop clears the statusText field.
	 */
	void setStatusState(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				String s = state.getLabel(this);
				statusText.setText(s);
			}
		}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	final void resetSeekBar() {
		SeekBar seekBar = getSeekBar();
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTimeText("0:00");
    }
	
	final void updateSeekBarFromService() {
		// The bar is always looked up again here instead of going through getSeekBar, and the
		// result replaces the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
    		boolean isCurrentItemLoaded = isCurrentTrackLoaded();
    		// "Playing" here means the service holds this playlist and is at the shown track,
    		// whatever its playback state.
    		boolean isCurrentItemPlaying = (isCurrentItemLoaded && audioService.getTrackIndex() == trackIndex);
    		if (audioService.isPrepared() && isCurrentItemPlaying) {
	    		seekBar.setMax(audioService.getDuration());
	    		int position = audioService.getPosition();
	    		if (position > 0) {
		    		seekBar.setProgress(position);
		    		setCurrentTimeText(TimeFormatter.formatMillis(position));
	    		} else {
	    			seekBar.setProgress(0);
		    		setCurrentTimeText("0:00");
	    		}
	    		int duration = audioService.getDuration();
	    		if (duration > 0) { 
		    		setTotalTimeText(TimeFormatter.formatMillis(duration));
	    		} else {
		    		setTotalTimeText("0:00");
	    		}
	    		if (audioService.isPlaying()) {
	    			// positionUpdater is posted once, one second later, and only while the service
	    			// is playing.
	    			seekBar.postDelayed(positionUpdater, 1000);
	    		}
    		} else {
    			// When the service is not prepared or is on another track, the bar shows the
    			// position saved for the shown item instead.
    			AudioItem item = null;
    			if (playlist != null) {
    				item = playlist.getItem(trackIndex);
    			}
    			if (audioCache != null && item != null) {
    				// The cache's position value for a uri holds the saved playback position in
    				// milliseconds, as written by playEpisode and the position broadcasts.
    				int savedPos = audioCache.getPosition(item.getUri());
    				if (savedPos > 0) {
    		    		seekBar.setProgress(savedPos);
    		    		setCurrentTimeText(TimeFormatter.formatMillis(savedPos));
    	    		} else {
    	    			seekBar.setProgress(0);
    		    		setCurrentTimeText("0:00");
    	    		}
    			} else {
	    			seekBar.setProgress(0);
	    			setCurrentTimeText("0:00");
    			}
    		}
			// The listener is attached again on every call, replacing any earlier one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener9(this));
    		boolean isPlaying = false;
    		if (audioService.isPlaying() && isCurrentItemPlaying) {
    			isPlaying = true;
    		}
			// Pause is shown only when the service is playing this exact track.
			setPlayButtonsVisible(isPlaying);
    	}
	}
	
	/**
	 * Starts the service first and then binds on the first call. serviceBinding is set before
	 * bindService, so onStop unbinds even if the connection has not yet completed. Once bound, the
	 * bar is refreshed directly.
	 */
	void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBarFromService();
		}
	}
	
	final void pausePlayback() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {	 
			// The state is marked PAUSED and the PAUSE intent is sent only when the service is on
			// this playlist at the shown track.
			if (playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex) {
				isPlaying = true;
			}	
		}
		if (isPlaying) {
			if (audioCache != null) {
				audioCache.putState(getCurrentFileUri(), CacheState.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * True only when the service holds this playlist and is positioned at the shown track.
	 */
	private boolean isCurrentTrackActive() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {	 
			if (playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex) {
				return true;
			}	
		}
		return isPlaying;
	}
	
	/**
	 * Checks only the playlist id, so the service may be at another track of the same playlist.
	 * Stop and rewind use this looser test.
	 */
	private boolean isCurrentTrackLoaded() {
		boolean result = false;
		if (audioService != null && playlist != null) {
        	boolean isCurrentItem = playlist.hasId(audioService.getPlaylistId());
        	if (isCurrentItem) {
        		result = true;
        	}
		}
		return result;
	}

	// Prefer the cache's state for the file, if it knows one
	final CacheState resolvePlaybackState(String uri, CacheState fallback) {
		CacheState state;
		if (audioCache != null) {
			state = audioCache.getItemState(uri);
		} else {
			state = CacheState.NONE;
		}
		// For example, a cache state of DOWNLOADED with fallback PLAYING returns DOWNLOADED, while
		// NONE or a missing cache returns PLAYING.
		return (state == CacheState.NONE) ? fallback : state;
	}
	
	/**
	 * Drives the Cancel entry in the options and context menus; it is false when the cache is not
	 * bound.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheState state = audioCache.getItemState(uri);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * A state test, separate from the item's own isDownloadable flag: true unless the item is
	 * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and false without a cache.
	 */
	private boolean isDownloadable(String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheState state = audioCache.getItemState(uri);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Context menu item ids, added in onCreateContextMenu and dispatched in onContextItemSelected;
	 * each must be distinct because addMenuItem skips an id that is already present.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Replaced from preferences on each onStart, and used when the context menu's Play entry calls
	 * playEpisode.
	 */
	PlayMode playMode = PlayMode.STREAM;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// References to these four items are kept so that the update methods and
		// onPrepareOptionsMenu can toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    // Shared text example: title "Ep", artist "A", album "B" and a parseable date
                    // give "Ep (A, B, date) uri". With only the date, the text is "Ep (date) uri".
                    String itemName = "";
                    String title = getTitle().toString(); 
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
	                        itemName = item.getTitle();
	                        String tag1 = item.getArtist();
	                        String tag2 = item.getAlbum();
	                        String dateStr = item.getDate();
	                        boolean hasTag1 = (tag1 != null && tag1.length() > 0);
	                        boolean hasTag2 = (tag2 != null && tag2.length() > 0);
	                        boolean hasDate = (dateStr != null && dateStr.length() > 0);
	                        if (hasTag1 || hasTag2 || hasDate) {
	                        	itemName += " (";
	                        	if (hasTag1) {
	                        		itemName += tag1;
	                        		if (hasTag2) {
		                        		itemName += ", " + tag2;
		                        	}
	                        		if (hasDate) {
	                        			Date d = DateParser.parse(dateStr);
	                        			if (d != null) {
	                        				itemName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
	                        			}
		                        	}
	                        	} else if (hasTag2) {
	                        		itemName += tag2;
	                        		if (hasDate) {
	                        			Date d = DateParser.parse(dateStr);
	                        			if (d != null) {
	                        				itemName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
	                        			}
		                        	}
	                        	} else if (hasDate) {
		                        	// A date that cannot be parsed adds nothing, so an item with
		                        	// only such a date ends up with "()".
		                        	Date d = DateParser.parse(dateStr);
	                				if (d != null) {
	                					itemName += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                				}
	                        	}
	                        	itemName += ")";
	                        }
	                        itemName += " ";
	                        itemName += item.getUri();
						}
					} else {
						// Without a playlist, the shared text falls back to the activity title.
						itemName = title;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, itemName));
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			// When sharing is off, the share item is removed from the menu entirely.
			menu.removeItem(R.id.share);
		}

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not handled here go to ActionBarHelper and then the superclass; the result is false only if
		// neither handles them.
		boolean result = true;

        switch (item.getItemId()) {
	        case R.id.preferences:
				startActivity(new Intent(Podcast14649_Episode.this, PodcastPreferences.class));
	        	break;
			case R.id.stop:
                // Stop is sent whenever the service holds this playlist, even if it is at another
                // track.
                if (isCurrentTrackLoaded()) {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;	
			case R.id.rewind:
				if (isCurrentTrackLoaded()) {
					// isCurrentTrackLoaded guarantees that audioService is non-null here.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						// The saved position is reset for the playlist's current item, which may
						// differ from the shown track. The bar is zeroed only when the shown track
						// is the active one.
						AudioItem firstItem = playlist.getCurrentItem();
						if (firstItem != null) {
							audioCache.setPosition(firstItem.getUri(), 0);
						}
					}
					SeekBar seekBar = getSeekBar();
                	if (seekBar != null && isCurrentTrackActive()) {
                		seekBar.setProgress(0);
                		setCurrentTimeText("0:00");
                	}
				}
				break;
	        case R.id.download:
	        	if (audioCache != null) {
	        		audioCache.startDownload(getCurrentFileUri(), false, false);
	        	} else {
		 			// When the cache is not bound, the same request is sent as an intent with
		 			// FROM_URI and AUTOPLAY, the extra keys that the cache receiver reads back.
		 			Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		 			downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
		 			downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
		 			startService(downloadIntent);
	        	}
	        	break;
	        case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFileUri());
				}
				break;
	        case R.id.goto_current_track:
	        	if (playlist != null) {
	        		int currentTrackIndex = playlist.getCurrentIndex();
	        		// A current index of -1 means the playlist has no current track, so a toast is
	        		// shown instead of switching.
	        		if (currentTrackIndex != -1) {
	        			loadTrack(currentTrackIndex);
	        		} else {
	        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        		}
	        	} else {
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        	break;
			case R.id.delete:
				if (audioCache != null) {
	        		audioCache.deleteFromCache(getCurrentFileUri());
	        	} else {
		 			Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		 			deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
		 			startService(deleteIntent);
	        	}
				break;
        	default:
        		if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
        			result = false;
        		break;
        }
        return result;
    }
	
	/**
	 * Does nothing when the playlist yields no item for the index. Otherwise it sets trackIndex
	 * and refreshes the text views, status and saved position from the cache, the duration, both
	 * menus, and the play state from the service.
	 */
	void loadTrack(int newTrackNum) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(newTrackNum);
			if (item != null) {
				trackIndex = newTrackNum;
				String name = item.getTitle();
				String notes = item.getDescription();
				String dateStr = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					if (d != null) {
						// The date is shown relative to now at one-minute resolution (60000 ms);
						// text that cannot be parsed is shown as stored.
						dateStr = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), 
								60000, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE)
								.toString();
					} else {
						dateStr = item.getDate();
					}
				}
				
				TextView title = (TextView)findViewById(R.id.title_text);
				if (title != null) {
					title.setText(name);
				}
				TextView track = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The display is 1-based. For example, index 0 in a playlist of 12 passes 1
					// and 12 to x_of_y.
					String trackInfo = getString(R.string.x_of_y, trackIndex+1, playlist.size());
					if (track != null) {
						track.setText(trackInfo);
						track.setVisibility(View.VISIBLE);
					}
				} else {
					if (track != null) {
						track.setVisibility(View.GONE);						
					}
				}
									
				TextView dateView = (TextView)findViewById(R.id.date_text);
				if (dateStr != null && dateStr.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateStr);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView description = (TextView)findViewById(R.id.description_text);
				if (description != null) {
					if (notes != null) {
						description.setText(notes);
					} else {
						description.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
				View artistHeaderLine = findViewById(R.id.artist_line);
				TextView artist = (TextView)findViewById(R.id.artist_text);
				String artistText = "";
				if (artistText.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistHeaderLine != null) {
						artistHeaderLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(artistText);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistHeaderLine != null) {
						artistHeaderLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}							
				updateStatusFor(item.getUri());
				updateProgressFor(item.getUri());
				if (item.getDuration() > 0) {
					int totalTimeSeconds = item.getDuration();
					SeekBar seekBar = getSeekBar();
					setTotalTimeText(TimeFormatter.formatSeconds(totalTimeSeconds));
					if (seekBar != null) {
						// The duration is in seconds while positions are in milliseconds, so 125 s
						// gives a bar max of 125000.
						seekBar.setMax(totalTimeSeconds * 1000);
					}
				}
				updateGotoTrackItem();
				updateDownloadMenuItems();
				if (audioService != null) {
					setPlayButtonsVisible(audioService.isPlaying());
					PlaybackState state = audioService.getState();
					// While playing, the bar moves via positionUpdater. When paused, blinkTask
					// runs. stopPositionUpdates makes the time text visible again, since the timer
					// may leave it hidden.
					if (state == PlaybackState.Playing) {
						updateSeekBarFromService();
						stopPositionUpdates();
						setStatusState(resolvePlaybackState(getCurrentFileUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startPositionUpdates();	
						setStatusState(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopPositionUpdates();
						setStatusState(resolvePlaybackState(getCurrentFileUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopPositionUpdates();
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(trackIndex);
							if (playlistItem != null) {
								boolean isDownloadable = playlistItem.isDownloadable(); 
								boolean isCached = (audioCache == null) ? false : audioCache.isPinned(playlistItem.getUri());
								if (isDownloadable && !isCached) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				String category = "Podcast (" + ActionBarHelper.getActivityTitle(Podcast14649_Episode.this, titleIndex) + ")";
			}
		}
	}
	
	/**
	 * Bound service objects, cleared in onStop; callers elsewhere check them for null.
	 */
	AudioService audioService;
	AudioCacheService audioCache;
	/**
	 * Each bound and binding flag pair stops onStart and startPlaybackService from binding twice
	 * and tells onStop whether to unbind.
	 */
	boolean serviceBound;
	boolean cacheBound;
	private boolean serviceBinding;
	private boolean cacheBinding;
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Views looked up lazily on first use; onStop clears statusText and seekBar so they are found
	 * again after a restart.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	
	/**
	 * Shared with the receivers, which look it up lazily and store it here.
	 */
	ProgressBar downloadProgress;

	final void updateStatusFor(String uri) {
		// With no cache bound, the status line keeps its current text.
		if (audioCache != null)
			setStatusState(audioCache.getItemState(uri));
	}

	final void updateProgressFor(String uri) {
		if (audioCache != null) {
			int seekPos = audioCache.getPosition(uri);
			// Only a positive saved position moves the bar; 0 leaves the bar and time text as they
			// are.
			if (seekPos > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(seekPos);
					setCurrentTimeText(TimeFormatter.formatMillis(seekPos));
				}
			}
		}
	}	
	
	/**
	 * True shows pause and hides play; false does the reverse. A click on the container goes to
	 * the listener that matches the visible button.
	 */
	final void setPlayButtonsVisible(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Local files and live streams play directly. Downloadable items play from cache if pinned,
	 * stream in STREAM mode, or otherwise download and then play. The bar's position is saved as
	 * the item's position before starting, so playback resumes there. The service gets this
	 * playlist and is reset before any intent is sent.
	 */
	void playEpisode(PlayMode mode) {
		// Nothing happens unless a playlist exists and trackIndex is valid in it.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The service gets this playlist first, so the TRACK_INDEX on the intents below
				// refers to it.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Bundled assets and live streams skip the cache and play at once from the bar's
				// position.
				if (item.isAsset() || item.getSource().isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					// SEEK_TO carries the bar's progress in milliseconds, and the same value is
					// also saved in the cache.
					int seekPos = getSeekPosition();
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekPos);
					}
					setStatusState(CacheState.PLAYING);
					startPlaybackService(intent);
				} else if (!item.isAsset() && item.isDownloadable()) {
					if (audioCache == null) {
						Toast.makeText(Podcast14649_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						
					} else if (audioCache.isPinned(item.getUri())) {
						Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						int seekPos = getSeekPosition();
						intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
						audioCache.setPosition(item.getUri(), seekPos);
						// The status reads STREAMING if the service is already streaming this
						// file; otherwise it reads PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatusState(CacheState.STREAMING);
						} else {
							setStatusState(CacheState.PLAYING);
						}
						startPlaybackService(intent);
					} else if (mode == PlayMode.STREAM) {
						Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						int seekPos = getSeekPosition();
						intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
						audioCache.setPosition(item.getUri(), seekPos);
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
							setStatusState(CacheState.PLAYING);
						} else {
							setStatusState(CacheState.STREAMING);
						}
						startPlaybackService(intent);
					} else if (isDownloadable(item.getUri())) {
						String uri = item.getUri();
	    				if (uri != null && uri.length() > 0) {
	    					if (StorageChecker.isExternalStorageAvailable()) {
	    						audioCache.setPosition(item.getUri(), getSeekPosition());
	    						// The third argument is true, matching the AUTOPLAY true sent by
	    						// the download-and-play path, so the cache receiver starts
	    						// playback after DOWNLOADED.
	    						boolean success = audioCache.startDownload(uri, false, true);
	    						if (!success) {
	    							Toast.makeText(Podcast14649_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	    						}
	    					} else {
	    						Toast.makeText(Podcast14649_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	    					}
	    				}
					}
				}
			}
		}
	}

	/**
	 * Both listeners are created once; setPlayButtonsVisible swaps them on the buttons container.
	 */
	private PlayClickListener14649 playClickListener = new PlayClickListener14649(this);
	
	private PauseClickListener14649 pauseClickListener = new PauseClickListener14649(this);
	
	/**
	 * These same connection objects must be passed to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new EpisodePlaybackConnection3(this); 
	
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection4(this);

	/**
	 * Returns the bar's progress in milliseconds, or 0 when there is no bar.
	 */
	private int getSeekPosition() {
		SeekBar seekBar = getSeekBar();
		int seekPos = 0;
		if (seekBar != null) {
			seekPos = seekBar.getProgress();
		}
		return seekPos;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putInt("Track", trackIndex);
	}
	
	private Podcast14649_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14649_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast14649_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private RepeatingTask blinkTask = new RepeatingTask(new VisibilityToggleTask(this));
	
	final void startPositionUpdates() {
		if (blinkTask != null) 
			blinkTask.start();
	}
	
	/**
	 * Nothing happens, not even stopping blinkTask, until setCurrentTimeText has looked up
	 * currentTimeText.
	 */
	final void stopPositionUpdates() {
		if (blinkTask != null && currentTimeText != null) {
			blinkTask.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used by the cache receiver to post StateUpdater with a delay after a deletion.
	 */
	final Handler handler = new Handler();
	
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Posted by updateSeekBarFromService one second after it finds the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdater4(this);
	
	final void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		if (blinkTask != null) {
			// blinkTask is stopped before teardown; the background drawables are released after
			// super.onDestroy.
			blinkTask.stop();
		}
		super.onDestroy();
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean currentTrackLoaded = playlist.hasId(audioService.getPlaylistId());
				int currentTrackIndex = playlist.getCurrentIndex();  
				// For example, a shown track of 2 with current index 4 makes the item visible; a
				// current index of -1 or 2 hides it.
				gotoTrackItem.setVisible(currentTrackLoaded && (currentTrackIndex != -1 && currentTrackIndex != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Same rules as updateDownloadMenuItems, except that Cancel also shows for QUEUED and
		// everything hides when downloadOptionsEnabled is false.
		if (downloadOptionsEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentFileUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isAvailableForDownload = false;
			if (item != null) {
				isAvailableForDownload = item.isDownloadable() && !audioCache.isPinned(uri);
			}
			if (downloadItem != null) {
				boolean showDownload = isAvailableForDownload && isDownloadable(uri);  
				downloadItem.setVisible(showDownload);
			}
			
			if (cancelDownloadItem != null) {
				boolean showCancel = isAvailableForDownload && isQueuedOrDownloading(uri);
				cancelDownloadItem.setVisible(showCancel);
			}
			
			if (deleteItem != null) {
				boolean showDelete = item != null && item.isDownloadable() && audioCache.isPinned(getCurrentFileUri()); 
				deleteItem.setVisible(showDelete);
			}
		} else { 
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

        switch (item.getItemId()) {
			case CONTEXT_MENU_STREAM:
				// Forces streaming regardless of the preferred playMode.
				playEpisode(PlayMode.STREAM);
				break;
			case CONTEXT_MENU_REWIND:
				if (isCurrentTrackLoaded()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem firstItem = playlist.getCurrentItem();
						if (firstItem != null) {
							audioCache.setPosition(firstItem.getUri(), 0);
						}
					}
					SeekBar seekBar = getSeekBar();
                	if (seekBar != null && isCurrentTrackActive()) {
                		seekBar.setProgress(0);
                		setCurrentTimeText("0:00");
                	}
				}
				break;
			case CONTEXT_MENU_PAUSE:
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case CONTEXT_MENU_PLAY:
				// Uses the play mode read from preferences in onStart.
				playEpisode(playMode);
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFileUri());
				}
				break;
			case CONTEXT_MENU_STOP:
				if (isCurrentTrackLoaded()) {
					Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (audioCache != null) {
					// Download and autoplay, mirroring the AUTOPLAY true extra of the intent path
					// below.
					audioCache.startDownload(getCurrentFileUri(), false, true);
				} else {
		 			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		 			intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
		 			intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
		 			startService(intent);
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (audioCache != null) {
					audioCache.startDownload(getCurrentFileUri(), false, false);
				} else {
	 				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	 				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
	 				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
	 				startService(intent);
				}
				break;
			case CONTEXT_MENU_DELETE:
				if (audioCache != null) {
		    		audioCache.deleteFromCache(getCurrentFileUri());
		    	} else {
			 		Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			 		intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
			 		startService(intent);
		    	}
				break;
			default:
				result = super.onContextItemSelected(item);
        }
        return result;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast14649);
		
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If the colour cannot be parsed, IllegalArgumentException is caught and the
				// status keeps its default colour.
				status.setTextColor(ColorParser.parseHexColor("#ffffff"));
			} catch (IllegalArgumentException e) {
				// Ignore any parsing errors
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and their container are all registered, so a long press on any of them
			// opens the menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
        if (titleIndex == -1)
        	titleIndex = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14649");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeResolver.getResourceId(this, "button_grid"));
			if (titleIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14649_background_image);
		}
		
		// Restore the track shown before the activity was recreated
		if (savedInstanceState != null) {
			// onStart then takes the playlist and shows this trackIndex.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			// Get the details of the track to display
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast14649_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		LifecycleHelper.onCreate(this);
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without the cache service or a playlist, the menu holds only its header title.
			if (audioCache == null || playlist == null) return;

			AudioItem item = playlist.getItem(trackIndex);
			boolean isAvailableForDownload = false;

			if (item != null) {
				isAvailableForDownload = item.isDownloadable() && !audioCache.isPinned(getCurrentFileUri()); 
			}

			// Unpinned downloadable items get download, cancel and stream entries; other items get
			// Play.
			if (isAvailableForDownload) {
				if (downloadOptionsEnabled && isDownloadable(getCurrentFileUri())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentFileUri())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
								
				String uri = getCurrentFileUri(); 
				if (audioCache != null) {
					CacheState state = audioCache.getItemState(uri);
					// For example, a QUEUED or NONE state offers Stream, while PAUSED or
					// DOWNLOADED does not.
					boolean isStreamable = (state != CacheState.STREAMING 
							&& state != CacheState.DOWNLOADING
							&& state != CacheState.DOWNLOADED
							&& state != CacheState.PLAYING
							&& state != CacheState.PAUSED);
					if (isStreamable) {
						addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
					}
				}
				// isCurrentTrackActive being true guarantees audioService is non-null before
				// isPlaying is called.
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			} else if (audioService != null) {
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
 			} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
 				addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
 			}

			// Reads the field directly, so Rewind is offered only after the bar has been looked up
			// and has a positive position.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}

			// Delete is offered for any pinned file.
			if (audioCache.isPinned(getCurrentFileUri())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// The old playlist is kept if the manager has none, and a TRACK_INDEX of -1 keeps the
			// shown track.
			Playlist newPlaylist = Podcast14649_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
    		int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    		
    		if (newTrackIndex != -1) {
    			loadTrack(newTrackIndex);
    		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    	// Id 0 opens the about dialog; any other id goes to the superclass.
	    	case DIALOG_ABOUT_PODCAST14649:
	            dialog = AboutDialogFactory.createAboutDialog(this);
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    return dialog;
	}
	
	private static final int DIALOG_ABOUT_PODCAST14649 = 0;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		// A playlist is taken only when none is set, so one set by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast14649_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast14649_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A restored or already shown track wins; otherwise the intent's TRACK_INDEX is used
			// if it is not -1.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				// Get the details of the track to display
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		
		// Read again on each start, so a preference change applies on return from
		// PodcastPreferences.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binding starts with the START action and player type 2, and the binding flag blocks a
		// second bind before the connection completes.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; onStop unregisters it and clears the field
		// so the next start registers a new one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14649_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast14649_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast14649_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, filter);
			}
		}
		
		// Does nothing until both the bar and audioService are available.
		updateSeekBarFromService();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			// Saves to the same file name that the cache receiver's LOADED branch matches; without
			// a bound cache, a SAVE_CACHE intent carries it instead.
			audioCache.startSaving("Podcast14649_cache.dat");
		} else {
			// Save the cache info for the next time this activity is loaded
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14649_cache.dat");
			startService(intent);
		}

		// Unbinding also covers a bind that is still pending, and the service fields are cleared
		// so that later calls see no service.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBinding) {
			unbindService(audioCacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		// Cached views are dropped so they are looked up again after the next start.
		statusText = null;
		seekBar = null;
		
		LifecycleHelper.onStop(this);
	}
	
}
