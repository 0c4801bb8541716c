/*
 * Turns overlay XML into the article model's Overlay objects by recursive descent over a pull
 * parser. readOverlayList reads sibling overlay elements. readOverlay resolves the type, lets
 * createOverlay build the subclass from the element's attributes, and then routes each child
 * element either to readBinding for onEvent or to readOverlayChild. readOverlayChild reads assets
 * and recurses back into readOverlayList or readOverlay for multistate states and scrollable frame
 * children. Each read method leaves the parser on the end tag of the element it was given, which
 * is what lets the calling loops continue with nextTag.
 */
package br.com.solvanex.android.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.articlemodel.BaseOverlayAction;
import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.HtmlAsset;
import br.com.solvanex.android.articlemodel.HyperlinkOverlay;
import br.com.solvanex.android.articlemodel.ImageOverlay;
import br.com.solvanex.android.articlemodel.ImagePanOverlay;
import br.com.solvanex.android.articlemodel.ImageSequenceOverlay;
import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OpenLinkAction;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.articlemodel.OverlayActionGroup;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.articlemodel.RasterAsset;
import br.com.solvanex.android.articlemodel.ScrollableFrameOverlay;
import br.com.solvanex.android.articlemodel.SleepOverlayAction;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.articlemodel.WebviewOverlay;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Tile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the overlays xml of an article package (and the overlays of a Folio content stack):
 * <pre>
 * &lt;overlays&gt;
 *   &lt;overlay id="img1" type="image" x="100" y="100" width="300" height="200" description="..."&gt;
 *     &lt;asset href="images/a.jpg" width="600" height="400"/&gt;&lt;thumbnail href="images/a_t.jpg"/&gt;
 *   &lt;/overlay&gt;
 *   &lt;overlay id="l1" type="hyperlink" ... url="https://example.com" openInApp="true" confirm="false"&gt;
 *     &lt;up href="images/up.png"/&gt;&lt;down href="images/down.png"/&gt;&lt;/overlay&gt;
 *   &lt;overlay id="b1" type="button" ...&gt;&lt;normal href=".."/&gt;&lt;down href=".."/&gt;&lt;selected href=".."/&gt;
 *     &lt;onEvent type="click"&gt;&lt;group type="sequence" loopCount="1"&gt;&lt;action target="m1" name="nextState"/&gt;
 *       &lt;sleep timeInMs="500"/&gt;&lt;openLink url="navto://a2" confirm="false" openInApp="true"/&gt;&lt;/group&gt;&lt;/onEvent&gt;
 *   &lt;/overlay&gt;
 *   &lt;overlay id="m1" type="multistate" ...&gt;&lt;state name="s1"&gt;&lt;overlay .../&gt;&lt;/state&gt;&lt;/overlay&gt;
 *   &lt;overlay id="f1" type="scrollableFrame" ... contentWidth="600" contentHeight="1200"&gt;&lt;overlay .../&gt;&lt;/overlay&gt;
 *   &lt;overlay id="v1" type="video" ... url="media/v.mp4" playInContext="true" allowPause="true" autoStart="false"/&gt;
 *   &lt;overlay id="a1" type="audio" ... url="media/a.mp3"&gt;&lt;play href=".."/&gt;&lt;pause href=".."/&gt;&lt;/overlay&gt;
 *   &lt;overlay id="w1" type="webview" ... url="web/index.html" transparent="false"/&gt;
 *   &lt;overlay id="s1" type="imageSequence" ... fps="12" loopCount="-1"&gt;&lt;asset href=".."/&gt;...&lt;/overlay&gt;
 *   &lt;overlay id="p1" type="imagePan" ...&gt;&lt;asset href=".."/&gt;&lt;/overlay&gt;
 * &lt;/overlays&gt;
 * </pre>
 * Top-level bounds are in article coordinates; bounds of overlays nested in a state or a
 * scrollable frame are relative to their parent's top-left corner. Any overlay may carry
 * onEvent bindings.
 */
class OverlayXmlReader
{
   /**
    * Directory that relative hrefs resolve against; every asset and media Uri of one reader uses
    * it.
    */
   private final File _root;

