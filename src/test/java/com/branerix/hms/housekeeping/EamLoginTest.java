/*
 * Drives the hospitality edition's sign-in through Robolectric against two local servers: the
 * housekeeping server for property HOTEL and the EAM server, both started before each test and
 * stopped after it. setupEam goes from the login screen to Setup, turns on the EAM edition, fills
 * in its account and both server addresses, and submits. The login or time-out screen then sends
 * the credentials, and AppHost.alertMessage waits for the alert that answers. The tests check
 * three outcomes: a wrong EAM password yields the server's refusal, correct credentials stop at
 * the device-licence gate without starting another screen, and the time-out screen logs the user
 * out after repeated wrong passwords.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.eam.activity.TimeOutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hospitality edition's sign-in: Setup's EAM login, the server's refusal, the device-licence gate, the time-out screen. */
@RunWith(RobolectricTestRunner.class)
public class EamLoginTest {
    /**
     * Refusals are compared with startsWith, so only these opening words of the gate's message
     * must match.
     */
    private static final String GATE = "This device cannot be registered";

    @Before
    public void setUp() {
        // The servers start in this order and tearDown stops them in the reverse order, so each
        // test runs with both available.
        AppHost.startServer("HOTEL");
        AppHost.startEamServer();
    }

    @After
    public void tearDown() {
        // Settling runs while both servers are still up, so work the test started can still reach
        // them.
        AppHost.settle();
        AppHost.stopEamServer();
        AppHost.stopServer();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills Setup for the EAM edition with the given EAM password and submits it. The final
     * assertion holds only if Setup accepted the form and closed, so a failure there points at the
     * form and not at the login.
     */
    private static void setupEam(Activity login, String eamPassword) {
        login.findViewById(R.id.btnSetup).performClick();
        // Waits up to 5000 ms for the activity the Setup click starts.
        Activity setup = AppHost.next(5000);
        type(setup, R.id.etProperty, "HOTEL");
        // The address is that of the server started in setUp, so it is read from AppHost each
        // time.
        type(setup, R.id.etServerAddr, AppHost.server.url());
        ((CheckBox) setup.findViewById(R.id.cbEAMEdition)).setChecked(true);
        type(setup, R.id.etEAMUserName, "MARIA");
        type(setup, R.id.etEAMPassword, eamPassword);
        type(setup, R.id.etEAMProperty, "HOTEL");
        type(setup, R.id.etEAMConnectionID, "EAM_1");
        type(setup, R.id.etEAMServerAddr, AppHost.eamServer.url());
        setup.findViewById(R.id.btnSubmit).performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void aWrongEamPasswordShowsTheServersFaultAndTheRightOneMeetsTheDeviceLicenceGate() {
        // Clearing the default preferences first means the Setup entered below is the only
        // configuration in effect.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // A fixed Android id lets the last assertion check that the app copied it into
        // Variables.DEVICE_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d7a3c9b20f4e8");
        Activity login = AppHost.loginScreen();
        // First pass: only the EAM password stored by Setup is wrong, and the login reports the
        // server's refusal.
        setupEam(login, "wrong");
        type(login, R.id.etUsername, "MARIA");
        type(login, R.id.etPassword, "Welcome1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Invalid user name or password", AppHost.alertMessage(20000));

        // Second pass: Setup is submitted again with the right password. The username and password
        // typed above are not entered again before the login.
        setupEam(login, "Welcome1");
        login.findViewById(R.id.btnLogin).performClick();
        String refusal = AppHost.alertMessage(20000);
        assertTrue(refusal, refusal.startsWith(GATE));
        // No activity was started, so the gate's refusal keeps the user on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("5e1d7a3c9b20f4e8", com.branerix.hms.housekeeping.eam.config.Variables.DEVICE_ID);
    }

    @Test
    public void onTheTimeOutScreenTheRightPasswordMeetsTheGateAndThreeWrongOnesLogOut() {
        // This test skips Setup and starts from an EAM session that AppHost opens.
        AppHost.loginScreen();
        AppHost.eamSession("MARIA", "Welcome1");
        ((HMSMobileApplication) RuntimeEnvironment.getApplication()).initTimer(100);
        Activity timeout = AppHost.next(5000);
        assertEquals(TimeOutActivity.class, timeout.getClass());
        assertEquals("MARIA", ((EditText) timeout.findViewById(R.id.etUsername)).getText().toString());

        type(timeout, R.id.etPassword, "Welcome1");
        timeout.findViewById(R.id.btnLogin).performClick();
        String refusal = AppHost.alertMessage(20000);
        assertTrue(refusal, refusal.startsWith(GATE));
        // The gate's refusal leaves the time-out screen open.
        assertFalse(timeout.isFinishing());

        // Two wrong passwords each get the retry message. The right password above did not bring
        // the logout any closer, because the third wrong password below is the one that brings it.
        for (int attempt = 0; attempt < 2; attempt++) {
            type(timeout, R.id.etPassword, "wrong");
            timeout.findViewById(R.id.btnLogin).performClick();
            assertEquals("Invalid Password. Please try again", AppHost.alertMessage(20000));
        }
        type(timeout, R.id.etPassword, "wrong");
        timeout.findViewById(R.id.btnLogin).performClick();
        AlertDialog logout = null;
        // Polls for up to 20 seconds, idling every 50 ms, until the latest dialog is a showing
        // AlertDialog. This dialog is kept rather than read through alertMessage, because its
        // positive button must be clicked.
        for (long end = System.currentTimeMillis() + 20000; logout == null && System.currentTimeMillis() < end; AppHost.sleep(50)) {
            AppHost.idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                logout = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertEquals("Too many invalid attempts. You will be logged out.", String.valueOf(shadowOf(logout).getMessage()));
        // Confirming the logout returns to LoginActivity and finishes the time-out screen.
        logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, AppHost.next(5000).getClass());
        assertTrue(timeout.isFinishing());
    }
}
