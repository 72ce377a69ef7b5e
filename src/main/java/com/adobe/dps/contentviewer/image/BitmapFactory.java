/*
 * Decodes images from files and byte arrays into reference-counted bitmaps, downsampling any image
 * whose longer side exceeds MAX_BITMAP_SIZE. Each decode first reads only the bounds, then picks a
 * power-of-two sample size. At full resolution it decodes into a pooled bitmap of the exact size.
 * When downsampling, it decodes a fresh bitmap and hands it to BitmapPool for counting.
 * MAX_BITMAP_SIZE is fixed once at class load from the screen's longer side. Other methods scale
 * or copy bitmaps into pooled ones and forward resource release to the pool.
 */
package com.adobe.dps.contentviewer.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {
    /**
     * Set at class load by getMaxBitmapSize to either 2048 or 4096.
     */
    public static final int MAX_BITMAP_SIZE;

    @Inject SettingsService _settingService;
    @Inject BitmapPool _bitmapPool;
    @Inject BitmapUtils _bitmapUtils;
    @Inject FileUtils _fileUtils;
    @Inject FolioViewModel _model;
    @Inject static DeviceUtils _deviceUtils;
    @Inject MemoryManager _memoryManager;

    /**
     * Injects this instance through MainApplication's graph, so that graph must exist before any
     * BitmapFactory is constructed.
     */
    @Inject
    public BitmapFactory() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    static {
        // Resources.getSystem() gives system display metrics, so this needs no application
        // context.
        MAX_BITMAP_SIZE = getMaxBitmapSize();
    }

    /**
     * Decodes the asset's file without BitmapPool and returns the options with inBitmap set to the
     * result, which is null if decoding failed or ran out of memory. Passing the returned options
     * back in lets the next call decode into the previous bitmap.
     */
    public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Article article, Overlay overlay, IContentLifecycle.LifecycleState state,
                                                                               Asset asset,
        android.graphics.BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // Fresh options are mutable, so that the result can serve as a later inBitmap target.
        if (options == null) {
            options = new android.graphics.BitmapFactory.Options();
            options.inMutable = true;
            int minimumInSampleSize = getMinimumInSampleSize(asset.size);
            options.inSampleSize = minimumInSampleSize;
        } else {
            // An existing inBitmap is kept only for a sample size of 1 into a bitmap exactly the
            // asset's size. For example, a 1024x768 asset reuses a 1024x768 inBitmap, while a
            // 2048x1536 one is recycled and the sample size is recomputed.
            if (options.inBitmap != null && (options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth()
                || asset.size.height != options.inBitmap.getHeight())) {
                options.inBitmap.recycle();
                options.inBitmap = null;
                options.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }
        String filePath = asset.uri.getPath();
        try {
            bitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the MemoryManager is told which overlay and state hit it, and
            // bitmap stays null.
            _memoryManager.onOutOfMemory(overlay, state);
        }
        options.inBitmap = bitmap;
        return options;
    }

    /**
     * Returns null, after logging, when the pool has no exact-size bitmap at sample size 1 or when
     * the decode does not land in the pooled bitmap.
     */
    public RefCountedBitmap decodeFile(String filePath) {
        // Normalizing first ensures that the bounds read and the decode open the same path.
        filePath = _fileUtils.normalizeUnicodeInFilePath(filePath);
        Dimension originalDimension = getDimensions(filePath);
        int minimumInSampleSize = getMinimumInSampleSize(originalDimension);
        Dimension bitmapDimension = getScaledDimensions(originalDimension, minimumInSampleSize);
        RefCountedBitmap refCountedBitmap = null;

        // Pool reuse is tried only at full resolution; if the pool returns null, no decode happens
        // at all.
        if (minimumInSampleSize == 1) {
            refCountedBitmap = _bitmapPool.getBitmap(bitmapDimension, Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap != null) {
                android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), minimumInSampleSize);
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);
                // A successful decode into inBitmap returns that same object. A null or different
                // result means reuse failed, so the pooled reference is released.
                if (bitmap != null && bitmap == refCountedBitmap.getBitmap()) {
                    refCountedBitmap.setOptions(options);
                } else {
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        } else {
            // When downsampling, the bitmap is decoded freshly and then given to the pool to be
            // reference-counted.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, minimumInSampleSize);
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }

    /**
     * Follows decodeFile's flow over the bytes data[offset, offset+length).
     */
    public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length) {
        Dimension originalDimension = getDimensions(data, offset, length);
        int minimumInSampleSize = getMinimumInSampleSize(originalDimension);
        Dimension bitmapDimension = getScaledDimensions(originalDimension, minimumInSampleSize);
        RefCountedBitmap refCountedBitmap = null;

        if (minimumInSampleSize == 1) {
            refCountedBitmap = _bitmapPool.getBitmap(bitmapDimension, Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap != null) {
                android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);
                Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
                if (bitmap != null && bitmap == refCountedBitmap.getBitmap()) {
                    refCountedBitmap.setOptions(options);
                } else {
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        } else {
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, minimumInSampleSize);
            Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }

    /**
     * For example, with MAX_BITMAP_SIZE 2048, a 5000x3000 image gives ceil(5000/2048)=3, rounded
     * up to the power of two 4, which yields 1250x750. An image within the limit on both sides
     * gives 1.
     */
    public int getMinimumInSampleSize(Dimension originalDimension) {
        int inSampleSize = 1;

        if(originalDimension.width > MAX_BITMAP_SIZE || originalDimension.height > MAX_BITMAP_SIZE)
        {
            double sampleSize;

            // Smallest power of 2 that brings the larger side within MAX_BITMAP_SIZE.
            if(originalDimension.width > originalDimension.height)
            {
                sampleSize = (Math.ceil((double)originalDimension.width / MAX_BITMAP_SIZE));
            }
            else
            {
                sampleSize = (Math.ceil((double)originalDimension.height / MAX_BITMAP_SIZE));
            }

            // The ratio is whole after ceil, so the int cast drops nothing; log base 2 rounded up
            // gives the exponent of the next power of two, so ratio 2 maps to 2 and ratio 3 maps
            // to 4.
            sampleSize = Math.ceil(Math.log((int)sampleSize) / Math.log(2));
            inSampleSize = (int) (Math.pow(2, sampleSize));
        }

        return inSampleSize;
    }

    /**
     * Integer division truncates, so 4095 at sample size 2 becomes 2047. At sample size 1 the same
     * Dimension object is returned, and values below 1 throw.
     */
    public Dimension getScaledDimensions(Dimension originalDimension, int minimumInSampleSize) {
        Dimension bitmapDimension;
        if (minimumInSampleSize < 1) {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        } else if (minimumInSampleSize != 1) {
            bitmapDimension = new Dimension(originalDimension.width / minimumInSampleSize,
                originalDimension.height / minimumInSampleSize);
        } else {
            bitmapDimension = originalDimension;
        }
        return bitmapDimension;
    }

    /**
     * Draws the old bitmap, filtered and stretched, into a pooled bitmap of the new size. When the
     * size already matches, it returns the object it was given. The old bitmap is not released
     * here.
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap oldRefCountedBitmap, int newWidth, int newHeight) {
        Bitmap oldBitmap = oldRefCountedBitmap.getBitmap();
        RefCountedBitmap newRefCountedBitmap;
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        if ((newWidth != oldWidth) || (newHeight != oldHeight)) {
            // The lines below assume the pool returns a bitmap for these dimensions.
            newRefCountedBitmap = _bitmapPool.getBitmap(new Dimension(newWidth, newHeight), Bitmap.Config.ARGB_8888, false);
            Canvas canvas = new Canvas();
            Bitmap newBitmap = newRefCountedBitmap.getBitmap();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.setBitmap(newBitmap);
            // A null source rect takes the whole old bitmap, and the destination rect covers the
            // whole new one.
            canvas.drawBitmap(oldBitmap, null, new Rect(0, 0, newWidth, newHeight), paint);
            newRefCountedBitmap.setOptions(null);
        } else {
            newRefCountedBitmap = oldRefCountedBitmap;
        }

        return newRefCountedBitmap;
    }

    /**
     * Copies with the original config and mutability, so the caller keeps its own bitmap; a null
     * input returns null.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
        RefCountedPdfBitmap refCountedBitmap = null;
        if (bitmap != null) {
            
            // When the pool reports it cannot create a bitmap of this size and config, it is
            // drained before copying.
            if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
                _bitmapPool.drain();
            }

            Bitmap pdfBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(pdfBitmap, 1);
            refCountedBitmap = _bitmapPool.refCountPdfBitmap(pdfBitmap, options);
        }
        return refCountedBitmap;
    }

    public void releaseResources(boolean isOutOfMemoryEvent) {
        _bitmapPool.releaseResources(isOutOfMemoryEvent);
    }

    /**
     * inJustDecodeBounds fills outWidth and outHeight from the header without allocating pixels.
     * On a decode error Android sets them to -1, and getMinimumInSampleSize then returns 1.
     */
    private Dimension getDimensions(String filePath) {
        android.graphics.BitmapFactory.Options decodeOptions = new android.graphics.BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(filePath, decodeOptions);
        Dimension dim = new Dimension(decodeOptions.outWidth, decodeOptions.outHeight);
        return dim;
	}

    private Dimension getDimensions(byte[] data, int offset, int length) {
        android.graphics.BitmapFactory.Options decodeOptions = new android.graphics.BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
        Dimension dim = new Dimension(decodeOptions.outWidth, decodeOptions.outHeight);
        return dim;
    }

    /**
     * A screen whose longer side is at most 2048 gives 2048, so 1920x1080 yields 2048. Anything
     * longer gives 4096, so 2560x1600 yields 4096. Sides above 4096 still get 4096 but also log an
     * error.
     */
    private static int getMaxBitmapSize() {
        int maxBitmapSize = 2048;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int longerScreenSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (longerScreenSide > maxBitmapSize) {
            if (longerScreenSide > maxBitmapSize && longerScreenSide <= 4096) {
                maxBitmapSize = 4096;
            } else {
                maxBitmapSize = 4096;
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", longerScreenSide);
            }
        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        return maxBitmapSize;
    }
}
