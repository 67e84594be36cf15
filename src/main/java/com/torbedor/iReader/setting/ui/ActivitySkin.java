/*
 * Skin picker screen: shows a grid of skins, downloads remote skins, unzips them into the skin
 * directory and applies the chosen one to the app theme and this screen's header. selectSkin sends
 * a tap to a list refresh (code 132), the default skin, an unpacked local skin or a download. A
 * finished download arrives as code 127 and goes through installSkin. A local skin whose theme
 * fails to load posts code 133, which opens a confirm dialog with SkinDownloadCallback. The
 * app-wide AppContext.skinBase is shared state that onResume creates if it is missing.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.database.Analytics;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.skin.SkinBase;
import com.torbedor.iReader.skin.ThemeSkin;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;

import java.io.File;

public class ActivitySkin extends AbsActivitySetting
{
    private GridView skinGrid;
    private TitleTextView titleView;
    private ImageView_EX_TH backButton;
    private ThemeRelativeLayout headLayout;

    public ActivitySkin() 
    {
        super();
    }

    /**
     * Searches only attached cells; the first holder whose path matches, ignoring case, is
     * redrawn. A null or empty path returns at once.
     */
    private synchronized void highlightSkin(String path)
    {
         if (path == null || path.equals(""))
             return;
         int count = skinGrid.getChildCount();
         for(int i=0;i<count;i++)
         {
              SkinViewHolder viewHolder = (SkinViewHolder)skinGrid.getChildAt(i).getTag();
              if (path.equalsIgnoreCase(viewHolder.skinPath))
              {
                  viewHolder.cover.invalidate();
                  break;
              }
         }
    }

    /**
     * Works out the folder of an unpacked skin. It cuts the last .zip or .ZIP suffix from the item
     * path, keeps that path's parent directory and appends the item name and a separator. Path
     * /sd/skins/blue.zip with name Blue gives base /sd/skins/blue and result /sd/skins/Blue/. With
     * neither suffix the base stays empty and the result is just the name plus a separator. The
     * method returns an empty string when no folder qualifies.
     */
    private static String getSkinDirectory(OnlineItem item)
    {
        String baseName = "";
        String ext = "";

        String fileName = item.path;

        int pos = fileName.lastIndexOf(".zip");
        int posZip = fileName.lastIndexOf(".ZIP");

        if (pos >= 0)
            baseName = fileName.substring(0, pos);
        else if (posZip >= 0)
            baseName = fileName.substring(0, posZip);

        pos = baseName.lastIndexOf("/");
        ext = baseName.substring(0, pos + 1);
        String fullName = ext + item.name + File.separator;

        File baseFile = new File(baseName);
        File destFile = new File(fullName);
        // An existing folder under the skin's name is returned before anything is moved.
        if (destFile.exists() && destFile.length() > 50)
            return fullName;

        // Move an unpacked skin folder to a folder named after the skin.
        if (baseFile.exists() && baseFile.list().length > 50)
        {
            baseFile.renameTo(destFile);
            baseFile.delete();
        }
        // Checked again after the move, so a failed rename leads to the empty result.
        if (destFile.exists() && destFile.list().length > 50)
            return fullName;

        return "";
    }

    /**
     * Like the font grid refresh, but it passes the saved theme skin name, or the default label
     * when that is null or empty.
     */
    private synchronized void refreshSkinItems()
    {
         int count = skinGrid.getChildCount();
         SkinViewHolder viewHolder;
         String path = null;
         GridViewItem_EX vi;
        SettingManager sm = SettingManager.getInstance();
         for(int i=0;i<count;i++)
         {
              vi = (GridViewItem_EX)skinGrid.getChildAt(i);
              viewHolder = (SkinViewHolder)vi.getTag();
              path = sm.getThemeConfig().skinName;
              if (path == null || path.equals(""))
                 path = "系统默认";
              vi.setSelectedPath(path);
              viewHolder.cover.postInvalidate();
              vi.postInvalidate();
         }
    }

    final synchronized void startSkinListUpdate()
    {
         // Starts a list update of kind 2 when a network is present; without one it only toasts.
         if (Device.getCurrentNetworkType() == -1)
            AppContext.showToast(R.string.tip_internet_error);
         else
        {
             String msg = getResources().getString(R.string.dealing_tip);
             downloadSkin(msg);
             OnlineManager.getInstance().startListUpdate(2);
        }
    }

    /**
     * Sends code 3 at once after removing any pending copy, so at most one copy of it is queued.
     */
    final void downloadSkin(String name)
    {
        showWaiting(this, "downSkinFile");
        Message msg = new Message();
        msg.obj = name;
        msg.what = 3;
        handler.removeMessages(msg.what);
        handler.sendMessage(msg);
    }

    /**
     * Saves the name first, then loads the theme from the saved skinName rather than the argument,
     * and reapplies it to the header, title and back button before refreshing the cells.
     */
    final void applySkin(String name)
    {
        SettingManager sm = SettingManager.getInstance();
        sm.getThemeConfig().setSkin(name);

        AppContext.skinBase.setTheme(sm.getThemeConfig().skinName);
        headLayout.setTheme();
        titleView.setTheme();
        backButton.setTheme();
        refreshSkinItems();
    }

    /**
     * Looks up the item by the downloaded file's path, so the online manager must still know that
     * path. Returns false only when unzipping fails; an unzip that leaves no usable folder still
     * returns true but applies nothing.
     */
    private synchronized boolean installSkin(String filePath)
    {
        boolean result = true;

        File skinFile = new File(filePath);
        OnlineItem item = OnlineManager.getInstance().getItemByPath(filePath);
        SkinBase sk = AppContext.skinBase;

        if (ThemeSkin.unzipTheme(skinFile, AppPaths.getSkinDir(), item.name))
        {
            String dir = getSkinDirectory(item);
            if (dir != null && !dir.equals(""))
                applySkin(item.name);
        }
        else
        {
            result = false;
            // An unzip failure uses the same internet-error toast as network failures.
            AppContext.showToast(R.string.tip_internet_error);
        }

        return result;
    }

    @Override
    protected final void loadData()
    {
        // Records an analytics event before reporting that the list is complete.
        Analytics.getInstance().MobclickAgent_onEvent("P3", "6300");
        AppContext.showToast(R.string.skin_list_over);
    }

    @Override
    protected final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch(msg.what)
        {
        case 132:
            startSkinListUpdate();
            break;
        case 127:
            // Installs first, then highlights by the downloaded file path, then closes the waiting
            // dialog and toasts.
            String fileName = (String)msg.obj;
            installSkin(fileName);
            highlightSkin(fileName);
            hideWaiting();
            AppContext.showToast(R.string.download_complete);
            break;
        case 126:
            fileName = (String)msg.obj;
            highlightSkin(fileName);
            break;
        case 133:
            // This item comes from selectSkin when loadTheme returned false for an unpacked skin.
            final OnlineItem onlineItem = (OnlineItem)msg.obj;
            SkinDownloadCallback callback=new SkinDownloadCallback(this, onlineItem);
            AppContext.showDialog(getResources().getString(R.string.tip_skin_update),callback,null);
            break;
        default:
            break;
        }
    }

    public final void selectSkin(OnlineItem item)
    {
         String skinName = item.name;
    	String msg = null;
    	SettingManager sm = SettingManager.getInstance();
         int msgId = getDownloadBlockTip();
         // Compared by name, so tapping the skin already in use does nothing at all.
         if (!sm.getThemeConfig().skinName.equals(skinName))
         {
             if ("ireader_more_path".equals(item.path))
             {
                 // Unlike the font screen, the more-skins entry checks the network before posting
                 // 132.
                 if (Device.getCurrentNetworkType() == -1)
                     AppContext.showToast(R.string.tip_internet_error);
                 else
                 {
                     handler.removeMessages(132);
                     handler.sendEmptyMessage(132);
                 }
             }
             else if ("ireader_default_path".equals(item.path))
                 applySkin("系统默认");
             else
             {
             	switch(item.type)
             	{
             	case 4:
              	String filePath = getSkinDirectory(item);
                  File file = new File(filePath);
                  // A missing or empty folder leaves the tap with no effect and no toast.
                  if (filePath != null && !filePath.equals("") && file.exists())
                  {
                      // The item is marked as used before its theme is loaded, whether or not the
                      // load succeeds.
                      OnlineManager.getInstance().markUsed(item.path);
                      // A failed load hands the item to code 133 instead of applying it.
                      boolean bret = AppContext.skinBase.loadTheme(item.name);
                      if (!bret)
                      {
                      	Message resource = new Message();
                      	resource.obj=item;
                      	resource.what=133;
                      	handler.sendMessage(resource);
                      }
                      else
                      {
                      	applySkin(item.name);
                      }
                  }
                  break;
              default:
          	
                  // The block tip is checked before the network, and each check returns after its
                  // toast without starting anything.
                  if (msgId != 0)
                  {
                      AppContext.showToast(msgId);
                      return;
                  }
           	
                  if (Device.getCurrentNetworkType() == -1)
                  {
                      AppContext.showToast(R.string.tip_internet_error);
                      return;
                  }

                  msg = getResources().getString(R.string.down_load_skin);
                  downloadSkin(msg);
                  OnlineManager.getInstance().startDownload(item.path);
                  break;
             	}
            }
        }
    }

    @Override
    public final void onAction(Object obj)
    {
        String tag = (String)obj;
        // Only the downloadSkin tag stops the downloads and closes the dialog.
        if (tag.equals("downSkinFile"))
        {
            OnlineManager.getInstance().stopDownloads();
            hideWaiting();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == backButton)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.skin_browser_gridview);

         Intent it = getIntent();
         if (it != null)
             it.getStringExtra("SkinName");

         headLayout = (ThemeRelativeLayout)findViewById(R.id.file_list_layout_head);
         titleView = (TitleTextView)findViewById(R.id.public_top_text_Id);
         titleView.setText(R.string.setting_soft_skin);
         titleView.setGravity(Gravity.CENTER_HORIZONTAL);
         backButton = (ImageView_EX_TH)findViewById(R.id.public_top_btn_l);
         skinGrid = (GridView)findViewById(R.id.skin_grid_id);
         skinGrid.setTextFilterEnabled(true);

        skinGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

         getApplicationContext();
         adapter = new SkinGridAdapter();
         skinGrid.setAdapter(adapter);
         skinGrid.setFocusable(true);

         backButton.setOnClickListener(this);
         backButton.setFocusable(true);

         View rightBtn = findViewById(R.id.public_top_right);
         rightBtn.setVisibility(View.INVISIBLE);

         // Key and click handling go to helper listeners that are built with this activity.
         skinGrid.setOnKeyListener(new SkinKeyListener(this));
        skinGrid.setOnItemClickListener(new SkinItemClickListener(this));

        // Fetch the skin list automatically until it has been loaded once.
        if(!Analytics.getInstance().getConfig("P3", "").equals("6300")){
     		handler.postDelayed(new SkinRefreshRunnable(this), 300);
     	}
        }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        String s= "mSkinGridView ===isFocusable===="+skinGrid.isFocusable();
        String s2= "mSkinGridView ===isFocused===="+skinGrid.isFocused();
        String s3= "mSkinGridView ===getCount===="+adapter.getCount();
        String s4= "mSkinGridView ===getCount===="+skinGrid.getChildCount();
        if(skinGrid.getChildCount()>0){
        	for(int i=0;i<skinGrid.getChildCount();i++){
        		View view=skinGrid.getChildAt(i);
        		String s5= "mSkinGridView ===isFocusable===="+view.isFocusable();
                String s6= "mSkinGridView ===isFocused===="+view.isFocused();
            }
        }
        
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebinds every cell whenever the screen comes back, so each cell is redrawn from current
        // data.
        if (adapter != null)
            adapter.notifyDataSetInvalidated();

        // Creates the shared skin with the default name if none exists, because applySkin and
        // selectSkin use AppContext.skinBase directly.
        if (AppContext.skinBase == null)
            AppContext.skinBase = new ThemeSkin("系统默认", getApplicationContext());
     }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
