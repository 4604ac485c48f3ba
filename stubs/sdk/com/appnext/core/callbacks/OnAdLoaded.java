// Stand-in for the AppNext SDK's OnAdLoaded callback (the SDK is not served here).
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementId);
}
