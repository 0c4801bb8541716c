package br.com.solvanex.android.articlemodel;

import java.util.HashMap;
import java.util.Map;

/**
 * A named action that the overlay with id {@link #target} carries out (for example
 * "nextState" on a multi-state overlay, "play" on a video). A null target means the sender.
 */
public class OverlayAction extends BaseOverlayAction
{
   public final String target;
   public final String name;
   /** Further attributes of the action element (for example the state to go to); never null. */
   public final Map<String, String> parameters = new HashMap<>();

   public OverlayAction(String target, String name)
   {
      this.target = target;
      this.name = name;
   }

   @Override
   public String toString()
   {
      return "OverlayAction[" + name + " -> " + target + ", " + parameters + "]";
   }
}
