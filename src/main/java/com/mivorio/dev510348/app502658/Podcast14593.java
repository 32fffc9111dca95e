/*
 * Shows a podcast playlist as a list and drives playback and downloads through two bound services,
 * AudioService and AudioCacheService. On creation the playlist is either built directly from
 * resource arrays or, when it is expandable, requested from Podcast14593_PlaylistManager, whose
 * broadcasts hand it back through the receivers registered in onStart. onStart binds both services
 * and registers four receivers. onStop saves the playlist, cancels the cache refresh, unbinds and
 * unregisters, so the shared fields audioService, audioCache and seekBar are only dependable
 * between the two calls. List taps open the episode screen, the menus and transport buttons send
 * intents to the services, and track details load in background tasks and survive recreation
 * through the saved instance state.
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
 * onClick dispatches on the view id for the transport buttons and the shuffle and repeat
 * indicators.
 */
public class Podcast14593 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids for showDialog: onCreateDialog builds the dialog for each id, and onPrepareDialog
	 * fills it each time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group, while the item id
	 * carries the row position.
	 */
	private static final int TRACK_CONTEXT_SET_AS_RINGTONE_GROUP_ID = 1;
	private static final int TRACK_CONTEXT_SET_AS_NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int TRACK_CONTEXT_SET_AS_ALARM_SOUND_GROUP_ID = 3;
	private static final int TRACK_SHARE_GROUP_ID = 4;
	private static final int TRACK_CONTEXT_SHOW_DETAILS_GROUP_ID = 6;
	private static final int CACHE_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int CACHE_DOWNLOAD_GROUP_ID = 12;
	private static final int CACHE_DOWNLOAD_CANCEL_GROUP_ID = 13;
	private static final int TRACK_STREAM_GROUP_ID = 14;
	private static final int TRACK_CONTEXT_PLAY_GROUP_ID = 15;
	private static final int TRACK_CONTEXT_PAUSE_GROUP_ID = 16;
	private static final int TRACK_CONTEXT_STOP_GROUP_ID = 17;
	private static final int TRACK_CONTEXT_REWIND_GROUP_ID = 18;
	private static final int AUDIO_DELETE_GROUP_ID = 19;

	/**
	 * The inflated track info layout; onPrepareDialog fills its fields and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * True from the cache bindService call in onStart until the unbind in onStop or
	 * releaseCacheState; together with cacheBound it prevents a second bind.
	 */
	private boolean cacheBinding;

	/**
	 * Static, so it is shared by every instance; the context menu offers download items only while
	 * it is true.
	 */
	private static boolean cacheMenuEnabled = true;
	private static ResourceHelper resourceHelper = new ResourceHelper();
	/**
	 * -1 means the theme hasn't been read yet; onCreate then gets it from ActionBarHelper.
	 */
	int themeId = -1;

	CacheStore cacheStore;
	/**
	 * The playlist the list shows; it stays null until it is built or delivered by the playlist
	 * manager, so its users check for null.
	 */
	Playlist playlist;

	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * setRepeatMode reuses this one toast and replaces its text, so quick repeated taps update a
	 * single message.
	 */
	private Toast toast = null;
	/**
	 * audioBound and audioBinding together guard the audio bindService calls; onStop unbinds when
	 * either is set.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;
	/**
	 * Null while the service is unbound and set back to null in onDestroy; each use checks it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCache;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView trackTitleText;

	/**
	 * The ringtone, notification and alarm context actions run only when their flag is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu.
	 */
	private boolean shareMenuEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Saved across recreation; onCreate also reads it to choose how old a saved playlist may be.
	 */
	boolean showingTrackInfo;

	/**
	 * Created with the activity, so posted runnables run on the UI thread;
	 * cancelPendingTrackInfoTasks empties its queue.
	 */
	private final Handler handler = new Handler();

	/**
	 * The item whose details are being fetched. It is non-null while a fetch is pending and is
	 * saved in the instance state, so a recreated activity knows a fetch was under way.
	 */
	AudioItem gettingTrackItem;
	/**
	 * The running details task; onDestroy cancels it.
	 */
	Cancellable trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private String statusText;
	private ImageView backgroundImage;

	/**
	 * The same connection objects have to be passed to bindService and later to unbindService.
	 */
	private ServiceConnection audioConnection = new PodcastPlayerConnection(this);

	private ServiceConnection cacheConnection = new PodcastCacheConnection(this);
	private Podcast14593$AudioServiceReceiver audioServiceReceiver;
	private Podcast14593$SetRingtoneReceiver ringtoneReceiver;
	private Podcast14593$PlaylistManagerReceiver playlistManagerReceiver;
	boolean cacheBound;
	private Podcast14593$AudioCacheServiceReceiver audioCacheReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * At most one refresh task runs: startCacheRefresh cancels the previous one, and onStop
	 * cancels the current one.
	 */
	CacheRefreshTask cacheRefreshTask;
	/**
	 * The list scroll state, captured in onSaveInstanceState, restored in onRestoreInstanceState,
	 * and applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * True when refresh progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the progress once the item is created.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources describe a playlist that the playlist manager expands; such a
	 * playlist is then loaded, saved and refreshed through that service.
	 */
	private boolean playlistExpandable;

	/**
	 * Added to each list position to get a playlist index; this class never assigns it, so
	 * positions and indexes are equal.
	 */
	private int listOffset;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The vertical scroll of the details text, saved with the instance state; resetTrackInfoScroll
	 * sets it back to 0.
	 */
	int trackInfoScrollY;

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;
	private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkTask2(this));

	Runnable progressUpdater = new PodcastProgressUpdater2(this);

	/**
	 * Reset to false in onCreate; while true, bindListAdapter plays track 0 once both the playlist
	 * and the service are available.
	 */
	boolean autoStartPending;

	///////////////////////////////////////////////////////////////////////////
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater inflater;

		// The framework keeps each managed dialog after it is first created, so only fixed parts
		// are set here and the contents are filled in onPrepareDialog.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			inflater = LayoutInflater.from(this);
			// The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
			// reach its fields after the dialog is built.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.track_info_dialog_title))
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
			dialog = alertDialog;
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.getting_track_info));
			// Indeterminate because the fetch reports no progress; cancelling the dialog calls
			// ProgressDialogCancelListener.
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/////////////////////////////////////////////////////////////////////////////
	private String describeItem(AudioItem audioItem) {
		// Builds the "listening to" text for an item: the title, then album, artist and date in
		// parentheses as far as they are present, then the URI. For example, title T with artist A
		// and a date but no album gives "T (A, <date>) <uri>". An item without a title gives only
		// its URI, and a null item gives an empty track inside the same format string.
		String track = "";
		String item = "";
		String album = "";
		String artist = "";
		String date = "";
		boolean hasAlbum = false;
		boolean hasArtist = false;
		boolean hasDate = false;

		if (audioItem != null) {
			track = audioItem.getTitle();
			if (track != null && track.length() > 0) {
				album = audioItem.getAlbum();
				artist = audioItem.getArtist();
				date = audioItem.getDate();
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasDate = date != null && date.length() > 0;
				if (hasAlbum || hasArtist || hasDate) {
					// The parenthesised part joins only the fields that are present, with ", "
					// between them, so no dangling separators appear.
					track += " ("; //$NON-NLS-1$
					if (hasAlbum) {
						track += album;
						if (hasArtist)
							track += ", " + artist; //$NON-NLS-1$
						// DateParser turns the stored date into a Date, which DateUtils formats as
						// an abbreviated date without time.
						if (hasDate)
							track += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); //$NON-NLS-1$
					}
					else if (hasArtist) {
						track += artist;
						if (hasDate)
							track += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); //$NON-NLS-1$
					}
					else if (hasDate)
						track += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					track += ")";
				}

				// At this point track holds at least the title, so a space always separates it
				// from the URI.
				if (track.length() > 0)
					track += " ";
				track += audioItem.getUri();
			}
			else {
				// Without a title the text is the URI alone, or empty when the URI is missing too.
				track = audioItem.getUri();
				if (track != null && track.length() > 0)
					track = audioItem.getUri();
				else
					track = "";
			}
		}

		// The track text, even an empty one, is the argument of the listening_to format string.
		item = getString(R.string.listening_to, track);
		return item;
	}

	private void setItemAsSound(int position, int type) {

		// Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
		// sound, and reports each failed precondition in a toast. External storage must be
		// mounted, the index must be valid, and the track must not be a live stream.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			AudioItem audioItem = null;
			String soundBoardDataFolder;

			if (this.playlist != null) {
				if (this.playlist.isValidIndex(position))
					audioItem = this.playlist.getItem(position);

				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						// getSoundTypeName throws IllegalArgumentException for any type except the
						// three RingtoneManager constants, so type must be one of them here.
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// A ringtone can't be set on a device without a phone radio.
						boolean onCellular = true;
						TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having a phone radio; only
						// PHONE_TYPE_NONE blocks ringtones, while notification and alarm sounds
						// are still allowed.
						if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
							onCellular = false;
						if (!onCellular && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							// The service receives the item, the playlist's folder and the
							// RingtoneManager type as extras.
							soundBoardDataFolder = this.playlist.getFolder();
							Intent ringtoneServiceIntent = new Intent(this, SetRingtoneService.class);
							ringtoneServiceIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", audioItem);
							ringtoneServiceIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", soundBoardDataFolder);
							ringtoneServiceIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(ringtoneServiceIntent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView textView;
		String text;
		View heading;
		View line;
		ScrollView scrollView;
		// Runs each time showDialog is called: the GETTING_TRACK_INFO case starts a fetch, and the
		// TRACK_INFO case copies the fetched fields into the view.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:

				AudioItem audioItem = gettingTrackItem;
				if (audioItem != null) {
					// Live streams go to StreamInfoTask with their URI, and other items go to a
					// metadata task. Each task reports to its callback and is kept in
					// trackInfoTask so onDestroy can cancel it.
					if (audioItem.getSource().isLiveStream()) {
						gettingTrackItem = audioItem;
						PodcastMetadataCallback callback = new PodcastMetadataCallback(this, audioItem);
						StreamInfoTask downloadTask = new StreamInfoTask(callback);
						trackInfoTask = downloadTask;
						downloadTask.execute(new String[] { audioItem.getUri() });
					}
					else {
						gettingTrackItem = audioItem;
						PodcastMetadataLoadCallback callback = new PodcastMetadataLoadCallback(this, audioItem);

						if (audioItem.isAsset()) {
							MetadataTask audioFileTask = new MetadataTask(callback);
							trackInfoTask = audioFileTask;
							try {
								// Bundled tracks are read from the assets, inside the playlist folder if there is one.
								String filename = audioItem.getUri();
								// For example, folder "a" and URI "b.mp3" open the asset
								// "a/b.mp3"; a null or empty folder leaves the URI as the asset
								// name.
								String from = playlist.getFolder();
								if (from != null && !"".equals(from)) //$NON-NLS-1$
									filename = from + "/" + filename; //$NON-NLS-1$
								audioFileTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
							}
							catch (IOException e) {
								e.printStackTrace();
								// If the asset can't be opened, the pending fetch is cleared and
								// ShowInfoRunnable for the item is posted instead.
								trackInfoTask = null;
								gettingTrackItem = null;
								if (handler != null) {
									handler.post(new ShowInfoRunnable(this, audioItem));
								}
							}
						}
						else {
							// Items that aren't assets are loaded from their URI by
							// AudioFileLoadTask.
							AudioFileLoadTask audioFileLoadTask = new AudioFileLoadTask(callback);
							trackInfoTask = audioFileLoadTask;
							audioFileLoadTask.execute(new String[] { audioItem.getUri() });
						}
					}
				}
				else if (handler != null) {
					// With no item to query, a TrackInfoErrorToast runnable is posted.
					handler.post(new TrackInfoErrorToast(this));
				}
			break;
		case DIALOG_TRACK_INFO:
			// Fields are filled only while showingTrackInfo is set. Each section's heading,
			// divider line and text are shown when its value is non-empty and set to GONE
			// otherwise, so an empty section takes no space.
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getResources().getString(R.string.track_has_no_title));
				}
				heading = (View) trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = trackInfoArtist;
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (text != null && text.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast
						.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription
						.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll step is posted to the scroll view, so it runs on a later
							// pass of the UI thread after this text change.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// listOffset turns the row into a playlist index. The playlist reaches the episode screen
		// through the static current playlist of Podcast14593_PlaylistManager, and only the index
		// goes in the intent.
		int trackIndex = position + listOffset;
		Intent intent;
		if (trackIndex >= 0) {
			intent = new Intent(this, Podcast14593_Episode.class);
			// CLEAR_TOP brings back an episode screen already in the task and closes the screens
			// above it, instead of adding a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast14593_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.launch(this, new StartActivityTask(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	///////////////////////////////////////////////////////////////////////////
	private void setRepeatMode(RepeatMode mode, String message) {
		// Applies the mode to the service and the playlist, then stores it under REPEAT_MODE; the
		// repeat indicator in onClick reads that preference to pick the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				// commit updates the stored value before it returns, so the next tap on the repeat
				// indicator sees the new mode.
				editor.commit();
			}
		}
		// A null or empty message shows no toast; the options menu passes null.
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(Podcast14593.this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * The text is kept for onSaveInstanceState and shown in the title view. That view is looked up
	 * lazily because onStop and playTrack drop the cached reference.
	 */
	void setStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleText == null)
			trackTitleText = (TextView) findViewById(R.id.track_title);
		if (trackTitleText != null) {
			trackTitleText.setText(statusText);
		}
	}

	boolean isCachedFileAvailable(String uri) {
		// A URI counts as cached only while the cache service is bound and its download path names
		// an existing file; a null or empty URI is never cached.
		return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getDownloadPath(uri)).exists();
	}

	private String getSoundTypeName(int type) {
		String soundTypeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = this.getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are accepted.
			throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
		return soundTypeName;
	}

	final void playTrack(int position) {
		// Plays the track at a playlist position. The playlist's current index moves to that
		// position even while the service is unbound. With a bound service, the playlist is handed
		// over and a play intent with the index and any saved cache position is started.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item comes from the list adapter at the same position, so position must match an
		// adapter row.
		AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(position);
		Intent playIntent;

		if (itemToPlay != null) {
			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setActive(true);
				playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);

				if (audioCache != null) {
					// The cache stores a resume position; 0 is still sent as SEEK_TO, while a
					// negative value means there is none and nothing is sent.
					int seekTo = audioCache.getPosition(itemToPlay.getUri());
					if (seekTo >= 0)
						playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
				}

				startService(playIntent);

				// Dropping the cached title view makes setStatusText look it up again.
				trackTitleText = null;

				// Binds with the play intent when not yet bound; unlike bindAudioService this
				// check ignores audioBinding.
				if (!audioBound) {
					audioBinding = true;
					bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	void savePlaylist() {
		// The playlist reaches the manager through its static current playlist, set just before
		// the SAVE intent starts, while the intent carries only the file name.
		Intent saveIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.SAVE", null, this, Podcast14593_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14593_playlist.json");
		Podcast14593_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void bindAudioService() {
		// The two flags stop a second bind while one is done or pending; the bind uses the START
		// action with player type 2.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	void startCacheRefresh() {
		// The cache file was loaded, start a task to refresh with the new information.
		if (cacheRefreshTask != null)
			cacheRefreshTask.cancel(true);
		// Any older task was cancelled first, so only the newest refresh runs, and onStop cancels
		// it.
		cacheRefreshTask = new CacheRefreshTask(this);
		if (cacheRefreshTask != null)
			cacheRefreshTask.execute();
	}

	Intent createShareIntent() {
		// Builds a plain-text ACTION_SEND intent. If the service has a current track, its
		// now-playing text and item URI are used. Otherwise the playlist's current item goes
		// through describeItem, and with neither the app title is shared.
		Intent intent;
		intent = null;
		String itemDescription = "";

		if (audioService != null && audioService.hasCurrentTrack()) {

			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder text doesn't count as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getResources().getString(R.string.no_track))) {
				itemDescription = getResources().getString(R.string.listening_to, trackTitle);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null) {
				// A space separates the description from the URI only when there is a description;
				// with no usable title the text is just the URI.
				if (itemDescription.length() > 0)
					itemDescription += " ";
				itemDescription += nowPlayingItem.getUri();
			}
		}
		else {
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					AudioItem selectedItem = playlist.getCurrentItem();
					itemDescription = describeItem(selectedItem);
				}
			}
		}

		// If nothing is selected, just name the app.
		if (itemDescription.length() == 0)
			itemDescription = getResources().getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));

		String shareMessage = (itemDescription);
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		return intent;
	}

	final ShuffleMode getShuffleMode() {

		// Priority is the playlist's mode, then the service's, then SEQUENTIAL; the local starts
		// null, so the null test always passes.
		ShuffleMode shuffleMode = null;

		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	void bindListAdapter(ListView list) {

		// Creates the PlaylistAdapter the first time; later calls only swap in the current
		// playlist and cache store. It then restores the saved scroll position and may start track
		// 0.
		if (list == null)
			return;

		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast14593));
		else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
				// A null audioCache leaves the adapter's current store in place; onStop clears the
				// store separately.
				if (audioCache != null) {
					playlistAdapter.setCacheStore(audioCache);
				}
			}
		}

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// Restores the first visible row and its pixel offset written by saveListPosition;
			// when nothing was saved, the defaults 0 and 0 scroll to the top.
			int previousIndex = settings.getInt("listIndex", 0);
			int previousTop = settings.getInt("listTop", 0);
			ListView listView = getListView();
			listView.setSelectionFromTop(previousIndex, previousTop);
		}

		// A pending auto start plays track 0 when the service is stopped, or when it is paused on
		// a different playlist; a service paused on this playlist is left alone. Once both objects
		// exist, the flag is cleared either way.
		if (autoStartPending && playlist != null && audioService != null) {
			boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !sameAsService))
				playTrack(0);
			autoStartPending = false;
		}
	}

	void syncPlaylist(Playlist newPlaylist) {

		// Reconciles a new playlist with the one the bound service holds, then gives the service
		// the new playlist. If the service holds no playlist, the new one is handed over as is. If
		// it holds a different list, the method returns and the service keeps its own.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				if (serviceList != this.playlist) {

					// Only a playlist the service is already playing can be synchronized.
					if (!serviceList.isSamePlaylist(newPlaylist))
						return;

					// If the service's current track isn't the playlist's current track,
					// look up the service's current item in the new playlist.
					int nowPlayingIndex = serviceList.getCurrentIndex();
					// The service's index is used only when it points at the item the service
					// reports as current; otherwise that item's URI is looked up in the new
					// playlist. For example, a track at index 3 in the old list and 5 in the new
					// gives 5.
					if (nowPlayingIndex == -1 || !AudioItem.isSameTrack(serviceList.getItem(nowPlayingIndex), audioService.getCurrentItem())) {

						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							nowPlayingIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							if (nowPlayingIndex == -1) {
								nowPlayingIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							}
						}
						else
							nowPlayingIndex = -1;
					}

					// Make the now playing item the new playlist's current track.
					if (newPlaylist.isValidIndex(nowPlayingIndex))
						newPlaylist.setCurrentIndex(nowPlayingIndex);
				}

				// The playback state is copied even when the service already holds this same
				// playlist object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	final boolean isPlaylistActive() {
		// Receivers use this to ignore broadcasts that belong to another playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void showRefreshProgress() {
		// Without the menu item, the request is kept in progressWhenReady and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so an earlier request isn't replayed later.
		progressWhenReady = false;
	}

	final void expandPlaylist() {
		// Asks the playlist manager to rebuild the playlist from the track resource arrays. A
		// playlist with folder, shuffle and repeat settings is published through the static
		// current playlist, while the resource ids of files, titles, descriptions and types go in
		// the intent with SAVE_AFTER_EXPANDING true. PlaylistManagerReceiver handles the
		// PLAYLIST_EXPANDED and ERROR broadcasts.
		Intent expandIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14593_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
									.setFolder("Podcast14593/podcast_playlist_502658_510348_14593")
									.setTrigger(PlaylistTrigger.MANUAL)
									.setShuffleMode(getShuffleMode())
									.setRepeatMode(RepeatMode.OFF)
									.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14593_Episode")
									.build();
		if (newPlaylist != null) {
			Podcast14593_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14593_track_files);
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14593_track_titles);
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14593_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14593_track_types);
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14593_playlist.json");
			expandIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			// The refresh indicator stays on until the receiver calls hideRefreshProgress.
			showRefreshProgress();
		}
		else {
			Toast.makeText(Podcast14593.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no playlist could be built, the list is still bound with the current playlist.
			bindListAdapter(getListView());
		}
	}

	private void loadPlaylist(long maxAge) {
		// maxAge is the oldest saved playlist the manager may accept, in milliseconds. On
		// PLAYLIST_NOT_LOADED the receiver starts an expansion instead.
		Intent loadIntent = new Intent("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.LOAD", null, Podcast14593.this, Podcast14593_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14593_playlist.json");
		loadIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	void setCurrentTimeText(String text) {
		// Looked up lazily, like the title view in setStatusText.
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					// The service gets this playlist first, so the index sent refers to it;
					// without a playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// If we have a playlist, default to the "now playing" track.
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0); //$NON-NLS-1$

					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					// Pause and stop send intents only while the service is bound; otherwise the
					// tap does nothing.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.prev:
				// Previous and next go through the service only while it plays this playlist.
				// Otherwise only the playlist's current index moves and the rows are redrawn.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Podcast14593.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Podcast14593.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					String message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					String message = getString(R.string.audio_shuffle_is_off);
				}
				break;

			case R.id.indicator_repeat_box:
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from the
				// mode stored in preferences, or OFF when none is stored, not from the playlist.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
				RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
				break;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// themeId starts at -1, so the theme is read from ActionBarHelper when the activity is
		// created.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, this.getResources(), R.drawable.podcast14593_background_image);
		}

		// trackInfoPending is true when a details fetch or the details dialog was active before
		// recreation.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = gettingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// setStatusText also pushes the restored text into the title view.
			if (statusText != null)
				this.setStatusText(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		autoStartPending = false;

		// If the playlist isn't loaded or being loaded right now, initialize it.
		if (!Podcast14593_PlaylistManager.isLoadingOrExpanding(this)) {

			// isExpandable inspects the track type and file arrays, and its answer decides between
			// loading through the manager and building the playlist here.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14593_track_types, R.array.Podcast14593_track_files);

			// An expandable playlist is loaded by the playlist manager; otherwise it is built from the resources now.
			if (playlistExpandable) {

				// Expandable playlists get the refresh item; the accepted age is 24 * 60 * 60 *
				// 1000 = 86,400,000 ms, or 0 while track info is pending.
				needRefreshAction = true;

				// Accept a saved playlist up to a day old, unless track info is being shown.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 24 * 60 * 60 * 1000L : 0L);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and bound right away.
				playlist = new PlaylistBuilder(this)
											.setFolder("Podcast14593/podcast_playlist_502658_510348_14593")
											.setTracks(this, R.array.Podcast14593_track_files,
												R.array.Podcast14593_track_titles, R.array.Podcast14593_track_descriptions,
												R.array.Podcast14593_track_types)
											.setTrigger(PlaylistTrigger.MANUAL)
											.setShuffleMode(getShuffleMode())
											.setRepeatMode(RepeatMode.OFF)
											.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14593_Episode")
											.build();
				bindListAdapter(listView);
			}
		}
		else {
			// The manager is already busy. Without saved state the flags are recomputed, and with
			// saved state the restored flags are kept; a running expansion shows the refresh
			// indicator.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14593_track_types, R.array.Podcast14593_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast14593_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onCreate(this);

		// Get initial display orientation state.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items use the row position as their id and a group id naming the action, which
		// onContextItemSelected reads back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		AudioItem audioItem = null;
		String title;

		boolean musicActive = false;
		int position = info.position + this.listOffset;
		// No item is added when there is no playlist or the index is invalid.
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);

			if (audioItem != null)
				title = audioItem.getTitle();
			else
				title = getString(R.string.audio_context_menu_title);

			menu.setHeaderTitle(title);

			if (audioCache != null) {
				// Downloadable tracks that aren't assets and aren't pinned get download, cancel,
				// stream, pause, stop and rewind items chosen by cache state. Other tracks get
				// play, pause, stop, rewind and delete items chosen by the playlist state.
				if (audioItem != null &&
					audioItem.isDownloadable() &&
					!audioItem.isAsset() &&
					!audioCache.isPinned(audioItem.getUri())) {

					// Show the download menu items only if the item can actually be downloaded.
					if (cacheMenuEnabled) {
						boolean canDownload = true;
						String filename = audioItem.getUri();
						if (audioCache != null) {
							CacheState state = audioCache.getItemState(filename);
							// Downloading is offered only when the cache state is none of QUEUED,
							// DOWNLOADING, DOWNLOADED and PLAYING; download-and-play is also
							// hidden while STREAMING.
							if (state == CacheState.QUEUED ||
								state == CacheState.DOWNLOADING ||
								state == CacheState.DOWNLOADED ||
								state == CacheState.PLAYING)
								canDownload = false;
						}
						else
							canDownload = false;

						if (canDownload) {
							if (audioCache.getItemState(audioItem.getUri()) != CacheState.STREAMING)
								menu.add(CACHE_DOWNLOAD_AND_PLAY_GROUP_ID, info.position,
										0, R.string.audio_context_menu_download_and_play);
							menu.add(CACHE_DOWNLOAD_GROUP_ID, info.position,
									0, R.string.audio_context_menu_download);
						}
					}

					// Show a cancel download menu item only if the track is in the
					// process of downloading.
					boolean canCancel = false;
					String filename = audioItem.getUri();
					if (audioCache != null) {
						CacheState state = audioCache.getItemState(filename);
						if (state == CacheState.DOWNLOADING)
							canCancel = true;
					}
					if (canCancel) {
						menu.add(CACHE_DOWNLOAD_CANCEL_GROUP_ID, info.position,
								0, R.string.audio_context_menu_cancel_download);
					}

					// If the track isn't streaming, downloading or playing, the user may select
					// to stream it.
					boolean canStream = true;
					String filename2 = audioItem.getUri();
					if (audioCache != null) {
						CacheState state = audioCache.getItemState(filename2);
						// Streaming follows the same rule except that QUEUED allows it and
						// STREAMING doesn't.
						if (state == CacheState.STREAMING ||
							state == CacheState.DOWNLOADING ||
							state == CacheState.DOWNLOADED ||
							state == CacheState.PLAYING)
							canStream = false;
					}
					else
						canStream = false;
					if (canStream) {
						menu.add(TRACK_STREAM_GROUP_ID, info.position,
								0, R.string.audio_context_menu_stream);
					}

					// Determine whether this track is the one the audio service is working on.
					musicActive = this.audioService != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
					// contextIsNow means the service plays this playlist and this row is its
					// current index.
					boolean contextIsNow = musicActive && this.playlist.isCurrentIndex(position);

					if (contextIsNow && audioService.isPlaying())
						menu.add(TRACK_CONTEXT_PAUSE_GROUP_ID, info.position,
								0, R.string.audio_context_menu_pause);

					// Stop is offered for the current track while it is playing or paused, and
					// rewind then needs a service position above 0; for any other track, rewind
					// depends on the position stored in the cache.
					if (contextIsNow && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(TRACK_CONTEXT_STOP_GROUP_ID, info.position,
								0, R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0)
							menu.add(TRACK_CONTEXT_REWIND_GROUP_ID, info.position,
									0, R.string.audio_context_menu_rewind);
					}
					else if (audioCache.getPosition(audioItem.getUri()) > 0) {
						menu.add(TRACK_CONTEXT_REWIND_GROUP_ID, info.position,
								0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					musicActive = this.audioService != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
					boolean contextIsNow = musicActive && playlist.isCurrentIndex(position);
					PlaybackState state = playlist.getState();
					// Play is offered unless the row is the current track and the playlist state
					// is Playing.
					if (!contextIsNow || state != PlaybackState.Playing) {
						menu.add(TRACK_CONTEXT_PLAY_GROUP_ID, info.position,
								0, R.string.audio_context_menu_play);
					}
					if (contextIsNow) {
						// Pause is offered while Playing or Preparing, and stop for any state
						// except Stopped.
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(TRACK_CONTEXT_PAUSE_GROUP_ID, info.position,
								0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(TRACK_CONTEXT_STOP_GROUP_ID, info.position,
									0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(TRACK_CONTEXT_REWIND_GROUP_ID, info.position,
									0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCache.getPosition(audioItem.getUri()) > 0) {
						menu.add(TRACK_CONTEXT_REWIND_GROUP_ID, info.position,
								0, R.string.audio_context_menu_rewind);
					}

					if (audioItem != null && audioCache.isPinned(audioItem.getUri())) {
						menu.add(AUDIO_DELETE_GROUP_ID, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// Share is offered for every valid row, whatever its cache state.
			if (shareEnabled) {
				menu.add(TRACK_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		AudioItem track;
		boolean cacheChange = false;
		boolean handled;

		// The item id is the row position from onCreateContextMenu, and listOffset turns it into a
		// playlist index; an id of -1 goes to the superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = itemId + this.listOffset;

			switch (item.getGroupId()) {
			case TRACK_CONTEXT_SET_AS_RINGTONE_GROUP_ID:
				if (ringtoneEnabled)
					setItemAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;

			case TRACK_CONTEXT_SET_AS_NOTIFICATION_SOUND_GROUP_ID:
				if (notificationEnabled)
					setItemAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case TRACK_CONTEXT_SET_AS_ALARM_SOUND_GROUP_ID:
				if (alarmEnabled)
					setItemAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;

			case TRACK_SHARE_GROUP_ID:
				if (shareEnabled) {
					if (playlist != null) {
						track = playlist.getItem(trackIndex);
						if (track != null) {
							// The text is the one describeItem builds, with the app title as a
							// fallback when it is empty.
							String itemDescription = describeItem(track);
							if (itemDescription.length() == 0)
								itemDescription = getResources().getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));

							String shareMessage = (itemDescription);
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain"); //$NON-NLS-1$
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else
							Toast.makeText(Podcast14593.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(Podcast14593.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;

			case TRACK_CONTEXT_SHOW_DETAILS_GROUP_ID:
				if (playlist != null) {
					track = playlist.getItem(trackIndex);
					if (track != null) {
						// The progress dialog's onPrepareDialog starts the fetch from
						// gettingTrackItem, so the field must be set before showDialog.
						track.getSource().isLiveStream();
						this.gettingTrackItem = track;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case CACHE_DOWNLOAD_AND_PLAY_GROUP_ID:
				if (playlist != null) {
					track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
						if (audioCache != null) {
							// With the cache bound, the download starts directly. Otherwise a
							// DOWNLOAD intent with AUTOPLAY true starts the service, and
							// AudioCacheServiceReceiver plays the track when a broadcast carries
							// that flag.
							audioCache.startDownload(track.getUri(), false, true);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, Podcast14593.this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
							downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;

			case CACHE_DOWNLOAD_GROUP_ID:
				if (playlist != null) {
					track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
						if (audioCache != null) {
							// Same path as above, with autoplay off.
							audioCache.startDownload(track.getUri(), false, false);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, Podcast14593.this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
							downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;

			case CACHE_DOWNLOAD_CANCEL_GROUP_ID:
				if (playlist != null && audioCache != null) {
					track = playlist.getItem(trackIndex);
					if (track != null) {
						audioCache.cancelDownload(track.getUri());
					}
				}
				break;

			case TRACK_STREAM_GROUP_ID:
				// Streaming and play both go through playTrack.
				this.playTrack(trackIndex);
				break;

			case TRACK_CONTEXT_PLAY_GROUP_ID:
				this.playTrack(trackIndex);
				break;

			case TRACK_CONTEXT_PAUSE_GROUP_ID:
				// Pause and stop act only on the current track of the playlist the service plays.
				if (this.audioService != null && playlist != null && playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					this.audioService.syncPlaylist();
					this.audioService.setActive(true);
					intent = new Intent(this.audioService.getPauseAction(), null, Podcast14593.this, this.audioService.getClass());
					startService(intent);
				}
				break;

			case TRACK_CONTEXT_STOP_GROUP_ID:
				if (this.audioService != null && playlist != null && playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					this.audioService.syncPlaylist();
					this.audioService.setActive(true);
					intent = new Intent(this.audioService.getStopAction(), null, Podcast14593.this, this.audioService.getClass());
					startService(intent);
				}
				break;

			case TRACK_CONTEXT_REWIND_GROUP_ID:
				if (this.audioService != null && playlist != null) {
					// Rewinding the current track seeks the service to 0 and clears the stored
					// cache position. For another track, only the stored position is set to 0. The
					// rows are redrawn whenever something changed.
					cacheChange = false;
					if (playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
						playlist.isCurrentIndex(trackIndex)) {
						this.audioService.syncPlaylist();
						this.audioService.setActive(true);
						this.audioService.seekTo(0);
						if (audioCache != null)
							audioCache.setPosition(playlist.getUri(trackIndex), 0);
						cacheChange = true;
					}
					else if (audioCache != null) {
						audioCache.setPosition(playlist.getUri(trackIndex), 0);
						cacheChange = true;
					}

					if (cacheChange) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case AUDIO_DELETE_GROUP_ID:
				if (playlist != null) {
					track = playlist.getItem(trackIndex);
					if (track != null) {
						if (audioCache != null) {
							// Deletes through the bound cache, or through a DELETE intent when the
							// cache is unbound.
							audioCache.deleteFromCache(track.getUri());
						}
						else {
							Intent deleteIntent2 = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, Podcast14593.this.getApplicationContext(), AudioCacheService.class);
							deleteIntent2.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
							startService(deleteIntent2);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			// Each group handled above returns true; unknown groups return the superclass's answer
			// from the default branch.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService boundAudioService = audioService;
		// Cancels a running details task and drops the pending item and the service reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Releases both the image and background drawables, along with the view reference.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		// With shareMenuEnabled, the share item's ShareActionProvider gets the intent from
		// createShareIntent, built at the time the menu is created.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$

					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		ActionBarHelper.addCommonMenuItems(supportMenuInflater, menu, true);

		// The refresh item is kept for expandable playlists, and progress requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		}
		else {
			// With refreshMenuItem null, later show and hide calls only change progressWhenReady.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Podcast14593.this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		case R.id.preferences:
			startActivity(new Intent(Podcast14593.this, PodcastPreferences.class));
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved first, so bindListAdapter can restore it once the
			// expansion rebinds the list.
			saveListPosition();
			expandPlaylist();

			handled = true;
			break;

		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		}

		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}

		case R.id.repeat_mode_off:
			// Repeat options need a playlist; without one, handled stays false and the item goes
			// on to ActionBarHelper and the superclass.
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
			if (playlist != null && audioService != null) {
				Intent intent;
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// The episode screen opens only when the service plays this playlist and it has a
				// current index.
				if (samePlaylist && currentIndex != -1) {
					intent = new Intent(this, Podcast14593_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast14593_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}

		if (!handled) {
			// Unhandled items go to ActionBarHelper first and then to the superclass.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			else {
				handled = true;
			}
		}
		else {
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// The item is visible under the same condition its handler checks in
				// onOptionsItemSelected.
				goToCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1);
			}
			else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	//////////////////////////////////////////////////////////////////////
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// The scroll position and playback state are saved each time the screen leaves the
		// foreground.
		saveListPosition();
		retainingConfig = false;
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload or re-expand the playlist according to the status the playlist manager stored.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Podcast14593_PlaylistManager.getStoredStatus(this);
			// EXPANDED rebuilds the playlist from resources, and SAVED loads the file when it is
			// at most 86,400,000 ms old; any other status leaves the playlist as it is.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				// Load the saved playlist if it's at most a day old.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		listState = savedInstanceState.getParcelable("listState");
	}

	//////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// The list state is applied once, after onRestoreInstanceState has read it, and then
			// forgotten.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	void saveListPosition() {
		// Stores the first visible row and its top offset in pixels; for example, row 7 scrolled
		// 12 px up gives listIndex 7 and listTop -12, which bindListAdapter restores.
		ListView listView = getListView();
		// Save the list position for next time.
		int index = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state name and current index are stored as well when a playlist
					// exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the scroll position of the list here so that
		// we don't have to rerun the intent.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A pending details item is saved, so onCreate knows a fetch was under way.
		if (gettingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the details dialog is showing; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		// The refresh flags and status text let the recreated activity rebuild the options menu
		// and the title.
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The default play mode is read from preferences on each start.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		bindAudioService();

		// The cache service is bound only once; cacheBinding stays true until onStop or
		// releaseCacheState.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and resets the field, so registrations pair with onStart and onStop.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast14593$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14593$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast14593$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast14593$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
	}

	///////////////////////////////////////////////////////////////////
	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Podcast14593_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// A pending bind is unbound as well, because its connection was already passed to
		// bindService.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		// The adapter stops using the cache store before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(null);

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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

		// Views are looked up again once the activity is visible.
		trackTitleText = null;
		seekBar = null;
		// hideRefreshProgress also clears progressWhenReady, so no progress is replayed after the
		// restart.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService boundAudioService = audioService;
	}

	/**
	 * The audio service has connected: the bind is no longer pending and the rows show its state.
	 */
	final void syncServiceState() {
		audioBinding = false;
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * The audio cache service has gone: the rows stop reading it and the next onStart binds again.
	 */
	static void releaseCacheState(Podcast14593 podcast) {
		podcast.audioCache = null;
		podcast.cacheBinding = false;
	}

	static boolean isCacheMenuEnabled() {
		return cacheMenuEnabled;
	}

	/**
	 * Drops the track information reset or error task still waiting on the handler.
	 */
	static void cancelPendingTrackInfoTasks(Podcast14593 podcast) {
		// removeCallbacksAndMessages(null) empties the whole handler queue, including any
		// ShowInfoRunnable or TrackInfoErrorToast posted from onPrepareDialog.
		podcast.handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Forgets the track information load that has ended or was cancelled.
	 */
	static void clearTrackInfoTask(Podcast14593 podcast) {
		podcast.trackInfoTask = null;
		podcast.gettingTrackItem = null;
	}

	/**
	 * New track information is shown from the top of the dialog's text.
	 */
	static void resetTrackInfoScroll(Podcast14593 podcast) {
		podcast.trackInfoScrollY = 0;
	}
}
