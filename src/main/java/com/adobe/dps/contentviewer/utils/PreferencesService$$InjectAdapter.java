/*
 * Dagger binding for PreferencesService. attach looks up the SharedPreferencesFactory binding by
 * its type name, getDependencies reports it for graph checks, and get passes the resolved factory
 * into the constructor.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.PreferencesService", "members/com.adobe.dps.contentviewer.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.SharedPreferencesFactory", PreferencesService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // Depends on attach having filled the factory binding first.
    return new PreferencesService(sharedPreferencesFactory.get());
  }
}
