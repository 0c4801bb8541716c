package br.com.solvanex.android.articlemodel;

/**
 * The orientations an activity may take.
 */
public enum SupportedOrientations
{
   PORTRAIT_ONLY, LANDSCAPE_ONLY, BOTH
}
