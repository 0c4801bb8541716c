package br.com.solvanex.android.articlemodel;

/**
 * An immutable width and height in pixels. Compared by value, because screen and tile sizes are
 * built afresh on every measure and then compared or used as part of cache keys.
 */
public class Dimension
{
   public final int width;
   public final int height;

   /**
    * @throws IllegalArgumentException when either side is negative, as an unreadable image header
    *            or a malformed setting gives
    */
   public Dimension(int width, int height)
   {
      if (width < 0 || height < 0)
      {
         throw new IllegalArgumentException("Invalid dimension " + width + "x" + height);
      }
      this.width = width;
      this.height = height;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (!(o instanceof Dimension))
      {
         return false;
      }
      Dimension other = (Dimension) o;
      return width == other.width && height == other.height;
   }

   @Override
   public int hashCode()
   {
      return 31 * width + height;
   }

   @Override
   public String toString()
   {
      return width + "x" + height;
   }
}
