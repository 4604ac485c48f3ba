// Stand-in for the Facebook Audience Network SDK's AdError (its core does not run on this JVM host).
package com.facebook.ads;

public class AdError {

    /**
     * This has no error code or message, unlike Audience Network's AdError.
     */
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
