/*
 * Provides StreamFactory to the Dagger 1 object graph, constructing it with the no-argument
 * constructor.
 */
package com.adobe.dps.contentviewer.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Direct field or constructor access.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    // Both binding keys derive from the class name; true requests singleton scope, so one instance
    // is shared.
    super("com.adobe.dps.contentviewer.utils.factories.StreamFactory", "members/com.adobe.dps.contentviewer.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }
}