   OverlayXmlReader(File root)
   {
      _root = root;
   }

   /**
    * Reads from the document start (root element &lt;overlays&gt;).
    */
   List<Overlay> readOverlays(XmlPullParser parser) throws XmlPullParserException, IOException, ArticleReaderException
   {
      // The root's name is not checked: whatever element comes first is read as the list
      // container.
      XmlReaderUtils.nextStartTag(parser);
      return readOverlayList(parser);
   }

   /**
    * Reads the &lt;overlay&gt; children of the current element, ending on its end tag. Unknown
    * types are skipped.
    */
   List<Overlay> readOverlayList(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      List<Overlay> overlays = new ArrayList<>();
      // nextTag returns END_TAG on the container's end tag, which ends the loop. It throws on
      // non-whitespace text, so the container may hold only elements.
      while (parser.nextTag() == XmlPullParser.START_TAG)
      {
         if ("overlay".equals(parser.getName()))
         {
            // readOverlay returns null for the types it skips, and those are left out of the list.
            Overlay overlay = readOverlay(parser);
            if (overlay != null)
            {
               overlays.add(overlay);
            }
         }
         else
         {
            // Non-overlay children are skipped whole, so the loop resumes at the next sibling.
            XmlReaderUtils.skip(parser);
         }
      }
      return overlays;
   }

   private Overlay readOverlay(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      // Called with the parser on an overlay start tag; on every path it ends on that element's
      // end tag.
      String id = parser.getAttributeValue(null, "id");
      String typeName = parser.getAttributeValue(null, "type");
      OverlayType type = OverlayType.parse(typeName);
      // APPLICATION parses but has no xml form, so it is treated like an unknown type: the whole
      // element is skipped and null returned.
      if (type == null || type == OverlayType.APPLICATION)
      {
         DpsLog.w(DpsLogCategory.PARSING, "Skipping overlay %s of unknown type %s", id, typeName);
         XmlReaderUtils.skip(parser);
         return null;
      }
      // Attributes are read while the parser is still on the overlay start tag, before the child
      // loop moves away from it.
      Overlay overlay = createOverlay(type, id, parser);
      // Bounds are null when width or height is missing, and assignTiles then gives the overlay no
      // tiles of its own.
      overlay.bounds = readBounds(parser);
      overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "description");

