/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.adobe.dps.contentviewer.pdf.PdfPageBitmapRequest;
import com.adobe.dps.contentviewer.pdf.TetraPdfDocument;

import java.io.File;

/** Renders the pages of one document on the viewer's worker thread. */
public class PageView {

    private final TetraPdfDocument _document;
    private PdfPageBitmapRequest _current = null;
    private boolean _open = false;

    public PageView(TetraPdfDocument document) {
        _document = document;
    }

    /** Opens the file, then answers the request that came with the opening. */
    public void openDocument(final PdfPageBitmapRequest request) {
        start(request);
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                boolean exists = new File(_document.getFilePath()).isFile();
                synchronized (PageView.this) {
                    _open = exists;
                }
                if (exists) {
                    _document.onOpened();
                }
                render(request);
            }
        });
    }

    public void getPageBitmap(final PdfPageBitmapRequest request) {
        start(request);
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                render(request);
            }
        });
    }

    /** Answers the outstanding request with nothing. */
    public void cancelGetPageBitmap() {
        PdfPageBitmapRequest request;
        synchronized (this) {
            request = _current;
            _current = null;
        }
        if (request != null) {
            _document.onPageBitmapReady(request, null);
        }
    }

    public synchronized void closeDocument() {
        _open = false;
    }

    private synchronized void start(PdfPageBitmapRequest request) {
        _current = request;
    }

    private void render(PdfPageBitmapRequest request) {
        Bitmap bitmap = null;
        synchronized (this) {
            if (_current != request) {
                return; // cancelled
            }
            _current = null;
            if (_open) {
                bitmap = Bitmap.createBitmap(request.getBitmapWidth(), request.getBitmapHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
            }
        }
        _document.onPageBitmapReady(request, bitmap);
    }
}
