package com.sdk.ads.vast.creative;

import com.ads.core.vast.ad.NonLinearCreative;

/**
 * Base of the non-linear creatives parsed from the SDK's own ad server, which carry a zone and a
 * session id.
 */
public abstract class BaseNonLinearCreative extends NonLinearCreative {

	@Override
	public String getZone() {
		return zone;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}
}
