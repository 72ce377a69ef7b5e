/*
 * Exposes folio updates to SDK clients, reading them from the FolioUpdate table and reusing
 * FolioDownloadShim's progress bundle with its bytes, total, STEP and PERCENT.
 */
package com.adobe.dps.sdk.shims;

import com.adobe.dps.contentviewer.library.operation.FolioDownloadProgress;
import com.adobe.dps.contentviewer.library.operation.FolioUpdate;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.sdk.ViewerSdkService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Shows folio updates; their progress is a download's.
 */
public class FolioUpdateShim extends FolioDownloadShim {

    public FolioUpdateShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "FolioUpdate";
    }

    @Override
    protected Dao<? extends Operation<FolioDownloadProgress>, String> getDao() throws SQLException {
        return FolioUpdate.getDao();
    }
}
