/*
 * Supplies BackgroundExecutor instances to the Dagger 1 object graph by calling the class's
 * no-argument constructor.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Direct field or constructor access.
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  /**
   * The two keys name the class for provision and for member injection; true marks the binding
   * singleton, so the graph reuses one instance.
   */
  public BackgroundExecutor$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", "members/com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }
}
