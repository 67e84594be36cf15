/*
 * Screen listing font and skin settings plus one expandable row per plugin known to
 * PdfPluginManager; each row's button shows a state merged from the plugin's own state and its
 * DownloadManager task. onResume rebuilds the rows and attaches a download listener bound to this
 * activity, and onPause and finish detach it. When a row reaches the downloaded-and-present state,
 * a PluginHolder thread installs it, one at a time and only when no download is running. Install
 * results come back to the main thread through postInstallResult, and delegate listener classes
 * call back into the package-private methods.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.market.DownloadListener;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.market.DownloadTask;
import com.torbedor.iReader.config.PdfPluginManager;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.setting.ui.ActivityFont;
import com.torbedor.iReader.setting.ui.ActivitySkin;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;
import com.torbedor.iReader.ui.extension.view.GroupTextRelativeLayout;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;

import java.util.Map;
import java.util.Set;

/*
 * 插件管理,需要2.2系统
 */
public class ActivityPlugin extends ActivityBase {

	LinearLayout popBase;
	private GroupTextRelativeLayout fontLayout;
	private GroupTextRelativeLayout skinLayout;

	private ThemeRelativeLayout themeLayout;
	private ImageView_EX_TH backButton;
	private TitleTextView titleView;

	PluginDownloadTask pluginHelper;
	/**
	 * Non-null while an install thread is held; getInstallState and startInstallTask read it, and
	 * clearInstallThread resets it.
	 */
	PluginHolder installThread;

	// 获取点击列表
	private View.OnClickListener uninstallListener = new PluginActionListener(
			this);
	/**
	 * Handles taps on the plugin rows themselves; each row carries its PluginInfo as its tag.
	 */
	private View.OnClickListener itemClickListener = new PluginGroupClickListener(
			this);
	/**
	 * Shared by the font row, the skin row, the back button and every plugin row's action button.
	 */
	private View.OnClickListener buttonClickListener = new PluginItemClickListener(this);

	// onCreate时的初始化函数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_list);

		popBase = (LinearLayout) findViewById(R.id.pop_base);
		skinLayout = (GroupTextRelativeLayout) findViewById(R.id.setting_soft_skin_curr);
		fontLayout = (GroupTextRelativeLayout) findViewById(R.id.setting_soft_font_curr);
		fontLayout.setIcon(R.drawable.module_text);
		skinLayout.setIcon(R.drawable.module_theme);
		themeLayout = (ThemeRelativeLayout) findViewById(R.id.public_title_layout_ID);
		backButton = (ImageView_EX_TH) findViewById(R.id.public_top_btn_l);
		titleView = (TitleTextView) findViewById(R.id.public_top_text_Id);
		titleView.setText(R.string.Plugin_title);

		fontLayout.setOnClickListener(buttonClickListener);
		skinLayout.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
		findViewById(R.id.public_top_right).setVisibility(View.INVISIBLE);

