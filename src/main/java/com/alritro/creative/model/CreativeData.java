/*
 * Holds the fields common to linear and non-linear creatives: the linear flag, tracking URL lists
 * and maps, session identifiers, zone and duration.
 */
package com.alritro.creative.model;

import java.util.ArrayList;
import java.util.HashMap;

public class CreativeData {
	public boolean linear;
	public boolean hasMediaUrl;
	public ArrayList impressionUrls;
	public ArrayList errorUrls;
	public ArrayList customClicks;
	public String sessionId;
	public String visitorCookie;
	public String zone;
	public HashMap trackingEvents;
	public int duration;
	public String adParameters;
	public String creativeSessionId;
}
