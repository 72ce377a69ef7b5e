/*
 * Builds and fills PurchasingServiceFactory instances for the Dagger graph. The linker first calls
 * attach to resolve the settings and logging bindings, and getDependencies then reports them as
 * member-injection dependencies. get constructs a factory and hands it to injectMembers, which
 * copies each bound value into the factory's fields.
 */
package com.adobe.dps.contentviewer.purchasing;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injector that can inject your members and fields.
 * Used when no explicit bindings are provided for the target class.
 */

public final class PurchasingServiceFactory$$InjectAdapter
		extends Binding<PurchasingServiceFactory> implements MembersInjector<PurchasingServiceFactory>, Provider<PurchasingServiceFactory> {
	private Binding<SettingsService> _settingsService;
	private Binding<LoggingService> _loggingService;

	public PurchasingServiceFactory$$InjectAdapter() {
		// The first key serves provision requests and the members/ key serves member injection;
		// true marks the binding as a singleton, matching the class's @Singleton annotation.
		super("com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory", "members/com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory", true, PurchasingServiceFactory.class);
	}

	@Override
	public void attach(Linker linker) {
		_settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", PurchasingServiceFactory.class);
		_loggingService = (Binding<LoggingService>)linker.requestBinding("com.adobe.dps.contentviewer.logging.LoggingService", PurchasingServiceFactory.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_loggingService);
	}

	@Override
	public PurchasingServiceFactory get() {
		PurchasingServiceFactory result = new PurchasingServiceFactory();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PurchasingServiceFactory object) {
		// Both bindings are set only by attach, so calling this before linking throws a
		// NullPointerException.
		object._settingsService = _settingsService.get();
		object._loggingService = _loggingService.get();
	}

}
