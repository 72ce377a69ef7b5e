package com.adobe.dps.contentviewer.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

/**
 * The class which sends JavaScript events to the FolioViewGestureDetector
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

  @Inject FolioViewGestureDetector _centralGestureDetector;

  private final DpsAbstractWebView _webView;

  /**
   * Injection happens in the constructor, so _centralGestureDetector is set before the first JS
   * event.
   */
  public JavascriptEventToViewerGesture(final DpsAbstractWebView webView) {
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _webView = webView;
  }

  /** {@inheritDoc} */
  @Override
  public void onJSEvent(String eventName, final int x, final int y, final int offsetX, final int offsetY, final boolean consumed) {

    /* First check for touch down, since it occurs prior to touch moves and all others. */
    if ("touchstart".equals(eventName)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");

      // Only on API 15 does a touchstart mark the down as returned; elsewhere touchstart changes
      // nothing here.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        _webView.setDownReturned(true);
      }
    }

    /* Handle potential changes between touch moves. */
    if ("touchmove".equals(eventName)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

      /* If JS told us it handled the event or we can handle it with javascript
         (ie one or both axes are offset), throw back to WebView. */
      if (consumed || canScroll(x, y, offsetX, offsetY)) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
        _webView.setGestureTarget(GestureTarget.WEBVIEW);
      }

      /* For gestures handleable here, hand the events off to central for processing if appropriate. */
      if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
        // Reached only when JS did not consume the move and no target is chosen; a scrollable move
        // was set to WEBVIEW above and never reaches central. Posted so the detector and web view
        // are used on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();
            // Re-checked when the runnable runs, since central may have stopped handling the
            // pointer after the post.
            if (_centralGestureDetector.isDpsHandlingPointer()) {
              DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");

              _webView.setGestureTarget(GestureTarget.CENTRAL);
              if (downEvent != null) {
                // The stored down event is moved to its raw screen coordinates before central sees
                // it, and is recycled here after use.
                downEvent.setLocation(downEvent.getRawX(), downEvent.getRawY());

                final String PATTERN3 = "Now sending MotionEvent[%d] w/ action=%d. "
                        + "[%f, %f], RAW: [%f, %f]";
                DpsLog.d(DpsLogCategory.JS_BRIDGE, PATTERN3,
                        downEvent.hashCode(), downEvent.getAction(), downEvent.getX(), downEvent.getY(),
                        downEvent.getRawX(), downEvent.getRawY());
                _centralGestureDetector.onTouchEvent(downEvent);
                downEvent.recycle();
              }

              /* Send a move at the latest position to central. */
              MotionEvent me = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE,
                      _webView.getLatestX(), _webView.getLatestY(), 0);

              final String PATTERN2 = "Now sending MotionEvent[%d] w/ action=%d. "
                      + "[%f, %f], RAW: [%f, %f]";
              DpsLog.d(DpsLogCategory.JS_BRIDGE, PATTERN2,
                      me.hashCode(), me.getAction(), me.getX(), me.getY(),
                      me.getRawX(), me.getRawY());
              _centralGestureDetector.onTouchEvent(me);

              /* Cancel out the touch events in the WebView. */
              MotionEvent ce = MotionEvent.obtain(me);
              // A cancel copy of the move makes the web view drop its own handling of this touch
              // sequence once central owns it.
              ce.setAction(MotionEvent.ACTION_CANCEL);
              _webView.consumeTouchEvent(ce);
              ce.recycle();

              me.recycle();
            } else {
              DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
            }
          }
        });
      }
    }
    /* Handle the finger leaving the viewport. */
    else if ("touchend".equals(eventName)
        || "touchcancel".equals(eventName)
        || "touchleave".equals(eventName)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

      /* Handle the gestures that complete with the touch end here. */
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // JS or the web view kept the gesture, so central gets the up as ACTION_CANCEL to
          // abandon anything it tracked.
          if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
            MotionEvent upEvent = _webView.retrieveLatestUpEventForConsumption();
            if (upEvent != null) {
              upEvent.setAction(MotionEvent.ACTION_CANCEL);

              final String PATTERN1 = "Now sending MotionEvent[%d] w/ action=%d. "
                  + "[%f, %f], RAW: [%f, %f]";
              DpsLog.d(DpsLogCategory.JS_BRIDGE, PATTERN1,
                  upEvent.hashCode(), upEvent.getAction(), upEvent.getX(), upEvent.getY(),
                  upEvent.getRawX(), upEvent.getRawY());
              _centralGestureDetector.onTouchEvent(upEvent);
            }
          } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                /* Because we need a chance to process the up event, delay it to the message queue
                   for processing. */
                MotionEvent de = _webView.retrieveLatestDownEventForConsumption();
                // Down goes to central before up, so it sees a whole press and release.
                if (de != null) {
                  _centralGestureDetector.onTouchEvent(de);
                  de.recycle();
                }
                MotionEvent ue = _webView.retrieveLatestUpEventForConsumption();
                if (ue != null) {
                  _centralGestureDetector.onTouchEvent(ue);
                  ue.recycle();
                }
              }
            });
          }
        }
      });
    }
  }

  /**
   * Determines whether scrolling can occur based on the passed in parameters.
   *
   * @see com.adobe.dps.contentviewer.webview.JavascriptEventHandler#canScroll(int, int, int, int)
   */
  @Override
  public boolean canScroll(int x, int y, int offsetX, int offsetY) {

    // Integer division: offsetX=4, offsetY=3 gives 0 (horizontal); offsetX=4, offsetY=-8 gives 2
    // (vertical); offsetX=0 gives Integer.MAX_VALUE, always vertical.
    int ratio = (offsetX != 0) ? (Math.abs(offsetY/offsetX)) : Integer.MAX_VALUE;

    // True only on the dominant axis, when the web view reports an offset on it and both
    // coordinate and offset are positive.
    return (((ratio < 1) && _webView.isOffsetX()  && (x > 0) && (offsetX > 0)) ||
       ((ratio >= 1) && _webView.isOffsetY()  && (y > 0) && (offsetY > 0)));
  }
}
