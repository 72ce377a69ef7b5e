package com.adobe.dps.contentviewer.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates WebViewClient objects
 */
@Singleton
public class WebViewClientFactory {
  @Inject
  public WebViewClientFactory() {
  }

  /**
   * Creates and returns a WebViewClient that can be used for an in app browser
   *
   * @return - the WebViewClient object
   */
  public InAppBrowserClient createInAppBrowserClient() {
    // Each call returns a new client, though the factory itself is a singleton.
    return new InAppBrowserClient();
  }
}
