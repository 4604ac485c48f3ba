/*
 * Tests FirstActivity, and MoreAppActivity which inherits it, against either the stub backend from
 * Host.Backend or a socket that never answers. The grid check reads the same apps.tsv that the
 * backend serves. It drops comment lines and the app's own package, then expects those names in
 * order, with non-app rows at positions 0 and 7 and every app rated 4. The backend address reaches
 * the screen through the getAppList.url system property, which each test sets before the screen is
 * built.
 */
package com.jalsanex.christmassong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.jalsanex.christmassong.ads.MoreAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void gridShowsTheOtherAppsAndOpensTheirLinks() throws Exception {
        try (Host.Backend backend = new Host.Backend()) {
            // Builds the screen the way SplashScreen starts it, with isStart set to true.
            Intent intent = new Intent().putExtra("isStart", true);
            assertGridOfOtherApps(Robolectric.buildActivity(FirstActivity.class, intent).setup().get());
        }
    }

    @Test
    public void silentBackendLeavesTheGridEmptyWithABanner() throws Exception {
        // The backend takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 lets the OS choose a free port. The OS completes the connection even though
            // accept is never called, so the list request gets no answer at all.
            System.setProperty("getAppList.url", "http://127.0.0.1:" + silent.getLocalPort() + "/android/api/getAppList");
            FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            LinearLayout adView2 = first.findViewById(R.id.adView2);
            // Waiting for the banner shows the failed request has been handled. By then the grid
            // must still have no adapter and the progress dialog must be closed.
            Host.runUntil(() -> adView2.getChildCount() == 1);
            assertTrue(adView2.getChildAt(0) instanceof AdView);
            assertNull(((RecyclerView) first.findViewById(R.id.recycler_view)).getAdapter());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void moreAppsShowsTheSameApps() throws Exception {
        try (Host.Backend backend = new Host.Backend()) {
            // An empty interstitial id makes the more-apps tap open its screen at once, so the
            // intent can be read right after the click without running the looper.
            Constant.AMInterstitial = "";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.ivMoreApp).performClick();
            Intent moreApps = shadowOf(main).getNextStartedActivity();
            assertEquals(MoreAppActivity.class.getName(), moreApps.getComponent().getClassName());
            // The intent MainActivity started is reused, so MoreAppActivity gets exactly the
            // extras MainActivity put on it.
            assertGridOfOtherApps(Robolectric.buildActivity(MoreAppActivity.class, moreApps).setup().get());
        }
    }

    @Test
    public void startOpensHomeAndBackTwiceLeaves() {
        // A closed local port makes the list request fail quickly. This test only needs the start
        // button and the back key.
        System.setProperty("getAppList.url", "http://127.0.0.1:9/android/api/getAppList");
        Constant.AMInterstitial = "stub-admob";
        Constant.FBInterstitial = "stub-facebook";
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.ivStart).performClick();
        // With both interstitial ids set, the start tap goes through the ad chain. Its callbacks
        // arrive on the looper, so the next screen appears only after the looper runs.
        Host.runUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        first.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // After two seconds one press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        first.onBackPressed();
        // 2100 ms of looper time has passed since the first warning, so this press counts as a new
        // first press and only warns.
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    private static void assertGridOfOtherApps(FirstActivity screen) throws Exception {
        List<String> expected = new ArrayList<>();
        List<String> links = new ArrayList<>();
        // The path is relative, so tests must run from the module directory. Columns are
        // tab-separated: name first, package second, link third. A row whose second column is this
        // app's package is left out, because the screen does not list itself.
        for (String line : Files.readAllLines(Path.of("stubs/backend/apps.tsv"))) {
            if (!line.startsWith("#") && !line.contains("\tcom.jalsanex.christmassong\t")) {
                expected.add(line.split("\t")[0]);
                links.add(line.split("\t")[2]);
            }
        }
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // Waits for both the adapter and a laid-out holder at position 1, because the click below
        // needs a real attached row.
        Host.runUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);

        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        List<String> names = new ArrayList<>();
        // Creates and binds a fresh holder for every position through the adapter, so rows that
        // are off screen are checked as well.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            // Type 0 is an app row. Position 0 is another kind of row, so the first app sits at
            // position 1; that is why the first link is paired with position 1 below.
            assertEquals(position == 0 || position == 7, type != 0);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, type);
            adapter.bindViewHolder(holder, position);
            if (type == 0) {
                names.add(((TextView) holder.itemView.findViewById(R.id.txtAppName)).getText().toString());
                // Zero tolerance: every app shows exactly four stars, whatever the data says.
                assertEquals(4.0f, ((RatingBar) holder.itemView.findViewById(R.id.ratingBar)).getRating(), 0);
            }
        }
        assertEquals(expected, names);

        // Position 1 holds the first kept line of the file, so its link is links.get(0).
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(links.get(0), open.getDataString());
    }
}
