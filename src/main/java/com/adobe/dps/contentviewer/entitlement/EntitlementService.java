/*
 * Keeps the signed-in user's token and name, stores them in shared preferences and tells listeners
 * through two signals when they change. Sign-in and sign-out both end in setCredentials, which
 * updates the fields under this object's lock and dispatches the signals after releasing it.
 * Entitlement, receipt, token-check and device-registration calls all build their parameters with
 * createCommonParameters, which reads the current token. They send them through request, which
 * sends a GET or a POST, parses the XML answer and turns a refusal into an EntitlementException.
 * The two queue methods run their request on the background executor and only log a failure or
 * sign out.
 */
package com.adobe.dps.contentviewer.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.purchasing.Receipt;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.PullParserFactory;
import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The app's authentication provider and its client of the entitlement service. Signing in goes
 * through the publisher's direct sign-in (DirectEntitlementService); the token it returns is kept
 * in the "EntitlementPrefs" preferences and sent with every entitlement request.
 *
 * Entitlement answers are XML: a root "result" element with the attributes httpResponseCode and
 * errorCode, holding "entitlement" elements (attributes productId, type, subscriberId,
 * subscriberType) when entitlements are asked for.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    static final String PREFERENCES_NAME = "EntitlementPrefs";
    static final String TOKEN_KEY = "entitlementTicket";
    static final String USER_NAME_KEY = "userName";

    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final DirectEntitlementService _directEntitlementService;
    private final SharedPreferencesFactory _sharedPreferencesFactory;
    private final BackgroundExecutor _executor;
    private final DeviceUtils _deviceUtils;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

    /**
     * _token and _userName are read and written only under this object's monitor; a null or empty
     * token means signed out.
     */
    private String _token;
    private String _userName;

    @Inject
    public EntitlementService(SignalFactory signalFactory, SettingsService settingsService, HttpUtils httpUtils,
                              DirectEntitlementService directEntitlementService,
                              SharedPreferencesFactory sharedPreferencesFactory, BackgroundExecutor executor,
                              DeviceUtils deviceUtils) {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _directEntitlementService = directEntitlementService;
        _sharedPreferencesFactory = sharedPreferencesFactory;
        _executor = executor;
        _deviceUtils = deviceUtils;
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();

        // Loads the stored token and user name, so a sign-in lasts across restarts; both are null
        // when nothing was stored.
        SharedPreferences prefs = getPreferences();
        _token = prefs.getString(TOKEN_KEY, null);
        _userName = prefs.getString(USER_NAME_KEY, null);
    }

    // AuthenticationProvider

    /**
     * Signs in through the direct sign-in endpoint. Returns false when the server refuses the
     * credentials; throws a temporary EntitlementException when the server cannot be reached.
     */
    @Override
    public boolean authenticate(String userName, String password, String requestPoint) throws Exception {
        DirectEntitlementResponse response;
        try {
            // Any exception from the sign-in call, not only an I/O failure, is wrapped as a
            // temporary SERVICE_UNAVAILABLE that keeps the cause.
            response = _directEntitlementService.getToken(userName, password);
        } catch (Exception e) {
            throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Sign in could not reach the sign-in service", e, true);
        }

        // Both a successful status and a non-empty token are required; a success without a token
        // is refused and nothing is stored.
        if (HttpUtils.isHttpSuccessful(response.httpResponseCode) && !Strings.isNullOrEmpty(response.token)) {
            DpsLog.d(DpsLogCategory.AUTHENTICATION, "Signed in from %s", requestPoint);
            setCredentials(userName, response.token);
            return true;
        }

        // A refusal leaves the stored credentials unchanged.
        DpsLog.w(DpsLogCategory.AUTHENTICATION, "Sign in refused: code %d, error %s", response.httpResponseCode, response.errorCode);
        return false;
    }

    @Override
    public synchronized boolean isAuthenticated() {
        // An empty token counts as signed out, the same as null.
        return !Strings.isNullOrEmpty(_token);
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    @Override
    public void logout() {
        // Clears both fields and the stored keys; the token signal fires only if a token was held,
        // and the authentication signal only if that token was non-empty.
        setCredentials(null, null);
    }

    // Token and user name

    public synchronized String getToken() {
        return _token;
    }

    public synchronized String getUserName() {
        return _userName;
    }

    public Signal<String> getTokenChangedChangedSignal() {
        return _tokenChangedSignal;
    }

    /**
     * Stores the new token and user name, then dispatches the token signal and, when the signed-in
     * state flips, the authentication signal.
     */
    private void setCredentials(String userName, String token) {
        // The old state and the comparison are taken under the same lock as the write, so they
        // describe the value actually being replaced.
        boolean wasAuthenticated;
        boolean tokenChanged;
        synchronized (this) {
            wasAuthenticated = isAuthenticated();
            tokenChanged = !Objects.equal(_token, token);
            _token = token;
            _userName = userName;
            SharedPreferences.Editor editor = getPreferences().edit();
            // A null token removes both keys rather than storing nulls; a non-null token, even an
            // empty one, is stored together with the user name.
            if (token == null) {
                editor.remove(TOKEN_KEY).remove(USER_NAME_KEY);
            } else {
                editor.putString(TOKEN_KEY, token).putString(USER_NAME_KEY, userName);
            }
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }

        // Signals are dispatched after the lock is released, so listener code runs without this
        // object's monitor held. Signing in while signed out fires both signals; a new token while
        // already signed in fires only the token signal.
        if (tokenChanged) {
            _tokenChangedSignal.dispatch(token);
        }
        boolean authenticated = !Strings.isNullOrEmpty(token);
        if (authenticated != wasAuthenticated) {
            _authenticationChangedSignal.dispatch(authenticated);
        }
    }

    private SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        return _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // Entitlements

    /**
     * Every entitlement of this user and device.
     */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        return getEntitlements(null);
    }

    /**
     * The entitlements among the given product ids; a null list asks for all of them.
     */
    public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException {
        List<NameValuePair> params = createCommonParameters();
        if (productIds != null) {
            // Null entries are skipped, so ["a", null, "b"] is sent as "a,b"; an empty list sends
            // an empty productIds value, unlike a null list, which omits the parameter.
            params.add(new BasicNameValuePair("productIds", Joiner.on(",").skipNulls().join(productIds)));
        }
        // request throws on any refusal, so a returned list always comes from a successful answer,
        // though it may be empty.
        return request("entitlements", params, HttpGet.METHOD_NAME);
    }

    /**
     * Asks the entitlement service to accept a store receipt for one folio. Throws when refused,
     * e.g. with INVALID_PURCHASE.
     */
    public void registerReceipt(String folioId, Receipt receipt) throws EntitlementException {
        List<NameValuePair> params = createReceiptParameters(receipt);
        // A null folioId is sent as an empty value.
        params.add(new BasicNameValuePair("folioId", Strings.nullToEmpty(folioId)));
        // Only a thrown exception matters here; any entitlements in the answer are dropped.
        request("receipts", params, HttpPost.METHOD_NAME);
    }

    public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException {
        request("subscriptionReceipts", createReceiptParameters(receipt), HttpPost.METHOD_NAME);
    }

    // Upgrade tasks

    /**
     * Checks the stored token with the entitlement service in the background, and signs out if the
     * service no longer accepts it.
     */
    public void queueAuthenticate() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the executor thread, so the signed-in state is read again here
                // rather than when the task was queued.
                if (!isAuthenticated()) {
                    return;
                }
                try {
                    request("verifyToken", createCommonParameters(), HttpGet.METHOD_NAME);
                } catch (EntitlementException e) {
                    // Only UNAUTHORIZED, from an "Unauthorized" errorCode or a 401 status, signs
                    // out; network, server and parse failures keep the token.
                    if (e.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED) {
                        DpsLog.w(DpsLogCategory.AUTHENTICATION, "Stored token refused; signing out.");
                        logout();
                    } else {
                        DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "Unable to verify the stored token.");
                    }
                }
            }
        });
    }

    /**
     * Registers this device with the entitlement service again, in the background.
     */
    public void queueReregisterDevice() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only logged; nothing is retried here.
                    request("registerDevice", createCommonParameters(), HttpPost.METHOD_NAME);
                } catch (EntitlementException e) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to register the device.");
                }
            }
        });
    }

    // Requests

    private List<NameValuePair> createCommonParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountId", Strings.nullToEmpty(_settingsService.getString("AccountId"))));
        // uuid is sent empty when no device id is available.
        params.add(new BasicNameValuePair("uuid", Strings.nullToEmpty(_deviceUtils.getDeviceId())));
        String token = getToken();
        // Named authToken here, while DistributionService sends the same token as ticket.
        if (!Strings.isNullOrEmpty(token)) {
            params.add(new BasicNameValuePair("authToken", token));
        }
        return params;
    }

    private List<NameValuePair> createReceiptParameters(Receipt receipt) {
        List<NameValuePair> params = createCommonParameters();
        params.add(new BasicNameValuePair("productId", Strings.nullToEmpty(receipt.productId)));
        // String.valueOf turns a null marketplace into the text "null"; the receipt itself is sent
        // as its toString.
        params.add(new BasicNameValuePair("marketplace", String.valueOf(receipt.marketplace)));
        params.add(new BasicNameValuePair("receipt", receipt.toString()));
        return params;
    }

    /**
     * Sends one request to the entitlement endpoint and returns the entitlements of its answer.
     * No answer gives a temporary SERVICE_UNAVAILABLE; a refusal gives the code that the answer's
     * errorCode names.
     */
    private List<Entitlement> request(String path, List<NameValuePair> params, String method) throws EntitlementException {
        String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin");
        // A missing endpoint is reported as a configuration error before any connection is made.
        if (Strings.isNullOrEmpty(endpoint)) {
            throw new EntitlementException(ViewerExceptionCode.PUBLICATION_CONFIGURATION, "No entitlement endpoint is configured");
        }

        HttpURLConnection connection = null;
        try {
            // Only an exact "POST" uses the four-argument createConnection; GET and any other
            // value use the two-argument form.
            if (HttpPost.METHOD_NAME.equals(method)) {
                connection = _httpUtils.createConnection(join(endpoint, path), null, params, method);
            } else {
                connection = _httpUtils.createConnection(join(endpoint, path), params);
            }
            if (connection == null) {
                // The final true marks this failure as temporary, as with the I/O failure below.
                throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "No connection to " + endpoint, null, true);
            }
            int responseCode = connection.getResponseCode();
            // Non-success bodies are read from the error stream so their errorCode can still be
            // parsed.
            InputStream in = HttpUtils.isHttpSuccessful(responseCode) ? connection.getInputStream() : connection.getErrorStream();
            EntitlementAnswer answer = parse(in);
            // The body's httpResponseCode wins over the real status, which is used only when the
            // body has none; so an HTTP 200 whose result element says 401 is treated as a refusal
            // with UNAUTHORIZED.
            if (answer.httpResponseCode <= 0) {
                answer.httpResponseCode = responseCode;
            }
            if (!HttpUtils.isHttpSuccessful(answer.httpResponseCode)) {
                throw new EntitlementException(toViewerExceptionCode(answer.errorCode, answer.httpResponseCode),
                        "Entitlement request " + path + " refused with code " + answer.httpResponseCode + " (" + answer.errorCode + ")");
            }
            return answer.entitlements;
        } catch (IOException e) {
            throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Entitlement request " + path + " failed", e, true);
        } catch (XmlPullParserException e) {
            // Unreadable XML, including a non-numeric httpResponseCode, becomes a PARSE_ERROR
            // marked as not temporary.
            throw new EntitlementException(ViewerExceptionCode.PARSE_ERROR, "Unreadable answer to entitlement request " + path, e, false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String join(String base, String path) {
        // Adds a slash only when base lacks one, so "A/" and "A" both join with "entitlements" to
        // "A/entitlements".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * Order matters, because a known errorCode wins over the status: "InvalidPurchase" with 401
     * gives INVALID_PURCHASE. Without a known errorCode, 401 gives UNAUTHORIZED, 503 gives
     * INTERNAL_SERVER_ERROR and 404 gives BAD_RESPONSE.
     */
    static ViewerExceptionCode toViewerExceptionCode(String errorCode, int httpResponseCode) {
        if ("InvalidPurchase".equals(errorCode)) {
            return ViewerExceptionCode.INVALID_PURCHASE;
        } else if ("NotFound".equals(errorCode)) {
            return ViewerExceptionCode.NOT_FOUND;
        } else if ("InvalidCredentials".equals(errorCode)) {
            return ViewerExceptionCode.INVALID_CREDENTIALS;
        } else if ("Unauthorized".equals(errorCode) || httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return ViewerExceptionCode.UNAUTHORIZED;
        } else if (httpResponseCode >= 500) {
            return ViewerExceptionCode.INTERNAL_SERVER_ERROR;
        }
        return ViewerExceptionCode.BAD_RESPONSE;
    }

    private static class EntitlementAnswer {
        /**
         * -1 means the body gave no httpResponseCode; request then fills in the real status.
         */
        int httpResponseCode = -1;
        String errorCode = null;
        final List<Entitlement> entitlements = new ArrayList<Entitlement>();
    }

    private static EntitlementAnswer parse(InputStream in) throws IOException, XmlPullParserException {
        EntitlementAnswer answer = new EntitlementAnswer();
        // A null stream yields an empty answer, so request falls back to the HTTP status with a
        // null errorCode.
        if (in == null) {
            return answer;
        }
        try {
            XmlPullParser parser = PullParserFactory.getInstance().buildParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("result".equals(parser.getName())) {
                    String code = parser.getAttributeValue(null, "httpResponseCode");
                    if (code != null) {
                        try {
                            // Surrounding spaces are trimmed, so " 403 " reads as 403; any other
                            // non-numeric text fails the whole parse.
                            answer.httpResponseCode = Integer.parseInt(code.trim());
                        } catch (NumberFormatException e) {
                            throw new XmlPullParserException("Bad httpResponseCode: " + code);
                        }
                    }
                    // Each result element overwrites errorCode, with null when the attribute is
                    // absent; httpResponseCode is overwritten only when present.
                    answer.errorCode = parser.getAttributeValue(null, "errorCode");
                } else if ("entitlement".equals(parser.getName())) {
                    // Each entitlement element becomes one Entitlement, in document order,
                    // wherever it sits in the tree.
                    Entitlement entitlement = new Entitlement();
                    entitlement.productId = parser.getAttributeValue(null, "productId");
                    entitlement.type = parser.getAttributeValue(null, "type");
                    entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
                    entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
                    answer.entitlements.add(entitlement);
                }
            }
        } finally {
            try {
                // Close failures are ignored, so they do not replace the parse result or its
                // exception.
                in.close();
            } catch (IOException ignored) {
            }
        }
        return answer;
    }
}
