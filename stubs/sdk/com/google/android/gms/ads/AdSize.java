// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): the standard banner size.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * This has no width or height, unlike the SDK's 320 by 50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
