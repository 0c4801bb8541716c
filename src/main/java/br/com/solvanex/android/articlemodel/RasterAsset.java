package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * A bitmap image (png, jpeg...) decoded with BitmapFactory.
 */
public class RasterAsset extends Asset
{
   public RasterAsset(Uri uri, String source, Dimension size)
   {
      super(uri, source, size);
   }
}
