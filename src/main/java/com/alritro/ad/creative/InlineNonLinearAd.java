/*
 * Inline ad that turns each NonLinear element inside a NonLinearAds block into a creative. It
 * builds its tracking counters from the ad's Error text and reads a visitor cookie from the
 * AdContext of an AdServer-typed extension. Both getters compute their value on the first call and
 * store it in an inherited field.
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

public class InlineNonLinearAd extends InlineAd {
	
	public InlineNonLinearAd(Element e) {
		super(e);
	}
	
	@Override
	protected void parseNonLinear(Element ks) {
		NodeList nLinear = ks.getElementsByTagName("NonLinear");

		// A NonLinearAds block without NonLinear children adds nothing and only logs.
		if (nLinear.getLength()>0) {
			for (int nl =0;nl<nLinear.getLength();nl++) {
				Element NL = (Element)nLinear.item(nl);
				Node extensions = null;
				
				if ((adElement.getElementsByTagName("Extensions").getLength()>0))
					extensions =  adElement.getElementsByTagName("Extensions").item(0);
				
				nonLinearAds.add(Creative.create(NL, "vast2nonLinear", adId, (Element)extensions));

			}	
		}
		else
			Logger.error("NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
	}
	
	@Override
	public ArrayList getTrackingCounters() {
		// This extensions is the inherited tracker list, not the XML element; it is built once and
		// holds at most one VastErrorTracker, and only when the Error text is non-empty.
		if (extensions == null) {
			extensions = new ArrayList();
				
			String errorUrl = XmlUtils.getTagText(adElement, "Error");
			if (errorUrl != null && !(errorUrl.equals("")))
				extensions.add(new VastErrorTracker(errorUrl,""));
		}
		return extensions;
	}
	
	@Override
	public String getVisitorCookie() {
		if (sessionId == null) {//there is no or isn't proper value for sessionId field
			// Setting an empty string first means a failed lookup is cached and not repeated on
			// later calls.
			sessionId = "";
			if ((adElement.getElementsByTagName("Extensions")!=null) && (adElement.getElementsByTagName("Extensions").getLength()>0)) {
				Element extensionsElement = (Element) adElement.getElementsByTagName("Extensions").item(0);
				NodeList extensionElements = XmlUtils.getElementsByName(extensionsElement, "Extension", true);
			
				if (extensionElements != null) {	
					for (int e=0; e<extensionElements.getLength(); e++) {
						Element extension = (Element) extensionElements.item(e);

						// Extensions of other types only log; the first AdServer extension with a
						// non-null AdContext ends the loop, and a null AdContext leaves sessionId
						// null so the lookup runs again next call.
						if (extension.getAttribute("type").equalsIgnoreCase("AdServer")) {
							sessionId = XmlUtils.getTagText(extension, "AdContext");
							if (sessionId != null)
								break;
						} else
							Logger.error("No Adserver tag or attribute was found for the context");
					}
				}
				else
					Logger.error("No extensions were found!");
			}
			else {
				Logger.error("No Extensions tag!");
				sessionId = "";
			}
		}
		return sessionId;
	}
}
