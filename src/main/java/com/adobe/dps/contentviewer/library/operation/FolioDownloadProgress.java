package com.adobe.dps.contentviewer.library.operation;

/**
 * Updates are made by cloning into a new instance with cloneForUpdate rather than by changing
 * fields.
 */
public class FolioDownloadProgress extends DownloadProgress {

	public enum State {

		/**
		 * An article download has been requested but quota has not yet been obtained
		 */
		QUOTA_PENDING,
		/**
		 * An article download has been granted quota and is ready to begin
		 */
		QUOTA,

		/**
		 * getting entitlement for the folio download
		 */
		ENTITLEMENT,
		/**
		 * downloading the metadata for the folio
		 */
		METADATA,
		/**
		 * The article has been granted quota and now is fetching the article
		 */
		DOWNLOADING,
		/**
		 * Nonce Fetching
		 */
		NONCE,
		/**
		 * The download is complete
		 */
		COMPLETED
	}

	/**
	 * A new progress starts in QUOTA_PENDING with zero requested bytes.
	 */
	private State _state = State.QUOTA_PENDING;
	private long _totalRequestedBytes = 0l;

	public FolioDownloadProgress(long total) {
		super(total);
	}


	public State getState() {
		return _state;
	}
	
	public long getTotalRequestedBytes() {
		return _totalRequestedBytes;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		// Folds the 64-bit count into an int the same way Long.hashCode does.
		result = prime * result + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32));
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class check, so an instance never equals a subclass instance.
		if (getClass() != obj.getClass())
			return false;
		FolioDownloadProgress other = (FolioDownloadProgress) obj;
		if (_state != other._state)
			return false;
		if (_totalRequestedBytes != other._totalRequestedBytes)
			return false;
		return true;
	}
	

	/**
	 * A null argument keeps the current value. For example, cloneForUpdate(null, 500L, null, null,
	 * null, null) keeps total and state but sets requested bytes to 500.
	 */
	public FolioDownloadProgress cloneForUpdate(Long total, Long totalRequestedBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated, State state) {
		FolioDownloadProgress updated = new FolioDownloadProgress(total != null ? total.longValue() : getTotalBytes());
		super.override(updated, total, bytesDownloaded, bytesExtracted, bytesValidated);
		override(updated,  totalRequestedBytes, state);
		return updated;
	}
	
	/**
	 * Writes onto ap, falling back to this instance's values for null arguments.
	 */
	protected void override(FolioDownloadProgress progress, Long totalRequestedBytes, State state) {
		progress._totalRequestedBytes = totalRequestedBytes != null ? totalRequestedBytes.longValue() : _totalRequestedBytes;
		progress._state = state == null ? _state : state;
	}
	
}
