/*
 * Manifest data: versions, resources keyed by string, and shared resources held both as a list and
 * mapped to join objects.
 */
package br.com.solvanex.android.model.vo;

import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManifestJsonDescriptor extends EntityDescriptor {
	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public final HashMap<String,Resource> resources = new HashMap<String,Resource>();
	
	public final List<Resource> sharedResources = new ArrayList<Resource>();
	/**
	 * Resource does not override equals or hashCode, so this map matches keys by object identity,
	 * not by href.
	 */
	public final Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new HashMap<Resource,DynamicContentSharedResource>();
}
