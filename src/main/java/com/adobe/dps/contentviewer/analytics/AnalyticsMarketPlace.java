/*
 * Store identifiers for analytics, each printing its label, with NONE printing an empty string.
 * Two static mappers pick a constant: one from an installer package name, the other from the
 * library Marketplace enum.
 */
package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.google.common.base.Strings;

public enum AnalyticsMarketPlace {
    AMAZON_STORE("amazonStore"),
    ANDROID_STORE("androidStore"),
    SAMSUNG_STORE("samsungStore"),
    OTHER_STORE("otherStore"),
    NONE("");

    /** Market Place String **/
    String _marketPlace;

    /** Enum Constructor **/
    AnalyticsMarketPlace(String marketPlace) {
        this._marketPlace = marketPlace;
    }

    /** Format Market Place in String **/
    @Override
    public String toString() {
        return _marketPlace;
    }


    // Maps the installer package name to a market place.
    public static AnalyticsMarketPlace getDistributionChannel(String installerPackageName) {
        // Uses prefix matching, so a package name that starts with a known store's package maps to
        // that store. Null or empty gives NONE, and any other name gives OTHER_STORE.
        if (Strings.isNullOrEmpty(installerPackageName))
            return AnalyticsMarketPlace.NONE;
        else if (installerPackageName.startsWith("com.android.vending"))
            return AnalyticsMarketPlace.ANDROID_STORE;
        else if (installerPackageName.startsWith("com.amazon.venezia"))
            return AnalyticsMarketPlace.AMAZON_STORE;
        else if (installerPackageName.startsWith("com.sec.android.app.samsungapps"))
            return AnalyticsMarketPlace.SAMSUNG_STORE;
        else
            return AnalyticsMarketPlace.OTHER_STORE;
    }

    /**
     * Unlike getDistributionChannel, a null or unlisted marketplace gives NONE, never OTHER_STORE.
     */
    public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace) {
        if (marketplace == Marketplace.GOOGLE) {
            return ANDROID_STORE;
        } else if (marketplace == Marketplace.AMAZON) {
            return AMAZON_STORE;
        } else if (marketplace == Marketplace.SAMSUNG) {
            return SAMSUNG_STORE;
        } else {
            return NONE;
        }
    }
}
