/*
 * Creates a new OverScroller for the given context on each call, while the factory itself is one
 * shared instance.
 */
package com.adobe.dps.contentviewer.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

	@Inject
	public ScrollerFactory() {
	}

	public OverScroller createOverScroller(final Context context) {
		return new OverScroller(context);
	}
}
