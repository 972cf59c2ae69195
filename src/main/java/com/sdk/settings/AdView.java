/*
 * FrameLayout that hands itself to AdSdk.submitView when registerView runs; that method does not
 * use its context or attribute arguments.
 */
package com.sdk.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void registerView(Context context, AttributeSet attrs) {
        AdSdk.submitView(this);
    }
}
