/*
 * Represents an operation that archives a folio and stores itself as a row so it outlives a
 * restart. doWork saves the row, tells the download and media managers about the folio, resets it,
 * and in one configuration also removes it from the library model. triggerCompletion deletes the
 * row unless the run ended in a non-forced, non-terminal failure. A restored row holds only a
 * foreign-id folio; _getFolio loads the full record once, guarded by _haveLoadedFolio.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.exceptions.OperationException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {
	/**
	 * Created on the first getDao call and reused afterwards.
	 */
	private static Dao<FolioArchive, String> _dao = null;

	@Inject static PersistenceManager _persistenceManager;

	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject LibraryModel _libraryModel;
	@Inject BackgroundExecutor _executor;
	@Inject DownloadManager _downloadManager;
	@Inject MediaPlaybackManager _mediaPlaybackManager;

	/**
	 * Stored as the folio's id in the folioId column; after a database load only that id is filled
	 * in until _getFolio queries the full record.
	 */
	@DatabaseField(columnName="folioId", foreign = true)
	private Folio _folio;
	/**
	 * Starts false so a row loaded from the database triggers one lazy query; setFolio sets it
	 * true.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	private final Object _persistenceLock = new Object();
	/**
	 * Once unpersist sets this, persist does nothing, so a late persist cannot recreate a deleted
	 * row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	public static Dao<FolioArchive, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioArchive.class);
		}
		return _dao;
	}

	protected FolioArchive() {
		super(true);
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// An archive restored in the paused state continues straight away instead of waiting for
		// an explicit resume.
		if (getState().equals(OperationState.PAUSED)) {
			resume();
		}
	}

	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		setOwner(folio);
	}

	@Override
	public void persist() throws SQLException {
		if (!_unpersisted.get()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", this.getId(), this._getFolio());
			synchronized (_persistenceLock) {
				getDao().createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException {
		// getAndSet makes the delete run at most once even when several threads finish at the same
		// time.
		if (!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getDao().delete(this);
			}
		}
	}

	// get folio, do lazy-load if necessary
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			// Only the first caller queries; if the query throws, the flag stays true and the
			// id-only folio is returned from then on.
			if (!_haveLoadedFolio.getAndSet(true)) {
				// load folio from db
				try {
					this.setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}

		return _folio;
	}

	@Override
	protected void doWork() throws Throwable {
		// Saving before the work starts keeps a record of the archive if the process stops midway.
		persist();

		_downloadManager.informOfArchive(_folio);
		_mediaPlaybackManager.informOfArchive(_folio);
		_folio.reset(_key);

		//Remove folio from library model if we're in the Adobe Content Viewer and not authenticated
		if ((_settingsService.isAdobeContentViewer()) && (!_authenticationProvider.isAuthenticated()))  {
			List<Folio> list = new ArrayList<Folio>();
			list.add(_folio);
			_libraryModel.removeFolios(_key, list);
			_folio.unpersist();
			_libraryModel.persist();
		}
	}

	@Override
	protected void triggerCompletion(boolean forced) throws OperationException {
		super.triggerCompletion(forced);
		// The row is kept only when the failure is neither forced nor terminal; for example a
		// non-forced FAILED run with isFailureTerminal false leaves it in the database.
		if (forced || getState()!=OperationState.FAILED || isFailureTerminal())
		{
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}
