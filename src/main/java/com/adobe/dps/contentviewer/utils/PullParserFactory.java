/*
 * Supplies XML pull parsers from one lazily created shared instance. It prefers the platform
 * parser and uses a standard XmlPullParserFactory, created once in the private constructor, when
 * that fails. Factory errors are rethrown as unchecked exceptions.
 */
package com.adobe.dps.contentviewer.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory {

    private static PullParserFactory _instance = null;
    private XmlPullParserFactory _factory = null;

    private PullParserFactory() {
        try {
            _factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PullParserFactory getInstance() {
        if (_instance == null) {
            _instance = new PullParserFactory();
        }
        return _instance;
    }

    public XmlPullParser buildParser() {
        XmlPullParser parser = null;
        try {
            // An AssertionError from the platform call is caught, so the factory is used instead
            // of propagating the error.
            try {
                parser = Xml.newPullParser();
            } catch (AssertionError assertionError) {
                // Fall back to the factory if the platform parser is unavailable
                parser = null;
            }
            if (parser == null) {
                // The factory may produce a non-validating, namespace-unaware parser; callers must
                // not rely on either setting.
                parser = _factory.newPullParser();
            }
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
        return parser;
    }

}
