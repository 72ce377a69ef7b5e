package com.adobe.dps.contentviewer.folioview.gesture;

/**
 * Lets a view report whether it should be treated as visible.
 */
public interface VisibilityOverrider {

	/**
	 * @return		TRUE if the view is visible, FALSE otherwise.
	 */
	public boolean actingVisible();
	
}
