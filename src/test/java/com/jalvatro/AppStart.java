package com.jalvatro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts CasinoApplication and MainActivity under Robolectric and
 * prints what the lobby WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Has no assertions: it fails only if startup throws.
     */
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks setup() left posted, so the printed URL is the one loaded
        // after startup.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Lobby WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
