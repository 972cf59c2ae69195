// Stand-in for Google Mobile Ads' NativeAd (play-services-ads): a loaded native ad and its images.
// The stand-in ad loader never fills a request, so no native ad exists here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
