/*
 * Gives the Dagger 1 graph a ThreadUtils by invoking its no-argument constructor each time get is
 * called.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Direct field or constructor access.
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    // The final argument names the class requiring this binding; true marks it singleton.
    super("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", "members/com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }
}
