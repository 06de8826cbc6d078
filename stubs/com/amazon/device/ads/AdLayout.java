package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Amazon Mobile Ads' AdLayout banner (the ads SDK cannot be had here; nothing goes
 * over the network). Loading shows a plain placeholder banner and reports the loaded ad to the
 * listener on the main thread.
 */
public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private TextView banner;
    private boolean destroyed;

    private final Runnable reportLoaded = new Runnable() {
        @Override
        public void run() {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(AdLayout.this, new AdProperties());
            }
        }
    };

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** @return false if the layout was destroyed and loads no more ads */
    public boolean loadAd(AdTargetingOptions options) {
        if (destroyed) {
            return false;
        }
        if (banner == null) {
            banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.LTGRAY);
            banner.setTextColor(Color.BLACK);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));
        }
        // Always reports a successful load here. The real SDK loads over the network and can
        // report a failure instead.
        post(reportLoaded);
        return true;
    }

    public void destroy() {
        destroyed = true;
        removeCallbacks(reportLoaded);
        removeAllViews();
        banner = null;
    }
}
