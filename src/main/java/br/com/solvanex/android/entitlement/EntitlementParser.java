/*
 * Turns the entitlement server's XML replies into response objects. Each public parse method
 * passes the stream to walk, which runs a pull parser over the whole document and gives every
 * start tag to an anonymous ElementHandler. That handler fills a result object it captured when it
 * was created. Child elements (source, consumed, entity) attach to the last matching parent
 * element, which the handler keeps as its own state. Parser errors and runtime exceptions reach
 * callers as IOException, and a null stream leaves the result at its defaults.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entitlement server's XML replies. Every reply has a {@code <result>} root; the elements below are
 * picked up wherever they sit under it, so wrapper elements such as {@code <entitlements>} are optional:
 * <pre>
 * &lt;projectInfo authenticationEnabled="true" webAuthentication="false" webAuthenticationUrl="http://host/webauth{?uuid,redirectUrl}"/&gt;
 * &lt;authToken&gt;TOKEN&lt;/authToken&gt;
 * &lt;entitlement productId="p" accessTicket="t" timeStamp="ms" duration="ms" subscriberId="" subscriberType="" signature="" signingKeyId=""&gt;&lt;source&gt;s&lt;/source&gt;&lt;/entitlement&gt;
 * &lt;offer id="p" label="" description="" price="" type="" isFree="false"/&gt;
 * &lt;metering enabled="true" period="month" threshold="3" nextPeriodStart="ms" remainingPreviews="2"&gt;&lt;consumed&gt;articleEntityId&lt;/consumed&gt;&lt;/metering&gt;
 * &lt;contentVisibility timestamp="ms" duration="ms" hash="h"&gt;&lt;entity id="e" visible="false"/&gt;&lt;/contentVisibility&gt;
 * &lt;subscriptionState&gt;{json object}&lt;/subscriptionState&gt;
 * </pre>
 * An entitlement without an accessTicket grants nothing.
 */
@Singleton
public class EntitlementParser extends BaseXmlParser {

	/** What the server says about the project and this device. */
	static class ProjectInfo extends EntitlementResponse {
		/**
		 * These fields keep their defaults when the reply has no projectInfo element. readBoolean
		 * also yields false for a missing attribute, because Boolean.parseBoolean(null) is false.
		 */
		boolean authenticationEnabled = false;
		boolean webAuthentication = false;
		String webAuthenticationUrl = null;
		/** Token of a session the server holds for this device (e.g. after a web sign-in), else null. */
		String authToken = null;
		/**
		 * This stays null when the reply has no metering element, so EntitlementService keeps its
		 * earlier metering state instead of replacing it.
		 */
		ArticlePreviewResponse metering = null;
	}

	@Inject
	public EntitlementParser() {
	}

