package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioPart;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * Downloads a section anew for an update of an installed folio: the new section file replaces the
 * files of every part of the section, installed or not.
 */
@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate> {

    private static Dao<SectionUpdate, String> _dao = null;

    /**
     * Section operations only run under a folio download, so they share its persistence manager.
     */
    public static synchronized Dao<SectionUpdate, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = BaseFolioDownload._persistenceManager.createDao(SectionUpdate.class);
        }
        return _dao;
    }

    /* No-arg constructor, used by the ORM and the factory */
    SectionUpdate() {
        super();
    }

    @Override
    public Dao<SectionUpdate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected void install(Folio folio, File archive) throws Throwable {
        List<FolioPart<?>> parts = getParts(folio);
        installFolioFiles(folio, archive, parts);
        for (FolioPart<?> part : parts) {
            checkForInterruption();
            installPart(part, archive);
        }
    }
}
