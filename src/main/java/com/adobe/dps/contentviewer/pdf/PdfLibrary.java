package com.adobe.dps.contentviewer.pdf;

import android.content.Context;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PDF engine: hands out one counted document per file path.
 */
public abstract class PdfLibrary {

    protected final Context _appContext;
    protected boolean _initialized = false;
    /** Open documents by file path. */
    protected final Map<String, PdfDocument> _pdfDocMap = new HashMap<String, PdfDocument>();

    public PdfLibrary(Context context) {
        _appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the document for the path with one more reference, or null when the engine is
     *         unavailable
     */
    public abstract PdfDocument newPdfDocument(String filePath);

    /**
     * Called by a document each time a render starts on it.
     */
    public void onGetPageBitmap(PdfDocument document) {
        DpsLog.v(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap %s", document.getFilePath());
    }

    /**
     * Drops one reference of a document; when it was the last, a later request for its path opens
     * the file anew.
     */
    synchronized boolean releaseDocument(PdfDocument document) {
        boolean last = document.decrementRef();
        if (last && _pdfDocMap.get(document.getFilePath()) == document) {
            _pdfDocMap.remove(document.getFilePath());
        }
        return last;
    }

    /**
     * Closes every open document.
     */
    public synchronized void releaseResources() {
        List<PdfDocument> documents = new ArrayList<PdfDocument>(_pdfDocMap.values());
        _pdfDocMap.clear();
        for (PdfDocument document : documents) {
            document.close();
        }
    }
}
