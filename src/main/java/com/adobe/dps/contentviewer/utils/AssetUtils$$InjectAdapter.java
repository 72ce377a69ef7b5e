/*
 * Provides the single AssetUtils by constructor injection: attach resolves the Context binding,
 * getDependencies reports it as a constructor dependency, and get passes the resolved Context to
 * the constructor.
 */
package com.adobe.dps.contentviewer.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
  private Binding<Context> context;

  public AssetUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.AssetUtils", "members/com.adobe.dps.contentviewer.utils.AssetUtils", true, AssetUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public AssetUtils get() {
    // The singleton flag is true, so the graph reuses this instance instead of building one per
    // request.
    return new AssetUtils(context.get());
  }

}
