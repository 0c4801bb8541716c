package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * A file of an article's content package that is shown in a tile or an overlay.
 */
public abstract class Asset
{
   /** The local file of this asset. */
   public Uri uri;
   /** The href as written in the article xml; it is also the key of the manifest's resources. */
   public String source;
   /** The declared size, used to size the rendition before the file is decoded. */
   public Dimension size;

   protected Asset(Uri uri, String source, Dimension size)
   {
      this.uri = uri;
      this.source = source;
      this.size = size;
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName() + "[" + source + ", " + size + "]";
   }
}
