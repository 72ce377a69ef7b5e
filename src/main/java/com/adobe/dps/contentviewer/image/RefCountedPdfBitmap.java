package com.adobe.dps.contentviewer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A counted copy of a page rendered by the PDF engine. It is never pooled: the last release
 * recycles its pixels at once.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {

    RefCountedPdfBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        super(bitmap, options, null);
    }

    @Override
    protected void onLastRelease() {
        getBitmap().recycle();
    }
}
