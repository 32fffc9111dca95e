package com.mivorio.dev510348.app502658;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the dashboard grid's columns once it is laid out, where its resources could not say.
 */
public final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final Dashboard_000 activity;

	public GridLayoutListener(Dashboard_000 activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		GridView gridView = (GridView) activity.findViewById(R.id.gridview);
		if (gridView != null) {
			gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			gridView.setNumColumns(GridView.AUTO_FIT);
		}
	}
}
