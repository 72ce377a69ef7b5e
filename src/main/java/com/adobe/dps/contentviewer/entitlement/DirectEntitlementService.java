/*
 * Performs the direct-entitlement sign-in. It checks the credentials and builds query parameters,
 * plus an XML body for endpoint version 2. It then opens a connection to the configured server's
 * SignInWithCredentials path and hands a successful reply to DirectEntitlementParser. Problems
 * that stop a request from being sent are logged and reported through a default
 * DirectEntitlementResponse. Connection and parse exceptions propagate to the caller.
 */
package com.adobe.dps.contentviewer.entitlement;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService {
		
	/**
	 * Collaborators are set once in the constructor and kept for the service's lifetime.
	 */
	private SettingsService _settingsService;
	private HttpUtils _httpUtils;
	private DeviceUtils _deviceUtils;
	private DirectEntitlementParser _xmlParser;
	
	@Inject
	public DirectEntitlementService(
			SignalFactory signalFactory,
			HttpUtils httpUtils,
			SettingsService settingsService,
			DeviceUtils deviceUtils,
			DirectEntitlementParser xmlParser) {
	
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_xmlParser = xmlParser;
		
	}
	
	/**
	 * Submits a sign-in request to the specified direct entitlement server and 
	 * returns the response.
	 * @throws Exception 
	 */
	public DirectEntitlementResponse getToken(final String username, final String password) throws Exception {
		HttpURLConnection connection = null;
		DirectEntitlementResponse result = new DirectEntitlementResponse();
		
		// check for input parameters
		if (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
			// Null or empty credentials return the default response, with code -1 and no token,
			// without any network call.
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
			return result;
		}		
		
		String method = "GET";
		String payload = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// This setting decides where the credentials go. Version 1 sends them as query parameters
		// on a GET, and version 2 sends them as an XML body on a POST. Any other value adds
		// neither, so the request carries only the app and device parameters.
		int directEntitlementEndpointVersion = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
        
        if (directEntitlementEndpointVersion == 1) {
        	// Username and password values go in the querystring for v1.. 
        	params.add(new BasicNameValuePair("emailAddress", username));
        	params.add(new BasicNameValuePair("password", password));
        } else if (directEntitlementEndpointVersion == 2) {
        	// ..but will go in the body (as an XML document) for v2.
			method = "POST";
			payload = _xmlParser.createCredentialsPayload(username, password);
        }
        
        // app id, version, and device id are in the query string in both versions
        params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
        // The app id, app version and device id parameters are added for every version, after any
        // credential parameters.
        params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
        params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
			
        try 
        {
	    	String directEntitlementServerUrl = _settingsService.getString("Endpoints/DirectEntitlement");
	    	// Without a configured server URL no connection is made, and the default response is
	    	// returned.
	    	if( !Strings.isNullOrEmpty(directEntitlementServerUrl) ) {
				
	    		List<Header> headers = new ArrayList<Header>();
	    		headers.add(new BasicHeader("Accept", "application/xml"));

	    		String serviceUrl = UriUtils.combinePathParts(directEntitlementServerUrl, "/SignInWithCredentials");
				// The request asks for an XML reply and declares an XML content type to match the
				// version 2 body.
				connection = _httpUtils.createConnection(serviceUrl, params, payload, headers, "application/xml", method, 0L);
				// A null connection is logged and leaves the default response in place.
				if(connection != null) {
					connection.connect();
					int responseCode = connection.getResponseCode();
					// check status code
					if(HttpUtils.isHttpSuccessful(responseCode)) {
				    	// parse response and return a Response object.
						result = _xmlParser.parseSignInResponse(connection.getInputStream());
					} else {
						// Non-success codes are recorded with no token. This lets callers tell a
						// rejected request apart from one that was never sent, which keeps code
						// -1.
						result.httpResponseCode = responseCode;
						// report failure
						DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", responseCode);
					}
				} else {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", directEntitlementServerUrl);
				}
			} else {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
			}
        } finally {
    		// Disconnect runs even when connect, getResponseCode or parsing throws.
    		if(connection != null) 
    			connection.disconnect();
    	}
		
		// Ensures the caller always receives a non-null response.
		return (result != null) ? result : new DirectEntitlementResponse();
	}

}
