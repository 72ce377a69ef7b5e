/*
 * Static helpers that turn TrackEvent data into analytics strings: purchase product strings, page
 * names and byte-capped context strings. They also parse store price text into a bare amount, a
 * currency code or standard units. The orientation helpers fit a cached orientation to what a
 * folio supports. The methods share no state, and getEventContext relies on trim to cap each part
 * by UTF-8 length without splitting a character.
 */
package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsEventHelper {

    /**
     * Builds the products string for purchase events, null for any other event.
     */
    public static String getProductsString(TrackEvent event) {
        String productsString = null;
        if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START) || event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
            // Starts as "TYPE;ID". A marketplace appends ".label", and a completed purchase adds
            // ";units;price", giving for example "TYPE;ID.androidStore;1;2.99".
            productsString = String.format(Locale.US,
                    "%s;%s",
                    event.purchaseType,
                    event.productId);

            // The marketplace is skipped when it is null or its text is empty, so no stray dot is
            // added.
            if (event.marketplace!=null && !Strings.isNullOrEmpty(event.marketplace.toString()))
                productsString = String.format(Locale.US, "%s.%s",
                        productsString,
                        event.marketplace.toString());

            if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
                // A null price becomes empty, leaving the string ending in ";".
                productsString = String.format(Locale.US,
                        "%s;%d;%s",
                        productsString,
                        event.units,
                        Strings.nullToEmpty(event.price)
                );
            }
        }
        return productsString;
    }

    /**
     * Divides by one million and formats with up to six decimals and no grouping, so "2990000"
     * gives "2.99". DecimalFormat built without a locale uses the default locale's decimal
     * separator, and parseDouble throws on null or non-numeric text.
     */
    public static String getPriceFromPriceAmountMicros(String priceAmountMicros) {
        //Transform the price in micros to price in standard units (i.e.€, $,£)
        double priceInStdUnits = ((Double.parseDouble(priceAmountMicros))/1000000);
        DecimalFormat formatter = new DecimalFormat("#.######");
        return formatter.format(priceInStdUnits);
    }

    /**
     * This method tries to determine the Locale of a given formatted amount.
     *
     * @param formattedAmount formatted price
     * @return locale object for the given amount, app locale if no locale can be found matching the formatted amount
     */
    private static Locale getLocaleOfFormattedPrice(String formattedAmount) {
        // The app's configured locale is returned for null input and whenever no currency symbol
        // matches.
        Locale localLocale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        if (formattedAmount!=null) {
            // find the symbol and compare to the symbols of different locales
            String symbol = formattedAmount.replaceAll("[0-9.,\\s+]", "");
            for (Locale locale:NumberFormat.getAvailableLocales()) {
                 // A locale matches if its currency symbol equals the stripped text, either as
                 // shown in that locale or in the default locale. The first match in
                 // getAvailableLocales order wins, so a symbol shared by several currencies
                 // resolves to whichever locale comes first.
                 if (NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale).equals(symbol) ||
                        NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol().equals(symbol)) {
                    return locale;
                }
            }
            DpsLog.e(DpsLogCategory.ANALYTICS,"Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.",formattedAmount, localLocale.toString());
        }
        return localLocale;
    }

    /**
     * For null or unmatched input this is the currency of the app's locale.
     */
    public static String getCurrencyCodeFromFormattedPrice(String formattedAmount) {
        Locale locale = getLocaleOfFormattedPrice(formattedAmount);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        return  formatter.getCurrency().getCurrencyCode();
    }

    public static String getPriceFromFormattedPrice(String formattedAmount) {
        String price = null;
        if (formattedAmount!=null) {
            formattedAmount = formattedAmount.trim();
            // strip the currency symbol, whether it precedes or follows the amount
            String symbol = formattedAmount.replaceAll("[0-9.,\\s+]", "");
            // With no symbol left, for example in "2.99", indexOf("") is 0, so the whole trimmed
            // string is kept. The symbol is not found at all when its characters are split up, as
            // in "$2.99 USD".
            int symbolLoc = formattedAmount.indexOf(symbol);
            if (symbolLoc==0) {
                price = formattedAmount.substring(symbol.length()).trim();
            } else if (symbolLoc > 0) {
                price = formattedAmount.substring(0, symbolLoc).trim();
            } else {
                // the leftover characters are scattered, so keep only digits, dots and commas
                price = formattedAmount.replaceAll("[^0-9.,]", "");
            }
            // use "." as decimals delimiter
            price = price.replaceAll(",",".");
        }
        return  price;
    }

    /**
     * Forces the folio's only supported axis while keeping the current flipped state, so
     * PORTRAIT_FLIPPED on a LANDSCAPE_ONLY folio gives LANDSCAPE_FLIPPED. For any other support
     * value, currentOrientation is returned unchanged. It must be non-null in the two single-axis
     * cases.
     */
    public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations folioSupportedOrientation, AnalyticsOrientation currentOrientation) {
        AnalyticsOrientation retVal = currentOrientation;
        if (folioSupportedOrientation == SupportedOrientations.LANDSCAPE_ONLY) {
            if (currentOrientation.isFlipped()) {
                retVal = AnalyticsOrientation.LANDSCAPE_FLIPPED;
            } else {
                retVal = AnalyticsOrientation.LANDSCAPE;
            }
        } else if (folioSupportedOrientation == SupportedOrientations.PORTRAIT_ONLY) {
            if (currentOrientation.isFlipped()) {
                retVal = AnalyticsOrientation.PORTRAIT_FLIPPED;
            } else {
                retVal = AnalyticsOrientation.PORTRAIT;
            }
        }

        return retVal;
    }

    /**
     * eventTypes must hold at least one entry. For folio-related events the cached orientation is
     * refitted to the folio's supported orientations instead of being copied as is.
     */
    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent trackEventItem, TrackEvent cachedEvent) {
        trackEventItem.networkStatus = cachedEvent.networkStatus;
        if (TrackEventType.isFolioRelatedEvent(trackEventItem.eventTypes.get(0))) {
            trackEventItem.orientation = AnalyticsEventHelper.getOrientationForFolio(trackEventItem.folioSupportedOrientations, cachedEvent.orientation);
        } else {
            trackEventItem.orientation = cachedEvent.orientation;
        }
    }

    /**
     * The stack title, or the stack id when the title is missing, is only added after a folio
     * name, giving for example "Name | Folio | Stack".
     */
    public static String getOmniturePageName(TrackEvent event) {
        String pageName = event.getName();
        if (!Strings.isNullOrEmpty(event.folioName)) {
            pageName += " | " + event.folioName;

            if (!Strings.isNullOrEmpty(event.stackTitle)) {
                pageName += " | " + event.stackTitle;
            } else if (!Strings.isNullOrEmpty(event.stackId)) {
                pageName += " | " + event.stackId;
            }
        }

        return pageName;
    }

    // Builds a short context string; each part is trimmed to a maximum amount of UTF-8 bytes.
    public static String getEventContext(TrackEvent event) {
        String context = null;

        // Only the first event type names the context, so eventTypes must not be empty. A null or
        // empty short name makes the method return null.
        String eventType = event.eventTypes.get(0).getShortEventName();
        if (eventType != null && eventType.length() > 0) {
            // Byte caps are 10, 27, 25, 3 and 25. Each deeper part needs the one above it, so the
            // longest result is 90 bytes of parts plus four 3-byte separators, 102 bytes.
            context = trim(eventType, 10);
            boolean containsFolioTitle = false;
            if (!Strings.isNullOrEmpty(event.folioName)) {
                context += " | " + trim(event.folioName, 27);
                containsFolioTitle = true;
            }

            boolean containsStackTitle = false;
            if (containsFolioTitle) {
                if (!Strings.isNullOrEmpty(event.stackTitle)) {
                    context += " | " + trim(event.stackTitle, 25);
                    containsStackTitle = true;
                } else if (!Strings.isNullOrEmpty(event.stackId)) {
                    context += " | " + trim(event.stackId, 25);
                    containsStackTitle = true;
                }
            }

            if (containsStackTitle) {
                if (!Strings.isNullOrEmpty(event.screenId)) {
                    context += " | " + trim(event.screenId, 3);
                }

                if (!Strings.isNullOrEmpty(event.overlayName)) {
                    context += " | " + trim(event.overlayName, 25);
                }
            }
        }

        return context;
    }

    /**
     * Trims a string of the maximum amount of utf 8 characters
     *
     * @param str          string to be trimmed
     * @param maxUTF8Bytes maximum amount of bytes utf-8 encoded
     * @return the trimmed string, empty if UTF-8 is not supported
     */
    private static String trim(String str, int maxUTF8Bytes) {
        try {
            byte[] utf8 = str.getBytes("UTF-8");

            if (utf8.length > maxUTF8Bytes) {
                int b = 0;
                int c = 0;
                // Reads lead bytes: 0xxxxxxx is a one-byte character, 110xxxxx two, 1110xxxx
                // three, anything else four. b sums the byte lengths and c counts the characters
                // that fit. Because the whole string is longer than the cap, b passes the cap
                // before running off the array.
                while (true) {
                    if ((utf8[b] & 0x80) == 0) {
                        b += 1;
                    }
                    else if ((utf8[b] & 0xE0) == 0xC0) {
                        b += 2;
                    }
                    else if ((utf8[b] & 0xF0) == 0xE0) {
                        b += 3;
                    }
                    else {
                        b += 4;
                    }
                    // Stops before the character that would cross the cap. For "héllo" with cap 2,
                    // 'h' gives b=1, c=1, then 'é' brings b to 3, which is over 2, so "h" is kept.
                    if (b > maxUTF8Bytes) {
                        break;
                    }
                    c++;
                }
                // c counts code points, and offsetByCodePoints turns it into a UTF-16 index, so
                // surrogate pairs stay whole.
                str = str.substring(0, str.offsetByCodePoints(0, c));
            }
        } catch (UnsupportedEncodingException e) {
            // ignore and just return empty string.
            str = "";
        }
        return str;
    }

    // Event type ids whose data is persisted.
    public static boolean isPersistedData(int eventTypeId) {
        // A plain membership test against seven fixed ids; the order of the checks does not affect
        // the result.
        return (eventTypeId==2 ||
                eventTypeId==30 ||
                eventTypeId==18 ||
                eventTypeId==3 ||
                eventTypeId==33 ||
                eventTypeId==42 ||
                eventTypeId==25);
    }
}
