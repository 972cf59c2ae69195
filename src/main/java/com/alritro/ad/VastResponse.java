/*
 * Keeps the AdList it is given in a private field.
 */
package com.alritro.ad;

import com.alritro.ad.model.AdList;

public class VastResponse {
    private AdList adList;

    public VastResponse(AdList ads) {
        this.adList = ads;
    }
}
