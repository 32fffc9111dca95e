package com.mivorio.dev510348.app502658;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StorageChecker {

	/**
	 * Checks if external storage is available to at least read
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Checks if external storage is available for read and write
	 */
	@SuppressWarnings("unused")
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Null or empty paths count as missing.
	 */
	public static boolean fileExists(String inPath) {
		boolean retVal = false;
		if(inPath != null && inPath.length() > 0) {
			// A path may start with file:// so we strip the file: part,
			// otherwise it isn't readable
			String assetPath = inPath.replaceFirst("file://", "/");
			File hitFile = new File(assetPath);
			retVal = hitFile.exists();
		}
		return retVal;
	}

	/**
	 * Absolute file: paths are returned as they are. A relative path is joined to the folder of
	 * currentPath, so "map/x" with "/data/app/page.html" gives "/data/app/map/x". A null mapPath
	 * gives "".
	 */
	public static String resolvePath(String mapPath, String currentPath) {
		String dataFolder = "";
		if(mapPath != null) {
			if(isFileUri(mapPath)) {
				// Absolute path
				dataFolder = mapPath;
			} else {
				// Relative path
				if(currentPath != null) {
					int sepIndex = currentPath.lastIndexOf(File.separator);
					// A separator at index 0 (for example "/page.html") gives no base folder, so
					// the result is "".
					if(sepIndex > 0) {
						dataFolder = currentPath.substring(0, sepIndex);
					}
				}
				if(dataFolder == null || dataFolder.length() <= 0) {
					// No base folder to resolve against
					dataFolder = "";
				} else {
					// Join the base folder and the relative path
					dataFolder += File.separator + mapPath;
				}
			}
		}
		return dataFolder;
	}

	/**
	 * A null path becomes a lone separator. An empty string comes back unchanged, because
	 * lastIndexOf gives -1, which equals length - 1.
	 */
	public static String withTrailingSeparator(String inPath) {
		String path = inPath;
		if(path != null) {
			if(path.lastIndexOf(File.separatorChar) != path.length() - 1) {
				// No trailing separator, add it
				path += File.separator;
			}
		} else {
			// Nothing exists. Just add the separator
			path = File.separator;
		}
		return path;
	}

	/**
	 * "file:" is matched without regard to case. The string "file:" on its own passes too, since
	 * only length > 4 is needed.
	 */
	public static boolean isFileUri(String path) {
		return (path != null && path.length() > 4 &&
				"file:".equalsIgnoreCase(path.substring(0, 5)));
	}

	/**
	 * Reads the whole file, or about maxBytes of it, into memory and closes the file either way. A
	 * null path gives null. An IOException reaches the caller undeclared.
	 */
	static ByteArrayInputStream readFileStream(String path, int maxBytes) {
		InputStream fis = null;
		try {
			fis = (path != null) ? new FileInputStream(path) : null;
			return (fis != null) ? new ByteArrayInputStream(readAll(fis, maxBytes)) : null;
		} catch (IOException e) {
			// Passed on to the caller unchecked
			throw StorageChecker.<RuntimeException>sneakyThrow(e);
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Ignore close failure
				}
			}
		}
	}

	/**
	 * The limit is checked only after each full read. With an 8192-byte buffer the result can be
	 * up to 8191 bytes past maxBytes. A maxBytes of 0 or less means no limit.
	 */
	private static byte[] readAll(InputStream is, int maxBytes) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		int readSize;
		byte[] buffer = new byte[8192];
		while ((readSize = is.read(buffer)) != -1) {
			byteStream.write(buffer, 0, readSize);
			if(maxBytes > 0 && byteStream.size() >= maxBytes) {
				break;	// Reached or exceeded max bytes. Enough already
			}
		}
		return byteStream.toByteArray();
	}

	/**
	 * T is inferred as RuntimeException, so a checked exception can be rethrown without a throws
	 * clause. The return type lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
