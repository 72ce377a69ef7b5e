/*
 * Dagger binding that constructs SettingsService through its four-argument constructor. attach
 * must run first: it resolves each constructor dependency from the linker by its key string and
 * stores the resulting binding in a field. getDependencies then reports those bindings to the
 * graph, and get asks each one for its instance and passes them in constructor order.
 */
package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Calling constructor SettingsService(ConfigService,LocalSettingsReader,BackgroundExecutor,NetworkUtils)
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService>
    implements Provider<SettingsService> {
  private Binding<ConfigService> configService;
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;

  public SettingsService$$InjectAdapter() {
    // The provide key is the class name, and the members key is that name prefixed with
    // "members/". The third argument flags the binding as singleton, which matches the @Singleton
    // annotation on SettingsService.
    super("com.adobe.dps.contentviewer.configuration.SettingsService", "members/com.adobe.dps.contentviewer.configuration.SettingsService", true, SettingsService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request passes SettingsService.class as the requiring type, so a missing dependency is
    // reported against that class.
    configService = (Binding<ConfigService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.ConfigService", SettingsService.class);
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.LocalSettingsReader", SettingsService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", SettingsService.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", SettingsService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four dependencies go into the get set and none into the members set, because
    // SettingsService is built only through constructor injection.
    getBindings.add(configService);
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
  }

  @Override
  public SettingsService get() {
    return new SettingsService(configService.get(), localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get());
  }
}
