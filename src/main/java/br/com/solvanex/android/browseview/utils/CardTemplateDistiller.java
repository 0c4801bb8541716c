/*
 * Converts a card template, whose sizes are cell counts and whose lengths are dimension strings,
 * into pixel geometry for one grid cell size. distill works from the outside in: it resolves the
 * slot, then the card's margins and size, then the borders and padding that bound the content box.
 * Next it places the image by blueprint and leaves the rest of the box to the metadata group,
 * whose three text fields are resolved last. Every length goes through px, so a negative result
 * becomes 0, and later steps clamp their edges so that no width or height is negative.
 */
package br.com.solvanex.android.browseview.utils;

import android.util.DisplayMetrics;

import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.utils.UiUtils;

/**
 * Turns a card template (sizes in cells, lengths as "12dip"/"5%" strings) into pixel geometry for
 * one grid: the card size, its margins and borders, and where the image and the metadata group
 * go inside the card. Percentages are of the card's width for horizontal lengths and of its
 * height for vertical ones.
 */
public final class CardTemplateDistiller
{
   /**
    * Only static methods; never instantiated.
    */
   private CardTemplateDistiller()
   {
   }

   /**
    * Fills distilled, sets it initialized and dispatches its distillationComplete signal.
    *
    * @param lateralMargin the grid's side margin; the cells already exclude it
    * @param numColumns    cells per row, for templates as wide as the row (width -1)
    */
   public static void distill(DistilledCardTemplate distilled, CardTemplate template, int cellWidth, int cellHeight,
      int lateralMargin, int gutter, int numColumns, DisplayMetrics displayMetrics)
   {
      // A width of -1 spans the whole row; any other width below 1 counts as one column.
      int columns = template.getWidth() == -1 ? numColumns : Math.max(1, template.getWidth());
      int rows = Math.max(1, template.getHeight());
      // The slot covers its cells plus the gutters between them, e.g. 3 columns of 100px with a
      // 10px gutter give 3*100 + 2*10 = 320px.
      int slotWidth = columns * cellWidth + (columns - 1) * gutter;
      int slotHeight = rows * cellHeight + (rows - 1) * gutter;

      // Margins are resolved against the slot, while borders and padding below are resolved
      // against the card that remains after the margins.
      distilled.marginLeft = px(template.getMargin(CardTemplate.Layout.LEFT), slotWidth, displayMetrics);
      distilled.marginRight = px(template.getMargin(CardTemplate.Layout.RIGHT), slotWidth, displayMetrics);
      distilled.marginTop = px(template.getMargin(CardTemplate.Layout.TOP), slotHeight, displayMetrics);
      distilled.marginBottom = px(template.getMargin(CardTemplate.Layout.BOTTOM), slotHeight, displayMetrics);
      // Margins wider than the slot leave a zero-size card rather than a negative one.
      int width = Math.max(0, slotWidth - distilled.marginLeft - distilled.marginRight);
      int height = Math.max(0, slotHeight - distilled.marginTop - distilled.marginBottom);
      distilled.width = width;
      distilled.height = height;
      distilled.backgroundColor = template.getBackgroundColor();

      // Left and right strokes are measured against the card's width, top and bottom strokes
      // against its height.
      border(distilled.borderLeft, template.getBorder(CardTemplate.Layout.LEFT), width, displayMetrics);
      border(distilled.borderRight, template.getBorder(CardTemplate.Layout.RIGHT), width, displayMetrics);
      border(distilled.borderTop, template.getBorder(CardTemplate.Layout.TOP), height, displayMetrics);
      border(distilled.borderBottom, template.getBorder(CardTemplate.Layout.BOTTOM), height, displayMetrics);

      // The content box: inside the borders and the card's padding.
      int left = distilled.borderLeft.stroke + px(template.getPadding(CardTemplate.Layout.LEFT), width, displayMetrics);
      int top = distilled.borderTop.stroke + px(template.getPadding(CardTemplate.Layout.TOP), height, displayMetrics);
      int right = width - distilled.borderRight.stroke - px(template.getPadding(CardTemplate.Layout.RIGHT), width, displayMetrics);
      int bottom = height - distilled.borderBottom.stroke - px(template.getPadding(CardTemplate.Layout.BOTTOM), height, displayMetrics);
      // If borders and padding overlap, the content box collapses to zero size at its left/top
      // edge instead of inverting.
      right = Math.max(left, right);
      bottom = Math.max(top, bottom);

      CardTemplateDescriptor.TemplateImage templateImage = template.getImage();
      CardTemplate.CardBlueprint blueprint = template.getBlueprint();
      // Without an image descriptor there is nothing to place, so whatever blueprint is set, the
      // whole content box goes to the metadata.
      if (templateImage == null || blueprint == null)
      {
         blueprint = CardTemplate.CardBlueprint.METADATA_ONLY;
      }

      // Until a case narrows it, the metadata group gets the full content box.
      DistilledCardTemplate.Image image = distilled.image;
      int groupLeft = left;
      int groupTop = top;
      int groupRight = right;
      int groupBottom = bottom;
      if (blueprint == CardTemplate.CardBlueprint.METADATA_ONLY)
      {
         image.isVisible = false;
         // Zeroing every coordinate leaves no earlier values in the hidden image.
         image.left = image.top = image.right = image.bottom = image.width = image.height = 0;
      }
      else
      {
         int boxWidth = right - left;
         int boxHeight = bottom - top;
         // Image margins are resolved against the content box, not the card.
         int iml = px(templateImage.margins.get(CardTemplate.Layout.LEFT), boxWidth, displayMetrics);
         int imr = px(templateImage.margins.get(CardTemplate.Layout.RIGHT), boxWidth, displayMetrics);
         int imt = px(templateImage.margins.get(CardTemplate.Layout.TOP), boxHeight, displayMetrics);
         int imb = px(templateImage.margins.get(CardTemplate.Layout.BOTTOM), boxHeight, displayMetrics);
         double aspect = templateImage.aspectRatio;
         image.isVisible = true;
         image.backgroundColor = templateImage.backgroundColor;
         image.overlayColor = templateImage.overlayColor;
         switch (blueprint)
         {
            case IMAGE_ON_TOP:
            {
               image.left = left + iml;
               image.top = top + imt;
               image.right = right - imr;
               int imageWidth = Math.max(0, image.right - image.left);
               // The aspect ratio is width over height, e.g. a 300px-wide image with aspect 1.5
               // gets 200px; without a ratio it takes half the box height left after its margins.
               int imageHeight = aspect > 0 ? (int) Math.round(imageWidth / aspect) : (boxHeight - imt - imb) / 2;
               // The image never extends past the content box's bottom margin.
               image.bottom = Math.min(bottom - imb, image.top + imageHeight);
               // The metadata starts below the image and its bottom margin, but never below the
               // box.
               groupTop = Math.min(bottom, image.bottom + imb);
               break;
            }
            case IMAGE_ON_LEFT:
            case IMAGE_ON_RIGHT:
            {
               image.top = top + imt;
               image.bottom = bottom - imb;
               int imageHeight = Math.max(0, image.bottom - image.top);
               // Here the height is fixed and the width follows, e.g. 200px tall with aspect 0.75
               // gives 150px; without a ratio it takes half the free width.
               int imageWidth = aspect > 0 ? (int) Math.round(imageHeight * aspect) : (boxWidth - iml - imr) / 2;
               // A wide ratio cannot push the image past the box width minus its side margins.
               imageWidth = Math.min(imageWidth, Math.max(0, boxWidth - iml - imr));
               if (blueprint == CardTemplate.CardBlueprint.IMAGE_ON_LEFT)
               {
                  image.left = left + iml;
                  image.right = image.left + imageWidth;
                  // The metadata begins to the right of the image and its right margin, capped at
                  // the box's right edge.
                  groupLeft = Math.min(right, image.right + imr);
               }
               else
               {
                  image.right = right - imr;
                  image.left = image.right - imageWidth;
                  // Mirrors the left case: the metadata ends before the image's left margin, never
                  // before the box's left edge.
                  groupRight = Math.max(left, image.left - iml);
               }
               break;
            }
            // Any blueprint not handled above fills the box like FULL_IMAGE, and the group keeps
            // the whole box.
            case FULL_IMAGE:
            default:
               // The metadata is drawn over the image.
               image.left = left + iml;
               image.top = top + imt;
               image.right = right - imr;
               image.bottom = bottom - imb;
               break;
         }
         // These clamps keep width and height at 0 or more when margins exceed the box.
         image.right = Math.max(image.left, image.right);
         image.bottom = Math.max(image.top, image.bottom);
         image.width = image.right - image.left;
         image.height = image.bottom - image.top;
      }

      // The group's box is given in the same card coordinates as the image.
      distillMetadataGroup(distilled.metadataGroup, template.getMetadataGroup(), groupLeft, groupTop, groupRight,
         groupBottom, displayMetrics);

      // The flag is set before the dispatch, so listeners see a completed template.
      distilled.initialized = true;
      distilled.distillationComplete.dispatch(null);
   }

