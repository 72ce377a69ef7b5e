package com.adobe.dps.contentviewer.model;

/**
 * The orientation a folio is displayed in.
 */
public enum Orientation
{
	PORTRAIT, LANDSCAPE
}
