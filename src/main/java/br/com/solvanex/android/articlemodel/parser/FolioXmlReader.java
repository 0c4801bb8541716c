/*
 * Builds an ArticleDescriptor for a legacy fixed-layout article from its Folio.xml stream.
 * readArticleFolioXml checks the folio root and takes the version, size and orientation from it.
 * It then hands only the first contentStack to readContentStack, which walks that stack by depth,
 * records every rendition, turns the renditions of the wanted orientation into tiles through
 * addTile, and collects overlays and article text. Once the stream is closed, overlays are linked
 * to tiles and the page count is set to the tile count. Parse, I/O and IllegalArgumentException
 * failures all surface as ArticleReaderException.
 */
package br.com.solvanex.android.articlemodel.parser;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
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

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml of a legacy (migrated) fixed-layout article:
 * <pre>
 * &lt;folio version="1.7" orientation="landscape" width="1024" height="768"&gt;&lt;contentStacks&gt;
 *   &lt;contentStack id="a1" layout="horizontal" smoothScrolling="never"&gt;
 *     &lt;content&gt;&lt;assets&gt;
 *       &lt;asset landscape="true"&gt;&lt;assetRendition source="StackResources/l_p1.pdf" type="pdf" page="0"
 *           width="1024" height="768"/&gt;&lt;/asset&gt;
 *     &lt;/assets&gt;&lt;/content&gt;
 *     &lt;overlays&gt;...same overlay elements as the overlays xml...&lt;/overlays&gt;
 *   &lt;/contentStack&gt;
 * &lt;/contentStacks&gt;&lt;/folio&gt;
 * </pre>
 * The article is the first content stack. Every rendition is kept in the descriptor's assets; the
 * renditions of the folio's orientation (portrait for "both") become the tiles, laid side by side
 * for a horizontal stack and one under the other for a vertical one.
 */
@Singleton
public class FolioXmlReader
{
   @Inject
   public FolioXmlReader()
   {
   }

