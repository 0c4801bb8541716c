/*
 * Lists the app-store options: the Google store or none.
 */
package br.com.solvanex.android.model.enums;

public enum Marketplace {
	GOOGLE, NONE
}
