/*
 * Callbacks through which an ad source reports that its loading finished, or that it failed with a
 * message.
 */
package com.ads.core.vast.ad;

public interface AdListener {
	public void onAdRequestCompleted();
	public void onError(String errorMessage);
}
