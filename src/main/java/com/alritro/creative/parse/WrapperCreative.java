/*
 * Tracking events are parsed once from the element and merged with custom trackings. ClickTracking
 * elements under VideoClicks become VastClickTrackers stored in the impressionUrls field. The
 * constructor only stores its arguments, so all parsing waits for the first getter call.
 */
package com.alritro.creative.parse;

import com.sdk.ads.vast.creative.BaseLinearCreative;
import com.alritro.ad.creative.InlineAd;
import com.renbezo.core.ads.tracking.vast.VastClickTracker;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Linear creative that only parses tracking events and click trackings;
 * its other lists stay empty.
 */
public class WrapperCreative extends BaseLinearCreative {

	public WrapperCreative(Element creativeElement, String sessionId, Element customTrackingElement) {
		element = creativeElement;
		this.customTrackingElement = customTrackingElement;
		this.sessionId = sessionId;
	}
	
	@Override
	public HashMap getTrackingEvents()
	{
		if(trackingEvents==null)
		{
			trackingEvents = InlineAd.parseTrackingEvents(element);
			trackingEvents = addCustomTrackings(trackingEvents);
		}
		return trackingEvents;
	}
	
	@Override
	public ArrayList getCustomClicks() {
		// No XML is read for this list; it is created once so callers get an empty list, not null.
		if (errorUrls == null)
			errorUrls = new ArrayList(); 
		return errorUrls;
	}

	@Override
	public ArrayList getErrorUrls() {
		if(impressionUrls==null)
		{
			// Created before the lookups, so a missing VideoClicks or ClickTracking still yields
			// an empty list that is cached.
			impressionUrls = new ArrayList();

			Element videoClicks = XmlUtils.findElement(element, "VideoClicks");
			
			if(videoClicks != null)
			{
				NodeList nodes = XmlUtils.getElementsByName(videoClicks, "ClickTracking");
				if(nodes != null)
				{
					for (int i = 0; i < nodes.getLength(); i++) {
						
						Element eCSTracker = (Element)nodes.item(i);
						
						// Checks the element's text, so trackers with empty text are
						// not added.
						if(DataUtils.hasText(XmlUtils.getNodeText(eCSTracker))) {
							impressionUrls.add(new VastClickTracker(XmlUtils.getNodeText(eCSTracker),eCSTracker.getAttribute("id")));		
						} else {
							Logger.error("No url for clicktracking");
						}
					}
				}
			}
				
		}
		return impressionUrls;
	}

	@Override
	public ArrayList getImpressionUrls() {
		// Stays empty, since ClickThrough elements are not read here.
		if(clickThroughs==null)
			clickThroughs = new ArrayList();
		return clickThroughs;
	}
	
}
