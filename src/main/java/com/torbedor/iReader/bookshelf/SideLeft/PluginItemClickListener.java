/*
 * Handles clicks in the plugin list. A view tagged with a PluginInfo acts on that plugin according
 * to its numeric state and then refreshes its group row; an untagged view is identified by its id
 * and either closes the page or opens the skin or font settings.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.config.PdfPluginManager;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.market.DownloadTask;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;

final class PluginItemClickListener implements View.OnClickListener {
	final ActivityPlugin plugin;

	PluginItemClickListener(ActivityPlugin p) {
		plugin = p;
	}

	@Override
	public final void onClick(View v) {
		final int id = v.getId();
		final PluginInfo info = (PluginInfo) v.getTag();
		if (info != null) {
			// The group row is the third ancestor of the clicked view, so the layout nesting must
			// keep that depth or this cast fails.
			GroupStatusRelativeLayout_EX parent = (GroupStatusRelativeLayout_EX) v
					.getParent().getParent().getParent();
			switch (info.state) {
			case 1:
				// State 1 needs Froyo or later; otherwise a toast is shown and the method returns
				// without refreshing the row.
				if (!ActivityPlugin.isFroyoOrLater()) {
					ActivityPlugin.showToast(AppContext
							.getString(R.string.pdf_rom_Level_error));
					return;
				}
				// States 1 and 2 register the plugin only when getInstallState returns 0, and
				// state 1 first cancels the download keyed by zipPath.
				if (plugin.getInstallState() == 0) {
					DownloadManager.getInstance().cancelTaskById(info.zipPath);
					PdfPluginManager.getInstance().registerPlugin(info);
				}
				break;
			case 2:
				if (plugin.getInstallState() != 0)
					break;

				PdfPluginManager.getInstance().registerPlugin(info);
				break;
			case 3:
				if (info.hasUpdate
						&& plugin.getInstallState() == 0) {
					// A PluginDownloadTask is created only when an update exists and
					// getInstallState returns 0.
					plugin.pluginHelper = new PluginDownloadTask(plugin, info);
				}
				break;
			case 4:
				PdfPluginManager.getInstance().unregister(info);
				DownloadTask task = DownloadManager.getInstance().getTask(
						info.zipPath);
				// After unregistering, the state falls back to 2 only if a download task for
				// zipPath exists with downloadState 2; otherwise the state is left as it is.
				if (task != null && task.info != null
						&& task.info.downloadState == 2) {
					info.state = 2;
				}
				break;
			case 5:
				// 提醒用户正在安装插件
				AppContext.showToast(R.string.plugin_install_ing);
				break;
			default:
				break;
			}
			
			// Reached by every tagged branch except the early return in state 1.
			plugin.refreshItem(parent);
		} else {// 按ID来判断
			if (R.id.public_top_btn_l == id) {
				plugin.finish();// 关闭该页面
			} else if (R.id.setting_soft_skin_curr == id) {
				plugin.openSkinSetting();
			} else if (R.id.setting_soft_font_curr == id) {
				plugin.openFontSetting();
			}
		}
	}
}
