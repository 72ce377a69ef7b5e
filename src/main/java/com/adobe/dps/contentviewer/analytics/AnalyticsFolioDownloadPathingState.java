/*
 * Download pathing states with readable labels; fromString maps a label back to its constant.
 */
package com.adobe.dps.contentviewer.analytics;

public enum AnalyticsFolioDownloadPathingState {

    USER_STARTED("user started"),
    PAUSED_BY_ERROR("paused by error"),
    PAUSED_BY_USER("user paused"),
    PAUSED_BY_DOWNLOAD("paused by another download"),
    FAILED("terminated"),
    CANCELLED("cancelled"),
    COMPLETED("completed"),
    /**
     * These four labels equal those of AnalyticsFolioDownloadErrorType, so an error type's
     * toString resolves here through fromString.
     */
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    /** Download Status **/
    String _downloadStatus;

    /** Enum Constructor **/
    AnalyticsFolioDownloadPathingState(String status) { this._downloadStatus = status; }

    @Override
    public String toString() { return this._downloadStatus; }

    /**
     * Matches each label case-insensitively in declaration order, so "USER PAUSED" gives
     * PAUSED_BY_USER. Null or unknown text throws IllegalArgumentException instead of returning
     * null.
     */
    public static AnalyticsFolioDownloadPathingState fromString(String text) {

        if (text != null) {

            for (AnalyticsFolioDownloadPathingState state : AnalyticsFolioDownloadPathingState.values()) {

                if (text.equalsIgnoreCase(state.toString())) {
                    return state;
                } //end if
            } //end for
        } //end if

        throw new IllegalArgumentException("Unknown Pathing State");
    }

}
