/*
 * Turns the JSON answers of the entity delivery service into descriptor objects. Each public parse
 * method reads the stream into a Jackson tree with readTree, which refuses a null stream,
 * malformed JSON and any root that is not an object. It then hands the tree to the reader for its
 * entity kind. The readers are layered: readEntity fills the fields every entity shares,
 * readContent adds the content fields, and the kind-specific readers add their own, recursing into
 * embedded layouts, elements, collections and card templates. Static helpers turn JSON values into
 * strings, Booleans, Integers, colours and dates, giving null for absent or unreadable values
 * instead of failing.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.BannerDescriptor;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.DownSamplesLinkDescriptor;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.DynamicContentDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.IslandDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the JSON answers of the Entity Delivery Service into descriptors.
 *
 * <p>Keys are the descriptor field names, except {@code entityName} (name), {@code abstract}
 * (longAbstract) and {@code _links}: a map from link name to {@code {href, ...}} whose other
 * properties go into {@link LinkDescriptor#otherData} as strings, and whose {@code downSamples}
 * object (size to href) into the down-samples descriptor. The self link gives the selfHref. An
 * entity object without a {@code version} is a shell: only its links and names are known.
 */
@Singleton
public class EntityDeliveryServiceParser
{
   /**
    * The three keys are looked up in this order in readPublication, and each object found is
    * stored in topLevelContent under the same key.
    */
   private static final String[] TOP_LEVEL_CONTENT_KEYS =
      {"topLevelContent", "topLevelTabletContent", "topLevelPhoneContent"};

   /**
    * Set by field injection, so it is available only after construction; readTree builds a new
    * ObjectMapper on it for every parse.
    */
   @Inject JsonFactory _jsonFactory;

   @Inject
   public EntityDeliveryServiceParser()
   {
   }

