/*
 * Ad tree node that either groups several ads or wraps one ad whose content sits behind a wrapper
 * URL. For a wrapper, setBaseAd stores the base VastAd and creates a VastLoader with this node as
 * its listener; load fetches the URL, and onAdRequestCompleted adds the loaded result as a child.
 * For a group, load starts every CompositeAd child, and the listener is told once all of them are
 * completed. getAds then flattens the children's ads and merges each one with the base ad's
 * tracking data when a base ad is set.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.model.LinearData;
import com.alritro.creative.model.NonLinearData;
import com.alritro.creative.model.VastAdData;
import com.alritro.loader.VastLoader;
import com.alritro.ad.model.AdList;
import com.renbezo.core.ads.tracking.Tracker;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CompositeAd extends AdSource implements AdListener {
	/**
	 * Child sources in insertion order; addChild skips null.
	 */
	protected ArrayList children=new ArrayList();
	public String adTitle;
	/**
	 * Base ad whose tracking data, creatives and counters are merged into every child ad; it is
	 * null for a plain group.
	 */
	protected VastAd baseAd;
	public String wrapperUrl;
	private AdListener listener;
	private int pendingCount=0;
	/**
	 * Non-null only after setBaseAd, and that is what marks this node as a wrapper in load and
	 * onAdRequestCompleted.
	 */
	public VastLoader adRequest;
	/**
	 * Built on the first getAds call and returned as is afterwards, even for a different AdList,
	 * so each base counter is updated only once per child ad.
	 */
	private ArrayList mergedAds;
	
	public CompositeAd(){
		this.type="composite";
	}
	
	@Override
	public ArrayList getAds(AdList adList){
		if(mergedAds==null){
			mergedAds=new ArrayList();
			Iterator it=children.iterator();
			while(it.hasNext()){
				AdSource ad=(AdSource)it.next();
				ArrayList currentAds=ad.getAds(adList);
				for(int i=0;i<currentAds.size();i++){
					if(this.baseAd!=null){
						mergedAds.add(mergeAd((VastAdData)currentAds.get(i), adList));
					}else{
						mergedAds.add((VastAdData)currentAds.get(i));
					}
				}
			}
		}
		return mergedAds;
	}

	/**
	 * Builds a new VastAdData from the child ad and baseAd. It also changes, in place, the child's
	 * adInline lists, its creatives list and the counts on baseAd's trackers.
	 */
	private VastAdData mergeAd(VastAdData vastAdData, AdList adList) {
		VastAdData newVastAdData=new VastAdData();
		newVastAdData.errorUrls=DataUtils.mergeLists(baseAd.getImpressions(),vastAdData.errorUrls);
		newVastAdData.companions=DataUtils.mergeLists(baseAd.getExternalImpressions(),vastAdData.companions);
		ArrayList AdSystems=new ArrayList();
		AdSystems.add(this.baseAd.getAdSystem());
		newVastAdData.trackingEvents=DataUtils.mergeLists(vastAdData.trackingEvents,AdSystems);						
		if(this.baseAd.getExtensions()!=null){
			newVastAdData.adId=vastAdData.adId+this.baseAd.getExtensions().toString();
		}else{
			newVastAdData.adId=vastAdData.adId;
		}
		// Each base counter grows by the count of the child's first impression, or by one for an
		// empty child or one with no impressions. For example, count 2 with a child impression
		// count of 3 becomes 5. Across several child ads these increases add up.
		if(baseAd.getTrackingCounters()!=null){
			for(int i=0;i<baseAd.getTrackingCounters().size();i++){
				if(vastAdData.type.equalsIgnoreCase("empty")==false&&vastAdData.impressionUrls.size()>0){
					Tracker baseTracker=((Tracker)baseAd.getTrackingCounters().get(i));
					int countPlay=baseTracker.count;
					int otherAdPlay=((Tracker)vastAdData.impressionUrls.get(0)).count;
					baseTracker.count=countPlay+otherAdPlay;
				}else{
					((Tracker)baseAd.getTrackingCounters().get(i)).count++;
				}
			}
			
			// Copies the child's list so that appending the counters leaves the child's own
			// impressionUrls unchanged.
			newVastAdData.impressionUrls=new ArrayList(vastAdData.impressionUrls);
			// The new data gets the child's impressions followed by the tracking counters.
			newVastAdData.impressionUrls.addAll(baseAd.getTrackingCounters());
		}else{
			newVastAdData.impressionUrls=vastAdData.impressionUrls;			
		}
		// The base ad's linear data is appended to the child's inline lists, and tracking keys the
		// two share get both lists.
		LinearData creative=baseAd.toCreative(adList);
		if(vastAdData.adInline!=null&&creative!=null){
			vastAdData.adInline.impressionUrls.addAll(creative.impressionUrls);			
			vastAdData.adInline.errorUrls.addAll(creative.errorUrls);									
			vastAdData.adInline.customClicks.addAll(creative.customClicks);							
			vastAdData.adInline.trackingEvents=mergeTrackingMaps(creative.trackingEvents,vastAdData.adInline.trackingEvents);			
		}
		
		ArrayList nonLinearCreatives=baseAd.buildNonLinearCreatives(adList);
		if(nonLinearCreatives!=null){
			for (Object nonLinearCreativeAux : nonLinearCreatives) {
				NonLinearData nonLinearCreative = (NonLinearData)nonLinearCreativeAux;
				// A base non-linear creative with no clickThroughUrl2 only adds its custom
				// trackings to every child creative; one that has it is added as a creative of its
				// own.
				if(nonLinearCreative.clickThroughUrl2==null){
					if(vastAdData.creatives!=null){
						for (Object creativeAux : vastAdData.creatives) {
							NonLinearCreative creative2 = (NonLinearCreative) creativeAux;
							creative2.setTrackingEvents(mergeTrackingMaps(nonLinearCreative.customTrackings,creative2.getTrackingEvents()));						
						}
					}
				}else{
					vastAdData.creatives.add(nonLinearCreativeAux);
				}				
			}
		}
		newVastAdData.adInline=vastAdData.adInline;
		newVastAdData.creatives=vastAdData.creatives;
		newVastAdData.clickTrackingUrl=vastAdData.clickTrackingUrl;
		// A positive child sequence is kept; otherwise the base max non-linear duration is used,
		// which is -1 in the base VastAd.
		if(vastAdData.sequence>0){
			newVastAdData.sequence=vastAdData.sequence;
		}else{
			newVastAdData.sequence=baseAd.getMaxNonLinearDuration();
		}
		newVastAdData.type=vastAdData.type;
		newVastAdData.extensions=vastAdData.extensions;
		return newVastAdData;
	}

	/**
	 * Unions two event-to-list maps. For a key in both, map2's list is appended to map1's own
	 * list, which is then stored, so map1 changes too. For example, {start:[a]} and {start:[b],
	 * end:[c]} give {start:[a,b], end:[c]}.
	 */
	private HashMap mergeTrackingMaps(HashMap map1, HashMap map2) {
		HashMap result=new HashMap();
		for(Map.Entry<String, ArrayList> item:(Set<Map.Entry<String, ArrayList>>)map1.entrySet()){
			if(map2.get(item.getKey())!=null){
				ArrayList listItem=(ArrayList)item.getValue(); 
				listItem.addAll((ArrayList)map2.get(item.getKey()));
				result.put(item.getKey(),item.getValue());
			}else{
				result.put(item.getKey(),map1.get(item.getKey()));
			}
		}
		for(Map.Entry<String, ArrayList> item:(Set<Map.Entry<String, ArrayList>>)map2.entrySet()){
			if(result.get(item.getKey())==null){
				result.put(item.getKey(),map2.get(item.getKey()));
			}
		}
		return result;
	}

	/**
	 * A group reports only when each CompositeAd child is completed; other kinds of children do
	 * not block it. A wrapper adds its loaded result and reports at once.
	 */
	@Override
	public void onAdRequestCompleted(){
		Logger.log("adRequestCompleted111");
		if(this.adRequest==null){
			Logger.log("adrequest null");
			boolean canSend=true;
			// Called once from load and again by each child as it finishes, so the call made after
			// the last child completes finds them all done.
			for(int i=0;i<children.size();i++){
				if(this.children.get(i) instanceof CompositeAd){
					CompositeAd castedChild=(CompositeAd)this.children.get(i);
					if(castedChild.completed==false){
						canSend=false;
						break;
					}
				}
			}
			if(canSend==true){
				this.completed=true;
				listener.onAdRequestCompleted();
			}
		}else{
			Logger.log("adRequest exists");
			// The ad that the wrapper's URL resolved to becomes the child that the wrapper merges into.
			this.addChild(this.adRequest.getResult());
			// Marked completed before notifying, so a parent group that checks this node sees it
			// as done.
			this.completed=true;
			if(this.listener!=null) this.listener.onAdRequestCompleted();
		}
	}

	/**
	 * Must run before load for a wrapper; the loader's completion and error callbacks come back to
	 * this object.
	 */
	protected void setBaseAd(VastAd baseAd) {
		this.baseAd=baseAd;
		// baseAd must be non-null.
		wrapperUrl=baseAd.getWrapperUrl();
		adTitle=baseAd.getAdTitle();
		adRequest=new VastLoader();
		adRequest.setListener(this);
	}

	public void addChild(AdSource child){
		if(child!=null){
			this.children.add(child);
		}
	}
	
	@Override
	public void setListener(AdListener adInfoListener) {
		this.listener=adInfoListener;
	}

	@Override
	public void onError(String error) {
		if(this.listener!=null) this.listener.onError(error);
	}

	/**
	 * A wrapper fetches its URL. A group sets itself as listener of each CompositeAd child and
	 * starts that child's loader, which needs the child's setBaseAd to have run.
	 */
	public void load() {
		Logger.log("AdInfoComposite load111");
		if(adRequest!=null){
			Logger.debug("have adRequest wrapperUrl="+wrapperUrl);
			adRequest.loadUrl(wrapperUrl);
		}else{ // no adrequest because it is not a wrapper
			Logger.log("before multiple111");
			Logger.debug("multiple children length="+children.size());
			for(int i=0;i<children.size();i++){
				if(this.children.get(i) instanceof CompositeAd){
					Logger.log("AdInfoComposite");
					CompositeAd castedChild=(CompositeAd)this.children.get(i);
					castedChild.setListener((AdListener)this);
					castedChild.adRequest.loadUrl(castedChild.wrapperUrl);
				}
			}
			// Checks for completion right away, so a group with no wrapper children reports
			// immediately.
			this.onAdRequestCompleted();
		}
	} 
}
