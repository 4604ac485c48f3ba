/*
 * Walks the app like a user who never taps anything. It launches SplashScreen with permissions
 * granted, then keeps waiting for the current screen to start another activity, builds that
 * activity from the exact intent, and saves a picture of it. The walk ends when a screen starts
 * nothing within about forty looper rounds. Native graphics mode makes the drawn views produce
 * real pixels for the PNGs.
 */
package com.jalsanex.christmassong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start, not one of the tests: launches the app under Robolectric, its host, against the
 * backend that getTikoID.url and getAppList.url name, opens each screen that the app starts by itself,
 * and saves a PNG of each screen it reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // A phone installs the manifest's providers by itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalsanex.christmassong.com.squareup.picasso");
        Activity screen = Host.launch();
        save(screen);
        while (true) {
            // Allows up to 40 rounds before treating the screen as the last one: 100 ms of looper
            // time and 50 ms of real time each, so about 4 s of app time and 2 s of wall time.
            for (int i = 0; i < 40 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                return;
            }
            // Only explicit intents can be followed: the component must name an Activity class
            // that is loadable in the test.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The new screen becomes the source of started intents. The old one is left as it is,
            // not destroyed.
            screen = Robolectric.buildActivity(type, next).setup().get();
            save(screen);
        }
    }

    private static void save(Activity screen) throws IOException {
        // Runs posted work before drawing. A decor view with zero width or height would make
        // createBitmap throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by simple class name, so a later screen of the same class overwrites the
        // earlier picture.
        File file = new File("target/screens", screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getName() + " " + file.getAbsolutePath());
    }
}
