/*
 * Shows the app's settings screen as a horizontal pager with a general tab and a reading tab, or
 * only the reading tab when the launching intent's "SetType" extra is 1. onCreate binds every row,
 * routes its events back to this activity, and records the chosen tab in settingType, which the
 * key handlers later read. Switch rows, option dialogs and the cache-chapter selector write their
 * values into SettingManager's read and theme configs or through FontConfig. refreshDefaults, run
 * on every onResume, reads those configs back into the rows, so changes made elsewhere, such as on
 * the skin or font screens, show on return. Backup, restore, reset and cache cleaning go through
 * confirmation dialogs, background threads and handler messages.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.download.DownloadManager;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.setting.backup.BackupRestoreThread;
import com.torbedor.iReader.setting.backup.CacheCleanTask;
import com.torbedor.iReader.share.ShareHelper;
import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.ui.animation.PageChangeListener;
import com.torbedor.iReader.ui.animation.ScrollerFullScreenHorizontal;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.GroupButtonCompound;
import com.torbedor.iReader.ui.extension.view.GroupLinearLayout;
import com.torbedor.iReader.ui.extension.view.GroupSingleRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.GroupTextRelativeLayout;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.LineSwitchHLinearLayout;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;

/**
 * 通用设置
 */
public class ActivitySettingDefault extends ActivityBase implements
                                                         View.OnClickListener, DialogCallback,
        CompoundButton_EX.OnSwitchListener,
                                                         GroupTextByNext.OnPopListener, CompoundChangeListener {

    /**
     * 设置是哪个选项卡 0 通用，1 阅读
     */
    private int                            settingType;
    /**
     * Package-private, as are the other unmarked fields, so classes in this package (such as the
     * listeners built with this) can reach them.
     */
    LineSwitchHLinearLayout                tabLayout;
    ScrollerFullScreenHorizontal           pager;
    /**
     * Created at field initialisation, so it exists before onCreate hands it to the pager.
     */
    private PageChangeListener             pagerListener = new TabAnimationListener(this);
    private ScrollView                     softScrollView;
    private ScrollView                     readScrollView;
    private GroupTextByNext                backupItem;
    private GroupTextByNext                recoveryItem;
    private GroupTextByNext                resettingItem;
    private GroupTextRelativeLayout        skinItem;
    private GroupTextRelativeLayout        fontItem;
    private GroupSlipRelativeLayout        openBookEffectItem;
    private GroupSingleRelativeLayout      gestureItem;
    private GroupSlipRelativeLayout        soundKeyItem;
    private GroupSlipRelativeLayout        fullScreenNextPageItem;
    private GroupSlipRelativeLayout        showStateItem;
    private GroupSlipRelativeLayout        bookSideItem;
    private GroupSlipRelativeLayout        firstLineItem;
    private GroupSlipRelativeLayout        bookCoverItem;
    private GroupSlipRelativeLayout        flipSaveLineItem;
    private GroupSlipRelativeLayout        page3dItem;
    private GroupSlipRelativeLayout        drawMarginAreaItem;
    private GroupSlipRelativeLayout        drawRenderAreaItem;
    private GroupSlipRelativeLayout        drawSectAreaItem;
    private GroupSlipRelativeLayout        drawLineAreaItem;
    GroupTextByNext                        autoScrollItem;
    GroupTextByNext                        pageTurnItem;
    private GroupButtonCompound            downCacheItem;
    GroupTextByNext                        lightItem;
    GroupTextByNext                        sleepItem;
    private GroupTextByNext                cleanCacheItem;
    private GroupTextByNext                cleanShareDataItem;
    private GroupSlipRelativeLayout        topInfoBarItem;
    private GroupSlipRelativeLayout        bottomInfoBarItem;
    private GroupSlipRelativeLayout        batteryTypeItem;
    private GroupLinearLayout              styleGroup;
    private GroupLinearLayout              showGroup;
    private GroupLinearLayout              otherGroup;
    private TitleTextView                  titleView;
    private ImageView_EX_TH                backButton;
    /**
     * Created once in onCreate; several switch rows write through this instance rather than
     * through FontConfig's static setters.
     */
    FontConfig                             readController;
    /**
     * Holds the cache-clean task while it runs; the 900 message in handleMessage sets it back to
     * null.
     */
    private CacheCleanTask                 cacheCleaner;
    private ThemeRelativeLayout            topLayout;

    /*
     * 显示选项单选框，用于阅读设置界面相关选项
     */
    private void showOptionDialog(GroupTextByNext item, int keysId, int valsId, String defVal, int titleId) {
        // A fresh dialog for each pop, so no selection state is carried between rows.
        ButtonGroupDialog dlg = new ButtonGroupDialog(this);
        // vals holds the stored values, while keysId names the label array; the dialog takes both,
        // and defVal (the current setting as a string) picks the preselected entry.
        String[] vals = AppContext.getResources().getStringArray(valsId);
        dlg.showItemsWithSelection(keysId, vals, AppContext.getString(titleId), defVal);
        // The listener gets the dialog and the row so it can act on the dialog and the row that
        // opened it.
        dlg.setItemListener(new ReadOptionClickListener(this, dlg, item));
    }

    /*
     * 刷新设置界面上各项的当前值
     */
    final void refreshDefaults() {
        // The tab strip is GONE when only the reading tab is shown (settingType 1), so it is
        // redrawn only when visible.
        if (tabLayout.getVisibility() == View.VISIBLE) {
            tabLayout.invalidateChild();
        }
        openBookEffectItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().openBookEffect);
        // An unset font family (null or "") shows the localized system-default label instead of a
        // blank value.
        String defName = SettingManager.getInstance().getReadConfig().dayFontFamily;
        if (defName == null || defName.equals(""))
            defName = AppContext.getContext().getResources().getString(R.string.system_default);
        fontItem.setDefaultValue(defName);
        skinItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().skinName);
        showStateItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableShowSysBar);
        soundKeyItem.setDefaultValue(SettingManager.getInstance().getReadConfig().volumeKey);
        fullScreenNextPageItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableFullScreenNextPage);
        // The cache-chapter selector is matched by its value string, not by index: a stored length
        // of 5 is looked up as "5" among the strings given to setItemValue in onCreate.
        downCacheItem.setDefaultByValue(String.valueOf(SettingManager.getInstance().getReadConfig().ebk3CacheChapLen));
        topInfoBarItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableShowTopInfoBar);
        bottomInfoBarItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableShowBottomInfoBar);
        batteryTypeItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableShowBatteryNumber);
        firstLineItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableIndent);
        bookCoverItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableTwoPage);
        bookSideItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableRealBook);
        flipSaveLineItem.setDefaultValue(SettingManager.getInstance().getReadConfig().showLastLine);
        page3dItem.setDefaultValue(SettingManager.getInstance().getReadConfig().enableOpenGL);
        // The option rows need array lookups, so they are refreshed in their own method after the
        // plain rows.
        refreshListDefaults();
        // Theme is re-applied to the title bar last, so a skin picked on the skin screen shows on
        // return.
        topLayout.setTheme();
        titleView.setTheme();
        backButton.setTheme();
    }

    /**
     * Static so it can run without an activity instance, for example from the reset path and the
     * 2004 message.
     */
    static void applyReadConfig() {
        // 重新加载设置并应用当前皮肤
        SettingManager.getInstance().init();
        AppContext.skinBase.setTheme(SettingManager.getInstance().getThemeConfig().skinName);
    }

    /*
     * 恢复默认设置并刷新界面
     */
    static void resetToDefaults(ActivitySettingDefault activity) {
        // Both configs are reset first; applyReadConfig then reloads SettingManager and the skin,
        // and only after that does the activity re-read the values into its rows, so the rows show
        // the restored defaults.
        SettingManager.getInstance().getThemeConfig().reset();
        SettingManager.getInstance().getReadConfig().resetSettings();
        applyReadConfig();
        activity.refreshDefaults();
    }

    /*
     * 刷新列表项的相关内容
     */
    final void refreshListDefaults() {
        // The stored mode is used directly as an index into the label array, so autoScrollMode and
        // bookEffectMode must lie within their arrays' bounds or the lookup throws
        // ArrayIndexOutOfBoundsException.
        autoScrollItem.setDefaultValue(AppContext.getResources().getStringArray(R.array.autoscroll_effect)[SettingManager.getInstance().getReadConfig().autoScrollMode]);
        pageTurnItem.setDefaultValue(AppContext.getContext().getResources().getStringArray(R.array.pageturn_effect)[SettingManager.getInstance().getReadConfig().bookEffectMode]);
        String[] lights = AppContext.getResources().getStringArray(R.array.light_value);
        int size = lights.length;
        // Finds the position of the stored time in the value array and shows the label at the same
        // position, so light_value and light must be parallel arrays of equal order. If values
        // were {"0","30"} and customLightUpTime were 30, i would stop at 1 and light[1] would be
        // shown.
        for (int i = 0; i < size; i++) {
            // Each value entry must parse as an int, or NumberFormatException is thrown.
            int lightVal = Integer.parseInt(lights[i]);
            if (lightVal == SettingManager.getInstance().getReadConfig().customLightUpTime) {
                lightItem.setDefaultValue(AppContext.getResources().getStringArray(R.array.light)[i]);
                // When no entry matches, the loop ends without a change and the row keeps the text
                // it had.
                break;
            }
        }
        String[] sleeps = AppContext.getResources().getStringArray(R.array.sleep_value);
        int sleepSize = sleeps.length;
        // Same parallel-array lookup as above, matching restMindTime against sleep_value and
        // showing the label from sleep.
        for (int i = 0; i < sleepSize; i++) {
            int sleepVal = Integer.parseInt(sleeps[i]);
            if (sleepVal == SettingManager.getInstance().getReadConfig().restMindTime) {
                sleepItem.setDefaultValue(AppContext.getResources().getStringArray(R.array.sleep)[i]);
                break;
            }
        }
    }

    @Override
    public final void loadData() { }

    /** Shows the size of what the cache folder holds on the clean-cache row. */
    final void refreshCacheInfo() {
        // Formats the byte total for display with the platform's file-size formatter, which picks
        // the unit (bytes, KB, MB and so on).
        cleanCacheItem.setDefaultValue(android.text.format.Formatter.formatFileSize(this, folderSize(new File(AppPaths.getCacheDir()))));
    }

    /**
     * Sums file lengths, recursing into subfolders: a folder holding a 100-byte file and a
     * subfolder with a 50-byte file gives 150. When listFiles returns null (not a directory, or
     * unreadable) that level adds 0.
     */
    private static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? folderSize(f) : f.length();
            }
        }
        return size;
    }

    @Override
    protected final void handleMessage(Message msg) {
        switch (msg.what) {
            // The handler given to CacheCleanTask in onPop is this activity's handler; on 900 the
            // task reference is dropped, the size is recomputed from disk and a success toast is
            // shown.
            case 900:
                cacheCleaner = null;
                refreshCacheInfo();
                AppContext.showToast(getResources().getString(R.string.clean_cache_succ));
                break;
            // On 2004 the settings are reloaded and the rows redrawn, then DownloadManager is
            // reset and asked to start its next item.
            case 2004:
                applyReadConfig();
                refreshDefaults();
                DownloadManager.getInstance().reset();
                DownloadManager.getInstance().startNext();
                break;
        }
    }

    @Override
    public final void onCompoundChanged(View v, CharSequence id, int position, Object obj) {
        // Tab strip changes drive the pager; the pager's own changes come back through
        // pagerListener.
        if (v == tabLayout) {
            pager.scrollToPage(position);
        } else if (v == downCacheItem) {
            // obj is expected to be a numeric String, matching the value strings passed to
            // setItemValue in onCreate; anything else throws NumberFormatException.
            int num = Integer.parseInt((String) obj);
            SettingManager.getInstance().getReadConfig().setEbk3CacheChapLen(num);
        }
    }

    @Override
    public final void onResult(boolean hasOk, Object tag) {
        // The tags are the strings given to showDialog in onPop; a confirmed "restore" starts a
        // restore thread, a confirmed "bak" a backup thread, and a declined dialog does nothing.
        if (tag == "restore") {
            if (hasOk) {
                // The first argument picks the direction: false for restore, true for backup, both
                // working on the app data folder.
                BackupRestoreThread thread = new BackupRestoreThread(false, AppPaths.getDataDir(), (String) tag);
                thread.start();
            }
        } else if (tag == "bak") {
            if (hasOk) {
                BackupRestoreThread thread = new BackupRestoreThread(true, AppPaths.getDataDir(), (String) tag);
                thread.start();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Assumes the tab strip's first child is a ViewGroup holding one view per tab; a different
        // layout would throw ClassCastException. This runs even when the strip is hidden.
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);

        // Right on the last tab and Left on the first are consumed, so D-pad focus cannot leave
        // the tab strip sideways.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view.isFocused()) {
                if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                    if (i == viewGroup.getChildCount() - 1) {
                        return true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                    if (i == 0) {
                        return true;
                    }
                }
            }
        }

        pager.getChildCount();
        // Up is consumed while the back button has focus, as nothing sits above it.
        if (backButton.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }

        if (settingType == 0) {
            // On the general tab, Down is consumed while the
            // reset item or the full-screen item has focus, so focus cannot move past them.
            if (resettingItem.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
            if (fullScreenNextPageItem.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        } else if (settingType == 1) {
            // On the reading tab only the full-screen row blocks Down.
            if (fullScreenNextPageItem.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        }
        // Keys not consumed above go through normal dispatch, which also reaches onKeyDown.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // The slide-right transition is set after super.finish so it applies to this closing.
        super.finish();
        DisplayUtil.overrideTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.public_top_btn_l == id) {
            finish();
        } else if (R.id.setting_soft_skin_curr == id) {
            // Opens the skin picker with an empty "SkinName" extra and request code 3;
            // onActivityResult does nothing extra, since onResume refreshes the rows on return.
            Intent intent = new Intent(this, ActivitySkin.class);
            intent.putExtra("SkinName", "");
            startActivityForResult(intent, 3);
            DisplayUtil.overrideTransition(this, R.anim.push_left_in, R.anim.push_left_out);
        } else if (R.id.setting_soft_font_curr == id) {
            startActivity(new Intent(this, ActivityFont.class));
            DisplayUtil.overrideTransition(this, R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.setting_system_default_tab);
        pager = (ScrollerFullScreenHorizontal) findViewById(R.id.setting_scroll_h);
        topLayout = (ThemeRelativeLayout) findViewById(R.id.setting_default_top_id);
        backButton = (ImageView_EX_TH) findViewById(R.id.public_top_btn_l);
        backButton.setOnClickListener(this);
        backButton.setFocusable(true);
        // The title bar's right-hand control is made invisible; it still keeps its space in the
        // layout.
        findViewById(R.id.public_top_right).setVisibility(View.INVISIBLE);

        readController = new FontConfig();
        softScrollView = (ScrollView) findViewById(R.id.setting_soft);
        readScrollView = (ScrollView) findViewById(R.id.setting_read);
        titleView = (TitleTextView) findViewById(R.id.public_top_text_Id);
        styleGroup = (GroupLinearLayout) findViewById(R.id.setting_default_style);
        showGroup = (GroupLinearLayout) findViewById(R.id.setting_default_show);
        otherGroup = (GroupLinearLayout) findViewById(R.id.setting_default_o);
        styleGroup.setGroupTitle(R.string.setting_font_pb);
        showGroup.setGroupTitle(R.string.setting_title_group_show);
        otherGroup.setGroupTitle(R.string.setting_title_group_other);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(R.string.setting);
        pager.setPageListener(pagerListener);
        // Key events on the pager go to TabKeyListener, which is built with this activity.
        pager.setOnKeyListener(new TabKeyListener(this));

            Intent intent = getIntent();
            // settingType must be read here, before the tab strip's visibility and initial tab are
            // chosen below; without an extra it stays 0.
            if (intent != null)
                settingType = intent.getIntExtra("SetType",0);

        // The debug group is hidden, yet its four switches are still bound, show the theme
        // config's values and forward changes to onSwitchedListener.
        findViewById(R.id.settring_group_debug).setVisibility(View.GONE);
        drawRenderAreaItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawRenderArea);
        drawMarginAreaItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawMarginArea);
        drawSectAreaItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawSectArea);
        drawLineAreaItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawLineArea);
        drawRenderAreaItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().drawRenderArea);
        drawMarginAreaItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().drawMarginArea);
        drawSectAreaItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().drawSectArea);
        drawLineAreaItem.setDefaultValue(SettingManager.getInstance().getThemeConfig().drawLineArea);

        drawMarginAreaItem.setOnSwitchListener(this);
        drawSectAreaItem.setOnSwitchListener(this);
        drawRenderAreaItem.setOnSwitchListener(this);
        drawLineAreaItem.setOnSwitchListener(this);

        tabLayout = (LineSwitchHLinearLayout) findViewById(R.id.setting_tab);
        // With settingType 1 the tab strip and the general page are removed, leaving only the
        // reading page.
        if (settingType == 1) {
            tabLayout.setVisibility(View.GONE);
            softScrollView.setVisibility(View.GONE);
        } else {
            tabLayout.show(AppContext.getResources().getStringArray(R.array.setting_tab),
                    AppContext.skinBase.getColor(R.color.generral_font_color),
                    AppContext.skinBase.getColor(R.color.general__color__text),
                    null,
                    R.drawable.line_v,
                    getResources().getColor(R.color.setting_tab_un));
        }

        // Any value other than 1 opens the first tab.
        switch (settingType) {
        case 1:
            tabLayout.switchView(1);
            break;
        default:
            tabLayout.switchView(0);
        }

        tabLayout.setListenerSwitchTab(new TabSwitchListener(this));

        // Backup, restore and reset rows act through onPop, so their right arrow icons are turned
        // off.
        GroupLinearLayout backupAndResetting = (GroupLinearLayout) findViewById(R.id.group_title_id);
        backupAndResetting.setGroupTitle(R.string.setting_title_group_soft_backup_reco);
        backupItem = (GroupTextByNext) findViewById(R.id.setting_soft_backup);
        recoveryItem = (GroupTextByNext) findViewById(R.id.setting_soft_recovery);
        backupItem.setOnPopListener(this);
        recoveryItem.setOnPopListener(this);
        resettingItem = (GroupTextByNext) findViewById(R.id.setting_resetting);
        resettingItem.setOnPopListener(this);

        backupItem.setIcon(R.drawable.backup);
        recoveryItem.setIcon(R.drawable.restore);
        resettingItem.setIcon(R.drawable.restitute);

        resettingItem.disableIconRight();
        recoveryItem.disableIconRight();
        backupItem.disableIconRight();

        gestureItem = (GroupSingleRelativeLayout) findViewById(R.id.setting_read_gesture);
        showStateItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_state_id);
        soundKeyItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_sound_key_id);
        gestureItem.setOnClickListener(this);
        fullScreenNextPageItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_fullscreen_nextpage_id);
        showStateItem.setOnSwitchListener(this);
        soundKeyItem.setOnSwitchListener(this);
        fullScreenNextPageItem.setOnSwitchListener(this);
        soundKeyItem.setIcon(R.drawable.trunpage_in_volume_keys);
        fullScreenNextPageItem.setIcon(R.drawable.fundisplay_click);
        showStateItem.setIcon(R.drawable.taskbar);

        // Rows are made focusable with a selector background so D-pad navigation can land on them
        // and show which one is focused.
        gestureItem.setFocusable(true);
        gestureItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        showStateItem.setFocusable(true);
        showStateItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        soundKeyItem.setFocusable(true);
        soundKeyItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        fullScreenNextPageItem.setFocusable(true);
        fullScreenNextPageItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);

        firstLineItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_sh);
        bookCoverItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_h_book_cover);
        bookSideItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_sb);
        flipSaveLineItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_flip_save_line);
        // Every switch row reports to this activity; onSwitchedListener tells them apart by view
        // id.
        firstLineItem.setOnSwitchListener(this);

        bookCoverItem.setOnSwitchListener(this);
        bookSideItem.setOnSwitchListener(this);
        flipSaveLineItem.setOnSwitchListener(this);
        firstLineItem.setIcon(R.drawable.first_line);
        bookCoverItem.setIcon(R.drawable.view_twopage);
        bookSideItem.setIcon(R.drawable.book_side);

        firstLineItem.setFocusable(true);
        firstLineItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        bookCoverItem.setFocusable(true);
        bookCoverItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        bookSideItem.setFocusable(true);
        bookSideItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        flipSaveLineItem.setFocusable(true);
        flipSaveLineItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);

        GroupLinearLayout pageEffect = (GroupLinearLayout) findViewById(R.id.group_title_id_effect);
        pageEffect.setGroupTitle(R.string.setting_title_effect);

        page3dItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_page_3d);
        autoScrollItem = (GroupTextByNext) findViewById(R.id.setting_autoscroll_effect_id);
        autoScrollItem.setOnPopListener(this);
        pageTurnItem = (GroupTextByNext) findViewById(R.id.setting_pageturn_effect_id);
        pageTurnItem.setOnPopListener(this);

        // Option rows show a drop-down arrow because they open a choice dialog through onPop.
        autoScrollItem.enableIconRight(R.drawable.arrowdown_openwindow);
        pageTurnItem.enableIconRight(R.drawable.arrowdown_openwindow);

        autoScrollItem.setIcon(R.drawable.auto_reading);
        pageTurnItem.setIcon(R.drawable.turn_page);
        page3dItem.setIcon(R.drawable.opengl);

        page3dItem.setOnSwitchListener(this);
        page3dItem.setFocusable(true);
        page3dItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);

        skinItem = (GroupTextRelativeLayout) findViewById(R.id.setting_soft_skin_curr);
        skinItem.setOnClickListener(this);
        fontItem = (GroupTextRelativeLayout) findViewById(R.id.setting_soft_font_curr);
        fontItem.setOnClickListener(this);
        fontItem.setIcon(R.drawable.text);
        skinItem.setIcon(R.drawable.theme);

        GroupLinearLayout screenTitle = (GroupLinearLayout) findViewById(R.id.group_title_id_screen_time);
        screenTitle.setGroupTitle(R.string.setting_screen_time);
        sleepItem = (GroupTextByNext) findViewById(R.id.setting_sleep_id);
        lightItem = (GroupTextByNext) findViewById(R.id.setting_light_id);
        sleepItem.setOnPopListener(this);
        lightItem.setOnPopListener(this);
        sleepItem.enableIconRight(R.drawable.arrowdown_openwindow);
        lightItem.enableIconRight(R.drawable.arrowdown_openwindow);
        sleepItem.setIcon(R.drawable.remind);
        lightItem.setIcon(R.drawable.display_switch);

        topInfoBarItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_topinfobar_id);
        bottomInfoBarItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_bottominfobar_id);
        batteryTypeItem = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_battarytype_id);
        topInfoBarItem.setOnSwitchListener(this);
        bottomInfoBarItem.setOnSwitchListener(this);
        batteryTypeItem.setOnSwitchListener(this);
        bottomInfoBarItem.setIcon(R.drawable.bottom_info);
        topInfoBarItem.setIcon(R.drawable.top_info);
        batteryTypeItem.setIcon(R.drawable.bettery);

        topInfoBarItem.setFocusable(true);
        topInfoBarItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        bottomInfoBarItem.setFocusable(true);
        bottomInfoBarItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        batteryTypeItem.setFocusable(true);
        batteryTypeItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);

        cleanCacheItem = (GroupTextByNext) findViewById(R.id.setting_clean_cache_id);
        cleanCacheItem.setOnPopListener(this);
        cleanCacheItem.setIcon(R.drawable.clean);
        cleanCacheItem.disableIconRight();

        cleanShareDataItem = (GroupTextByNext) findViewById(R.id.setting_clean_share_data);
        cleanShareDataItem.setOnPopListener(this);
        cleanShareDataItem.setIcon(R.drawable.abolish_account);
        cleanShareDataItem.disableIconRight();

        downCacheItem = (GroupButtonCompound) findViewById(R.id.setting_read_down_cache_id);
        // Labels come from one array and values from a parallel one; a chosen label's value
        // arrives in onCompoundChanged as obj.
        downCacheItem.show(R.array.setting_down_chap_nums);
        downCacheItem.setTitleId(R.string.setting_title_group_read_auto_cache_chap);
        String[] temp = AppContext.getContext().getResources().getStringArray(R.array.setting_down_chap_nums_value);
        downCacheItem.setItemValue(temp);
        downCacheItem.setCompoundChangeListener(this);

        openBookEffectItem = (GroupSlipRelativeLayout) this.findViewById(R.id.setting_soft_open_book_effect);
        openBookEffectItem.setOnSwitchListener(this);
        openBookEffectItem.setIcon(R.drawable.openbook_effect);

        openBookEffectItem.setFocusable(true);
        openBookEffectItem.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
    }

    /**
     * Runs only for keys that dispatchKeyEvent passed on. On the general tab, Down is consumed
     * while the recovery row has focus; on any other tab, while the full-screen row has focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backButton.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }

        if (settingType == 0) {
            if (recoveryItem.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        } else if (fullScreenNextPageItem.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPop(GroupTextByNext item) {
        // The backup file's path is built by appending "iReader.db" to the data folder path, so
        // that path must end with a separator. Both backup and restore check whether this file
        // exists.
        String bakPath = AppPaths.getDataDir() + "iReader.db";
        File f = new File(bakPath);
        if (item == backupItem) {// 备份数据
            // An existing backup asks for confirmation, showing its last-modified time formatted
            // through the shared DisplayUtil date; the "bak" tag brings the answer to onResult.
            // Without a file the backup starts at once.
            if (f.exists()) {
                long time = f.lastModified();
                DisplayUtil.date.setTime(time);
                String coverBak = AppContext.getContext().getResources().getString(R.string.confirm_cover_curr_backup);
                String backNow = getResources().getString(R.string.confirm_curr_backup);

                AppContext.showDialog(AppContext.getString(R.string.setting_soft_backUp),
                                      coverBak +
                                      "\n" +
                                      DisplayUtil.dateFormat.format(DisplayUtil.date) +
                                      "\n" + backNow, this, "bak");
            } else {
                BackupRestoreThread thread = new BackupRestoreThread(true, AppPaths.getDataDir(), "bak");
                thread.start();
            }

        } else if (item == recoveryItem) {
            // Restore needs an existing backup file; its time is shown in a confirmation dialog
            // tagged "restore", and without a file only a toast is shown.
            if (f.exists()) {
                long time = f.lastModified();
                DisplayUtil.date.setTime(time);
                String curBackup = getResources().getString(R.string.curr_backup_now);

                AppContext.showDialog(AppContext.getString(R.string.setting_soft_recovery), curBackup
                                + " \n" + DisplayUtil.dateFormat.format(DisplayUtil.date), this, "restore");
            } else {
                // The shared DisplayUtil date is set to the current time even though nothing here
                // formats it afterwards.
                DisplayUtil.date.setTime(System.currentTimeMillis());
                AppContext.showToast(R.string.confirm_curr_backUp_exsit);
            }
        } else if (item == autoScrollItem) {
            // Each option row passes its label array, value array, current value as a string and
            // dialog title, so the dialog opens with the current choice selected.
            showOptionDialog(item,
                             R.array.autoscroll_effect,
                             R.array.autoscroll_effect_value,
                             String.valueOf(SettingManager.getInstance().getReadConfig().autoScrollMode),
                             R.string.setting_autoscroll_effect);
        } else if (item == pageTurnItem) {
            showOptionDialog(item,
                             R.array.pageturn_effect,
                             R.array.pageturn_effect_value,
                             String.valueOf(SettingManager.getInstance().getReadConfig().bookEffectMode),
                             R.string.setting_pageturn_effect);
        } else if (item == lightItem) {
            showOptionDialog(item,
                             R.array.light,
                             R.array.light_value,
                             String.valueOf(SettingManager.getInstance().getReadConfig().customLightUpTime),
                             R.string.setting_title_group_screenClose);
        } else if (item == sleepItem) {
            showOptionDialog(item,
                             R.array.sleep,
                             R.array.sleep_value,
                             String.valueOf(SettingManager.getInstance().getReadConfig().restMindTime),
                             R.string.setting_title_group_sleep);
        } else if (cleanCacheItem == item) {
            OperationLogger.logEvent("AE207");
            // The task gets this activity's handler and the cache folder path; the 900 case in
            // handleMessage clears the reference and redraws the size.
            cacheCleaner = new CacheCleanTask(handler, AppPaths.getCacheDir());
            cacheCleaner.start();
        } else if (cleanShareDataItem == item) {
            // Clears stored data for the platforms created with ids 1 and 2, then tells the user.
            ShareHelper.createPlatform(1).clearData();
            ShareHelper.createPlatform(2).clearData();
            AppContext.showToast(R.string.share_data_clear_success);
        } else if (resettingItem == item) {
            // Reset asks for confirmation first; the "reset" answer goes to ResetConfirmListener
            // instead of this activity's onResult.
            ResetConfirmListener listener = new ResetConfirmListener(this);
            AppContext.showDialog(AppContext.getString(R.string.ask_tital),
                    AppContext.getContext().getResources().getString(R.string.tip_reset), listener, "reset");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every setting each time the screen comes to the front, including after the skin
        // and font screens close.
        refreshDefaults();
    }

    @Override
    public void onSwitchedListener(boolean isSwitched, View switchView) {
        // Dispatches on the switch's view id. Some settings go through FontConfig's static
        // setters, some through the readController instance, and others straight to the read
        // config; the rows are not redrawn here, as each switch already shows its new state.
        int resId = switchView.getId();
        if (R.id.setting_soft_open_book_effect == resId) {
            FontConfig.setOpenBookEffect(isSwitched);
        } else if (R.id.setting_groupItem_read_sh == resId) {
            readController.setFirstLine(isSwitched);
        } else if (R.id.setting_groupItem_read_h_book_cover == resId) {
            SettingManager.getInstance().getReadConfig().setEnableTwoPage(isSwitched);
        } else if (R.id.setting_groupItem_read_flip_save_line == resId) {
            SettingManager.getInstance().getReadConfig().setShowLastLine(isSwitched);
        } else if (R.id.setting_read_show_state_id == resId) {
            FontConfig.setShowState(isSwitched);
        } else if (R.id.setting_read_sound_key_id == resId) {
            FontConfig.setVolumeKeyEnabled(isSwitched);
        } else if (R.id.setting_groupItem_read_sb == resId) {
            readController.setBookSide(isSwitched);
        } else if (R.id.setting_read_show_topinfobar_id == resId) {
            readController.setTopInfoBar(isSwitched);
        } else if (R.id.setting_read_show_bottominfobar_id == resId) {
            readController.setBottomInfoBar(isSwitched);
        } else if (R.id.setting_read_show_battarytype_id == resId) {
            SettingManager.getInstance().getReadConfig().setShowBatteryNumber(isSwitched);
        } else if (R.id.setting_groupItem_debug_drawRenderArea == resId) {
            FontConfig.setDrawRenderArea(isSwitched);
        } else if (R.id.setting_groupItem_debug_drawMarginArea == resId) {
            FontConfig.setDrawMarginArea(isSwitched);
        } else if (R.id.setting_groupItem_debug_drawSectArea == resId) {
            FontConfig.setDrawSectArea(isSwitched);
        } else if (R.id.setting_groupItem_debug_drawLineArea == resId) {
            FontConfig.setDrawLineArea(isSwitched);
        } else if (R.id.setting_fullscreen_nextpage_id == resId) {
            SettingManager.getInstance().getReadConfig().setFullScreenNextPage(isSwitched);
        } else if (R.id.setting_page_3d == resId) {
            SettingManager.getInstance().getReadConfig().setEnableOpenGL(isSwitched);
        }
    }
}
