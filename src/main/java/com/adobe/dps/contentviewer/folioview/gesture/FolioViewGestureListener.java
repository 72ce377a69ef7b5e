package com.adobe.dps.contentviewer.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the folio's gestures to the views under the finger, innermost first: a scroll goes to the
 * first view that can move that way (an article's pages before the folio's articles), a tap to
 * the first view that takes it, and a tap none takes to the unhandled listener (the HUD).
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private View _root = null;
    private GestureDetector.OnDoubleTapListener _unhandledListener = null;
    private final List<OnGestureListener> _candidates = new ArrayList<OnGestureListener>();
    private final List<ScrollView2D> _scalables = new ArrayList<ScrollView2D>();
    private OnGestureListener _scroller = null;
    private boolean _scaling = false;
    private final int[] _location = new int[2];

    @Inject
    public FolioViewGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledListener = listener;
    }

    public boolean isScaling() {
        return _scaling;
    }

    /**
     * Collects the listeners of the shown views containing the point, innermost first. A web view hidden until its
     * page loads counts while its parent shows: a tap on it loads it (DpsWebViewGestureListener).
     */
    private void collect(View view, float rawX, float rawY, List<OnGestureListener> out, List<ScrollView2D> scalables) {
        if (view == null || !(view.isShown() || view instanceof DpsAbstractWebView
                && view.getParent() instanceof View && ((View) view.getParent()).isShown())) {
            return;
        }
        view.getLocationOnScreen(_location);
        if (rawX < _location[0] || rawY < _location[1] || rawX >= _location[0] + view.getWidth()
                || rawY >= _location[1] + view.getHeight()) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                collect(group.getChildAt(i), rawX, rawY, out, scalables);
            }
        }
        if (view instanceof OnGestureListener) {
            out.add((OnGestureListener) view);
        } else if (view instanceof DpsAbstractWebView) {
            out.add(((DpsAbstractWebView) view).getGestureListener());
        }
        if (view instanceof ScrollView2D && ((ScrollView2D) view).isScalingEnabled()) {
            scalables.add((ScrollView2D) view);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        _candidates.clear();
        _scalables.clear();
        _scroller = null;
        collect(_root, e.getRawX(), e.getRawY(), _candidates, _scalables);
        for (OnGestureListener candidate : _candidates) {
            candidate.onDown(e);
        }
        return true;
    }

    public void onUp(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            candidate.onUp(e);
        }
        _scroller = null;
    }

    public void onCancel() {
        for (OnGestureListener candidate : _candidates) {
            candidate.onCancel();
        }
        _scroller = null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (_scaling) {
            return true;
        }
        OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D(Math.round(distanceX), Math.round(distanceY));
        OnGestureListener.ScrollDescriptor descriptor = null;
        if (_scroller == null) {
            for (OnGestureListener candidate : _candidates) {
                descriptor = candidate.canScroll(delta);
                if (descriptor != null) {
                    _scroller = candidate;
                    DpsLog.v(DpsLogCategory.GESTURE, "Scrolling %s", candidate.getClass().getSimpleName());
                    break;
                }
            }
        }
        if (_scroller == null) {
            return false;
        }
        if (descriptor == null) {
            descriptor = new OnGestureListener.ScrollDescriptor();
        }
        _scroller.doScroll(_scroller.allowScroll(delta), delta, descriptor);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return _scroller != null && _scroller.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            candidate.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            if (candidate.onSingleTapUp(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            candidate.onLongPress(e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            if (candidate instanceof GestureDetector.OnDoubleTapListener
                    && ((GestureDetector.OnDoubleTapListener) candidate).onSingleTapConfirmed(e)) {
                return true;
            }
            if (candidate instanceof ScrollView2D && ((ScrollView2D) candidate).onSingleTapConfirmed(e)) {
                return true;
            }
        }
        return _unhandledListener != null && _unhandledListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (OnGestureListener candidate : _candidates) {
            if (candidate instanceof GestureDetector.OnDoubleTapListener
                    && ((GestureDetector.OnDoubleTapListener) candidate).onDoubleTap(e)) {
                return true;
            }
            if (candidate instanceof ScrollView2D && ((ScrollView2D) candidate).onDoubleTap(e)) {
                return true;
            }
        }
        return _unhandledListener != null && _unhandledListener.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return _unhandledListener != null && _unhandledListener.onDoubleTapEvent(e);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _scaling = !_scalables.isEmpty();
        if (_scaling && _scroller != null) {
            _scroller.onCancel();
            _scroller = null;
        }
        return _scaling;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (_scalables.isEmpty()) {
            return false;
        }
        ScrollView2D view = _scalables.get(0);
        view.getLocationOnScreen(_location);
        view.scaleBy(detector.getScaleFactor(), detector.getFocusX() - _location[0], detector.getFocusY() - _location[1]);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        _scaling = false;
    }
}
