/*
 * Renders the start screen without a device so its look can be checked by eye. It prints and
 * saves, with no assertions, so it fails only if the activity, the fragment lookup or the file
 * write throws.
 */
package com.evberen.pantalla.rota.broma;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, kept out of the default test run: opens MainActivity, prints
 * the titles of the settings it shows and saves a picture of the screen as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The fragment is added by an asynchronous commit, so the main looper must run before the
        // fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.ajustes)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println(screen.getPreference(i).getTitle());
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (OutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/main.png");
    }
}
