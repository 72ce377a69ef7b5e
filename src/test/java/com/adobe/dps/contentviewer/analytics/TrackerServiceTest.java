package com.adobe.dps.contentviewer.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The opt-in switch: events reach the log only while usage tracking is enabled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerServiceTest {
    private TrackerService _trackerService;

    @Before
    public void setUp() {
        _trackerService = new TrackerService(RuntimeEnvironment.getApplication(), new SignalFactory(),
                new AnalyticsAppStartCloseMonitor());
        ShadowLog.clear();
    }

    private void readFolio() {
        _trackerService.setFolio("F1", "issue1", PurchaseType.FREE, null, null, SupportedOrientations.BOTH);
        _trackerService.setArticleInformation("Intro", false, 0, LayoutType.HORIZONTAL);
        _trackerService.trackFolioContentView(0);
        _trackerService.trackFolioEndOfArticleReached();
    }

    private List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
            if (item.msg.startsWith("event=")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void enabledTrackingLogsTheReadingEvents() {
        _trackerService.setTrackerEnabled(true);
        readFolio();
        List<String> events = events();
        assertEquals(4, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("event=Folio View | page=Folio View | F1"));
        assertTrue(events.get(1), events.get(1).startsWith("event=Article View | page=Article View | F1 | Intro"));
        assertTrue(events.get(2), events.get(2).contains("screen=0"));
        assertTrue(events.get(3), events.get(3).startsWith("event=End Of Article"));
    }

    @Test
    public void disabledTrackingLogsNothingAndSignalsTheChange() {
        final List<Boolean> changes = new ArrayList<Boolean>();
        Signal.Handler<Boolean> handler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean enabled) {
                changes.add(enabled);
            }
        };
        _trackerService.getTrackerEnabledSignal().add(handler);
        _trackerService.setTrackerEnabled(true);
        _trackerService.setTrackerEnabled(false);
        readFolio();
        assertEquals(0, events().size());
        assertEquals(false, _trackerService.getTrackerEnabled());
        assertEquals(2, changes.size());
        assertEquals(Boolean.FALSE, changes.get(1));
    }
}
