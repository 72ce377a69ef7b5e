/*
 * Four download error kinds, each printing the readable label passed to its constructor.
 */
package com.adobe.dps.contentviewer.analytics;

public enum AnalyticsFolioDownloadErrorType {


    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    /** Error Type **/
    String _errorType;

    /** Enum Constructor **/
    AnalyticsFolioDownloadErrorType(String errorType) { this._errorType = errorType; }

    /**
     * The labels match the last four AnalyticsFolioDownloadPathingState constants.
     */
    @Override
    public String toString() { return _errorType; }
}
