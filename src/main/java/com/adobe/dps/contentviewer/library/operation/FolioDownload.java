package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.analytics.AnalyticsFolioDownloadErrorType;
import com.adobe.dps.contentviewer.analytics.AnalyticsFolioDownloadPathingState;
import com.adobe.dps.contentviewer.analytics.PurchaseType;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.exceptions.FolioDownloadException;
import com.adobe.dps.contentviewer.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.SectionDownloadException;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.persistence.ModelObjectCache;
import com.adobe.dps.contentviewer.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayDeque;

/**
 * Represents an aggregate download for a Folio.
 */
@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload> {
	/**
	 * Shared lazily created DAO. The null check is not synchronized.
	 */
	private static Dao<FolioDownload, String> _dao = null;

	public static Dao<FolioDownload, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao =_persistenceManager.createDao(FolioDownload.class);
		}
		return _dao;
	}


	@Override
	public void postConstruct() {
		// Puts this instance into the DAO object cache under its id, so later lookups by id return
		// it. Skipped while there is no id to key it on.
		if (getId() != null) {
			try {
				((ModelObjectCache)getDao().getObjectCache()).silentPut(FolioDownload.class, getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache" , e);
			}
		}
		super.postConstruct();
	}

	/*
	 * Prioritizes the download for the given article. The return value indicates
	 * whether the article and its section are downloading or will be downloading.
	 * Returns false only when the folio is not viewable and the article was not the last one prioritized.
	 */
	public boolean prioritizeArticle(Article article) {
		// Identity comparison: asking again for the same article is a no-op that reports success.
		if (article == _lastPrioritized) { // Already prioritized, return true
			return true;
		}
		if (!_getFolio().isViewable()) { // Make sure folio is viewable
			return false;
		}
		// Before preDownload finishes, every request falls through to the pending queue.
		if (_preDownloadComplete) {
			// Only if the preDownload download is complete should we try to prioritize an article
			Section section = article.getSection();
			if (_getActiveSections().contains(section)) {
				// we'll reprioritize the section download and move this article to the front of the line
				Operation sectionOperation = section.getCurrentStateChangingOperation();
				// Only an active SectionDownload can reorder its articles. Anything else falls
				// through to the queue.
				if (sectionOperation instanceof SectionDownload && sectionOperation.isActive()) {
					SectionDownload sectionDownload = (SectionDownload) sectionOperation;
					_lastPrioritized = article;
					sectionDownload.reprioritizeArticle(article);
					return true;
				}
			}
		}
		// If we got here, then we don't yet have a priority download operation for this article. Add this one
		// to a list that we will flush to any new priority download operations that fire up at a later time.
		//
		// We respond as though the prioritization was effective because it is possible that the download
		// manager will kick off another download before preDownload is even finished
		synchronized (_pendingPrioritizedArticleQueue) {
			_pendingPrioritizedArticleQueue.remove(article);
			_pendingPrioritizedArticleQueue.add(article);
		}
		return true;
	}

	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected void preDownloadExtra() {
		// Update state to indicate that we finished preDownload, and that we are now downloading
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);

		// TODO since there doesn't appear to be a notion of where the article download starts and section ends, just wait for the first section to start
		// and then prioritize anything that was in the pending queue
		_preDownloadComplete = true;
		// The queue is flushed into the first active section's operation. With no active section,
		// it stays pending.
		if (_getActiveSections().size() > 0) {
			prioritizePendingArticles((SectionDownload) ((Section) _getActiveSections().toArray()[0]).getCurrentStateChangingOperation());
		}
	}

	@Override
	protected boolean shouldDownloadSection(Section section) {
		// Installed sections are skipped, so a resumed download fetches only what is missing.
		return !section.isInstalled();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation<BaseSectionDownload.Progress> sectionDownload = _operationFactory.createSectionDownload(section);
		// Watching before start attaches the priority-done handler before the section download can
		// dispatch it.
		watchOperation(section);
		try {
			sectionDownload.start(_executor);
		} catch (DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void value) {
			// download of the priority articles also means download of the folio preview
			if (!FolioDownload.this._getFolio().isViewable()) {
				FolioDownload.this._getFolio().setViewable(_key, true);

				// Persist the change so it will still be true after unspinning
				final Folio folioToPersist = FolioDownload.this._getFolio();

				Runnable persistTask = new Runnable() {
					@Override
					public void run() {
						try {
							folioToPersist.persist();
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist);
						}}};

				_executor.execute(persistTask);
			}
		}
	};

	@Override
	protected void watchOperation(Section section) {
		super.watchOperation(section);
		Operation operation = section.getCurrentStateChangingOperation();
		if (operation instanceof SectionDownload) {
			SectionDownload sectionDownload = (SectionDownload) operation;
			// just the first time, after the priority download has completed
			sectionDownload.getPriorityDownloadDoneSignal().addOnce(_priorityDownloadDoneSignalHandler);
		}
	}

	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
		// Priority articles are being handled differently, no need to do anything
	}

	private void prioritizePendingArticles(SectionDownload sectionDownload) {
		synchronized (_pendingPrioritizedArticleQueue) {
			// A null operation still clears the queue, dropping the pending articles without
			// applying them.
			if (!_pendingPrioritizedArticleQueue.isEmpty() && sectionDownload != null) {
				for (Article article : _pendingPrioritizedArticleQueue) {
					sectionDownload.reprioritizeArticle(article);
				}
				// The tail was reprioritized last, so it is recorded as the latest prioritized
				// article.
				_lastPrioritized = _pendingPrioritizedArticleQueue.getLast();
			}
			_pendingPrioritizedArticleQueue.clear();
		}
	}

	@Override
	protected void trackStartResume() {
		// FolioDownloadStarted
		Folio folio = _getFolio();

		// Counts as a fresh start only when no section is active and zero bytes are downloaded.
		// Only a fresh start records the entitlement type that trackComplete reads.
		if (_getActiveSections().isEmpty() && (_progress.getBytesDownloaded() == 0)){
			PurchaseType purchaseType = PurchaseType.calculateDownloadEntitlementType(folio);
			folio.setDownloadEntitlementType(_key, purchaseType.getViewerPurchaseTypeNotation());
			_trackerService.trackFolioDownloadStarted(folio.getId(), folio.getIssueId(), purchaseType, folio.getSubscriberId(), folio.getSubscriberType());
		} else {
			_trackerService.trackFolioDownloadResume(folio.getId());
		}
	}

	@Override
	protected void trackComplete() {
		Folio folio = _getFolio();
		_trackerService.trackFolioDownloadCompleted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
								folio.getSubscriberId(), folio.getSubscriberType());
	}

	@Override
	protected void trackFailure(Throwable failure) {
		// Only these two exception types are cast to ViewerException to read an error code. All
		// other types are reported as viewer errors.
		if (failure instanceof MetadataRetrievalFailedException || failure instanceof ManifestRetrievalFailedException) {
			ViewerExceptionCode code = ((ViewerException)failure).getErrorCode();
			if (code == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
			} else if (code == ViewerExceptionCode.INTERNAL_SERVER_ERROR || code == ViewerExceptionCode.PARSE_ERROR) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
			} else {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
			}
		} else {
			_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}
	}

	@Override
	protected void trackCancel() {
		// A cancel is reported only if some section was active or bytes had arrived.
		if (!_getActiveSections().isEmpty() || _progress.getBytesDownloaded() > 0){
			_trackerService.trackFolioDownloadCancelled(_getFolio());
		}
	}

	@Override
	protected void trackRecoverableError(Throwable failureResult) {
		AnalyticsFolioDownloadErrorType errorType = null;

		if (failureResult instanceof SectionDownloadException) {
			SectionDownloadException sectionDownloadException = (SectionDownloadException)failureResult;
			switch (sectionDownloadException.getErrorCode()) {
				case NETWORK_UNAVAILABLE:
					errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
					break;
				case UNKNOWN_ERROR:
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
					break;
				case FULFILLMENT_ERROR:
					errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
					break;
				case SD_FILESYSTEM_ERROR:
				case NO_FREE_DISK_SPACE:
					errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
					break;
				default:
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			}
		} else if (failureResult instanceof FolioDownloadException) {
			FolioDownloadException folioDownloadException = (FolioDownloadException)failureResult;
			if (folioDownloadException.getErrorCode() == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED) {
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			} else {
				// Other FolioDownloadException codes are recoverable but not tracked at all.
				return; //We got a recoverable exception but one that isn't being tracked by the new analytics.  Just return.
			}
		}

		if (errorType == null) {
			// Any other exception type is tracked as a viewer error.
			errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
		}

		_trackerService.trackFolioDownloadRecoverableError(getFolio(), errorType);
	}

	@Override
	protected void trackPaused() {
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
	}

	@Override
	protected void trackPausedByAnotherDownload() {
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
	}

	// Queue of articles waiting to be prioritized. Used after pre download in order to make sure the
	// priority download operation will get these articles first.
	private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();

	// The most recent article we told the download service to prioritize.
	private Article _lastPrioritized = null;
}
