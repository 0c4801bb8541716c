package br.com.solvanex.android.browseview.utils;

import android.content.Context;

import br.com.solvanex.android.model.ContentElement;

public class ReplacementTokenParser
{
   public static String parseTokenString(String text, ContentElement<?> contentElement, Context context)
   {
      return text;
   }
}
