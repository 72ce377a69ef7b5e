package com.adobe.dps.contentviewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One page render: the page, the size of the whole page bitmap, and optionally the part of it
 * (in that bitmap's pixels) wanted. The engine answers once, with a bitmap or with null.
 */
public class PdfPageBitmapRequest {

    public final int pageIndex;
    public final int width;
    public final int height;
    /** Null renders the whole page. */
    public final Rect viewport;

    private final CountDownLatch _done = new CountDownLatch(1);
    private volatile Bitmap _bitmap = null;

    public PdfPageBitmapRequest(int pageIndex, int width, int height, Rect viewport) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("A page bitmap needs a positive size");
        }
        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
        this.viewport = viewport;
    }

    /** Width of the bitmap handed back: the viewport's when one is set. */
    public int getBitmapWidth() {
        return viewport == null ? width : viewport.width();
    }

    public int getBitmapHeight() {
        return viewport == null ? height : viewport.height();
    }

    /**
     * Called once by the document with the result (null when nothing could be rendered).
     */
    void complete(Bitmap bitmap) {
        _bitmap = bitmap;
        _done.countDown();
    }

    public boolean isDone() {
        return _done.getCount() == 0;
    }

    /**
     * Waits for the result.
     *
     * @return the bitmap, or null when the render failed, was cancelled or timed out
     */
    public Bitmap await(long timeoutMs) throws InterruptedException {
        _done.await(timeoutMs, TimeUnit.MILLISECONDS);
        return _bitmap;
    }
}
