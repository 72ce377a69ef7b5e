package com.adobe.dps.contentviewer.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Static helpers for classifying and building URIs.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * True for http and https URIs (scheme compared without case).
     */
    public static boolean isHttpUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ENGLISH);
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * True for file URIs (scheme compared without case).
     */
    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * True when the text parses as an absolute URI, i.e. one with a scheme.
     */
    public static boolean isUriValid(String uri) {
        if (Strings.isNullOrEmpty(uri)) {
            return false;
        }
        try {
            return stringToJavaUri(uri).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * True when the text is a valid URI with the file scheme.
     */
    public static boolean isFileUriValid(String uri) {
        return isUriValid(uri) && isFileUri(Uri.parse(uri.trim()));
    }

    /**
     * A java.net.URI of the trimmed text.
     */
    public static URI stringToJavaUri(String uri) throws URISyntaxException {
        return new URI(uri.trim());
    }

    /**
     * Joins two parts of a path or URL with exactly one slash between them: "http://a/" and
     * "/b" give "http://a/b". An empty part gives the other one unchanged.
     */
    public static String combinePathParts(String first, String second) {
        first = Strings.nullToEmpty(first);
        second = Strings.nullToEmpty(second);
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty()) {
            return first;
        }
        boolean firstEnds = first.endsWith("/");
        boolean secondStarts = second.startsWith("/");
        if (firstEnds && secondStarts) {
            return first + second.substring(1);
        } else if (firstEnds || secondStarts) {
            return first + second;
        } else {
            return first + "/" + second;
        }
    }

    /**
     * The MIME type that the URI's file extension names, or null when it has none or it is
     * unknown.
     */
    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (Strings.isNullOrEmpty(extension) && uri.getPath() != null) {
            String name = uri.getLastPathSegment();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            if (dot >= 0) {
                extension = name.substring(dot + 1);
            }
        }
        if (Strings.isNullOrEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Whether a web view can load the URI: navto and goto links always (the viewer handles them),
     * file URIs when the file exists, http(s) URIs only while the device is online; any other
     * scheme is not.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("navto".equalsIgnoreCase(scheme) || "goto".equalsIgnoreCase(scheme)) {
            return true;
        }
        if (isFileUri(uri)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        if (isHttpUri(uri)) {
            return networkUtils.isOnline();
        }
        return false;
    }
}
