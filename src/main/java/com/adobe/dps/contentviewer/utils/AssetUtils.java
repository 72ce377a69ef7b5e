package com.adobe.dps.contentviewer.utils;

import android.content.Context;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class to work with our app assets.
 */
@Singleton
public class AssetUtils {
    private Context _context;

    @Inject
    public AssetUtils(Context context) {
        _context = context;
    }

    /**
     * Checks for index.html in the assets\banner folder.
     * 
     * @return true if the index.html is present on the assets\banner.
     */
    public boolean evaluateBannerAvailability() {
        try {
            // get all different banners
            for (String path : _context.getAssets().list("banner")) {
                if ("index.html".equals(path)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A read failure is logged and treated as no banner rather than thrown.
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
        }
        return false;
    }

    /**
     * Evaluates existence of HTML library in assets.
     * @return true if the index.html is present on the assets\library.
     */
    public boolean isHtmlLibraryAvailable() {
        try {
            // Same rule as the banner check, applied to the library folder. An empty folder gives
            // false.
            return Arrays.asList(_context.getAssets().list("library")).contains("index.html");
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
        }
        return false;
    }
}
