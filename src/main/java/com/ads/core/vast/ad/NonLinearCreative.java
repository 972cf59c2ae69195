/*
 * Non-linear creative whose click, ad type and click-through accessors log and return null unless
 * overridden; a null ad type gives no click data.
 */
package com.ads.core.vast.ad;

import com.alritro.creative.model.ClickData;
import com.sdk.log.Logger;

public class NonLinearCreative extends Creative {

	public ClickData getClicks() {
		Logger.log("33 Override");
		return null;
	}

	public String getAdType() {
		Logger.log("39 Override");
		return null;
	}

	public String getClickThrough(){
		Logger.log("27 Override");
		return null;
	}
}
