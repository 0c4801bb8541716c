package br.com.solvanex.android.articlemodel;

/**
 * A button with images for its states; what it does is in its bindings.
 */
public class ButtonOverlay extends Overlay
{
   public Asset normalAsset;
   public Asset downAsset;
   public Asset selectedAsset;

   public ButtonOverlay(String id)
   {
      super(id);
   }
}
