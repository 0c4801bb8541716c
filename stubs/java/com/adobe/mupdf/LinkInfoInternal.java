/* Stand-in for the com.adobe.mupdf LinkInfoInternal class of the MuPDF Android binding (not available here). */
package com.adobe.mupdf;

/**
 * A link to a page of the same document.
 */
public class LinkInfoInternal extends LinkInfo {
	public final int pageNumber;

	public LinkInfoInternal(float l, float t, float r, float b, int pageNumber) {
		super(l, t, r, b);
		this.pageNumber = pageNumber;
	}

	@Override
	public String toString() {
		return super.toString() + " page " + pageNumber;
	}
}
