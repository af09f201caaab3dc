/*
 * Starts the stub server and launches the app, then prints the class of the first screen and its
 * visible texts as a manual start check.
 */
package com.renrenex.android.chs;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command (`bash .ci/test.sh -Dtest=StartApp`): starts the replacement server and
 * the app from its launcher activity, and prints the screen it lands on.
 */
public class StartApp extends AppCase {
    @Override
    public void freshApp() throws Exception {
        // Overrides the base setup so that only the server is started and no users are seeded.
        server = stubserver.HsServer.start();
    }

    @Test
    public void start() {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + visibleTexts(screen.getWindow().getDecorView()));
    }
}
