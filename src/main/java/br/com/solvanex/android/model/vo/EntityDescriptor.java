/*
 * Abstract root of the descriptors, holding identity, version, dates, publication id, URL and
 * named links, plus edge auth token data with its timestamp, expiration, duration and scope.
 */
package br.com.solvanex.android.model.vo;

import java.util.Date;
import java.util.Map;

public abstract class EntityDescriptor {

	public String selfHref = null;
	public String entityId = null;
	public String name = null;
	public String version = null;
	public Date published = null;
	public Date created = null;
	public Date modified = null;
	public String publicationId = null;
	public String url = null;
	
	public Map<String,LinkDescriptor> links = null;
	
	public String edgeAuthToken = null;
	public Long edgeAuthTokenTimestamp = null;
	public Long edgeAuthTokenExpiration = null;
	public Long edgeAuthTokenDuration = null;
	public String edgeAuthTokenScope = null;
	
	public Boolean isShell = null;
	
	/**
	 * Being a primitive, this defaults to false and can never hold null, unlike isShell.
	 */
	public boolean isSideloaded = false;
	
}
