/*
 * Provides the single AlertUtils through field injection. attach resolves bindings for
 * PreferencesService, NetworkUtils and ThreadUtils; get calls the no-argument constructor, and
 * injectMembers then fills the three fields. getDependencies lists the three as member-injection
 * dependencies rather than constructor ones, which matches how they are supplied. The singleton
 * flag is true, so the graph keeps one instance.
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;

  public AlertUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.AlertUtils", "members/com.adobe.dps.contentviewer.utils.AlertUtils", true, AlertUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.dps.contentviewer.utils.PreferencesService", AlertUtils.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", AlertUtils.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", AlertUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public AlertUtils get() {
    AlertUtils result = new AlertUtils();
    // The fields are still null right after construction, so AlertUtils must not be used until
    // injectMembers has assigned them.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlertUtils object) {
    // Each field takes its binding's current instance, which requires attach to have run first.
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
  }

}
