package com.alritro.creative.model;

/**
 * Structure for linear data.
 *
 */
public class LinearData extends CreativeData {
	
	public MediaFile mediaFile;
	
	public LinearData() {
		super();
		// Marks the data as linear so callers can tell it from NonLinearData.
		linear = true;
	}
}
