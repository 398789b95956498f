// Stands in for Google Mobile Ads' banner AdView: a plain grey 320x50dp placeholder
// that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private static final int WIDTH_DP = 320;
    private static final int HEIGHT_DP = 50;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(Math.round(WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize(Math.round(HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
