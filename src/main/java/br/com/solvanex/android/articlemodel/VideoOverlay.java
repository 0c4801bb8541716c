package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * A video, played inside the page or full screen.
 */
public class VideoOverlay extends Overlay
{
   /** The href as written in the xml; the manifest key for a local video, else the remote url. */
   public String source;
   public Uri uri;
   public boolean allowPause = true;
   public boolean playInContext = true;
   public boolean showControlsByDefault;
   public boolean autoStart;
   public int autoStartDelayMs;

   public VideoOverlay(String id)
   {
      super(id);
   }
}
