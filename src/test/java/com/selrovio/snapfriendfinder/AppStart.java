/*
 * Drives a first launch under Robolectric against StubServer, following the app's own activity
 * starts until MainPageActivity runs. The first loop advances the main looper and builds
 * MainPageActivity from the intent the app fired. The second loop lets the page's background work
 * settle. printTexts then walks the decor view to print its visible text, and the same view is
 * drawn into a bitmap that is written as a PNG.
 */
package com.selrovio.snapfriendfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: does the host's part of a first launch on a phone (the
 * application, then the launcher activity, then each screen the app asks for), prints the screen
 * it reaches and saves a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app's HTTP calls go to this server, so it must be running before the launcher
        // activity is built.
        StubServer.start();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs at most 300 rounds with a 20 ms real sleep each, about 6 s. If the app never starts
        // MainPageActivity, the loop ends and the launcher screen is what gets printed.
        for (int i = 0; i < 300 && !(screen instanceof MainPageActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // getNextStartedActivity takes the intent off the queue, so any started activity other
            // than MainPageActivity is read and dropped.
            Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainPageActivity.class.getName())) {
                screen = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
            }
        }
        // Fifty 100 ms looper steps let the main page's network callbacks arrive before the screen
        // is captured.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there or
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so text under a GONE parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
