package com.adobe.dps.contentviewer;

/**
 * Codes are grouped by numeric range, so a new constant should take an unused number inside its
 * group. For example, another download error belongs between 2200 and 2299.
 */
public enum ViewerExceptionCode {

    /*
     1xxx - library / GUI related exceptions
     1xyy - subclasses (one for each y)
     */

    NETWORK_UNAVAILABLE(1000),
    /**
     * Uniqueness is not checked; two constants with the same number could not be told apart
     * through getCode.
     */
    UNKNOWN_ERROR(1200),
    INVALID_TICKET(1210),

    /*
     14xx - remote side related problems
    */
    INVALID_ARGUMENTS(1400),
    NOT_FOUND(1410),
    SERVICE_UNAVAILABLE(1420),
    UNAUTHORIZED(1430),
    INVALID_PURCHASE(1440),
    INVALID_BROKER(1450),
    STORE_DOWN(1460),
    PUBLICATION_CONFIGURATION(1470),
    VERIFICATION_FAILED(1480),
    INVALID_CREDENTIALS(1490),

    /*
     16xx - remote side responded with invalid response
    */
    BAD_RESPONSE(1600),
    UNEXPECTED_CONTENT_TYPE(1610),

    /*
     18xx - remote response could not be interpreted
    */
    INTERNAL_SERVER_ERROR(1800),
    PARSE_ERROR(1810),

    /*
     20xx - operation related exceptions
    */
    DOUBLE_COMPLETION(2000),
    INVALID_OPERATION_STATE(2010),

    /*
     22xx - download related exceptions
     */
    APP_VERSION_NOT_SUPPORTED(2200),
    DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),
    DOWNLOAD_VERIFICATION_FAILED(2220),
    ENTITLEMENT_VERIFICATION_FAILED(2230),
    NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),
    SD_FILESYSTEM_ERROR(2250),
    EXTERNAL_STORAGE_ERROR(2260),
    FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),
    DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),

    /*
     24XX - delivery interface exceptions
     */
    NO_FREE_DISK_SPACE(2400),
    FULFILLMENT_ERROR(2410),
    ENTITLEMENT_ERROR(2420),

    /*
     26XX - filesystem and extraction exceptions
     */
    INTERNAL_FILESYSTEM_EXCEPTION(2600),
    EXTRACTION_EXCEPTION(2610),
    INVALID_MD5(2620),

    /*
     28XX - purchasing related exception
     */
    PURCHASING_EXCEPTION(2800);

    ViewerExceptionCode(final int code) {
        _code = code;
    }

    /**
     * Returns the numeric code. Exception messages show the constant's name instead.
     */
    public int getCode() {
        return _code;
    }

    private final int _code;
}
