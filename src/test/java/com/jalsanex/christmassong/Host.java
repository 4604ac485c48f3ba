/*
 * Test helpers that play the phone and its user. launch builds SplashScreen and answers its
 * permission request. runUntil drives the main looper while real network threads answer. Backend
 * starts the stub backend as a separate Java process and points the app's two URL system
 * properties at it. Those properties are process-wide and stay set after close, so each test that
 * needs a particular address sets it again before it builds a screen.
 */
package com.jalsanex.christmassong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * The host's part in the tests: what a phone and its user do around the app.
 */
final class Host {

    private Host() {
    }

    /**
     * Starts SplashScreen as the launcher does and answers its permission request as a user who allows it.
     */
    static SplashScreen launch() {
        return launch(PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Starts SplashScreen as the launcher does and answers each permission it asks for with answer.
     */
    static SplashScreen launch(int answer) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Precondition: SplashScreen must request permissions during setup. Without a request,
        // request is null and reading its arrays below fails.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // Every requested permission gets the same answer, so a partial grant cannot be expressed
        // through this helper.
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, answer);
        // Calls the callback directly, as the system does once its permission screen closes.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        return splash;
    }

    /**
     * Runs the main looper, moving its clock, until done holds (for a minute at most); network answers arrive meanwhile.
     */
    static void runUntil(BooleanSupplier done) {
        // The one-minute bound is wall-clock time, because answers come from real sockets on other
        // threads. Each round moves the looper 100 ms and sleeps 10 ms so those threads can post
        // back. For example, a task posted 5 s ahead runs after 50 rounds, about half a second of
        // real time.
        for (long end = System.nanoTime() + Duration.ofMinutes(1).toNanos(); !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks again after the loop, so running out of time fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The stub backend (stubs/backend/Backend.java) started on a free port with the shipped apps, changed by edit,
     * and the app's two addresses pointed at it.
     */
    static final class Backend implements AutoCloseable {
        private final Process process;

        Backend(UnaryOperator<String> edit) throws IOException {
            // A temporary copy lets edit change the app list for one test without touching the
            // shipped file.
            File data = File.createTempFile("apps", ".tsv");
            data.deleteOnExit();
            Files.writeString(data.toPath(), edit.apply(Files.readString(Path.of("stubs/backend/apps.tsv"))));
            // Runs the single-file source with the same JDK as the tests. Port "0" lets the
            // backend choose a free port.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/backend/Backend.java", "0", data.getPath()).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            String url = line.substring(line.indexOf("http://"));
            System.setProperty("getTikoID.url", url + "/android/api/getTikoID");
            System.setProperty("getAppList.url", url + "/android/api/getAppList");
        }

        Backend() throws IOException {
            this(UnaryOperator.identity());
        }

        @Override
        public void close() {
            // destroy ends the backend process. The temporary data file is removed only when the
            // JVM exits.
            process.destroy();
        }
    }
}
