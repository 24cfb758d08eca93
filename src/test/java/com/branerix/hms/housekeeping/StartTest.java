/*
 * Checks the app's first run with no server started: after AppHost prepares the device and
 * launches the launcher activity, a touch on the first screen must, within the 10000 given to
 * AppHost.next, open LoginActivity while the first screen finishes.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.branerix.hms.housekeeping.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLeadsThroughTheSplashToTheLoginScreen() {
        AppHost.installDevice();
        Activity splash = AppHost.launch();
        AppHost.touch(splash);
        Activity login = AppHost.next(10000);

        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class, login.getClass());
        // Both credential fields must be visible, not merely present.
        assertEquals(View.VISIBLE, login.findViewById(R.id.etUsername).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPassword).getVisibility());
    }
}
