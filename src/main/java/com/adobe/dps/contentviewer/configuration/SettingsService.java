/*
 * Serves viewer settings loaded from a LocalSettingsReader, with the endpoint entries replaced by
 * values fetched from a configuration service. The constructor loads the local map and then
 * fetches in one of two ways: on the background executor if the device is online, or later, when a
 * network-change signal reports the device online. getString can also run the same refresher
 * synchronously on the caller's thread while endpoints have not yet been retrieved. A successful
 * refresh rewrites every mapped endpoint entry in _settings and unregisters the network handler.
 * The typed getters all parse the string from getString, so they share its refresh side effect.
 */
package com.adobe.dps.contentviewer.configuration;

import android.net.NetworkInfo;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *	Exposes service for retrieving local settings values, with endpoints
 *	optionally overridden by the configuration service.
 */
@Singleton
public class SettingsService {

    private Map<String, Object> 			_settings;
    private ConfigService						_configService;
    private LocalSettingsReader 			_localSettingsReader;
    private BackgroundExecutor 				_backgroundExecutor;
    private NetworkUtils					_networkUtils;
    /**
     * Keys are local setting names. Values are the names under which the configuration service
     * returns the matching endpoint.
     */
    static Map<String, String> _endpointMap = new HashMap<String, String>();
    static {
        _endpointMap.put("Endpoints/DirectEntitlement", "external_signin");
        _endpointMap.put("Endpoints/DirectEntitlementVersion", "external_signin_version");
        _endpointMap.put("Endpoints/ExplodedContentService","exploded_content");
        _endpointMap.put("Endpoints/FulfillmentEdge", "edge");
        _endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
        _endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
        _endpointMap.put("Endpoints/LoggingService", "logging");
    }

    private Runnable _endpointSettingsRefresher = new Runnable() {

        // The method is synchronized so that the background run and a synchronous run from
        // getString cannot both request endpoints at once. The repeated hasRetrievedEndpoints
        // check makes the second caller skip the request. The three getString calls here use keys
        // that are not in _endpointMap, so they cannot trigger this refresher again.
        public synchronized void run() {
            if (_configService.hasRetrievedEndpoints() == false)
            {
                ConfigService.ViewerRoleResponse vrResponse = _configService.getViewerRoleEndpoints(
                                                    getString("Endpoints/ConfigurationServiceOrigin"),
                                                    getString("AccountId"),
                                                    getString("IntegratorId"),
                                                    null);

                if (_configService.hasRetrievedEndpoints())
                {
                    DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : Apply configuration from service: ");
                    for (Map.Entry<String, String> e : _endpointMap.entrySet())
                    {
                        DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : " + e.getKey() + " : " + vrResponse.endpoints.get(e.getValue()));
                        String path = vrResponse.endpoints.get(e.getValue());
                        // When a local value exists, it keeps its path but takes its scheme, host,
                        // port and base path from the service value. When no local value exists,
                        // the service value is stored unchanged.
                        if (_settings.containsKey(e.getKey()))
                        {
                            path = replaceRootPath(path, _settings.get(e.getKey()).toString());
                        }
                        _settings.put(e.getKey(), path);
                    }
                    // this will call the above runnable again. Need to remove it to prevent infinitely looking loop
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                }
            }
        }
    };


