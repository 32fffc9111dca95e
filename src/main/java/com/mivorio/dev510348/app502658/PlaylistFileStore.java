/*
 * Moves one playlist between its Playlist form and a JSON file. write serialises the playlist
 * given to the constructor, load reads a file's JSON and its timestamp, and toPlaylist turns the
 * JSON that load read into a new Playlist. toPlaylist returns null unless a load has succeeded
 * first. load and write both set RUNNING and end through finish, which only moves the state on
 * from RUNNING.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Saves a playlist as JSON in a file of the app's private storage and reads it back, for the
 * playlist managers. The file holds the time it was written (timestamp, read back by load), so a
 * manager can tell a stale copy. A missing file throws FileNotFoundException; a file that is not
 * a saved playlist leaves the store FAILED. A manager may set state to CANCELLED from another
 * thread.
 */
public class PlaylistFileStore {
	/**
	 * Used by finish to swap the state atomically from RUNNING to the result. A CANCELLED set by
	 * another thread during a load or write is therefore kept rather than overwritten.
	 */
	private static final AtomicReferenceFieldUpdater<PlaylistFileStore, TaskState> STATE =
			AtomicReferenceFieldUpdater.newUpdater(PlaylistFileStore.class, TaskState.class, "state");

	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch, as stored by write. Only load sets it.
	 */
	long timestamp;
	private final Playlist playlist;
	/**
	 * The JSON object that load read. It is null before any load and after a file that fails to
	 * parse.
	 */
	private JSONObject saved;

	public PlaylistFileStore() {
		this(null);
	}

	public PlaylistFileStore(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public void load(Context context, String filename) throws IOException {
		// Set without a check, so a cancel made before the call is overwritten. A missing file
		// makes openFileInput throw FileNotFoundException before the try, which leaves state
		// RUNNING and saved unchanged.
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// All bytes are gathered before decoding. A UTF-8 character split across two 8192-byte
			// reads therefore still decodes correctly.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			saved = new JSONObject(bytes.toString("UTF-8"));
			// A file without a timestamp throws JSONException here and ends FAILED, the same as
			// text that is not JSON.
			timestamp = saved.getLong("timestamp");
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			saved = null;
			finish(TaskState.FAILED);
		} finally {
			// An IOException from a read propagates after the stream is closed, with state still
			// RUNNING.
			in.close();
		}
	}

	/**
	 * The playlist read by load, with its current track; null when nothing was read.
	 */
	public Playlist toPlaylist(Context context) {
		if (saved == null) {
			return null;
		}
		try {
			// The settings go through the builder, but the Playlist is made directly from the
			// saved items further down rather than by build(). The saved tracks are used as stored
			// and no feed is fetched.
			PlaylistBuilder builder = new PlaylistBuilder(context)
					.setName(saved.getString("name"))
					.setFolder(saved.optString("folder", ""))
					.setKind(PlaylistKind.valueOf(saved.getString("kind")))
					.setTrigger(PlaylistTrigger.valueOf(saved.getString("trigger")))
					.setRepeatMode(RepeatMode.valueOf(saved.getString("repeatMode")))
					.setShuffleMode(ShuffleMode.valueOf(saved.getString("shuffleMode")))
					.setDetailActivity(saved.optString("detailActivity", null));
			// The builder has no setter for the id, so the field is assigned directly.
			builder.id = saved.getString("id");
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = saved.getJSONArray("items");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				AudioItemBuilder item = new AudioItemBuilder();
				// optString returns "" for a missing key. write drops null values, because
				// org.json's put with null removes the key, so a track saved with a null title
				// loads with "". url and sourceType are required, and a missing one fails the
				// whole load.
				item.title = track.optString("title");
				item.url = track.getString("url");
				item.artist = track.optString("artist");
				item.sourceType = SourceType.valueOf(track.getString("sourceType"));
				item.source = track.optString("source");
				item.album = track.optString("album");
				item.artwork = track.optString("artwork");
				item.description = track.optString("description");
				item.date = track.optString("date");
				// A missing duration loads as 0.
				item.duration = track.optInt("duration");
				items.add(item.build());
			}
			Playlist result = new Playlist(builder, items);
			// A file without currentIndex opens at the first track.
			result.setCurrentIndex(saved.optInt("currentIndex", 0));
			return result;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			return null;
		}
	}

	/**
	 * Needs the constructor's playlist: a store made with the no-argument constructor throws
	 * NullPointerException on the first put. The timestamp written is the current time, and the
	 * timestamp field is left untouched.
	 */
	public void write(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject json = new JSONObject()
					.put("timestamp", System.currentTimeMillis())
					.put("id", playlist.getId())
					.put("name", playlist.getName())
					.put("folder", playlist.getFolder())
					.put("kind", playlist.kind.name())
					.put("trigger", playlist.trigger.name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("shuffleMode", playlist.getShuffleMode().name())
					.put("detailActivity", playlist.detailActivity)
					.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.items) {
				tracks.put(new JSONObject()
						.put("title", item.title)
						.put("url", item.url)
						.put("artist", item.artist)
						.put("sourceType", item.sourceType.name())
						.put("source", item.source)
						.put("album", item.album)
						.put("artwork", item.artwork)
						.put("description", item.description)
						.put("date", item.date)
						.put("duration", item.duration));
			}
			json.put("items", tracks);
			// MODE_PRIVATE replaces any existing file of this name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// Encoded as UTF-8 to match the decoding in load.
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			// FAILED is set first, and the JSONException is then wrapped so callers handle only
			// IOException. An IOException from the file itself leaves state RUNNING.
			finish(TaskState.FAILED);
			throw new IOException(e);
		}
	}

	private void finish(TaskState result) {
		STATE.compareAndSet(this, TaskState.RUNNING, result);
	}
}
