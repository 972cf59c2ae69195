// Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads): a plain value holding the
// options of a native ad request.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private final int imageOrientation;

    private NativeAdOptions(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public static final class Builder {

        private int imageOrientation;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(imageOrientation);
        }
    }
}
