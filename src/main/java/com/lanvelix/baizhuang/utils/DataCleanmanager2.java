package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's cache: the internal cache dir and, when external storage is
 * mounted, the external cache dir.
 */
public class DataCleanmanager2 {

	/**
	 * Total size of both cache dirs, formatted for display (e.g. "1.25MB").
	 */
	public String getTotalCacheSize(Context context) throws Exception {
		// getExternalCacheDir() can return null; getFolderSize counts a null dir as 0 bytes.
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * Deletes the contents of both cache dirs (the dirs themselves are kept).
	 */
	public void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// With a null dir, deleteDir returns false and touches nothing.
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir == null) {
			return false;
		}
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				// Stops at the first child that fails to delete, so later children stay in place.
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return true;
		}
		return dir.delete();
	}

	/**
	 * Size in bytes of a file, or of everything under a folder.
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null) {
			return size;
		}
		// listFiles gives null for a plain file or an unreadable folder, and then the entry's own
		// length is used.
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return file.length();
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * Formats a byte count as B/KB/MB/GB/TB with two decimals.
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Anything under 1024 bytes shows as "0K".
		if (kiloByte < 1) {
			return "0K";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString rounds the decimal as printed, not the binary value.
			// E.g. 1310720 bytes is 1280 KB, which shows as "1.25MB".
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
}
