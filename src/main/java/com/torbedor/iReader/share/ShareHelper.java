/*
 * Entry point for sharing text. It shows a share menu or, below API level 8, the system app
 * chooser. The id and icon arrays are parallel; their boxed ids go to ButtonGroupDialog, whose
 * selection reaches ShareItemListener. Ids 1 and 2 become SharePlatform objects through
 * createPlatform, while 3 and 10 launch other apps.
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.share.sina.SinaShareTarget;
import com.torbedor.iReader.share.tencent.TencentWeiboShare;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;

import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {

	/**
	 * Each id pairs with the icon at the same index: 1 SinaShareTarget, 2 TencentWeiboShare, 3
	 * SMS, 10 other apps. ShareItemListener casts the chosen id back to Integer, so entries must
	 * stay Integers.
	 */
	public static final Object[] allMenuIds = { 1, 2, 3, 10 };
	public static final int[] allMenuIcons = { R.drawable.share_logo_sina, R.drawable.share_logo_tenc, R.drawable.share_logo_mms,
		R.drawable.share_logo_other };
	/**
	 * Same list without id 3, used when no SMS-capable activity is found.
	 */
	public static final Object[] reducedMenuIds = { 1, 2, 10 };
	public static final int[] reducedMenuIcons = { R.drawable.share_logo_sina, R.drawable.share_logo_tenc,
		R.drawable.share_logo_other };

	public static SharePlatform createPlatform(final int shareType) {
		SharePlatform result;
		switch (shareType) {
		case 1:
			result = new SinaShareTarget();
			break;
		case 2:
			result = new TencentWeiboShare();
			break;
		default:
			// Any other type falls back to SinaShareTarget, so this never returns null.
			result = new SinaShareTarget();
			break;
		}
		return result;
	}

	/**
	 * 显示分享方式选择框；低版本系统直接弹出系统分享列表
	 */
	public static void share(final String text, final Activity context,
			final DialogInterface.OnDismissListener onDismissListener) {
		// Below API level 8 the menu is skipped. Each text/plain ACTION_SEND handler without
		// "bluetooth" in its package or class name gets its own targeted intent. onDismissListener
		// is not used on this path.
		if (Build.VERSION.SDK_INT < 8) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
			if (activityList.isEmpty()) {
				return;
			}

			final List<Intent> targetShareIntents = new ArrayList<Intent>();

			for (final ResolveInfo info : activityList) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				final ActivityInfo activityInfo = info.activityInfo;
				targeted.putExtra(Intent.EXTRA_SUBJECT, AppContext.getString(R.string.share_title));
				if (activityInfo.packageName.contains("bluetooth")
						|| activityInfo.name.contains("bluetooth")) {
					continue;
				}

				targeted.putExtra(Intent.EXTRA_TEXT, text);
				targeted.setPackage(activityInfo.packageName);
				targetShareIntents.add(targeted);
			}

			if (targetShareIntents.isEmpty()) {
				return;
			}

			// The first targeted intent becomes the chooser's main intent and the rest go into
			// EXTRA_INITIAL_INTENTS, so each app is listed once. A missing activity is ignored.
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
					AppContext.getString(R.string.choose_title));
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents
					.toArray(new Parcelable[] {}));
			try {
				context.startActivity(chooserIntent);
			} catch (final ActivityNotFoundException ex) {
			}
		} else {
			final ButtonGroupDialog group = new ButtonGroupDialog(context);
			// The SMS entry is offered only when isMmsAvailable finds a matching handler.
			if (isMmsAvailable(context)) {
				group.showIndexedItems(allMenuIcons, allMenuIds, AppContext
					.getString(R.string.high_line_share));
			} else {
				group.showIndexedItems(reducedMenuIcons, reducedMenuIds, AppContext
						.getString(R.string.high_line_share));
			}
			group.setItemListener(new ShareItemListener(group, text, context,
					onDismissListener));
		}
	}
	
	/**
	 * 检测系统是否有短信
	 * @return true为有
	 */
	private static boolean isMmsAvailable(final Activity context) {
		if (null == context) {
			return false;
		}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		if (activityList.isEmpty()) {
			return false;
		}

		boolean has = false;
		for (final ResolveInfo info : activityList) {
			final ActivityInfo activityInfo = info.activityInfo;
			// An activity counts as SMS if "mms" appears in its package name, class name or task
			// affinity; the first match ends the search.
			if (activityInfo.packageName.contains("mms")
					|| activityInfo.name.contains("mms")
					|| (null != activityInfo.taskAffinity &&
						activityInfo.taskAffinity.contains("mms"))) {
				has = true;
				break;
			}
		}
		
		return has;
	}
}
