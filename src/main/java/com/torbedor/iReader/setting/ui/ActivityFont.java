/*
 * Font picker screen: shows online and local fonts in a grid, downloads a chosen remote font, then
 * installs it and makes it the reading font. Taps reach selectFont, which posts code 130 to apply
 * a local entry, posts 132 to refresh the list, or starts a download. A finished download arrives
 * as code 127, which installs, highlights and toasts. The list in fonts is filled in onCreate from
 * the online manager plus two built-in entries, and the selected cell is redrawn from the saved
 * day font family.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ConfigManager;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.read.font.FontFileParser;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;

import java.util.ArrayList;

public class ActivityFont extends AbsActivitySetting {
    /**
     * Untyped list of OnlineItem entries shown by the grid; after addDefaultFonts the default
     * entry is first and the more-fonts entry is last.
     */
    ArrayList fonts;
    private FontConfig fontManager;
    LayoutInflater inflater;
    private ImageView_EX_TH backButton;
    private TextView titleView;
    private GridView fontGrid;
    private TextView fontsDirView;
    private TextView fontsTipView;
    private AdapterView.OnItemClickListener itemClickListener = new FontItemClickListener(this);

    // Local fonts (type 4) are applied directly; all others are downloaded first.
    static void selectFont(ActivityFont activity, OnlineItem item) {
        // A nonzero tip id blocks downloads. It is checked only on the download branch, so local
        // entries still apply while downloads are blocked.
        int tipId = activity.getDownloadBlockTip();
        // The more-fonts entry asks the server for its list (message 132), as the skin grid does.
        if ("ireader_more_path".equals(item.path)) {
            activity.handler.removeMessages(132);
            activity.handler.sendEmptyMessage(132);
            return;
        }
        switch (item.type) {
            case 4: {
                // The path is applied through handleMessage (code 130), not by calling applyFont
                // here.
                Message msg = activity.handler.obtainMessage();
                msg.what = 130;
                msg.obj = item.path;
                activity.handler.sendMessage(msg);
                break;
            }
            default:
                if (tipId != 0) {
                    AppContext.showToast(tipId);
                    break;
                }
                // A network type of -1 is the case that gets the internet-error toast instead of a
                // download.
                if (Device.getCurrentNetworkType() == -1) {
                    AppContext.showToast(R.string.tip_internet_error);
                    break;
                }
                // The waiting dialog goes up before the download starts, so onAction can cancel
                // the download by the dialog's tag.
                activity.downloadFont(activity.getApplicationContext().getString(R.string.down_load_skin));
                OnlineManager.getInstance().startDownload(item.path);
                break;
        }
    }

    /**
     * Searches only the grid's attached child views, so a cell scrolled off screen is not found.
     * The first holder whose path matches, ignoring case, is redrawn and the search stops. A null
     * or empty path does nothing.
     */
    private synchronized void highlightFont(String fontPath) {
        if (fontPath != null && !fontPath.equals("")) {
            int count = fontGrid.getChildCount();
            for (int i = 0; i < count; i++) {
                SkinViewHolder viewHolder = (SkinViewHolder) (fontGrid.getChildAt(i).getTag());
                if (fontPath.equalsIgnoreCase(viewHolder.skinPath)) {
                    viewHolder.cover.invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Previews the saved day font on the two help labels. A null or empty family name passes a
     * null typeface, which sets the labels back to the default typeface.
     */
    private void applyTypeface() {
        SettingManager sm = SettingManager.getInstance();
        String name = sm.getReadConfig().dayFontFamily;

        Typeface tf = null;

        if (name == null || name.equals(""))
            tf = null;
        else
            tf = ConfigManager.getInstance().getTypeface(name);

        fontsDirView.setTypeface(tf);
        fontsTipView.setTypeface(tf);
    }

    /**
     * Reads the font's name from the file, registers the name and path only if the name is new,
     * then applies the font. Any exception resets the name to empty; the caller in handleMessage
     * ignores the result.
     */
    private String installFont(String path) {
        String fontName = "";
        FontFileParser fileManager = new FontFileParser();
        try {
            fontName = fileManager.parse(path);
            if (ConfigManager.getInstance().hasFont(fontName) == false) {
                ConfigManager.getInstance().addFont(fontName, path);
            }
            applyFont(path);
        } catch (Exception e) {
            e.printStackTrace();
            fontName = "";
        }

        return fontName;
    }

    /**
     * Both entries are type 4, the local case in selectFont. The more-fonts path is caught there
     * before the switch, and the default path makes applyFont clear the font.
     */
    final void addDefaultFonts() {
        OnlineItem moreFont = new OnlineItem();
        moreFont.name = "更多字体";
        moreFont.path = "ireader_more_path";
        moreFont.type = 4;

        OnlineItem defaultFont = new OnlineItem();
        defaultFont.name = "系统默认";
        defaultFont.path = "ireader_default_path";
        defaultFont.type = 4;

        fonts.add(moreFont);
        // The default entry is inserted at 0 after the append, so a list [a, b] becomes [default,
        // a, b, more].
        fonts.add(0, defaultFont);
    }

    /**
     * Passes every attached cell the saved day font family, or the same default label used in
     * addDefaultFonts when it is null or empty. It then schedules redraws of each cell and its
     * cover.
     */
    private synchronized void refreshFontItems() {
        int count = fontGrid.getChildCount();
        SkinViewHolder viewHolder;
        String path = null;
        GridViewItem_EX vi;
        SettingManager sm = SettingManager.getInstance();
        for (int i = 0; i < count; i++) {
            vi = (GridViewItem_EX) fontGrid.getChildAt(i);
            viewHolder = (SkinViewHolder) vi.getTag();
            path = sm.getReadConfig().dayFontFamily;
            if (path == null || path.equals("")) {
                path = "系统默认";
            }

            vi.setSelectedPath(path);
            viewHolder.cover.postInvalidate();
            vi.postInvalidate();
        }
    }

    final void downloadFont(String name) {
        // This tag is the one onAction checks before cancelling.
        showWaiting(this, "downFontFile");
        Message msg = new Message();
        msg.obj = name;
        msg.what = 3;
        // Sent 200 ms later; the base class removes it if a code 128 or 129 result arrives first.
        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Starts a list update of kind 1 only when there is a network and no block tip. Either failure
     * ends with a toast and queues nothing.
     */
    final void startFontUpdate() {
        if (Device.getCurrentNetworkType() == -1) {
            AppContext.showToast(R.string.tip_internet_error);
        } else {
            int tipId = getDownloadBlockTip();
            if (tipId != 0)
                AppContext.showToast(tipId);
            else {
                String str = getResources().getString(R.string.dealing_tip);
                downloadFont(str);
                OnlineManager.getInstance().startListUpdate(1);

            }
        }
    }

    /**
     * The default-path sentinel clears the configured font. Any other path is parsed for its name;
     * if parsing throws, the name stays empty and the hasFont check below decides the outcome.
     */
    private void applyFont(String path) {
        String fontName = "";
        if (path.equals("ireader_default_path")) {
            fontManager.setFont("");
        } else {
            FontFileParser fp = new FontFileParser();
            try {
                fontName = fp.parse(path);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a font the registry knows (and the file gave a name) is applied.
            Typeface tf = ConfigManager.getInstance().hasFont(fontName) ? ConfigManager.getInstance().getTypeface(fontName) : null;
            // Returning here skips both the grid refresh and the label typeface update.
            if (tf == null) {
                AppContext.showMessage(getResources().getString(R.string.tip_error_font_file));
                return;
            }

            if (!fontName.equals("")) {
                fontManager.setFont(fontName);
                adapter.notifyDataSetInvalidated();
            }
        }

        // Reached for the default entry and for a font that loaded, so the cells and labels follow
        // the saved family.
        refreshFontItems();
        applyTypeface();
    }

    @Override
    protected final void loadData() {
        AppContext.showToast(R.string.font_list_over);
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 126:
                String name = (String) msg.obj;
                highlightFont(name);
                break;
            case 132:
                startFontUpdate();
                break;
            case 130:
                String path = (String) msg.obj;
                applyFont(path);
                break;
            case 127:
                String fileName = (String) msg.obj;
                // Installing also applies the font, so the cells and labels are already updated
                // before the highlight, the dialog dismissal and the completion toast.
                installFont(fileName);
                highlightFont(fileName);
                hideWaiting();
                AppContext.showToast(R.string.download_complete);
                break;

        }
    }

    @Override
    public final void onAction(Object obj) {
        // Only the downloadFont tag cancels the download; a null or other tag is ignored.
        String tag = (String) obj;
        if (tag != null && tag.equals("downFontFile")) {
            OnlineManager.getInstance().stopDownloads();
            hideWaiting();
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.public_top_btn_l == view.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_font_grid);

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fonts = OnlineManager.getInstance().getOnlineItems(1);
        // The online manager can return null here; an empty list keeps addDefaultFonts and the
        // adapter working.
        fonts = fonts == null ? new ArrayList() : fonts;
        fontManager = new FontConfig();

        titleView = (TextView) findViewById(R.id.public_top_text_Id);
        backButton = (ImageView_EX_TH) findViewById(R.id.public_top_btn_l);
        fontGrid = (GridView) findViewById(R.id.font_grid_id);
        titleView = (TextView) findViewById(R.id.public_top_text_Id);

        View rightBtn = findViewById(R.id.public_top_right);
        rightBtn.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);
        titleView.setText(R.string.font_down_manager);

        // Runs before the adapter is attached, so the two built-in entries are already in the list
        // at that point.
        addDefaultFonts();

        adapter = new FontGridAdapter(this);
        fontGrid.setAdapter(adapter);
        fontGrid.setOnItemClickListener(itemClickListener);

        fontsDirView = (TextView) findViewById(R.id.fonts_dir);
        fontsTipView = (TextView) findViewById(R.id.fonts_tip);

        // Needs the two label views found just above, since it sets their typeface.
        applyTypeface();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
