/*
 * Ad source for a response with no ad: getAds returns one VastAdData of type "empty" with empty
 * lists and no inline data or creatives, which CompositeAd.mergeAd counts by adding one to each
 * base counter.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.model.VastAdData;
import com.alritro.ad.model.AdList;

import java.util.ArrayList;

public class EmptyAd extends AdSource {
	@Override
	public ArrayList getAds(AdList adList){
		VastAdData vastAdData=new VastAdData();
		vastAdData.type="empty";
		vastAdData.errorUrls=new ArrayList();
		vastAdData.clickThroughUrl="";
		vastAdData.companions=new ArrayList();
		vastAdData.impressionUrls=new ArrayList();
		vastAdData.trackingEvents.add("");
		vastAdData.adInline=null;
		vastAdData.creatives=null;
		ArrayList result=new ArrayList();
		result.add(vastAdData);
		return result;
	}
}
