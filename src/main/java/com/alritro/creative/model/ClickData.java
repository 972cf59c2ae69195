package com.alritro.creative.model;

/**
 * Attributes of a NonLinear element; sizes and durations are 0 when missing.
 */
public class ClickData {
	public String creativeType;
	public String apiFramework;
	public String id;
	public int width;
	public int height;
	public int expandedWidth;
	public int expandedHeight;
	public int minSuggestedDuration;
	public int position;
	public boolean maintainAspectRatio = true;
	public boolean scalable = true;
	public boolean parsed;
}
