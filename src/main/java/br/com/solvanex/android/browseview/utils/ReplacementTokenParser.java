/*
 * Replaces {{name}} placeholders in a template string with the metadata of a content element.
 * parseTokenString scans for tokens with one regex and asks valueOf for each value after
 * lower-casing the name. valueOf maps each name to a getter, joins keyword lists, and passes dates
 * to formatDate.
 */
package br.com.solvanex.android.browseview.utils;

import android.content.Context;
import android.text.format.DateFormat;

import br.com.solvanex.android.model.ContentElement;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {{token}} placeholders of a card template's text with the metadata of the card's
 * content, e.g. "{{title}} by {{author}}".
 */
public final class ReplacementTokenParser
{
   /**
    * Only letters may form a name, with optional spaces inside the braces: "{{ Title }}" matches,
    * but "{{short_title}}" stays as literal text.
    */
   private static final Pattern TOKEN = Pattern.compile("\\{\\{\\s*([A-Za-z]+)\\s*\\}\\}");

   private ReplacementTokenParser()
   {
   }

   /**
    * Token names are case-insensitive; unknown tokens and missing values become "". Never null.
    * "{{version}}" gives the plain version number, "{{published}}" the date in the context's
    * locale format.
    */
   public static String parseTokenString(String text, ContentElement<?> contentElement, Context context)
   {
      if (text == null || text.isEmpty())
      {
         // An empty template gives "", never null.
         return "";
      }
      Matcher matcher = TOKEN.matcher(text);
      // StringBuffer is used because appendReplacement and appendTail take one.
      StringBuffer result = new StringBuffer();
      while (matcher.find())
      {
         // Locale.US keeps the lower-casing the same under any default locale; with no element,
         // every token becomes "".
         String value = contentElement == null ? "" : valueOf(matcher.group(1).toLowerCase(Locale.US), contentElement, context);
         // quoteReplacement makes "$" and "\" in values literal instead of group references.
         matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
      }
      // Copies the text after the last token, or the whole text if nothing matched.
      matcher.appendTail(result);
      return result.toString();
   }

   private static String valueOf(String token, ContentElement<?> element, Context context)
   {
      // Cases are lower case, so "{{shortTitle}}" reaches "shorttitle".
      switch (token)
      {
         case "title":
            return element.getTitle();
         case "shorttitle":
            return element.getShortTitle();
         case "abstract":
            return element.getAbstract();
         case "shortabstract":
            return element.getShortAbstract();
         case "author":
            return element.getAuthor();
         case "department":
            return element.getDepartment();
         case "category":
            return element.getCategory();
         case "importance":
            return element.getImportance();
         case "advertiser":
            return element.getAdvertiser();
         case "name":
            return element.getName();
         case "version":
            return element.getVersion();
         case "keywords":
            List<String> keywords = element.getKeywords();
            // For example ["news", "sports"] becomes "news, sports".
            return keywords == null ? "" : android.text.TextUtils.join(", ", keywords);
         case "published":
            return formatDate(element.getPublished(), context);
         case "availabilitydate":
            return formatDate(element.getAvailabilityDate(), context);
         default:
            return "";
      }
   }

   private static String formatDate(Date date, Context context)
   {
      if (date == null)
      {
         return "";
      }
      // With a context the date uses Android's medium date format; without one it uses java.text's
      // medium format for the default locale.
      return context != null ? DateFormat.getMediumDateFormat(context).format(date)
         : java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(date);
   }
}
