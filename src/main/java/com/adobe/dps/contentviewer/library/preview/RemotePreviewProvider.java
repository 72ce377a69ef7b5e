/*
 * getPreview looks up the URL, downloads the bytes, checks for interruption, decodes them and
 * scales the result. It returns null only when there is no URL. A failed download or decode is
 * thrown as an IOException. The one reference to the decoded bitmap moves to the scaled bitmap, or
 * is returned as is when no scaling happens.
 */
package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a preview from the distribution server's library preview URL for the folio and
 * orientation, and scales it to the descriptor's width (and height, or the image's proportions
 * when the height is 0).
 */
public class RemotePreviewProvider implements PreviewProvider {

    /**
     * Used as both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception {
        String previewUrl = _distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation);
        if (previewUrl == null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Remote Preview Provider] [%s] no preview URL", descriptor);
            return null;
        }
        byte[] data = download(previewUrl);
        // Blocking network reads do not stop on interrupt, so a load cancelled by interruption is
        // caught here and skips decoding.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        RefCountedBitmap decoded = _bitmapFactory.decodeByteArray(data, 0, data.length);
        // An undecodable body counts as a failure, not as an absent preview.
        if (decoded == null) {
            throw new IOException("Preview at " + previewUrl + " could not be decoded");
        }
        return scale(decoded, descriptor);
    }

    private RefCountedBitmap scale(RefCountedBitmap decoded, PreviewDescriptor descriptor) {
        int width = descriptor.dimensions.width;
        int height = descriptor.dimensions.height;
        int decodedWidth = decoded.getBitmap().getWidth();
        int decodedHeight = decoded.getBitmap().getHeight();
        // A non-positive target width, or an image with no width, is returned unscaled; this check
        // also prevents division by zero below.
        if (width <= 0 || decodedWidth <= 0) {
            return decoded;
        }
        if (height <= 0) {
            // Keeps the aspect ratio: a 600x800 image at width 300 gives round(800*300/600) = 400.
            // A 3000x2 image at width 100 would round to 0, so the height is clamped to 1.
            height = Math.max(1, Math.round((float) decodedHeight * width / decodedWidth));
        }
        RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(decoded, width, height);
        // If scaling fails, the unscaled bitmap is returned rather than nothing.
        if (scaled == null) {
            return decoded;
        }
        // The factory may return the same object. Releasing it in that case would drop the only
        // reference to the bitmap being returned.
        if (scaled != decoded) {
            decoded.release();
        }
        return scaled;
    }

    private static byte[] download(String previewUrl) throws IOException {
        URLConnection connection = new URL(previewUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                // Any status other than 200 is rejected, including other 2xx codes.
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Preview download from " + previewUrl + " failed with HTTP " + status);
                }
            }
            InputStream in = connection.getInputStream();
            try {
                return ByteStreams.toByteArray(in);
            } finally {
                // Closes the stream whether or not the read succeeded.
                in.close();
            }
        } finally {
            // Disconnects even when the status check or the read throws.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
