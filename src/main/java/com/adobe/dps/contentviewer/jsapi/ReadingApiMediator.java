/*
 * Supplies the Reading API event names and registers seven injected JavaScript API services in the
 * inherited _services collection. The generated members injector fills the seven @Inject fields,
 * and the constructor then stores each service under the name it reports.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/*
 * JsApiMediator for the Reading API.
 */
public class ReadingApiMediator extends JsApiMediator {

    /**
     * Both overrides return fixed event-type strings that the superclass requests through these
     * hooks.
     */
    @Override
    protected String getJsApiReadyEventType() {
        return "ReadingAPIReady";
    }

	@Override
	protected String getJsApiActionsEventType() {
		return "ReadingAPIActions";
	}

        @Inject
        TransactionApi _transactionApi;
        @Inject
        DialogApi _dialogApi;
        @Inject
        DeviceApi _deviceApi;
        @Inject
        ConfigurationApi _configurationApi;
        @Inject
        AnalyticsApi _analyticsApi;
        @Inject
        ReadingApi _readingApi;
        @Inject
        FolioDataApi _folioDataApi;


        /**
         * Registers each service under its own getName() value, for example "settingsService" for
         * a SettingsApi, so the key always matches the name the service reports.
         */
        public ReadingApiMediator(WebView webView) {
            super(webView);
            _services.put(_readingApi.getName(), _readingApi);
            _services.put(_transactionApi.getName(), _transactionApi);
            _services.put(_dialogApi.getName(), _dialogApi);
            _services.put(_deviceApi.getName(), _deviceApi);
            _services.put(_configurationApi.getName(), _configurationApi);
            _services.put(_analyticsApi.getName(), _analyticsApi);
            _services.put(_folioDataApi.getName(), _folioDataApi);

        }

}