   /**
    * @param isSideloaded only changes the log: sideloaded articles come from a local folder
    */
   public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean isSideloaded)
      throws ArticleReaderException
   {
      if (folioXml == null)
      {
         throw new ArticleReaderException("No Folio.xml to read");
      }
      ArticleDescriptor desc = new ArticleDescriptor();
      // The lists are created up front because readContentStack and addTile append to them
      // directly, and the linking and counting after parsing read them even when the stack yielded
      // nothing.
      desc.tiles = new ArrayList<>();
      desc.overlays = new ArrayList<>();
      desc.assets = new ArrayList<>();
      desc.isLegacyFolioFormat = true;
      try
      {
         XmlPullParser parser = XmlReaderUtils.createParser(folioXml);
         XmlReaderUtils.nextStartTag(parser);
         if (!"folio".equals(parser.getName()))
         {
            throw new ArticleReaderException("Not a folio: <" + parser.getName() + ">");
         }
         String version = parser.getAttributeValue(null, "version");
         // A missing version attribute leaves formatVersion null instead of failing.
         desc.formatVersion = version != null ? Version.fromString(version) : null;
         // A missing width or height becomes 0; addTile uses these dimensions for any rendition
         // that has no size of its own.
         desc.dimensions = new Dimension(XmlReaderUtils.intAttribute(parser, "width", 0), XmlReaderUtils.intAttribute(parser, "height", 0));
         String orientation = parser.getAttributeValue(null, "orientation");
         // A folio made for both orientations is read as portrait, so only portrait renditions
         // become tiles; other values go through ArticleXmlReader.parseOrientation together with
         // the dimensions.
         desc.orientation = "both".equalsIgnoreCase(orientation) ? Orientation.PORTRAIT
            : ArticleXmlReader.parseOrientation(orientation, desc.dimensions);
         boolean readStack = false;
         int event;
         while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
         {
            // Only the first contentStack is read; later ones are skipped whole, so their
            // renditions and overlays never join the article.
            if (event == XmlPullParser.START_TAG && "contentStack".equals(parser.getName()))
            {
               if (readStack)
               {
                  XmlReaderUtils.skip(parser);
               }
               else
               {
                  readContentStack(parser, desc, root);
                  readStack = true;
               }
            }
         }
         // A folio with no content stack at all has nothing to show and is refused.
         if (!readStack)
         {
            throw new ArticleReaderException("Folio has no content stack");
         }
      }
      catch (XmlPullParserException | IOException | IllegalArgumentException e)
      {
         // IllegalArgumentException is wrapped along with parse and I/O errors, so a bad attribute
         // value is reported as a malformed Folio.xml instead of escaping as an unchecked
         // exception.
         throw new ArticleReaderException("Malformed Folio.xml", e);
      }
      finally
      {
         XmlReaderUtils.closeQuietly(folioXml);
      }
      // Linking runs only after parsing because it needs the complete tile list; each tile is one
      // page, so pages equals the tile count.
      ArticleXmlReader.linkOverlaysToTiles(desc.overlays, desc.tiles);
      desc.pages = desc.tiles.size();
      DpsLog.d(DpsLogCategory.PARSING, "Read %s folio article at %s: %d tiles, %d overlays", isSideloaded ? "sideloaded" : "downloaded",
         root, desc.tiles.size(), desc.overlays.size());
      return desc;
   }

   private static void readContentStack(XmlPullParser parser, ArticleDescriptor desc, File root)
      throws XmlPullParserException, IOException
   {
      // The stack's own attributes must be read while the parser still sits on its start tag,
      // before the loop moves on.
      desc.layoutPolicy = LayoutType.parse(parser.getAttributeValue(null, "layout"));
      desc.isSmoothscrolling = XmlReaderUtils.boolAttribute(parser, "smoothScrolling", false);
      desc.isFitToScreen = XmlReaderUtils.boolAttribute(parser, "fitToScreen", false);
      // Compared against each asset's landscape flag; because "both" was mapped to portrait, this
      // is false for such folios and portrait renditions are kept.
      boolean wantLandscape = desc.orientation == Orientation.LANDSCAPE;
      // depth counts open elements inside the stack, starting at 1 for contentStack itself; the
      // loop ends on the end tag that brings it back to 0. Elements handed to readAsset,
      // readOverlayList or skip are not counted, since those calls stop on the element's own end
      // tag.
      int depth = 1;
      boolean inAsset = false;
      boolean assetLandscape = false;
      while (depth > 0)
      {
         int event = parser.next();
         // A document that ends inside the stack returns with whatever was read, and the caller
         // still treats the stack as read.
         if (event == XmlPullParser.END_DOCUMENT)
         {
            return;
         }
         if (event == XmlPullParser.END_TAG)
         {
            depth--;
            // Leaving an asset clears inAsset, so an assetRendition that is not inside an asset
            // element is skipped.
            if ("asset".equals(parser.getName()))
            {
               inAsset = false;
            }
            continue;
         }
         if (event != XmlPullParser.START_TAG)
         {
            continue;
         }
         switch (parser.getName())
         {
            case "asset":
               inAsset = true;
               // Renditions under this asset inherit its orientation; a missing landscape
               // attribute means portrait.
               assetLandscape = XmlReaderUtils.boolAttribute(parser, "landscape", false);
               depth++;
               break;
            case "assetRendition":
               if (inAsset)
               {
                  // readAsset also accepts the source attribute that renditions use, and returns
                  // null when neither href nor source is present; such renditions are dropped.
                  Asset asset = OverlayXmlReader.readAsset(parser, root);
                  if (asset != null)
                  {
                     desc.assets.add(new ContentStackAsset(assetLandscape, asset));
                     // Every rendition goes into assets whatever its orientation, but only the
                     // wanted orientation becomes a tile, in document order. For example, a
                     // landscape folio with renditions l_p1, p_p1 and l_p2 gets tiles from l_p1
                     // and l_p2 only.
                     if (assetLandscape == wantLandscape)
                     {
                        addTile(desc, asset);
                     }
                  }
               }
               else
               {
                  XmlReaderUtils.skip(parser);
               }
               break;
            case "overlays":
               // The overlay reader consumes the whole overlays element up to its end tag, so
               // depth is not raised for it.
               desc.overlays.addAll(new OverlayXmlReader(root).readOverlayList(parser));
               break;
            case "articleText":
               desc.articleText = XmlReaderUtils.readText(parser);
               break;
            default:
               // Any other element, such as content, assets or an unknown one, only raises depth,
               // so its children are visited and its end tag keeps the count balanced.
               depth++;
               break;
         }
      }
   }

   /**
    * Tiles follow each other along the stack's direction, each as large as its rendition (the
    * folio's size when the rendition gives none).
    */
   private static void addTile(ArticleDescriptor desc, Asset asset)
   {
      // A rendition without its own size takes the folio's dimensions.
      Dimension size = asset.size != null ? asset.size : desc.dimensions;
      int x = 0;
      int y = 0;
      // Tile positions chain from the previous tile's bounds. For example, two 1024x768 renditions
      // in a horizontal stack get Rects (0,0,1024,768) and (1024,0,2048,768); with any other
      // layout value, including null, the second starts at y 768 instead.
      if (!desc.tiles.isEmpty())
      {
         Rect last = desc.tiles.get(desc.tiles.size() - 1).bounds;
         if (desc.layoutPolicy == LayoutType.HORIZONTAL)
         {
            x = last.right;
         }
         else
         {
            y = last.bottom;
         }
      }
      // The tile index is its position in the list, read before the add.
      desc.tiles.add(new Tile(desc.tiles.size(), asset, size, new Rect(x, y, x + size.width, y + size.height), null, null));
   }
}
