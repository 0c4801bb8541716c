package br.com.solvanex.android.utils;

/**
 * An Entity Delivery Service answer could not be read.
 */
public class EntityDeliveryServiceParserException extends Exception
{
   public EntityDeliveryServiceParserException(String message)
   {
      super(message);
   }

   public EntityDeliveryServiceParserException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
