/*
 * Renders PDF pages through a PageView that is tied to this document, allowing one asynchronous
 * page request at a time. getPageBitmapAsync claims the inherited _renderPending flag, tells the
 * library, and then opens the document on the first request or asks for the bitmap once onOpened
 * has run. cancelGetPageBitmap clears the flag and cancels inside PageView. Cache trimming and
 * worker-thread posting go to the owning TetraPdfLibrary.
 */
package com.adobe.dps.contentviewer.pdf;

import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

public class TetraPdfDocument
  extends PdfDocument
{
  private final PageView _pageView = new PageView(this);
  
  public TetraPdfDocument(TetraPdfLibrary library, String filePath)
  {
    super(library, filePath);
  }
  
  public synchronized void close()
  {
    super.close();
    this._pageView.closeDocument();
  }
  
  public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request)
  {
    // The flag moves from false to true only when no request holds it, so a second call made
    // before it is cleared throws.
    if (!this._renderPending.compareAndSet(false, true)) {
      throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
    }
    this._pdfLibrary.onGetPageBitmap(this);
    // Until onOpened sets _opened, each request goes to openDocument, which carries the request
    // along with it.
    if (!this._opened) {
      this._pageView.openDocument(request);
    } else {
      this._pageView.getPageBitmap(request);
    }
  }
  
  public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
  {
    return null;
  }
  
  public void postToWorkerThread(Runnable runnable)
  {
    // This fails loudly when there is no library instead of dropping the runnable.
    if (this._pdfLibrary == null) {
      throw new IllegalStateException("_pdfLibrary is null");
    }
    ((TetraPdfLibrary)this._pdfLibrary).postToWorkerThread(runnable);
  }
  
  public void cancelGetPageBitmap()
  {
    // getAndSet returns the old value, so PageView is asked to cancel only when a request was
    // pending, and repeated cancels do nothing.
    if (this._renderPending.getAndSet(false)) {
      this._pageView.cancelGetPageBitmap();
    }
  }
  
  public void onOpened()
  {
    this._opened = true;
  }
  
  public void trimCache(ARDocViewManager manager)
  {
    if (this._pdfLibrary != null) {
      ((TetraPdfLibrary)this._pdfLibrary).trimCache(manager);
    }
  }
  
  public PageView getPageView()
  {
    return this._pageView;
  }
}
