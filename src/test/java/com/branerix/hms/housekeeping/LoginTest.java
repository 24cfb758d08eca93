/*
 * Robolectric tests of the housekeeping app's login flow, run against a test server started for
 * property code "HOTEL" before each test. They cover first-time setup of the server address and
 * property, a sign-in that reaches the home screen with the session filled, refused sign-ins, and
 * logout from the room list. Each test drives screens through AppHost helpers: it clicks, types,
 * waits for the next started activity or an alert, and then checks activity state, the session
 * held by Utility and the default shared preferences. tearDown calls settle before stopServer,
 * while the server is still up.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.model.Permission;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
    }

    @After
    public void tearDown() {
        AppHost.settle();
        AppHost.stopServer();
    }

    /**
     * The default preferences of the Robolectric application, where the setup screen's saved
     * server address and property code are read back.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void setupTakesTheServerAndTheHousekeeperReachesHomeWithTheSessionLoaded() {
        // Cleared so that the setup path starts with no server address or property code saved.
        prefs().edit().clear().commit();
        Activity login = AppHost.loginScreen();
        login.findViewById(R.id.btnSetup).performClick();
        Activity setup = AppHost.next(5000);
        AppHost.type(setup, R.id.etProperty, "hotel");
        setup.findViewById(R.id.btnSubmit).performClick();
        // Only the property was filled in, so the empty server address field shows the error
        // "Required" and the setup screen stays open.
        assertEquals("Required", String.valueOf(((EditText) setup.findViewById(R.id.etServerAddr)).getError()));
        assertFalse(setup.isFinishing());
        // Once the test server's URL is filled in, the same submit succeeds and the setup screen
        // finishes.
        AppHost.type(setup, R.id.etServerAddr, AppHost.server.url());
        setup.findViewById(R.id.btnSubmit).performClick();
        assertTrue(setup.isFinishing());

        Activity home = AppHost.signIn(login, "MARIA", "Welcome1");
        assertNotNull(home);
        assertEquals(MainActivity.class, home.getClass());
        // The employee code, server build, property parameter and HSJOBS add permission are
        // checked to show that sign-in filled the session from the server's answers for MARIA.
        assertEquals("EMP01", Utility.getSession().getLoginDetails().getEmpCode());
        assertEquals("2024.3.1", Utility.getSession().getServerBuildVersion());
        assertEquals("No", Utility.getSession().propertyParams.get("HSKPMOBILEONERMASSIGNMENT"));
        assertTrue(new Permission().getScreenPermissionAdd("HSJOBS"));
        // The property is read back as "HOTEL" although "hotel" was typed.
        assertEquals(AppHost.server.url(), prefs().getString("hms.mobile.pref.guest.serverAddress", null));
        assertEquals("HOTEL", prefs().getString("hms.mobile.pref.propertyCode", null));
    }

    @Test
    public void refusedSignInsShowTheServersFaultOrTheNotAHousekeeperMessage() {
        Activity login = AppHost.loginScreen();
        AppHost.type(login, R.id.etUsername, "MARIA");
        AppHost.type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password shows the server's own message text in the alert.
        assertEquals("Invalid user name or password", AppHost.alertMessage(20000));

        // FRONTDESK signs in with a correct password but is not a housekeeper, so the app's own
        // string resource is shown instead of a server message, and neither refusal starts an
        // activity.
        AppHost.type(login, R.id.etUsername, "FRONTDESK");
        AppHost.type(login, R.id.etPassword, "Welcome1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.str_error_unauthorized_housekeeper), AppHost.alertMessage(20000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheRoomListReturnsToTheLoginScreen() {
        Activity home = AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        home.findViewById(R.id.ibGuestListBtn).performClick();
        Activity list = AppHost.next(20000);
        // Logout is taken from the room list's options menu, two screens above the login screen.
        shadowOf(list).clickMenuItem(R.id.menu_logout);
        Activity login = AppHost.next(5000);

        assertEquals(LoginActivity.class, login.getClass());
        // Both the room list and the home screen are finishing, the stored password is gone from
        // GlobalInfo, and ISLOGOUT reads false once the login screen is up.
        assertTrue(list.isFinishing());
        assertTrue(home.isFinishing());
        assertNull(GlobalInfo.getGlobalInfoProperty("password"));
        assertFalse(Variables.ISLOGOUT);
    }
}
