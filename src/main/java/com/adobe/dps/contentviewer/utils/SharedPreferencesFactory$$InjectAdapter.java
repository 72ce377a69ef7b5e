/*
 * Dagger binding that provides SharedPreferencesFactory. With no injected fields it needs no
 * attach or dependency reporting, and get just calls the no-argument constructor.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    // true marks the binding as a singleton.
    super("com.adobe.dps.contentviewer.utils.SharedPreferencesFactory", "members/com.adobe.dps.contentviewer.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }
  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}
