/*
 * Turns a manifest.xml stream into a DynamicContentManifestDescriptor in one pass. The root
 * element's attributes give the format version, the target viewer version and the modification
 * date. Each later start tag named index, overlays or resource then fills the matching descriptor
 * field, and every other element is passed over. The stream is closed whatever the outcome. XML
 * parse and I/O failures, a wrong root element and a manifest without an index href are reported
 * as ArticleReaderException. The reader keeps no state between calls, so the single injected
 * instance can serve them all.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the manifest.xml of an article or dynamic banner package:
 * <pre>
 * &lt;manifest formatVersion="2.0.0" targetViewer="32.0.0" dateModified="2016-02-01T10:00:00Z"&gt;
 *   &lt;index type="application/vnd.adobe.article+xml" href="article.xml"/&gt;
 *   &lt;overlays href="overlays.xml"/&gt;
 *   &lt;resources&gt;&lt;resource href="pages/p1.pdf" type="application/pdf" length="88123" md5="..."/&gt;&lt;/resources&gt;
 * &lt;/manifest&gt;
 * </pre>
 * Hrefs are relative to the manifest and are the keys of the resources map.
 */
@Singleton
public class DynamicContentManifestXmlReader
{
   @Inject
   public DynamicContentManifestXmlReader()
   {
   }

   public DynamicContentManifestDescriptor readManifestXml(InputStream manifestXml) throws ArticleReaderException
   {
      // A null stream is rejected before any descriptor is built, so callers see the same
      // exception type as for a malformed file.
      if (manifestXml == null)
      {
         throw new ArticleReaderException("No manifest to read");
      }
      DynamicContentManifestDescriptor manifest = new DynamicContentManifestDescriptor();
      try
      {
         XmlPullParser parser = XmlReaderUtils.createParser(manifestXml);
         XmlReaderUtils.nextStartTag(parser);
         // The first start tag must be the manifest root; any other root element is refused
         // outright instead of being searched for a nested manifest.
         if (!"manifest".equals(parser.getName()))
         {
            throw new ArticleReaderException("Not a manifest: <" + parser.getName() + ">");
         }
         // Missing version attributes stay null instead of failing, through version().
         manifest.formatVersion = version(parser.getAttributeValue(null, "formatVersion"));
         manifest.targetViewerVersion = version(parser.getAttributeValue(null, "targetViewer"));
         String dateModified = parser.getAttributeValue(null, "dateModified");
         // The date is optional; it is parsed only when present, so an absent attribute leaves
         // dateModified untouched.
         if (dateModified != null)
         {
            manifest.dateModified = EntityDeliveryServiceParser.parseIsoDate(dateModified);
         }

         // The loop keeps no depth, so an index, overlays or resource element anywhere under the
         // root is taken, and a repeated index or overlays element overwrites the earlier one.
         while (parser.next() != XmlPullParser.END_DOCUMENT)
         {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
               continue;
            }
            switch (parser.getName())
            {
               case "index":
                  manifest.indexType = parser.getAttributeValue(null, "type");
                  manifest.indexHRef = parser.getAttributeValue(null, "href");
                  break;
               case "overlays":
                  manifest.overlaysHRef = parser.getAttributeValue(null, "href");
                  break;
               case "resource":
                  String href = parser.getAttributeValue(null, "href");
                  // The href is the map key, so a resource without one cannot be stored; it is
                  // logged and dropped instead of failing the whole manifest.
                  if (href == null)
                  {
                     DpsLog.w(DpsLogCategory.PARSING, "Manifest resource without href skipped");
                     break;
                  }
                  // A duplicate href replaces the earlier entry in the map. A missing length falls
                  // back to the default 0.
                  manifest.resources.put(href, new Resource(href, parser.getAttributeValue(null, "type"),
                     XmlReaderUtils.intAttribute(parser, "length", 0), parser.getAttributeValue(null, "md5")));
                  break;
               default:
                  break;
            }
         }
      }
      catch (XmlPullParserException | IOException e)
      {
         // Both parser and stream errors are wrapped in the checked ArticleReaderException,
         // keeping the cause.
         throw new ArticleReaderException("Malformed manifest.xml", e);
      }
      finally
      {
         // Closing in finally releases the stream on success and on every exception, including the
         // ArticleReaderExceptions thrown inside the try.
         XmlReaderUtils.closeQuietly(manifestXml);
      }
      // Checked after the stream is closed: the index href is required, while overlays and
      // resources may be absent.
      if (manifest.indexHRef == null)
      {
         throw new ArticleReaderException("Manifest has no index");
      }
      return manifest;
   }

   private static Version version(String value)
   {
      // Null passes through, so optional attributes stay null rather than being handed to
      // Version.fromString.
      return value == null ? null : Version.fromString(value);
   }
}
