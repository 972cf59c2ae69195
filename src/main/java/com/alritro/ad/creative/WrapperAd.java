/*
 * Wrapper form of the inline ad: it passes wrapper=true into linear creative creation and reads
 * MaxNonLinearDuration from AdServer extensions. It accepts a NonLinearAds block either as
 * NonLinear children or, with no NonLinear children, as the block itself made into one creative.
 * Its error tracker gets an extra true argument, and getWrapperUrl gives the VASTAdTagURI text as
 * the next document to load.
 */
package com.alritro.ad.creative;

import com.ads.core.vast.ad.Creative;
import com.renbezo.core.ads.tracking.vast.VastErrorTracker;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WrapperAd extends InlineAd {

	public WrapperAd(Element e) {
		super(e, true);
	}
	
	/**
	 * in a Wrapper ad we can have nonlinear ad for this wrapper ad,
	 * so the wrapper ad itself has universal identifier tag like NonLinear 
	 */
	@Override
	protected void parseNonLinear(Element ks) {
		NodeList nLinear = ks.getElementsByTagName("NonLinear");
		NodeList trackingEvents = ks.getElementsByTagName("TrackingEvents");
		
		// Both kinds present only logs and adds nothing; with no NonLinear children the whole
		// NonLinearAds element becomes a single creative, with the first Extensions element when
		// present.
		if ((nLinear.getLength()>0) && (trackingEvents.getLength()>0))
			Logger.error("Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
		else if (nLinear.getLength()>0) {
			for (int nl =0;nl<nLinear.getLength();nl++) {
				Element NL = (Element)nLinear.item(nl);
				Node extensions = null;
				
				if ((adElement.getElementsByTagName("Extensions").getLength()>0))
					extensions =  adElement.getElementsByTagName("Extensions").item(0);

				nonLinearAds.add(Creative.create(NL, "vast2nonLinear", adId, (Element)extensions));

			}	
		}
		else
			nonLinearAds.add(Creative.create(ks, "vast2nonLinear", adId, (Element)((adElement.getElementsByTagName("Extensions").getLength()>0)?adElement.getElementsByTagName("Extensions").item(0):null)));
	}
	
	@Override
	public int getMaxNonLinearDuration() {
		// The lookup runs while nonLinearDuration is still 0 (not read yet); with several AdServer
		// extensions the last one wins.
		if (nonLinearDuration == 0) {
			// A missing Extensions tag stores -1, which is nonzero and so is returned later
			// without another lookup. If no AdServer extension sets a nonzero value, the field
			// stays 0 and the scan repeats on each call.
			if ((adElement.getElementsByTagName("Extensions")!=null) && (adElement.getElementsByTagName("Extensions").getLength()>0)) {
				Element extensionsElement = (Element) adElement.getElementsByTagName("Extensions").item(0);
				NodeList extensionElements = XmlUtils.getElementsByName(extensionsElement, "Extension", true);
			
				if (extensionElements != null) {	
					for (int e=0; e<extensionElements.getLength(); e++) {
						Element extension = (Element) extensionElements.item(e);

						if (extension.getAttribute("type").equalsIgnoreCase("AdServer")) {
							// Value passes through XmlUtils.parseIntOrZero.
							nonLinearDuration = XmlUtils.parseIntOrZero(XmlUtils.getTagText(extension, "MaxNonLinearDuration"));
						}
						else
							Logger.error("No AdServer typed Extension tag was found!");
					}
				}
				else
					Logger.error("No Extension tags were found!");
			}
			else {
				Logger.error("No Extenstions tag!");
				nonLinearDuration = -1;
			}
		}
		return nonLinearDuration;
	}
	
	@Override
	public ArrayList getTrackingCounters() {
		// Same single error tracker as the inline form, but built with a third argument of true.
		if (extensions == null) {
			extensions = new ArrayList();
	
			String errorUrl = XmlUtils.getTagText(adElement, "Error");
			if (errorUrl != null && !(errorUrl.equals("")))
				extensions.add(new VastErrorTracker(errorUrl,"", true));
		}
		return extensions;
	}
	
	@Override
	public String getWrapperUrl() {

		// Not cached: the VASTAdTagURI text is read again on every call.
		return XmlUtils.getTagText(adElement, "VASTAdTagURI", true);
	}
}
