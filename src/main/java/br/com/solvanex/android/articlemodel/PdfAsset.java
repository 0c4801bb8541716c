package br.com.solvanex.android.articlemodel;

import android.net.Uri;

import com.adobe.mupdf.LinkInfo;

/**
 * One page of a PDF file.
 */
public class PdfAsset extends Asset
{
   /** Zero-based page of the file that this asset shows. */
   public final int pageIndex;
   /**
    * The page's links in page coordinates. Filled by the renderer once the page is opened, so
    * null until then.
    */
   public volatile LinkInfo[] hyperLinks = null;

   public PdfAsset(Uri uri, String source, Dimension size, int pageIndex)
   {
      super(uri, source, size);
      this.pageIndex = pageIndex;
   }
}
