package br.com.solvanex.android.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of images played as an animation or scrubbed by swiping.
 */
public class ImageSequenceOverlay extends Overlay
{
   /** The frames in order; never null. */
   public final List<Asset> assets = new ArrayList<>();
   public int framesPerSecond = 10;
   public boolean autoStart;
   public int autoStartDelayMs;
   /** Number of plays; a negative count loops forever. */
   public int loopCount = 1;
   public boolean playInReverse;
   public boolean swipeEnabled;
   public boolean tapToPlayPause;
   public boolean stopAtLastFrame = true;

   public ImageSequenceOverlay(String id)
   {
      super(id);
   }
}
