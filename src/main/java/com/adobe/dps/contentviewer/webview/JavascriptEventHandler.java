package com.adobe.dps.contentviewer.webview;

/**
 * Handles JavaScript events from WebViews.
 */
public interface JavascriptEventHandler {

  /**
   * Handles JavaScript events.
   *
   * @param eventName - Name of the event that occurred.
   * @param x - x-coordinate of the event.
   * @param y - y-coordinate of the event.
   * @param offsetX - Offset x-coordinate of the event.
   * @param offsetY - Offset y-coordinate of the event.
   * @param consumed - Whether JavaScript consumed the event.
   */
  void onJSEvent(String eventName, int x, int y, int offsetX, int offsetY, boolean consumed);

  /**
   * Determines whether the WebView should scroll.
   * @param x - x-coordinate of the event.
   * @param y - y-coordinate of the event.
   * @param offsetX - Offset x-coordinate of the event.
   * @param offsetY - Offset y-coordinate of the event.
   * @return - True if the WebView should scroll, false otherwise.
   */
  boolean canScroll(int x, int y, int offsetX, int offsetY);

}
