package br.com.solvanex.android.articlemodel;

/**
 * Ties an overlay event to the action it triggers.
 */
public class OnEventOverlayBinding
{
   public enum Type
   {
      /** The overlay was tapped. */
      CLICK,
      /** A multi-state overlay showed another state. */
      STATE_CHANGED;

      /**
       * Reads the xml event name: case-insensitive, "-" and "_" ignored ("click",
       * "stateChanged"). Null when unknown.
       */
      public static Type parse(String value)
      {
         if (value == null)
         {
            return null;
         }
         String key = value.replace("-", "").replace("_", "");
         for (Type type : values())
         {
            if (type.name().replace("_", "").equalsIgnoreCase(key))
            {
               return type;
            }
         }
         return null;
      }
   }

   public final Type type;
   public BaseOverlayAction action;

   public OnEventOverlayBinding(Type type)
   {
      this.type = type;
   }

   @Override
   public String toString()
   {
      return "OnEventOverlayBinding[" + type + ": " + action + "]";
   }
}
