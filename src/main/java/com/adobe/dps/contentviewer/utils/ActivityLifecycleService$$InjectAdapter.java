/*
 * Builds the single ActivityLifecycleService by constructor injection. attach resolves bindings
 * for MainApplication and SignalFactory, getDependencies reports both as constructor dependencies
 * so the graph can check them, and get passes their instances to the constructor. The singleton
 * flag is true, so the graph keeps one instance.
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.ActivityLifecycleService", "members/com.adobe.dps.contentviewer.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("com.adobe.dps.contentviewer.MainApplication", ActivityLifecycleService.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", ActivityLifecycleService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  @Override
  public ActivityLifecycleService get() {
    // attach must have run first; until then both binding fields are null.
    return new ActivityLifecycleService(app.get(), signalFactory.get());
  }

}
