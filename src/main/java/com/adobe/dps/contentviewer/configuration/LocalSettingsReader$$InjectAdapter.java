/*
 * Lets Dagger build LocalSettingsReader by constructor injection. attach resolves the Android
 * Context binding, getDependencies lists it for get, and get passes the current Context to the
 * constructor. attach must be called before get, and no member injection is offered.
 */
package com.adobe.dps.contentviewer.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.configuration.LocalSettingsReader", "members/com.adobe.dps.contentviewer.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public LocalSettingsReader get() {
    return new LocalSettingsReader(context.get());
  }

}
