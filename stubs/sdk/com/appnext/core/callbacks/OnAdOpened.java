// Stand-in for the AppNext SDK's OnAdOpened callback (the SDK is not served here).
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
