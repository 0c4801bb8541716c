/*
 * Converts rendition-type strings to access levels and back, so each constant's toString output
 * parses back to that constant.
 */
package br.com.solvanex.android.model.enums;

public enum AccessState {
	FREE, METERED, PROTECTED;

	public static AccessState parse(String renditionType){
		if(renditionType != null){
			String lcRenditionType = renditionType.toLowerCase();
			
			if(lcRenditionType.equals("free"))
				return FREE;
			else if(lcRenditionType.equals("metered"))
				return METERED;
			else if(lcRenditionType.equals("protected"))
				return PROTECTED;
		}
		// Reached for null or unrecognized text, such as "Free " with a trailing space.
		return null;
	}
	
	@Override
	public String toString() {
		return this == FREE ? "free" : this == METERED ? "metered" : this == PROTECTED ? "protected" : null;
	}
}
