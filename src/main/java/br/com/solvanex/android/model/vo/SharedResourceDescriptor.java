/*
 * Entity descriptor adding only a lastModified string.
 */
package br.com.solvanex.android.model.vo;

public class SharedResourceDescriptor extends EntityDescriptor {
	
	public String lastModified = null;

}
