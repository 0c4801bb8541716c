package br.com.solvanex.android.articlemodel.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull-parser helpers shared by the article readers. Attribute readers are lenient: a missing or
 * malformed value gives the default, because authoring tools omit attributes at their defaults.
 */
final class XmlReaderUtils
{
   private XmlReaderUtils()
   {
   }

   static XmlPullParser createParser(InputStream in) throws XmlPullParserException
   {
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(in, null);
      return parser;
   }

   /**
    * Moves to the next start tag (the root element when called first).
    */
   static void nextStartTag(XmlPullParser parser) throws XmlPullParserException, IOException, ArticleReaderException
   {
      int event = parser.next();
      while (event != XmlPullParser.START_TAG)
      {
         if (event == XmlPullParser.END_DOCUMENT)
         {
            throw new ArticleReaderException("Empty document");
         }
         event = parser.next();
      }
   }

   /**
    * Skips the current start tag with all its children, ending on its end tag.
    */
   static void skip(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      int depth = 1;
      while (depth > 0)
      {
         switch (parser.next())
         {
            case XmlPullParser.START_TAG:
               depth++;
               break;
            case XmlPullParser.END_TAG:
               depth--;
               break;
            case XmlPullParser.END_DOCUMENT:
               return;
            default:
               break;
         }
      }
   }

   /**
    * Text content of the current element, trimmed; ends on its end tag. Child elements are skipped.
    */
   static String readText(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      StringBuilder text = new StringBuilder();
      int depth = 1;
      while (depth > 0)
      {
         switch (parser.next())
         {
            case XmlPullParser.START_TAG:
               depth++;
               break;
            case XmlPullParser.END_TAG:
               depth--;
               break;
            case XmlPullParser.TEXT:
            case XmlPullParser.CDSECT:
               if (depth == 1)
               {
                  text.append(parser.getText());
               }
               break;
            case XmlPullParser.END_DOCUMENT:
               depth = 0;
               break;
            default:
               break;
         }
      }
      return text.toString().trim();
   }

   static int intAttribute(XmlPullParser parser, String name, int defaultValue)
   {
      String value = parser.getAttributeValue(null, name);
      if (value == null)
      {
         return defaultValue;
      }
      try
      {
         return (int) Math.round(Double.parseDouble(value.trim()));
      }
      catch (NumberFormatException e)
      {
         return defaultValue;
      }
   }

   static float floatAttribute(XmlPullParser parser, String name, float defaultValue)
   {
      String value = parser.getAttributeValue(null, name);
      if (value == null)
      {
         return defaultValue;
      }
      try
      {
         return Float.parseFloat(value.trim());
      }
      catch (NumberFormatException e)
      {
         return defaultValue;
      }
   }

   /**
    * "true", "yes", "1" and "always" are true (Folio writes "always"/"never"); any other value is
    * false, and a missing one the default.
    */
   static boolean boolAttribute(XmlPullParser parser, String name, boolean defaultValue)
   {
      String value = parser.getAttributeValue(null, name);
      if (value == null)
      {
         return defaultValue;
      }
      String v = value.trim();
      return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v) || "always".equalsIgnoreCase(v);
   }

   static void closeQuietly(InputStream in)
   {
      if (in != null)
      {
         try
         {
            in.close();
         }
         catch (IOException ignore)
         {
            // nothing left to do with a stream that was read
         }
      }
   }
}
