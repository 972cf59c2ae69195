/*
 * Builds a creative from whichever of StaticResource, IFrameResource or HTMLResource first has
 * non-empty text, recording that tag name in creativeId. Tracking events are parsed on first use
 * and cached.
 */
package com.alritro.creative.parse;

import com.ads.core.vast.ad.Creative;
import com.alritro.creative.model.ResourceType;
import com.alritro.ad.creative.InlineAd;
import com.sdk.settings.ads.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class ResourceCreative extends Creative{

	private ResourceType staticResource;
	private String resourceType;
	
	public ResourceCreative(Element creativeElem, String sessionId, Element customTrackingElement){
		
		this.element = creativeElem;
		this.sessionId = sessionId;
		this.customTrackingElement = customTrackingElement;
			
		
		ArrayList mediaTypes = new ArrayList();
		mediaTypes.add("StaticResource");
		mediaTypes.add("IFrameResource");
		mediaTypes.add("HTMLResource");
		
		for(int i=0;i<mediaTypes.size();i++)
		{
			String mediaType = (String) mediaTypes.get(i);
			
			// resourceType keeps the last text looked up, so when no kind has text it holds the
			// HTMLResource result, null or empty.
			resourceType = XmlUtils.getTagText(element, mediaType);
			
			// Unlike NonLinearCreative, an empty string is skipped here as well as null.
			if(XmlUtils.getTagText(element, mediaType)==null || XmlUtils.getTagText(element, mediaType).equals("")){
				continue;
			} else {
				creativeId = mediaType;
				if(mediaType == "StaticResource")
				{
					staticResource = new ResourceType();
					staticResource.creativeType = XmlUtils.getAttributeOrNull((Element)element.getElementsByTagName("StaticResource").item(0),"creativeType", true);
				}
				break;
			}
		}
		// Identity fields come from the grandparent element and override the sessionId argument
		// stored above.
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
}
