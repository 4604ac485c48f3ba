/*
 * Taps each home button of MainActivity and checks the intent it fires. Start and more-apps go
 * through the interstitial chain, so the test waits on the looper for them. Share, rate, feedback
 * and the toolbar act at once. Rate and feedback both open the store page for this app's own
 * package. Share wraps a send intent in a chooser whose text starts with the app name and ends
 * with that page.
 */
package com.jalsanex.christmassong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsanex.christmassong.ads.MoreAppActivity;
import com.jalsanex.christmassong.song.SongsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.jalsanex.christmassong";

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Both ids are set, so both ad-gated taps go through the networks and their callbacks
        // before the next screen opens.
        Constant.AMInterstitial = "stub-admob";
        Constant.FBInterstitial = "stub-facebook";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.ivStart).performClick();
        Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SongsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ivMoreApp).performClick();
        Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MoreAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The message is also the assertion text, so a failure prints what was actually sent.
        assertTrue(message, message.startsWith("Christmas Songs") && message.endsWith("\n\n" + STORE_PAGE));

        for (int button : new int[]{R.id.ivRate, R.id.ivFeedback}) {
            main.findViewById(button).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE_PAGE, store.getDataString());
        }

        // A click on the toolbar view itself, not on a menu item, must finish MainActivity.
        main.findViewById(R.id.toolbar).performClick();
        assertTrue(main.isFinishing());
    }
}
