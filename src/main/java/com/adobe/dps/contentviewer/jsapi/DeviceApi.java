/*
 * Reports device and network facts to JavaScript as "deviceService". The init payload gathers the
 * device id and name, the OS release, whether purchasing is available, and the current
 * connectivity and network type. Activation subscribes to the network-changed signal. Each change
 * then pushes a fresh isOnline and networkType pair through sendUpdate.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.NetworkType;
import com.adobe.dps.contentviewer.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device api implementation
 *
 */
@Singleton
public class DeviceApi extends JsApiService {

	/**
	 * Each onActivate call replaces this field and adds the new handler to the signal.
	 */
	private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

	DeviceUtils _deviceUtils;
	NetworkUtils _networkUtils;
	PurchasingServiceFactory _purchasingServiceFactory;

	@Inject
	DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
		_deviceUtils = deviceUtils;
		_networkUtils = networkUtils;
		_purchasingServiceFactory = purchasingServiceFactory;
	}

	@Override
	public String getName() {
		return "deviceService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();

			JSONObject update = new JSONObject();
			json.put("path", getName());
			update.put("deviceId", _deviceUtils.getDeviceId());
			// For example, a release of "4.4" yields "Android 4.4".
			update.put("os", "Android " + Build.VERSION.RELEASE);
			update.put("deviceName", _deviceUtils.getDeviceName());
			// Purchasing counts as enabled whenever the factory returns a purchasing service at
			// all.
			update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
			update.put("isOnline", _networkUtils.isOnline());
			update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
			// The visitor id reuses the device id rather than a separate value.
			update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
			json.put("update", update);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}

	@Override
	public JSONObject onActivate(){
		_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			@Override
			public void onDispatch(NetworkInfo networkInfo) {
				JSONObject json = new JSONObject();
				JSONObject update = new JSONObject();
				// A null or disconnected NetworkInfo reports the UNKNOWN type and isOnline false.
				// Only a connected network has its type resolved.
				boolean isConnected = networkInfo != null && networkInfo.isConnected();

				try {
					update.put("networkType", isConnected ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
					update.put("isOnline", isConnected);
					json.put("update", update);
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
				// The update carries no "path" key. It is sent even if a put above failed, and in
				// that case the payload may lack fields.
				sendUpdate(json);
			}
		};
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

		return super.onActivate();
	}
}
