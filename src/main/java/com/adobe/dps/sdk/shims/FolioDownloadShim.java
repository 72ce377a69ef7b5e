/*
 * Exposes folio downloads to SDK clients, reading stored ones from the FolioDownload table, and
 * turns a download's progress into the bundle carried both in object answers and in "progress"
 * change notifications.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioDownloadProgress;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.sdk.ViewerSdkService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Shows folio downloads, with their progress (bytes, total and step).
 */
public class FolioDownloadShim extends OperationShim<FolioDownloadProgress> {

    public FolioDownloadShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "FolioDownload";
    }

    @Override
    protected Dao<? extends Operation<FolioDownloadProgress>, String> getDao() throws SQLException {
        return FolioDownload.getDao();
    }

    @Override
    protected Bundle progressToBundle(FolioDownloadProgress progress) {
        Bundle bundle = new Bundle();
        bundle.putLong("BYTES_DOWNLOADED", progress.getBytesDownloaded());
        bundle.putLong("TOTAL_BYTES", progress.getTotalBytes());
        // STEP is left out while no state has been reported.
        if (progress.getState() != null) {
            bundle.putString("STEP", progress.getState().name());
        }
        // PERCENT is added only when the total is known, which avoids dividing by zero; for
        // example, 250 of 1000 bytes gives 25.0.
        if (progress.getTotalBytes() > 0) {
            // Multiplying by 100.0 moves the arithmetic to double, so the long byte counts are not
            // cut down by integer division.
            bundle.putFloat("PERCENT", (float) (progress.getBytesDownloaded() * 100.0 / progress.getTotalBytes()));
        }
        return bundle;
    }
}
