package com.sdk.ads.vast.creative;

import com.ads.core.vast.ad.LinearCreative;

/**
 * Base of the linear creatives parsed from the SDK's own ad server, which carry a zone and a
 * session id.
 */
public abstract class BaseLinearCreative extends LinearCreative {

	@Override
	public String getZone() {
		return zone;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}
}
