/*
 * Content descriptor for a collection, holding search state, download and navigation options, its
 * elements page, layout, card templates, a restricted-collection map and an optional visibility
 * response.
 */
package br.com.solvanex.android.model.vo;

import br.com.solvanex.android.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

public class CollectionDescriptor  extends ContentDescriptor {
	
	public Boolean isSearch = false;
	public String searchKeyword = null;
	
	public String openTo = null;
	public Boolean allowDownload = null;
	
	public Boolean isIssue = null;
	
	public Integer maxSize = null;
	public Boolean horizontalNavigation = null;
	public String readingPosition = null;

	public ElementsDescriptor elements = null;
	public LayoutDescriptor layout = null;
	public List<CardTemplateDescriptor> cardTemplates = null;
	public HashMap<String,String> restrictedCollectionMap = null;
	public ContentVisibilityResponse contentVisibilityResponse = null;
	
	/**
	 * True exactly when a visibility response has been attached; no other field affects the
	 * result.
	 */
	public boolean isFilterable() {
		return contentVisibilityResponse != null;
	}


}
