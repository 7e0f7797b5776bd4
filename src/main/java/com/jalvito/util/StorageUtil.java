/*
 * Picks cache locations, preferring external storage whenever isExternalStorageAvailable allows it
 * and otherwise falling back to the internal cache directory.
 */
package com.jalvito.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/**
	 * dirName is appended as a child path; the directory itself is not created.
	 */
	public static File getDiskCacheDir(Context context, String dirName) {
		String cachePath;
		if (isExternalStorageAvailable()) {
			cachePath = getExternalCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + dirName);
	}

	public static File getExternalCacheDir(Context context) {
		if (hasExternalCacheDir()) {
			return context.getExternalCacheDir();
		}
		// Construct the external cache dir path manually
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	/**
	 * Storage counts as available when it is mounted, or when it is built in rather than
	 * removable, whatever state it reports.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable();
	}

	private static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	private static boolean hasExternalCacheDir() {
		return true;
	}
}
