package com.adobe.dps.contentviewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.persistence.UpgradeHelper;
import com.adobe.dps.contentviewer.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Extension of the Android Application singleton, exposing the injection graph through {@link MainApplication#getApplicationGraph}.
 * This allows us to set up the injection framework early (Android loads an application object before activities, fragments, or many other objects which
 * rely on injection) so components which require injection are available everywhere
 *
 * See also ApplicationModule
 */
public class MainApplication extends Application {

    public static final Version VIEWER_VERSION = new Version(32, 5, 5);

    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    /**
     * Static fields live as long as the process; the last activity passed to setCurrentActivity
     * stays referenced until it is replaced.
     */
    private static Activity _currentActivity;

    private static Context _context;
    private static MainApplication _application;

    @Override
    public void onCreate() {
        // These statics are set before init, so code run while the graph is created and the viewer
        // is upgraded can use getAppContext and getApplication.
        _context = getApplicationContext();
        _application = this;
        init();
        super.onCreate();
    }

    protected void init() {
        // _graph must be assigned before getApplicationGraph is called below. injectStatics fills
        // the static @Inject fields of the classes that the modules list for static injection.
        _graph = ObjectGraph.create(getModules().toArray());
        _graph.injectStatics();

        UpgradeHelper upgradeHelper = getApplicationGraph().get(UpgradeHelper.class);
        // The upgrade runs inside onCreate, before super.onCreate and before any activity starts.
        upgradeHelper.upgradeViewer();
    }

    protected List<Object> getModules() {
        // Subclasses may override this to add or replace modules; the list is passed to
        // ObjectGraph.create as given.
        return Arrays.asList((Object)new ApplicationModule(this));
    }

    /**
     * Anywhere in the viewer code that needs access to resources, assets, etc can use this to get a context
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return _context;
    }


    /**
     * Return the current top activity, may be null if none has been set
     */
    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    /**
     * Set the current top activity
     */
    public static void setCurrentActivity(Activity activity) {
        DpsLog.d(DpsLogCategory.ACTIVITY,"MainApplication.setCurrentActivity(): %s", activity);

        _currentActivity = activity;
    }

    /**
     * The key to this class - use this to grab a reference to the application from the Android component
     * in a static method
     */
    public static MainApplication getApplication() {
        // Null until onCreate has run.
        return _application;
    }

    public static String getResourceString(int resId) {
        // Valid only after onCreate has set the context.
        return getAppContext().getResources().getString(resId);
    }

    public ObjectGraph getApplicationGraph () {
        return _graph;
    }

    // Dagger object graph
    private ObjectGraph _graph;
}
