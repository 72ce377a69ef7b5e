package com.adobe.dps.contentviewer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out counted bitmaps and keeps the mutable ones whose last reference was released, so a
 * later request of the same size and config reuses their memory instead of allocating. The free
 * bitmaps kept are limited to an eighth of the heap; beyond that a released bitmap is recycled.
 */
@Singleton
public class BitmapPool {

    /**
     * Room left on the heap, beyond the new bitmap, for canCreateBitmap to say yes.
     */
    private static final long HEAP_HEADROOM_BYTES = 4L * 1024 * 1024;

    private final List<Bitmap> _freeBitmaps = new ArrayList<Bitmap>();
    private long _freeBytes = 0;
    private final long _maxFreeBytes;

    @Inject
    public BitmapPool() {
        this(Runtime.getRuntime().maxMemory() / 8);
    }

    BitmapPool(long maxFreeBytes) {
        _maxFreeBytes = maxFreeBytes;
    }

    /**
     * A counted bitmap of the given size and config: a free pooled one when one matches exactly,
     * otherwise a new one (after draining the pool if the heap has no room). With clear, a reused
     * bitmap is erased to transparent first. Null if the bitmap cannot be allocated.
     */
    public RefCountedBitmap getBitmap(Dimension dimension, Bitmap.Config config, boolean clear) {
        Bitmap bitmap = takeFreeBitmap(dimension.width, dimension.height, config);
        if (bitmap != null) {
            if (clear) {
                bitmap.eraseColor(0);
            }
            return new RefCountedBitmap(bitmap, null, this);
        }
        if (dimension.width <= 0 || dimension.height <= 0) {
            return null;
        }
        if (!canCreateBitmap(dimension.width, dimension.height, config)) {
            drain();
        }
        try {
            bitmap = Bitmap.createBitmap(dimension.width, dimension.height, config);
        } catch (OutOfMemoryError e) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap out of memory (%dx%d)", dimension.width, dimension.height);
            drain();
            return null;
        }
        return new RefCountedBitmap(bitmap, null, this);
    }

    /**
     * Wraps a freshly decoded bitmap; null for null.
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedBitmap(bitmap, options, this);
    }

    /**
     * Wraps a copy of a PDF page; null for null.
     */
    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedPdfBitmap(bitmap, options);
    }

    /**
     * Whether the heap has room for a new bitmap of this size and config.
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        long needed = (long) width * height * bytesPerPixel(config);
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return runtime.maxMemory() - used >= needed + HEAP_HEADROOM_BYTES;
    }

    /**
     * Recycles every free pooled bitmap.
     */
    public synchronized void drain() {
        for (Bitmap bitmap : _freeBitmaps) {
            bitmap.recycle();
        }
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool drained %d bitmaps (%d bytes)", _freeBitmaps.size(), _freeBytes);
        _freeBitmaps.clear();
        _freeBytes = 0;
    }

    /**
     * Frees the pool's memory; after running out of memory the collector is also asked to run.
     */
    public void releaseResources(boolean isOutOfMemoryEvent) {
        drain();
        if (isOutOfMemoryEvent) {
            System.gc();
        }
    }

    /**
     * Called when the last reference to a pooled bitmap is released.
     */
    synchronized void onBitmapReleased(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            return;
        }
        int bytes = bitmap.getByteCount();
        if (bitmap.isMutable() && _freeBytes + bytes <= _maxFreeBytes) {
            _freeBitmaps.add(bitmap);
            _freeBytes += bytes;
        } else {
            bitmap.recycle();
        }
    }

    private synchronized Bitmap takeFreeBitmap(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = _freeBitmaps.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                _freeBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }
}
