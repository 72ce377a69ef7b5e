package com.adobe.dps.contentviewer.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.adobe.dps.contentviewer.MainApplication;

import java.util.Locale;

/**
 * Handles writing non-crash messages to the Android logcat log.
 * All LogCat log messages are filtered based on a <code>DpsLogCategory</code> object.
 * 
 */

public final class DpsLog {

    /* methods that take a format string */
    
    public static void v(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
        }
    }
    
    public static void d(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
        }
    }
    
    public static void e(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            // Arguments are formatted only when the category is enabled, so disabled categories
            // cost no formatting.
            Log.e(category.getTag(), createFormattedString(format, args));
        }
    }
    
    public static void i(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void wtf(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args));
        }
    }
    
    public static void w(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args));
        }
    }

    /* methods that take a Throwable and a format string */

    public static void v(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
        }
    }
    
    public static void d(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
        }
    }

    public static void e(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(format, args), ex);
        }
    }

    public static void i(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(format, args), ex);
        }
    }

    public static void wtf(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args), ex);
        }
    }
    
    public static void w(DpsLogCategory category, Throwable ex, String format, Object... args) {
        if(category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args), ex);
        }
    }

    /* w() method that only takes a Throwable */

    public static void w(DpsLogCategory category, Throwable ex) {
        if(category.isEnabled()) {
            Log.w(category.getTag(), ex);
        }
    }

    /* e() method that takes a Throwable */

    public static void e(DpsLogCategory category, Throwable ex) {
        if (category.isEnabled()) {
            // An empty message is passed because this overload of Log.e takes both a message and a
            // throwable.
            Log.e(category.getTag(), "", ex);
        }
    }

    /**
     * Write to the log and display the log by the means of a toast.
     */
    public static void toast(DpsLogCategory category, String format, Object... args) {
        // Unlike the other methods, this one tolerates a null category and simply returns.
        if (category == null || !category.isEnabled()) {
            return;
        }
        String message = null;
        if (format != null) {
            message = createFormattedString(format, args);
        }

        Log.w(category.getTag(), message);

        if (message != null) {
            // Toast.makeText needs a thread with a Looper, so this should be called from the main
            // thread.
            Toast toast = Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * private default constructor
     */
    private DpsLog() {
    }

    /**
     * Helper method to create message suitable for passing to logcat.
     * Returns the exception's text if formatting fails.
     */
    private static String createFormattedString(String format, Object... args) {
        String retVal;

        try {
            // Locale.US keeps output the same on every device, e.g. 1.5 is not written as 1,5
            // under a German locale.
            retVal = String.format(Locale.US, format, args);
        }
        catch(Exception ex) {
            // A bad format, a null format or mismatched arguments logs the exception text instead
            // of throwing from a logging call.
            retVal = ex.toString();
        }
        return retVal;
    }
}
