/*
 * Turns the bundled raw XML resource application_settings into a map of settings keyed by
 * slash-separated element paths. Only the Android section is read. A text leaf <Foo> inside <Bar>
 * is stored under Bar/Foo, and an element without text is descended into with its name added to
 * the path. Renditions and publication id choices become collections. A Marketplace child named
 * GooglePlay, Amazon or Samsung is recorded under the key Marketplace. A missing or malformed
 * resource is logged, and whatever was read up to that point is returned.
 */
package br.com.solvanex.android.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import br.com.solvanex.android.R;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.BaseXmlParser;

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
    
    /**
     * A new map is built on each call, so changes a caller makes do not affect later reads.
     */
    public Map<String, Object> getSettings() {
        Map<String, Object> settings = new HashMap<String, Object>();
        try {
            AppSettingsXmlParser.parseAppSettingsXml(
                    _context.getResources().openRawResource(R.raw.application_settings),
                    settings);
        }
        catch (Resources.NotFoundException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
        }
        catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        }
        catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        }
        
        return settings;
    }
    
    private static class AppSettingsXmlParser extends BaseXmlParser {
        public static void parseAppSettingsXml(InputStream in, Map<String, Object> settings)
                throws XmlPullParserException, IOException {
            XmlPullParser parser = createParser(in);
            // nextTag lands on the root element. The loop treats Settings as a container to step
            // into, skips non-Android siblings, and stops at the first END_TAG it meets.
            parser.nextTag();
            try {
                for (int type = parser.getEventType(); type != XmlPullParser.END_TAG ; type = parser.next()) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (!"Settings".equals(tagName)) {
                            if ("Android".equals(tagName)) {
                                processAndroidTag(parser, settings);
                            }
                            else {
                                skipTag(parser);
                            }
                        }
                    }
                }
            }
            finally {
                // The stream is closed here even when parsing throws, because getSettings opens it
                // but never closes it.
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                        // Do nothing.
                    }
                }
            }
        }
        
        private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings)
                throws XmlPullParserException, IOException {
            // Steps past the Android start tag so processSubTag starts at the first child event,
            // with an empty path.
            parser.next();
            processSubTag(parser, settings, "");
        }
        
        private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String path)
                throws XmlPullParserException, IOException {
            // The loop stops at the first END_TAG event, which for well-nested input is the
            // closing tag of the element whose children are being read.
            for (int type = parser.getEventType(); type != XmlPullParser.END_TAG ; type = parser.next()) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // Paths are matched with startsWith, so Rendition elements anywhere under
                    // SupportedRenditions are collected. Their attributes are read before the
                    // element's text below.
                    if (path.startsWith("SupportedRenditions") && tagName.equals("Rendition")) {
                        processRenditionTag(parser, settings);
                    }
                    else if (path.startsWith("Backdoor/PublicationIdChoices") &&
                             tagName.equals("PublicationIdChoice")) {
                        processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
                    }
                    String text = readXmlTextNoFail(parser).trim();
                    // Under <Marketplace><Amazon/></Marketplace> the path is "Marketplace/" and
                    // the tag is Amazon, so Marketplace maps to "Amazon"; if several store tags
                    // appear, the last one wins.
                    if (path.startsWith("Marketplace") && 
                        (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung"))) {
                        settings.put("Marketplace", tagName);
                    }

                    if (!Strings.isNullOrEmpty(text)) {
                        settings.put(path.concat(tagName), text);
                    }
                    else {
                        // Empty trimmed text marks a container. For example, path "" and tag
                        // Backdoor recurse with path "Backdoor/", so a child Url with text t is
                        // stored as Backdoor/Url = t.
                        processSubTag(parser, settings, path.concat(tagName + "/"));
                    }
                }
            }
        }
        
        private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings) {
            // If either attribute is missing or not numeric, the rendition is dropped without
            // logging; Ints.tryParse returns null rather than throwing.
            String shortEdgeStr = parser.getAttributeValue(null, "ShortEdge");
            String longEdgeStr = parser.getAttributeValue(null, "LongEdge");

            if (shortEdgeStr != null && longEdgeStr != null) {
                Integer shortEdge = Ints.tryParse(shortEdgeStr);
                Integer longEdge = Ints.tryParse(longEdgeStr);

                if (shortEdge != null && longEdge != null) {
                    @SuppressWarnings("unchecked")
                    Collection<Dimension> renditions = (Collection<Dimension>) settings.get("SupportedRenditions");
                    if (renditions == null) {
                        renditions = new ArrayList<Dimension>();
                        settings.put("SupportedRenditions", renditions);
                    }
                    
                    try {
                        // Dimension takes the long edge first, so ShortEdge=768 and LongEdge=1024
                        // become Dimension(1024, 768). An IllegalArgumentException from it is
                        // logged and that rendition is skipped.
                        renditions.add(new Dimension(longEdge, shortEdge));
                    }
                    catch (IllegalArgumentException e) {
                        DpsLog.e(DpsLogCategory.SETTINGS, e);
                    }
                }
            }
        }
        
        private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> settings, String startTag) {
            String nameStr = parser.getAttributeValue(null, "Name");
            String valueStr = parser.getAttributeValue(null, "Value");

            if (nameStr != null && valueStr != null) {
                @SuppressWarnings("unchecked")
                Collection<Pair<String, String>> pairChoices = (Collection<Pair<String, String>>) settings.get(startTag);
                if (pairChoices == null) {
                    pairChoices = new ArrayList<Pair<String, String>>();
                    settings.put(startTag, pairChoices);
                }
                
                try {
                    pairChoices.add(new Pair<String, String>(nameStr, valueStr));
                }
                catch (IllegalArgumentException e) {
                    DpsLog.e(DpsLogCategory.SETTINGS, e);
                }
            }
        }
    }
}
