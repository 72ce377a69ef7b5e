/*
 * Registers ScrollerFactory with the Dagger 1 graph; get creates the instance through its public
 * no-argument constructor.
 */
package com.adobe.dps.contentviewer.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Direct field or constructor access.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // Provision and member-injection keys are the class name; the true flag makes the graph keep a
    // single instance.
    super("com.adobe.dps.contentviewer.utils.factories.ScrollerFactory", "members/com.adobe.dps.contentviewer.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }
}
