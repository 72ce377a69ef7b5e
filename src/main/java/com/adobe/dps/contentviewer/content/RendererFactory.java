package com.adobe.dps.contentviewer.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.pdf.PdfDocument;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.pdf.PdfPageBitmapRequest;
import com.adobe.dps.contentviewer.utils.PdfUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the renderers of assets. All renders share one prioritized scheduler. Raster assets are
 * decoded by the BitmapFactory; PDF assets are rendered through the PdfManager's engine.
 */
@Singleton
public class RendererFactory {

    /** How long a PDF render may take before it is given up. */
    private static final long PDF_RENDER_TIMEOUT_MS = 30000;

    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    PdfManager _pdfManager;
    @Inject
    BackgroundExecutor _executor;

    private PrioritizedTaskScheduler<LoadPriority> _scheduler = null;

    @Inject
    public RendererFactory() {
    }

    private synchronized PrioritizedTaskScheduler<LoadPriority> getScheduler() {
        if (_scheduler == null) {
            _scheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        }
        return _scheduler;
    }

    /**
     * A PDF asset gets a whole-page PDF renderer; any other asset is decoded as an image file.
     */
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        if (asset instanceof PdfAsset) {
            return rendererForPdfAsset(article, (PdfAsset) asset, false, false);
        }
        return new RasterRenderer(getScheduler(), asset);
    }

    /**
     * @param isOverlay  the asset belongs to an overlay rather than a page tile
     * @param isViewport render only the visible part (set through setViewport) at the current
     *                   scale, instead of the whole page
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset asset, boolean isOverlay, boolean isViewport) {
        return new PdfRenderer(getScheduler(), asset, isOverlay, isViewport);
    }

    /**
     * Closes the PDF documents when the folio view goes away.
     */
    public void releaseResources() {
        _pdfManager.releaseResources();
    }

    private class RasterRenderer extends AbstractRenderer {
        private final Asset _asset;

        RasterRenderer(PrioritizedTaskScheduler<LoadPriority> scheduler, Asset asset) {
            super(scheduler);
            _asset = asset;
        }

        @Override
        public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError {
            return _bitmapFactory.decodeFile(_asset.uri.getPath());
        }
    }

    private class PdfRenderer extends AbstractRenderer {
        private final PdfAsset _asset;
        private final boolean _isOverlay;
        private final boolean _isViewport;
        private volatile float _scale = 1f;
        private volatile Rect _viewport = null;

        PdfRenderer(PrioritizedTaskScheduler<LoadPriority> scheduler, PdfAsset asset, boolean isOverlay, boolean isViewport) {
            super(scheduler);
            _asset = asset;
            _isOverlay = isOverlay;
            _isViewport = isViewport;
        }

        @Override
        public boolean isViewportScalable() {
            return _isViewport;
        }

        @Override
        public void setViewport(Rect viewport) {
            _viewport = viewport;
        }

        @Override
        public Rect getViewport() {
            return _viewport;
        }

        @Override
        public void setScalingFactor(float xScale, float yScale) {
            _scale = Math.max(xScale, yScale);
        }

        @Override
        public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError {
            Dimension size = _asset.size;
            if (size == null || size.isNull()) {
                DpsLog.e(DpsLogCategory.PDF, "PDF asset %s has no size", _asset.uri);
                return null;
            }
            Rect viewport = _viewport;
            // A viewport layer has nothing to add until part of a zoomed page is set.
            if (_isViewport && (viewport == null || viewport.isEmpty())) {
                return null;
            }

            // The whole page is limited to the largest bitmap; a viewport is rendered at the
            // current zoom, whose page may be larger than that since only its visible part is made.
            float scale = Math.min(1f, PdfUtils.calculateMaxAnchorScalingFactor(_asset));
            if (_isViewport) {
                scale = _scale;
            }
            Dimension pageSize = PdfUtils.calScaledSize(size, scale);
            Rect part = null;
            if (_isViewport) {
                part = new Rect(viewport);
                if (!part.intersect(0, 0, pageSize.width, pageSize.height)) {
                    return null;
                }
            }

            PdfDocument document = _pdfManager.openDocument(_asset.uri.getPath());
            if (document == null) {
                DpsLog.e(DpsLogCategory.PDF, "PDF engine unavailable for %s", _asset.uri);
                return null;
            }
            try {
                Bitmap bitmap;
                synchronized (document.getRenderLock()) {
                    PdfPageBitmapRequest request = new PdfPageBitmapRequest(0, pageSize.width, pageSize.height, part);
                    document.getPageBitmapAsync(request);
                    try {
                        bitmap = request.await(PDF_RENDER_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        document.cancelGetPageBitmap();
                        throw e;
                    }
                    if (!request.isDone()) {
                        document.cancelGetPageBitmap();
                    }
                }
                if (bitmap == null) {
                    DpsLog.e(DpsLogCategory.PDF, "No page rendered for %s%s", _asset.uri, _isOverlay ? " (overlay)" : "");
                    return null;
                }
                RefCountedBitmap result = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(bitmap);
                bitmap.recycle();
                return result;
            } finally {
                document.Release();
            }
        }

        @Override
        public void unload() {
            _viewport = null;
        }
    }
}
