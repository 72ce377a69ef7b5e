package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.persistence.ModelObjectCache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Updates an installed folio to the version the server holds: every section installed from an
 * older version is downloaded again through a SectionUpdate.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate> {

	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	@Override
	public void postConstruct() {
		// Puts this instance into the DAO object cache under its id, so later lookups by id return it.
		if (getId() != null) {
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioUpdate.class, getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem adding a FolioUpdate to the database cache");
			}
		}
		super.postConstruct();
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * A section needs the update unless it is installed at the server's current version (a section
	 * installed from an older version no longer counts as installed).
	 */
	@Override
	protected boolean shouldDownloadSection(Section section) {
		return !section.isInstalled();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation<BaseSectionDownload.Progress> sectionUpdate = _operationFactory.createSectionUpdate(section);
		watchOperation(section);
		try {
			sectionUpdate.start(_executor);
		} catch (DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
		// Nothing to do per section; the folio is marked installed and viewable when all are done.
	}

	// Updates are not reported to analytics; only first downloads are.

	@Override
	protected void trackCancel() {
	}

	@Override
	protected void trackComplete() {
	}

	@Override
	protected void trackFailure(Throwable failure) {
	}

	@Override
	protected void trackPaused() {
	}

	@Override
	protected void trackPausedByAnotherDownload() {
	}

	@Override
	protected void trackRecoverableError(Throwable failure) {
	}

	@Override
	protected void trackStartResume() {
	}
}
