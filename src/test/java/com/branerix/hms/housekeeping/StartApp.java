package com.branerix.hms.housekeeping;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Pstart): starts the replacement server on loopback with the app's
 * server-address setting pointed at it, runs the app from its launcher activity, as the host does, and writes a
 * picture of the screen it reaches. With -Dstart.user=... -Dstart.password=... it also signs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppHost.startServer(System.getProperty("start.property", "HOTEL"));
        try {
            Activity screen = AppHost.loginScreen();
            String user = System.getProperty("start.user");
            if (user != null) {
                screen = AppHost.signIn(screen, user, System.getProperty("start.password", ""));
            }
            System.out.println("Screen reached: " + screen.getClass().getName());
            System.out.println("Picture: " + AppHost.screenshot(screen, "start"));
        } finally {
            AppHost.stopServer();
        }
    }
}
