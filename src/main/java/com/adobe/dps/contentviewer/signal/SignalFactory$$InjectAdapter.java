package com.adobe.dps.contentviewer.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A per-class injector that can inject your members and fields.
 * Used when no explicit bindings are provided for the target class.
 */

public final class SignalFactory$$InjectAdapter
		extends Binding<SignalFactory> implements Provider<SignalFactory> {

	public SignalFactory$$InjectAdapter() {
		super("com.adobe.dps.contentviewer.signal.SignalFactory", "members/com.adobe.dps.contentviewer.signal.SignalFactory", true, SignalFactory.class);
	}

	@Override
	public SignalFactory get() {
		// There are no members to inject, so providing only constructs. The true flag in the super
		// call makes this a singleton binding.
		return new SignalFactory();
	}

}
