/*
 * Classifies an Android NetworkInfo into three coarse kinds. Each kind carries a lowercase name,
 * which toString returns in place of the constant name.
 */
package com.adobe.dps.contentviewer.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    String _jsName;

    NetworkType(String jsName) {
        _jsName = jsName;
    }

    @Override
    public String toString() {
        // Returns the lowercase name; for example, WIFI prints as "wifi".
        return _jsName;
    }

    public static NetworkType getNetworkType(NetworkInfo networkInfo) {
        // No active network info yields UNKNOWN.
        if (networkInfo == null) {
            return UNKNOWN;
        }

        // Every mobile variant maps to MOBILE, and WiMAX counts as WIFI; any other type, such as
        // Ethernet or Bluetooth, gives UNKNOWN.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return MOBILE;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return WIFI;
            default:
                return UNKNOWN;
        }
    }
}
