/*
 * Unchecked exception that carries only a caller-supplied message, so it can be thrown without a
 * throws clause.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {

	private static final long serialVersionUID = -2198043386254966905L;

	public CalledFromWrongThreadException(String exceptionStr) {
		super(exceptionStr);
	}

}
