/*
 * Backs the dashboard grid with titles read from a string array resource, one row per title, and
 * the row id is its position. Each getView binds a title and queues an icon request on a shared
 * loader, starting a fresh loader thread when the previous one has ended. refresh reloads icons
 * and titles before telling the grid to redraw, and release recycles the loaded icons.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's grid: one button per R.array.activity_000_titles entry, its icon loaded from
 * R.array.activity_000_icons by the IconArrayLoader's thread.
 */
public final class DashboardAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final IconArrayLoader iconLoader;
	private String[] titles;

	public DashboardAdapter(Dashboard_000 activity) {
		inflater = LayoutInflater.from(activity);
		iconLoader = new IconArrayLoader(new LruIconCache(activity), activity);
		titles = activity.getResources().getStringArray(R.array.activity_000_titles);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.dashboard_button, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(titles[position]);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// A reused row view would otherwise keep showing the previous row's icon until the new one
		// loads.
		icon.setImageDrawable(null);
		icon.setTag(Integer.valueOf(position));
		IconRequest request = new IconRequest(iconLoader, (byte) 0);
		request.iconId = position;
		request.target = new ImageViewTarget(icon, position);
		// Holding the runnable's lock while adding the request and checking the thread makes the
		// add and any restart one step.
		synchronized (iconLoader.loaderRunnable) {
			iconLoader.pendingRequests.add(request);
			// A finished thread can't be started again, so a new one drains what is pending.
			if (!iconLoader.loaderThread.isAlive()) {
				iconLoader.loaderThread = new Thread(iconLoader.loaderRunnable);
				iconLoader.loaderThread.start();
			}
		}
		return view;
	}

	public void refresh(Context context) {
		iconLoader.reloadIcons(context.getResources());
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// Titles are replaced first, so the redraw that follows reads the new array.
		notifyDataSetChanged();
	}

	public void release() {
		iconLoader.recycleIcons();
	}
}
