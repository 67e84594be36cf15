package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensATxtBookAndShowsItsFirstPage() throws Exception {
        ReadingScreen screen = new ReadingScreen(ReadingScreen.write(folder.getRoot(), "book.txt", ReadingScreen.txt(3, 40)));
        assertTrue(screen.activity.opened);
        String page = screen.pageText();
        assertTrue(page, page.startsWith("第1章 开始\n这是第1章的第1段"));
        assertTrue(screen.pageLines() > 3);
    }
}
