/*
 * Builds the XML credentials body sent to the sign-in endpoint and reads the sign-in reply into a
 * DirectEntitlementResponse. createCredentialsPayload supplies the body for the POST form of the
 * request. parseSignInResponse consumes the reply stream and always closes it. It wraps I/O, XML
 * and number errors in DirectEntitlementParserException. The pull-parser helpers it calls come
 * from BaseXmlParser.
 */
package com.adobe.dps.contentviewer.entitlement;

import com.adobe.dps.contentviewer.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser {

	@Inject
    DirectEntitlementParser() {}

	/**
	 * Creates an XML payload for a post to the SignInWithCredentials endpoint.
	 * @throws DirectEntitlementParserException 
	 */
    public String createCredentialsPayload(String emailAddress, String password) throws DirectEntitlementParserException {
                                
    	Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
    	// Null inputs become empty elements, and escaping keeps markup characters from breaking
    	// the document; for example "a&b" is written as "a&amp;b".
    	String usernameEscaped = xmlEscaper.escape((emailAddress != null) ? emailAddress : "");
    	String passwordEscaped = xmlEscaper.escape((password != null) ? password : "");
    	
        // A null locale means no localization is applied when formatting.
        String xml = String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", usernameEscaped, passwordEscaped);
        
        return xml;
    }
                
	public DirectEntitlementResponse parseSignInResponse(InputStream content) throws DirectEntitlementParserException {
        
        DirectEntitlementResponse response = new DirectEntitlementResponse();

        // With null content nothing is parsed, and the caller gets the default response with code
        // -1 and no token.
        if (content != null) {
            try {
    			XmlPullParser parser = createParser(content);
    			while (true) {                                    
    				// Parsing stops at the first end tag that next() reports, so only elements met
    				// before it can fill the response.
    				int eventType = parser.next();
    				if (eventType == XmlPullParser.END_TAG)
    					return response;                                    
    				
    				if (parser.getEventType() == XmlPullParser.START_TAG) {                    
    					String tagName = parser.getName();
    					if (tagName.equals("result")) {
    						String httpResponseCode = parser.getAttributeValue(null, "httpResponseCode");
    						// If the httpResponseCode attribute is missing or not numeric,
    						// parseInt throws NumberFormatException, which is wrapped below.
    						response.httpResponseCode = Integer.parseInt(httpResponseCode);
    						response.errorCode = parser.getAttributeValue(null, "errorCode");
    					} else if (tagName.equals("authToken")) {
    						response.token = readXmlTextNoFail(parser);
    					} else {
    						// Any other element is handed to skipTag rather than read.
    						skipTag(parser);
    					}
    				}
    			}
            } catch (IOException e) {
            	throw new DirectEntitlementParserException(e);
            } catch (XmlPullParserException e) {
            	throw new DirectEntitlementParserException(e);
            } catch (NumberFormatException e) {
            	throw new DirectEntitlementParserException(e);
            } finally {
            	// The stream is closed on every path, including when an exception is thrown. Close
            	// failures are ignored so they don't replace the parse result or the original
            	// error.
            	if (content != null) {
            		try { content.close(); } catch (Exception ignored) {}
	            }
            }
        }

        return response;
	}
}
