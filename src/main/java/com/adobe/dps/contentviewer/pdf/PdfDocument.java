package com.adobe.dps.contentviewer.pdf;

import android.graphics.Bitmap;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One open PDF file, shared by everything that renders it and counted: the library hands it out
 * with AddRef, each user calls Release, and the last Release closes it. A document renders one
 * page bitmap at a time.
 */
public abstract class PdfDocument {

    protected final PdfLibrary _pdfLibrary;
    protected final String _filePath;
    /** Set while a page render is outstanding. */
    protected final AtomicBoolean _renderPending = new AtomicBoolean(false);
    protected volatile boolean _opened = false;

    private int _refCount = 0;
    private boolean _closed = false;
    private final Object _renderLock = new Object();

    public PdfDocument(PdfLibrary library, String filePath) {
        _pdfLibrary = library;
        _filePath = filePath;
    }

    public String getFilePath() {
        return _filePath;
    }

    public synchronized void AddRef() {
        _refCount++;
    }

    /**
     * Drops one reference; the last one takes the document out of its library and closes it.
     */
    public void Release() {
        if (_pdfLibrary.releaseDocument(this)) {
            close();
        }
    }

    /**
     * Called by the library under its lock, so a document cannot be handed out again while its
     * last reference goes.
     *
     * @return true when that was the last reference
     */
    synchronized boolean decrementRef() {
        if (_refCount <= 0) {
            throw new IllegalStateException("PdfDocument released more often than referenced");
        }
        return --_refCount == 0;
    }

    public synchronized int getRefCount() {
        return _refCount;
    }

    public synchronized boolean isClosed() {
        return _closed;
    }

    public synchronized void close() {
        _closed = true;
        _opened = false;
        DpsLog.d(DpsLogCategory.PDF, "PdfDocument.close %s", _filePath);
    }

    /**
     * Users rendering with getPageBitmapAsync hold this lock from the request to its answer, so
     * requests on one document wait for each other instead of failing.
     */
    public Object getRenderLock() {
        return _renderLock;
    }

    /**
     * Starts a render. Only one may be outstanding; the answer comes to the request.
     */
    public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);

    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);

    public abstract void cancelGetPageBitmap();

    public abstract void onOpened();

    /**
     * The engine's answer to the outstanding request: frees the document for the next request,
     * then hands the bitmap (or null) to the request.
     */
    public void onPageBitmapReady(PdfPageBitmapRequest request, Bitmap bitmap) {
        _renderPending.set(false);
        request.complete(bitmap);
    }
}