    /**
     * Builds a URL from the protocol, host, port and path of target, followed by the path of
     * resource; the query and fragment of both are dropped. For example, target path /base and
     * resource path /api give /base/api on the target's host. If either string fails to parse,
     * resource is returned unchanged.
     */
    private String replaceRootPath (String target, String resource)
    {
        URL url, originalURL;
        String replacedPath = resource;

        try {
            url = new URL (target);
        }
        catch ( java.net.MalformedURLException ne ) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + target);
            return replacedPath;
        }

        try {
            originalURL = new URL (resource);
        }
        catch ( java.net.MalformedURLException ne ) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + resource);
            return replacedPath;
        }

        try {
            URL resultURL = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath() + originalURL.getPath());
            replacedPath = resultURL.toString();
        }
        catch ( MalformedURLException e ) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
            // If composition fails, the result falls back to the service URL alone.
            replacedPath = url.toString();
        }
        return replacedPath;
    }

    /**
     * The handler stays registered across network changes until a refresh succeeds, so each change
     * seen while online schedules another attempt.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
        @Override
        public void onDispatch(NetworkInfo networkInfo) {
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            }
        }
    };

    @Inject
    public SettingsService(ConfigService configService, LocalSettingsReader localSettingsReader,
                           BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils) {
        _configService = configService;
        _localSettingsReader = localSettingsReader;
        _backgroundExecutor = backgroundExecutor;
        _networkUtils = networkUtils;
        // The settings must be loaded before the getString call below, because getString reads
        // _settings.
        _settings = _localSettingsReader.getSettings();

        // If the config-service origin is absent or empty, no fetch happens and the local endpoint
        // values are used as they are.
        if (!Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin")))
        {
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            } else {
                _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
            }
        }
        else
        {
            DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
        }
    }

    public String getString(String key) {
        // based on the key to give a try with different endpoint split / retrieve the endpoint
        if (_endpointMap.containsKey(key) && !Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin")))
        {
            if (!_configService.hasRetrievedEndpoints() && _networkUtils.isOnline())
            {
                // This runs on the calling thread, so a read of an endpoint key can block on the
                // network request.
                _endpointSettingsRefresher.run();
            }
        }

        // Returns null for a missing key. A stored value that is not a String, such as
        // SupportedRenditions, throws ClassCastException.
        return (String)_settings.get(key);
    }

    public Integer getInteger(String key) {
        Integer result = null;
        String stringVal = getString(key);
        if (stringVal != null) {
            // tryParse returns null instead of throwing: "12" gives 12, while "1.5" or an
            // out-of-range value gives null.
            result = Ints.tryParse(stringVal);
        }
        return result;
    }

    public Float getFloat(String key) {
        Float result = null;
        String stringVal = getString(key);
        if (stringVal != null) {
            result = Floats.tryParse(stringVal);
        }
        return result;
    }

    public Boolean getBoolean(String key) {
        Boolean result = null;
        String stringVal = getString(key);
        if (stringVal != null) {
            // The match ignores case, so "TRUE" gives true, and any other text such as "yes" gives
            // null.
            if ("true".equalsIgnoreCase(stringVal)) {
                result = true;
            } else if ("false".equalsIgnoreCase(stringVal)) {
                result = false;
            }
        }
        return result;
    }


    public Marketplace getMarketplace() {
        Marketplace m;
        try {
            // If the key is missing, getString returns null and equals throws, which the catch
            // below turns into NONE. The matching is case-sensitive.
            if (this.getString("Marketplace").equals("GooglePlay")) {
                m = Marketplace.GOOGLE;
            } else if (this.getString("Marketplace").equals("Samsung")) {
                m = Marketplace.SAMSUNG;
            } else {
                m = Marketplace.NONE;
            }
        } catch (Throwable t) {
            m = Marketplace.NONE;
        }

        return m;
    }

    public Collection<TargetDimension> getSupportedRenditions() {
        // This is an unchecked cast of whatever object the local settings reader stored under this
        // key.
        return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
    }

    public String getSupportedRenditionsAsServerString() {

        String result = null;
        Collection<TargetDimension> rends = getSupportedRenditions();
        if (rends != null && rends.size() > 0) {
            // Each rendition is written with its toString form, for example "a,b". A null or empty
            // collection yields null rather than an empty string.
            result = Joiner.on(",").join(rends);
        }
        return result;
    }

    /**
     * Helper method to determine whether we're in the Adobe Content Viewer or client mode. All Adobe
     * Content Viewer content must not have an AccountId property specified and any client content will.
     */
    public boolean isAdobeContentViewer() {
        // AccountId is not an endpoint key, so this check never triggers an endpoint refresh.
        return Strings.isNullOrEmpty(getString("AccountId"));
    }
}
