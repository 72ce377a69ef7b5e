package com.adobe.dps.contentviewer.purchasing;

import com.adobe.dps.contentviewer.utils.DpsActivity;

/**
 * Base of the activities a purchase can be started from (FolioPurchase hands it to the
 * purchasing service). As a DpsActivity it becomes MainApplication's current activity.
 */
public class PurchasingActivity extends DpsActivity {
}
