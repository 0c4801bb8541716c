package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * A tappable region that opens a link; it is shown as a button with optional up and down images.
 */
public class HyperlinkOverlay extends Overlay
{
   public Uri uri;
   public boolean requestNavigationConfirmation;
   public boolean openInApplication;
   public Uri upStateAssetUri;
   public Uri downStateAssetUri;
   /** Manifest keys of the state images, so they are not also listed as shared resources. */
   public String upStateAssetSource;
   public String downStateAssetSource;

   public HyperlinkOverlay(String id)
   {
      super(id);
   }
}
