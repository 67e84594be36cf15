/*
 * Collects device, display, telephony and app-version facts once into static fields and turns them
 * into a fixed query string for server requests. It also offers helpers that keep no state, for
 * network type, external storage, installed packages and installing an APK. init must run before
 * the getters that read its cached fields (screen size, model, SDK version, the query string, the
 * request header); until then they return null or zero. The network type and storage path are
 * recomputed on every call, while the density tag and app tag are computed once and reused.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.torbedor.iReader.market.AppItem;
import com.torbedor.iReader.online.download.UserAccount;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Device {
	public static String brand;
	public static String model;
	private static String release;
	private static String displayBuild;
	private static int sdkVersion;
	private static String deviceId;
	private static String subscriberId;
	private static String simSerialNumber;
	private static int networkType;
	public static int screenWidth;
	public static int screenHeight;
	private static int densityLevel;
	private static DeviceType screenSizeInfo;
	/**
	 * Sent as p3 in the query string; buildRequestHeader repeats the same value as a literal.
	 */
	public static final String APP_UPDATE_VERSION = "6300";
	private static String sdcardPath;
	private static String densityTag;
	/**
	 * Query string built by init and returned by getDeviceId.
	 */
	private static String deviceInfo;
	/**
	 * Guards init so that later calls leave every cached field unchanged.
	 */
	private static boolean initialized = false;
	/**
	 * Holds the tagged form built by getAppTag, ireader_ followed by the package versionName, not
	 * the bare versionName that getAppVersionName returns.
	 */
	private static String appVersionName;
	/**
	 * Sent as p9: "0", "1" or "3" for the listed operator codes, the raw operator code for any
	 * other, and "2" when no ready SIM reports one.
	 */
	private static String simOperatorCode;

	/**
	 * getNetworkType returns this when there is no active network; the other values are what p21
	 * carries.
	 */
	public final static int NETTYPE_ERROR = -1;
	public final static int NETTYPE_CMWAP = 0;
	public final static int NETTYPE_WIFI = 3;

	// 连接方式
	public final static int NETTYPE_CMNET = 1;
	public final static int NETTYPE_CTNET = 10;
	public final static int NETTYPE_UNINET = 8;
	public final static int NETTYPE_UNIWAP = 2;
	public final static int NETTYPE_CTWAP = 9;

	/**
	 * Runs its body only once. Order matters: getDensityLevel reads screenWidth and screenHeight,
	 * which are set just before it, and the query string reads the fields filled above it.
	 */
	public static void init() {
		if (!initialized) {
			brand = android.os.Build.BRAND;
			model = android.os.Build.MODEL;
			release = android.os.Build.VERSION.RELEASE;
			displayBuild = android.os.Build.DISPLAY;
			// The build display string is capped at 32 characters before it is URL-encoded into
			// p23.
			if (displayBuild != null && displayBuild.length() > 32) {
				displayBuild = displayBuild.substring(0, 32);
			}
			// Parses the legacy string SDK field into an int.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

			TelephonyManager telephonyManager = (TelephonyManager) AppContext
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			subscriberId = telephonyManager.getSubscriberId();
			simSerialNumber = telephonyManager.getSimSerialNumber();
			deviceId = deviceId == null ? deviceId : deviceId.trim();
			simSerialNumber = simSerialNumber == null ? simSerialNumber
					: simSerialNumber.trim();
			networkType = telephonyManager.getNetworkType();

			DisplayMetrics dm = new DisplayMetrics();
			AppContext.getDisplayMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// Diagonal in pixels divided by dots per inch (density times 160) gives the diagonal
			// in inches, truncated: 480x800 at density 1.5 gives sqrt(870400)≈933, divided by 240
			// ≈3.89, so 3.
			densityLevel = (int) (Math.sqrt(Math.pow(dm.widthPixels, 2)
					+ Math.pow(dm.heightPixels, 2)) / (dm.density * 160));
			screenSizeInfo = DeviceType.fromScreenSize(densityLevel);
			// Computed here so that later callers get the cached values.
			densityTag = getDensityLevel();
			appVersionName = getAppTag();

			StringBuilder sb = new StringBuilder();
			sb.append("pc=10");
			sb.append("&p2=108238");
			sb.append("&p3=" + APP_UPDATE_VERSION);
			sb.append("&p4=501603");
			sb.append("&p5=" + getDensityLevel());
			// The SIM serial and device id are sent with their digits shifted to letters by
			// encodeDigits; a null value becomes an empty parameter.
			sb.append("&p6=" + encodeDigits(simSerialNumber));
			sb.append("&p7=" + encodeDigits(deviceId));

			// SIM卡运营商类型
			TelephonyManager mTelephonyManager = (TelephonyManager) AppContext.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Default when the SIM is not ready or reports an empty operator.
			simOperatorCode = "2";
			if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String operator = mTelephonyManager.getSimOperator();

				if (operator.length() > 0) {
					if (operator.equals("46000") || operator.equals("46002")
							|| operator.equals("46007")) {
						simOperatorCode = "0";
					} else if (operator.equals("46001")) {
						simOperatorCode = "1";
					} else if (operator.equals("46003") || operator.equals("46005")) {
						// 中国电信的MNC
						simOperatorCode = "3";
					} else {
						simOperatorCode = operator;
					}
				}
			}
			sb.append("&p9=" + simOperatorCode);
			sb.append("&p15=" + urlEncode(model));
			sb.append("&p16=" + urlEncode(model));
			sb.append("&p19=" + getAppTag());
			// The network type is captured once here, so p21 keeps the value from init time even
			// after the connection changes.
			sb.append("&p21=" + getCurrentNetworkType());
			sb.append("&p22=" + urlEncode(release));
			sb.append("&p23=" + urlEncode(displayBuild));
			deviceInfo = sb.toString();

			initialized = true;
		}
	}

	/**
	 * Buckets the total pixel count, not the physical density: 480x800 is 384000, above
	 * 640*480=307200 but not above 720*720=518400, so "12". The result is cached in densityTag.
	 */
	private static String getDensityLevel() {
		if (densityTag == null) {
			int size = screenWidth * screenHeight;
			if (size <= 640 * 480) {
				densityTag = "10";
			} else if (size <= 720 * 720) {
				densityTag = "12";
			} else if (size <= 1280 * 800) {
				densityTag = "16";
			} else {
				densityTag = "19";
			}
		}
		return densityTag;
	}

	/**
	 * Returns the cached tag once appVersionName is set; otherwise builds it from the package
	 * versionName, returning the bare prefix if the package lookup fails.
	 */
	private static String getAppTag() {
		String s = "";
		if (appVersionName != null) {
			s = appVersionName;
		} else {
			s = "ireader_";
			PackageManager manager = AppContext.getContext().getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(AppContext.getContext().getPackageName(),
						0);
			} catch (PackageManager.NameNotFoundException e) {
				return s;
			}
			s += info.versionName;
		}
		return s;
	}

	public static String getModel() {
		return model;
	}

	public static int getSdkVersion() {
		return sdkVersion;
	}

	public static String getProductId() {
		return "108238";
	}

	/**
	 * Returns the whole query string from init, not the raw telephony device id; null before init.
	 */
	public static String getDeviceId() {
		return deviceInfo;
	}

	/**
	 * Classifies the active network: Wi-Fi gives NETTYPE_WIFI, and mobile is classified by its
	 * lowercased APN name. Any other connection type, like an unrecognized APN, falls back to
	 * NETTYPE_CMNET.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		int ret = NETTYPE_ERROR;
		if (networkInfo == null) {
			ret = NETTYPE_ERROR;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			ret = NETTYPE_WIFI;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyStr = networkInfo.getExtraInfo();
			// A connection without an APN name counts as an unknown APN.
			proxyStr = proxyStr == null ? "" : proxyStr.toLowerCase();
			if (proxyStr.equals("cmwap") || proxyStr.equals("3gwap")) {
				ret = NETTYPE_CMWAP;
			} else if (proxyStr.equals("cmnet") || proxyStr.equals("3gnet")) {
				ret = NETTYPE_CMNET;
			} else if (proxyStr.equals("uniwap")) {
				ret = NETTYPE_UNIWAP;
			} else if (proxyStr.equals("uninet")) {
				ret = NETTYPE_UNINET;
			} else if (proxyStr.equals("ctwap")) {
				ret = NETTYPE_CTWAP;
			} else if (proxyStr.equals("ctnet") || proxyStr.equals("#777")) {
				ret = NETTYPE_CTNET;
			} else {
				ret = NETTYPE_CMNET;
			}
		} else {
			ret = NETTYPE_CMNET;
		}
		return ret;
	}

	public static int getCurrentNetworkType() {
		return getNetworkType(AppContext.getContext());
	}

	/**
	 * Falls back to the unencoded string if UTF-8 is unsupported, which leaves the parameter
	 * unescaped.
	 */
	private static String urlEncode(String str) {
		String postfix = str;
		try {
			postfix = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return postfix;
	}

	/**
	 * Unlike getAppTag, this reads the package on every call and returns the bare versionName, or
	 * an empty string on any failure.
	 */
	public static String getAppVersionName() {
		Context context = AppContext.getContext();
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		String versionName = "";
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static DeviceType getScreenSizeInfo() {
		return screenSizeInfo;
	}

	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recomputed on each call. When storage is not mounted the result is just "/", which
	 * getSdcardAvailableMb treats as no storage.
	 */
	public static synchronized String getSdcardPath() {
		sdcardPath = "";
		if (isExternalStorageMounted()) {
			sdcardPath = Environment.getExternalStorageDirectory().toString();
		}
		return sdcardPath + "/";
	}

	/**
	 * Shifts each ASCII digit up by 17 code points so that '0'..'9' become 'A'..'J'; other
	 * characters pass through, so "12a" becomes "BCa".
	 */
	private static String encodeDigits(String s) {
		if (s == null) {
			return "";
		}
		int len = s.length();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9') {
				ch += 17;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	public static String getSdcardRoot() {
		return getSdcardPath();
	}

	public static int getSdcardAvailableMb() {
		if (getSdcardPath().equals("/")) {
			return 0;
		}
		StatFs sf = new StatFs(getSdcardPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Multiplies as long before converting to MB: 262144 free blocks of 4096 bytes is
		// 1073741824 bytes, giving 1024.
		return (int) (availCount * blockSize / 1024L / 1024L);// 为获得MBytes
	}

	/**
	 * Buckets the truncated diagonal from init, so a diagonal of 6 or 7 maps to SEVEN. Before init
	 * densityLevel is 0 and this returns THREE.
	 */
	public static ScreenSize getScreenSizeLevel() {

		if (densityLevel < 4) {
			return ScreenSize.THREE;
		} else if (densityLevel < 5) {
			return ScreenSize.FOUR;
		} else if (densityLevel < 6) {
			return ScreenSize.FIVE;
		} else if (densityLevel < 8) {
			return ScreenSize.SEVEN;
		} else {
			return ScreenSize.TEN;
		}

	}

	/**
	 * 判断包名为packageName的apk是否安装
	 * 
	 * @param packageName
	 *            :
	 */
	public static boolean isAppInstalled(String packageName) {
		// Linear scan of the installed packages with a case-insensitive name match; it stops at
		// the first hit.
		boolean hasApp = false;

		Context context = AppContext.getContext();
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> infoList = manager.getInstalledPackages(0);

		for (int i = 0; i < infoList.size(); i++) {
			PackageInfo info = infoList.get(i);
			if (info.packageName.equalsIgnoreCase(packageName)) {
				hasApp = true;
				break;
			}
		}
		return hasApp;
	}

	/**
	 * 安装应用程序
	 * 
	 * @param apk
	 *            :安装包路径
	 */
	public static void installApk(String apk) {
		try {
			// Makes the file world-readable before its URI is handed to another app. An exec
			// failure is only logged, and the method goes on to the file check.
			String[] cmd = { "chmod", "644", apk };
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}

		File apkFile = new File(apk);
		// Launches the installer only for an existing, readable file.
		if (apkFile.exists() && apkFile.canRead()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			AppContext.startActivity(i);
		}
	}

	/**
	 * 获取已安装的程序列表
	 */
	public static LinkedList getInstalledApps() {
		LinkedList result = new LinkedList();

		LinkedList softwares = new LinkedList();

		Context context = AppContext.getContext();
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = AppContext.getContext().getPackageManager()
				.getInstalledPackages(0);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);

		Map map = new HashMap();

		AppItem info;
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			map.put(resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name);
		}

		// One AppItem per installed package, with no launcher filtering, carrying label, package
		// name, versionName and versionCode.
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pi = pkgList.get(i);
			info = new AppItem(manager.getApplicationLabel(
					pi.applicationInfo).toString(),
					pi.applicationInfo.packageName, pi.versionName,
					pi.versionCode);
			result.add(info);
		}
		return result;
	}

	/**
	 * Hand-built JSON object. Brand and appVersionName come from init, so before init both print
	 * as null; the user name is read from UserAccount on every call.
	 */
	public static String buildRequestHeader() {
		String brandField = ",\"Brand\":\"" + brand + "\"";
		String versionField = ",\"AppVersion\":\"" + appVersionName + "\"";
		String userField = ",\"UserName\":\""
				+ UserAccount.getInstance().getUserName() + "\"}";
		return "{\"Code\":\"20480\"" + brandField + versionField
				+ ",\"P3\":\"6300\",\"Platform\":\"501603\"" + userField;
	}
}
