package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

/**
 * Base of the viewer's activities: keeps MainApplication's current activity up to date. It is
 * made current when created and whenever it resumes, and stops being current when it is
 * destroyed while still current. Subclasses inject their own members; this class has none.
 */
public class DpsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed(this);
    }

    /**
     * Logs the creation of an activity and makes it current; DpsFragmentActivity shares it.
     */
    static void created(Activity activity) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", activity.getClass().getSimpleName(), Integer.toHexString(activity.hashCode()));
        MainApplication.setCurrentActivity(activity);
    }

    /**
     * Clears the current activity, but only if no other activity has become current since.
     */
    static void destroyed(Activity activity) {
        if (MainApplication.getCurrentActivity() == activity) {
            MainApplication.setCurrentActivity(null);
        }
    }
}
