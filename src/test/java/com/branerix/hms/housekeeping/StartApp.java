package com.branerix.hms.housekeeping;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Pstart): runs the app from its launcher activity, as the host does, and
 * writes a picture of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppHost.installDevice();
        Activity splash = AppHost.launch();
        AppHost.touch(splash);
        Activity screen = AppHost.next(10000);
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Picture: " + AppHost.screenshot(screen, "start"));
    }
}
