/*
 * Registers WebViewUtils with the Dagger graph under its class-name key; get() just calls the
 * no-argument constructor, because the class has no injected fields.
 */
package com.adobe.dps.contentviewer.web;

import dagger.internal.Binding;

/**
 * A binding for {@code @Inject}-annotated constructors.
 *
 */
public final class WebViewUtils$$InjectAdapter extends Binding<com.adobe.dps.contentviewer.web.WebViewUtils>
    implements javax.inject.Provider<com.adobe.dps.contentviewer.web.WebViewUtils> {

  public WebViewUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches @Singleton on WebViewUtils.
    super("com.adobe.dps.contentviewer.web.WebViewUtils", "members/com.adobe.dps.contentviewer.web.WebViewUtils", true, com.adobe.dps.contentviewer.web.WebViewUtils.class);
  }

  @Override
  public com.adobe.dps.contentviewer.web.WebViewUtils get() {
    return new com.adobe.dps.contentviewer.web.WebViewUtils();
  }

}
