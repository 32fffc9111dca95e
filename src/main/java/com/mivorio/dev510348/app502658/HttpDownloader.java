package com.mivorio.dev510348.app502658;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * The HTTP fetch behind FileDownloader.
 */
final class HttpDownloader {

	private HttpDownloader() {
	}

	/**
	 * Opens a GET request. An answer outside 2xx raises an IOException naming the status.
	 */
	static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (acceptHeader != null) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int status = connection.getResponseCode();
		if (status / 100 != 2) {
			String message = "HTTP " + status + " " + connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(message);
		}
		return connection;
	}

	/**
	 * True when the answer's media type (without parameters) is one of mimeTypes.
	 */
	static boolean hasContentType(HttpURLConnection connection, Collection mimeTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int end = type.indexOf(';');
		return mimeTypes.contains((end >= 0 ? type.substring(0, end) : type).trim().toLowerCase());
	}

	/**
	 * Writes the answer's body to file. A transfer that fails or that the listener stops leaves no
	 * file behind.
	 */
	static void download(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
		long total = connection.getContentLength();
		if (total > 0) {
			listener.addBytes(total);
		}
		boolean complete = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long completed = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				completed += read;
				if (listener.onProgress(completed)) {
					return;
				}
			}
			complete = true;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			connection.disconnect();
			if (!complete) {
				file.delete();
			}
		}
	}
}
