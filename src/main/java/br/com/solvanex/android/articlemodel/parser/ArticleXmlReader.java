/*
 * Turns an article package's xml into an ArticleDescriptor. A pull parser first reads the article
 * element's layout settings, size, orientation, tiles and text. When an overlays stream is given,
 * OverlayXmlReader then parses it. Last, overlays and tiles are linked both ways. readArticleXml
 * closes the article stream and, once it starts parsing, the overlays stream as well. Linking and
 * the page count come last because they need the complete tile and overlay lists.
 */
package br.com.solvanex.android.articlemodel.parser;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.enums.Orientation;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.utils.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the article xml and overlays xml of a fixed-layout article package into an
 * ArticleDescriptor:
 * <pre>
 * &lt;article formatVersion="2.0" layoutPolicy="horizontal" smoothScrolling="false" fitToScreen="false"
 *          orientation="landscape" width="1024" height="768"&gt;
 *   &lt;tile index="0" x="0" y="0" width="1024" height="768"&gt;
 *     &lt;content href="pages/p1.pdf" type="application/pdf" page="0" width="1024" height="768"/&gt;
 *     &lt;browseThumbnail href="images/t1.jpg" width="256" height="192"/&gt;
 *     &lt;scrubberThumbnail href="images/s1.jpg" width="64" height="48"/&gt;
 *   &lt;/tile&gt;
 *   &lt;articleText&gt;searchable text&lt;/articleText&gt;
 * &lt;/article&gt;
 * </pre>
 * Tile bounds are in article coordinates; the overlays file is described in {@link OverlayXmlReader}.
 * Every href is relative to the package root and is also its manifest key.
 */
@Singleton
public class ArticleXmlReader
{
   /**
    * The reader keeps no state between calls, so one injected instance serves every article.
    */
   @Inject
   public ArticleXmlReader()
   {
   }

