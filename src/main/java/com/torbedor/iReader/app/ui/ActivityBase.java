package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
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
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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

    /** The screen's menu pop-up while it is built, else null. */
    public BasePopData menuPopup;
    /** The screen's other pop-up (brightness, zoom, progress ...) while it is built, else null. */
    public BasePop activePopup;
    /** Forgets the other pop-up once it has gone. */
    protected PopCallback defaultPopCallback = new PopCallback() {
        @Override
        public void onDismiss() {
            activePopup = null;
        }
    };

    /** The string of the reason books cannot be read now (no storage mounted), else 0. */
    protected int checkReadableError() {
        return Device.isExternalStorageMounted() ? 0 : R.string.pdf_tip_no_sdcard;
    }

    /** A volume key while a pop-up is up only closes the pop-up. */
    protected boolean handleVolumeKey(KeyEvent event) {
        int key = event.getKeyCode();
        return (key == KeyEvent.KEYCODE_VOLUME_DOWN || key == KeyEvent.KEYCODE_VOLUME_UP) && closePopups(event);
    }

    /** Back or menu while a pop-up is up only closes the pop-up. */
    protected boolean handleOtherKey(KeyEvent event) {
        int key = event.getKeyCode();
        return (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_MENU) && closePopups(event);
    }

    private boolean closePopups(KeyEvent event) {
        boolean closed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menuPopup != null && menuPopup.isAttached()) {
                menuPopup.slideOut();
                closed = true;
            }
            if (activePopup != null && activePopup.isAttached()) {
                activePopup.slideOut();
                closed = true;
            }
        }
        return closed;
    }
}
