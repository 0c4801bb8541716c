package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * Web content (a local html file or a remote url) shown in a frame on the page.
 */
public class WebviewOverlay extends Overlay
{
   public Uri uri;
   public boolean autoStart = true;
   public int autoStartDelayMs;
   public boolean isTransparent;
   public boolean userInteractionEnabled = true;
   public boolean scaleContentToFit;

   public WebviewOverlay(String id)
   {
      super(id);
   }
}
