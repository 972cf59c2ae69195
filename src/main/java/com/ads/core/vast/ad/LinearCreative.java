/*
 * Linear creative whose media file accessors log and return null unless overridden;
 * VastAd.toCreative tries the list first, then the single file.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.model.MediaFile;
import com.sdk.log.Logger;

import java.util.ArrayList;

public class LinearCreative extends Creative {

	public MediaFile getMediaFile(){
		Logger.log("28 Override");
		return null;
	}
	
	public ArrayList getMediaFiles(){
		Logger.log("45 Override");
		return null;
	}
	
}
