/*
 * Builds an ad from a VAST Ad element by walking the Creatives block: for each Creative it takes
 * the first child among Linear, NonLinearAds and CompanionAds. Linear children become linear
 * creatives through Creative.create, together with the ad's first Extensions element and the
 * wrapper flag. NonLinearAds children go to parseNonLinear, which subclasses override, and any
 * other kind is only logged. parseTrackingEvents maps tracking event names to lists of URL
 * trackers, and getImpressions builds impression trackers once and caches them in the inherited
 * impressions field.
 */
package com.alritro.ad.creative;

import com.ads.core.vast.ad.Creative;
import com.ads.core.vast.ad.VastAd;
import com.renbezo.core.ads.tracking.vast.VastImpressionTracker;
import com.renbezo.core.ads.tracking.vast.VastTrackingEventTracker;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InlineAd extends VastAd {
	
	public InlineAd(Element e) {
		this(e, false);
	}
	
	/**
	 * wrapper reaches only linear creatives; WrapperAd passes true and the one-argument
	 * constructor passes false.
	 */
	public InlineAd(Element e, boolean wrapper) {
		super(e);
		
		Element creativesNode = XmlUtils.findFirstElement(adElement, "Creatives", true);
		
		if (creativesNode != null) {
			NodeList creativeArray;
			creativeArray = XmlUtils.getElementsByName(creativesNode, "Creative", true);

			for (int i = 0; i < creativeArray.getLength(); i++) {
				Element item = (Element) creativeArray.item(i);
				
				// CompanionAds is matched here but still falls to the not-accepted branch below.
				String creativeType = XmlUtils.getChildTagName(item, true, "Linear", "NonLinearAds", "CompanionAds");
				
				if (creativeType.equalsIgnoreCase("Linear")) {
					Element ks = XmlUtils.findElement(item, "Linear");
					if (ks!=null) {
						Node extensions = null;
						
						// Only the first Extensions element found anywhere under the ad is passed
						// on; when there is none the null cast below is allowed.
						if ((adElement.getElementsByTagName("Extensions").getLength()>0))
							extensions =  adElement.getElementsByTagName("Extensions").item(0);
						
						
						linearCreatives.add(Creative.create(ks, "vast1linear", adId, (Element)extensions, wrapper));
					}
				} else if (creativeType.equalsIgnoreCase("NonLinearAds")) {
					Element ks = XmlUtils.findElement(item, "NonLinearAds");
					if (ks!=null) {
						// Base behaviour only logs, so a plain InlineAd drops NonLinearAds
						// content.
						parseNonLinear(ks);
					}
				} else {
					Logger.error("This type of creative is not accepted: ["+creativeType+"]");
				}
			}
		}
		else {
			Logger.error("There is no creative in the inline ad!");
		}
	}
	
	/**
	 * Returns a raw map from lower-cased event name to an ArrayList of trackers; for example two
	 * Tracking tags with event "Start" both land under "start". A missing block yields an empty
	 * map.
	 */
	public static HashMap parseTrackingEvents(Element element) {
		Element trackingEvents = XmlUtils.findElement(element, "TrackingEvents");
		HashMap trackingEventsDic = new HashMap();
		
		if (trackingEvents != null) {
			NodeList trackCnt = trackingEvents.getElementsByTagName("Tracking");
			
			if (trackCnt.getLength()>0) {
				for (int i=0;i<trackCnt.getLength();i++) {
					Element tracking = (Element)trackCnt.item(i);
					
					// A missing event attribute gives an empty string from getAttribute, so that
					// Tracking tag is logged and skipped.
					String eventType = tracking.getAttribute("event").toLowerCase();
					if (eventType==null || eventType.isEmpty()) {
						Logger.error(XmlUtils.NONE+"NodeName: Tracking -> attribute: "+"event");
						continue;
					}
					// The key is created before the text check, so an event with blank text still
					// maps to an empty list.
					if (trackingEventsDic.get(eventType)==null) {
						trackingEventsDic.put(eventType, new ArrayList());
					}
					
					if (DataUtils.hasText(XmlUtils.getNodeText(tracking))) {
						((ArrayList)trackingEventsDic.get(eventType)).add(new VastTrackingEventTracker(XmlUtils.getNodeText(tracking),null));
					}
				}
			}
			else
				Logger.info("No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
		}
		else
			Logger.info("No TrackingEvents tag! Empty dictionary will be provided.");
		
		return trackingEventsDic;
	}
	
	protected void parseNonLinear(Element ks) {
		Logger.error("133 Override");
	}

	@Override
	public ArrayList getImpressions() {
		Logger.trace();
		// A null cache means the trackers have not been built; once built, even as an empty list,
		// the cache is returned as it is.
		if (impressions == null) {
			ArrayList result = new ArrayList();
			
			ArrayList impressionURLTemplates = XmlUtils.getTextList(adElement, "Impression", true);
			if ((impressionURLTemplates == null) || (impressionURLTemplates.size()<=0))
				Logger.error("There is no Impression!");
			else {
				for (int i=0; i<impressionURLTemplates.size(); i++) {
					String impressionURLTemplate = (String) impressionURLTemplates.get(i);
					// Each Impression text becomes one tracker, with an empty string as the second
					// argument.
					result.add(new VastImpressionTracker(impressionURLTemplate, ""));
				}
			}
			impressions = result;
		}
		return impressions;
	}
}
