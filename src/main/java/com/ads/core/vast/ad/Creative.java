/*
 * Base creative for parsed ads, plus a factory that picks a parser class from an ad type string.
 * Most accessors here log and return null or -1 unless a subclass overrides them. The shared work
 * is reading AdParameters and collecting CustomTracking extensions into event-to-URL maps.
 * addCustomTrackings then turns those URLs into tracker objects inside an existing tracking map.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.parse.ResourceCreative;
import com.alritro.creative.parse.WrapperCreative;
import com.renbezo.core.ads.tracking.vast.VastCustomTrackingEventTracker;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Creative {
	/**
	 * Creative XML node that getAdParameters reads.
	 */
	protected Element element;
	protected String mediaType;
	protected int duration;
	protected ArrayList impressionUrls;
	protected ArrayList errorUrls;
	protected ArrayList clickThroughs;
	protected HashMap trackingEvents;
	/**
	 * Root that collectCustomTrackings searches for CustomTracking extensions.
	 */
	protected Element customTrackingElement;
	protected String creativeId;
	public String adParameters;
	/**
	 * VastAd copies this public field into creativeSessionId of the data it builds.
	 */
	public String sessionId;
	public String zone;
	
	/**
	 * Ignoring case, "vast1linear" maps to the wrapper or linear parser, and "vast2nonLinear" and
	 * "vast2companion" map to their own parsers; any other type gives null. The fully qualified
	 * names select the parse package's classes, not the same-named classes in this package.
	 */
	public static Creative create(Element creativeXml,String adType,String creativeId,Element importantExtensions,boolean wrapper){
		Creative creative=null;
		if(adType.equalsIgnoreCase("vast1linear")){
			if(wrapper==true){
				creative=new WrapperCreative(creativeXml,creativeId,importantExtensions);
			}else{
				creative=new com.alritro.creative.parse.LinearCreative(creativeXml,creativeId,importantExtensions);
			}			
		}else if(adType.equalsIgnoreCase("vast2nonLinear")){
			creative=new com.alritro.creative.parse.NonLinearCreative(creativeXml,creativeId,importantExtensions);
		}else if(adType.equalsIgnoreCase("vast2companion")){
			creative=new ResourceCreative(creativeXml,creativeId,importantExtensions);
		}
		return creative;
	}
	
	/**
	 * Same factory with wrapper set to false.
	 */
	public static Creative create(Element creativeXml, String adType, String creativeId,Element importantExtensions) {
		return create(creativeXml, adType, creativeId, importantExtensions, false);
	}
	
	/**
	 * Base version logs and returns null.
	 */
	public HashMap getTrackingEvents(){
		Logger.log("Tracking events Override");
		return null;
	}
	
	public void setTrackingEvents(HashMap trackingEvents){
		this.trackingEvents=trackingEvents;
	}

	/**
	 * Changes and returns the given map, which must not be null. Each custom URL becomes a
	 * VastCustomTrackingEventTracker appended under its event key, and a new list is made when the
	 * key is missing. For example, custom {start:[u1,u2]} adds two trackers to the start list.
	 * With no custom trackings the map comes back unchanged.
	 */
	protected HashMap addCustomTrackings(HashMap trackingEvents2) {
		HashMap customTrckEvents=collectCustomTrackings();
		Logger.debug("trackingEvents="+trackingEvents2);
		Logger.debug("customTrckEvents="+customTrckEvents);
		if(customTrckEvents!=null){
			for(Map.Entry<String, ArrayList> item:(Set<Map.Entry<String, ArrayList>>)customTrckEvents.entrySet()){
				String key=item.getKey();
				if(trackingEvents2.get(key)==null){
					trackingEvents2.put(key, new ArrayList());
				}
				ArrayList currentContent=(ArrayList)trackingEvents2.get(key);
				ArrayList listValues=(ArrayList)item.getValue();
				for(int i=0;i<listValues.size();i++){
					String event=(String)listValues.get(i);
					VastCustomTrackingEventTracker vctt=new VastCustomTrackingEventTracker(event,null);
					currentContent.add(vctt);
				}
			}
		}
		Logger.debug("trackingEvents size="+trackingEvents2.size()+" trackingEvents="+trackingEvents2);
		return trackingEvents2;
	}
	
	
	public ArrayList getImpressionUrls(){
		Logger.log("82 Override");
		return null;
	}

	public ArrayList getErrorUrls() {
		Logger.log("88 Override");
		return null;
	}

	public ArrayList getCustomClicks()
	{
		Logger.log("Custom clicks Override");
		return null;
	}

	/**
	 * The base value -1 means no duration.
	 */
	public int getNonLinearDuration() {
		Logger.log("Non obleno non linear is checking for this");
		return -1;
	}

	public String getVisitorCookie(){
		Logger.warn("Non obleno creative vas asked for visitor cookie!");
		return null;
	}
	
	public String getZone(){
		Logger.warn("Non obleno creative was asked for zone");
		return null;
	}

	public String getSessionId() {
		Logger.warn("Non obleno creative was asked for sessionId");
		return null;
	}

	public String getAdParameters() {
		return XmlUtils.getTagText(this.element, "AdParameters");
	}

	/**
	 * Groups the text of every Tracking element inside TrackingEvents of each CustomTracking
	 * extension by its event attribute, in document order, so two start entries give one key with
	 * two URLs. Returns null when no CustomTracking extension is found, and an empty map when
	 * extensions exist but hold no Tracking elements.
	 */
	protected HashMap collectCustomTrackings() {
		Logger.trace();
		ArrayList tempList=XmlUtils.findExtensions(customTrackingElement,"CustomTracking");
		HashMap customTrackingEvents=null;
		if(tempList.size()>0){
			customTrackingEvents=new HashMap();
		}
		for(Element customTrackingXml:(ArrayList<Element>)tempList){
			NodeList list=customTrackingXml.getElementsByTagName("TrackingEvents");
			if(list.getLength()>0){
				for(int j=0;j<list.getLength();j++){
					NodeList list2=((Element)list.item(j)).getElementsByTagName("Tracking");
					for(int k=0;k<list2.getLength();k++){
						if(customTrackingEvents.get(((Element)list2.item(k)).getAttribute("event"))==null){
							customTrackingEvents.put(((Element)list2.item(k)).getAttribute("event"), new ArrayList());
						}
						((ArrayList)customTrackingEvents.get(((Element)list2.item(k)).getAttribute("event"))).add(XmlUtils.getNodeText((Element)list2.item(k)));
						Logger.debug("~custom event: "+((Element)list2.item(k)).getAttribute("event")+"->"+XmlUtils.getNodeText((Element)list2.item(k)));
					}
					
				}
			}
		}
		if(customTrackingEvents==null){
			Logger.log("No Custom events for Custom Trackings");
			customTrackingEvents=null;
		}
		return customTrackingEvents;
	}

}
