package com.alritro.creative.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared fields for creative data; the linear flag is set by the subclass constructor.
 */
public class CreativeData {
	public boolean linear;
	public boolean initialized;
	public ArrayList linearItems;
	public ArrayList nonLinearItems;
	public ArrayList companionItems;
	public String clickThroughUrl;
	public String clickTrackingUrl;
	public String customClickUrl;
	public HashMap attributes;
	public int duration;
	public String adParameters;
	public String id;
}