      // Every child element is either consumed by a reader or skipped, so each pass starts on the
      // next sibling or on the overlay's end tag.
      while (parser.nextTag() == XmlPullParser.START_TAG)
      {
         String tag = parser.getName();
         if ("onEvent".equals(tag))
         {
            OnEventOverlayBinding binding = readBinding(parser);
            if (binding != null)
            {
               overlay.bindings.add(binding);
            }
         }
         else if (!readOverlayChild(overlay, tag, parser))
         {
            // Children this type does not use are skipped whole, so the parser still ends on the
            // overlay's end tag.
            XmlReaderUtils.skip(parser);
         }
      }
      return overlay;
   }

   /**
    * Builds the overlay of the type and reads its attributes.
    */
   private Overlay createOverlay(OverlayType type, String id, XmlPullParser parser)
   {
      // Each case reads only the attributes its type knows. Defaults given as the field's current
      // value keep whatever the overlay's constructor set.
      switch (type)
      {
         case IMAGE:
            return new ImageOverlay(id);
         case IMAGE_PAN:
         {
            ImagePanOverlay pan = new ImagePanOverlay(id);
            // The initial viewport is set only when viewportWidth is present; a missing viewportX,
            // viewportY or viewportHeight then defaults to 0.
            if (parser.getAttributeValue(null, "viewportWidth") != null)
            {
               int vx = XmlReaderUtils.intAttribute(parser, "viewportX", 0);
               int vy = XmlReaderUtils.intAttribute(parser, "viewportY", 0);
               // Width and height become right and bottom edges. For example, viewportX 10,
               // viewportY 20, viewportWidth 300 and viewportHeight 200 give Rect(10,20,310,220).
               pan.initialViewport = new Rect(vx, vy, vx + XmlReaderUtils.intAttribute(parser, "viewportWidth", 0),
                  vy + XmlReaderUtils.intAttribute(parser, "viewportHeight", 0));
            }
            return pan;
         }
         case IMAGE_SEQUENCE:
         {
            ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
            sequence.framesPerSecond = XmlReaderUtils.intAttribute(parser, "fps", sequence.framesPerSecond);
            sequence.autoStart = XmlReaderUtils.boolAttribute(parser, "autoStart", false);
            sequence.autoStartDelayMs = XmlReaderUtils.intAttribute(parser, "autoStartDelay", 0);
            sequence.loopCount = XmlReaderUtils.intAttribute(parser, "loopCount", sequence.loopCount);
            sequence.playInReverse = XmlReaderUtils.boolAttribute(parser, "reverse", false);
            sequence.swipeEnabled = XmlReaderUtils.boolAttribute(parser, "swipe", false);
            sequence.tapToPlayPause = XmlReaderUtils.boolAttribute(parser, "tapToPlayPause", false);
            // Unlike the other flags of the sequence, stopAtLastFrame defaults to true.
            sequence.stopAtLastFrame = XmlReaderUtils.boolAttribute(parser, "stopAtLastFrame", true);
            return sequence;
         }
         case HYPERLINK:
         {
            HyperlinkOverlay link = new HyperlinkOverlay(id);
            String url = parser.getAttributeValue(null, "url");
            // The url is trimmed and parsed as given; unlike video, audio and web urls, it is not
            // resolved against the package root.
            link.uri = url != null ? Uri.parse(url.trim()) : null;
            // A link opens inside the app unless openInApp is false, and asks for confirmation
            // only when confirm is true.
            link.openInApplication = XmlReaderUtils.boolAttribute(parser, "openInApp", true);
            link.requestNavigationConfirmation = XmlReaderUtils.boolAttribute(parser, "confirm", false);
            return link;
         }
         case BUTTON:
            return new ButtonOverlay(id);
         case MULTI_STATE:
         {
            MultiStateOverlay multiState = new MultiStateOverlay(id);
            // initialState is a position among the states, 0 when absent.
            multiState.initialStateIndex = XmlReaderUtils.intAttribute(parser, "initialState", 0);
            multiState.autoStart = XmlReaderUtils.boolAttribute(parser, "autoStart", false);
            multiState.autoStartDelayMs = XmlReaderUtils.intAttribute(parser, "autoStartDelay", 0);
            multiState.slideshowIntervalMs = XmlReaderUtils.intAttribute(parser, "interval", multiState.slideshowIntervalMs);
            multiState.loopCount = XmlReaderUtils.intAttribute(parser, "loopCount", multiState.loopCount);
            multiState.swipeEnabled = XmlReaderUtils.boolAttribute(parser, "swipe", false);
            multiState.crossfade = XmlReaderUtils.boolAttribute(parser, "crossfade", false);
            multiState.crossfadeTimeMs = XmlReaderUtils.intAttribute(parser, "crossfadeTime", 0);
            multiState.tapToPlayPause = XmlReaderUtils.boolAttribute(parser, "tapToPlayPause", false);
            return multiState;
         }
         case SCROLLABLE_FRAME:
         {
            ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
            // contentSize is set only when contentWidth is present; a missing contentHeight then
            // reads as 0.
            if (parser.getAttributeValue(null, "contentWidth") != null)
            {
               frame.contentSize = new Dimension(XmlReaderUtils.intAttribute(parser, "contentWidth", 0),
                  XmlReaderUtils.intAttribute(parser, "contentHeight", 0));
            }
            frame.initialOffsetX = XmlReaderUtils.intAttribute(parser, "initialX", 0);
            frame.initialOffsetY = XmlReaderUtils.intAttribute(parser, "initialY", 0);
            // Scrolling is enabled in both directions unless an attribute turns it off.
            frame.horizontalScrollEnabled = XmlReaderUtils.boolAttribute(parser, "horizontal", true);
            frame.verticalScrollEnabled = XmlReaderUtils.boolAttribute(parser, "vertical", true);
            frame.paging = XmlReaderUtils.boolAttribute(parser, "paging", false);
            return frame;
         }
         case VIDEO:
         {
            VideoOverlay video = new VideoOverlay(id);
            video.source = parser.getAttributeValue(null, "url");
            // source keeps the raw url, while uri holds the resolved one.
            video.uri = resolveMedia(video.source);
            video.allowPause = XmlReaderUtils.boolAttribute(parser, "allowPause", true);
            video.playInContext = XmlReaderUtils.boolAttribute(parser, "playInContext", true);
            video.showControlsByDefault = XmlReaderUtils.boolAttribute(parser, "showControls", false);
            video.autoStart = XmlReaderUtils.boolAttribute(parser, "autoStart", false);
            video.autoStartDelayMs = XmlReaderUtils.intAttribute(parser, "autoStartDelay", 0);
            return video;
         }
         case AUDIO:
         {
            AudioOverlay audio = new AudioOverlay(id);
            audio.source = parser.getAttributeValue(null, "url");
            audio.uri = resolveMedia(audio.source);
            audio.autoStart = XmlReaderUtils.boolAttribute(parser, "autoStart", false);
            audio.autoStartDelayMs = XmlReaderUtils.intAttribute(parser, "autoStartDelay", 0);
            audio.playInBackground = XmlReaderUtils.boolAttribute(parser, "background", false);
            audio.title = parser.getAttributeValue(null, "title");
            return audio;
         }
         case WEBVIEW:
         // WEBVIEW shares the default branch, so the switch always returns an overlay; readOverlay
         // has already ruled out null and APPLICATION.
         default:
         {
            WebviewOverlay web = new WebviewOverlay(id);
            web.uri = resolveMedia(parser.getAttributeValue(null, "url"));
            // Web content starts automatically unless autoStart is false, the reverse of the video
            // and audio defaults.
            web.autoStart = XmlReaderUtils.boolAttribute(parser, "autoStart", true);
            web.autoStartDelayMs = XmlReaderUtils.intAttribute(parser, "autoStartDelay", 0);
            web.isTransparent = XmlReaderUtils.boolAttribute(parser, "transparent", false);
            web.userInteractionEnabled = XmlReaderUtils.boolAttribute(parser, "userInteraction", true);
            web.scaleContentToFit = XmlReaderUtils.boolAttribute(parser, "scaleToFit", false);
            return web;
         }
      }
   }

   /**
    * Reads one child element of an overlay; false when the element means nothing to this type.
    */
   private boolean readOverlayChild(Overlay overlay, String tag, XmlPullParser parser) throws XmlPullParserException, IOException
   {
      // The first instanceof test that matches decides the branch; a tag that its branch does not
      // handle returns false, and the caller skips the element.
      if (overlay instanceof ImageOverlay)
      {
         if ("asset".equals(tag))
         {
            ((ImageOverlay) overlay).asset = readAsset(parser, _root);
            return true;
         }
         if ("thumbnail".equals(tag))
         {
            ((ImageOverlay) overlay).thumbnail = readAsset(parser, _root);
            return true;
         }
      }
      else if (overlay instanceof ImagePanOverlay && "asset".equals(tag))
      {
         ((ImagePanOverlay) overlay).asset = readAsset(parser, _root);
         return true;
      }
      else if (overlay instanceof ImageSequenceOverlay && "asset".equals(tag))
      {
         ((ImageSequenceOverlay) overlay).assets.add(readAsset(parser, _root));
         // Each asset element adds one frame, so frames play in document order.
         return true;
      }
      else if (overlay instanceof HyperlinkOverlay)
      {
         HyperlinkOverlay link = (HyperlinkOverlay) overlay;
         // Both up and normal are accepted for the link's up state.
         if ("up".equals(tag) || "normal".equals(tag))
         {
            // Link states keep only the href and its file Uri, not an Asset, so the element is
            // skipped after its attribute has been read.
            link.upStateAssetSource = parser.getAttributeValue(null, "href");
            link.upStateAssetUri = fileUri(link.upStateAssetSource);
            XmlReaderUtils.skip(parser);
            return true;
         }
         if ("down".equals(tag))
         {
            link.downStateAssetSource = parser.getAttributeValue(null, "href");
            link.downStateAssetUri = fileUri(link.downStateAssetSource);
            XmlReaderUtils.skip(parser);
            return true;
         }
      }
      else if (overlay instanceof ButtonOverlay)
      {
         ButtonOverlay button = (ButtonOverlay) overlay;
         // A button takes one asset per state; a repeated state element replaces the earlier
         // asset.
         switch (tag)
         {
            case "normal":
               button.normalAsset = readAsset(parser, _root);
               return true;
            case "down":
               button.downAsset = readAsset(parser, _root);
               return true;
            case "selected":
               button.selectedAsset = readAsset(parser, _root);
               return true;
            default:
               return false;
         }
      }
      else if (overlay instanceof MultiStateOverlay && "state".equals(tag))
      {
         MultiStateOverlay multiState = (MultiStateOverlay) overlay;
         String name = parser.getAttributeValue(null, "name");
         // An unnamed state is named after the number of states already stored. For example, with
         // states a and b stored, it gets "2". A repeated name replaces the earlier state, so the
         // map does not grow.
         if (name == null)
         {
            name = String.valueOf(multiState.states.size());
         }
         MultiStateOverlay.State state = new MultiStateOverlay.State(name);
         // The state element itself is the list container, so readOverlayList ends on its end tag.
         // The children's bounds stay relative to the multistate overlay.
         state.children.addAll(readOverlayList(parser));
         multiState.states.put(name, state);
         return true;
      }
      else if (overlay instanceof ScrollableFrameOverlay && "overlay".equals(tag))
      {
         // Only overlay children are taken; a child of a skipped type comes back null and is
         // dropped, and the element still counts as handled.
         Overlay child = readOverlay(parser);
         if (child != null)
         {
            ((ScrollableFrameOverlay) overlay).children.add(child);
         }
         return true;
      }
      else if (overlay instanceof AudioOverlay)
      {
         if ("play".equals(tag))
         {
            ((AudioOverlay) overlay).playAssets.add(readAsset(parser, _root));
            return true;
         }
         if ("pause".equals(tag))
         {
            ((AudioOverlay) overlay).pauseAssets.add(readAsset(parser, _root));
            return true;
         }
      }
      return false;
   }

   // ---------------------------------------------------------------------------------------------
   // bindings and actions

   private OnEventOverlayBinding readBinding(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      // Reads an onEvent element. An unknown event type skips the element and returns null, so
      // readOverlay adds no binding.
      String typeName = parser.getAttributeValue(null, "type");
      OnEventOverlayBinding.Type type = OnEventOverlayBinding.Type.parse(typeName);
      if (type == null)
      {
         DpsLog.w(DpsLogCategory.PARSING, "Skipping binding of unknown event %s", typeName);
         XmlReaderUtils.skip(parser);
         return null;
      }
      OnEventOverlayBinding binding = new OnEventOverlayBinding(type);
      List<BaseOverlayAction> actions = readActions(parser);
      // One action is stored as it is and several are wrapped in a group. With no actions the
      // binding is still returned, with its action left unset.
      if (actions.size() == 1)
      {
         binding.action = actions.get(0);
      }
      else if (!actions.isEmpty())
      {
         // Several actions directly under an event run one after the other.
         OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE, 1);
         group.actions.addAll(actions);
         binding.action = group;
      }
      return binding;
   }

   /**
    * Reads the action children of the current element, ending on its end tag.
    */
   private List<BaseOverlayAction> readActions(XmlPullParser parser) throws XmlPullParserException, IOException
   {
      List<BaseOverlayAction> actions = new ArrayList<>();
      while (parser.nextTag() == XmlPullParser.START_TAG)
      {
         switch (parser.getName())
         {
            case "group":
            {
               // A missing loopCount means 1; the group type comes from
               // OverlayActionGroup.Type.parse of the type attribute.
               OverlayActionGroup group = new OverlayActionGroup(
                  OverlayActionGroup.Type.parse(parser.getAttributeValue(null, "type")),
                  XmlReaderUtils.intAttribute(parser, "loopCount", 1));
               // Groups nest by recursion: readActions reads the group's children and ends on the
               // group's end tag.
               group.actions.addAll(readActions(parser));
               actions.add(group);
               break;
            }
            case "sleep":
               // The sleep time defaults to 0 ms and the loop count to 1. Attributes are read
               // before skip moves the parser to the element's end tag.
               actions.add(new SleepOverlayAction(XmlReaderUtils.intAttribute(parser, "timeInMs", 0),
                  XmlReaderUtils.intAttribute(parser, "loopCount", 1)));
               XmlReaderUtils.skip(parser);
               break;
            case "openLink":
            {
               String url = parser.getAttributeValue(null, "url");
               // confirm defaults to false and openInApp to true, the same defaults the hyperlink
               // overlay uses.
               actions.add(new OpenLinkAction(url != null ? Uri.parse(url.trim()) : null,
                  XmlReaderUtils.boolAttribute(parser, "confirm", false),
                  XmlReaderUtils.boolAttribute(parser, "openInApp", true)));
               XmlReaderUtils.skip(parser);
               break;
            }
            case "action":
            {
               OverlayAction action = new OverlayAction(parser.getAttributeValue(null, "target"),
                  parser.getAttributeValue(null, "name"));
               // Every attribute except target and name becomes a parameter keyed by its name, so
               // action-specific settings pass through without this reader knowing them. For
               // example, action target="m1" name="nextState" loop="true" gives parameters
               // {loop=true}.
               for (int i = 0; i < parser.getAttributeCount(); i++)
               {
                  String name = parser.getAttributeName(i);
                  if (!"target".equals(name) && !"name".equals(name))
                  {
                     action.parameters.put(name, parser.getAttributeValue(i));
                  }
               }
               actions.add(action);
               XmlReaderUtils.skip(parser);
               break;
            }
            default:
               // Unknown action elements are skipped whole, so the loop can go on to the next
               // sibling.
               XmlReaderUtils.skip(parser);
               break;
         }
      }
      return actions;
   }

   // ---------------------------------------------------------------------------------------------
   // assets, bounds, tiles

   /**
    * Reads an element with href, type, width, height and page into an asset, ending on its end
    * tag. The kind comes from the mime type, else from the file extension.
    */
   static Asset readAsset(XmlPullParser parser, File root) throws XmlPullParserException, IOException
   {
      String href = parser.getAttributeValue(null, "href");
      if (href == null)
      {
         // Folio renditions use source instead of href, so both names are accepted, href first.
         href = parser.getAttributeValue(null, "source");
      }
      String type = parser.getAttributeValue(null, "type");
      int width = XmlReaderUtils.intAttribute(parser, "width", 0);
      int height = XmlReaderUtils.intAttribute(parser, "height", 0);
      // page is passed on only for PDF assets and defaults to 0.
      int page = XmlReaderUtils.intAttribute(parser, "page", 0);
      // All attributes are read before skip, which leaves the parser on the element's end tag as
      // callers expect.
      XmlReaderUtils.skip(parser);
      return createAsset(href, type, width, height, page, root);
   }

   static Asset createAsset(String href, String type, int width, int height, int page, File root)
   {
      if (href == null)
      {
         // An element without href or source yields no asset, and callers get null.
         return null;
      }
      // The file Uri joins root and href, while the raw href is also kept on the asset.
      Uri uri = Uri.fromFile(new File(root, href));
      // A size is kept only when both width and height are positive; otherwise it is null, and
      // FolioXmlReader.addTile falls back to the folio's dimensions.
      Dimension size = width > 0 && height > 0 ? new Dimension(width, height) : null;
      String name = new File(href).getName().toLowerCase(Locale.US);
      int dot = name.lastIndexOf('.');
      // The mime type wins over the extension. For example, type null and href "pages/P1.PDF" give
      // the kind ".pdf" and a PdfAsset, while type "text/html" gives an HtmlAsset whatever the
      // extension. With no type and no dot the kind is empty and the asset becomes a raster.
      String kind = type != null ? type.toLowerCase(Locale.US) : dot >= 0 ? name.substring(dot) : "";
      if (kind.contains("pdf"))
      {
         return new PdfAsset(uri, href, size, page);
      }
      // contains("html") also matches the extension ".html"; the endsWith check catches the
      // shorter ".htm".
      if (kind.contains("html") || kind.endsWith(".htm"))
      {
         return new HtmlAsset(uri, href, size);
      }
      // Everything else, unknown mime types included, is treated as a raster image.
      return new RasterAsset(uri, href, size);
   }

   private static Rect readBounds(XmlPullParser parser)
   {
      // Both width and height must be present, while x and y default to 0. For example, x 100, y
      // 100, width 300 and height 200 give Rect(100,100,400,300).
      if (parser.getAttributeValue(null, "width") == null || parser.getAttributeValue(null, "height") == null)
      {
         return null;
      }
      int x = XmlReaderUtils.intAttribute(parser, "x", 0);
      int y = XmlReaderUtils.intAttribute(parser, "y", 0);
      return new Rect(x, y, x + XmlReaderUtils.intAttribute(parser, "width", 0), y + XmlReaderUtils.intAttribute(parser, "height", 0));
   }

   /**
    * A local href becomes a file of the package; a url with a scheme is kept as it is.
    */
   private Uri resolveMedia(String url)
   {
      if (url == null)
      {
         return null;
      }
      Uri parsed = Uri.parse(url.trim());
      // A url with a scheme, such as one starting with https:, is kept as parsed. A bare path such
      // as "media/v.mp4" becomes a file Uri under the package root.
      return parsed.getScheme() != null ? parsed : fileUri(url.trim());
   }

   private Uri fileUri(String href)
   {
      // Null passes through, so a link state without an href leaves both its source and its Uri
      // null.
      return href == null ? null : Uri.fromFile(new File(_root, href));
   }

   /**
    * Fills {@link Overlay#tiles} with the tiles each overlay's absolute bounds cross; offsetX/Y is
    * the parent's absolute top-left corner.
    */
   static void assignTiles(List<Overlay> overlays, List<Tile> tiles, int offsetX, int offsetY)
   {
      // Recurses through containers so that nested overlays get tiles too; the offsets add up down
      // the tree.
      for (Overlay overlay : overlays)
      {
         Rect absolute = null;
         if (overlay.bounds != null)
         {
            // The offset is applied to a copy, so the overlay's stored relative bounds are left
            // unchanged.
            absolute = new Rect(overlay.bounds);
            absolute.offset(offsetX, offsetY);
            for (Tile tile : tiles)
            {
               // Rect.intersects needs a positive-area overlap, so merely touching an edge does
               // not count. For example, with tiles (0,0,1024,768) and (1024,0,2048,768), an
               // overlay at (900,100,1100,300) gets both.
               if (tile.bounds != null && Rect.intersects(tile.bounds, absolute))
               {
                  overlay.tiles.add(tile);
               }
            }
         }
         // An overlay without bounds passes its parent's offset on unchanged, so its children are
         // placed relative to the parent.
         int childX = absolute != null ? absolute.left : offsetX;
         int childY = absolute != null ? absolute.top : offsetY;
         if (overlay instanceof MultiStateOverlay)
         {
            // The children of every state are mapped, not only those of the initial state, all
            // relative to the multistate's corner.
            for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values())
            {
               assignTiles(state.children, tiles, childX, childY);
            }
         }
         else if (overlay instanceof ScrollableFrameOverlay)
         {
            ScrollableFrameOverlay frame = (ScrollableFrameOverlay) overlay;
            // Children of a scrollable frame are shifted by the frame's initial scroll offset, so
            // tiles match the first view. For example, a frame at y 100 with initialY 300 places a
            // child at content y 400 at absolute y 200.
            assignTiles(frame.children, tiles, childX - frame.initialOffsetX, childY - frame.initialOffsetY);
         }
      }
   }
}
