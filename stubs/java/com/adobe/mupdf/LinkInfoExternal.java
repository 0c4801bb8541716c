/* Stand-in for the com.adobe.mupdf LinkInfoExternal class of the MuPDF Android binding (not available here). */
package com.adobe.mupdf;

/**
 * A link to a URL.
 */
public class LinkInfoExternal extends LinkInfo {
	public final String url;

	public LinkInfoExternal(float l, float t, float r, float b, String url) {
		super(l, t, r, b);
		this.url = url;
	}

	@Override
	public String toString() {
		return super.toString() + " " + url;
	}
}
