/*
 * Starts the native Reader engine and hands out one reference-counted TetraPdfDocument per file
 * path. The constructor loads the native library and, only on success, initializes ARApp and the
 * static ARViewer that handles worker posting and cache trimming. newPdfDocument reuses the
 * document from _pdfDocMap for a path, or creates and stores one, and adds a reference on every
 * call. Because _arViewer is static, each successful construction replaces the viewer shared by
 * all instances.
 */
package com.adobe.dps.contentviewer.pdf;

import android.content.Context;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

public class TetraPdfLibrary
  extends PdfLibrary
{
  private static ARViewer _arViewer = null;
  
  public TetraPdfLibrary(Context context)
  {
    super(context);
    // The native library path is built from the app's data directory, for example dataDir plus
    // "/lib/libAdobeReader.so".
    this._initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
    if (this._initialized)
    {
      ARApp.init(this._appContext);
      _arViewer = new ARViewer(this._appContext, this);
    }
    else
    {
      DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
    }
  }
  
  public void postToWorkerThread(Runnable runnable)
  {
    // _arViewer stays null when native init failed, and then the runnable is dropped without being
    // run.
    if (_arViewer != null) {
      _arViewer.postToWorkerThread(runnable);
    }
  }
  
  public synchronized PdfDocument newPdfDocument(String filePath)
  {
    PdfDocument doc = null;
    // A null or empty path throws even when the library failed to initialize.
    if ((filePath == null) || (filePath.isEmpty())) {
      throw new IllegalArgumentException("PDF filePath argument is invalid.");
    }
    if (this._initialized)
    {
      // The bitmap pool is told about every call, including calls that reuse a cached document.
      ARApp.getBitmapPool().onNewPDFDocument();
      doc = this._pdfDocMap.get(filePath);
      if (doc == null)
      {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
        doc = new TetraPdfDocument(this, filePath);
        this._pdfDocMap.put(filePath, doc);
      }
      // Each caller gets its own reference, so two calls for the same path return the same object
      // with two references added.
      doc.AddRef();
    }
    // This is null when native init failed.
    return doc;
  }
  
  public synchronized void releaseResources()
  {
    super.releaseResources();
    // Passing null trims the cache without naming a particular view manager.
    trimCache(null);
    ARApp.getBitmapPool().releaseResource();
  }
  
  public synchronized void trimCache(ARDocViewManager pdfViewMgr)
  {
    if (_arViewer != null) {
      _arViewer.trimCache(pdfViewMgr);
    }
  }
}
