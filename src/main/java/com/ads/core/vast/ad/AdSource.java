/*
 * Base ad source and the entry point that turns a parsed response root into an ad tree. parseAd
 * picks VAST 1.1 or 2.0 from the root tag. For several Ad elements it builds a CompositeAd with
 * one Wrapper or InLine set per Ad, and for exactly one Ad it builds that set directly. The
 * listener and getAds members here only log; subclasses override them.
 */
package com.ads.core.vast.ad;

import com.alritro.ad.creative.InlineAdSet;
import com.alritro.ad.creative.WrapperAdSet;
import com.alritro.creative.model.VastVersion;
import com.alritro.ad.model.AdList;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdSource implements AdListener{
	/**
	 * Set once a source has finished loading; a multi-ad CompositeAd waits until every CompositeAd
	 * child has it set.
	 */
	protected boolean completed=false;
	public String type="";
	
	/**
	 * "template" is checked before "vast", so a VideoAdServingTemplate root gives VAST 1.1 and a
	 * VAST root gives 2.0. Any other tag gives a non-VAST type, which parseAd rejects with null.
	 */
	public static VastVersion getVersionInfo(Element element){
		if(element.getTagName().toLowerCase().contains("template")){
			return new VastVersion("VAST","1.1");
		}else if(element.getTagName().toLowerCase().contains("vast")){
			return new VastVersion("VAST","2.0");
		}else{
			return new VastVersion("OBLENO","1.6");
		}
	}
	
	public static AdSource parseAd(Element root){
		VastVersion version=AdSource.getVersionInfo(root);
		if(version.getType().equalsIgnoreCase("VAST")){
			AdSource result=null;
			// getElementsByTagName counts Ad elements at any depth under the root, not just direct
			// children.
			int numberOfAds=root.getElementsByTagName("Ad").getLength();
			Logger.debug("numberOfAds="+numberOfAds);
			// Only 2.0 responses get children, so a 1.1 response with several ads yields a
			// composite with none.
			if(numberOfAds>1){
				result=new CompositeAd();
				if(version.getVersion().equals("2.0")){
					NodeList adTags=root.getElementsByTagName("Ad");
					for(int i=0;i<adTags.getLength();i++){
						Element adXml=(Element)adTags.item(i);
						// Anything not reported as Wrapper is built as an inline set.
						String childTag=XmlUtils.getChildTagName(adXml, true, "Wrapper","InLine");
						if(childTag.equalsIgnoreCase("Wrapper")){
							((CompositeAd)result).addChild(new WrapperAdSet(
									XmlUtils.findFirstElement(adXml,"Wrapper",true)));
						}else{
							((CompositeAd)result).addChild(new InlineAdSet(
									XmlUtils.findFirstElement(adXml,"InLine", true)));
						}
					}
				}
			}else if(numberOfAds>0){
				Element adXml=XmlUtils.findFirstElement(root,"Ad",true);
				Logger.debug("adXML="+adXml);
				// A single ad in a 1.1 response leaves result null.
				if(version.getVersion().equals("2.0")){
					String childTag=XmlUtils.getChildTagName(adXml, true, "Wrapper","InLine");
					if(childTag.equalsIgnoreCase("Wrapper")){
						Logger.debug("Wrapper ad");
						result=new WrapperAdSet(XmlUtils.findFirstElement(adXml,"Wrapper",true));
					}else{
						Logger.debug("InLine ad");
						try{
							result=new InlineAdSet(XmlUtils.findFirstElement(adXml,"InLine",true));
						}catch(NullPointerException e){
							e.printStackTrace();
						}
					}
				}
			}
			else{
				// Zero Ad elements gives null, the same as a non-VAST root.
				Logger.log("No Ad tag found in the vast xml response!");
				return null;
			}
			return result;
		}
		return null;
	}

	/**
	 * Base version logs and returns null.
	 */
	public ArrayList getAds(AdList adList){
		Logger.log("46 Override");
		return null;
	}
	
	@Override
	public void onAdRequestCompleted() {
		Logger.log("Override 213");
	}

	/**
	 * Base version ignores the listener; CompositeAd stores it.
	 */
	public void setListener(AdListener adInfoListener) {
		Logger.log("Override 224");
	}

	@Override
	public void onError(String error) {
		Logger.log("Override 219");
	}
}
