package com.adobe.dps.contentviewer.configuration.exceptions;

/**
 * General exception for handling parse exceptions
 */
public class ConfigParserException extends Exception  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Carries the underlying parse failure only as the cause.
	 */
	public ConfigParserException(Throwable t) {
		super(t);
	}

}
