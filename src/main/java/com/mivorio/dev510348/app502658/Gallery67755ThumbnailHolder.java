/*
 * Holds the thumbnail ImageView of one grid cell, stored as the cell's tag for reuse.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ImageView;

final class Gallery67755ThumbnailHolder {
	ImageView image = null;

	Gallery67755ThumbnailHolder() {
	}
}
