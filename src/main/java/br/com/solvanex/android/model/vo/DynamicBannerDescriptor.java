/*
 * Dynamic content descriptor that adds no fields or behaviour of its own.
 */
package br.com.solvanex.android.model.vo;

public class DynamicBannerDescriptor extends DynamicContentDescriptor {

}
