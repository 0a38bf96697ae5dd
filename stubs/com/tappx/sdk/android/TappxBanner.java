// Stand-in for the Tappx SDK (an ad service): an empty banner view, inflatable from a layout, that never shows an ad.
package com.tappx.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TappxBanner extends View {

    public enum AdSize {
        SMART_BANNER
    }

    public TappxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }
}
