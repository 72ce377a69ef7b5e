/*
 * Dagger binding that builds NetworkUtils through its injected constructor. attach must run first,
 * looking up the bindings for the signal factory, connectivity manager and application by key.
 * getDependencies reports those bindings so the graph can check them. get then resolves each
 * binding in constructor order to create the instance.
 */
package com.adobe.dps.contentviewer.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.NetworkUtils", "members/com.adobe.dps.contentviewer.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names, and NetworkUtils.class is passed as the class
    // requesting them.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", NetworkUtils.class);
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are listed; no member injection is reported.
    getBindings.add(signalFactory);
    getBindings.add(connectivityManager);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    // The fields are null until attach runs, so this call depends on linking having happened
    // first.
    return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
  }
}
