/*
 * Parses a NonLinear element. The constructor picks its resource kind and text, then reads ad id,
 * sequence and id from the element's grandparent. Tracking events and click data are parsed on
 * first use and cached, while the click-through text is read again on every call.
 */
package com.alritro.creative.parse;

import com.sdk.ads.vast.creative.BaseNonLinearCreative;
import com.alritro.creative.model.ClickData;
import com.alritro.ad.creative.InlineAd;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.settings.ads.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class NonLinearCreative extends BaseNonLinearCreative {
	
	private ClickData staticResource;

	private String resourceUrl;
	
	public NonLinearCreative(Element creativeElem, String sessionId, Element customTrackingElement) {
			
		this.element = creativeElem;
		this.customTrackingElement = customTrackingElement;
		this.sessionId = sessionId;
		// getLocalName can be null for a DOM built without namespace awareness. In that case no
		// resource is chosen, resourceUrl stays null and mediaType is left untouched.
		if(creativeElem.getLocalName() != null && creativeElem.getLocalName().equalsIgnoreCase("NonLinear"))
		{
			ArrayList resourceTypes = new ArrayList();
			resourceTypes.add("StaticResource");
			resourceTypes.add("IFrameResource");
			resourceTypes.add("HTMLResource");
			
			// Kinds are tried in list order and the first with non-null text wins, so an element
			// with both StaticResource and HTMLResource counts as StaticResource.
			for(int i=0;i<resourceTypes.size();i++)
			{
				String resourceType = (String) resourceTypes.get(i);
				
				resourceUrl =  XmlUtils.getTagText(element, resourceType);
				
				if(resourceUrl!=null){
					if(resourceType == "StaticResource")
					{
						// Only a static resource gets a ClickData here, carrying its creativeType;
						// getClicks fills in the rest.
						staticResource = new ClickData();
						staticResource.creativeType = XmlUtils.getAttributeOrNull((Element)element.getElementsByTagName("StaticResource").item(0),"creativeType", true);
					}
					mediaType = resourceType;
					break;
				}
			}
		}
		// These replace the sessionId argument with the grandparent's AdID attribute, and take
		// zone and adParameters from its sequence and id attributes.
		this.sessionId = XmlUtils.getAttributeOrNull((Element)creativeElem.getParentNode().getParentNode(),"AdID");
		this.zone = XmlUtils.getAttributeOrNull((Element)creativeElem.getParentNode().getParentNode(),"sequence");
		this.adParameters = XmlUtils.getAttributeOrNull((Element)creativeElem.getParentNode().getParentNode(),"id");
	}

	@Override
	public HashMap getTrackingEvents() {
		if(trackingEvents == null)
		{
			trackingEvents = InlineAd.parseTrackingEvents(element);
			trackingEvents = addCustomTrackings(trackingEvents);
		}
		return trackingEvents;
	}
	@Override
	public ClickData getClicks() {
		if(staticResource == null)
			staticResource = new ClickData();
		// The parsed flag makes this run once. A ClickData made in the constructor keeps its
		// creativeType and gains the element's size and timing attributes.
		if(staticResource.parsed==false)
		{
			staticResource.apiFramework = XmlUtils.getAttributeOrNull(element,"apiFramework");
			staticResource.width = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(element,"width", true));
			staticResource.height = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(element,"height", true));
			staticResource.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeOrNull(element,"maintainAspectRatio"));
			staticResource.scalable = !"false".equals(XmlUtils.getAttributeOrNull(element,"scalable"));
			staticResource.expandedHeight = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(element,"expandedHeight"));
			staticResource.expandedWidth = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(element,"expandedWidth"));
			staticResource.minSuggestedDuration = DataUtils.parseTimeToSeconds(XmlUtils.getAttributeOrNull(element,"minSuggestedDuration"));
			staticResource.id = XmlUtils.getAttributeOrNull(element,"id");
			staticResource.parsed=true;
		}
		return staticResource;
	}
	@Override
	public String getAdType() {
		// Returns the chosen resource's text; its kind is held in mediaType.
		return resourceUrl;
	}
	@Override
	public String getClickThrough() {
		return XmlUtils.getTagText(this.element, "NonLinearClickThrough");
	}
}