   /**
    * Group margins are resolved against the box it was given; its padding is resolved against its
    * own size after those margins.
    */
   private static void distillMetadataGroup(DistilledCardTemplate.MetadataGroup out, CardTemplateDescriptor.MetadataGroup group,
      int left, int top, int right, int bottom, DisplayMetrics dm)
   {
      if (group == null)
      {
         // A missing group is distilled from a fresh descriptor, so out is always filled.
         group = new CardTemplateDescriptor.MetadataGroup();
      }
      int boxWidth = right - left;
      int boxHeight = bottom - top;
      out.left = left + px(group.margins.get(CardTemplate.Layout.LEFT), boxWidth, dm);
      out.right = Math.max(out.left, right - px(group.margins.get(CardTemplate.Layout.RIGHT), boxWidth, dm));
      out.top = top + px(group.margins.get(CardTemplate.Layout.TOP), boxHeight, dm);
      out.bottom = Math.max(out.top, bottom - px(group.margins.get(CardTemplate.Layout.BOTTOM), boxHeight, dm));
      out.width = out.right - out.left;
      out.height = out.bottom - out.top;
      out.paddingLeft = px(group.padding.get(CardTemplate.Layout.LEFT), out.width, dm);
      out.paddingRight = px(group.padding.get(CardTemplate.Layout.RIGHT), out.width, dm);
      out.paddingTop = px(group.padding.get(CardTemplate.Layout.TOP), out.height, dm);
      out.paddingBottom = px(group.padding.get(CardTemplate.Layout.BOTTOM), out.height, dm);
      out.backgroundColor = group.backgroundColor;
      out.align = group.align != null ? group.align : CardTemplate.GroupAlignment.TOP;
      int innerWidth = Math.max(0, out.width - out.paddingLeft - out.paddingRight);
      // Fields get the padded inner width but the group's full height as their vertical reference.
      out.field1 = distillField(group.field1, innerWidth, out.height, dm);
      out.field2 = distillField(group.field2, innerWidth, out.height, dm);
      out.field3 = distillField(group.field3, innerWidth, out.height, dm);
   }

