/*
 * Holds the fixed description of one tile: its index, content asset, dimensions, bounds rectangle
 * and two thumbnail assets, all set once in the constructor.
 */
package br.com.solvanex.android.model;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Tile
{
   /**
    * The list reference is final but its contents are not, so overlays are added after
    * construction by whoever holds the tile.
    */
   public final List<Overlay> overlays = new ArrayList<>();
   public final int index;
   public final Asset content;
   public final Dimension dimensions;
   public final Rect bounds;
   public final Asset browseThumbnail;
   public final Asset scrubberThumbnail;

   public Tile(int index, Asset content, Dimension dimensions, Rect bounds, Asset browseThumbnail,
      Asset scrubberThumbnail)
   {
      this.index = index;
      this.content = content;
      this.dimensions = dimensions;
      this.bounds = bounds;
      this.browseThumbnail = browseThumbnail;
      this.scrubberThumbnail = scrubberThumbnail;
   }
}
