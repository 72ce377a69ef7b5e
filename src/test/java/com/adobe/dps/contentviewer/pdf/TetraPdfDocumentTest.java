/*
 * Checks that a PDF library hands out one shared, reference-counted document per path, and that a
 * document serves one page-bitmap request at a time. Each test gets a fresh library and the path
 * of an empty file in a temporary folder that JUnit deletes afterwards. Each newPdfDocument on a
 * path counts the document up and each Release counts it down. Pages are rendered through
 * asynchronous requests that the test waits on.
 */
package com.adobe.dps.contentviewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TetraPdfDocumentTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private TetraPdfLibrary _library;
    private String _path;

    @Before
    public void setUp() throws Exception {
        _library = new TetraPdfLibrary(RuntimeEnvironment.getApplication());
        File file = _folder.newFile("page.pdf");
        _path = file.getAbsolutePath();
    }

    @Test
    public void documentsAreSharedPerPathAndClosedByTheLastRelease() {
        PdfDocument first = _library.newPdfDocument(_path);
        PdfDocument second = _library.newPdfDocument(_path);
        assertSame(first, second);
        // Two opens of the same path return the same object, and its count is two.
        assertEquals(2, first.getRefCount());

        // The count goes 2, then 1 after this Release while the document stays open, then back to
        // 2 after the third open, then 0 after the next two Releases, and that last step closes
        // the document.
        first.Release();
        assertTrue(!first.isClosed());
        assertSame(first, _library.newPdfDocument(_path));
        first.Release();
        second.Release();
        assertTrue(first.isClosed());

        // Once closed, the path is no longer shared: a new open builds a fresh document whose
        // count starts at 1.
        PdfDocument reopened = _library.newPdfDocument(_path);
        assertNotSame(first, reopened);
        assertEquals(1, reopened.getRefCount());
        // Releasing the already closed document once more must throw IllegalStateException.
        try {
            first.Release();
            fail("released more often than referenced");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void onlyOneRenderAtATime() throws Exception {
        PdfDocument document = _library.newPdfDocument(_path);
        PdfPageBitmapRequest request = new PdfPageBitmapRequest(0, 40, 30, null);
        // Both requests are made while the test holds the document's render lock. The second
        // request may end in either of two ways: it throws UnsupportedOperationException, or it is
        // accepted, but only if the first request is already done.
        synchronized (document.getRenderLock()) {
            document.getPageBitmapAsync(request);
            // A second request while the first is outstanding fails unless the first finished.
            if (!request.isDone()) {
                try {
                    document.getPageBitmapAsync(new PdfPageBitmapRequest(0, 40, 30, null));
                    assertTrue("second request accepted only after the first completed", request.isDone());
                } catch (UnsupportedOperationException expected) {
                }
            }
        }
        // The first request's bitmap must have the 40 by 30 size it asked for.
        Bitmap bitmap = request.await(5000);
        assertNotNull(bitmap);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());

        // Once answered, the document takes the next request.
        PdfPageBitmapRequest next = new PdfPageBitmapRequest(0, 20, 10, null);
        document.getPageBitmapAsync(next);
        assertNotNull(next.await(5000));

        // A cancelled request is answered with nothing and frees the document.
        PdfPageBitmapRequest cancelled = new PdfPageBitmapRequest(0, 20, 10, null);
        document.getPageBitmapAsync(cancelled);
        // The cancelled request only has to end up done, and its result is not checked. What shows
        // the document is free again is that the next request still gets a bitmap.
        document.cancelGetPageBitmap();
        cancelled.await(5000);
        assertTrue(cancelled.isDone());
        PdfPageBitmapRequest after = new PdfPageBitmapRequest(0, 20, 10, null);
        document.getPageBitmapAsync(after);
        assertNotNull(after.await(5000));
        document.Release();
    }
}