   /**
    * @param overlaysXml null when the package has no overlays
    * @param isSideloaded only changes the log: sideloaded packages come from a local folder
    */
   public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root,
      boolean isSideloaded) throws ArticleReaderException
   {
      // A missing article stream is rejected before any descriptor is built.
      if (articleXml == null)
      {
         throw new ArticleReaderException("No article xml to read");
      }
      // The lists are created up front so the parsing steps only add to them, and an article
      // without overlays still gets an empty list.
      ArticleDescriptor desc = new ArticleDescriptor();
      desc.tiles = new ArrayList<>();
      desc.overlays = new ArrayList<>();
      desc.isLegacyFolioFormat = false;
      try
      {
         readArticle(XmlReaderUtils.createParser(articleXml), desc, root);
      }
      catch (XmlPullParserException | IOException | IllegalArgumentException e)
      {
         // The overlays stream is never parsed once the article fails, so it is closed here, or it
         // would stay open.
         if (overlaysXml != null)
         {
            XmlReaderUtils.closeQuietly(overlaysXml);
         }
         // IllegalArgumentException counts as malformed xml because, for example, Dimension throws
         // it for a negative width or height.
         throw new ArticleReaderException("Malformed article xml", e);
      }
      catch (ArticleReaderException e)
      {
         if (overlaysXml != null)
         {
            XmlReaderUtils.closeQuietly(overlaysXml);
         }
         throw e;
      }
      finally
      {
         // The article stream is closed on success and on every failure.
         XmlReaderUtils.closeQuietly(articleXml);
      }

      if (overlaysXml != null)
      {
         try
         {
            // OverlayXmlReader is built per call because it takes this package's root, which it
            // needs to resolve hrefs.
            desc.overlays.addAll(new OverlayXmlReader(root).readOverlays(XmlReaderUtils.createParser(overlaysXml)));
         }
         catch (XmlPullParserException | IOException | IllegalArgumentException e)
         {
            throw new ArticleReaderException("Malformed overlays xml", e);
         }
         finally
         {
            XmlReaderUtils.closeQuietly(overlaysXml);
         }
      }
      // Linking runs even without overlays; it then has nothing to link.
      linkOverlaysToTiles(desc.overlays, desc.tiles);
      // One page per tile: an article with three tile elements has three pages.
      desc.pages = desc.tiles.size();

      DpsLog.d(DpsLogCategory.PARSING, "Read %s article %s: %d tiles, %d overlays", isSideloaded ? "sideloaded" : "downloaded",
         article != null ? DpsLog.getName(article) : root, desc.tiles.size(), desc.overlays.size());
      return desc;
   }

   private static void readArticle(XmlPullParser parser, ArticleDescriptor desc, File root)
      throws XmlPullParserException, IOException, ArticleReaderException
   {
      // The first start tag must be the root article element; any other root is rejected as not an
      // article.
      XmlReaderUtils.nextStartTag(parser);
      if (!"article".equals(parser.getName()))
      {
         throw new ArticleReaderException("Not an article: <" + parser.getName() + ">");
      }
      String formatVersion = parser.getAttributeValue(null, "formatVersion");
      // Without the attribute formatVersion stays null rather than taking a default version.
      desc.formatVersion = formatVersion != null ? Version.fromString(formatVersion) : null;
      desc.layoutPolicy = LayoutType.parse(parser.getAttributeValue(null, "layoutPolicy"));
      desc.isSmoothscrolling = XmlReaderUtils.boolAttribute(parser, "smoothScrolling", false);
      desc.isFitToScreen = XmlReaderUtils.boolAttribute(parser, "fitToScreen", false);
      // Missing width or height gives 0, and a negative one makes Dimension throw, which
      // readArticleXml reports as malformed xml.
      desc.dimensions = new Dimension(XmlReaderUtils.intAttribute(parser, "width", 0), XmlReaderUtils.intAttribute(parser, "height", 0));
      // Orientation is read after the dimensions because, without the attribute, the article's
      // shape decides it.
      desc.orientation = parseOrientation(parser.getAttributeValue(null, "orientation"), desc.dimensions);

      // Reads the article's child elements until its end tag. Unknown elements are skipped whole
      // so the parser stays in step.
      while (parser.nextTag() == XmlPullParser.START_TAG)
      {
         switch (parser.getName())
         {
            case "tile":
               // The count of tiles read so far is the default index, so a third tile without an
               // index attribute gets index 2.
               desc.tiles.add(readTile(parser, root, desc.tiles.size()));
               break;
            case "articleText":
               // If articleText appears more than once, the last one is kept.
               desc.articleText = XmlReaderUtils.readText(parser);
               break;
            default:
               XmlReaderUtils.skip(parser);
               break;
         }
      }
   }

   private static Tile readTile(XmlPullParser parser, File root, int defaultIndex) throws XmlPullParserException, IOException
   {
      int index = XmlReaderUtils.intAttribute(parser, "index", defaultIndex);
      int x = XmlReaderUtils.intAttribute(parser, "x", 0);
      int y = XmlReaderUtils.intAttribute(parser, "y", 0);
      int width = XmlReaderUtils.intAttribute(parser, "width", 0);
      int height = XmlReaderUtils.intAttribute(parser, "height", 0);
      Asset content = null;
      Asset browseThumbnail = null;
      Asset scrubberThumbnail = null;
      // A repeated child element replaces the earlier one of the same name.
      while (parser.nextTag() == XmlPullParser.START_TAG)
      {
         switch (parser.getName())
         {
            case "content":
               content = OverlayXmlReader.readAsset(parser, root);
               break;
            case "browseThumbnail":
               browseThumbnail = OverlayXmlReader.readAsset(parser, root);
               break;
            case "scrubberThumbnail":
               scrubberThumbnail = OverlayXmlReader.readAsset(parser, root);
               break;
            default:
               XmlReaderUtils.skip(parser);
               break;
         }
      }
      // The content's declared size wins over the tile's own: a 1024x768 tile whose content
      // declares 2048x1536 is sized 2048x1536, though its bounds stay 1024x768.
      Dimension size = content != null && content.size != null ? content.size : new Dimension(width, height);
      // Bounds run from x, y to x + width, y + height, so x=1024, width=1024 gives left 1024 and
      // right 2048.
      return new Tile(index, content, size, new Rect(x, y, x + width, y + height), browseThumbnail, scrubberThumbnail);
   }

   /**
    * "portrait"/"landscape" in any case; without it the article's shape decides.
    */
   static Orientation parseOrientation(String value, Dimension dimensions)
   {
      // An explicit value wins; otherwise width greater than height gives LANDSCAPE, and a square,
      // a taller shape or no dimensions gives PORTRAIT, so 1024x768 is LANDSCAPE and 768x768 is
      // PORTRAIT.
      if ("portrait".equalsIgnoreCase(value))
      {
         return Orientation.PORTRAIT;
      }
      if ("landscape".equalsIgnoreCase(value))
      {
         return Orientation.LANDSCAPE;
      }
      return dimensions != null && dimensions.width > dimensions.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
   }

   /**
    * Each overlay learns the tiles its bounds cross (nested overlays through their parents'
    * offsets), and each tile lists the top-level overlays over it, which its view places.
    */
   static void linkOverlaysToTiles(List<Overlay> overlays, List<Tile> tiles)
   {
      // Top-level overlays start at offset 0,0, since they are already in article coordinates.
      OverlayXmlReader.assignTiles(overlays, tiles, 0, 0);
      for (Overlay overlay : overlays)
      {
         for (Tile tile : overlay.tiles)
         {
            // The check keeps a tile from listing the same overlay twice. Only overlays in this
            // top-level list are added to tiles, not their nested children.
            if (!tile.overlays.contains(overlay))
            {
               tile.overlays.add(overlay);
            }
         }
      }
   }
}
