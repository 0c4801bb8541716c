package br.com.solvanex.android.model;

import java.io.Serializable;

public abstract class ScrollPosition implements Serializable {
	private static final long serialVersionUID = 4329997409106173755L;
	
	/**
	 * Abstract, so every subclass must define its own equality.
	 */
	@Override
	public abstract boolean equals(Object obj);

	public abstract boolean isValid();
	
	//Compares two positions by their chunk window rather than by full equality.
	public abstract boolean equalsIntervalIndexWindow(ScrollPosition other);
	

}
