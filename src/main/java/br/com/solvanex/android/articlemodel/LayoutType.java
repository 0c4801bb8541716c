package br.com.solvanex.android.articlemodel;

/**
 * How the tiles of a fixed-layout article follow each other.
 */
public enum LayoutType
{
   HORIZONTAL, VERTICAL;

   /**
    * Case-insensitive; anything unknown or null gives the default, VERTICAL.
    */
   public static LayoutType parse(String value)
   {
      return "horizontal".equalsIgnoreCase(value) ? HORIZONTAL : VERTICAL;
   }
}
