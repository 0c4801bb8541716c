/*
 * A list of content elements, with a separate total item count.
 */
package br.com.solvanex.android.model.vo;

import java.util.List;

public class ElementsDescriptor extends EntityDescriptor {
	
	public Integer totalNumberOfItems = null;
	public List<ContentDescriptor> elements = null;

}
