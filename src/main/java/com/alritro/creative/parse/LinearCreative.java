/*
 * Parses a linear creative's DOM element into tracking events, media files and click lists. Each
 * is built on the first call to its getter and cached in an inherited field. The constructor only
 * stores its arguments and reads zone, so all other XML reading happens inside the getters.
 * Because every getter tests its own field for null, a list is parsed once and later calls return
 * the same object.
 */
package com.alritro.creative.parse;

import com.sdk.ads.vast.creative.BaseLinearCreative;
import com.alritro.creative.model.MediaFile;
import com.alritro.ad.creative.InlineAd;
import com.renbezo.core.ads.tracking.vast.VastClickTracker;
import com.renbezo.core.ads.tracking.vast.VastCustomClickTracker;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.settings.ads.util.XmlUtils;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinearCreative extends BaseLinearCreative {

	private ArrayList mediaFiles;

	private MediaFile selectedMediaFile;

	public LinearCreative(Element creativeElem, String sessionId, Element customTrackingElement) {

        this.element = creativeElem;
        this.sessionId = sessionId;
        this.customTrackingElement = customTrackingElement;
        // Zone comes from the sequence attribute of the creative's parent, which the cast requires
        // to be an element.
        this.zone = XmlUtils.getAttributeOrNull((Element)creativeElem.getParentNode(),"sequence");
	}

	@Override
	public HashMap getTrackingEvents() {
		if(trackingEvents == null)
		{
			// Parse once, then merge the custom trackings; later calls return the cached map.
			trackingEvents = InlineAd.parseTrackingEvents(element);
			trackingEvents = addCustomTrackings(trackingEvents);
		}
		return trackingEvents;
	}

	@Override
	public MediaFile getMediaFile() {
		return selectedMediaFile;
	}

	@Override
	public ArrayList getMediaFiles() {
		if(mediaFiles==null)
		{
			// Assigned before the loop because getMediaFileList, used below to add entries,
			// returns this same field.
			mediaFiles = new ArrayList();

			Element mediaFilesElem = XmlUtils.findElement(this.element, "MediaFiles");
		
			if(mediaFilesElem != null){
				NodeList mediaFileElementCollection = mediaFilesElem.getElementsByTagName("MediaFile");
				
				if(mediaFileElementCollection.getLength() > 0)
				{
					for (int i = 0; i < mediaFileElementCollection.getLength(); i++) {
						if(mediaFileElementCollection.item(i).getNodeType() == Node.ELEMENT_NODE)
						{
							Element mediaFile = (Element)mediaFileElementCollection.item(i);
							MediaFile dataMediaFile = new MediaFile();
							
							dataMediaFile.url = XmlUtils.getNodeText(mediaFile);
							Logger.debug(dataMediaFile.url);
							// A MediaFile element with no text is logged and dropped, so the list
							// can be shorter than the element count.
							if(dataMediaFile.url != null && DataUtils.hasText(dataMediaFile.url))
							{
								dataMediaFile.type = XmlUtils.getAttributeOrNull(mediaFile,"type", true);
								dataMediaFile.width = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(mediaFile,"width", true));
								dataMediaFile.height = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(mediaFile,"height", true));
								dataMediaFile.delivery = XmlUtils.getAttributeOrNull(mediaFile,"delivery", true);
								dataMediaFile.bitrate = XmlUtils.parseIntOrZero(XmlUtils.getAttributeOrNull(mediaFile,"bitrate", false));
								dataMediaFile.apiFramework = XmlUtils.getAttributeOrNull(mediaFile,"apiFramework");
								// Only the exact text false turns these flags off; a missing
								// attribute or FALSE leaves them true.
								dataMediaFile.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeOrNull(mediaFile,"maintainAspectRatio"));
								dataMediaFile.scalable = !"false".equals(XmlUtils.getAttributeOrNull(mediaFile,"scalable"));
								dataMediaFile.mediaId = XmlUtils.getAttributeOrNull(mediaFile,"id");
								getMediaFileList().add(dataMediaFile);
							} else {
								Logger.error("Mediafile's URL is empty");
							}
						}
					}
				}
			
			}
		}
		return mediaFiles;
	}

	@Override
	public ArrayList getImpressionUrls() {
		// Fills clickThroughs with at most one entry, the ClickThrough text under VideoClicks. An
		// empty or missing text leaves the list empty.
		if(clickThroughs==null)
		{
			Element videoClicks = XmlUtils.findElement(element, "VideoClicks");
			clickThroughs = new ArrayList();
			
			if(videoClicks != null)
			{
				String clickThrough = XmlUtils.getTagText(videoClicks, "ClickThrough");
			
				if(clickThrough != null && !clickThrough.equals(""))
				{
					clickThroughs.add(clickThrough);
				} else {
					Logger.error("No url for clickThrough!");
				}
			}			
		}
		return clickThroughs;
	}

	@Override
	public ArrayList getErrorUrls() {
		// Builds a VastClickTracker for each ClickTracking element under VideoClicks, keeping its
		// text and id attribute, and stores the list in the impressionUrls field.
		if(impressionUrls==null)
		{
			impressionUrls = new ArrayList();

			Element videoClicks = XmlUtils.findElement(element, "VideoClicks");
			
			if(videoClicks != null)
			{
				NodeList nodes = XmlUtils.getElementsByName(videoClicks, "ClickTracking");
				if(nodes != null)
				{
					for (int i = 0; i < nodes.getLength(); i++) {
						
						Element eCSTracker = (Element)nodes.item(i);
						
						// Tests the element's text, so a tracker with empty text is skipped.
						if(DataUtils.hasText(XmlUtils.getNodeText(eCSTracker))) {
							impressionUrls.add(new VastClickTracker(XmlUtils.getNodeText(eCSTracker),eCSTracker.getAttribute("id")));		
						} else {
							Logger.error("No url for clicktracking");
						}
					}
				}
			}
				
		}
		return impressionUrls;
	}

	@Override
	public ArrayList getCustomClicks() {
		Logger.trace();
		
		// CustomClick elements under VideoClicks become VastCustomClickTracker objects held in the
		// errorUrls field. The debug line below prints the cached list on every call.
		if(errorUrls==null)
		{
			Element videoClicks = XmlUtils.findElement(element, "VideoClicks");
			errorUrls = new ArrayList();
			if(videoClicks != null){
				NodeList customClickElements = XmlUtils.getElementsByName(videoClicks, "CustomClick");
				
				if(customClickElements != null){
					
					for (int i = 0; i < customClickElements.getLength(); i++) {
						Element customClickElem = (Element)customClickElements.item(i);
						if(DataUtils.hasText(XmlUtils.getNodeText(customClickElem)))
							errorUrls.add(new VastCustomClickTracker(XmlUtils.getNodeText(customClickElem),customClickElem.getAttribute("id")));
						else
							Logger.error("No url for customClick");
					}
				}
			}
		}

		Logger.debug("customClicks="+errorUrls);
		
		return errorUrls;
	}

	@Override
	public int getNonLinearDuration() {
		// Zero marks the value as not yet parsed, so a Duration that parses to 0 is read again on
		// the next call. A negative result such as -1 is logged once and then returned from the
		// cache.
		if(duration==0){
			duration =  DataUtils.parseTimeToSeconds(XmlUtils.getTagText(this.element, "Duration",true));
			if(duration <= 0)
				Logger.error("Invalid duration!");
		}
		return duration;
	}

	/**
	 * Returns the list filled by getMediaFiles, or null before that method has run.
	 */
	public ArrayList getMediaFileList() {
		return mediaFiles;
	}
}
