/*
 * Receives analytics actions from JavaScript under the bridge name "analyticsService" and turns
 * them into TrackerService calls. Each action's data must hold a "method" string and an "event"
 * object that contains a "variables" object. Purchase start and purchase complete become folio
 * purchase events. A custom event is first mapped from its "analyticsEvent" name to one of ten
 * custom event types. The init payload carries only the service path.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.analytics.PurchaseType;
import com.adobe.dps.contentviewer.analytics.TrackEventType;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics api with the unique function to call native analytics on native side
 *
 */
@Singleton
public class AnalyticsApi extends JsApiService {

	/**
	 * Receives every tracking call made by call; it is set once by the injected constructor.
	 */
	TrackerService _trackerService;

	@Inject
	AnalyticsApi(TrackerService trackerService){
		_trackerService = trackerService;
	}

	@Override
	public String getName() {
		return "analyticsService";
	}

	@Override
	protected JSONObject getInitJson() {
		// Yields {"path":"analyticsService"}. If building it throws, the result is null.
		JSONObject json = null;
		try{
			json = new JSONObject();
			json.put("path", getName());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}

	@Override
	protected void call(final JsApiAction action) {
		try{
			// getString and getJSONObject throw on a missing key. So an action without "event" or
			// "variables" is logged by the catch below, even when its method is unknown, and it
			// never reaches the unsupported-method warning.
			String method = action.data.getString("method");

			JSONObject event = action.data.getJSONObject("event");
			JSONObject variables = event.getJSONObject("variables");

			// optString returns "" for an absent key, so missing variables reach the tracker as
			// empty strings, not null. Purchase start passes "" where purchase complete passes
			// purchasePrice.
			if(method.equals("trackPurchaseStart")){
				_trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
						PurchaseType.fromString(variables.optString("entitlementCategory")),
						variables.optString("productId"),
						"",
						variables.optString("folioManifestId"),
						"",
						null,
						null,
						variables.optString("screenId"),
						variables.optString("stackId"),
						variables.optString("stackTitle"),
						variables.optString("customVariable1"),
						variables.optString("customVariable2"),
						variables.optString("customVariable3"),
						variables.optString("customVariable4"),
						variables.optString("customVariable5"),
						variables.optString("customVariable6"),
						variables.optString("customVariable7"),
						variables.optString("customVariable8"),
						variables.optString("customVariable9"),
						variables.optString("customVariable10")
				);
			} else if(method.equals("trackPurchaseComplete")){
				// Identical to the start case except for the event type and the sixth argument.
				// Here that argument is the page's purchasePrice.
				_trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
						PurchaseType.fromString(variables.optString("entitlementCategory")),
						variables.optString("productId"),
						"",
						variables.optString("folioManifestId"),
						variables.optString("purchasePrice"),
						null,
						null,
						variables.optString("screenId"),
						variables.optString("stackId"),
						variables.optString("stackTitle"),
						variables.optString("customVariable1"),
						variables.optString("customVariable2"),
						variables.optString("customVariable3"),
						variables.optString("customVariable4"),
						variables.optString("customVariable5"),
						variables.optString("customVariable6"),
						variables.optString("customVariable7"),
						variables.optString("customVariable8"),
						variables.optString("customVariable9"),
						variables.optString("customVariable10")
				);
			} else if(method.equals("trackCustomEvent")){
				// The custom event name is read from "event", not from "variables". An
				// unrecognised name yields null, and the action is dropped with no log.
				TrackEventType eventType = getCustomEventType(event.optString("analyticsEvent"));
				if(eventType != null){
					_trackerService.trackCustom(eventType,
							variables.optString("productId"),
							variables.optString("folioManifestId"),
							variables.optString("purchasePrice"),
							variables.optString("screenId"),
							variables.optString("stackId"),
							variables.optString("stackTitle"),
							variables.optString("customVariable1"),
							variables.optString("customVariable2"),
							variables.optString("customVariable3"),
							variables.optString("customVariable4"),
							variables.optString("customVariable5"),
							variables.optString("customVariable6"),
							variables.optString("customVariable7"),
							variables.optString("customVariable8"),
							variables.optString("customVariable9"),
							variables.optString("customVariable10"));
				}
			} else {
				// Reached for any method name other than the three handled above. The action is
				// only logged.
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}

		} catch(JSONException e){
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	/**
	 * Maps the exact, case-sensitive names "customEvent1" through "customEvent10" onto
	 * CUSTOM_EVENT1 through CUSTOM_EVENT10. For example, "customEvent3" gives CUSTOM_EVENT3, while
	 * "CustomEvent3", "" or null all give null.
	 */
	private TrackEventType getCustomEventType(final String analyticsEvent){
		TrackEventType eventType = null;
		if(analyticsEvent != null){
			if(analyticsEvent.equals("customEvent1")){
				eventType = TrackEventType.CUSTOM_EVENT1;
			} else if(analyticsEvent.equals("customEvent2")){
				eventType = TrackEventType.CUSTOM_EVENT2;
			} else if(analyticsEvent.equals("customEvent3")){
				eventType = TrackEventType.CUSTOM_EVENT3;
			} else if(analyticsEvent.equals("customEvent4")){
				eventType = TrackEventType.CUSTOM_EVENT4;
			} else if(analyticsEvent.equals("customEvent5")){
				eventType = TrackEventType.CUSTOM_EVENT5;
			} else if(analyticsEvent.equals("customEvent6")){
				eventType = TrackEventType.CUSTOM_EVENT6;
			} else if(analyticsEvent.equals("customEvent7")){
				eventType = TrackEventType.CUSTOM_EVENT7;
			} else if(analyticsEvent.equals("customEvent8")){
				eventType = TrackEventType.CUSTOM_EVENT8;
			} else if(analyticsEvent.equals("customEvent9")){
				eventType = TrackEventType.CUSTOM_EVENT9;
			} else if(analyticsEvent.equals("customEvent10")){
				eventType = TrackEventType.CUSTOM_EVENT10;
			}
		}

		return eventType;
	}
}
