package br.com.solvanex.android.articlemodel.parser;

/**
 * An article's xml (article, overlays, Folio or manifest) could not be read.
 */
public class ArticleReaderException extends Exception
{
   public ArticleReaderException(String message)
   {
      super(message);
   }

   public ArticleReaderException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
