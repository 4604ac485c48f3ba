// Stand-in for the Facebook Audience Network SDK's Ad (its core does not run on this JVM host).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