   public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readPublication(readTree(json));
   }

   public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readCollection(readTree(json));
   }

   public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readLayout(readTree(json));
   }

   public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readCardTemplate(readTree(json));
   }

   public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException
   {
      // Dynamic banners have no reader of their own; readDynamicContent tags this descriptor
      // DYNAMIC_BANNER because it is not an ArticleDescriptor.
      DynamicBannerDescriptor desc = new DynamicBannerDescriptor();
      readDynamicContent(readTree(json), desc);
      return desc;
   }

   public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readArticle(readTree(json));
   }

   public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readBanner(readTree(json));
   }

   public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException
   {
      return readElements(readTree(json));
   }

   /**
    * Reads {@code {"productIds":[...]}}; never null.
    */
   public List<String> parseProductIds(InputStream json) throws EntityDeliveryServiceParserException
   {
      // A missing or non-array productIds gives null from readStringList, which is turned here
      // into an empty list.
      List<String> ids = readStringList(readTree(json).get("productIds"));
      return ids != null ? ids : new ArrayList<String>();
   }

   /**
    * A shell layout that only knows where to fetch itself.
    */
   public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link)
   {
      LayoutDescriptor desc = new LayoutDescriptor();
      desc.links = new HashMap<>();
      LinkDescriptor self = new LinkDescriptor();
      self.name = "self";
      self.href = link.href;
      desc.links.put(self.name, self);
      desc.selfHref = link.href;
      desc.isShell = true;
      // Runs before otherData is read, so an entityName or entityId carried by the link replaces
      // what was derived from the href. Example: href "/publication/p/layout/grid" gives name
      // "grid" and id "urn:p:layout:grid" unless the link says otherwise.
      fillNamesFromHref(desc, EntityType.LAYOUT);
      if (link.otherData != null)
      {
         // The instanceof test guards the cast, since readLinks can also put lists into otherData.
         if (link.otherData.get("entityName") instanceof String)
         {
            desc.name = (String) link.otherData.get("entityName");
         }
         if (link.otherData.get("entityId") instanceof String)
         {
            desc.entityId = (String) link.otherData.get("entityId");
         }
      }
      return desc;
   }

   /**
    * The server gives the token's expiry as a time on its own clock. It is turned into a duration
    * from the server's Date header, anchored at the local time of the request, so a wrong device
    * clock does not shorten or lengthen the token's life.
    */
   public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis,
      long serverDateMillis)
   {
      // Descriptors without an expiry keep their token timestamp and duration unchanged.
      if (desc == null || desc.edgeAuthTokenExpiration == null)
      {
         return;
      }
      desc.edgeAuthTokenTimestamp = requestTimestampMillis;
      // The expiry is taken as seconds (times 1000) and serverDateMillis as milliseconds. Example:
      // an expiry of 5000 s and a server time of 4940000 ms give a duration of 60000 ms, counted
      // from requestTimestampMillis.
      desc.edgeAuthTokenDuration = desc.edgeAuthTokenExpiration * 1000L - serverDateMillis;
   }

   // ---------------------------------------------------------------------------------------------
   // entities

   private JsonNode readTree(InputStream json) throws EntityDeliveryServiceParserException
   {
      if (json == null)
      {
         throw new EntityDeliveryServiceParserException("No JSON to parse");
      }
      try
      {
         JsonNode root = new ObjectMapper(_jsonFactory).readTree(json);
         // A null tree, or an array or scalar at the root, is refused because every reader expects
         // named fields.
         if (root == null || !root.isObject())
         {
            throw new EntityDeliveryServiceParserException("Expected a JSON object");
         }
         return root;
      }
      catch (IOException e)
      {
         // Jackson's parse errors are IOExceptions, so malformed input ends up here as well as
         // read failures.
         throw new EntityDeliveryServiceParserException("Malformed JSON", e);
      }
   }

   private PublicationDescriptor readPublication(JsonNode node) throws EntityDeliveryServiceParserException
   {
      PublicationDescriptor desc = new PublicationDescriptor();
      readEntity(node, desc, EntityType.PUBLICATION);
      desc.title = text(node, "title");
      desc.productIds = readStringList(node.get("productIds"));
      desc.socialSharingEnabled = bool(node, "socialSharingEnabled");
      desc.searchEnabled = bool(node, "searchEnabled");
      desc.searchPreflightEnabled = bool(node, "searchPreflightEnabled");
      desc.searchProductionEnabled = bool(node, "searchProductionEnabled");
      // The publication is the root of its own ids: "urn:<project>".
      if (desc.entityId != null)
      {
         // Replaces any publicationId the JSON gave or readEntity derived.
         desc.publicationId = desc.entityId;
      }
      // Two shapes are accepted. When topLevelContent is an object without _links, it is a wrapper
      // that holds the three keys and is searched. Otherwise the publication node itself is
      // searched, so a topLevelContent that is itself a collection is read directly. Example:
      // {"topLevelContent":{"topLevelPhoneContent":{...}}} stores only the phone entry.
      JsonNode container = node.has("topLevelContent") && node.get("topLevelContent").isObject()
         && !node.get("topLevelContent").has("_links") ? node.get("topLevelContent") : node;
      for (String key : TOP_LEVEL_CONTENT_KEYS)
      {
         JsonNode content = container.get(key);
         // Keys that are missing or not objects are skipped and get no entry.
         if (content != null && content.isObject())
         {
            desc.topLevelContent.put(key, readCollection(content));
         }
      }
      return desc;
   }

   private CollectionDescriptor readCollection(JsonNode node) throws EntityDeliveryServiceParserException
   {
      CollectionDescriptor desc = new CollectionDescriptor();
      readContent(node, desc, EntityType.VIEW);
      desc.openTo = text(node, "openTo");
      desc.readingPosition = text(node, "readingPosition");
      desc.horizontalNavigation = bool(node, "horizontalNavigation");
      desc.allowDownload = bool(node, "allowDownload");
      desc.isIssue = bool(node, "isIssue");
      desc.maxSize = integer(node, "maxSize");
      // Each value is stored as text; a restrictedCollectionMap that is not an object leaves the
      // field null.
      JsonNode restricted = node.get("restrictedCollectionMap");
      if (restricted != null && restricted.isObject())
      {
         desc.restrictedCollectionMap = new HashMap<>();
         for (Iterator<Map.Entry<String, JsonNode>> it = restricted.fields(); it.hasNext(); )
         {
            Map.Entry<String, JsonNode> entry = it.next();
            desc.restrictedCollectionMap.put(entry.getKey(), entry.getValue().asText());
         }
      }
      // Layout and elements are read only when embedded as objects; when given only through links
      // they stay null.
      if (node.has("layout") && node.get("layout").isObject())
      {
         desc.layout = readLayout(node.get("layout"));
      }
      if (node.has("elements") && node.get("elements").isObject())
      {
         desc.elements = readElements(node.get("elements"));
      }
      // Null when cardTemplates is absent or not an array.
      desc.cardTemplates = readCardTemplates(node.get("cardTemplates"));
      return desc;
   }

   private ArticleDescriptor readArticle(JsonNode node) throws EntityDeliveryServiceParserException
   {
      ArticleDescriptor desc = new ArticleDescriptor();
      readDynamicContent(node, desc);
      desc.hideFromBrowsePage = bool(node, "hideFromBrowsePage");
      desc.accessState = text(node, "accessState");
      desc.includeInHome = bool(node, "includeInHome");
      return desc;
   }

   private BannerDescriptor readBanner(JsonNode node) throws EntityDeliveryServiceParserException
   {
      BannerDescriptor desc = new BannerDescriptor();
      readContent(node, desc, EntityType.BANNER);
      desc.tapAction = text(node, "tapAction");
      return desc;
   }

   private void readDynamicContent(JsonNode node, DynamicContentDescriptor desc) throws EntityDeliveryServiceParserException
   {
      // The type follows the descriptor class: an ArticleDescriptor is ARTICLE, and any other
      // DynamicContentDescriptor is DYNAMIC_BANNER.
      readContent(node, desc, desc instanceof ArticleDescriptor ? EntityType.ARTICLE : EntityType.DYNAMIC_BANNER);
      desc.isTrustedContent = bool(node, "isTrustedContent");
   }

   private ElementsDescriptor readElements(JsonNode node) throws EntityDeliveryServiceParserException
   {
      ElementsDescriptor desc = new ElementsDescriptor();
      // No type is passed, so an elements page gets no names derived from its href.
      readEntity(node, desc, null);
      desc.totalNumberOfItems = integer(node, "totalNumberOfItems");
      // Always a list, even when the JSON has no elements array.
      desc.elements = new ArrayList<>();
      JsonNode elements = node.get("elements");
      if (elements != null && elements.isArray())
      {
         for (JsonNode element : elements)
         {
            // Null for elements of an unknown or unsupported kind, which are left out rather than
            // failing the page.
            ContentDescriptor content = readElement(element);
            if (content != null)
            {
               desc.elements.add(content);
            }
         }
      }
      if (desc.totalNumberOfItems == null)
      {
         // Falls back to the number of elements actually kept. Example: three entries, one of
         // unknown type, and no totalNumberOfItems give 2.
         desc.totalNumberOfItems = desc.elements.size();
      }
      return desc;
   }

   /**
    * The kind comes from "entityType", else from the self href. Unknown kinds are skipped.
    */
   private ContentDescriptor readElement(JsonNode node) throws EntityDeliveryServiceParserException
   {
      String typeName = text(node, "entityType");
      if (typeName == null)
      {
         // The links are read here only to find the type, and the chosen reader reads them again.
         // typeFromHref gives the path segment two after "publication".
         LinkDescriptor self = readLinks(node.get("_links")).get("self");
         typeName = self != null ? typeFromHref(self.href) : null;
      }
      EntityType type = EntityType.parse(typeName);
      // A null type, whether no name was found or EntityType.parse gave none, skips the element
      // with a warning.
      if (type == null)
      {
         DpsLog.w(DpsLogCategory.PARSING, "Skipping element of unknown type %s", typeName);
         return null;
      }
      ContentDescriptor desc;
      switch (type)
      {
         case ARTICLE:
            desc = readArticle(node);
            break;
         case BANNER:
            desc = readBanner(node);
            break;
         case DYNAMIC_BANNER:
            DynamicBannerDescriptor banner = new DynamicBannerDescriptor();
            readDynamicContent(node, banner);
            desc = banner;
            break;
         case VIEW:
         // Filtered collections and views share the collection reader and descriptor.
         case FILTERED_COLLECTION:
            desc = readCollection(node);
            break;
         // Any other recognised kind is skipped as well, with a warning.
         default:
            DpsLog.w(DpsLogCategory.PARSING, "Skipping element of type %s", type);
            return null;
      }
      return desc;
   }

   private LayoutDescriptor readLayout(JsonNode node) throws EntityDeliveryServiceParserException
   {
      LayoutDescriptor desc = new LayoutDescriptor();
      readEntity(node, desc, EntityType.LAYOUT);
      desc.layoutType = text(node, "layoutType");
      desc.cellsPerLine = integer(node, "cellsPerLine");
      // A present value is read as a double and narrowed to float; an absent one gives null.
      desc.cellAspectRatio = node.has("cellAspectRatio") ? (float) node.get("cellAspectRatio").asDouble() : null;
      desc.lateralMargin = text(node, "lateralMargin");
      desc.topMargin = text(node, "topMargin");
      desc.gutter = text(node, "gutter");
      desc.backgroundColor = color(node.get("backgroundColor"));
      desc.useBackgroundImage = bool(node, "useBackgroundImage");
      JsonNode islands = node.get("islands");
      if (islands != null && islands.isArray())
      {
         // The list stays null when the JSON has no islands array. Each entry's top and left go
         // through integer(), so "12" and 12 both give 12.
         desc.islands = new ArrayList<>();
         for (JsonNode islandNode : islands)
         {
            IslandDescriptor island = new IslandDescriptor();
            island.top = integer(islandNode, "top");
            island.left = integer(islandNode, "left");
            island.cardType = text(islandNode, "cardType");
            desc.islands.add(island);
         }
      }
      desc.cardTemplates = readCardTemplates(node.get("cardTemplates"));
      return desc;
   }

   private List<CardTemplateDescriptor> readCardTemplates(JsonNode node) throws EntityDeliveryServiceParserException
   {
      // Null rather than an empty list when absent.
      if (node == null || !node.isArray())
      {
         return null;
      }
      List<CardTemplateDescriptor> list = new ArrayList<>();
      for (JsonNode template : node)
      {
         list.add(readCardTemplate(template));
      }
      return list;
   }

   private CardTemplateDescriptor readCardTemplate(JsonNode node) throws EntityDeliveryServiceParserException
   {
      CardTemplateDescriptor desc = new CardTemplateDescriptor();
      readEntity(node, desc, EntityType.CARD_TEMPLATE);
      String blueprint = text(node, "blueprint");
      // The blueprint is parsed only when present; otherwise the descriptor's value is left as it
      // was.
      if (blueprint != null)
      {
         desc.blueprint = CardTemplate.CardBlueprint.parse(blueprint);
      }
      desc.width = integer(node, "width");
      desc.height = integer(node, "height");
      Integer background = color(node.get("backgroundColor"));
      // Colours are assigned only when readable, so an absent or invalid colour keeps the field's
      // prior value instead of clearing it.
      if (background != null)
      {
         desc.backgroundColor = background;
      }
      JsonNode borders = node.get("borders");
      if (borders != null)
      {
         for (CardTemplate.Layout side : CardTemplate.Layout.values())
         {
            // Each side is looked up by its lower-cased enum name; sides not present are left
            // alone.
            JsonNode border = borders.get(sideName(side));
            if (border != null)
            {
               // The Border object is taken from the descriptor's own borders map and changed in
               // place, so that map must already hold an entry for every side.
               CardTemplateDescriptor.Border value = desc.borders.get(side);
               if (border.has("stroke"))
               {
                  // The stroke is kept as text, so a number 2 becomes "2".
                  value.stroke = border.get("stroke").asText();
               }
               Integer borderColor = color(border.get("color"));
               if (borderColor != null)
               {
                  value.color = borderColor;
               }
            }
         }
      }
      // Margins and padding are written into the descriptor's existing maps in place.
      readSides(node.get("margins"), desc.margins);
      readSides(node.get("padding"), desc.padding);
      JsonNode image = node.get("image");
      if (image != null && image.isObject())
      {
         // A new TemplateImage replaces any earlier one; an image value that is not an object
         // leaves the field as it was.
         desc.image = new CardTemplateDescriptor.TemplateImage();
         if (image.has("aspectRatio"))
         {
            desc.image.aspectRatio = image.get("aspectRatio").asDouble();
         }
         Integer imageBackground = color(image.get("backgroundColor"));
         if (imageBackground != null)
         {
            desc.image.backgroundColor = imageBackground;
         }
         Integer overlay = color(image.get("overlayColor"));
         if (overlay != null)
         {
            desc.image.overlayColor = overlay;
         }
         desc.image.source = text(image, "source");
         readSides(image.get("margins"), desc.image.margins);
      }
      JsonNode group = node.get("metadataGroup");
      if (group != null && group.isObject())
      {
         // The metadata group is changed in place rather than replaced.
         CardTemplateDescriptor.MetadataGroup metadata = desc.metadataGroup;
         if (group.has("align"))
         {
            metadata.align = CardTemplate.GroupAlignment.parse(group.get("align").asText());
         }
         Integer groupBackground = color(group.get("backgroundColor"));
         if (groupBackground != null)
         {
            metadata.backgroundColor = groupBackground;
         }
         readSides(group.get("margins"), metadata.margins);
         readSides(group.get("padding"), metadata.padding);
         // Each field is null when missing or not an object.
         metadata.field1 = readTextField(group.get("field1"));
         metadata.field2 = readTextField(group.get("field2"));
         metadata.field3 = readTextField(group.get("field3"));
      }
      return desc;
   }

   private CardTemplateDescriptor.TextField readTextField(JsonNode node)
   {
      if (node == null || !node.isObject())
      {
         return null;
      }
      CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
      if (node.has("text"))
      {
         field.text = node.get("text").asText();
      }
      field.fontFace = text(node, "fontFace");
      if (node.has("fontSize"))
      {
         // fontSize, leading and letterSpacing are kept as text, so 14 becomes "14".
         field.fontSize = node.get("fontSize").asText();
      }
      Integer fontColor = color(node.get("fontColor"));
      if (fontColor != null)
      {
         field.fontColor = fontColor;
      }
      Integer background = color(node.get("backgroundColor"));
      if (background != null)
      {
         field.backgroundColor = background;
      }
      if (node.has("leading"))
      {
         field.leading = node.get("leading").asText();
      }
      if (node.has("letterSpacing"))
      {
         field.letterSpacing = node.get("letterSpacing").asText();
      }
      if (node.has("align"))
      {
         field.align = CardTemplate.TextAlignment.parse(node.get("align").asText());
      }
      readSides(node.get("margins"), field.margins);
      readSides(node.get("padding"), field.padding);
      return field;
   }

   /**
    * Sides are given one by one ("left", "top"...) or all at once by "side".
    */
   private static void readSides(JsonNode node, Map<CardTemplate.Layout, String> out)
   {
      if (node == null || !node.isObject())
      {
         return;
      }
      // "side" is applied to every side first and the named sides afterwards, so the names win.
      // Example: {"side":"4","left":"8"} gives "8" for left and "4" for the rest.
      if (node.has("side"))
      {
         for (CardTemplate.Layout side : CardTemplate.Layout.values())
         {
            out.put(side, node.get("side").asText());
         }
      }
      for (CardTemplate.Layout side : CardTemplate.Layout.values())
      {
         if (node.has(sideName(side)))
         {
            out.put(side, node.get(sideName(side)).asText());
         }
      }
   }

   private static String sideName(CardTemplate.Layout side)
   {
      // Locale.US keeps the lower-casing independent of the device language.
      return side.name().toLowerCase(Locale.US);
   }

   private void readContent(JsonNode node, ContentDescriptor desc, EntityType type) throws EntityDeliveryServiceParserException
   {
      readEntity(node, desc, type);
      desc.title = text(node, "title");
      desc.shortTitle = text(node, "shortTitle");
      desc.longAbstract = text(node, "abstract");
      desc.shortAbstract = text(node, "shortAbstract");
      List<String> keywords = readStringList(node.get("keywords"));
      // Copied into a fresh ArrayList; null when absent.
      desc.keywords = keywords != null ? new ArrayList<>(keywords) : null;
      desc.productIds = readStringList(node.get("productIds"));
      desc.department = text(node, "department");
      desc.category = text(node, "category");
      desc.author = text(node, "author");
      desc.authorUrl = text(node, "authorUrl");
      desc.isAd = bool(node, "isAd");
      desc.adType = text(node, "adType");
      desc.adCategory = text(node, "adCategory");
      desc.advertiser = text(node, "advertiser");
      desc.importance = text(node, "importance");
      desc.socialShareUrl = text(node, "socialShareUrl");
      desc.sortValue = text(node, "sortValue");
      // A date that fails to parse is logged and stored as null.
      desc.availabilityDate = date(node, "availabilityDate");
   }

   private void readEntity(JsonNode node, EntityDescriptor desc, EntityType type) throws EntityDeliveryServiceParserException
   {
      desc.links = readLinks(node.get("_links"));
      LinkDescriptor self = desc.links.get("self");
      // Null when there is no self link.
      desc.selfHref = self != null ? self.href : null;
      desc.entityId = text(node, "entityId");
      desc.name = text(node, "entityName");
      desc.version = text(node, "version");
      desc.published = date(node, "published");
      desc.created = date(node, "created");
      desc.modified = date(node, "modified");
      desc.url = text(node, "url");
      desc.publicationId = text(node, "publicationId");
      // An explicit isShell wins; otherwise a missing version marks a shell.
      desc.isShell = node.has("isShell") ? node.get("isShell").asBoolean() : desc.version == null;
      // fillNamesFromHref only compares type with PUBLICATION, so any other type just means "not a
      // publication"; a null type, as for element pages, skips it.
      if (type != null)
      {
         fillNamesFromHref(desc, type);
      }
      // Runs after fillNamesFromHref, so an entity id derived from the href also yields a
      // publication id.
      if (desc.publicationId == null && desc.entityId != null)
      {
         // "urn:<project>:<type>:<name>" belongs to the publication "urn:<project>".
         String[] parts = desc.entityId.split(":");
         // Example: "urn:p:article:story" splits into urn, p, article and story, giving "urn:p".
         // An id that does not start with "urn" or has no second part leaves publicationId null.
         if (parts.length >= 2 && "urn".equals(parts[0]))
         {
            desc.publicationId = "urn:" + parts[1];
         }
      }
   }

   /**
    * Shells often carry only their self link: the name, the project and thus the entity id are
    * read from its path, /publication/{project}/{type}/{name};version=...
    */
   private static void fillNamesFromHref(EntityDescriptor desc, EntityType type)
   {
      // Nothing is done without a self href, or when both name and id are known; if only one is
      // known, only the other is filled.
      if (desc.selfHref == null || (desc.name != null && desc.entityId != null))
      {
         return;
      }
      String path = desc.selfHref;
      // The query, matrix parameters and fragment are cut at the first ?, ; or #. Example:
      // "/publication/p/article/story;version=3" becomes "/publication/p/article/story".
      int cut = indexOfAny(path, "?;#");
      if (cut >= 0)
      {
         path = path.substring(0, cut);
      }
      // For that path the parts are "", "publication", "p", "article" and "story": pub is 1, the
      // project is parts[2], the type parts[3] and the name parts[4].
      String[] parts = path.split("/");
      int pub = -1;
      for (int i = 0; i < parts.length; i++)
      {
         if ("publication".equals(parts[i]))
         {
            pub = i;
            break;
         }
      }
      // With no "publication" segment, or nothing after it, the descriptor is left unchanged.
      if (pub < 0 || pub + 1 >= parts.length)
      {
         return;
      }
      String project = parts[pub + 1];
      if (type == EntityType.PUBLICATION)
      {
         // A publication's name is its project, and its id is "urn:" plus the project.
         if (desc.name == null)
         {
            desc.name = project;
         }
         if (desc.entityId == null)
         {
            desc.entityId = "urn:" + project;
         }
      }
      else if (pub + 3 < parts.length)
      {
         if (desc.name == null)
         {
            // Needs both a type segment and a name segment after the project (pub + 3 below the
            // length).
            desc.name = parts[pub + 3];
         }
         if (desc.entityId == null)
         {
            // The type segment is lower-cased, so the example gives "urn:p:article:story".
            desc.entityId = "urn:" + project + ":" + parts[pub + 2].toLowerCase(Locale.US) + ":" + desc.name;
         }
      }
   }

   private static String typeFromHref(String href)
   {
      if (href == null)
      {
         return null;
      }
      String[] parts = href.split("/");
      // Returns the segment two after the first "publication", such as "article" for
      // "/publication/p/article/story"; null when there is none.
      for (int i = 0; i + 2 < parts.length; i++)
      {
         if ("publication".equals(parts[i]))
         {
            return parts[i + 2];
         }
      }
      return null;
   }

   private static int indexOfAny(String s, String chars)
   {
      // The earliest position of any of the characters, or -1 when none occurs.
      int best = -1;
      for (char c : chars.toCharArray())
      {
         int i = s.indexOf(c);
         if (i >= 0 && (best < 0 || i < best))
         {
            best = i;
         }
      }
      return best;
   }

   // ---------------------------------------------------------------------------------------------
   // links

   /**
    * Never null. A link given as an array (the layout's "cardTemplates") becomes one link whose
    * otherData holds the list under the link's name.
    */
   private Map<String, LinkDescriptor> readLinks(JsonNode node) throws EntityDeliveryServiceParserException
   {
      Map<String, LinkDescriptor> links = new HashMap<>();
      if (node == null || !node.isObject())
      {
         return links;
      }
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); )
      {
         Map.Entry<String, JsonNode> entry = it.next();
         String name = entry.getKey();
         JsonNode value = entry.getValue();
         // An array becomes one LinkDescriptor that stands for all its items.
         if (value.isArray())
         {
            LinkDescriptor link = new LinkDescriptor();
            link.name = name;
            link.otherData = new HashMap<>();
            if ("cardTemplates".equals(name))
            {
               List<CardTemplateDescriptor> templates = new ArrayList<>();
               for (JsonNode item : value)
               {
                  // Items with their own _links are full templates; the others are reduced to
                  // shells built from their link.
                  templates.add(item.has("_links") ? readCardTemplate(item) : cardTemplateShell(readLink(name, item)));
               }
               link.otherData.put(name, templates);
            }
            else
            {
               List<LinkDescriptor> items = new ArrayList<>();
               for (JsonNode item : value)
               {
                  items.add(readLink(name, item));
               }
               link.otherData.put(name, items);
               if (!items.isEmpty())
               {
                  // The first item's href becomes the link's href; an empty array leaves it null.
                  link.href = items.get(0).href;
               }
            }
            links.put(name, link);
         }
         else if (value.isObject())
         {
            links.put(name, readLink(name, value));
         }
         else if (value.isTextual())
         {
            // A bare string is taken as the href. Numbers, booleans and null are dropped.
            LinkDescriptor link = new LinkDescriptor();
            link.name = name;
            link.href = value.asText();
            links.put(name, link);
         }
      }
      return links;
   }

   private static LinkDescriptor readLink(String name, JsonNode node)
   {
      LinkDescriptor link = new LinkDescriptor();
      link.name = name;
      link.href = text(node, "href");
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); )
      {
         Map.Entry<String, JsonNode> entry = it.next();
         String key = entry.getKey();
         JsonNode value = entry.getValue();
         // href is already read, so every other field is examined for down-samples or extra data.
         if ("href".equals(key))
         {
            continue;
         }
         if ("downSamples".equals(key) && value.isObject())
         {
            link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
            link.downSamplesDescriptor.downSamples = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> sizes = value.fields(); sizes.hasNext(); )
            {
               Map.Entry<String, JsonNode> size = sizes.next();
               try
               {
                  // Keys must be whole numbers. Example: {"320":"a","big":"b"} keeps 320 mapped to
                  // "a" and logs "big".
                  link.downSamplesDescriptor.downSamples.put(Integer.valueOf(size.getKey()), size.getValue().asText());
               }
               catch (NumberFormatException e)
               {
                  DpsLog.w(DpsLogCategory.PARSING, "Ignoring down sample of size %s", size.getKey());
               }
            }
            continue;
         }
         // Other scalar values are stored as text, while JSON null and nested objects or arrays
         // are dropped. otherData stays null when nothing qualifies.
         if (value.isValueNode() && !value.isNull())
         {
            if (link.otherData == null)
            {
               link.otherData = new HashMap<>();
            }
            link.otherData.put(key, value.asText());
         }
      }
      return link;
   }

   private static CardTemplateDescriptor cardTemplateShell(LinkDescriptor link)
   {
      CardTemplateDescriptor desc = new CardTemplateDescriptor();
      desc.links = new HashMap<>();
      LinkDescriptor self = new LinkDescriptor();
      self.name = "self";
      self.href = link.href;
      desc.links.put(self.name, self);
      desc.selfHref = link.href;
      desc.isShell = true;
      if (link.otherData != null)
      {
         // The casts hold because readLink stores only strings in otherData. A missing key gives
         // null, which fillNamesFromHref then fills from the href.
         desc.name = (String) link.otherData.get("entityName");
         desc.entityId = (String) link.otherData.get("entityId");
      }
      fillNamesFromHref(desc, EntityType.CARD_TEMPLATE);
      return desc;
   }

   // ---------------------------------------------------------------------------------------------
   // values

   private static String text(JsonNode node, String key)
   {
      JsonNode value = node.get(key);
      // Numbers and booleans come back as their text; objects and arrays give null.
      return value == null || value.isNull() || value.isContainerNode() ? null : value.asText();
   }

   private static Boolean bool(JsonNode node, String key)
   {
      JsonNode value = node.get(key);
      // Any non-null value goes through Jackson's asBoolean, so a value that cannot be read as a
      // boolean gives false rather than null.
      return value == null || value.isNull() ? null : value.asBoolean();
   }

   private static Integer integer(JsonNode node, String key)
   {
      JsonNode value = node.get(key);
      if (value == null || value.isNull())
      {
         return null;
      }
      if (value.isNumber())
      {
         // asInt truncates fractions, so 2.9 gives 2.
         return value.asInt();
      }
      try
      {
         // Text is trimmed and then parsed: " 12 " gives 12, while "12.5" or "x" give null.
         return Integer.valueOf(value.asText().trim());
      }
      catch (NumberFormatException e)
      {
         return null;
      }
   }

   private static List<String> readStringList(JsonNode node)
   {
      if (node == null || !node.isArray())
      {
         // Null, not empty, when absent, so a missing array can be told from an empty one.
         return null;
      }
      List<String> list = new ArrayList<>();
      for (JsonNode item : node)
      {
         // Each item is converted with asText, so numbers become their digits.
         list.add(item.asText());
      }
      return list;
   }

   /**
    * "#RRGGBB" is opaque, "#AARRGGBB" keeps its alpha; a plain number is taken as is.
    */
   private static Integer color(JsonNode node)
   {
      if (node == null || node.isNull())
      {
         return null;
      }
      if (node.isNumber())
      {
         // A number is used as the ARGB value unchanged.
         return node.asInt();
      }
      String value = node.asText().trim();
      if (value.startsWith("#"))
      {
         value = value.substring(1);
      }
      try
      {
         // Parsed as a long so that eight hex digits with a high alpha still parse; the cast keeps
         // the low 32 bits. Example: "FF0000" has six digits, gains alpha 0xFF and becomes
         // 0xFFFF0000, while "80FF0000" keeps alpha 0x80. Other lengths are returned as parsed,
         // with no alpha added.
         long parsed = Long.parseLong(value, 16);
         if (value.length() == 6)
         {
            parsed |= 0xFF000000L;
         }
         return (int) parsed;
      }
      catch (NumberFormatException e)
      {
         DpsLog.w(DpsLogCategory.PARSING, "Invalid color %s", value);
         return null;
      }
   }

   private static Date date(JsonNode node, String key) throws EntityDeliveryServiceParserException
   {
      String value = text(node, key);
      // An empty string counts as absent and is not logged.
      if (value == null || value.isEmpty())
      {
         return null;
      }
      Date date = parseIsoDate(value);
      if (date == null)
      {
         DpsLog.w(DpsLogCategory.PARSING, "Invalid date %s: %s", key, value);
      }
      return date;
   }

   /**
    * ISO 8601 in the forms the service writes: "2016-02-01T10:00:00Z", with optional fraction of
    * a second and a "+hh:mm" offset, or a plain date. Null if it is none of these.
    */
   public static Date parseIsoDate(String value)
   {
      String s = value.trim();
      try
      {
         if (s.length() == 10)
         {
            // A ten-character value is a plain day, read as midnight UTC.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dayFormat.parse(s);
         }
         if (s.endsWith("Z") || s.endsWith("z"))
         {
            // A trailing Z becomes "+0000", the form the Z pattern letter reads.
            s = s.substring(0, s.length() - 1) + "+0000";
         }
         else if (s.length() > 6 && s.charAt(s.length() - 3) == ':'
            && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-'))
         {
            // A "+hh:mm" or "-hh:mm" offset loses its colon, so "+05:30" becomes "+0530".
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
         }
         else if (s.length() == 19)
         {
            // Nineteen characters is a date and time with no zone or fraction, and it is taken as
            // UTC.
            s = s + "+0000";
         }
         int dot = s.indexOf('.');
         // The digits after the first dot are removed because the pattern has no field for them,
         // so ".250+0200" becomes "+0200".
         if (dot > 0)
         {
            int end = dot + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end)))
            {
               end++;
            }
            s = s.substring(0, dot) + s.substring(end);
         }
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
         return format.parse(s);
      }
      catch (ParseException | StringIndexOutOfBoundsException e)
      {
         // Any parse failure, or a string too short for the offset checks, gives null instead of
         // an exception.
         return null;
      }
   }
}
