/*
 * Checks how MainActivity uses the ad ids in Constant. The banner slot must get one view with
 * AMBanner's unit id. Tapping start must walk the interstitial networks in turn until the chain
 * hands over to SongsListActivity. Each network asked shows one progress dialog, so the number of
 * dialogs shown tells how far the chain went, and every dialog must be closed at the end. The ids
 * are static, so each test sets them before it builds or clicks.
 */
package com.jalsanex.christmassong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.jalsanex.christmassong.song.SongsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adSlotHoldsTheBannerWithConstantsUnitId() {
        // Set before the activity is built, because the banner takes its id while the screen is
        // set up.
        Constant.AMBanner = "stub-banner";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout slot = main.findViewById(R.id.adView2);
        assertEquals(1, slot.getChildCount());
        assertEquals("stub-banner", ((AdView) slot.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void failedLoadsFallThroughEachNetworkToTheTarget() {
        // Each network that is asked shows its own progress dialog: AdMob, Facebook, then AppNext.
        assertChain("stub-admob", "stub-facebook", 3);
        // An empty Facebook placement opens the target after AdMob alone has failed.
        assertChain("stub-admob", "", 2);
    }

    @Test
    public void emptyAdMobUnitIdOpensTheTargetAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup and still honoured, which shows the start tap reads the ids when it
        // happens, not in onCreate.
        Constant.AMInterstitial = "";
        Constant.FBInterstitial = "stub-facebook";
        main.findViewById(R.id.ivStart).performClick();
        assertEquals(SongsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // One dialog is counted even though no network is asked, and it is already closed when the
        // target opens.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertChain(String adMob, String facebook, int networksAsked) {
        // Clears Robolectric's record of shown dialogs so the count below covers only this chain,
        // not an earlier call.
        ShadowDialog.reset();
        Constant.AMInterstitial = adMob;
        Constant.FBInterstitial = facebook;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivStart).performClick();
        // The stand-ins answer later on the main thread, as the networks do.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Runs queued main-thread work until none is due, so each failure callback can start the
        // next network before the target finally opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SongsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With ("stub-admob", "stub-facebook") the count is 3; with an empty Facebook id it stops
        // at 2.
        assertEquals(networksAsked, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
