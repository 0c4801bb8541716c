package br.com.solvanex.android.articlemodel;

/**
 * A still image over the page, optionally with a low-resolution thumbnail shown while the image
 * loads.
 */
public class ImageOverlay extends Overlay
{
   public Asset asset;
   public Asset thumbnail;

   public ImageOverlay(String id)
   {
      super(id);
   }
}
