/*
 * Exercises FolioPreviewProvider with a real memory cache, two counting sources standing in for
 * disk and server, and a queue executor that runs background work only when runAll is called. Each
 * test submits request futures, drains the queue, then checks how many times each source was
 * asked, what each future returned, and the bitmaps' reference counts. Because nothing runs until
 * runAll, a test can submit duplicate requests or cancel one before any load begins.
 */
package com.adobe.dps.contentviewer.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.image.BitmapPool;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The preview load path the library covers rest on: memory, then disk, then the server, one load
 * per descriptor however many covers ask, and the previews kept for the folios in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPipelineTest {

    private final BitmapPool _pool = new BitmapPool();
    private final QueueExecutor _executor = new QueueExecutor();
    private final MemoryPreviewCache _memory = new MemoryPreviewCache();
    private final CountingSource _disk = new CountingSource();
    private final CountingSource _remote = new CountingSource();
    private final Folio _folio = new Folio("folio1");

    /**
     * Null dependencies are passed to the factory, whose creators are overridden so the provider
     * uses the test's memory cache and counting sources.
     */
    private final FolioPreviewProvider _provider = new FolioPreviewProvider(new FolioPreviewProviderDependencyFactory(null, null, null, null, null, null) {
        @Override
        public PreviewCache createMemoryCache() {
            return _memory;
        }

        @Override
        public PreviewCache createDiskCache() {
            return _disk;
        }

        @Override
        public PreviewProvider createRemotePreviewProvider() {
            return _remote;
        }
    }, new SignalFactory(), _executor);

    /**
     * Every request in these tests is generated with the IN_VIEW load reason.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _inView =
            new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);

    private RefCountedBitmap newBitmap() {
        // Each new bitmap is 10 by 13 pixels and starts with the single reference the test holds.
        return _pool.refCountBitmap(Bitmap.createBitmap(10, 13, Bitmap.Config.ARGB_8888), null);
    }

    private FolioPreviewProvider.RequestFuture request(Folio folio) {
        // Portrait at width 10 with height 0; requests for the same folio give equal descriptors,
        // and the future is submitted as soon as it is made.
        FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(
                new PreviewDescriptor(folio, Orientation.PORTRAIT, new Dimension(10, 0)), _inView.generate());
        _provider.submit(future);
        return future;
    }

    @Test
    public void coversAskingForOnePreviewShareOneDownloadAndTheWindowKeepsIt() throws Exception {
        _remote.answer = newBitmap();
        // Width 10 matches the requests, and the folio is in the list to keep in memory, so the
        // loaded preview is cached.
        _provider.setPortraitWidthToCache(10);
        _provider.setFoliosToCacheInMemory(new ArrayList<Folio>(Arrays.asList(_folio)));

        FolioPreviewProvider.RequestFuture first = request(_folio);
        FolioPreviewProvider.RequestFuture second = request(_folio);
        // Both requests were queued before anything ran, so they can share one load.
        _executor.runAll();

        assertEquals(1, _disk.calls);
        assertEquals(1, _remote.calls);
        assertSame(_remote.answer, first.get());
        assertSame(first.get(), second.get());
        // The test's own, one per cover and the memory cache's.
        assertEquals(4, first.get().getRefCount());

        // The third request is done without running the queue, because the memory cache already
        // holds the preview.
        FolioPreviewProvider.RequestFuture third = request(_folio);
        assertTrue(third.isDone());
        assertSame(_remote.answer, third.get());
        assertEquals(1, _remote.calls);
    }

    @Test
    public void aDiskHitIsNotDownloadedAndAMissEverywhereGivesNull() throws Exception {
        _disk.answer = newBitmap();
        FolioPreviewProvider.RequestFuture fromDisk = request(_folio);
        _executor.runAll();
        assertSame(_disk.answer, fromDisk.get());
        assertEquals(0, _remote.calls);

        // With the disk answer cleared and the remote answer never set, a new folio misses both,
        // so the future resolves to null after one remote call.
        _disk.answer = null;
        FolioPreviewProvider.RequestFuture missing = request(new Folio("folio2"));
        _executor.runAll();
        assertNull(missing.get());
        assertEquals(1, _remote.calls);
    }

    @Test
    public void cancellingTheOnlyRequestStopsTheLoad() {
        FolioPreviewProvider.RequestFuture future = request(_folio);
        // Cancelling before the queue runs leaves no request for the descriptor, so neither source
        // is asked.
        future.cancel(false);
        _executor.runAll();
        assertEquals(0, _disk.calls);
        assertEquals(0, _remote.calls);
    }

    @Test
    public void trimmingTheMemoryCacheReleasesFoliosOutsideTheWindow() {
        Folio other = new Folio("folio2");
        RefCountedBitmap kept = newBitmap();
        RefCountedBitmap dropped = newBitmap();
        PreviewDescriptor keptDescriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(10, 0));
        PreviewDescriptor droppedDescriptor = new PreviewDescriptor(other, Orientation.PORTRAIT, new Dimension(10, 0));
        _memory.cachePreview(kept, keptDescriptor);
        _memory.cachePreview(dropped, droppedDescriptor);

        // Trimming keeps only _folio's previews and releases those of other folios.
        _memory.trimCache(Arrays.asList(_folio));

        assertTrue(_memory.hasPreview(keptDescriptor));
        assertFalse(_memory.hasPreview(droppedDescriptor));
        // kept holds the test's reference plus the cache's; dropped is back to the test's one
        // reference after the cache released its own.
        assertEquals(2, kept.getRefCount());
        assertEquals(1, dropped.getRefCount());
    }

    /** Runs background work only when the test says so. */
    static class QueueExecutor extends BackgroundExecutor {
        private final LinkedList<Runnable> _queue = new LinkedList<Runnable>();

        @Override
        public void execute(Runnable command) {
            _queue.add(command);
        }

        void runAll() {
            while (!_queue.isEmpty()) {
                _queue.removeFirst().run();
            }
        }
    }

    /** A disk cache or server that answers with a set bitmap (or nothing) and counts its loads. */
    static class CountingSource implements PreviewCache {
        /**
         * Each getPreview call counts the load and returns the answer with one added reference,
         * which the caller then owns.
         */
        RefCountedBitmap answer = null;
        int calls = 0;

        @Override
        public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
            calls++;
            return answer == null ? null : answer.retain();
        }

        @Override
        public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        }

        @Override
        public boolean hasPreview(PreviewDescriptor descriptor) {
            // Always false, so the provider learns about a hit only through getPreview, which is
            // counted.
            return false;
        }

        @Override
        public void trimCache(List<Folio> foliosToKeep) {
        }
    }
}
