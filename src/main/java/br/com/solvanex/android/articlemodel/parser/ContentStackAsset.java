package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.articlemodel.Asset;

/**
 * One rendition of a page of a legacy Folio content stack, with the orientation it is made for.
 */
public class ContentStackAsset
{
   /** True for the landscape rendition, false for portrait. */
   public final boolean landscape;
   public final Asset asset;

   public ContentStackAsset(boolean landscape, Asset asset)
   {
      this.landscape = landscape;
      this.asset = asset;
   }
}
