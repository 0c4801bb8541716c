/*
 * Screen orientations whose toString returns the capitalized label given to each constant.
 */
package br.com.solvanex.android.model.enums;

public enum Orientation {
	PORTRAIT("Portrait"), LANDSCAPE("Landscape");
	
	String _orientation;
	Orientation(String orientation){
		_orientation = orientation;
	}
	
	@Override
	public String toString() {
		return _orientation;
	}
}
