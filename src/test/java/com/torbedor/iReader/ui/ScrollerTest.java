/*
 * Checks that ScrollerFullScreenHorizontal turns a horizontal drag into a page change. The pager
 * gets two child pages and a listener that logs page indexes, with -1 for onPageStart. It is
 * measured and laid out explicitly at 480 by 800, so the page width is known before any touch
 * events are fed in. After the drag, the scroll is run to its end by idling the looper and calling
 * computeScroll.
 */
package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.animation.PageChangeListener;
import com.torbedor.iReader.ui.animation.ScrollerFullScreenHorizontal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollerTest {
    @Test
    public void theFullScreenPagerPagesItsChildrenAndReportsThePage() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        ScrollerFullScreenHorizontal pager = new ScrollerFullScreenHorizontal(activity);
        pager.addView(new TextView(activity));
        pager.addView(new TextView(activity));
        final List<Integer> pages = new ArrayList<Integer>();
        pager.setPageListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                pages.add(index);
            }

            @Override
            public void onPageStart() {
                pages.add(-1);
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(480, 800));
        // Measuring and laying out by hand fixes the 480 px page width now, instead of on a later
        // layout pass.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);

        // a slow drag of 300 px to the left, released: it settles on the second page
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t; the move comes one second later and the release
        // a second after that, so the drag is slow.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
        // The new page is reported on release, before the scroll has finished.
        assertEquals(Integer.valueOf(1), pages.get(0));
        assertEquals(1, pager.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // computeScroll applies the scroller's position after the two seconds: page 1 with 480 px
        // pages sits at scrollX 1 × 480 = 480.
        pager.computeScroll();
        assertEquals(480, pager.getScrollX());

        // scrollToPage reports its page at once, without any drag, as the next logged entry.
        pager.scrollToPage(0);
        assertEquals(Integer.valueOf(0), pages.get(1));
    }
}
