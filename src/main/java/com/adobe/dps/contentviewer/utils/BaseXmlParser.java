package com.adobe.dps.contentviewer.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull-parser helpers shared by the app's XML readers.
 */
public abstract class BaseXmlParser {

    protected BaseXmlParser() {
    }

    /**
     * A new parser (without namespace processing) reading the stream, whose encoding it takes
     * from the XML declaration.
     */
    protected static XmlPullParser createParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        parser.setInput(in, null);
        return parser;
    }

    /**
     * Reads the text that directly follows the current start tag. If the element holds only
     * text, the parser is left on its end tag; if it holds child elements, on the first child's
     * start tag (after any leading whitespace, which is returned); if it is empty, on its end tag
     * and "" is returned. Never null.
     */
    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.next();
        }
        return result;
    }

    /**
     * Skips the element whose start tag is current, children included, leaving the parser on its
     * end tag.
     */
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("skipTag must start on a start tag", parser, null);
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document inside <" + parser.getName() + ">", parser, null);
                default:
                    break;
            }
        }
    }
}
