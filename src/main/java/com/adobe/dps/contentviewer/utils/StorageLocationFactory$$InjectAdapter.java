/*
 * Dagger binding that provides StorageLocationFactory by calling its no-argument constructor, with
 * nothing to inject.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    // The true flag makes the graph keep a single instance, in line with @Singleton.
    super("com.adobe.dps.contentviewer.utils.StorageLocationFactory", "members/com.adobe.dps.contentviewer.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }
  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
