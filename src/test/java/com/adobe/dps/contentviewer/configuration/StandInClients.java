package com.adobe.dps.contentviewer.configuration;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.adobe.dps.contentviewer.entitlement.DirectEntitlementParser;
import com.adobe.dps.contentviewer.entitlement.DirectEntitlementService;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.net.HttpUrlConnectionFactory;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the service clients wired by hand (as the graph would) with settings whose
 * endpoints point at a stand-in server on the given base URL.
 */
public final class StandInClients {

    public final SettingsService settingsService;
    public final EntitlementService entitlementService;
    public final HttpUtils httpUtils;

    public StandInClients(String baseUrl) throws Exception {
        final Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("AccountId", "test-account");
        settings.put("Endpoints/FulfillmentOrigin", baseUrl + "/distribution");
        settings.put("Endpoints/FulfillmentEdge", baseUrl + "/distribution");
        settings.put("Endpoints/EntitlementOrigin", baseUrl + "/entitlement");
        settings.put("Endpoints/DirectEntitlement", baseUrl + "/entitlement");
        settings.put("Endpoints/DirectEntitlementVersion", "2");

        final Application app = RuntimeEnvironment.getApplication();
        SignalFactory signalFactory = new SignalFactory();
        httpUtils = new HttpUtils();
        Field factory = HttpUtils.class.getDeclaredField("_httpFactory");
        factory.setAccessible(true);
        factory.set(httpUtils, new HttpUrlConnectionFactory());

        LocalSettingsReader reader = new LocalSettingsReader(app) {
            @Override
            public Map<String, Object> getSettings() {
                return settings;
            }
        };
        NetworkUtils networkUtils = new NetworkUtils(signalFactory,
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE), app);
        settingsService = new SettingsService(new ConfigService(new ConfigXmlParser(), httpUtils), reader,
                new BackgroundExecutor(), networkUtils);

        Constructor<DirectEntitlementParser> parser = DirectEntitlementParser.class.getDeclaredConstructor();
        parser.setAccessible(true);
        DeviceUtils deviceUtils = new DeviceUtils(app);
        DirectEntitlementService direct = new DirectEntitlementService(signalFactory, httpUtils, settingsService,
                deviceUtils, parser.newInstance());
        entitlementService = new EntitlementService(signalFactory, settingsService, httpUtils, direct,
                new SharedPreferencesFactory() {
                    @Override
                    public SharedPreferences getSharedPreferences(String filename, int mode) {
                        return app.getSharedPreferences(filename, mode);
                    }
                }, new BackgroundExecutor(), deviceUtils);
    }
}
