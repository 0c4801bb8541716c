/*
 * Builds the XML body for a credential sign-in and reads the XML reply into a
 * DirectEntitlementResponse. DirectEntitlementService calls createCredentialsPayload for the
 * request and parseSignInResponse on the body of a successful response. Parsing relies on
 * createParser and skipTag from BaseXmlParser.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.utils.BaseXmlParser;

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
class DirectEntitlementParser extends BaseXmlParser {
	@Inject
	DirectEntitlementParser() {
	}

	public String createCredentialsPayload(String username, String password) {
		Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
		// A null username or password becomes an empty string, and XML content escaping turns a
		// value such as a&b into a&amp;b, so the value cannot break the element structure.
		username = xmlEscaper.escape((username != null) ? username : "");
		password = xmlEscaper.escape((password != null) ? password : "");

		// A null Locale makes String.format apply no localization to the %s values.
		return String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", username, password);
	}

	public DirectEntitlementResponse parseSignInResponse(InputStream in) throws IOException {
		DirectEntitlementResponse result = new DirectEntitlementResponse();
		// A null stream yields the default response: code -1 and no token or error code.
		if (in != null) {
			try {
				XmlPullParser parser = createParser(in);
				// Reads events until the first END_TAG at this level, handling only start tags;
				// any unknown element is skipped whole, so its children cannot end the loop early.
				while (parser.next() != XmlPullParser.END_TAG) {
					switch (parser.getEventType()) {
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if (tagName.equals("result")) {
								// <result httpResponseCode="..." errorCode="..."></result>
								result.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
								result.errorCode = parser.getAttributeValue(null, "errorCode");
							} else if (tagName.equals("authToken")) {
								// <authToken>...</authToken>
								result.token = readXmlTextNoFail(parser);
							} else {
								skipTag(parser);
							}
							break;
					}
				}
			} catch (XmlPullParserException ex) {
				// Pull-parser failures are wrapped so callers only need to handle IOException.
				throw new IOException(ex);
			}
		}

		return result;
	}
}
