/*
 * Parses the configuration service's viewer-roles XML into a flat map from string keys to URLs.
 * The root result element may hold an endpoints element, whose child tags map name to text
 * one-to-one. It may also hold an apis element, whose api children are filtered by version and
 * reduced to a single external sign-in URL plus that URL's version. Unknown tags are skipped
 * through BaseXmlParser's skipTag, and I/O or XML errors are wrapped in ConfigParserException. The
 * input stream is closed in the finally block.
 */
package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.configuration.exceptions.ConfigParserException;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.BaseXmlParser;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigXmlParser extends BaseXmlParser {

	/**
	 * Inclusive range of accepted api version attributes, here versions 1 and 2.
	 */
	private int _minimumSupportedApiVersion = 1;
	private int _maximumSupportedApiVersion = 2;

	@Inject
	public ConfigXmlParser() {
		super();
	}

	public Map<String, String> parseViewerRoles(InputStream in) throws ConfigParserException {
		Map<String, String> endpoints = new HashMap<String, String>();

		try {
			XmlPullParser parser = createParser(in);
			// Moves to the first start tag and requires it to be result; otherwise a parse error
			// is thrown and wrapped.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (name.equals("apis")) {
							// On duplicate keys, the later section overwrites the earlier one,
							// because putAll replaces existing entries.
							endpoints.putAll(parseApis(parser));
						} else if (name.equals("endpoints")) {
							endpoints.putAll(parseEndpoints(parser));
						} else {
							DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", name);
							skipTag(parser);
						}
					}
				}
		} catch (IOException e) {
			throw new ConfigParserException(e);
		} catch (XmlPullParserException e) {
			throw new ConfigParserException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
		return endpoints;
	}

	private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String, String> endpoints = new HashMap<String, String>();
		parser.require(XmlPullParser.START_TAG, null, "endpoints");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Each child tag's name becomes a key with its text as the value; when a name
				// repeats, the last text wins.
				endpoints.put(parser.getName(), readXmlTextNoFail(parser));
			}
		}
		return endpoints;
	}

	private Map<String, String> parseApis(XmlPullParser parser) throws XmlPullParserException, IOException, ConfigParserException {
		Map<String, String> endpoints = new HashMap<String, String>();
		parser.require(XmlPullParser.START_TAG, null, "apis");

		int apiVersion = 0;
		String externalSignInUrl = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("api")) {
					String versionChars = parser.getAttributeValue(null, "version");
					// A missing or non-numeric version stays -1, which the minimum check below
					// rejects.
					int version = -1;
					try {
						version = Integer.parseInt(versionChars);
					} catch (NumberFormatException nfe) {
						DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", versionChars);
					}

					if (_minimumSupportedApiVersion > version) {
						DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", versionChars);
						skipTag(parser);
						continue;
					}

					// Keeps only the highest supported version, in any order. For api versions 2,
					// 1, 3: 2 is parsed, 1 is skipped as not higher, and 3 is skipped as above the
					// maximum.
					if (version > apiVersion && version <= _maximumSupportedApiVersion) {
						externalSignInUrl = parseApi(parser);
						apiVersion = version;
					} else {
						skipTag(parser);
					}
				} else {
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
					skipTag(parser);
				}
			}
		}

		// Both keys are written only when a URL was found, and apiVersion is then the version of
		// the api that URL came from.
		if (!Strings.isNullOrEmpty(externalSignInUrl)) {
			endpoints.put("external_signin", externalSignInUrl);
			endpoints.put("external_signin_version", Integer.toString(apiVersion));
		} else {
			DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
		}
		
		return (endpoints);
	}

	private static String parseApi(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "api");
		String host = null;
		String path = null;
		String serviceAuthUrl = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("serviceHost")) {
					host = readXmlTextNoFail(parser);
				} else if (name.equals("servicePath")) {
					path = readXmlTextNoFail(parser);
				} else if (name.equals("serviceAuthURL")) {
					serviceAuthUrl = readXmlTextNoFail(parser);
				} else {
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
					skipTag(parser);
				}
			}
		}

		// When serviceAuthURL is missing or empty, the code falls back to the host joined with the
		// path; with no host either, null is returned.
		if (Strings.isNullOrEmpty(serviceAuthUrl) && !Strings.isNullOrEmpty(host)) {
			serviceAuthUrl = UriUtils.combinePathParts(host, Strings.nullToEmpty(path));
		}
		
		return (serviceAuthUrl);
	}

}
