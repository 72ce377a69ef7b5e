/*
 * createLogBuilder returns a builder that collects form fields in order. send copies them and
 * hands the post to the background executor. post reads the endpoint and account id at send time,
 * adds accountId to the copied fields and posts them through HttpUtils. A builder can be sent more
 * than once, and each send posts the fields set so far.
 */
package com.adobe.dps.contentviewer.logging;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports client events (such as an article that cannot be loaded) to the logging endpoint named
 * by the "Endpoints/LoggingService" setting. Reports are sent in the background and a failure to
 * send is only logged locally.
 */
@Singleton
public class LoggingService {

    /**
     * The constant names are sent as field values, so renaming a constant changes what the
     * endpoint receives.
     */
    public enum ClientEvent {
        VIEWER_ARTICLE_ERROR
    }

    public enum ClientEventErrorType {
        MISSING_DATA,
        XML_PARSE
    }

    public enum ClientEventUnderlyingReason {
        CANNOT_LOAD_ARTICLE
    }

    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final BackgroundExecutor _executor;

    @Inject
    public LoggingService(SettingsService settingsService, HttpUtils httpUtils, BackgroundExecutor executor) {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _executor = executor;
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    /**
     * Collects the fields of one report; send() posts them as a form.
     */
    public class LogBuilder {
        /**
         * Keeps the order of insertion, and setting a field twice sends both pairs under the same
         * name.
         */
        private final List<NameValuePair> _fields = new ArrayList<NameValuePair>();

        private LogBuilder set(String name, String value) {
            // A null value leaves the field out of the report.
            if (value != null) {
                _fields.add(new BasicNameValuePair(name, value));
            }
            return this;
        }

        public LogBuilder setIssueId(String issueId) {
            return set("issueId", issueId);
        }

        public LogBuilder setArticleId(String articleId) {
            return set("articleId", articleId);
        }

        public LogBuilder setClientEvent(ClientEvent event) {
            return set("clientEvent", event != null ? event.name() : null);
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            return set("clientEventErrorType", errorType != null ? errorType.name() : null);
        }

        public LogBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason reason) {
            return set("clientEventUnderlyingReason", reason != null ? reason.name() : null);
        }

        public void send() {
            // Copies the fields so that later setter calls, or the accountId added in post, never
            // change a report already queued.
            final List<NameValuePair> fields = new ArrayList<NameValuePair>(_fields);
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    post(fields);
                }
            });
        }
    }

    private void post(List<NameValuePair> fields) {
        // Read on the background thread at send time, so a changed setting applies to the next
        // report sent.
        String url = _settingsService.getString("Endpoints/LoggingService");
        // A null or empty endpoint drops the report and logs its fields.
        if (Strings.isNullOrEmpty(url)) {
            DpsLog.w(DpsLogCategory.LOGGING, "No logging endpoint configured; report dropped: %s", fields);
            return;
        }
        String accountId = _settingsService.getString("AccountId");
        // accountId is added only when the setting is non-empty.
        if (!Strings.isNullOrEmpty(accountId)) {
            fields.add(new BasicNameValuePair("accountId", accountId));
        }
        // A null connection drops the report without logging anything here.
        HttpURLConnection connection = _httpUtils.createConnection(url, null, fields, HttpPost.METHOD_NAME);
        if (connection == null) {
            return;
        }
        try {
            // getResponseCode sends the request and waits for the answer. A failing status is
            // logged only, and the report is not retried.
            int responseCode = connection.getResponseCode();
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                DpsLog.w(DpsLogCategory.LOGGING, "Logging endpoint answered %d", responseCode);
            }
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.LOGGING, e, "Unable to send a report to the logging endpoint");
        } finally {
            // Disconnects whether the request succeeded, failed or threw.
            connection.disconnect();
        }
    }
}
