package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.net.HttpUrlConnectionFactory;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

/**
 * Utility class for creating HTTP connections.
 */
@Singleton
public class HttpUtils {

  @Inject HttpUrlConnectionFactory _httpFactory;

  @Inject
  public HttpUtils() {}

  /**
   * 2xx counts as success, and 4xx and 5xx count as errors. 1xx and 3xx are neither.
   */
  public static boolean isHttpSuccessful(int httpResponseCode) {
    return httpResponseCode >= 200 && httpResponseCode < 300;
  }
  public static boolean isHttpError(int httpResponseCode) {
    return httpResponseCode >= 400 && httpResponseCode < 600;
  }
  public static boolean canSupportRange(int httpResponseCode) {
    // 206 Partial Content means the server honored the Range header.
    return httpResponseCode == HttpURLConnection.HTTP_PARTIAL;
  }

    /**
     * Creates a GET connection to a HTTP URL, always requesting a byte range.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, long byteOffset) {
        // Forces the Range header even at offset 0, which sends "bytes=0-".
        return createConnection(url, parameters, null, null, null, HttpGet.METHOD_NAME, byteOffset, true);
    }

    /**
     * Creates a GET connection to a HTTP URL.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters) {
        // The parameters are passed as body parameters. With GET they are merged into the query
        // string.
        return createConnection(url, null, parameters, HttpGet.METHOD_NAME);
    }

    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, List<NameValuePair> bodyParameters,
                                          List<Header> headers, String httpMethod) {
        return createConnection(url, parameters, bodyParameters, headers, httpMethod, 0);
    }

    /**
     * Creates a connection to a HTTP URL.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, List<NameValuePair> bodyParameters, String httpMethod) {
        return createConnection(url, parameters, bodyParameters, httpMethod, 0);
    }

    /**
     * Creates a connection to a HTTP URL.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, List<NameValuePair> bodyParameters, String httpMethod,
                                          long byteOffset) {
        return createConnection(url, parameters, bodyParameters, null, httpMethod, byteOffset);
    }

    /**
     * Creates a connection to a HTTP URL.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, List<NameValuePair> bodyParameters,
                                              List<Header> headers, String httpMethod, long byteOffset) {
        // Only POST sends body parameters as a body. Any other method moves them into the URL,
        // body parameters first. Example: GET with body a=1 and parameters b=2 requests
        // url?a=1&b=2.
        if (!httpMethod.equals(HttpPost.METHOD_NAME) && bodyParameters != null && !bodyParameters.isEmpty()) {
            // If we have a parameter list, add it to the standard parameters and append the full set to the URL
            List<NameValuePair> combinedParameters = new ArrayList<>();
            combinedParameters.addAll(bodyParameters);
            if (parameters != null) {
                combinedParameters.addAll(parameters);
            }
            return createConnection(url, combinedParameters, "", headers, httpMethod, byteOffset);
        } else {
            // Null body parameters encode to an empty string, so no body is written.
            return createConnection(url, parameters, encodeUrlParameters(bodyParameters), headers, httpMethod, byteOffset);
        }
    }

    /**
     * Creates a connection to a HTTP URL with a form URL encoded body.
     *
     * @param url the url resolvable by the mobile device
     * @param parameters the parameters to be encoded
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, String bodyParamsEncoded,
                                          List<Header> headers, String httpMethod, long byteOffset) {
        return createConnection(url, parameters, bodyParamsEncoded, headers, URLEncodedUtils.CONTENT_TYPE, httpMethod, byteOffset);
    }

    public HttpURLConnection createConnection(String url, List<NameValuePair> parameters, String bodyParamsEncoded,
                List<Header> headers, String contentType, String httpMethod, long byteOffset) {
        return createConnection(url, parameters, bodyParamsEncoded, headers, contentType, httpMethod, byteOffset, false);
    }

    private HttpURLConnection createConnection(String url, List<NameValuePair> parameters, String bodyParamsEncoded,
                                              List<Header> headers, String contentType, String httpMethod, long byteOffset,
                                              boolean addByteOffset) {

        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url);
        String parametersEncoded = encodeUrlParameters(parameters);

        // No "?" is appended when there are no parameters.
        String urlWithParametersEncoded = url + ((parametersEncoded == null || parametersEncoded.isEmpty()) ? "" : "?" + parametersEncoded);

        HttpURLConnection connection = _httpFactory.createConnection(urlWithParametersEncoded);

        OutputStream out = null;
        if (connection != null) {
            try {
                // Timeouts are in milliseconds: 10 s to connect and 60 s per read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod(httpMethod);

                // Range asks for everything from byteOffset to the end of the resource.
                if (byteOffset > 0 || addByteOffset) {
                    connection.addRequestProperty("Range","bytes=" + byteOffset + "-");
                }

                if (headers != null) {
                    // Add all of the custom headers to the request
                    for (Header header : headers) {
                        connection.addRequestProperty(header.getName(), header.getValue());
                    }
                }

                if (!Strings.isNullOrEmpty(bodyParamsEncoded)) {
                    // A blank content type defaults to form URL encoding.
                    if (Strings.isNullOrEmpty(contentType)) {
                        contentType = URLEncodedUtils.CONTENT_TYPE;
                    }

                    connection.setDoOutput(true);
                    connection.setRequestProperty(HTTP.CONTENT_TYPE, contentType);
                    // The length comes from the same getBytes() call as the written body, so the
                    // header matches the bytes sent.
                    connection.setRequestProperty(HTTP.CONTENT_LEN, Integer.toString(bodyParamsEncoded.getBytes().length));
                    out = connection.getOutputStream();
                    out.write(bodyParamsEncoded.getBytes());
                    out.flush();
                }

            } catch (IOException e) {
                // On failure the connection is still returned, possibly with only part of its
                // setup applied.
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeException) {
                        DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                    }
                }
            }
        }
        // May be null when the factory returns no connection.
        return connection;
    }

    public String encodeUrlParameters(List<NameValuePair> parameters) {
        // Null parameters give an empty string. Otherwise the parameters are form-encoded in
        // UTF-8.
        return (parameters != null ? URLEncodedUtils.format(parameters, "utf-8") : "");
    }
}
