package br.com.solvanex.android.articlemodel;

/**
 * Something an overlay binding does when its event fires.
 */
public abstract class BaseOverlayAction
{
}
