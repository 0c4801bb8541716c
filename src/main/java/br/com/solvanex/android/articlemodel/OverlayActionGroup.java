package br.com.solvanex.android.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run together or one after the other, possibly repeated.
 */
public class OverlayActionGroup extends BaseOverlayAction
{
   public enum Type
   {
      PARALLEL, SEQUENCE;

      /** Case-insensitive; anything but "parallel" is a sequence. */
      public static Type parse(String value)
      {
         return "parallel".equalsIgnoreCase(value) ? PARALLEL : SEQUENCE;
      }
   }

   public final Type type;
   /** The member actions in order; never null. */
   public final List<BaseOverlayAction> actions = new ArrayList<>();
   /** Number of rounds; a negative count repeats forever. */
   public final int loopCount;

   public OverlayActionGroup(Type type, int loopCount)
   {
      this.type = type;
      this.loopCount = loopCount;
   }

   @Override
   public String toString()
   {
      return "OverlayActionGroup[" + type + " x" + loopCount + ", " + actions + "]";
   }
}
