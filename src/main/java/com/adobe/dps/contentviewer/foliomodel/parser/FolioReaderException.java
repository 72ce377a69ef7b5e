package com.adobe.dps.contentviewer.foliomodel.parser;

/**
 * A Folio.xml could not be read: it is not well-formed, or it lacks or misstates what the folio
 * format requires.
 */
public class FolioReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public FolioReaderException(String message) {
        super(message);
    }

    public FolioReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
