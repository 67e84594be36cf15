package com.torbedor.iReader.update;

import android.content.Context;

/**
 * The flags of the last version check (a forced update; download over Wi-Fi only) and download
 * arithmetic.
 */
public final class UpdateUtil {
	public static boolean forceUpdate;
	public static boolean wifiAuth;

	private UpdateUtil() {
	}

	/** The bytes still to fetch of a file of total bytes with done bytes already there. */
	public static int calcSegmentSize(int total, int done) {
		return Math.max(total - done, 0);
	}

	/** The percentage of total that downloaded bytes make. */
	public static int getProgress(int downloaded, int total) {
		return total <= 0 ? 0 : (int) ((long) downloaded * 100 / total);
	}

	/** Whether the file at path is an installable package. */
	public static boolean isApkValid(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}
}
