// Stand-in for the AppNext SDK's OnAdClicked callback (the SDK is not served here).
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
