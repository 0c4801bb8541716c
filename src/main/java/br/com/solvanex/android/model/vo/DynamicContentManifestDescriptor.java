/*
 * Manifest attributes: format and viewer versions, modification date, index and overlay links, and
 * resources keyed by string.
 */
package br.com.solvanex.android.model.vo;

import br.com.solvanex.android.utils.Version;

import java.util.Date;
import java.util.HashMap;

public class DynamicContentManifestDescriptor extends EntityDescriptor {

	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public Date dateModified = null;
	public String indexType = null;
	public String indexHRef = null;
	public String overlaysHRef = null;
	public final HashMap<String,Resource> resources = new HashMap<String,Resource>();
	public Resource[] sharedResources = null;
	
	/**
	 * Exact, case-sensitive match on text/html; a null indexType gives false.
	 */
	public boolean isHtmlIndexType() {
		return "text/html".equals(indexType);
	}


}
