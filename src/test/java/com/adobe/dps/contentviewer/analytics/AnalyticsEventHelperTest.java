/*
 * Checks the static naming helpers of AnalyticsEventHelper with TrackEvents built by event(),
 * covering page names, event contexts trimmed to per-part UTF-8 byte limits, and reading a price
 * back from a locale-formatted string.
 */
package com.adobe.dps.contentviewer.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.NumberFormat;
import java.util.Locale;

/** The naming rules of page names and event contexts. */
public class AnalyticsEventHelperTest {

    /**
     * Sets only the folio, stack title, stack id and screen fields; every other field of the event
     * keeps its default.
     */
    private static TrackEvent event(TrackEventType type, String folio, String stackTitle, String stackId, String screen) {
        TrackEvent event = new TrackEvent(type);
        event.folioName = folio;
        event.stackTitle = stackTitle;
        event.stackId = stackId;
        event.screenId = screen;
        return event;
    }

    @Test
    public void pageNameNeedsAFolioAndPrefersTheStackTitle() {
        assertEquals("Content View | F1 | Intro",
                AnalyticsEventHelper.getOmniturePageName(event(TrackEventType.FOLIO_CONTENT_VIEW, "F1", "Intro", "3", null)));
        assertEquals("Content View | F1 | 3",
                AnalyticsEventHelper.getOmniturePageName(event(TrackEventType.FOLIO_CONTENT_VIEW, "F1", null, "3", null)));
        assertEquals("Content View",
                AnalyticsEventHelper.getOmniturePageName(event(TrackEventType.FOLIO_CONTENT_VIEW, null, "Intro", "3", null)));
    }

    @Test
    public void contextTrimsEachPartToItsUtf8ByteLimit() {
        // Worked trim: the 31-byte folio keeps its first 27 characters; each é of the stack is 2
        // bytes, so 12 of them (24 bytes) fit under the 25-byte limit while 13 (26 bytes) would
        // not; the screen id 12345 appears as 123.
        String folio = "0123456789012345678901234567890";     // 31 bytes, limit 27
        String stack = "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9"; // 30 bytes, limit 25
        assertEquals("View | 012345678901234567890123456 | " + stack.substring(0, 12) + " | 123",
                AnalyticsEventHelper.getEventContext(event(TrackEventType.FOLIO_CONTENT_VIEW, folio, stack, null, "12345")));
        // The screen needs a stack, and events without a short name have no context.
        assertEquals("View | F1", AnalyticsEventHelper.getEventContext(event(TrackEventType.FOLIO_CONTENT_VIEW, "F1", null, null, "2")));
        assertNull(AnalyticsEventHelper.getEventContext(event(TrackEventType.FOLIO_DOWNLOAD_START, "F1", null, null, null)));
    }

    @Test
    public void priceWithNoBreakSpacesApartFromTheSymbolIsRead() {
        // "1 234,56 €": the grouping and the space before the euro sign are no-break spaces.
        assertEquals("1234.56", AnalyticsEventHelper.getPriceFromFormattedPrice(NumberFormat.getCurrencyInstance(Locale.FRANCE).format(1234.56)));
    }
}
