/*
 * Drives SplashScreen through its outcomes after the permission answer: offline, backend success,
 * app missing from the list, outdated app, silent backend, and permission denied for good. Each
 * backend case starts the stub from Host.Backend, sometimes editing apps.tsv with a regular
 * expression on the app's own row. It then runs the looper until SplashScreen starts its next
 * screen or shows a dialog. On success all four ad ids must reach Constant, and the answer must be
 * saved so getData can load them again.
 */
package com.jalsanex.christmassong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The start of the app's own row in apps.tsv: name, tab, package, tab. The regexes below match
     * from here to the end of that line.
     */
    private static final String SONGS_LINE = "Christmas Songs\tcom.jalsanex.christmassong\t";

    @Test
    public void offlineLaunchOpensFirstActivity() {
        // No backend is asked: the network is down, and FirstActivity's list request meets a closed port.
        System.setProperty("getAppList.url", "http://127.0.0.1:9/android/api/getAppList");
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes Constant.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashScreen splash = Host.launch();
        // Only looper time moves here. With no request in flight, the next screen must be started
        // within these 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isStart", false));
        assertTrue(splash.isFinishing());
        // Building FirstActivity from the same intent shows it sets up even though its list
        // request meets the closed port.
        assertNotNull(Robolectric.buildActivity(FirstActivity.class, next).setup().get().findViewById(R.id.recycler_view));
    }

    @Test
    public void successAnswerIsSavedAndLoadsTheAdIds() throws Exception {
        try (Host.Backend backend = new Host.Backend()) {
            SplashScreen splash = Host.launch();
            Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isStart", false));
            assertTrue(splash.isFinishing());
            // Each value comes from the stub's row for this package and names the key it was read
            // from.
            assertEquals("stub-banner-songs", Constant.AMBanner);
            assertEquals("stub-admob-songs", Constant.AMInterstitial);
            assertEquals("stub-facebook-songs", Constant.FBInterstitial);
            assertEquals("stub-appnext-songs", Constant.ANInterstitial);

            // A later start without network loads the ids from the saved answer.
            Constant.AMInterstitial = "";
            // Clears one id and reloads it. The value has to come back from the saved preferences,
            // because getData makes no request.
            Constant.getData(splash);
            assertEquals("stub-admob-songs", Constant.AMInterstitial);
        }
    }

    @Test
    public void unknownPackageOpensFirstActivity() throws Exception {
        // Deletes the app's own row, so the backend has no entry for this package; SplashScreen
        // must still move on to FirstActivity.
        try (Host.Backend backend = new Host.Backend(apps -> apps.replaceAll(SONGS_LINE + ".*\n", ""))) {
            SplashScreen splash = Host.launch();
            Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void outdatedVersionShowsTheUpdateDialog() throws Exception {
        // Changes the row's last column from 1 to 2; $1 keeps everything before it. SplashScreen
        // must answer that with the update dialog instead of moving on.
        try (Host.Backend backend = new Host.Backend(apps -> apps.replaceAll("(" + SONGS_LINE + ".*\t)1\n", "$12\n"))) {
            SplashScreen splash = Host.launch();
            Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
            // The btnExit button must open this package's store page, close the dialog and leave
            // SplashScreen running.
            dialog.findViewById(R.id.btnExit).performClick();
            Intent open = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.jalsanex.christmassong", open.getDataString());
            assertTrue(!dialog.isShowing() && !splash.isFinishing());
        }
    }

    @Test
    public void silentBackendTimesOutToFirstActivity() throws Exception {
        // The backend takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The silent socket receives the id request. runUntil's one-minute bound has to be
            // longer than SplashScreen's own wait before it gives up.
            System.setProperty("getTikoID.url", "http://127.0.0.1:" + silent.getLocalPort() + "/android/api/getTikoID");
            SplashScreen splash = Host.launch();
            Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void foreverDeniedOpensTheSettingsPage() {
        // With no rationale set, a denial of every permission is reported as forever denied, as
        // ActivityManagePermissionTest traces.
        SplashScreen splash = Host.launch(PackageManager.PERMISSION_DENIED);
        assertEquals("We can not work without storage permission permission!", ShadowToast.getTextOfLatestToast());
        // The screen finishes and opens the system's details page for this package, where the
        // permission can still be granted.
        assertTrue(splash.isFinishing());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalsanex.christmassong", settings.getDataString());
    }
}
