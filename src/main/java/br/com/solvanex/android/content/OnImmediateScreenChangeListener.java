/*
 * Callback for content entering or leaving the immediate screen.
 */
package br.com.solvanex.android.content;

public interface OnImmediateScreenChangeListener {
    public void onImmediateScreenEnter();
    public void onImmediateScreenExit();
}
