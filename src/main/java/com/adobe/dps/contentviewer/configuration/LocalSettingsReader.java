/*
 * Reads the application_settings raw resource into a map from setting paths to values. getSettings
 * opens the resource through the injected Context and hands it to AppSettingsXmlParser, which
 * walks the Android element recursively. Leaf text becomes a string under a slash-joined path,
 * valid Rendition elements become TargetDimension entries in one shared collection, and the
 * marketplace name is recorded. A missing resource or a parse error is logged, and the map keeps
 * whatever was read before the failure, possibly nothing.
 */
package com.adobe.dps.contentviewer.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class LocalSettingsReader {

	private Context _context;

	@Inject
	public LocalSettingsReader(Context context) {
		_context = context;
	}

	public Map<String, Object> getSettings()  {
		Map<String, Object> appSettings = new HashMap<String, Object>();

		try {
			Resources res = _context.getResources();
			// application-settings.xml resource
			InputStream in = res.openRawResource(R.raw.application_settings);
			// The parser closes the stream itself in its finally block, so no close is needed
			// here.
			AppSettingsXmlParser.parseAppSettingsXml(in, appSettings);
		} catch (Resources.NotFoundException nfe) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", nfe);
		} catch (XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}

		return appSettings;
	}

	private static class AppSettingsXmlParser extends BaseXmlParser {
		public static void parseAppSettingsXml(InputStream in, Map<String, Object> keyValuePair) throws XmlPullParserException, IOException {
			XmlPullParser parser = createParser(in);
			parser.nextTag();
			try {
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String name = parser.getName();

						// Settings is entered rather than skipped, so its child tags are handled
						// by this same loop.
						if ("Settings".equals(name)) {
							// do nothing
						} else if ("Android".equals(name)) {
							processAndroidTag(parser, keyValuePair);
						} else {
							skipTag(parser); // Skip unwanted tag
						}
					}

					eventType = parser.next();
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> keyValuePair) throws XmlPullParserException, IOException {
			// Steps past the Android start tag so that processSubTag begins among its children
			// with an empty key prefix.
			parser.next(); // get to next tag
			processSubTag(parser, keyValuePair, "");
		}

		private static void processSubTag(XmlPullParser parser, Map<String, Object> keyValuePair, String prefix) throws XmlPullParserException, IOException {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();

					// Handle rendition collection
					if (prefix.startsWith("SupportedRenditions") && name.equals("Rendition")) {
						processRenditionTag(parser, keyValuePair);
					}

					// Read the text
					String text = readXmlTextNoFail(parser).trim();

					// Handle marketplace info
					if (prefix.startsWith("Marketplace") &&
							(name.equals("GooglePlay") || 
							name.equals("Amazon") || 
                            name.equals("Samsung"))) 
					{
						// Marketplace is keyed by the child's name, so a store listed later
						// replaces an earlier one.
						keyValuePair.put("Marketplace", name);
					}

					if (!Strings.isNullOrEmpty(text)) {
						keyValuePair.put(prefix + name, text);
					} else {
						processSubTag(parser, keyValuePair, prefix + name + "/");
					}
				}

				eventType = parser.next();
			}
		}

		/**
		 * Both attributes must be present and parse as integers, or the rendition is dropped
		 * without logging. For example, ShortEdge=768 and LongEdge=1024 add TargetDimension(1024,
		 * 768), long edge first.
		 */
		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> keyValuePair) {
			String shortEdgeText = parser.getAttributeValue(null, "ShortEdge");
			String longEdgeText = parser.getAttributeValue(null, "LongEdge");
			if (shortEdgeText != null && longEdgeText != null) {
				Integer shortEdge = Ints.tryParse(shortEdgeText);
				Integer longEdge = Ints.tryParse(longEdgeText);

				if (shortEdge != null && longEdge != null) {
					@SuppressWarnings("unchecked")
					Collection<TargetDimension> renditions = (Collection<TargetDimension>) keyValuePair.get("SupportedRenditions");
					if (renditions == null) {
						renditions = new ArrayList<TargetDimension>();
						keyValuePair.put("SupportedRenditions", renditions);
					}

					try {
						TargetDimension td = new TargetDimension(longEdge, shortEdge);
						renditions.add(td);
					} catch (IllegalArgumentException iae) {
						DpsLog.e(DpsLogCategory.SETTINGS, iae);
					}

				}
			}
		}
	}

}
