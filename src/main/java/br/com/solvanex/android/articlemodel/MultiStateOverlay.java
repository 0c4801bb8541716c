package br.com.solvanex.android.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of named states of which one is shown at a time (slideshows). Actions switch states.
 */
public class MultiStateOverlay extends Overlay
{
   /** One state's content: overlays laid out in the state's frame. */
   public static class State
   {
      public final String name;
      public final List<Overlay> children = new ArrayList<>();

      public State(String name)
      {
         this.name = name;
      }
   }

   /** The states by name, in document order; never null. */
   public final Map<String, State> states = new LinkedHashMap<>();
   /** Index of the state shown first. */
   public int initialStateIndex;
   public boolean autoStart;
   public int autoStartDelayMs;
   /** Time between states in a playing slideshow. */
   public int slideshowIntervalMs = 2000;
   /** Number of slideshow rounds; a negative count loops forever. */
   public int loopCount = 1;
   public boolean swipeEnabled;
   public boolean crossfade;
   public int crossfadeTimeMs;
   public boolean tapToPlayPause;

   public MultiStateOverlay(String id)
   {
      super(id);
   }
}
