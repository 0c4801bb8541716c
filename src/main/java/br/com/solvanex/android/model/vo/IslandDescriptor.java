/*
 * Top and left position plus a card type string, each null until set.
 */
package br.com.solvanex.android.model.vo;

public class IslandDescriptor {

	public Integer top = null;
	public Integer left = null;	
	public String cardType = null;
}
