package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a podcast list screen, one per episode of its playlist, in the screen's own row
 * layout: title_text, date_text, description_text and status_text (each optional). The status
 * is Playing or Paused for the playlist's current episode while it plays, else the episode's
 * state in the download cache.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayoutId;
	private Playlist playlist;
	private CacheStore cacheStore;

	public PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore, int rowLayoutId) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/**
	 * The cache whose states the rows show; null while the screen is not bound to it.
	 */
	public void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		if (item != null) {
			setText(row, R.id.title_text, item.getTitle());
			setText(row, R.id.date_text, formatDate(item.getDate()));
			setText(row, R.id.description_text, item.getDescription());
			setText(row, R.id.status_text, getStatus(position, item));
		}
		return row;
	}

	private String formatDate(String date) {
		if (date == null || date.length() == 0) {
			return "";
		}
		Date parsed = DateParser.parse(date);
		return parsed != null ? DateUtils.formatDateTime(context, parsed.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) : date;
	}

	private String getStatus(int position, AudioItem item) {
		CacheState state = CacheState.NONE;
		if (playlist.isCurrentIndex(position) && playlist.getState() == PlaybackState.Playing) {
			state = CacheState.PLAYING;
		} else if (playlist.isCurrentIndex(position) && playlist.getState() == PlaybackState.Paused) {
			state = CacheState.PAUSED;
		} else if (cacheStore != null) {
			state = cacheStore.getItemState(item.getUri());
		}
		return state == CacheState.STOPPED || state == CacheState.READY ? "" : state.getLabel(context);
	}

	private static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		if (view != null) {
			view.setText(text != null ? text : "");
		}
	}
}
