/*
 * Shows and hides the viewer's heads-up display, which is the action bar plus the system bars, and
 * hides it again on its own after 3000 ms. showHud arms a timer that posts HudTimerTask on the
 * content view; the task's run calls hideHud, which cancels any pending timer. The activity is
 * held weakly, so each method rechecks it and skips its work once the activity is gone.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.adobe.dps.contentviewer.model.Folio;

import java.lang.ref.WeakReference;

public class HudViewController {

    /**
     * Weak so that the controller, or a task queued on the view, does not keep a finished activity
     * in memory.
     */
    private final WeakReference<Activity> _activity;
    private final SettingsService _settingsService;
    /**
     * The pending auto-hide task, or null when none is scheduled.
     */
    private Runnable _hudTimerTask = null;

    HudViewController(final Activity activity, final SettingsService settingsService) {
    	if(activity == null) {
    		throw new NullPointerException("Expected a non-null activity!");
    	}
    	_activity = new WeakReference<Activity>(activity);
        _settingsService = settingsService;
    }

    public void initWithFolio(final Folio folio) {
        final Activity newActivity = _activity.get();

        if(null != newActivity) {
            // Android accepts window feature requests only before content is added, so this must
            // run before the activity sets its content view.
            newActivity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            final ActionBar actionBar = newActivity.getActionBar();

            // On the Samsung marketplace the up arrow is left off; every other marketplace shows
            // it.
            if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setTitle(folio.getMagazineTitle());
            actionBar.setSubtitle(folio.getFolioNumber());
        }
    }

    public synchronized void startHudTimer() {
    	// Cancelling first keeps at most one hide pending, so each call restarts the full 3000 ms
    	// delay.
    	stopHudTimer();
        _hudTimerTask = new HudTimerTask(this);
        getContentView().postDelayed(_hudTimerTask, 3000);
    }

    public synchronized void stopHudTimer() {
        if (_hudTimerTask != null) {
            // removeCallbacks matches this exact instance, which is why the task is kept in a
            // field.
            getContentView().removeCallbacks(_hudTimerTask);
            _hudTimerTask = null;
        }
        
    }

    @SuppressLint("InlinedApi")
    public void hideHud() {

        final Activity checkedActivity = _activity.get();
        if(null != checkedActivity) {
            checkedActivity.getActionBar().hide();
        }
        
        View contentView = getContentView();
        if(null != contentView) {
            // From KitKat on, the bars are hidden in immersive mode, and the LAYOUT flags lay out
            // the content as if the bars were absent, so hiding them does not resize it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        );
                if (checkedActivity != null && checkedActivity.hasWindowFocus()) {
                    checkedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (checkedActivity != null && checkedActivity.hasWindowFocus()) {
                    checkedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // Once the HUD is hidden there is nothing left to hide, so a pending timer is dropped.
            stopHudTimer();
        }
    }

    @SuppressLint("InlinedApi")
	public void showHud() {

        final Activity checkedActivity = _activity.get();

        if(null != checkedActivity) {
            checkedActivity.getActionBar().show();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Undoes the fullscreen window flag that hideHud adds, so the status bar can
                // return.
                checkedActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        
        View contentView = getContentView();
        if(null != contentView) {
            // Only the LAYOUT flags are kept, so the bars reappear over the content without
            // changing its layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Each show with a live content view arms the auto-hide again.
            startHudTimer();
        }
    }

    public boolean hudIsVisible() {
        boolean ret = false;

        final Activity checkedActivity = _activity.get();
        if(null != checkedActivity) {
        	// Visibility is judged by the action bar alone; with no activity, the HUD counts as
        	// hidden.
        	ret = checkedActivity.getActionBar().isShowing();
        }

        return ret;
    }
    
    private View getContentView() {
    	final Activity checkedActivity = _activity.get();
    	return null == checkedActivity ? null : checkedActivity.findViewById(android.R.id.content);
    }


    /**
     * Holds the controller strongly, but the controller holds the activity weakly, so a queued
     * task does not by itself keep the activity alive.
     */
    static final class HudTimerTask implements Runnable {

        private final HudViewController _controller;

        HudTimerTask(final HudViewController controller) {
        	_controller = controller;
        }

        public void run() {
        	_controller.hideHud();
        }
    }
}
