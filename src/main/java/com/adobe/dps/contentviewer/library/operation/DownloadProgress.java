package com.adobe.dps.contentviewer.library.operation;

/**
 * DownloadProgress provides download progress information
 * by communicating the total number of bytes the asset
 * to be downloaded is, and the number of bytes that have
 * been downloaded to this point.
 *
 */
public class DownloadProgress {

	/**
	 * Constructor
	 * @param total the total number of bytes for the asset to be downloaded
	 */
	public DownloadProgress(long total) {
		// Downloaded, validated and extracted counts all start at zero.
		_totalBytes = total;
	}

	/**
	 * Setter for protected "bytes downloaded" member variable
	 * @param bytesDownloaded byte count to assign
	 */
	protected void setBytesDownloaded(long bytesDownloaded) {
		// Only the downloaded count has a setter. Validated and extracted counts change only
		// through override.
		_bytesDownloaded = bytesDownloaded;
	}
	
	/** 
	 * Getter method for the total number of bytes for the asset to be downloaded
	 * @return total bytes
	 */
	public long getTotalBytes() {
		return _totalBytes;
	}

	/** 
	 * Getter method for the total number of bytes downloaded 
	 * @return total bytes downloaded to this point
	 */
	public long getBytesDownloaded() {
		return _bytesDownloaded;
	}

	/** 
	 * Getter method for the total number of bytes validated 
	 * @return total bytes validated to this point
	 */
	public long getBytesValidated() {
		return _bytesValidated;
	}
	
	/** 
	 * Getter method for the total number of bytes extracted 
	 * @return total bytes extracted to this point
	 */
	public long getBytesExtracted() {
		return _bytesExtracted;
	}

	/**
	 * Computes a hash code value for this DownloadProgress object.
	 * 
	 * @return an integer hash code value for this object.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded into an int by XORing its high and low 32 bits. For example, 2^32 +
		// 1 folds to 0.
		result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
		result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
		result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
		result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
		return result;
	}

	/**
	 * Performs a deep equality test between this DownloadProgress object and the
	 * passed in object.
	 * 
	 * This method compares every member of the this object
	 * and object.
	 * 
	 * @param obj
	 *            The object being compared for equality with this object
	 * 
	 * @return <code>true</code> if the above mentioned equality contract is met,
	 *         <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so a subclass instance never equals a plain DownloadProgress even
		// with the same counts.
		if (getClass() != obj.getClass())
			return false;
		DownloadProgress other = (DownloadProgress) obj;
		if (_bytesDownloaded != other._bytesDownloaded)
			return false;
		if (_bytesExtracted != other._bytesExtracted)
			return false;
		if (_bytesValidated != other._bytesValidated)
			return false;
		if (_totalBytes != other._totalBytes)
			return false;
		return true;
	}
	
	/**
	 * Directly sets the fields of the passed object, using this object's value for every override that is null
	 * @param progress
	 * @param totalBytes not null to override value
	 * @param bytesDownloaded not null to override value
	 * @param bytesExtracted not null to override value
	 * @param bytesValidated not null to override value
	 */
	protected void override(DownloadProgress progress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
		// Writes into the passed object, not this one, and each null argument copies this object's
		// value. For example, override(p, null, 500L, null, null) gives p this total, 500
		// downloaded, and this object's extracted and validated counts. Extracted comes before
		// validated in the argument order.
		progress._totalBytes = (totalBytes != null) ? totalBytes : _totalBytes;
		progress._bytesDownloaded = (bytesDownloaded != null) ? bytesDownloaded : _bytesDownloaded;
		progress._bytesValidated = (bytesValidated != null) ? bytesValidated : _bytesValidated;
		progress._bytesExtracted = (bytesExtracted != null) ? bytesExtracted : _bytesExtracted;
	}

	/** Total bytes of folio asset to download */
	private long _totalBytes = 0;
	/** Bytes downloaded so far */
	private long _bytesDownloaded = 0;
	/** Bytes that have been verified for integrity so far. */
	private long _bytesValidated = 0;
	/** Bytes expanded so far. */
	private long _bytesExtracted = 0;

}
