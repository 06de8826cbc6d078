package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView banner (the ads SDK cannot be had here; nothing goes over
 * the network). Loading shows a plain placeholder banner in the request's colours and reports the
 * loaded ad to the listener on the main thread.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private TextView banner;
    private boolean destroyed;

    private final Runnable reportLoaded = new Runnable() {
        @Override
        public void run() {
            if (!destroyed && adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        // The id may be set again here, unlike the SDK's AdView, which throws once an ad unit id
        // is set.
        this.adUnitId = adUnitId;
    }

    /** Sets the banner size. */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Sets the listener told of loaded ads. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** @return the banner size, or null if none was set */
    public AdSize getAdSize() {
        return adSize;
    }

    /** @return the ad unit id, or null if none was set */
    public String getAdUnitId() {
        return adUnitId;
    }

    /** Loads an ad for the request. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        if (banner == null) {
            banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            int height = adSize.height > 0 ? adSize.height : 50;
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics())));
        }
        banner.setBackgroundColor(color(request.extras, "color_bg", Color.LTGRAY));
        banner.setTextColor(color(request.extras, "color_text", Color.BLACK));
        // Always reports a loaded ad, unlike the SDK, which fetches one and may call
        // onAdFailedToLoad.
        post(reportLoaded);
    }

    /** Resumes the banner. The placeholder banner does not refresh, so there is nothing to restart. */
    public void resume() {
    }

    /** Pauses the banner. The placeholder banner does not refresh, so there is nothing to stop. */
    public void pause() {
    }

    /** Destroys the banner; it loads no more ads. */
    public void destroy() {
        destroyed = true;
        removeCallbacks(reportLoaded);
        removeAllViews();
        banner = null;
    }

    private static int color(Bundle extras, String key, int fallback) {
        String hex = extras.getString(key);
        return hex == null ? fallback : Color.parseColor("#" + hex);
    }
}
