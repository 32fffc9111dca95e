package com.mivorio.dev510348.app502658;

/**
 * The second gallery's photo pages: Gallery67754_Content's screen over this gallery's photos.
 */
public class Gallery67755_Content extends Gallery67754_Content {

	public Gallery67755_Content() {
		indexClass = Gallery67755.class;
		folder = "Gallery67755/gallery_502658_510348_67755/";
		photoFilesRes = R.array.Gallery67755_photo_files;
		photoTitlesRes = R.array.Gallery67755_photo_titles;
		photoCaptionsRes = R.array.Gallery67755_photo_captions;
	}
}
