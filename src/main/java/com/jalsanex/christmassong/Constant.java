/*
 * Holds process-wide static state for the screens: the screen size and four ad unit ids. The ids
 * start empty and are filled by getData from the backend answer that saveData stored under the
 * "data" preferences. The helpers read these fields when they are called, so a banner or
 * interstitial uses whichever id was last loaded or assigned. Tests assign the fields directly
 * before building a screen. saveData must have run on some earlier start before getData can change
 * anything.
 */
package com.jalsanex.christmassong;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values shared by the screens: the screen size, the ad unit ids that the backend gives, and the
 * helpers that use them.
 */
public class Constant {

    private static final String PREFERENCES = "data";

    public static int screenWidth;
    public static int screenHeight;

    /**
     * The ids start as empty strings rather than null, so a screen that reads them before getData
     * still gets a string. AdsTest sets one to "" to make that network be skipped.
     */
    public static String AMBanner = "";
    public static String AMInterstitial = "";
    public static String FBInterstitial = "";
    public static String ANInterstitial = "";

    /**
     * Puts an AdMob banner with the banner unit id into the given slot and loads it.
     */
    public static void showAMBanner(Activity activity, LinearLayout adContainer) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AMBanner);
        adContainer.addView(adView);
        // The view is added to the slot before the load is requested, so the slot holds exactly
        // one child whether or not an ad arrives. A second call on the same slot adds a second
        // banner.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network counts as unavailable rather than being dereferenced.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Keeps the backend's success answer for later starts.
     */
    public static void saveData(Context context, String response) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("response", response).apply();
    }

    /**
     * Loads the ad unit ids from the saved answer. Nothing saved leaves them as they are.
     */
    public static void getData(Context context) {
        // Reads the same "response" key that saveData writes; null means no answer was ever saved.
        String response = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("response", null);
        if (response == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives "" for a missing key, so an answer that lacks one of the ids clears
            // that field instead of keeping its old value.
            AMBanner = jsonObject.optString("AMBanner");
            AMInterstitial = jsonObject.optString("AMInterstitial");
            FBInterstitial = jsonObject.optString("FBInterstitial");
            ANInterstitial = jsonObject.optString("ANInterstitial");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a duration as minutes and seconds, for example 65000 as "01:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Integer division drops leftover milliseconds: 61550 ms becomes 61 s, printed as "01:01".
        // Minutes are not capped at 59, so 3600000 ms prints "60:00".
        long seconds = milliseconds / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
