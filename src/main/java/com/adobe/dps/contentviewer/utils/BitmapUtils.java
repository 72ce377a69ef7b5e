package com.adobe.dps.contentviewer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decode options for reusing bitmap memory.
 */
@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    /**
     * Mutable ARGB_8888 options that decode into bitmapToRecycle when it is given (the decoder
     * then fills that bitmap instead of allocating one), at the given sample size.
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToRecycle, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = inSampleSize;
        options.inBitmap = bitmapToRecycle;
        return options;
    }
}
