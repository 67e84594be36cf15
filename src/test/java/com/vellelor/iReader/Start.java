/*
 * Boots the app under Robolectric's simulated Android, follows the chain of screens it opens by
 * itself, and reports the last one. start prepares storage and the launch intent, and launch
 * builds and fully starts each activity. A polling loop hands every explicitly started intent back
 * to launch. collectText then walks the final window's view tree, which is afterwards measured,
 * laid out and drawn to a bitmap.
 */
package com.vellelor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the program as its host would: storage mounted (1 GB free), the manifest's launcher
 * activity with the file or URI of -Dstart.uri as the intent's data; each screen the app starts is
 * started in turn until none follows. Prints the screen shown and its text, and saves its picture as target/start.png.
 * Not a test (its name does not end in Test): run it with
 * mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uri=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs shadow counts in 4,096-byte blocks, so 256 × 1,024 = 262,144 blocks
        // for each of total, free and available come to 1 GiB, all of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 1024, 256 * 1024, 256 * 1024);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the MAIN/LAUNCHER activity declared in this package's manifest. Setting its class
        // name makes the intent explicit, which launch needs because it loads the class from
        // getComponent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        String uri = System.getProperty("start.uri", "");
        if (uri.length() > 0) {
            launcher.setData(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri).getAbsoluteFile()));
        }
        Activity shown = launch(launcher);
        // The outer loop moves to each newly started screen, and the inner loop polls it up to 100
        // times. Each poll advances 100 ms of looper time and gives other threads 20 ms of real
        // time, so about 10 s simulated and 2 s real. The chain ends when a screen starts nothing
        // in that time.
        for (Activity next = shown; next != null; ) {
            shown = next;
            next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // getNextStartedActivity removes the intent it returns, so each start is seen
                // once. Intents without a component are dropped, and polling goes on.
                Intent started = shadowOf(shown).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next = launch(started);
                }
            }
        }
        System.out.println("Screen: " + shown.getClass().getName());
        // The text is gathered from the tree as the activity left it, before the manual layout
        // below.
        View root = shown.getWindow().getDecorView().getRootView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Text on screen:" + text);
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the decor view at exactly the display size gives it bounds to
        // paint. Under NATIVE graphics mode, draw then renders real pixels into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the named class is not an Activity. setup drives the activity
        // through create, start, resume and becoming visible, so its first screen is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE hides its whole
     * subtree. Every TextView with text, including buttons and edit fields, adds one line indented
     * by two spaces.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
