/*
 * Fetches the viewer-role endpoint map from a remote configuration service over HTTP and has
 * ConfigXmlParser turn the XML reply into name/URL pairs. getViewerRoleEndpoints always returns a
 * ViewerRoleResponse. After an I/O or parse failure, a 304 reply or any other non-success status,
 * that response keeps its null date and an empty map. _hasRetrievedEndpoints becomes true after
 * the first successful parse and is never reset.
 */
package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.configuration.exceptions.ConfigParserException;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
class ConfigService {

	private ConfigXmlParser _configParser;
	private HttpUtils _httpUtils;
	private boolean _hasRetrievedEndpoints = false;

	@Inject
	public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils) {
		_configParser = configParser;
		_httpUtils = httpUtils;
	}

	public boolean hasRetrievedEndpoints() {
		return _hasRetrievedEndpoints;
	}

	public ViewerRoleResponse getViewerRoleEndpoints(String configServiceBaseUrl, String userAuthToken,
				String integratorId, String lastModifiedDate) {

		HttpURLConnection connection = null;
		ViewerRoleResponse response = new ViewerRoleResponse();

		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("role", "viewer"));
		// role=viewer is always sent, while integratorId is added only when it is non-empty.
		if (!Strings.isNullOrEmpty(integratorId)) {
			queryParams.add(new BasicNameValuePair("integratorId", integratorId));
		}
		
		try {
			// The path is versioned: with token abc the URL becomes base/1/accounts/abc, and
			// without a token it is just base/1.
			String url = configServiceBaseUrl + "/1";
			if (!Strings.isNullOrEmpty(userAuthToken)) {
				url += "/accounts/" + userAuthToken;
			}
			connection = _httpUtils.createConnection(url, queryParams);
			if (connection != null) {
				// Read timeout is 5000 ms; a stalled read raises an IOException, which is logged
				// below.
				connection.setReadTimeout(5000);
	
				// Sends the date from an earlier reply so the server can answer 304 instead of
				// resending unchanged data.
				if (!Strings.isNullOrEmpty(lastModifiedDate)) {
					connection.setRequestProperty("If-Modified-Since", lastModifiedDate);
				}
				
				connection.connect();
				
				int responseCode = connection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					response.lastModifiedDate = connection.getHeaderField("Last-Modified");
					response.endpoints = _configParser.parseViewerRoles(connection.getInputStream());
					_hasRetrievedEndpoints = true;
				} else if (HttpURLConnection.HTTP_NOT_MODIFIED == responseCode) {
					DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, but data has not changed since we last checked.");
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		} catch (ConfigParserException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Result holder whose defaults mean nothing new arrived; lastModifiedDate carries the
	 * Last-Modified header for use in a later If-Modified-Since request.
	 */
	class ViewerRoleResponse {
		String lastModifiedDate = null;
		Map<String, String> endpoints = new HashMap<String, String>(0);
	}

}
