/*
 * Runs the reading screen with OpenGL on and checks what reaches the GL page renderer host for the
 * plain turn, the curl turn and the scroll mode. RecordingGl is a dynamic proxy for GL10 that
 * hands out texture ids and keeps the last pixels uploaded to each. A test can therefore find
 * which texture holds a page bitmap by comparing bytes. Each test opens a generated book with one
 * effect mode and calls the host's surface and frame callbacks by hand. It then turns or drags
 * with touch events and advances the main looper's clock so animations move frame by frame.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.b.scroll.ScrollAnimator;
import com.torbedor.iReader.read.pageturn.GlCurlPageTurn;
import com.torbedor.iReader.read.pageturn.PlainPageTurn;
import com.torbedor.iReader.read.render.BasicPageRenderer;
import com.torbedor.iReader.read.render.PageRenderer;
import com.torbedor.iReader.read.settings.SettingManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL setting: the pages go to the GL page renderer as textures. No GL draws here, so a
 * GL10 that keeps what is uploaded stands for the device's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlPageTurnTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the pixels last uploaded to each texture. */
    static final class RecordingGl implements InvocationHandler {
        /**
         * The bytes of the last glTexImage2D for each texture id, overwritten by each later upload
         * to the same id.
         */
        final Map<Integer, byte[]> textures = new HashMap<>();
        /**
         * Every GL10 call on this proxy lands in invoke; calls it does not name do nothing and
         * return null.
         */
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
        /**
         * The id of the last glBindTexture; uploads and translations are credited to it.
         */
        private int bound;
        /** How far down the upper page of a scroll was last moved in its texture. */
        float upperShift;
        /**
         * Ids start at 1, so 0 can mean no texture in find and pageTexture. With the background's
         * texture made first, the two scroll pages get 2 and 3.
         */
        private int next = 1;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // For glGenTextures(n, ids, offset), one id is written per call at the offset,
            // whatever n is. glBindTexture's second argument is the texture, and glTranslatef's
            // second argument is the y shift, which is kept only while UPPER is bound.
            if (method.getName().equals("glGenTextures"))
                ((int[]) args[1])[(Integer) args[2]] = next++;
            else if (method.getName().equals("glBindTexture"))
                bound = (Integer) args[1];
            else if (method.getName().equals("glTranslatef") && bound == UPPER)
                upperShift = (Float) args[1];
            else if (method.getName().equals("glTexImage2D")) {
                // The ninth argument of glTexImage2D is the pixel buffer. get advances the
                // buffer's position, so the copy takes the bytes from its current position to its
                // limit.
                ByteBuffer pixels = (ByteBuffer) args[8];
                byte[] copy = new byte[pixels.remaining()];
                pixels.get(copy);
                textures.put(bound, copy);
            }
            return null;
        }

        /** The texture holding these pixels, 0 if none. */
        int find(Bitmap bitmap) {
            // Compares against the bitmap's bytes as copyPixelsToBuffer lays them out, so a match
            // needs the upload to hold exactly those bytes. If two textures hold equal bytes, the
            // one returned depends on HashMap order.
            byte[] pixels = pixels(bitmap);
            for (Map.Entry<Integer, byte[]> texture : textures.entrySet())
                if (Arrays.equals(texture.getValue(), pixels))
                    return texture.getKey();
            return 0;
        }
    }

    static byte[] pixels(Bitmap bitmap) {
        // The buffer is sized by getByteCount, so array() returns just the bitmap's pixel bytes.
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        return pixels.array();
    }

    @Before
    public void openGl() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
        // Every test runs with the OpenGL setting on, so the screen has a GL host to drive.
        SettingManager.getInstance().getReadConfig().setEnableOpenGL(true);
    }

    ReadingScreen open(int effect) throws Exception {
        // The effect mode is set before the screen is built; the tests use 0 for the plain turn, 1
        // for the curl and 3 for scrolling.
        SettingManager.getInstance().getReadConfig().setBookEffectMode(effect);
        return new ReadingScreen(ReadingScreen.write(folder.getRoot(), "book.txt", ReadingScreen.txt(3, 40)));
    }

    /** The texture holding one of the two page bitmaps, 0 if none. */
    static int pageTexture(RecordingGl gl) {
        // find returns 0 for a bitmap that was never uploaded, so max picks whichever of the two
        // page bitmaps is in a texture.
        return Math.max(gl.find(AbstractPageRenderer.getBitmapA()), gl.find(AbstractPageRenderer.getBitmapB()));
    }

    @Test
    public void withoutEffectEachPageIsHandedToTheRendererAsItIsShown() throws Exception {
        ReadingScreen screen = open(0);
        assertTrue(screen.activity.pageAnimation instanceof PlainPageTurn);
        PageRendererHost host = screen.activity.glHost;
        assertTrue(host.renderer instanceof BasicPageRenderer);
        RecordingGl gl = new RecordingGl();
        // The callbacks come in the order a GL surface gives them: created, changed to the view's
        // size, then a frame.
        host.onSurfaceCreated(gl.gl, null);
        host.onSurfaceChanged(gl.gl, screen.activity.bookView.getWidth(), screen.activity.bookView.getHeight());
        host.onDrawFrame(gl.gl);
        // the background and the page on show, its text drawn, are textures
        assertEquals(2, gl.textures.size());
        int page = pageTexture(gl);
        assertTrue(page != 0);
        byte[] first = gl.textures.get(page);
        // A page with text drawn on it is not all zero bytes.
        assertFalse(Arrays.equals(first, new byte[first.length]));

        // A tap 5 pixels from the right edge turns to the next page.
        ReadingScreenTest.tap(screen, screen.activity.bookView.getWidth() - 5);
        assertFalse(screen.pageText(), screen.pageText().startsWith("第1章 开始"));
        host.onDrawFrame(gl.gl);
        // the next page went to the same texture
        assertEquals(page, pageTexture(gl));
        assertFalse(Arrays.equals(first, gl.textures.get(page)));
    }

    @Test
    public void curlTurnsOnFrameByFrameUntilTheNextPageLiesFlat() throws Exception {
        ReadingScreen screen = open(1);
        assertTrue(screen.activity.pageAnimation instanceof GlCurlPageTurn);
        PageRendererHost host = screen.activity.glHost;
        RecordingGl gl = new RecordingGl();
        // There are no surface callbacks here; a frame alone uploads the page.
        host.onDrawFrame(gl.gl);
        int page = pageTexture(gl);
        byte[] first = gl.textures.get(page);

        ReadingScreenTest.tap(screen, screen.activity.bookView.getWidth() - 5);
        PageRenderer renderer = (PageRenderer) host.renderer;
        // During the curl, the renderer reports a turn in progress until the next page settles.
        assertTrue(renderer.isTurning());
        host.onDrawFrame(gl.gl);
        // both pages of the turn are textures: the page left and the page turned to
        assertTrue(gl.find(AbstractPageRenderer.getBitmapA()) != 0);
        assertTrue(gl.find(AbstractPageRenderer.getBitmapB()) != 0);
        int frames = 1;
        // each frame drawn carries the turn one step on, on the main thread
        while (renderer.isTurning() && frames < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            host.onDrawFrame(gl.gl);
            frames++;
        }
        assertFalse(renderer.isTurning());
        assertTrue(String.valueOf(frames), frames > 10);
        host.onDrawFrame(gl.gl);
        // the page on show is now the next one
        assertFalse(Arrays.equals(first, gl.textures.get(page)));
        assertFalse(screen.pageText(), screen.pageText().startsWith("第1章 开始"));
    }

    /** The upper and lower page of the scroll layer: the textures after the background's (1). */
    static final int UPPER = 2, LOWER = 3;

    /** Draws frames (the main clock moving on for a fling) until the upper page's texture changes. */
    static boolean waitUpperChanged(PageRendererHost host, RecordingGl gl, byte[] before) throws Exception {
        // Allows up to 300 frames, each advancing the main clock 16 ms and sleeping 5 ms of real
        // time before drawing. It returns true as soon as texture 2 holds different bytes.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            host.onDrawFrame(gl.gl);
            if (!Arrays.equals(before, gl.textures.get(UPPER)))
                return true;
        }
        return false;
    }

    static void touch(ReadingScreen screen, long time, int action, float y) {
        // Down time and event time are the same value for each event, and x stays at 100; only y
        // and the action change.
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
    }

    @Test
    public void scrollPagesFollowTheDragAndTheFlingThroughTheText() throws Exception {
        ReadingScreen screen = open(3);
        assertTrue(screen.activity.scroll instanceof ScrollAnimator);
        PageRendererHost host = screen.activity.glHost;
        RecordingGl gl = new RecordingGl();
        host.onSurfaceCreated(gl.gl, null);
        host.onSurfaceChanged(gl.gl, screen.activity.bookView.getWidth(), screen.activity.bookView.getHeight());
        host.onDrawFrame(gl.gl);
        // the background and the two pages of the scroll, both with text
        assertEquals(3, gl.textures.size());
        byte[] upper = gl.textures.get(UPPER);
        byte[] lower = gl.textures.get(LOWER);
        assertFalse(Arrays.equals(upper, new byte[upper.length]));
        assertFalse(Arrays.equals(upper, lower));

        // the finger drags the text up until the lower page has moved up into the upper place
        int height = screen.activity.bookView.getHeight();
        boolean moved = false;
        // Allows up to ten drags. Each starts 10 pixels above the bottom and moves up 20 pixels
        // every 100 ms until y is at most 40. The finger lifts 5 seconds after it went down, so
        // the drag ends slowly with no fling. A drag that leaves the upper texture unchanged is
        // repeated.
        for (int drag = 0; drag < 10 && !moved; drag++) {
            long now = SystemClock.uptimeMillis();
            float y = height - 10;
            touch(screen, now, MotionEvent.ACTION_DOWN, y);
            for (int step = 1; y > 40; step++) {
                y -= 20;
                touch(screen, now + step * 100, MotionEvent.ACTION_MOVE, y);
            }
            touch(screen, now + 5000, MotionEvent.ACTION_UP, y);
            moved = waitUpperChanged(host, gl, upper);
        }
        assertTrue(moved);
        // The page that was below now fills the upper texture, and a third page, different from
        // both, is loaded below it.
        assertTrue(Arrays.equals(lower, gl.textures.get(UPPER)));
        byte[] third = gl.textures.get(LOWER);
        assertFalse(Arrays.equals(upper, third));
        assertFalse(Arrays.equals(lower, third));
        // leaving the screen keeps the place scrolled to as the reader's page
        screen.controller.pause().resume();
        String scrolled = screen.pageText();
        assertFalse(scrolled, scrolled.startsWith("第1章 开始"));

        // a flick: once the finger is up the text moves on by itself, frame by frame
        long now = SystemClock.uptimeMillis();
        // A flick: three moves of 20 pixels 10 ms apart, then a lift at 35 ms that is 15 pixels
        // further up. This is fast enough to leave motion after the finger is up.
        touch(screen, now, MotionEvent.ACTION_DOWN, height - 10);
        for (int step = 1; step <= 3; step++)
            touch(screen, now + step * 10, MotionEvent.ACTION_MOVE, height - 10 - step * 20);
        touch(screen, now + 35, MotionEvent.ACTION_UP, height - 75);
        // Some real time passes, and one frame records the shift and the upper page just after the
        // lift; then 20 frames of main-clock time pass without drawing.
        Thread.sleep(100);
        host.onDrawFrame(gl.gl);
        float lifted = gl.upperShift;
        byte[] liftedPage = gl.textures.get(UPPER);
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        // One more frame is drawn. By then the shift must have grown, or the upper texture must
        // hold the next page.
        host.onDrawFrame(gl.gl);
        // on in the page, or on past it into the next
        assertTrue(gl.upperShift + " after " + lifted, gl.upperShift > lifted || !Arrays.equals(liftedPage, gl.textures.get(UPPER)));
    }
}
