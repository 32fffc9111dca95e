/*
 * Opens the Gallery67754_Content screen for a tapped grid item, passing the tapped position as the
 * "index_position" extra and launching through ActivityLauncher.
 */
package com.mivorio.dev510348.app502658;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class Gallery67754OpenListener implements AdapterView.OnItemClickListener {
	final Gallery67754 gallery;

	Gallery67754OpenListener(Gallery67754 gallery) {
		this.gallery = gallery;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The class is loaded by name; if it cannot be found the tap does nothing.
			@SuppressWarnings("rawtypes") Class cls = Class.forName("com.mivorio.dev510348.app502658.Gallery67754_Content");
			Intent intent = new Intent(gallery, cls);
			
			// An existing instance of that screen in the task is brought to the top, with
			// activities above it finished, instead of stacking a duplicate.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launchIntent(gallery, intent);
		} catch (ClassNotFoundException e) {
			// Should not happen
		}
	}
}
