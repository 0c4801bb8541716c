package br.com.solvanex.android.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser helpers shared by the app's XML readers. The helpers are static so that readers
 * whose entry points are static can use them too.
 */
public class BaseXmlParser {

    public BaseXmlParser() {
    }

    /**
     * Creates a parser over the stream without namespace processing. The parser is left at
     * START_DOCUMENT; callers move to the root with nextTag().
     */
    public static XmlPullParser createParser(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return parser;
    }

    /**
     * Skips the subtree of the START_TAG the parser is on and leaves the parser on its END_TAG.
     */
    public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("skipTag must start on a start tag");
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
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
                default:
                    break;
            }
        }
    }

    /**
     * Reads the text of the element whose START_TAG the parser is on. With text, it returns it and
     * moves to the next tag (the END_TAG of a leaf, or the first child of a container whose text
     * is whitespace). Without text it returns "" and leaves the parser on the event it reached: the
     * START_TAG of the first child, or the END_TAG of an empty element.
     */
    public static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
