/*
 * Makes sure a folio's library preview image for one orientation is on local disk and records the
 * file's absolute path. doWork gets the preview URL from the distribution service and looks up the
 * image loader's disc-cache file for it. It downloads synchronously only when that file does not
 * exist. A null bitmap becomes a FileNotFoundException, which Operation.run records as a FAILED
 * state. Injection must finish before postConstruct, which relies on the superclass's injected
 * signal factory and manager.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.graphics.Bitmap;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class LoadPreview extends Operation<Void> {
    @Inject DistributionService _distributionService;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject LibraryModel _libraryModel;
    @Inject ImageLoader _imageloader;
    private String _previewImagePath;
    private Folio _folio;
    private Orientation _orientation;

    /**
     * Passing false to the superclass marks the operation as not state changing.
     */
    protected LoadPreview(Folio folio, Orientation orientation, int width, int height) {
        super(false);
        _folio = folio;
        _orientation = orientation;
        _imageloader = ImageLoader.getInstance();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Registering with the folio is what lets Operation.triggerCompletion later call the
        // folio's operationComplete.
        setOwner(_folio);
    }

    @Override
    /*
     * If the preview image is not in the disc cache, download it through the image loader.
     */
    protected void doWork() throws Throwable {
        String previewUrl = _distributionService.getLibraryPreviewURL(_folio, _orientation);
        // The cache maps the URL to a file location; exists() tells whether the image has already
        // been stored there.
        File previewFile = _imageloader.getDiscCache().get(previewUrl);
        if (!previewFile.exists()) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.", android.os.Process.myTid(),
                    _folio.getId());
            // This call blocks the worker thread. The returned bitmap is only checked for null;
            // the path recorded below is that of the cache file, not of this bitmap.
            Bitmap bitmap = _imageloader.loadImageSync(previewUrl);

            if (bitmap == null) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", android.os.Process.myTid(),
                        _folio.getId());
                // Throwing here skips the path assignment, so getPreviewImagePath keeps returning
                // null.
                throw new FileNotFoundException(_folio.getId() + " download failed.");
            }
            else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", android.os.Process.myTid(),
                        _folio.getId());
            }
        }
        // This line is reached both on a cache hit and after a successful download.
        _previewImagePath = previewFile.getAbsolutePath();
    }

    /**
     * @return the local path of the preview image
     */
    public String getPreviewImagePath() {
        return _previewImagePath;
    }
}
