package br.com.solvanex.android.entitlement;

/**
 * One purchasable offer for a content element, as the entitlement server lists it. The id is the store
 * product id passed to the purchasing service; price is the display text.
 */
public class Offer {
	public String id = null;
	public String label = null;
	public String description = null;
	public String price = null;
	public String type = null;
	public boolean isFree = false;
}
