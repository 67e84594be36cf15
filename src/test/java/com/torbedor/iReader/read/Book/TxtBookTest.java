package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.ChapterItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TxtBookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    static String novel() {
        StringBuilder text = new StringBuilder("这是一本小书的前言。\r\n\r\n");
        String[] titles = {"第一章 出发", "第二章 路上", "第三章 到达"};
        for (int c = 0; c < titles.length; c++) {
            text.append(titles[c]).append("\r\n");
            for (int p = 0; p < 12; p++)
                text.append("　　我们在").append(c + 1).append("章").append(p + 1).append("段，天气很好，一起走在长长的路上，说着话。\r\n");
        }
        return text.toString();
    }

    File write(String name, String text, String charset) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();
        return file;
    }

    static List<String> titles(TextBook book) {
        List<String> titles = new java.util.ArrayList<String>();
        for (Object item : book.getBookmarks())
            titles.add(((ChapterItem) item).title);
        return titles;
    }

    @Test
    public void opensGbkAndUtf8BooksIntoChaptersAndPagesAndReopensAtTheSavedPlace() throws Exception {
        String[][] cases = {{"GBK", "GB18030"}, {"UTF-8", "UTF-8"}};
        for (String[] c : cases) {
            File file = write("book-" + c[0] + ".txt", novel(), c[0]);
            Reader reader = new Reader(file.getPath(), 20, 200);
            assertEquals("[400, 401]", reader.messages.toString());
            assertEquals(c[1], reader.book.getBookInfo().charset);
            assertEquals("[第一章 出发, 第二章 路上, 第三章 到达]", titles(reader.book).toString());
            assertEquals("[这是一本小书的前言。]", reader.page().toString());

            reader.book.prev(1, 0);
            assertEquals("[第一章 出发, 我们在1章1段，天气很好，一起走在长, 长的路上，说着话。]", reader.page().toString());
            reader.book.prev(1, 0);
            reader.idle();
            List<String> page = reader.page();
            assertEquals("[400, 401, 302, 302]", reader.messages.toString());
            assertEquals("[我们在1章2段，天气很好，一起走在长, 长的路上，说着话。, 我们在1章3段，天气很好，一起走在长]", page.toString());
            reader.book.onLayout(20, 200);
            reader.book.release();

            Reader again = new Reader(file.getPath(), 20, 200);
            assertEquals(page, again.page());
            again.book.release();
        }
    }
}
