package com.adobe.dps.contentviewer.folioview.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.adobe.dps.contentviewer.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one detector of the folio view's gestures. The activity feeds it the touches no view kept,
 * and web views feed it the touches their pages did not use; it reports them to the
 * FolioViewGestureListener.
 */
@Singleton
public class FolioViewGestureDetector {

    private final FolioViewGestureListener _listener;
    private GestureDetector _gestureDetector = null;
    private ScaleGestureDetector _scaleDetector = null;
    private volatile boolean _handlingPointer = false;

    @Inject
    public FolioViewGestureDetector(FolioViewGestureListener listener) {
        _listener = listener;
    }

    private void ensureDetectors() {
        if (_gestureDetector == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            _gestureDetector = new GestureDetector(MainApplication.getAppContext(), _listener, handler);
            _gestureDetector.setOnDoubleTapListener(_listener);
            _scaleDetector = new ScaleGestureDetector(MainApplication.getAppContext(), _listener, handler);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        ensureDetectors();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _handlingPointer = true;
        }
        _scaleDetector.onTouchEvent(event);
        boolean handled = _gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP) {
            _listener.onUp(event);
            _handlingPointer = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            _listener.onCancel();
            _handlingPointer = false;
        }
        return handled || _handlingPointer || action == MotionEvent.ACTION_UP;
    }

    /**
     * True from a down until its up or cancel.
     */
    public boolean isDpsHandlingPointer() {
        return _handlingPointer;
    }

    public boolean isScaling() {
        return _listener.isScaling();
    }
}
