/*
 * Exposes folio archive operations to SDK clients, reading stored ones from the FolioArchive
 * table; progressToBundle is not overridden, so their bundles carry no PROGRESS.
 */
package com.adobe.dps.sdk.shims;

import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.sdk.ViewerSdkService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Shows folio archives (removal of a folio's content).
 */
public class FolioArchiveShim extends OperationShim<Void> {

    public FolioArchiveShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "FolioArchive";
    }

    @Override
    protected Dao<? extends Operation<Void>, String> getDao() throws SQLException {
        return FolioArchive.getDao();
    }
}
