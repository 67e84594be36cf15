package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.app.AppContext;

/**
 * Base of the app's screens. Each has a handler that delivers the app's messages to
 * handleMessage, and the screen in front is the one AppContext sends its messages to. A screen
 * opened before the app has started (any but the splash) starts it first.
 */
public class ActivityBase extends Activity {
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 3: the text of the waiting dialog asked for by showWaiting, shown unless it was hidden
            if (msg.what == 3 && waitingTag != null) {
                AppContext.showProgressDialog((String) msg.obj, waitingListener, waitingTag);
            }
            ActivityBase.this.handleMessage(msg);
            onHandleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isWelcomeActivity")) {
            AppContext.init(getApplicationContext());
            AppContext.load();
        }
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (AppContext.getCurrentActivity() == this) {
            AppContext.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    /** The app's messages to this screen. */
    protected void handleMessage(Message msg) {
    }

    /** The app's messages to this screen, for screens that take them under this name. */
    protected void onHandleMessage(Message msg) {
    }

    /** Called as the screen goes to the background. */
    protected void prepareForPause() {
    }

    /** The screen's pop-up menu while it shows, and the item it marks as chosen. */
    protected com.torbedor.iReader.ui.extension.pop.PopMenu popMenu;
    protected int selection;

    /** A key while the pop-up menu shows goes to the menu first; true when the menu took it. */
    protected boolean handleKeyEvent(android.view.KeyEvent event) {
        return popMenu != null && popMenu.isAttached() && popMenu.onKeyDown(event.getKeyCode(), event);
    }

    /** Data loaded for the screen (lists from the server and the like). */
    protected void loadData() {
    }

    private com.torbedor.iReader.app.ActionListener waitingListener;
    private Object waitingTag;

    /**
     * A waiting dialog for a download; it shows with the text of the next message 3, and
     * cancelling it hands the tag to the listener's onAction.
     */
    public void showWaiting(com.torbedor.iReader.app.ActionListener listener, Object tag) {
        waitingListener = listener;
        waitingTag = tag;
    }

    public void hideWaiting() {
        waitingListener = null;
        waitingTag = null;
        AppContext.hideProgressDialog();
    }

    /** 0 when files can be downloaded, else the string id of the tip telling why not. */
    public int getDownloadBlockTip() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? 0 : com.vellelor.iReader.keyboard.R.string.tip_sdcard_unmounted;
    }
}
