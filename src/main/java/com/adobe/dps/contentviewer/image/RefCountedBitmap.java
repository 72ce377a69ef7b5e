package com.adobe.dps.contentviewer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A bitmap shared by counted references. It starts with one reference, owned by whoever got it
 * from the BitmapPool; each holder that keeps it takes one with retain() and gives it back with
 * release(). When the last reference is released the bitmap goes back to the pool (or is
 * recycled), so it must not be drawn afterwards.
 */
public class RefCountedBitmap {

    private final Bitmap _bitmap;
    private final BitmapPool _pool;
    private BitmapFactory.Options _options;
    private int _refCount = 1;

    RefCountedBitmap(Bitmap bitmap, BitmapFactory.Options options, BitmapPool pool) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        _bitmap = bitmap;
        _options = options;
        _pool = pool;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public synchronized void setOptions(BitmapFactory.Options options) {
        _options = options;
    }

    /**
     * Takes one more reference.
     *
     * @throws IllegalStateException once the last reference has been released
     */
    public synchronized RefCountedBitmap retain() {
        if (_refCount <= 0) {
            throw new IllegalStateException("retain() on a released bitmap");
        }
        _refCount++;
        return this;
    }

    /**
     * Gives back one reference; the last one hands the bitmap back. Extra releases are ignored.
     */
    public void release() {
        boolean last;
        synchronized (this) {
            if (_refCount <= 0) {
                return;
            }
            _refCount--;
            last = _refCount == 0;
        }
        if (last) {
            onLastRelease();
        }
    }

    public synchronized int getRefCount() {
        return _refCount;
    }

    protected void onLastRelease() {
        if (_pool != null) {
            _pool.onBitmapReleased(_bitmap);
        } else {
            _bitmap.recycle();
        }
    }
}
