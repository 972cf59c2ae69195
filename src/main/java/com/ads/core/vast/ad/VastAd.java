/*
 * Parsed VAST Ad element that turns its stored creatives into data objects. toCreative builds one
 * LinearData from the first linear creative, and buildNonLinearCreatives builds a NonLinearData
 * for each non-linear creative; both copy values from the creatives' accessors. The other getters
 * either read the Ad element directly, such as AdSystem and Extensions, or log and return a fixed
 * value that SingleAd and CompositeAd fall back on.
 */
package com.ads.core.vast.ad;

import com.alritro.ad.creative.InlineNonLinearAd;
import com.alritro.creative.model.KeyValue;
import com.alritro.creative.model.LinearData;
import com.alritro.creative.model.MediaFile;
import com.alritro.creative.model.NonLinearData;
import com.alritro.ad.VastResponse;
import com.alritro.ad.model.AdList;
import com.sdk.settings.ads.config.sampling.Defaults;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VastAd {
	protected ArrayList impressions;
	/**
	 * toCreative reads only the first entry.
	 */
	protected ArrayList linearCreatives=new ArrayList();
	/**
	 * buildNonLinearCreatives converts these in list order.
	 */
	protected ArrayList nonLinearAds=new ArrayList();
	protected ArrayList companions=new ArrayList();
	protected Element adElement;
	protected ArrayList extensions;
	protected String adId;
	protected String sessionId;
	protected int nonLinearDuration;
	
	/**
	 * The id attribute becomes adId, with "-" when it is missing, because DOM getAttribute returns
	 * "" for an absent attribute; a null element leaves adId null.
	 */
	public VastAd(Element adXml){
		adElement=adXml;
		if(this.adElement!=null){
			String adIdString=adElement.getAttribute("id");
			if(adIdString==null || adIdString.equals("")){
				adId="-";
			}else{
				adId=adIdString;
			}
		}else{
			Logger.log("adXml is null");
		}
	}
	
	/**
	 * Returns null when there is no linear creative. The media file is the first of getMediaFiles
	 * when that list is non-empty, else getMediaFile; hasMediaUrl is true only when a media file
	 * with a non-null url was found.
	 */
	public LinearData toCreative(AdList adList){
		LinearData creativeData=null;
		if(linearCreatives.size()>0){
			creativeData=new LinearData();
			VastResponse vastResponse=new VastResponse(adList);
			LinearCreative linearCreative=(LinearCreative)linearCreatives.get(0);
			if(linearCreative.getMediaFiles()!=null&&linearCreative.getMediaFiles().size()>0){
				creativeData.mediaFile=(MediaFile)linearCreative.getMediaFiles().get(0);
			}else if(linearCreative.getMediaFile()!=null){
				 creativeData.mediaFile=linearCreative.getMediaFile();
			}
			creativeData.adParameters=linearCreative.getAdParameters();
			creativeData.impressionUrls=linearCreative.getImpressionUrls();
			creativeData.errorUrls=linearCreative.getErrorUrls();
			creativeData.customClicks=linearCreative.getCustomClicks();
			creativeData.duration=linearCreative.getNonLinearDuration();
			creativeData.sessionId=linearCreative.getSessionId();
			creativeData.trackingEvents=linearCreative.getTrackingEvents();
			creativeData.visitorCookie=linearCreative.getVisitorCookie();
			creativeData.zone=linearCreative.getZone();
			creativeData.hasMediaUrl=(creativeData.mediaFile!=null&&creativeData.mediaFile.url!=null&&creativeData.mediaFile.url!=null);	
			// Copies the creative's public sessionId field, while sessionId above comes from
			// getSessionId.
			creativeData.creativeSessionId=linearCreative.sessionId;
		}
		return creativeData;
	}
	
	/**
	 * Returns the Extension elements of the first Extensions element, or null when there is none.
	 */
	public NodeList getExtensions(){
		NodeList result=null;
		// getElementsByTagName searches all descendants, so the first Extensions element in
		// document order is used even when it is nested.
		if(adElement.getElementsByTagName("Extensions")!=null && adElement.getElementsByTagName("Extensions").getLength()>0)
			result=XmlUtils.getElementsByName((Element)adElement.getElementsByTagName("Extensions").item(0),"Extension",true);
		return result;
	}
	
	/**
	 * Returns a new empty list on each call, so callers always get a non-null list.
	 */
	public ArrayList getExternalImpressions(){
		Logger.warn("External tag impression requested from an ad (VAST) which is not implementing it");
		return new ArrayList();
	}

	/**
	 * Returns null when there are no non-linear creatives; otherwise one NonLinearData per
	 * creative, in list order.
	 */
	public ArrayList buildNonLinearCreatives(AdList adList){
		ArrayList creativesData=null;
		if(nonLinearAds.size()>0){
			VastResponse vastResponse=new VastResponse(adList);
			int slot=0;
			ArrayList creativesToBeProcessed=nonLinearAds;			
			if(creativesToBeProcessed.size()==0){
				int distance=100000;
				if(this instanceof InlineNonLinearAd){
					// pick the slot with the smallest positive distance from the current sample counter
					for(int i=0;i<nonLinearAds.size();i++){
						int distTemp=((NonLinearCreative)nonLinearAds.get(i)).getClicks().position-Math.round(Defaults.sampleCounter/5);						
						if(distTemp<distance && distTemp>0){
							distance=distTemp;
							slot=i;
						}						
					}
				}
				creativesToBeProcessed=new ArrayList();
				creativesToBeProcessed.add(nonLinearAds.get(slot));
			}
			creativesData=new ArrayList();
			// For each creative, getAdType fills clickThroughUrl2 and getClickThrough fills both
			// staticUrl and iframeUrl. hasClickData is true only when the ad type and the clicks
			// are both non-null, so the base NonLinearCreative values give false.
			for(int i=0;i<creativesToBeProcessed.size();i++){
				NonLinearData creativeData=new NonLinearData();				
				creativeData.creativeSessionId=((NonLinearCreative)creativesToBeProcessed.get(i)).sessionId;
				creativeData.adParameters=((NonLinearCreative)creativesToBeProcessed.get(i)).getAdParameters();				
				creativeData.impressionUrls=((NonLinearCreative)creativesToBeProcessed.get(i)).getImpressionUrls();				
				creativeData.errorUrls=((NonLinearCreative)creativesToBeProcessed.get(i)).getErrorUrls();								
				creativeData.customClicks=((NonLinearCreative)creativesToBeProcessed.get(i)).getCustomClicks();
				creativeData.duration=((NonLinearCreative)creativesToBeProcessed.get(i)).getNonLinearDuration();
				creativeData.sessionId=((NonLinearCreative)creativesToBeProcessed.get(i)).getSessionId();
				creativeData.customTrackings=((NonLinearCreative)creativesToBeProcessed.get(i)).collectCustomTrackings();
				creativeData.visitorCookie=((NonLinearCreative)creativesToBeProcessed.get(i)).getVisitorCookie();
				creativeData.zone=((NonLinearCreative)creativesToBeProcessed.get(i)).getZone();
				creativeData.settings=((NonLinearCreative)creativesToBeProcessed.get(i)).getClicks();				
				creativeData.clickThroughUrl2=((NonLinearCreative)creativesToBeProcessed.get(i)).getAdType();				
				creativeData.staticUrl=((NonLinearCreative)creativesToBeProcessed.get(i)).getClickThrough();
				creativeData.iframeUrl=((NonLinearCreative)creativesToBeProcessed.get(i)).getClickThrough();		
				creativeData.hasClickData=((((NonLinearCreative)creativesToBeProcessed.get(i)).getAdType()!=null) && (((NonLinearCreative)creativesToBeProcessed.get(i)).getClicks()!=null));
				creativesData.add(creativeData);
			}
		}
		return creativesData;
	}
	
	/**
	 * Returns the impressions field as it stands, which may be null.
	 */
	public ArrayList getImpressions(){
		Logger.log("229 Override! impressions has to be present");
		return this.impressions;
	}
	
	/**
	 * Reads the first AdSystem element's text and version attribute. For example, <AdSystem
	 * version="2.0">X</AdSystem> gives KeyValue("X","2.0"), and a missing version attribute gives
	 * an empty version. Absent or textless AdSystem gives null.
	 */
	public KeyValue getAdSystem(){
		KeyValue result=null;
		String adsystem=XmlUtils.getTagText(this.adElement,"AdSystem", true);
		if(adsystem!=null && DataUtils.hasText(adsystem)){
			String version=((Element)adElement.getElementsByTagName("AdSystem").item(0)).getAttribute("version");
			result=new KeyValue(adsystem, version);
		}else{
			Logger.log("There is no AdSystem!");
		}
		return result;
	}
	
	/**
	 * CompositeAd uses this -1 as the merged sequence when the child has none.
	 */
	public int getMaxNonLinearDuration(){
		Logger.log("252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
		return -1;
	}

	/**
	 * A null here makes CompositeAd skip counter merging and makes SingleAd pass null impression
	 * URLs.
	 */
	public ArrayList getTrackingCounters(){
		Logger.log("259 Override!");
		return null;
	}
	
	public String getAdTitle(){
		Logger.log("265 Override!");
		return null;
	}
	
	/**
	 * CompositeAd.setBaseAd stores this as the URL its wrapper loader fetches.
	 */
	public String getWrapperUrl(){
		Logger.log("279 Override!");
		return null;
	}
	/**
	 * Empty by default; SingleAd puts it into clickThroughUrl.
	 */
	public String getVisitorCookie(){
		Logger.log("286 Override!");
		return "";
	}
}