   /**
    * The font size is given in sp because the card view hands it to TextView.setTextSize; the
    * leading becomes the space added to a line, the letter spacing a fraction of an em.
    */
   private static DistilledCardTemplate.DistilledTextField distillField(CardTemplateDescriptor.TextField field, int groupWidth,
      int groupHeight, DisplayMetrics dm)
   {
      // An absent field stays absent (null) rather than becoming an empty one.
      if (field == null)
      {
         return null;
      }
      DistilledCardTemplate.DistilledTextField out = new DistilledCardTemplate.DistilledTextField();
      out.marginLeft = px(field.margins.get(CardTemplate.Layout.LEFT), groupWidth, dm);
      out.marginRight = px(field.margins.get(CardTemplate.Layout.RIGHT), groupWidth, dm);
      out.marginTop = px(field.margins.get(CardTemplate.Layout.TOP), groupHeight, dm);
      out.marginBottom = px(field.margins.get(CardTemplate.Layout.BOTTOM), groupHeight, dm);
      out.width = Math.max(0, groupWidth - out.marginLeft - out.marginRight);
      out.paddingLeft = px(field.padding.get(CardTemplate.Layout.LEFT), out.width, dm);
      out.paddingRight = px(field.padding.get(CardTemplate.Layout.RIGHT), out.width, dm);
      // Vertical padding is measured against the group height; horizontal padding is measured
      // against the field's own width.
      out.paddingTop = px(field.padding.get(CardTemplate.Layout.TOP), groupHeight, dm);
      out.paddingBottom = px(field.padding.get(CardTemplate.Layout.BOTTOM), groupHeight, dm);
      out.backgroundColor = field.backgroundColor;
      out.fontColor = field.fontColor;
      out.fontFace = field.fontFace;
      out.align = field.align != null ? field.align : CardTemplate.TextAlignment.LEFT;

      // Falls back to 1 when no usable metrics exist, which keeps the division below finite.
      float scaledDensity = dm != null && dm.scaledDensity > 0 ? dm.scaledDensity : 1f;
      int fontPx = UiUtils.dimensionalStringToPx(field.fontSize, UiUtils.dpToPx(dm, 12), groupHeight, dm);
      // Pixels to sp, e.g. 36px at a scaled density of 3 gives 12sp.
      out.fontSize = fontPx / scaledDensity;
      // The leading is a full line height; only the excess over the font is kept, e.g. 40px
      // leading with a 32px font adds 8px.
      out.addedLineHeight = isAuto(field.leading) ? 0f
         : UiUtils.dimensionalStringToPx(field.leading, fontPx, groupHeight, dm) - fontPx;
      // Letter spacing is resolved against the font size and divided by it, e.g. 3px on a 30px
      // font becomes 0.1 em; a zero font size skips the division.
      out.letterSpacing = isAuto(field.letterSpacing) || fontPx == 0 ? 0f
         : UiUtils.dimensionalStringToPx(field.letterSpacing, 0, fontPx, dm) / (float) fontPx;
      return out;
   }

   /**
    * Null, blank or "auto" (any case, surrounding spaces ignored) means no override.
    */
   private static boolean isAuto(String value)
   {
      return value == null || value.trim().isEmpty() || "auto".equalsIgnoreCase(value.trim());
   }

   private static void border(DistilledCardTemplate.Border out, CardTemplateDescriptor.Border border, int reference, DisplayMetrics dm)
   {
      // With no border there is no stroke, so the content box is not inset on that side.
      if (border == null)
      {
         out.stroke = 0;
         out.color = 0;
         return;
      }
      out.stroke = px(border.stroke, reference, dm);
      out.color = border.color;
   }

   /**
    * Negative results are floored at 0 so that edges only ever move inward.
    */
   private static int px(String dimension, int reference, DisplayMetrics dm)
   {
      return Math.max(0, UiUtils.dimensionalStringToPx(dimension, 0, reference, dm));
   }
}
