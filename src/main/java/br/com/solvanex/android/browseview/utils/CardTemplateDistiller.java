package br.com.solvanex.android.browseview.utils;

import android.util.DisplayMetrics;

import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.DistilledCardTemplate;

public class CardTemplateDistiller
{
   public static void distill(DistilledCardTemplate distilled, CardTemplate template, int cellWidth, int cellHeight,
      int lateralMargin, int gutter, int numColumns, DisplayMetrics displayMetrics)
   {
   }
}
