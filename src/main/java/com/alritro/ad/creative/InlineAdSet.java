/*
 * Makes a SingleAd whose base ad is an InlineNonLinearAd parsed from the element.
 */
package com.alritro.ad.creative;

import com.ads.core.vast.ad.SingleAd;
import com.sdk.log.Logger;

import org.w3c.dom.Element;

public class InlineAdSet extends SingleAd {

	public InlineAdSet(Element e) {
		Logger.trace();
		baseAd = new InlineNonLinearAd(e);
	}
}
