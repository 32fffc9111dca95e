/*
 * Forwards each change and invalidation notice to the view's b, using the matching notify call.
 */
package com.mivorio.dev510348.app502658;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView activityChooserView) {
		this.view = activityChooserView;
	}

	@Override
	public final void onChanged() {
		// The base method runs first, then the notice is passed on.
		super.onChanged();
		this.view.b.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		this.view.b.notifyDataSetInvalidated();
	}
}
