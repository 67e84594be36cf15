/*
 * Starts the TXT reading activity from a shelf-style intent, waits until the book is open, and
 * reads back what the layout put on the current page. Callers write a book with write() (txt()
 * builds the UTF-8 chapter text), then construct a ReadingScreen. The constructor blocks in
 * waitOpen until the activity sets opened or finishes. Queries then read the current page through
 * getPrevPosition and the renderer's line list, and after any input the caller runs idle() so the
 * posted work is done.
 */
package com.torbedor.iReader.read.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.TextLine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the reading screen as the shelf does and waits for the book to open. */
public final class ReadingScreen {
    /**
     * Kept for lifecycle steps such as pause, stop, destroy and recreate.
     */
    final ActivityController<Activity_BookBrowser_TXT> controller;
    public final Activity_BookBrowser_TXT activity;

    static File write(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A TXT book of chapters, each a heading and numbered paragraphs long enough for pages. */
    static byte[] txt(int chapters, int paragraphs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= chapters; c++) {
            // Each chapter is a heading line followed by numbered paragraph lines. txt(2, 1), for
            // example, gives four lines: heading 1, paragraph 1 of chapter 1, heading 2, paragraph
            // 1 of chapter 2.
            text.append("第").append(c).append("章 开始\n");
            for (int p = 1; p <= paragraphs; p++)
                text.append("这是第").append(c).append("章的第").append(p).append("段，月光照在河面上，远处有人唱歌。\n");
        }
        return text.toString().getBytes("UTF-8");
    }

    static Intent intent(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", book.getPath());
        return intent;
    }

    public ReadingScreen(File book) throws InterruptedException {
        // Storage is reported as mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent(book)).setup();
        activity = controller.get();
        waitOpen();
    }

    void waitOpen() throws InterruptedException {
        // At most 400 rounds of idle plus a 25 ms sleep, about 10 s. The loop leaves early once
        // opened is set or the activity finishes on failure, and a final idle runs what the
        // opening left posted.
        for (int i = 0; i < 400 && !activity.opened && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    public static void idle() {
        // Runs everything due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the current page, line by line joined. */
    public String pageText() {
        // getPrevPosition gives the page as the inclusive range startLine..endLine of the line
        // list. Each line's pieces are joined and ended with '\n', so a heading and one paragraph
        // line read "heading\nparagraph\n".
        PageCursor pos = activity.book.pageLayout.getPrevPosition();
        StringBuilder text = new StringBuilder();
        for (int i = pos.startLine; i <= pos.endLine; i++) {
            for (OverflowHandler piece : ((TextLine) activity.book.pageLayout.view.lineContainer.lines.get(i)).elements)
                text.append(piece.getText());
            text.append('\n');
        }
        return text.toString();
    }

    /** A drag of the scroll (effect 3 on the OpenGL path) that far up, as the finger's scroll gives it. */
    public void dragScroll(int distance) {
        activity.scroll.onDrag(0, distance);
    }

    /** The chapter of the upper page of the scroll. */
    public int scrollChapter() {
        return activity.scroll.getRange().getElement(true).chapter;
    }

    int pageLines() {
        PageCursor pos = activity.book.pageLayout.getPrevPosition();
        // The range is inclusive: startLine 0 and endLine 9 make 10 lines.
        return pos.endLine - pos.startLine + 1;
    }
}