		isFroyoOrLater();
	}

	// 按下home或者menu键时
	@Override
	protected void onPause() {
		super.onPause();
		unregisterListener();
	}

	// 进入刷新界面
	@Override
	protected void onResume() {
		super.onResume();
		// A missing or empty day font falls back to the localized system-default label.
		String fontName = SettingManager.getInstance().getReadConfig().dayFontFamily;
		if (fontName == null || fontName.equals("")) {

			fontName = AppContext.getContext().getResources()
					.getString(R.string.system_default);
		}
		fontLayout.setDefaultValue(fontName);

		String skinName = SettingManager.getInstance().getThemeConfig().skinName;
		skinLayout.setDefaultValue(skinName);

		themeLayout.setTheme();
		titleView.setTheme();
		backButton.setTheme();
		// Rows are refreshed before the listener attaches, so download callbacks arrive only after
		// every row exists.
		refreshPluginList();
		registerListener();
	}

	// 打开皮肤设置
	void openSkinSetting() {
		Intent intent = new Intent(this, ActivitySkin.class);
		intent.putExtra("SkinName", "");
		// Request code 3 marks the skin picker's result.
		startActivityForResult(intent, 3);
		DisplayUtil.overrideTransition(this, R.anim.push_left_in, R.anim.push_left_out);
	}

	// 打开字体设置
	void openFontSetting() {
		startActivity(new Intent(this, ActivityFont.class));
		DisplayUtil.overrideTransition(this, R.anim.push_left_in, R.anim.push_left_out);
	}

	// 卸载插件确认对话框
	void showUninstallDialog(PluginInfo item, GroupStatusRelativeLayout_EX temp) {
		AlertDialog2 dialog = new AlertDialog2(this, (byte) 0);
		dialog.setGravity(Gravity.CENTER);
		dialog.showCentered(getResources().getString(R.string.uninstall_plugin));
		dialog.setupButtons(R.array.alert_btn_d, new Boolean[] { true, false });
		dialog.setTitle(AppContext.getString(R.string.ask_tital));
		dialog.setCompoundListener(new UninstallDialogListener(this, dialog, item, temp));
	}

	// 在主线程处理安装结果
	void postInstallResult(UpdateInfo info) {
		// Install threads run off the UI thread, so their results are posted to the activity
		// handler before they touch views.
		handler.post(new InstallResultRunnable(this, info));
	}

	static void showToast(String msg) {
		AppContext.showToast(msg);
	}

	/**
	 * Resetting this to null lets refreshItem start another install for a row in state 5.
	 */
	void clearInstallThread() {
		installThread = null;
	}

	// 0: no install running
	int getInstallState() {
		return installThread == null ? 0 : 1;
	}

	// 正在下载的任务数
	private int getPendingTaskCount() {
		int count = 0;
		for (Object task : DownloadManager.getInstance().getTasks().values()) {
			if (((DownloadTask) task).info.downloadState == 1) {
				count++;
			}
		}
		return count;
	}

	// 返回sdk系统判断
	static boolean isFroyoOrLater() {
		// SDK level 8 is the minimum accepted for installing plugins; below it, startInstallTask
		// shows an error toast instead.
		return Build.VERSION.SDK_INT >= 8;
	}

	// 刷新列表
	final void refreshPluginList() {
		// Each row's view id is the absolute hash of its plugin key, so later refreshes find and
		// reuse the same row instead of adding a duplicate. New rows are appended to the font
		// row's parent.
		Set<Map.Entry<String, PluginInfo>> plugins = PdfPluginManager
				.getInstance().getPlugins().entrySet();
		for (Map.Entry<String, PluginInfo> entry : plugins) {
			int id = Math.abs(entry.getKey().hashCode());
			ViewGroup group = (ViewGroup) (fontLayout.getParent());
			GroupStatusRelativeLayout_EX temp = (GroupStatusRelativeLayout_EX) group
					.findViewById(id);

			if (temp == null) {
				temp = new GroupStatusRelativeLayout_EX(
						getApplicationContext());
				temp.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				group.addView(temp);
			}
			temp.setTag(entry.getValue());
			temp.setOnClickListener(itemClickListener);
			temp.setOnButtonClickListener(buttonClickListener);
			temp.setId(id);
			// The button stays disabled until refreshItem has worked out the row's state.
			temp.setBtnEnabled(false);
			refreshItem(temp);
		}
	}

	// 通过item刷新列表
	void refreshItem(GroupStatusRelativeLayout_EX temp) {
		PluginInfo randomTask = (PluginInfo) (temp.getTag());
		temp.setIcon(3, randomTask.iconId);
		temp.setText(randomTask.name);
		// The manager recomputes the plugin state first, and the download status below may then
		// override it.
		PdfPluginManager.getInstance().updateState(randomTask);
		temp.getImageView().setImageResource(R.drawable.arrowdown_openwindow);

		DownloadTask task = DownloadManager.getInstance().getTask(
				randomTask.zipPath);
		final UpdateInfo info = task != null ? task.info : null;
		if (info != null) {
			// Download status wins over the stored state: 1 shows as downloading (4), 2 as waiting
			// (2), and 4 as ready to install (5) only if the file still exists; otherwise the
			// stored state is kept.
			switch (info.downloadState) {
			case 1:
				randomTask.state = 4;
				break;
			case 2:
				randomTask.state = 2;
				break;
			case 4:
				if (FileUtil.isExistingFile(info.filePathName)) {
					randomTask.state = 5;
				}
				break;
			}
		}
		temp.setBtnEnabled(true);
		int state = randomTask.state;
		int imageRes;
		String btnText;
		switch (state) {
		case 1: // 下载
			btnText = AppContext.getString(R.string.plugin_down);
			temp.getImageView().setImageBitmap(null);
			imageRes = R.drawable.market_download;
			break;
		case 2: // 等待
			btnText = AppContext.getString(R.string.plugin_comeon);
			imageRes = R.drawable.market_download;
			break;
		case 3: // 已安装
			// An installed plugin with an update keeps its button enabled for the upgrade; without
			// one, the button is disabled.
			if (randomTask.hasUpdate) { // update version download
				btnText = AppContext.getString(R.string.plugin_Update);
				imageRes = R.drawable.market_upgrade;
				temp.setBtnEnabled(true);
			} else {
				btnText = AppContext.getString(R.string.plugin_installed);
				imageRes = R.drawable.app_already_installation;
				temp.setBtnEnabled(false);
			}
			break;
		case 4: // 下载中
			imageRes = R.drawable.market_pause;
			// Progress text comes from the downloaded and total byte counts; without task info it
			// reads 0.0%.
			btnText = info != null ? (UpdateUtil.getProgress(
					info.downloadedBytes, info.totalSize) + "%") : "0.0%";
			break;
		case 5: // 安装
			btnText = AppContext.getString(R.string.plugin_install);
			imageRes = R.drawable.market_install;
			// Reaching state 5 starts an install automatically when none is held, so any refresh
			// may start the next waiting install.
			if (installThread == null) {
				if (task != null && task.info != null) {
					startInstallTask(task.info, randomTask);
				} else {
					startInstallTask(info, randomTask);
				}
			}
			break;
		default:
			btnText = "";
			imageRes = 0;
			break;
		}
		temp.setButton(48, imageRes, btnText, randomTask);

		// The expand panel uses the fixed id 1000000000. If it is open, it is rebuilt so its
		// buttons match the new state; closed rows stay closed.
		LinearLayout expandLayout = (LinearLayout) temp
				.findViewById(1000000000);
		if (expandLayout != null) {
			temp.removeView(expandLayout);
			addExpandButtons(temp, randomTask);
		}
	}

	/**
	 * 添加二级菜单
	 */
	void addExpandButtons(GroupStatusRelativeLayout_EX temp,
			PluginInfo item) {
		// Only installed (3), downloading (4) and waiting (2) plugins get a panel, and the arrow
		// flips up only when one is added.
		if (item.state == 3 || item.state == 4 || item.state == 2) {
			LinearLayout custom = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			custom.setId(1000000000);
			// tparams is the same object as params, so the weight and gravity apply to every
			// button added.
			LinearLayout.LayoutParams tparams = params;
			tparams.weight = 1.0f;
			tparams.gravity = Gravity.CENTER;
			custom.setBackgroundResource(R.drawable.market_item_expand_bg);

			// Installed plugins get an uninstall button and active or waiting downloads get a
			// cancel button; both use uninstallListener with the plugin as the tag.
			if (item.state == 3) {
				// 删除按钮
				Button button = new Button(getApplicationContext());

				Bitmap deleteBmp = BitmapCache.getInstance().getBitmap(
						R.drawable.market_delete, null);
				BitmapDrawable deleteIcon = new BitmapDrawable(deleteBmp);
				deleteIcon.setBounds(0, 0, deleteBmp.getWidth(),
						deleteBmp.getHeight());
				button.setCompoundDrawables(null, deleteIcon, null, null);
				button.setText(R.string.plugin_uninstall);

				button.setTextColor(getResources().getColor(R.color.general__color__value));
				button.setBackgroundResource(R.drawable.default_line_bg_plus_selector);
				custom.addView(button, tparams);
				// Clears the background set just above, leaving the button without a background,
				// like the cancel button.
				button.setBackgroundDrawable(null);

				button.setOnClickListener(uninstallListener);
				button.setTag(item);
			}
			if (item.state == 4 || item.state == 2) {
				Button button = new Button(getApplicationContext());
				Bitmap delectBmp = BitmapCache.getInstance()
						.getBitmap(R.drawable.market_cancel, null);
				BitmapDrawable deleteIcon = new BitmapDrawable(delectBmp);
				deleteIcon.setBounds(0, 0, delectBmp.getWidth(),
						delectBmp.getHeight());

				button.setCompoundDrawables(null, deleteIcon, null, null);
				button.setText(R.string.btn_cancel);
				button.setTextColor(getResources().getColor(R.color.general__color__value));
				button.setBackgroundDrawable(null);
				custom.addView(button, tparams);
				button.setOnClickListener(uninstallListener);
				button.setTag(item);
			}
			temp.addView(custom);
			temp.getImageView().setImageResource(R.drawable.market_arrow_up);
		}
	}

	// 启动线程
	private synchronized void startInstallTask(UpdateInfo info, PluginInfo item) {
		// Synchronized with the listener methods. Returns without starting while any download
		// runs, so the row stays in the install state until a later refresh.
		if (isFroyoOrLater()) {
			if (getPendingTaskCount() != 0) {
				return;
			}
			if (installThread != null) {
				installThread = null;
			}
			installThread = new PluginHolder(this, info, item);
			installThread.start();
		} else {
			// Older systems get only a toast, and installThread is left unchanged.
			AppContext.showToast(AppContext
					.getString(R.string.pdf_rom_Level_error));
		}
	}

	// 获取下载任务哪个listener接口
	private synchronized void registerListener() {
		// Hands the shared DownloadManager a fresh listener bound to this activity; onPause and
		// finish pass null to detach it.
		DownloadManager.getInstance().setListener(
				new PluginDownloadListener(this));
	}

	private synchronized void unregisterListener() {
		DownloadManager.getInstance().setListener((DownloadListener) null);
	}

	@Override
	public void finish() {
		// Detaches before finishing because finish can be called while the activity is still
		// resumed; the exit slide animation is applied after super.finish.
		unregisterListener();
		super.finish();
		DisplayUtil
				.overrideTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}
}
