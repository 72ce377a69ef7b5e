/*
 * Provides WebViewClientFactory as a singleton, matching its @Singleton annotation. It has no
 * injected fields or dependencies, so there is nothing to attach, and get just calls the
 * no-argument constructor.
 */
package com.adobe.dps.contentviewer.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory>
    implements Provider<WebViewClientFactory> {
  public WebViewClientFactory$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.webview.WebViewClientFactory", "members/com.adobe.dps.contentviewer.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  /**
   * {@inheritDoc}
   *
   * @see javax.inject.Provider#get()
   */
  @Override
  public WebViewClientFactory get() {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }
}
