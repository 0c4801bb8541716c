package br.com.solvanex.android.articlemodel;

import android.graphics.Rect;

/**
 * An image larger than its frame that the reader pans and zooms.
 */
public class ImagePanOverlay extends Overlay
{
   public Asset asset;
   /** The part of the image shown first, in image coordinates; null shows it whole. */
   public Rect initialViewport;

   public ImagePanOverlay(String id)
   {
      super(id);
   }
}