	ProjectInfo parseProjectInfo(InputStream in) throws IOException {
		final ProjectInfo result = new ProjectInfo();
		walk(in, new ElementHandler() {
			// consumed elements are counted only after a metering element has started; any that
			// come before one are ignored.
			ArticlePreviewResponse metering = null;

			@Override
			public void onStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
				if (name.equals("projectInfo")) {
					result.authenticationEnabled = readBoolean(parser, "authenticationEnabled");
					result.webAuthentication = readBoolean(parser, "webAuthentication");
					result.webAuthenticationUrl = parser.getAttributeValue(null, "webAuthenticationUrl");
				} else if (name.equals("authToken")) {
					// nextText reads a text-only element and moves the parser to its end tag. A
					// blank token becomes null, which means the server holds no session.
					String token = parser.nextText().trim();
					result.authToken = token.isEmpty() ? null : token;
				} else if (name.equals("metering")) {
					metering = readMetering(parser);
					result.metering = metering;
				} else if (name.equals("consumed") && metering != null) {
					metering.consumedPreviews.add(parser.nextText().trim());
				}
			}
		});
		return result;
	}

	public EntitlementDetailsResponse parseEntitlements(InputStream in) throws IOException {
		final EntitlementDetailsResponse result = new EntitlementDetailsResponse();
		walk(in, new ElementHandler() {
			// current is the last entitlement started, and source elements are added to it. An
			// entitlement without a productId still becomes current, so its sources go into an
			// object that is thrown away.
			EntitlementDescriptor current = null;

			@Override
			public void onStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
				if (name.equals("entitlement")) {
					current = new EntitlementDescriptor();
					current.productId = parser.getAttributeValue(null, "productId");
					current.subscriberId = parser.getAttributeValue(null, "subscriberId");
					current.subscriberType = parser.getAttributeValue(null, "subscriberType");
					current.duration = readLong(parser, "duration", 0);
					current.timeStamp = readLong(parser, "timeStamp", 0);
					// An empty ticket becomes null, and EntitlementService grants only descriptors
					// whose accessTicket is not null.
					current.accessTicket = emptyToNull(parser.getAttributeValue(null, "accessTicket"));
					current.signature = parser.getAttributeValue(null, "signature");
					current.signingKeyId = parser.getAttributeValue(null, "signingKeyId");
					current.sources = new ArrayList<String>();
					// Entitlements without a productId are dropped, because they cannot be stored
					// by product id.
					if (current.productId != null) {
						result.entitlements.add(current);
					}
				} else if (name.equals("source") && current != null) {
					current.sources.add(parser.nextText().trim());
				}
			}
		});
		return result;
	}

	public List<Offer> parseOffers(InputStream in) throws IOException {
		final List<Offer> result = new ArrayList<Offer>();
		walk(in, new ElementHandler() {
			@Override
			public void onStartTag(XmlPullParser parser, String name) {
				if (name.equals("offer")) {
					Offer offer = new Offer();
					offer.id = parser.getAttributeValue(null, "id");
					offer.label = parser.getAttributeValue(null, "label");
					offer.description = parser.getAttributeValue(null, "description");
					offer.price = parser.getAttributeValue(null, "price");
					offer.type = parser.getAttributeValue(null, "type");
					offer.isFree = readBoolean(parser, "isFree");
					// Offers without an id are skipped.
					if (offer.id != null) {
						result.add(offer);
					}
				}
			}
		});
		return result;
	}

	public ArticlePreviewResponse parseArticlePreview(InputStream in) throws IOException {
		// A one-element array lets the anonymous handler replace the result, which a captured
		// final local could not do. With no metering element, the caller gets a default
		// ArticlePreviewResponse, and any consumed entries are added to it.
		final ArticlePreviewResponse[] result = { new ArticlePreviewResponse() };
		walk(in, new ElementHandler() {
			@Override
			public void onStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
				if (name.equals("metering")) {
					result[0] = readMetering(parser);
				} else if (name.equals("consumed")) {
					result[0].consumedPreviews.add(parser.nextText().trim());
				}
			}
		});
		return result[0];
	}

	public ContentVisibilityResponse parseContentVisibility(InputStream in) throws IOException {
		final ContentVisibilityResponse result = new ContentVisibilityResponse();
		walk(in, new ElementHandler() {
			@Override
			public void onStartTag(XmlPullParser parser, String name) {
				if (name.equals("contentVisibility")) {
					result.timestamp = readLong(parser, "timestamp", 0);
					// A missing duration gives -1, while a missing timestamp gives 0.
					result.duration = readLong(parser, "duration", -1);
					result.hash = parser.getAttributeValue(null, "hash");
					// A second contentVisibility element replaces this map, so entities read
					// before it are lost.
					result.contentVisibilityMap = new HashMap<String, Boolean>();
				} else if (name.equals("entity") && result.contentVisibilityMap != null) {
					String id = parser.getAttributeValue(null, "id");
					if (id != null) {
						// A missing visible attribute counts as false. If an id appears twice, the
						// later entry overwrites the earlier one.
						result.contentVisibilityMap.put(id, readBoolean(parser, "visible"));
					}
				}
			}
		});
		return result;
	}

	public SubscriptionsResponse parseSubscriptions(InputStream in) throws IOException {
		final SubscriptionsResponse result = new SubscriptionsResponse();
		walk(in, new ElementHandler() {
			@Override
			public void onStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
				if (name.equals("subscriptionState")) {
					// Whitespace-only state text becomes null, meaning the server has no
					// subscription state.
					result.subscriptionState = emptyToNull(parser.nextText().trim());
				}
			}
		});
		return result;
	}

	// ***********
	// ** Helpers
	// ***********

	private interface ElementHandler {
		void onStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException;
	}

	/** Visits every start tag of the document in order; parse errors become IOExceptions. */
	private static void walk(InputStream in, ElementHandler handler) throws IOException {
		// bodyStream returns null for a response without a body. In that case no handler runs and
		// the caller gets its untouched defaults.
		if (in == null) {
			return;
		}
		try {
			XmlPullParser parser = createParser(in);
			int event;
			// Only start tags reach the handler. When a handler calls nextText, the parser is
			// already at the end tag, so the loop goes on from there.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					handler.onStartTag(parser, parser.getName());
				}
			}
		} catch (XmlPullParserException | RuntimeException ex) {
			// RuntimeException is caught as well, so a NumberFormatException from readLong also
			// reaches callers as this IOException.
			throw new IOException("Malformed entitlement server reply", ex);
		}
	}

	private static ArticlePreviewResponse readMetering(XmlPullParser parser) {
		ArticlePreviewResponse metering = new ArticlePreviewResponse();
		metering.enabled = readBoolean(parser, "enabled");
		metering.period = parser.getAttributeValue(null, "period");
		metering.threshold = (int) readLong(parser, "threshold", 0);
		metering.nextPeriodStart = readLong(parser, "nextPeriodStart", 0);
		metering.remainingPreviews = (int) readLong(parser, "remainingPreviews", 0);
		return metering;
	}

	/**
	 * For example, "true" in any letter case gives true; "1", "yes" or a missing attribute give
	 * false.
	 */
	private static boolean readBoolean(XmlPullParser parser, String attribute) {
		return Boolean.parseBoolean(parser.getAttributeValue(null, attribute));
	}

	private static long readLong(XmlPullParser parser, String attribute, long defaultValue) {
		String value = parser.getAttributeValue(null, attribute);
		// A missing or empty attribute gives the default. Otherwise the value is trimmed before
		// parsing, so " 3 " gives 3.
		return (value == null || value.isEmpty()) ? defaultValue : Long.parseLong(value.trim());
	}

	private static String emptyToNull(String value) {
		// This does not trim; callers that need trimming do it before calling.
		return (value == null || value.isEmpty()) ? null : value;
	}
}
