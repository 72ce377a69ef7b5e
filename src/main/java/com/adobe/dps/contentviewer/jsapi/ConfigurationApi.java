/*
 * Serves configuration data to JavaScript as "configurationService". The init payload reports the
 * application id, the marketing version and the viewer version. The only method answered,
 * "canOpenURL", replies asynchronously through sendUpdate with the supplied callbackId. The
 * ExternalIntentHandler decides whether a URL can be opened.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.net.Uri;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration api implementation
 *
 */
public class ConfigurationApi extends JsApiService {

	private DeviceUtils _deviceUtils;
	private ExternalIntentHandler _externalIntentHandler;

	@Inject
	public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
		_deviceUtils = deviceUtils;
		_externalIntentHandler = externalIntentHandler;
	}

	@Override
	public String getName() {
		return "configurationService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();

            // The three values are read once, when the init payload is built, so later changes are
            // not pushed.
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", update);
        } catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}

	@Override
	protected void call(final JsApiAction action) {
		try {
			String method = action.data.getString("method");
			if(method.equals("canOpenURL")){
				// getString throws when "url" or "callbackId" is missing, which sends the action
				// to the catch block. The emptiness check below therefore only catches empty
				// strings.
				String url = action.data.getString("url");
				String callbackId = action.data.getString("callbackId");

				if(Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(callbackId)){
					return;
				}

				// The reply has no "path" key; the page matches it to its request by callbackId
				// alone.
				JSONObject json = new JSONObject();
				JSONObject update = new JSONObject();
				update.put("callbackId", callbackId);
				update.put("urlCanBeOpened", canUrlBeOpened(url));
				json.put("update", update);
				sendUpdate(json);

			} else {
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}

		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	/**
	 * Returns false when parsing or the handler check throws, as well as when no handler accepts
	 * the URI.
	 */
	private boolean canUrlBeOpened(String url) {
		boolean openUrlResult = false;
		try {
			Uri uri = Uri.parse(url);
			openUrlResult = _externalIntentHandler.canHandleUri(uri);
		} catch (Exception e) {
		}

		return openUrlResult;
	}
}
