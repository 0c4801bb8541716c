package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * An html page; an article whose single tile is one of these is shown in a web view.
 */
public class HtmlAsset extends Asset
{
   public HtmlAsset(Uri uri, String source, Dimension size)
   {
      super(uri, source, size);
   }
}
