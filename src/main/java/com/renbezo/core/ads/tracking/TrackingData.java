/*
 * Plain holder filled elsewhere; TrackingManager reads its lists of Tracker objects and expects
 * trackingEvents to map event keys to such lists.
 */
package com.renbezo.core.ads.tracking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data model representation of the tracking data
 *
 */
public class TrackingData {

	public String adId;
	public ArrayList impressions;
    public ArrayList eTagImpressions;
    public ArrayList errors;
	public ArrayList customClicks;
	public ArrayList clickThroughs;
	public HashMap trackingEvents;

}
