// Stand-in for Google Mobile Ads' banner view (the SDK is not served here). No ad is ever filled, so
// the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId = "";

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * This fetches nothing, unlike the SDK, which requests a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
