/*
 * Shared state setup and drivers for the shelf tests. mountStorage, guideSeen, returningUser and
 * addBook prepare storage, stored answers and books. idle, until and frames advance Robolectric's
 * main looper, which is where the app's posted work and server answers are delivered. Screens are
 * reached only through startApp, which builds the splash and waits AppContext.splashDelay. It then
 * launches the activity the splash started and keeps its controller in lastController, which close
 * relies on. shown, touch and screenshot help tests find dialogs, tap views and save images.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.Book.BookInfo;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The start path of the shelf tests: the splash, then the shelf it starts. */
abstract class ShelfTestBase {
    /** The answers still on their way at the end of a test are taken in by that test. */
    @org.junit.After
    public void drain() throws InterruptedException {
        // 300 ms of real time lets background threads finish, and 100 ms of looper time then
        // delivers what they posted.
        Thread.sleep(300);
        idle(100);
    }

    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 × 256 = 25600 blocks as total, free and available, so the app's free-space
        // checks find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100 * 256, 100 * 256, 100 * 256);
        // The app keeps these paths from its first use (a device's storage does not move), but
        // each test has a storage folder of its own.
        try {
            // Clears RecommendManager's static instance, so the next use builds one with this
            // test's paths.
            java.lang.reflect.Field recommend = com.torbedor.iReader.Recommend.RecommendManager.class.getDeclaredField("instance");
            recommend.setAccessible(true);
            recommend.set(null, null);
            java.lang.reflect.Field messages = com.torbedor.iReader.bookshelf.msg.BookShelfMsgView.class.getDeclaredField("dataFile");
            messages.setAccessible(true);
            // Points the static message file at this test's data folder.
            messages.set(null, AppPaths.getDataDir() + "msg.data");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // and each test's app starts its notification checks anew
        AppContext.init(RuntimeEnvironment.getApplication());
        com.torbedor.iReader.service.NotifyStore.getInstance().release(RuntimeEnvironment.getApplication());
    }

    /** The first-run guide seen before. */
    static void guideSeen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // PreferenceStore is initialised before it is written, because a test may call this before
        // anything else has started the app.
        PreferenceStore.getInstance().init(RuntimeEnvironment.getApplication());
        // The shelf reads this value as the guide having been seen, and ShelfStartTest expects the
        // guide to store it.
        PreferenceStore.getInstance().putString("iReader_version", "6300");
    }

    /** A returning user: guide seen and terms accepted. */
    static void returningUser() {
        guideSeen();
        PreferenceStore.getInstance().putBoolean("lealterms", true);
    }

    /** A book file of the user's on the storage, put on the shelf. */
    static String addBook(String fileName, int type, String text) throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // AppContext.load runs before AppPaths.getRootDir() is used for the book's path.
        AppContext.load();
        File file = new File(AppPaths.getRootDir() + "mybooks/" + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        BookInfo book = new BookInfo(file.getPath());
        // The name is the file name up to its last dot. A name with no dot gives -1, and substring
        // throws.
        book.name = fileName.substring(0, fileName.lastIndexOf('.'));
        book.type = type;
        book.shelfCanDelete = true;
        BookDatabase.getInstance().insertBook(book);
        return file.getPath();
    }

    /** Runs the main looper for the time given. */
    static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock moving, until done holds (answers of the stand-in come on it), for at most 10 s. */
    static void until(java.util.function.BooleanSupplier done) {
        // The deadline is in real time, but each round moves looper time forward 100 ms and sleeps
        // 10 ms. Looper time therefore runs well ahead of real time: about 100 rounds per real
        // second, roughly 10 s of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the time given, drawing the screen as it goes (scrolls move on draw). */
    static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView().getRootView();
        // Before layout the root can measure 0 by 0, and a zero-sized bitmap throws, so each side
        // is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // One draw per 50 ms step, so 1000 ms gives 20 draws.
        for (long t = 0; t < millis; t += 50) {
            idle(50);
            root.draw(new Canvas(bitmap));
        }
    }

    /** The splash with the intent's data, then the screen it starts. */
    static Activity startApp(Intent intent) {
        // setClass sends the intent to WelcomeActivity while keeping its action and data.
        intent.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Waiting 100 ms past splashDelay ensures the splash's timed start has run.
        idle(AppContext.splashDelay + 100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // If the splash started nothing, next is null and launch fails on it.
        return launch(next);
    }

    /**
     * The controller of the last launched screen. close uses it, so it refers to whichever launch
     * ran last.
     */
    static org.robolectric.android.controller.ActivityController<? extends Activity> lastController;

    static Activity launch(Intent intent) {
        try {
            // The activity class is looked up by the name in the intent's component. A name with
            // no matching class becomes an AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            lastController = Robolectric.buildActivity(type, intent).setup();
            Activity activity = lastController.get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's tap on the view, through the screen's touch dispatch. */
    static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates, with up following down 50 ms
        // later.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The last screen launched leaves (paused, stopped, destroyed). */
    static void close() {
        lastController.pause().stop().destroy();
        idle(100);
    }

    /** The last dialog of that kind shown (answers of the stand-in may show others meanwhile). */
    static <T extends android.app.Dialog> T shown(Class<T> type) {
        // The loop keeps overwriting found, so the last matching dialog that is showing wins, or
        // null if none is showing.
        T found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    static ActivityBookShelf startShelf() {
        return (ActivityBookShelf) startApp(new Intent());
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Unlike frames, this uses the root's size as it is, so it needs the screen laid out. The
        // PNG is written under target/ relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
