package com.adobe.dps.contentviewer.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The root of the folio view: the pages as content and the table of contents as the left
 * drawer. While no drawer shows, touches it is not given by a child are left to the activity,
 * whose gesture detector pages the folio and toggles the HUD.
 */
public class FolioDrawerLayout extends DrawerLayout {

    /**
     * Hears the drawer's state changes and the start of an opening.
     */
    public interface DpsDrawerListener {
        void onDrawerStateChanged(int newState);

        void onDrawerOpening(int newState);
    }

    private DpsDrawerListener _dpsDrawerListener = null;
    private DrawerListener _forwarder = null;

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the listener set before.
     */
    public void setDrawerListener(final DpsDrawerListener listener) {
        if (_forwarder != null) {
            removeDrawerListener(_forwarder);
            _forwarder = null;
        }
        _dpsDrawerListener = listener;
        if (listener != null) {
            _forwarder = new SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    listener.onDrawerStateChanged(newState);
                }
            };
            addDrawerListener(_forwarder);
        }
    }

    @Override
    public void openDrawer(int gravity) {
        if (_dpsDrawerListener != null && !isDrawerVisible(gravity)) {
            _dpsDrawerListener.onDrawerOpening(STATE_SETTLING);
        }
        super.openDrawer(gravity);
    }

    /**
     * The drawer layout claims every touch it sees; it keeps them only while a drawer shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        return handled && isAnyDrawerVisible();
    }

    private boolean isAnyDrawerVisible() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.gravity != 0 && isDrawerVisible(child)) {
                return true;
            }
        }
        return false;
    }
}
