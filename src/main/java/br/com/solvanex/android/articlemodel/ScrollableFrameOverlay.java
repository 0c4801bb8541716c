package br.com.solvanex.android.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose content (the children) is larger than the frame and scrolls inside it.
 */
public class ScrollableFrameOverlay extends Overlay
{
   /** The overlays of the scrolled content, in content coordinates; never null. */
   public final List<Overlay> children = new ArrayList<>();
   /** Size of the scrolled content; null means the union of the children's bounds. */
   public Dimension contentSize;
   public int initialOffsetX;
   public int initialOffsetY;
   public boolean horizontalScrollEnabled = true;
   public boolean verticalScrollEnabled = true;
   public boolean paging;

   public ScrollableFrameOverlay(String id)
   {
      super(id);
   }
}
