/*
 * Ad source for one ad: getAds builds a single VastAdData directly from baseAd, using the same
 * VastAd calls as CompositeAd.mergeAd but with no merging and no counter updates.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.model.VastAdData;
import com.alritro.ad.model.AdList;
import com.sdk.settings.ads.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SingleAd extends AdSource {
	/**
	 * Must be non-null when getAds runs.
	 */
	protected VastAd baseAd;

	@Override
	public ArrayList getAds(AdList adList){
		VastAdData vastAdData=new VastAdData();
		
		vastAdData.creatives=baseAd.buildNonLinearCreatives(adList);
		vastAdData.adInline=baseAd.toCreative(adList);
		vastAdData.errorUrls=baseAd.getImpressions();
		vastAdData.clickThroughUrl=baseAd.getVisitorCookie();
		vastAdData.companions=baseAd.getExternalImpressions();
		vastAdData.trackingEvents.add(baseAd.getAdSystem());
		// The text of the first Extension element, "" when there is none.
		vastAdData.adId=XmlUtils.getNodeText(baseAd.getExtensions()==null?null:(Element)baseAd.getExtensions().item(0));
		// Null when the VastAd has no tracking counters, as in the base class.
		vastAdData.impressionUrls=baseAd.getTrackingCounters();
		ArrayList result=new ArrayList();
		result.add(vastAdData);
		return result;
	}
}
