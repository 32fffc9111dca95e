/*
 * An episode detail screen for one track of the current podcast playlist. It shows the track's
 * title, date, description and position, and offers play, pause, stream, download, cancel, rewind
 * and delete through the buttons, a context menu and the options menu. It keeps these in step with
 * two bound services: AudioService for playback, and AudioCacheService for downloads, saved
 * positions and per-URI cache states. onStart binds both services, registers three broadcast
 * receivers and syncs the seek bar; onStop saves the cache file, unbinds the services and
 * unregisters the receivers. mPlaylist and mCurrentTrack are the shared state from which the
 * receivers and menu handlers resolve the current URI.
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

public class Podcast14592_Episode extends SherlockActivity
{
	/**
	 * File name handed to the cache service in onStop; the cache receiver's LOADED branch checks
	 * for the same literal.
	 */
	private static final String CACHE_FILENAME="Podcast14592_cache.dat";

	/**
	 * Dialog id 0, which onCreateDialog maps to the about dialog.
	 */
	private static final int DIALOG_SORT=0;

	/**
	 * Package-visible and not assigned in this class except when onStop clears it; code that uses
	 * it mostly checks it for null first.
	 */
	AudioService mService;

	//Download service
	AudioCacheService mCacheService;

	Playlist mPlaylist;

	/**
	 * Index into mPlaylist of the shown track; -1 means none chosen yet. It is saved under "Track"
	 * in onSaveInstanceState.
	 */
	int mCurrentTrack=-1;

	/**
	 * -1 means not looked up yet. A negative result from getThemeId falls back to the app
	 * name as title.
	 */
	int mThemeIndex=-1;

	//Options menu items
	private MenuItem mGotoCurrentItem;

	/**
	 * Static, so it is shared by every instance; it gates the download menu entries in the context
	 * and options menus.
	 */
	private static boolean s_downloadEnabled=true;
	private MenuItem mDownloadItem;
	private MenuItem mCancelDownloadItem;
	private MenuItem mDeleteItem;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean mShareEnabled=false;

	private ImageView mBackgroundImage;

	private static ResourceHelper s_themeHelper=new ResourceHelper();

	TextView mCurrentTimeTextView;
	private TextView mTotalTimeTextView;
	private TextView mStatusTextView;

	SeekBar mSeekBar;
	/**
	 * Main-thread handler; the cache receiver posts the delayed status update after a deletion to
	 * it.
	 */
	final Handler mHandler=new Handler();

	ProgressBar mDownloadProgress;

	private ImageButton mPlayImageButton;
	private ImageButton mPauseImageButton;
	private View mButtonView;

	/**
	 * STREAM until onStart replaces it with the preference; the context menu's play entry passes
	 * it to startPlayback.
	 */
	PlayMode mPlayMode=PlayMode.STREAM;

	/** The blink phase of the current time while paused. */
	boolean blinkVisible;

	/**
	 * Single listener instances, so updatePlayButtons can switch the buttons container between
	 * them.
	 */
	private PlayClickListener14592 mPlayListener=new PlayClickListener14592(this, (byte) 0);
	private PauseClickListener14592 mPauseListener=new PauseClickListener14592(this, (byte) 0);

	boolean mPlayerBound;
	/**
	 * A binding flag is true from bindService until onStop; together with the bound flag it keeps
	 * onStart from binding twice, and onStop unbinds if either flag is set.
	 */
	private boolean mBindingPlayer;
	boolean mCacheBound;
	private boolean mBindingCache;
	private ServiceConnection mPlayerConnection=new PodcastEpisodeAudioServiceConnection(this);
	private ServiceConnection mCacheConnection=new EpisodeCacheConnection(this);

	/**
	 * Started when playback is paused and stopped by stopTimeBlink and onDestroy.
	 */
	private RepeatingTask mBlinkTask=new RepeatingTask(new EpisodeBlinkTask2(this));

	/**
	 * Posted one second later from syncPlayback while the service is playing.
	 */
	Runnable mTickTask=new EpisodeProgressUpdater2(this);

	private Podcast14592_Episode$AudioServiceReceiver mAudioServiceReceiver;
	private Podcast14592_Episode$FileDownloaderReceiver mFileDownloaderReceiver;
	private Podcast14592_Episode$AudioCacheServiceReceiver mAudioCacheServiceReceiver;

	final SeekBar getSeekBar()
	{
		// Looked up lazily because onStop clears the field; the next call finds the view again.
		if (mSeekBar==null)
			mSeekBar=(SeekBar)findViewById(R.id.seekbar);
		return mSeekBar;
	}

	final CacheState getStatusOr(final String filePath, final CacheState backup)
	{
		// NONE, or an unbound cache service, means nothing is known, so the backup is used.
		// Example: the cache says DOWNLOADED and the backup is PLAYING, so DOWNLOADED is returned.
		CacheState status=mCacheService!=null?mCacheService.getItemState(filePath):CacheState.NONE;
		if (status==CacheState.NONE)
			status=backup;
		return status;
	}

	/**
	 * Does nothing unless the playlist has an item at index. Otherwise it makes that index
	 * current, fills the text views, applies the cached status and saved position, and then
	 * replays the player's current state the same way the audio-service receiver does.
	 */
	void showTrack(int index)
	{
		if (mPlaylist!=null)
		{
			AudioItem item=mPlaylist.getItem(index);
			if (item!=null)
			{
				mCurrentTrack=index;
				String title=item.getTitle();
				String info=item.getDescription();

				String date="";
				if (item.getDate()!=null&&item.getDate().length()>0)
				{
					Date parsed=DateParser.parse(item.getDate());
					Date now=new Date();
					if (parsed!=null)
					{
						// The date is shown relative to now with minute resolution and abbreviated
						// units; a date that DateParser cannot read is shown as raw text.
						date=DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE|DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date=item.getDate();
					}
				}

				TextView titleView=(TextView)findViewById(R.id.title_text);
				if (titleView!=null)
					titleView.setText(title);

				TextView trackTextView=(TextView)findViewById(R.id.track_text);
				if (mCurrentTrack!=-1&&mPlaylist!=null)
				{
					// The shown index is 1-based: mCurrentTrack 0 in a 12-item playlist passes 1
					// and 12 to the x_of_y string.
					String description=getString(R.string.x_of_y, mCurrentTrack+1, mPlaylist.size());
					if (trackTextView!=null)
					{
						trackTextView.setText(description);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackTextView!=null)
						trackTextView.setVisibility(View.GONE);
				}

				TextView dateView=(TextView)findViewById(R.id.date_text);
				if (date!=null&&date.length()>0)
				{
					if (dateView!=null)
					{
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateView!=null)
					{
						dateView.setVisibility(View.GONE);
					}
				}

				TextView textView=(TextView)findViewById(R.id.description_text);
				if (textView!=null)
				{
					if (info!=null)
						textView.setText(info);
					else
						textView.setText(getString(R.string.no_description));
				}

				String artistText="";
				TextView artistHeading=(TextView)findViewById(R.id.artist_heading);
				View artistLine=(View)findViewById(R.id.artist_line);
				TextView artistTextView=(TextView)findViewById(R.id.artist_text);
				// artistText is the empty string here, so this test is false and the artist
				// heading, line and text are hidden.
				if (artistText.length()>0)
				{
					if (artistHeading!=null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine!=null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView!=null)
					{
						artistTextView.setText(artistText);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading!=null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine!=null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView!=null)
						artistTextView.setVisibility(View.GONE);
				}

				// The status and saved position come from the cache before the duration is
				// applied; with no cache service bound, both are skipped.
				refreshStatus(item.getUri());

				restoreProgress(item.getUri());
				// The duration is in seconds while the seek bar works in milliseconds: 1800 s
				// gives a max of 1,800,000.
				if (item.getDuration()>0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar()!=null)
						mSeekBar.setMax(item.getDuration()*1000);
				}

				updateGotoItem();
				updateDownloadItems();
				// Unlike the receiver, no track match is checked here, so the player's state is
				// applied to whichever track is now shown.
				if (mService!=null)
				{
					updatePlayButtons(mService.isPlaying());
					PlaybackState state=mService.getState();
					if (state==PlaybackState.Playing)
					{
						syncPlayback();
						stopTimeBlink();
						updateStatus(getStatusOr(getCurrentUri(), CacheState.PLAYING));
					}
					else if (state==PlaybackState.Paused)
					{
						startTimeBlink();
						updateStatus(CacheState.PAUSED);
					}
					else if (state==PlaybackState.Stopped)
					{
						resetProgress();
						stopTimeBlink();
						updateStatus(getStatusOr(getCurrentUri(), CacheState.STOPPED));
					}
					else if (state==PlaybackState.Preparing)
					{
						stopTimeBlink();
						if (mPlaylist!=null)
						{
							AudioItem currentItem=mPlaylist.getItem(mCurrentTrack);
							if (currentItem!=null&&currentItem.isRemote())
								if (mCacheService==null||!mCacheService.isPinned(currentItem.getUri()))
									showStatus(getString(R.string.buffering));
						}
					}
				}

				String label="Podcast ("+ActionBarHelper.getActivityTitle(this, mThemeIndex)+")";
			}
		}
	}

	/**
	 * startService makes the service a started one, so it keeps running after onStop unbinds. The
	 * service is bound only when it is not bound yet; otherwise the screen resyncs from the
	 * existing connection.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);

		if (!mPlayerBound)
		{
			mBindingPlayer=true;
			bindService(intent, mPlayerConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			syncPlayback();
		}
	}

	private static void addMenuItem(ContextMenu contextMenu, int id, int title)
	{
		// An item whose id is already in the menu is not added again.
		android.view.MenuItem item=contextMenu.findItem(id);
		if (item==null)
			contextMenu.add(Menu.NONE, id, Menu.NONE, title);
	}

	void updateStatus(final CacheState status)
	{
		if (mStatusTextView==null)
			mStatusTextView=(TextView)findViewById(R.id.status_text);
		if (mStatusTextView!=null)
		{
			// STOPPED and READY clear the status text; every other state shows its label.
			if (status==CacheState.STOPPED||status==CacheState.READY)
				mStatusTextView.setText("");
			else
				mStatusTextView.setText(status.getLabel(this));
		}
	}

	/**
	 * Requires a valid current index. Local items and assets play at once. A remote item that is
	 * not a live stream plays from the cache when pinned; when not pinned, it streams in STREAM
	 * mode or otherwise starts a download with autoplay. A remote live stream takes none of these
	 * branches.
	 */
	void startPlayback(final PlayMode playMode)
	{
		if (mPlaylist!=null&&mPlaylist.isValidIndex(mCurrentTrack))
		{
			if (mService!=null)
			{
				// The service receives this playlist before the PLAY intent, so TRACK_INDEX refers
				// to the same list.
				mService.setPlaylist(mPlaylist);
				mService.syncPlaylist();
				mService.setActive(true);
			}
			AudioItem info=mPlaylist.getItem(mCurrentTrack);
			if (info!=null)
			{
				if (!info.isRemote()||info.isAsset())
				{
					Intent intent=new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", mCurrentTrack);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					// The seek bar position in milliseconds goes out as SEEK_TO and is stored with
					// setPosition. restoreProgress and syncPlayback read it back through
					// getPosition as the resume point.
					int seekTo=getSeekPosition();
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

					if (mCacheService!=null)
						mCacheService.setPosition(info.getUri(), seekTo);
					updateStatus(CacheState.PLAYING);

					startAudioService(intent);
				}
				else if (!info.getSource().isLiveStream())
				{
					if (info.isRemote())
					{
						if (mCacheService!=null)
						{
							if (mCacheService.isPinned(info.getUri()))
							{
								Intent intent=new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", mCurrentTrack);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
								int seekTo=getSeekPosition();
								intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

								mCacheService.setPosition(info.getUri(), seekTo);
								// When the service is already streaming this track the status
								// reads STREAMING, otherwise PLAYING.
								if (mService!=null&&isCurrentTrack(mService.getCurrentItem().getUri())&&mService.isStreaming())
									updateStatus(CacheState.STREAMING);
								else
									updateStatus(CacheState.PLAYING);

								startAudioService(intent);
							}
							else
							{
								if (playMode==PlayMode.STREAM)
								{
									Intent intent=new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", mCurrentTrack);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
									int seekTo=getSeekPosition();
									intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

									mCacheService.setPosition(info.getUri(), seekTo);
									// The inverse of the pinned case: PLAYING only when the
									// service already plays this track from a local source,
									// otherwise STREAMING.
									if (mService!=null&&isCurrentTrack(mService.getCurrentItem().getUri())&&mService.isPlayingLocal())
										updateStatus(CacheState.PLAYING);
									else
										updateStatus(CacheState.STREAMING);

									startAudioService(intent);
								}
								else
								{
									// No new download starts when the cache already has the item
									// as QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
									if (isDownloadable(info.getUri()))
									{
										String uri=info.getUri();
										if (uri!=null&&uri.length()>0)
										{
											if (StorageChecker.isExternalStorageAvailable())
											{
												// The position is saved before the download so that
												// autoplay can later resume there.
												mCacheService.setPosition(info.getUri(), getSeekPosition());

												// The third argument true matches the
												// download-and-play context entry, whose intent
												// sends AUTOPLAY true; a false return is reported
												// with a toast.
												if (!mCacheService.startDownload(uri, false, true))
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
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	void updatePlayButtons(boolean playing)
	{
		if (mPlayImageButton==null)
			mPlayImageButton=(ImageButton)findViewById(R.id.play);
		if (mPauseImageButton==null)
			mPauseImageButton=(ImageButton)findViewById(R.id.pause);
		if (mButtonView==null)
			mButtonView=findViewById(R.id.buttons);
		// The container's click listener switches with the state, so tapping it pauses while
		// playing and plays otherwise.
		if (mButtonView!=null)
			mButtonView.setOnClickListener(playing?mPauseListener:mPlayListener);
		if (mPlayImageButton!=null)
			mPlayImageButton.setVisibility(playing?View.GONE:View.VISIBLE);
		if (mPauseImageButton!=null)
			mPauseImageButton.setVisibility(playing?View.VISIBLE:View.GONE);
	}

	private boolean isDownloadable(String item)
	{
		// False when no cache service is bound, so no download entry is offered then.
		boolean result=false;
		if (mCacheService!=null)
		{
			CacheState status=mCacheService.getItemState(item);
			if (status!=CacheState.QUEUED&&status!=CacheState.DOWNLOADING&&status!=CacheState.DOWNLOADED&&status!=CacheState.PLAYING)
				result=true;
		}
		return result;
	}

	private boolean isPlaylistActive()
	{
		// True when the service holds this screen's playlist, whatever track it is on;
		// isCurrentTrackActive also requires the service's index to be mCurrentTrack.
		return mService!=null&&mPlaylist!=null&&mPlaylist.isSamePlaylist(mService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String item)
	{
		boolean result=false;
		if (mCacheService!=null)
		{
			CacheState status=mCacheService.getItemState(item);
			if (status==CacheState.QUEUED||status==CacheState.DOWNLOADING)
				result=true;
		}
		return result;
	}

	private boolean isCurrentTrackActive()
	{
		return mService!=null&&mPlaylist!=null&&mPlaylist.isSamePlaylist(mService.getPlaylist())&&mService.getTrackIndex()==mCurrentTrack;
	}

	final boolean isCurrentTrack(final String item)
	{
		return item!=null&&item.length()>0&&item.equals(getCurrentUri());
	}

	final void pausePlayback()
	{
		// Pauses only when the service's playlist and track are the ones shown. PAUSED is stored
		// in the cache before the PAUSE intent is sent.
		if (mService!=null&&mPlaylist!=null&&(mPlaylist.isSamePlaylist(mService.getPlaylist())&&mService.getTrackIndex()==mCurrentTrack))
		{
			if (mCacheService!=null)
				mCacheService.putState(getCurrentUri(), CacheState.PAUSED);
			startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	final void showStatus(String status)
	{
		if (mStatusTextView==null)
			mStatusTextView=(TextView)findViewById(R.id.status_text);
		if (mStatusTextView!=null)
			mStatusTextView.setText(status);
	}

	private int getSeekPosition()
	{
		// 0 when there is no seek bar, so playback then starts from the beginning.
		return getSeekBar()!=null?mSeekBar.getProgress():0;
	}

	final void refreshStatus(String item)
	{
		if (mCacheService!=null)
		{
			CacheState status=mCacheService.getItemState(item);
			updateStatus(status);
		}
	}

	final String getCurrentUri()
	{
		// Returns an empty string without a playlist; the receivers skip empty URIs, so no
		// broadcast matches then.
		if (mPlaylist!=null)
		{
			AudioItem playlistInfo=mPlaylist.getItem(mCurrentTrack);
			return playlistInfo.getUri();
		}
		else
			return "";
	}

	final void restoreProgress(String item)
	{
		if (mCacheService!=null)
		{
			int seekTo=mCacheService.getPosition(item);
			// Only a positive saved position is applied; 0 leaves the seek bar where it is.
			if (seekTo>0&&getSeekBar()!=null)
			{
				mSeekBar.setProgress(seekTo);
				setCurrentTime(TimeFormatter.formatMillis(seekTo));
			}
		}
	}

	final void updateGotoItem()
	{
		if (mGotoCurrentItem!=null)
		{
			boolean oldVisible=mGotoCurrentItem.isVisible();
			// Visible when the player is bound, a track is shown, the service holds this playlist,
			// and the playlist's current index points at another track; the menu is invalidated
			// only when the visibility changes.
			boolean newVisible=mService!=null&&mCurrentTrack!=-1&&isPlaylistActive()&&(mPlaylist==null||mPlaylist.getCurrentIndex()!=mCurrentTrack);
			if (oldVisible!=newVisible)
			{
				mGotoCurrentItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String timeString)
	{
		if (mTotalTimeTextView==null)
			mTotalTimeTextView=(TextView)findViewById(R.id.time_total);
		if (mTotalTimeTextView!=null)
			mTotalTimeTextView.setText(timeString);
	}

	final void updateDownloadItems()
	{
		boolean changed=false;
		if (mCacheService!=null&&mPlaylist!=null)
		{
			String uri=getCurrentUri();
			AudioItem item=mPlaylist.getItem(mCurrentTrack);
			// localMount means a remote item the cache has not pinned: it can be downloaded or
			// cancelled, but not deleted.
			boolean localMount=item!=null&&item.isRemote()&&!mCacheService.isPinned(uri);

			if (mDownloadItem!=null)
			{
				boolean oldDownloadVisible=mDownloadItem.isVisible();
				boolean newDownloadVisible=localMount&&isDownloadable(uri);
				if (oldDownloadVisible!=newDownloadVisible)
				{
					mDownloadItem.setVisible(newDownloadVisible);
					changed=true;
				}
			}
			if (mCancelDownloadItem!=null)
			{
				boolean oldCancelVisible=mCancelDownloadItem.isVisible();
				// Here cancel shows only for DOWNLOADING; onPrepareOptionsMenu also shows it for
				// QUEUED.
				boolean newCancelVisible=localMount&&mCacheService!=null&&mCacheService.getItemState(uri)==CacheState.DOWNLOADING;
				if (oldCancelVisible!=newCancelVisible)
				{
					mCancelDownloadItem.setVisible(newCancelVisible);
					changed=true;
				}
			}
			if (mDeleteItem!=null)
			{
				boolean oldVisible=mDeleteItem.isVisible();
				boolean newVisible=item!=null&&item.isRemote()&&mCacheService.isPinned(uri);
				if (oldVisible!=newVisible)
				{
					mDeleteItem.setVisible(newVisible);
					changed=true;
				}
			}
		}
		else
		{
			if (mDownloadItem!=null&&mDownloadItem.isVisible())
			{
				mDownloadItem.setVisible(false);
				changed=true;
			}
			if (mCancelDownloadItem!=null&&mCancelDownloadItem.isVisible())
			{
				mCancelDownloadItem.setVisible(false);
				changed=true;
			}
			if (mDeleteItem!=null&&mDeleteItem.isVisible())
			{
				mDeleteItem.setVisible(false);
				changed=true;
			}
		}
		// The menu is invalidated only when at least one visibility changed, which avoids
		// rebuilding it on every progress broadcast.
		if (changed)
			invalidateOptionsMenu();
	}

	final void setCurrentTime(String timeString)
	{
		if (mCurrentTimeTextView==null)
			mCurrentTimeTextView=(TextView)findViewById(R.id.time_current);
		if (mCurrentTimeTextView!=null)
			mCurrentTimeTextView.setText(timeString);
	}

	final void resetProgress()
	{
		if (mSeekBar==null)
			mSeekBar=(SeekBar)findViewById(R.id.seekbar);
		if (mSeekBar!=null)
			mSeekBar.setProgress(0);
		// Used when playback stops or the shown track is not the one playing.
		setCurrentTime("0:00");
	}

	/**
	 * Looks up the seek bar again on each call. If the service is prepared on this playlist and
	 * track, it copies the duration and position from the service and schedules the tick while
	 * playing; otherwise it shows the position saved in the cache. It does nothing while the
	 * player service is unbound.
	 */
	final void syncPlayback()
	{
		mSeekBar=(SeekBar)findViewById(R.id.seekbar);
		if (mSeekBar!=null&&mService!=null)
		{
			// The same test as isCurrentTrackActive; it also decides later whether the pause
			// button can show.
			boolean showPause=mService!=null&&mPlaylist!=null&&mPlaylist.isSamePlaylist(mService.getPlaylist())&&mService.getTrackIndex()==mCurrentTrack;
			if (mService.isPrepared()&&showPause)
			{
				mSeekBar.setMax(mService.getDuration());

				int currentTime=mService.getPosition();
				if (currentTime>0)
				{
					mSeekBar.setProgress(currentTime);
					setCurrentTime(TimeFormatter.formatMillis(currentTime));
				}
				else
				{
					mSeekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				// Both the duration and the position come from the service in milliseconds here,
				// unlike showTrack, which works from seconds.
				int totalTime=mService.getDuration();
				if (totalTime>0)
					setTotalTime(TimeFormatter.formatMillis(totalTime));
				else
					setTotalTime("0:00");

				// The tick task first runs one second later; it is posted on the seek bar's view,
				// so it runs on the UI thread.
				if (mService.isPlaying())
					mSeekBar.postDelayed(mTickTask, 1000);
			}
			else
			{
				AudioItem item=null;
				if (mPlaylist!=null)
					item=mPlaylist.getItem(mCurrentTrack);
				if (mCacheService!=null&&item!=null)
				{
					int seekTo=mCacheService.getPosition(item.getUri());
					if (seekTo>0)
					{
						mSeekBar.setProgress(seekTo);
						setCurrentTime(TimeFormatter.formatMillis(seekTo));
					}
					else
					{
						mSeekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					mSeekBar.setProgress(0);
				}
			}
			// A new listener is attached on every sync.
			mSeekBar.setOnSeekBarChangeListener(new PodcastEpisodeSeekBarListener(this));

			updatePlayButtons(mService.isPlaying()&&showPause);
		}
	}

	/**
	 * Paused state makes the current time blink; stopTimeBlink stops the blink.
	 */
	final void startTimeBlink()
	{
		if (mBlinkTask!=null)
		{
			mBlinkTask.start();
		}
	}

	final void stopTimeBlink()
	{
		// The blink is stopped only once the time view has been found. Making the view visible
		// again keeps it from being left in a hidden blink phase.
		if (mBlinkTask!=null&&mCurrentTimeTextView!=null)
		{
			mBlinkTask.stop();
			mCurrentTimeTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The lifecycle helper runs before finish, so it sees the activity before it closes.
		LifecycleHelper.onBackPressed(this);
		finish();
	}

	/**
	 * The ids 11 to 19 are the ones onCreateContextMenu adds: 11 download and play, 12 download,
	 * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled=true;
		switch (item.getItemId())
		{
		case 18:
			if (isPlaylistActive())
			{
				// Rewind seeks the service to 0 and resets the saved position of the playlist's
				// current item. The seek bar resets only when the shown track is the active one.
				mService.seekTo(0);
				if (mCacheService!=null&&mPlaylist!=null)
				{
					AudioItem playlistInfo=mPlaylist.getCurrentItem();
					if (playlistInfo!=null)
					{
						mCacheService.setPosition(playlistInfo.getUri(), 0);
					}
				}
				if (getSeekBar()!=null&&isCurrentTrackActive())
				{
					mSeekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 16:
			if (isCurrentTrackActive())
				pausePlayback();
			break;
		case 14:
			// Stream always passes STREAM, whatever the play-mode preference; id 15 uses mPlayMode
			// instead.
			startPlayback(PlayMode.STREAM);
			break;
		case 11:
			if (mCacheService!=null)
			{
				mCacheService.startDownload(getCurrentUri(), false, true);
			}
			else
			{
				// Without a bound cache service, the download is requested through a DOWNLOAD
				// intent; AUTOPLAY true here corresponds to the third startDownload argument
				// above.
				Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12:
			if (mCacheService!=null)
			{
				mCacheService.startDownload(getCurrentUri(), false, false);
			}
			else
			{
				Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			if (mCacheService!=null)
			{
				mCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 17:
			if (isPlaylistActive())
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			break;
		case 15:
			startPlayback(mPlayMode);
			break;
		case 19:
			if (mCacheService!=null)
			{
				// Deletion goes through the bound cache service when available, otherwise through
				// a DELETE intent; the result comes back as a DELETED broadcast.
				mCacheService.deleteFromCache(getCurrentUri());
			}
			else
			{
				Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			handled=super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast14592);

		TextView statusTextView=(TextView)findViewById(R.id.status_text);
		if (statusTextView!=null)
		{
			try
			{
				// If the colour cannot be parsed, the exception is ignored and the layout's own
				// text colour stays.
				statusTextView.setTextColor(ColorParser.parseHexColor("#ffffff"));
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		if (mPlayImageButton==null)
			mPlayImageButton=(ImageButton)findViewById(R.id.play);
		if (mPlayImageButton!=null)
		{
			mPlayImageButton.setOnClickListener(mPlayListener);
			registerForContextMenu(mPlayImageButton);
		}
		if (mPauseImageButton==null)
			mPauseImageButton=(ImageButton)findViewById(R.id.pause);
		if (mPauseImageButton!=null)
		{
			mPauseImageButton.setOnClickListener(mPauseListener);
			registerForContextMenu(mPauseImageButton);
		}
		if (mButtonView==null)
			mButtonView=findViewById(R.id.buttons);
		if (mButtonView!=null)
			registerForContextMenu(mButtonView);

		// The theme index is looked up once per instance; a negative result makes the title fall
		// back to the app name.
		if (mThemeIndex==-1)
			mThemeIndex=ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14592");

		ActionBar actionBar=getSupportActionBar();
		if (actionBar!=null)
		{
			ActionBarHelper.setupActionBar(actionBar, true, s_themeHelper.getResourceId(this, "button_grid"));
			if (mThemeIndex>=0)
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, mThemeIndex));
			else
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}

		mBackgroundImage=(ImageView)findViewById(R.id.background_image);
		if (mBackgroundImage!=null)
		{
			ImageHelper.loadImage(mBackgroundImage, getResources(), R.drawable.podcast14592_background_image);
		}

		if (savedInstanceState!=null)
		{
			// Bundle.getInt returns 0 when "Track" is missing.
			mCurrentTrack=savedInstanceState.getInt("Track");
			if (mPlaylist!=null&&mCurrentTrack!=-1)
				showTrack(mCurrentTrack);
		}
		if (mPlaylist!=null&&mCurrentTrack==-1)
		{
			Intent intent=getIntent();
			if (intent!=null)
			{
				// TRACK_INDEX here is a plain key, unlike the prefixed extras the services use.
				int track=intent.getIntExtra("TRACK_INDEX", -1);

				mPlaylist=Podcast14592_PlaylistManager.getCurrentPlaylist();

				showTrack(track);
			}
		}

		LifecycleHelper.onCreate(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Entries are added only while a cache service and a playlist are present; otherwise the menu
	 * has only its header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, menuInfo);

		if (contextMenu!=null)
		{
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

			if (mCacheService!=null&&mPlaylist!=null)
			{
				AudioItem item=mPlaylist.getItem(mCurrentTrack);
				boolean localMount=item!=null&&item.isRemote()&&!mCacheService.isPinned(getCurrentUri());
				if (localMount)
				{
					// Download entries need the static switch and a cache state that allows
					// downloading; cancel appears for QUEUED or DOWNLOADING.
					if (s_downloadEnabled&&isDownloadable(getCurrentUri()))
					{
						addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri()))
						addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);

					String item2=getCurrentUri();
					boolean localMount2;

					// Stream is offered unless the cache already reports STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED for this URI.
					CacheState status=mCacheService!=null?mCacheService.getItemState(item2):CacheState.NONE;
					if (status==CacheState.STREAMING||status==CacheState.DOWNLOADING||status==CacheState.DOWNLOADED||status==CacheState.PLAYING||status==CacheState.PAUSED)
						localMount2=false;
					else
						localMount2=true;
					if (localMount2)
						addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);

					if (isCurrentTrackActive()&&mService.isPlaying())
						addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
				}
				else
				{
					if (mService!=null)
					{
						if (!isCurrentTrackActive()||!mService.isPlaying())
							addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
						if (isCurrentTrackActive()&&mService.isPlaying())
							addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
					}
					else
					{
						if (!isCurrentTrackActive()||!mService.isPlaying())
							addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
					}
				}
				// Stop is shown when the active track is playing or paused.
				if (isCurrentTrackActive()&&(mService.isPlaying()||mService.isPaused()))
					addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);

				// Rewind uses the mSeekBar field directly; it is offered only once the position is
				// past 0.
				if (mSeekBar!=null&&mSeekBar.getProgress()>0)
					addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);

				// Delete is offered for any pinned URI, whether or not the item is remote.
				if (mCacheService.isPinned(getCurrentUri()))
					addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialogBox;
		switch (id)
		{
		// Id 0 builds the about dialog; other ids go to the superclass.
		case DIALOG_SORT:
			dialogBox=AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialogBox=super.onCreateDialog(id);
		}
		return dialogBox;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater=getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The item references are kept for updateGotoItem, updateDownloadItems and
		// onPrepareOptionsMenu; they stay null until the menu is inflated.
		mGotoCurrentItem=menu.findItem(R.id.goto_current_track);
		mDownloadItem=menu.findItem(R.id.download);
		mCancelDownloadItem=menu.findItem(R.id.cancel_download);
		mDeleteItem=menu.findItem(R.id.delete);

		if (mShareEnabled)
		{
			MenuItem shareItem=menu.findItem(R.id.share);
			if (shareItem!=null)
			{
				ShareActionProvider shareItemProvider=(ShareActionProvider)shareItem.getActionProvider();
				if (shareItemProvider!=null)
				{
					shareItemProvider.setShareHistoryFileName("share_history.xml");
					String name="";

					if (mPlaylist!=null)
					{
						AudioItem index=mPlaylist.getItem(mCurrentTrack);
						if (index!=null)
						{
							name=index.getTitle();
							String artist=index.getArtist();
							String album=index.getAlbum();
							String date=index.getDate();

							boolean hasArtist=artist!=null&&artist.length()>0;
							boolean hasAlbum=album!=null&&album.length()>0;
							boolean hasDate=date!=null&&date.length()>0;

							// Builds "title (artist, album, date) uri". Example: title T, artist
							// A, no album and a date that parses gives "T (A, <formatted date>)
							// uri". A date that does not parse is left out, but the parentheses
							// stay.
							if (hasArtist||hasAlbum||hasDate)
							{
								name=name+" (";
								if (hasArtist)
								{
									name=name+artist;
									if (hasAlbum)
										name=name+", "+album;
									if (hasDate)
									{
										Date parsedDate=DateParser.parse(date);
										if (parsedDate!=null)
											name=name+", "+DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
								else if (hasAlbum)
								{
									name=name+album;
									if (hasDate)
									{
										Date parsedDate=DateParser.parse(date);
										if (parsedDate!=null)
											name=name+", "+DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
								else if (hasDate)
								{
									Date parsedDate=DateParser.parse(date);
									if (parsedDate!=null)
										name=name+DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
								}
								name=name+")";
							}
							name=name+" ";
							name=name+index.getUri();
						}
					}
					else
						name=getTitle().toString();

					Intent shareIntent=new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, name));
					shareItemProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// The common items are added after the share item has been handled, so removing share does
		// not affect them.
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		if (mBlinkTask!=null)
			mBlinkTask.stop();
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// The image's drawables are released after super.onDestroy, and the field is cleared.
		if (mBackgroundImage!=null)
		{
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage=null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent!=null)
		{
			setIntent(intent);
			// A null playlist from the manager keeps the current one; a track index of -1 leaves
			// the shown track unchanged.
			Playlist playlist=Podcast14592_PlaylistManager.getCurrentPlaylist();
			if (playlist!=null)
				mPlaylist=playlist;

			int track=intent.getIntExtra("TRACK_INDEX", -1);
			if (track!=-1)
				showTrack(track);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled=true;
		switch (item.getItemId())
		{
		case R.id.goto_current_track:
			if (mPlaylist!=null)
			{
				// -1 means the playlist has no current item, which is reported with a toast.
				int nowPlaying=mPlaylist.getCurrentIndex();
				if (nowPlaying!=-1)
				{
					showTrack(nowPlaying);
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
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.stop:
			if (isPlaylistActive())
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			break;
		case R.id.rewind:
			if (isPlaylistActive())
			{
				mService.seekTo(0);
				if (mCacheService!=null&&mPlaylist!=null)
				{
					AudioItem playlistInfo=mPlaylist.getCurrentItem();
					if (playlistInfo!=null)
					{
						mCacheService.setPosition(playlistInfo.getUri(), 0);
					}
				}
				if (getSeekBar()!=null&&isCurrentTrackActive())
				{
					mSeekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.download:
			if (mCacheService!=null)
			{
				mCacheService.startDownload(getCurrentUri(), false, false);
			}
			else
			{
				Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (mCacheService!=null)
			{
				mCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.delete:
			if (mCacheService!=null)
			{
				mCacheService.deleteFromCache(getCurrentUri());
			}
			else
			{
				Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item))
			{
				handled=super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Runs each time the menu is prepared and sets every item's visibility directly. Goto shows
	 * when the service holds this playlist and its current index is set and differs from the shown
	 * track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (mGotoCurrentItem!=null)
		{
			if (mPlaylist!=null&&mService!=null)
			{
				boolean plistActive=mPlaylist.isSamePlaylist(mService.getPlaylist());
				int current=mPlaylist.getCurrentIndex();
				boolean newVisible=plistActive&&current!=-1&&current!=mCurrentTrack;
				mGotoCurrentItem.setVisible(newVisible);
			}
			else
			{
				mGotoCurrentItem.setVisible(false);
			}
		}

		if (s_downloadEnabled&&mCacheService!=null&&mPlaylist!=null)
		{
			String uri=getCurrentUri();
			AudioItem item=mPlaylist.getItem(mCurrentTrack);
			boolean localMount=item!=null&&item.isRemote()&&!mCacheService.isPinned(uri);
			if (mDownloadItem!=null)
			{
				mDownloadItem.setVisible(localMount&&isDownloadable(uri));
			}
			if (mCancelDownloadItem!=null)
			{
				// Cancel is shown for QUEUED as well as DOWNLOADING here, unlike in
				// updateDownloadItems.
				mCancelDownloadItem.setVisible(localMount&&isQueuedOrDownloading(uri));
			}
			if (mDeleteItem!=null)
			{
				mDeleteItem.setVisible(item!=null&&item.isRemote()&&mCacheService.isPinned(uri));
			}
		}
		else
		{
			if (mDownloadItem!=null)
			{
				mDownloadItem.setVisible(false);
			}
			if (mCancelDownloadItem!=null)
			{
				mCancelDownloadItem.setVisible(false);
			}
			if (mDeleteItem!=null)
			{
				mDeleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle)
	{
		super.onSaveInstanceState(outBundle);
		// Stores the index that onCreate reads back from the bundle under the same key.
		outBundle.putInt("Track", mCurrentTrack);
	}

	/**
	 * Loads the playlist and shows a track from the field or from the intent. It then reads the
	 * play mode, binds both services unless they are bound or binding, registers the three
	 * receivers, and calls syncPlayback last.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		if (mPlaylist==null)
		{
			mPlaylist=Podcast14592_PlaylistManager.getCurrentPlaylist();
			mPlaylist=Podcast14592_PlaylistManager.getCurrentPlaylist();
		}
		if (mPlaylist!=null)
		{
			if (mCurrentTrack!=-1)
				showTrack(mCurrentTrack);
			else
			{
				Intent intent=getIntent();
				if (intent!=null)
				{
					int track=intent.getIntExtra("TRACK_INDEX", -1);
					if (track!=-1)
						showTrack(track);
				}
			}
		}

		mPlayMode=PodcastPreferences.getDefaultPlayMode(this);

		// The START intent is only bound, not started; playback later uses startService through
		// startAudioService.
		if (!mPlayerBound&&!mBindingPlayer)
		{
			mBindingPlayer=true;

			Intent intent=new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

			bindService(intent, mPlayerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!mCacheBound&&!mBindingCache)
		{
			mBindingCache=true;

			Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			bindService(intent, mCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered at most once per start; onStop clears them so
		// the next onStart registers them again.
		if (mAudioServiceReceiver==null)
		{
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver=new Podcast14592_Episode$AudioServiceReceiver(this);
			if (mAudioServiceReceiver!=null)
				registerReceiver(mAudioServiceReceiver, intentFilter);
		}

		if (mFileDownloaderReceiver==null)
		{
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mFileDownloaderReceiver=new Podcast14592_Episode$FileDownloaderReceiver(this);
			if (mFileDownloaderReceiver!=null)
				registerReceiver(mFileDownloaderReceiver, intentFilter);
		}

		if (mAudioCacheServiceReceiver==null)
		{
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioCacheServiceReceiver=new Podcast14592_Episode$AudioCacheServiceReceiver(this);
			if (mAudioCacheServiceReceiver!=null)
				registerReceiver(mAudioCacheServiceReceiver, intentFilter);
		}

		// Binding completes asynchronously, so mService is usually still null here and
		// syncPlayback does nothing until the connection calls back.
		syncPlayback();
	}

	/**
	 * Saves the cache under CACHE_FILENAME, through the bound service or a SAVE_CACHE intent. It
	 * then unbinds both services, clears their fields, unregisters the receivers and drops the
	 * cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (mCacheService!=null)
		{
			mCacheService.startSaving(CACHE_FILENAME);
		}
		else
		{
			Intent intent=new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", CACHE_FILENAME);
			startService(intent);
		}

		// A connection still in progress is also unbound, and both flags reset, so onStart can
		// bind again.
		if (mPlayerBound||mBindingPlayer)
		{
			unbindService(mPlayerConnection);
			mPlayerBound=false;
			mBindingPlayer=false;
			mService=null;
		}

		if (mCacheBound||mBindingCache)
		{
			unbindService(mCacheConnection);
			mCacheBound=false;
			mBindingCache=false;
			mCacheService=null;
		}

		if (mAudioServiceReceiver!=null)
		{
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver=null;
		}
		if (mFileDownloaderReceiver!=null)
		{
			unregisterReceiver(mFileDownloaderReceiver);
			mFileDownloaderReceiver=null;
		}
		if (mAudioCacheServiceReceiver!=null)
		{
			unregisterReceiver(mAudioCacheServiceReceiver);
			mAudioCacheServiceReceiver=null;
		}

		if (mStatusTextView!=null)
			mStatusTextView=null;

		// With the view fields cleared, getSeekBar and showStatus look the views up again after
		// the next onStart.
		if (mSeekBar!=null)
			mSeekBar=null;

		LifecycleHelper.onStop(this);
	}

}
