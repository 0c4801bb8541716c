/*
 * Reads a viewer-role configuration XML document into a flat map of endpoint names to their text
 * values. The root must be a result element. Inside it, the children of each endpoints element
 * become entries, with the tag name as the key and the text as the value. The apis element and any
 * other top-level elements are skipped. Pull-parser errors are rethrown as IOException, so callers
 * deal with one failure type.
 */
package br.com.solvanex.android.configuration;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser {
    @Inject
    public ConfigurationParser() {}

    public Map<String, String> parseViewerRoles(InputStream in) throws IOException {
        Map<String, String> endpoints = new HashMap<String, String>();
        try {
            XmlPullParser parser = createParser(in);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "result");
            int type;
            // The loop stops at the first END_TAG at this level, which is the closing result tag,
            // because skipTag or parseEndpoints consumes each child element whole.
            while ((type = parser.next()) != XmlPullParser.END_TAG) {
                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("apis")) {
                        skipTag(parser);
                    }
                    else if (tagName.equals("endpoints")) {
                        // putAll lets several endpoints blocks merge into one map; a later
                        // duplicate key overwrites an earlier one.
                        endpoints.putAll(parseEndpoints(parser));
                    }
                    else {
                        DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
                        skipTag(parser);
                    }
                }
            }
        }
        catch (XmlPullParserException xppe) {
            throw new IOException(xppe);
        }

        return endpoints;
    }

    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> endpoints = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                // A child such as <search>value</search> is stored as "search" -> "value"; if a
                // tag name repeats, only its last value is kept.
                endpoints.put(parser.getName(), readXmlTextNoFail(parser));
            }
        }

        return endpoints;
    }
}
