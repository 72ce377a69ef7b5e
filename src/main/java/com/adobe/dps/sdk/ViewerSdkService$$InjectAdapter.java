package com.adobe.dps.sdk;

import com.adobe.dps.contentviewer.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ViewerSdkService>} implementation which provides and
 * injects {@code ViewerSdkService} instances.
 */
public final class ViewerSdkService$$InjectAdapter extends Binding<ViewerSdkService>
    implements Provider<ViewerSdkService>, MembersInjector<ViewerSdkService> {
  private Binding<NetworkUtils> _networkUtils;

  public ViewerSdkService$$InjectAdapter() {
    super("com.adobe.dps.sdk.ViewerSdkService", "members/com.adobe.dps.sdk.ViewerSdkService", false, ViewerSdkService.class);
  }

  /**
   * Configures the binding with references to various collaborating classes
   * and other Bindings.
   *
   * @param linker the linker which provides linked Bindings
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", ViewerSdkService.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
  }

  /**
   * Invoked by Dagger to obtain an {@code ViewerSdkService} instance when an object graph is
   * injected, or to obtain a {@code Provider<ViewerSdkService>} instance when a
   * provider is injected.
   *
   * @return the fully-injected {@code ViewerSdkService}.
   */
  @Override public ViewerSdkService get() {
    ViewerSdkService result = new ViewerSdkService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies on the fields and methods of an existing {@code
   * ViewerSdkService} instance.
   *
   * @param injectTarget The {@code ViewerSdkService} instance to inject dependencies into.
   */
  @Override public void injectMembers(ViewerSdkService injectTarget) {
    injectTarget._networkUtils = _networkUtils.get();
  }
}
