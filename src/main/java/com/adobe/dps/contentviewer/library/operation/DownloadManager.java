package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.model.Folio;

/**
 * Describes the interface for managing folio downloads.
 *
 */
public interface DownloadManager {
    /**
     * Clears out the download queue, except for a fetch folio operation that is currently executing.
     */
    public void clearDownloadQueueExceptTop();

    /**
	 * Monitors the given folio download operation.
	 * 
	 * @param fo
	 *            The download operation to be monitored.
	 */
    public void monitor(BaseFolioDownload<?> fo);

    /**
     * Receives the folio concerned, not an operation as monitor does.
     */
    public void informOfArchive(Folio folio);
}
