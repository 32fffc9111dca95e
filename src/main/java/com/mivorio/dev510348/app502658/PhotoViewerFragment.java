package com.mivorio.dev510348.app502658;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a gallery's content screen: the photo, loaded from the assets and zoomed by a
 * pinch, with its title and caption in a sliding panel. A tap is handed to the content screen,
 * which shows or hides the panels of all pages.
 */
public class PhotoViewerFragment extends Fragment implements ScaleListener, View.OnTouchListener {

	private static final String ARG_FILE = "file";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_UI_VISIBLE = "ui_visible";
	private static final String ARG_OPTIONS = "viewer_options";

	/** Viewer option: the largest zoom, as a multiple of the fitted photo. */
	static final String MAX_ZOOM = "max_zoom";

	private ImageView photo;
	private SlidingPanel panel;
	private TouchHandler touchHandler;
	private float zoom = 1.0f;
	/** Set when a touch sequence scaled the photo, so that its end is not taken for a tap. */
	private boolean scaled = false;

	/**
	 * @param file The photo's asset path.
	 * @param uiVisible Whether the title and caption show at first.
	 */
	public static PhotoViewerFragment newInstance(String file, String title, String caption, boolean uiVisible, Bundle viewerOptions) {
		Bundle args = new Bundle();
		args.putString(ARG_FILE, file);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_UI_VISIBLE, uiVisible);
		args.putBundle(ARG_OPTIONS, viewerOptions);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		panel = (SlidingPanel) view.findViewById(R.id.caption_panel);
		panel.setOpen(args.getBoolean(ARG_UI_VISIBLE), false);

		// As in the index, the path tag stays on the view until the drawable arrives.
		String file = args.getString(ARG_FILE);
		photo = (ImageView) view.findViewById(R.id.photo);
		photo.setTag(file);
		BitmapDrawable drawable = ImageLoader.create(getActivity()).load(file, new ImageTarget(photo, file));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
		touchHandler = new PinchTouchHandler(getActivity());
		touchHandler.listener = this;
		photo.setOnTouchListener(this);
		return view;
	}

	/** Shows or hides the title and caption; the arguments keep it for a page made again. */
	void setUiVisible(boolean visible) {
		getArguments().putBoolean(ARG_UI_VISIBLE, visible);
		if (panel != null) {
			panel.setOpen(visible, true);
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		touchHandler.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scaled = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && !scaled) {
			((Gallery67754_Content) getActivity()).toggleUi();
		}
		return true;
	}

	/**
	 * Zooms about the focus, between the fitted photo and MAX_ZOOM times it; back at the fitted
	 * size the photo is centred again.
	 */
	public boolean onScale(float scaleFactor, float focusX, float focusY) {
		scaled = true;
		float maxZoom = getArguments().getBundle(ARG_OPTIONS).getFloat(MAX_ZOOM, 1.0f);
		float newZoom = Math.max(1.0f, Math.min(zoom * scaleFactor, maxZoom));
		if (newZoom == 1.0f) {
			photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			Matrix matrix = new Matrix(photo.getImageMatrix());
			matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
			photo.setScaleType(ImageView.ScaleType.MATRIX);
			photo.setImageMatrix(matrix);
		}
		zoom = newZoom;
		return true;
	}
}
