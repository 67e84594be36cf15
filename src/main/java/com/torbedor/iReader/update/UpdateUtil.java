/*
 * Stateless helpers plus two static flags. install and isVersionAllowed both read the archive
 * through the PackageManager, and install checks it before handing the path to Device.installApk.
 */
package com.torbedor.iReader.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.market.InstallListener;

/**
 * The flags of the last version check (a forced update; download over Wi-Fi only) and download
 * arithmetic.
 */
public final class UpdateUtil {
	/**
	 * These are static, so their values stay until the next check overwrites them or the process
	 * ends.
	 */
	public static boolean forceUpdate;
	public static boolean wifiAuth;

	private UpdateUtil() {
	}

	/** The bytes still to fetch of a file of total bytes with done bytes already there. */
	public static int calcSegmentSize(int total, int done) {
		// Clamped at 0: a total of 1000 with 1200 done gives 0, not -200.
		return Math.max(total - done, 0);
	}

	/** The percentage of total that downloaded bytes make. */
	public static int getProgress(int downloaded, int total) {
		// The product is taken as a long so large files don't overflow: 30,000,000 × 100 exceeds
		// the int range. For example, 512 of 2048 gives 25. A total of 0 or less gives 0 instead
		// of dividing by zero.
		return total <= 0 ? 0 : (int) ((long) downloaded * 100 / total);
	}

	/** Whether the file at path is an installable package. */
	public static boolean isApkValid(Context context, String path) {
		// getPackageArchiveInfo returns null when the file can't be parsed as a package.
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/**
	 * Hands the package file at path to the system installer; a file that is not an installable
	 * package is reported to the listener instead.
	 */
	public static void install(Activity activity, String path, InstallListener listener) {
		if (!isApkValid(activity, path)) {
			listener.onInstallError();
			return;
		}
		Device.installApk(path);
	}

	/** Starts the installed app of that package, if it has a screen to start. */
	public static void open(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/** Whether the package at path is a later version (versionCode) than version. */
	public static boolean isVersionAllowed(Context context, String path, String version) {
		android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		// Integer.parseInt throws NumberFormatException when version isn't a plain integer. A file
		// that isn't a package gives false.
		return info != null && info.versionCode > Integer.parseInt(version);
	}
}
