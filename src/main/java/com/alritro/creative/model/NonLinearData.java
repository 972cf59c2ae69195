/*
 * Adds click settings, static and iframe URLs, custom trackings and a click-data flag to the
 * shared creative fields, with linear set false.
 */
package com.alritro.creative.model;

import java.util.HashMap;

/**
 * Structure for non linear data.
 *
 */
public class NonLinearData extends CreativeData {

	public ClickData settings;
	public String staticUrl;
	public String iframeUrl;
	public String clickThroughUrl2;
	public HashMap customTrackings;
	public boolean hasClickData;
	
	public NonLinearData() {
		super();
		linear = false; // non-linear data
	}
}
