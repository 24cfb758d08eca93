package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.branerix.hms.housekeeping.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void housekeeperReachesTheHomeScreenWithTheSessionLoaded() {
        Activity home = AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        assertNotNull(home);
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("EMP01", Utility.getSession().getLoginDetails().getEmpCode());
    }
}
