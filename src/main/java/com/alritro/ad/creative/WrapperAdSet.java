package com.alritro.ad.creative;

import com.ads.core.vast.ad.CompositeAd;
import com.sdk.log.Logger;

import org.w3c.dom.Element;

/**
 * A wrapper is modelled as a composite whose base ad is a WrapperAd.
 */
public class WrapperAdSet extends CompositeAd {

	public WrapperAdSet(Element e) {
		Logger.trace();
		setBaseAd(new WrapperAd(e));
	}
}
