/*
 * Exposes authentication state to JavaScript as "authenticationService". Activation subscribes to
 * the provider's authentication-changed signal. When the provider is an EntitlementService, it
 * also subscribes to the token-changed signal, and both handlers push update payloads through
 * sendUpdate. The init payload reports the current state. The "displaySignIn" method opens sign-in
 * on the library screen.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.app.Activity;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authentication api implementation
 *
 */
@Singleton
public class AuthenticationApi extends JsApiService {

	/**
	 * Each onActivate call creates a new handler and adds it to the signal.
	 */
	private Signal.Handler<Boolean> _authenticationChangedHandler = null;
	private Signal.Handler<String> _tokenChangedHandler = null;

	private AuthenticationProvider _authenticationProvider;

	@Inject
	AuthenticationApi(AuthenticationProvider authenticationProvider){
		_authenticationProvider = authenticationProvider;
	}

	@Override
	public String getName(){
		return "authenticationService";
	}

	@Override
	public JSONObject onActivate(){

		// Sends isUserAuthenticated, userName and token with a null path, which leaves no "path"
		// key in the payload.
		_authenticationChangedHandler = new Signal.Handler<Boolean>() {

			@Override
			public void onDispatch(Boolean isAuthenticated) {
				try {
					sendUpdate(getUpdateJson(null, isAuthenticated));
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
			}
		};
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

		// Tokens and user names come only from EntitlementService, so other providers get no token
		// subscription.
		if(_authenticationProvider instanceof EntitlementService){
			_tokenChangedHandler = new Signal.Handler<String>() {
				@Override
				public void onDispatch(String token) {
					try {
						// The token update passes a null authentication flag, so only "token" is
						// sent; isUserAuthenticated and userName are left out.
						sendUpdate(getTokenUpdateJson(null));
					} catch (JSONException e) {
						DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
					}
				}
			};
			((EntitlementService)_authenticationProvider).getTokenChangedChangedSignal().add(_tokenChangedHandler);
		}

		return super.onActivate();
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = null;
		try{
			// The init payload is the same update as the change handler sends, but its path is the
			// service name.
			json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
		return json;
	}

	@Override
	protected void call(final JsApiAction action) {
		try {
			String method = action.data.getString("method");

			// Any other method name is ignored without a log. Sign-in is shown only when the user
			// is not authenticated and the current activity is a LibraryActivity.
			if(method.equals("displaySignIn")){
				if(!_authenticationProvider.isAuthenticated()){
					final Activity currentActivity = MainApplication.getCurrentActivity();
					if (currentActivity instanceof LibraryActivity) {
						// Android view work must run on the UI thread, so showAuthentication is
						// posted to the activity.
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((LibraryActivity) currentActivity).showAuthentication();
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	private JSONObject getTokenUpdateJson(final String path) throws JSONException {
		return getUpdateJson(path, null);
	}

	/**
	 * Builds {"path":path,"update":{...}}. The token is always included, with "" when it is
	 * absent. The flag and userName are added only when isAuthenticated is non-null. For example,
	 * with a non-entitlement provider and false, the result is
	 * {"update":{"isUserAuthenticated":false,"userName":"","token":""}}, because org.json's put
	 * with a null value adds no key.
	 */
	private JSONObject getUpdateJson(final String path, final Boolean isAuthenticated) throws JSONException {
		JSONObject ret = new JSONObject();
		JSONObject update = new JSONObject();
		String token = null;
		String userName = null;
		if(_authenticationProvider instanceof EntitlementService){
			EntitlementService entitlementService = (EntitlementService) _authenticationProvider;
			token = entitlementService.getToken();
			userName = entitlementService.getUserName();
		}
		ret.put("path", path);
		if(isAuthenticated != null) {
			update.put("isUserAuthenticated", isAuthenticated);
			update.put("userName", userName == null ? "" : userName);
		}
		update.put("token", token == null ? "" : token);
		ret.put("update", update);
		return ret;
	}
}
