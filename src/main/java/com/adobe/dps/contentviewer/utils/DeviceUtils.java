package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.model.Orientation;
import com.google.common.base.Strings;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the installed application: identity, versions, display sizes and
 * orientation, and the orientation requests made on activities.
 */
@Singleton
public class DeviceUtils {

    /**
     * Application meta-data that, when present in the manifest, is shown as the client version.
     */
    static final String CLIENT_VERSION_META_DATA = "ClientVersion";

    private static final String PREFERENCES_FILE = "DeviceUtils";
    private static final String DEVICE_ID_KEY = "deviceId";

    private final Context _context;
    private String _deviceId = null;

    @Inject
    public DeviceUtils(Context context) {
        _context = context;
    }

    /**
     * The application's package name.
     */
    public String getApplicationId() {
        return _context.getPackageName();
    }

    /**
     * The manifest's versionName, or null if it has none.
     */
    public String getMarketingVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * The client version named by the manifest's "ClientVersion" application meta-data; empty if
     * there is none.
     */
    public String getClientVersion() {
        try {
            ApplicationInfo info = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CLIENT_VERSION_META_DATA) != null) {
                return String.valueOf(metaData.get(CLIENT_VERSION_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.UTILS, e);
        }
        return "";
    }

    /**
     * The platform's ANDROID_ID; where the platform gives none, a random id made on first use and
     * kept in the application's preferences.
     */
    public synchronized String getDeviceId() {
        if (_deviceId == null) {
            String id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (Strings.isNullOrEmpty(id)) {
                SharedPreferences prefs = _context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
                id = prefs.getString(DEVICE_ID_KEY, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(DEVICE_ID_KEY, id).commit();
                }
            }
            _deviceId = id;
        }
        return _deviceId;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-T800".
     */
    public String getDeviceName() {
        String manufacturer = Strings.nullToEmpty(Build.MANUFACTURER);
        String model = Strings.nullToEmpty(Build.MODEL);
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    /**
     * The orientation the screen is in now: LANDSCAPE when the configuration says so, PORTRAIT
     * otherwise.
     */
    public Orientation getCurrentOrientation() {
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The device's natural orientation: the one the display has at rotation 0.
     */
    public Orientation getDefaultOrientation() {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        boolean wide = metrics.widthPixels > metrics.heightPixels;
        int rotation = getRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // A wide screen turned a quarter is tall at rotation 0, and the other way round.
        return (wide != rotated) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The display in portrait: the shorter side as width.
     */
    public Dimension getPortraitDisplaySpace() {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return new Dimension(Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The display in landscape: the longer side as width.
     */
    public Dimension getLandscapeDisplaySpace() {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return new Dimension(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Requests the activity orientation that the supported orientations allow: one orientation
     * for PORTRAIT_ONLY and LANDSCAPE_ONLY, free rotation for BOTH. With useSensor the single
     * orientations may also turn upside down and BOTH follows the sensor. NONE and null leave the
     * request as it is.
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations supportedOrientations, boolean useSensor) {
        if (supportedOrientations == null) {
            return;
        }
        int requested;
        switch (supportedOrientations) {
            case PORTRAIT_ONLY:
                requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case LANDSCAPE_ONLY:
                requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case BOTH:
                requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
            default:
                return;
        }
        DpsLog.d(DpsLogCategory.ACTIVITY, "Requesting orientation %d for %s", requested, supportedOrientations);
        activity.setRequestedOrientation(requested);
    }

    /**
     * Applies to the activity the android:screenOrientation that the manifest gives the launcher
     * activity, so the whole app keeps the lock the launcher declares. Nothing changes when the
     * launcher is not locked (unspecified) or cannot be found.
     */
    public void setOrientationFromManifestLock(Activity activity) {
        int orientation = getManifestLockOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Manifest locks orientation to %d", orientation);
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * The launcher activity's android:screenOrientation, or SCREEN_ORIENTATION_UNSPECIFIED.
     */
    int getManifestLockOrientation() {
        PackageManager packageManager = _context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(_context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No launcher activity found in the manifest");
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        try {
            return packageManager.getActivityInfo(launcher, 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, e);
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    private int getRotation() {
        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }

    private PackageInfo getPackageInfo() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.UTILS, e);
            return null;
        }
    }
}
