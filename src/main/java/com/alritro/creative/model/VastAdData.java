/*
 * Holds one ad's parsed data. type starts as "normal", the two click URLs start empty, and
 * errorUrls, companions, trackingEvents and extensions start as empty lists, while creatives and
 * impressionUrls stay null until assigned.
 */
package com.alritro.creative.model;

import java.util.ArrayList;

public class VastAdData {

	public String type = "normal";
	public String adId;
	public int sequence;
	public ArrayList errorUrls = new ArrayList();
	public ArrayList companions = new ArrayList();
	public ArrayList trackingEvents = new ArrayList();
	public ArrayList creatives;
	public ArrayList impressionUrls;
	public String clickThroughUrl = "";
	public String clickTrackingUrl = "";
	public ArrayList extensions = new ArrayList();
	public LinearData adInline;
		
}
