package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.AppHarness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.dps.contentviewer.foliomodel.TargetDimension;

import java.util.Collection;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings file the app ships (raw resource 0x7f050000) as LocalSettingsReader reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippedSettingsTest {

    @Test
    public void selectsGooglePlayWithSubscriptionAndLocalEndpoints() {
        Map<String, Object> settings = new LocalSettingsReader(RuntimeEnvironment.getApplication()).getSettings();

        // The last store element wins, so Amazon's subscription product does not select Amazon.
        assertEquals("GooglePlay", settings.get("Marketplace"));
        assertFalse(((String) settings.get("Marketplace/Amazon/DefaultSubscription")).isEmpty());

        for (String key : new String[] {"ConfigurationServiceOrigin", "FulfillmentOrigin", "FulfillmentEdge",
                "EntitlementOrigin", "DirectEntitlement", "LoggingService"}) {
            String url = (String) settings.get("Endpoints/" + key);
            assertTrue(key + " = " + url, url.startsWith("http://localhost:" + AppHarness.PORT + "/"));
        }
        // DirectEntitlementService unboxes this setting.
        assertEquals("2", settings.get("Endpoints/DirectEntitlementVersion"));
        // No AccountId: Content Viewer mode (sign-in item and library info view shown).
        assertFalse(settings.containsKey("AccountId"));
        assertEquals("true", settings.get("Analytics/ShowOptInDialog"));

        @SuppressWarnings("unchecked")
        Collection<TargetDimension> renditions = (Collection<TargetDimension>) settings.get("SupportedRenditions");
        assertEquals(5, renditions.size());
    }
}
