/*
 * Common base of the app's screens. It keeps AppContext pointed at the screen in front and routes
 * every message from its main-thread handler to two subclass hooks and to payment handling. It
 * also tracks up to three pop-ups so the key helpers can close whichever one is showing.
 * showWaiting arms a waiting dialog that appears only when message 3 brings its text; hideWaiting
 * disarms it and closes any dialog shown. Nothing here calls the key helpers; subclasses wire them
 * into their own key handling.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.online.download.OrderManager;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.base.BasePopData;
import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

/**
 * Base of the app's screens. Each has a handler that delivers the app's messages to
 * handleMessage, and the screen in front is the one AppContext sends its messages to. A screen
 * opened before the app has started (any but the splash) starts it first.
 */
public class ActivityBase extends Activity {
    /**
     * Bound to the main looper, so messages run on the UI thread whatever thread sends them. Each
     * message passes through every step below in order, starting with the waiting dialog.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 3: the text of the waiting dialog asked for by showWaiting, shown unless it was hidden
            if (msg.what == 3 && waitingTag != null) {
                AppContext.showProgressDialog((String) msg.obj, waitingListener, waitingTag);
            }
            // Both hooks receive every message, message 3 included.
            ActivityBase.this.handleMessage(msg);
            onHandleMessage(msg);
            OrderManager.onPaymentMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the payment app's answer, whatever it is
        if (requestCode == 5554)
            OrderManager.getInstance().onPaymentAppResult(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state marked isWelcomeActivity skips start-up. A fresh create, where the
        // state is null, and any other restore run init and load.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isWelcomeActivity")) {
            AppContext.init(getApplicationContext());
            AppContext.load();
        }
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so a screen coming back to the front takes the messages back from
        // the screen that was above it.
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The pointer is cleared only while it is still this screen. If a newer screen has already
        // resumed, clearing it would leave AppContext without a front screen.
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

    /** The screen's menu pop-ups (a grid menu, a list menu) while they are built, else null. */
    protected com.torbedor.iReader.ui.extension.pop.PopMenu popMenu;
    public BasePopData menuPopup;
    /** The screen's other pop-up (brightness, zoom, progress ...) while it is built, else null. */
    public BasePop activePopup;
    /** The item the screen's pop-up menu marks as chosen. */
    protected int selection;
    /** Forgets the other pop-up once it has gone. */
    protected PopCallback defaultPopCallback = new PopCallback() {
        @Override
        public void onDismiss() {
            activePopup = null;
        }
    };

    /** The pop-up that is showing, the menus first; null when none is. */
    private BasePop shownPop() {
        // The order sets priority among attached pop-ups: popMenu, then menuPopup, then
        // activePopup. Null fields are skipped.
        BasePop[] pops = { popMenu, menuPopup, activePopup };
        for (BasePop pop : pops)
            if (pop != null && pop.isAttached())
                return pop;
        return null;
    }

    /** The back key closes the pop-up that is showing (on its release); true when there was one. */
    protected boolean handleKeyEvent(KeyEvent event) {
        BasePop shown = shownPop();
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || shown == null)
            return false;
        // The press is consumed on both down and up, but the pop-up slides out only on release, so
        // the screen never acts on half of the press.
        if (event.getAction() == KeyEvent.ACTION_UP)
            shown.slideOut();
        return true;
    }

    /** A key pressed while a pop-up shows goes to the pop-up's own key handling first. */
    protected boolean handlePopKeyEvent(KeyEvent event) {
        BasePop shown = shownPop();
        // Only key-down events reach the pop-up. The result is the pop-up's own answer, so a key
        // it ignores falls through to the screen.
        return shown != null && event.getAction() == KeyEvent.ACTION_DOWN
                && shown.onKeyDown(event.getKeyCode(), event);
    }

    /** The string of the reason books cannot be read now (no storage mounted), else 0. */
    public int checkReadableError() {
        // The result is a resource id, and 0 is never a resource id, so 0 can mean there is no
        // error.
        return Device.isExternalStorageMounted() ? 0 : R.string.pdf_tip_no_sdcard;
    }

    /** A volume key while a pop-up is up only closes the pop-up. */
    protected boolean handleVolumeKey(KeyEvent event) {
        int key = event.getKeyCode();
        // Any other key returns false at once, without looking for a pop-up.
        return (key == KeyEvent.KEYCODE_VOLUME_DOWN || key == KeyEvent.KEYCODE_VOLUME_UP) && closePopups(event);
    }

    /** Back or menu while a pop-up is up only closes the pop-up. */
    protected boolean handleOtherKey(KeyEvent event) {
        int key = event.getKeyCode();
        return (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_MENU) && closePopups(event);
    }

    private boolean closePopups(KeyEvent event) {
        BasePop shown = shownPop();
        // Unlike handleKeyEvent, this acts on key-down and returns false for the release, which
        // leaves the up event to the screen.
        if (event.getAction() != KeyEvent.ACTION_DOWN || shown == null)
            return false;
        shown.slideOut();
        return true;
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
        // This only arms the dialog; nothing shows until message 3 arrives while waitingTag is
        // still set.
        waitingTag = tag;
    }

    public void hideWaiting() {
        waitingListener = null;
        // With the tag cleared, a message 3 that arrives later no longer shows the dialog.
        waitingTag = null;
        AppContext.hideProgressDialog();
    }

    /** 0 when files can be downloaded, else the string id of the tip telling why not. */
    public int getDownloadBlockTip() {
        // Tests the storage state directly. Any state other than MEDIA_MOUNTED, read-only
        // included, gives the tip.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? 0 : com.vellelor.iReader.keyboard.R.string.tip_sdcard_unmounted;
    }
}
