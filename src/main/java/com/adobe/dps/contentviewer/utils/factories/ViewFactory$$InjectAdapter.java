/*
 * Makes ViewFactory available to the Dagger 1 graph, building it with the no-argument constructor.
 */
package com.adobe.dps.contentviewer.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Direct field or constructor access.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    // The keys use the class name, and true keeps one ViewFactory instance for the whole graph.
    super("com.adobe.dps.contentviewer.utils.factories.ViewFactory", "members/com.adobe.dps.contentviewer.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }
}
