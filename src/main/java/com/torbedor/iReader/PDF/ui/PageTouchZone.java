/*
 * Maps a tap's x position to a page-turn direction using the width held in ScreenSize; y is
 * ignored.
 */
package com.torbedor.iReader.PDF.ui;

/**
 * The tap zones of a page: the left third turns back, the right third turns forward, the middle
 * opens the menu.
 */
final class PageTouchZone {
    private PageTouchZone() {
    }

    /** Above 0 for the next page, below 0 for the previous one, 0 for the middle. */
    static int getZone(int x, int y) {
        // Integer division: for a width of 1080 the third is 360, so x below 360 gives -1, x above
        // 720 gives 1, and 360 to 720 inclusive gives 0.
        int third = ScreenSize.getWidth() / 3;
        if (x < third) {
            return -1;
        }
        if (x > ScreenSize.getWidth() - third) {
            return 1;
        }
        return 0;
    }
}
