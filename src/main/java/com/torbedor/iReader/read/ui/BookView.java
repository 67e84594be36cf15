/*
 * A GLSurfaceView for drawing book pages. It installs its renderer once, in draw-on-demand mode,
 * and switches the surface callback between an outside callback and itself. When it is its own
 * callback, the first size change after a new surface blocks for up to 500 ms, or until
 * wakeWaiters is called.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class BookView extends GLSurfaceView
{

    public BookView(final Context context)
    {
        super(context);
        initHolder();
    }

    public BookView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initHolder();
    }
    private SurfaceHolder surfaceHolder;
    /**
     * Guards setRenderer, which GLSurfaceView does not allow to be called twice.
     */
    private boolean rendererSet;
    /**
     * Set by surfaceCreated and cleared by the first surfaceChanged after it.
     */
    private boolean awaitingSurface;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * True only after setSurfaceCallback(null); the wait in surfaceChanged happens only then.
     */
    private boolean usingOwnCallback;
    private SurfaceSizeListener sizeListener;
    private Object lock = new Object();

    private void initHolder()
    {
        surfaceHolder = getHolder();
    }

    public final SurfaceHolder getSurfaceHolder()
    {
        return surfaceHolder;
    }

    public final void startRendering(final GLSurfaceView.Renderer render)
    {
        if (!rendererSet)
        {
            setRenderer(render);
            // Frames are drawn only when a render is requested; the mode is set after setRenderer,
            // which it depends on.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            rendererSet = true;
        }
    }

    /**
     * A non-null callback takes this view's place on the holder; null removes the previous outside
     * callback and puts this view back.
     */
    public final void setSurfaceCallback(final SurfaceHolder.Callback callback)
    {
        if (callback != null)
        {
            usingOwnCallback = false;
            surfaceCallback = callback;
            getHolder().removeCallback(this);
            getHolder().addCallback(callback);
        }
        else
        {
            usingOwnCallback = true;
            if (surfaceCallback != null)
            {
                getHolder().removeCallback(surfaceCallback);
            }
            getHolder().addCallback(this);
        }
    }

    public final void setSizeListener(final SurfaceSizeListener listener)
    {
        sizeListener = listener;
    }

    public final boolean isRendererSet()
    {
        return rendererSet;
    }

    /**
     * Lets a thread blocked in surfaceChanged continue before its 500 ms timeout ends.
     */
    public final void wakeWaiters()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
            final int width, final int height)
    {
        // The listener learns the new size before the parent class handles the change.
        if (sizeListener != null)
        {
            sizeListener.onSizeChanged(width, height);
        }
        super.surfaceChanged(holder, format, width, height);
        // 新建的表面第一次改变尺寸时,最多等待 500 毫秒
        if ((usingOwnCallback) && (awaitingSurface))
        {
            awaitingSurface = false;
            synchronized (lock)
            {
                try
                {
                    // The wait blocks whatever thread delivered the surface change; with no
                    // wakeWaiters call it ends after 500 ms.
                    lock.wait(500L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        if (sizeListener != null)
        {
        }
        super.surfaceCreated(holder);
        // Set after the parent class has handled creation, so the next size change knows the
        // surface is new.
        awaitingSurface = true;
    }
}
