package br.com.solvanex.android.articlemodel;

import android.net.Uri;

/**
 * Opens a link: navto:/goto: links move within the publication, others open in the app's browser
 * or outside it.
 */
public class OpenLinkAction extends BaseOverlayAction
{
   public final Uri uri;
   public final boolean requestConfirmation;
   public final boolean openInApp;

   public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp)
   {
      this.uri = uri;
      this.requestConfirmation = requestConfirmation;
      this.openInApp = openInApp;
   }

   @Override
   public String toString()
   {
      return "OpenLinkAction[" + uri + "]";
   }
}
