/*
 * Handles a pick from the share menu. It closes the menu, then acts on the id. Id 10 opens a
 * chooser of other text-sharing apps, id 3 opens the SMS app, and any other id opens ShareDialog
 * for a posting platform. The text, host Activity and dismiss listener are fixed at construction;
 * the listener is passed on to the ShareDialog.
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

import java.util.ArrayList;
import java.util.List;

final class ShareItemListener implements CompoundChangeListener {

	private final ButtonGroupDialog dialog;
	private final String text;
	private final Activity activity;
	private final DialogInterface.OnDismissListener listener;

	ShareItemListener(final ButtonGroupDialog dialog, final String text,
			final Activity activity, final DialogInterface.OnDismissListener listener) {
		this.dialog = dialog;
		this.text = text;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public final void onCompoundChanged(final View v, final CharSequence msg,
			final int index, final Object data) {
		this.dialog.dismiss();
		// data is the boxed menu id from ShareHelper's id arrays; any non-Integer value would
		// throw ClassCastException here.
		final int shareId = (Integer) data;
		if (shareId == 10) {
			final String text = this.text;
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			final PackageManager pm = this.activity.getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
			if (activityList.isEmpty()) {
				return;
			}

			final List<Intent> targetShareIntents = new ArrayList<Intent>();

			// Bluetooth and SMS handlers are dropped, matched by "bluetooth" or "mms" in the
			// package name, class name or task affinity; SMS has its own menu entry. Each
			// remaining app gets a targeted intent with the subject and the text.
			for (final ResolveInfo info : activityList) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				final ActivityInfo activityInfo = info.activityInfo;
				targeted.putExtra(Intent.EXTRA_SUBJECT, AppContext.getString(R.string.share_title));
				if (activityInfo.packageName.contains("bluetooth")
						|| activityInfo.name.contains("bluetooth")) {
					continue;
				}
				if (null != activityInfo.taskAffinity &&
					activityInfo.taskAffinity.contains("bluetooth")) {
					continue;
				}
				if (activityInfo.packageName.contains("mms")
						|| activityInfo.name.contains("mms")) {
					continue;
				}

				if (null != activityInfo.taskAffinity &&
					activityInfo.taskAffinity.contains("mms")) {
					continue;
				}
				targeted.putExtra(Intent.EXTRA_TEXT, text);
				targeted.setPackage(activityInfo.packageName);
				targetShareIntents.add(targeted);
			}

			if (targetShareIntents.isEmpty()) {
				return;
			}

			// The first intent becomes the chooser's main intent and the rest go in
			// EXTRA_INITIAL_INTENTS, so each kept app is listed once. A missing target activity is
			// ignored.
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
					AppContext.getString(R.string.choose_title));
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents
					.toArray(new Parcelable[] {}));
			try {
				this.activity.startActivity(chooserIntent);
			} catch (final ActivityNotFoundException ex) {
			}
		} else if (shareId == 3) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			final PackageManager pm = this.activity.getPackageManager();
			final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
			if (activityList.isEmpty()) {
				return;
			}

			final List<Intent> targetShareIntents = new ArrayList<Intent>();

			// Only the first activity matching "mms" in its package, class or task affinity is
			// kept. The chooser therefore wraps one intent and gets an empty initial-intents
			// array.
			for (final ResolveInfo info : activityList) {
				ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo.packageName.contains("mms")
						|| activityInfo.name.contains("mms")
						|| (null != activityInfo.taskAffinity &&
							activityInfo.taskAffinity.contains("mms"))) {
					Intent targeted = new Intent(Intent.ACTION_SEND);
					targeted.setType("text/plain");
					targeted.putExtra(Intent.EXTRA_TEXT, this.text);
					targeted.setPackage(activityInfo.packageName);
					targetShareIntents.add(targeted);
					break;
				}
			}
			if (targetShareIntents.isEmpty()) {
				return;
			}

			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
					AppContext.getString(R.string.choose_title));
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents
					.toArray(new Parcelable[] {}));
			try {
				this.activity.startActivity(chooserIntent);
			} catch (final ActivityNotFoundException ex) {
			}
		} else {
			final ShareDialog shareDialog = new ShareDialog(this.activity, shareId,
					this.text);
			// onShareDialogOpen is called only when the host is Activity_BookBrowser_TXT, and
			// before the dialog is shown.
			if (this.activity instanceof Activity_BookBrowser_TXT) {
				((Activity_BookBrowser_TXT)this.activity).onShareDialogOpen();
			}
			shareDialog.show(); 
			// The caller's dismiss listener goes to this ShareDialog, not to the menu dismissed
			// above.
			shareDialog.setOnDismissListener(this.listener);
		}
	}

}
