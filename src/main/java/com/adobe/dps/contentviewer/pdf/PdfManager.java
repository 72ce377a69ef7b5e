package com.adobe.dps.contentviewer.pdf;

import com.adobe.dps.contentviewer.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Owns the PDF engine, started on first use.
 */
@Singleton
public class PdfManager {

    private PdfLibrary _library = null;

    @Inject
    public PdfManager() {
    }

    public synchronized PdfLibrary getLibrary() {
        if (_library == null) {
            _library = new TetraPdfLibrary(MainApplication.getAppContext());
        }
        return _library;
    }

    /**
     * @return the document with a reference the caller must Release, or null when the engine is
     *         unavailable
     */
    public PdfDocument openDocument(String filePath) {
        return getLibrary().newPdfDocument(filePath);
    }

    public synchronized void releaseResources() {
        if (_library != null) {
            _library.releaseResources();
        }
    }
}
