/*
 * A link with href, name, an optional down-sample holder, and a free-form map for other values.
 */
package br.com.solvanex.android.model.vo;

import java.util.Map;

public class LinkDescriptor {

	public String href = null;
	public String name = null;
	public DownSamplesLinkDescriptor downSamplesDescriptor = null;
	public Map<String,Object> otherData = null;
	
}
