/*
 * A static holder that init fills with the application context and a main-looper Handler; every
 * other call here needs these. load starts the app's singletons once, and preload runs load and
 * then sends messages to the activity in front. Messages go to the handler of the activity last
 * passed to setCurrentActivity, or to the main handler when there is none. Toasts and dialogs are
 * posted to the main handler, so any thread may request them.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.config.InternalBookLoader;
import com.torbedor.iReader.config.SideBarManager;
import com.torbedor.iReader.database.Analytics;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.service.UserManager;
import com.torbedor.iReader.skin.SkinBase;
import com.torbedor.iReader.skin.ThemeSkin;
import com.torbedor.iReader.ui.extension.alert.AlertManager;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;
import com.torbedor.iReader.ui.extension.alert.LoadingDialog;

/**
 * The application's static holder: its context, the main-thread handler, the activity in front
 * (which receives the app's messages), the current skin and the start-up of the app's singletons.
 */
public final class AppContext {
    /** Time the splash stays up before message 15 asks the launcher to go on. */
    public static int splashDelay = 2000;
    /** The current skin. */
    public static SkinBase skinBase;

    private static Context context;
    private static Handler handler;
    private static ActivityBase currentActivity;
    private static ActivityBase mainActivity;
    /**
     * Set only at the end of load, so if a start-up step throws, the next load runs every step
     * again.
     */
    private static boolean initialized;

    private AppContext() {
    }

    public static void init(Context ctx) {
        // The application context is stored when there is one, so the static field does not hold
        // on to an activity that was passed in.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A new application (a new process) starts the singletons again.
        initialized = initialized && app == context;
        context = app;
        // Created once, on the main looper whatever thread calls init, so the runnables posted to
        // it from worker threads run on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Starts the app, then tells the activity in front that the app is
     * ready (message 1) and, after splashDelay, that the splash time is over (message 15).
     */
    public static void preload() {
        load();
        sendEmptyMessage(1);
        // The target handler is picked when each message is sent. Both messages therefore go to
        // the activity in front now, even if another activity comes to the front during the delay.
        sendMessageDelayed(Message.obtain(null, 15), splashDelay);
    }

    /** Starts the singletons the screens use, once. */
    public static void load() {
        if (!initialized) {
            PreferenceStore.getInstance().init(context);
            Analytics.getInstance().init(context);
            BookDatabase.getInstance().init();
            Device.init();
            // A skin set before load runs is kept.
            if (skinBase == null) {
                skinBase = new ThemeSkin("系统默认", context);
            }
            AppPaths.ensureDirs();
            UserManager.autoRegister().loadUser();
            InternalBookLoader.getInstance().loadInternalBooks();
            InternalBookLoader.getInstance().installInternalBooks();
            InternalBookLoader.getInstance().installThemes();
            SideBarManager.getInstance().refreshSideBar();
            // the market's and plug-ins' unfinished downloads, paused
            com.torbedor.iReader.market.DownloadManager.getInstance().loadData();
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static void getDisplayMetrics(DisplayMetrics metrics) {
        metrics.setTo(context.getResources().getDisplayMetrics());
    }

    public static void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setCurrentActivity(ActivityBase activity) {
        currentActivity = activity;
    }

    public static ActivityBase getCurrentActivity() {
        return currentActivity;
    }

    public static void setMainActivity(ActivityBase activity) {
        mainActivity = activity;
    }

    public static ActivityBase getMainActivity() {
        return mainActivity;
    }

    /** The handler of the activity in front, or the main handler when there is none. */
    private static Handler target() {
        // Read at each send; messages already queued keep the handler they were given.
        return currentActivity != null ? currentActivity.handler : handler;
    }

    public static void sendMessage(Message msg) {
        Handler h = target();
        // Message.obtain(null, ...) leaves the target empty, so it is set here before sending.
        msg.setTarget(h);
        h.sendMessage(msg);
    }

    public static void sendMessage(int what, Object obj) {
        sendMessage(Message.obtain(null, what, obj));
    }

    public static void sendMessage(int what, Object obj, int arg1) {
        // arg2 is always 0.
        sendMessage(Message.obtain(null, what, arg1, 0, obj));
    }

    public static void sendEmptyMessage(int what) {
        sendMessage(Message.obtain(null, what));
    }

    public static void sendMessageDelayed(Message msg, long delayMillis) {
        Handler h = target();
        msg.setTarget(h);
        h.sendMessageDelayed(msg, delayMillis);
    }

    public static void sendMessageDelayed(int what, Object obj, long delayMillis) {
        sendMessageDelayed(Message.obtain(null, what, obj), delayMillis);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /** Resolves a reference such as "@string/name"; anything else gives the fallback. */
    public static String getResString(String ref, String fallback) {
        // Example: "@string/app_name" is looked up as "string/app_name" in the app's package.
        // Since no type is passed on its own, the reference must carry it. Null, a plain string or
        // an unknown name returns fallback.
        if (ref != null && ref.startsWith("@")) {
            int id = context.getResources().getIdentifier(ref.substring(1), null, context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return fallback;
    }

    public static void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public static void showToast(final CharSequence text) {
        // Worker threads (backup, cache clean) toast too: those go through the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call enters showToast again on the main thread, where the looper check
            // passes and the toast is made. It needs handler, so init must have run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    /** The text, in the form the kind of message (an int the callers pass) asks for: a toast. */
    public static void showMessage(int kind, String text) {
        showMessage(text);
    }

    // The app's dialogs, shown over the activity in front from any thread.
    private static final AlertManager alertManager = new AlertManager();
    /**
     * The one waiting dialog. Only runnables on the main handler set it and clear it.
     */
    private static LoadingDialog progressDialog;

    /** A yes/no alert; the callback gets the answer and the tag. */
    public static void showDialog(final String title, final String message, final DialogCallback callback, final Object tag) {
        // Posted so the alert is built on the main thread whichever thread asks; the callback and
        // tag are set just before it is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertManager.setCallback(callback, tag);
                alertManager.showAlertWithButtons(message, title, 0, -1, false);
            }
        });
    }

    public static void showDialog(String message, DialogCallback callback, Object tag) {
        showDialog(null, message, callback, tag);
    }

    /** A waiting dialog; cancelling it hands the tag to the listener's onAction. */
    public static void showProgressDialog(final String text, final ActionListener listener, final Object tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While a dialog is showing, only its text changes; the listener and tag of this
                // call are not used.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setText(text);
                    return;
                }
                // Built on the activity in front when the runnable runs, not when the call was
                // made.
                progressDialog = new LoadingDialog(currentActivity);
                progressDialog.setText(text);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onAction(tag);
                        }
                    }
                });
                progressDialog.show();
            }
        });
    }

    public static void hideProgressDialog() {
        // Posted like showProgressDialog, so a hide sent after a show from the same thread runs
        // after that show in the main queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cleared even when the dialog was already gone, so the next show builds a new
                // one.
                progressDialog = null;
            }
        });
    }

    /** Fetches url into file; when the download ends the listener gets the file's path. */
    public static void download(String url, final ActionListener listener, final String file) {
        // A new Downloader for each call. It is not kept, so this method gives no way to cancel
        // the download.
        com.torbedor.iReader.net.Downloader downloader = new com.torbedor.iReader.net.Downloader();
        downloader.setListener(new com.torbedor.iReader.net.ProgressListener() {
            @Override
            public void onFeedbackResult(int code, Object data) {
                // Runs for every code the downloader reports and hands over the file path, not
                // data.
                if (listener != null) {
                    listener.onAction(file);
                }
            }
        });
        downloader.download(url, file);
    }
}
