package com.adobe.dps.contentviewer.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This is the magic which lets us instantiate this class using the @Inject annotations.
 */
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils> implements Provider<FolioViewUtils> {

	public FolioViewUtils$$InjectAdapter() {
		// Arguments are the provide key, the members-injection key, the singleton flag (matching
		// @Singleton) and the requiring class.
		super("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", "members/com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
	}

	@Override
    public FolioViewUtils get() {
		// No instance fields are injected. The only injected field is static and is set
		// separately.
		return new FolioViewUtils();
	}
}
