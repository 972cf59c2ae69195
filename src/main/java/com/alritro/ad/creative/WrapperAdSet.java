package com.alritro.ad.creative;

import com.ads.core.vast.ad.CompositeAd;
import com.sdk.log.Logger;

import org.w3c.dom.Element;

/**
 * A wrapper is modelled as a composite holding a single WrapperAd child.
 */
public class WrapperAdSet extends CompositeAd {

	public WrapperAdSet(Element e) {
		Logger.trace();
		addChild(new WrapperAd(e));
	}
}
