/*
 * Robolectric tests that register the device for advanced login through the app's own screens,
 * against a housekeeping server that each test starts on loopback. The shared path is loginScreen,
 * then startRegistration (Setup, the advanced-login box, two dialogs), then scan, which feeds the
 * capture screen a generated QR picture as the camera's result, then returnResult, which hands
 * that result back to Setup. The server and the app's preferences are static state, so setUp must
 * start the server before any screen opens, and tearDown must settle background calls before
 * stopping it.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.branerix.hms.housekeeping.activity.BarcodeReader.BarcodeCaptureActivity;
import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.model.LoginDetails;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdvancedLoginTest {
    @Before
    public void setUp() {
        // Binds a free port and writes the property code and this server's address into the
        // default preferences, as Setup would store them.
        AppHost.startServer("HOTEL");
    }

    @After
    public void tearDown() {
        // Lets every pending background call and its main-looper follow-ups end while the server
        // still answers, so none of them runs into the next test.
        AppHost.settle();
        AppHost.stopServer();
    }

    /**
     * Builds the JSON that a registration QR code holds. The values are pasted in without
     * escaping, so they must not contain quotes or backslashes.
     */
    private static String qrText(String tenant, String appId, String host, String regCode) {
        return "{\"ti\":\"" + tenant + "\",\"ai\":\"" + appId + "\",\"an\":\"HMS Housekeeper for Android\",\"host\":\""
                + host + "\",\"regCode\":\"" + regCode + "\"}";
    }

    /** The camera's picture of a QR code holding the text, as a PNG file. */
    private static File qrPicture(String text) throws Exception {
        // Asks for a 400 by 400 matrix, quiet zone included. Each set module is drawn black and
        // each clear one white, giving a plain RGB picture that a decoder can read.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The temp file is removed when the JVM exits. Its file URI is what the camera's result
        // hands back.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the click queued on the main looper, so the next dialog or screen already
        // exists for the following step.
        AppHost.idle();
    }

    /** Setup: property, the advanced-login box, the two info dialogs that lead to the scan. */
    private static Activity startRegistration(Activity login) {
        login.findViewById(R.id.btnSetup).performClick();
        // Returns null if Setup has not started within 5 seconds, and the typing on the next line
        // would then fail.
        Activity setup = AppHost.next(5000);
        AppHost.type(setup, R.id.etProperty, "HOTEL");
        setup.findViewById(R.id.cbAdvanceLogin).performClick();
        // Two positive clicks, one for each info dialog that the advanced-login box opens before
        // the scan starts.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return setup;
    }

    /** The scan that Setup started: the camera's picture of a QR code holding the text, read; returns the finished scan screen. */
    private static Activity scan(String text) throws Exception {
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before the capture screen is built, so its setup finds camera permission already
        // given.
        device.grantPermissions(Manifest.permission.CAMERA);
        Intent scan = device.getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        Intent camera = device.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera app returning RESULT_OK with the picture's URI. The capture screen must
        // decode the code and finish on its own.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
        assertTrue(capture.isFinishing());
        return capture;
    }

    /** Registers the device through Setup with the server's QR code (the camera's picture), then submits. */
    private static Activity register(Activity login) throws Exception {
        Activity setup = startRegistration(login);
        // HMS_1, IHHSKA and HKREG7 are the values this server accepts. The refusal test shows that
        // a different app id or registration code fails.
        Activity capture = scan(qrText("HMS_1", "IHHSKA", AppHost.server.url(), "HKREG7"));
        AppHost.returnResult(capture, setup);
        // The step-three message is the alert that Setup shows once the server has registered the
        // device. It may take up to 20 seconds.
        assertEquals(setup.getString(R.string.str_registerwithhmstext_step3), AppHost.alertMessage(20000));
        return setup;
    }

    @Test
    public void registeringTheDeviceStoresItsKeysEncryptedAndTakesTheServerFromTheQRCode() throws Exception {
        // Clearing also drops the address that setUp wrote, so the server address Setup shows
        // afterwards can only have come from the QR code.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Activity setup = register(AppHost.loginScreen());

        assertEquals(AppHost.server.url(), AppHost.text(setup, R.id.etServerAddr));
        assertEquals("HMS_1", AppHost.text(setup, R.id.etConnectionID));
        LoginDetails details = Utility.getSession().getLoginDetails();
        assertTrue(details.getAdvanceLogin());
        // Exactly one device row must carry the consumer key that the session holds.
        assertEquals(1, AppHost.server.rows("devices", "consumerKey", details.getConsumerKey()).size());
        String stored = PreferenceManager.getDefaultSharedPreferences(setup).getString("hms.mobile.pref.guest.secretKey", "");
        // The preference must hold the encrypted text, not the secret itself, and decrypting it
        // with the session's keystore utility must give back the secret.
        assertNotEquals(details.getSecretKey(), stored);
        assertEquals(details.getSecretKey(), Utility.getSession().getKeystoreUtility().decryptData(stored));
    }

    private static Activity signInWithAdvancedLogin() throws Exception {
        Activity login = AppHost.loginScreen();
        // Submitting the registered setup returns to the login screen, where MARIA signs in with
        // an empty password.
        register(login).findViewById(R.id.btnSubmit).performClick();
        return AppHost.signIn(login, "MARIA", "");
    }

    @Test
    public void aRegisteredDeviceSignsInWithTheTokenTheServerIssued() throws Exception {
        Activity home = signInWithAdvancedLogin();

        assertEquals(MainActivity.class, home.getClass());
        assertEquals("EMP01", Utility.getSession().getLoginDetails().getEmpCode());
        // The access token the app keeps must be the one the server recorded for MARIA's API
        // session.
        assertEquals(GlobalInfo.getGlobalInfoProperty("apiAccessToken"),
                AppHost.server.rows("apisessions", "usercode", "MARIA").get(0).get("token"));
    }

    @Test
    public void logoutEndsTheAPISessionAndAnEndedSessionReturnsToTheLoginScreen() throws Exception {
        Activity home = signInWithAdvancedLogin();
        home.findViewById(R.id.ibGuestListBtn).performClick();
        Activity rooms = AppHost.next(20000);
        AppHost.settle(); // the list has loaded (a call still on its way when the session ends would time it out)
        // Logging out must reach the login screen within 10 seconds and remove MARIA's session row
        // on the server.
        shadowOf(rooms).clickMenuItem(R.id.menu_logout);
        Activity login = AppHost.next(10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(AppHost.server.rows("apisessions", "usercode", "MARIA").isEmpty());

        // signed in again, the app holds a token the server no longer knows (its session ended there)
        home = AppHost.signIn(login, "MARIA", "");
        // Swaps in a token the server does not know, so the next server call is refused.
        GlobalInfo.setGlobalInfoProperty("apiAccessToken", "ATended");
        home.findViewById(R.id.ibGuestListBtn).performClick();
        // The first screen started is the room list. The refusal then sends the app back to the
        // login screen with the session-timeout command.
        AppHost.next(20000);
        login = AppHost.next(20000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("intent.cmd.sessTimeout", login.getIntent().getStringExtra("intent.action.key"));
    }

    @Test
    public void aCodeWhoseDataMisleadThePatternFinderIsStillRead() throws Exception {
        startRegistration(AppHost.loginScreen());
        // with this port the code's data modules form what the pattern finder takes for one of its patterns
        String text = qrText("HMS_1", "IHHSKA", "http://localhost:33321", "HKREG7");
        // The capture screen's result intent carries the decoded Barcode, and its raw value must
        // match the encoded text character for character.
        Barcode barcode = shadowOf(scan(text)).getResultIntent().getParcelableExtra("Barcode");
        assertEquals(text, barcode.rawValue);
    }

    @Test
    public void blankOrUnknownQRValuesAndARefusedRegistrationAreRejected() throws Exception {
        Activity setup = startRegistration(AppHost.loginScreen());
        // Setup's own scan request is reused as the request intent for each injected result, which
        // skips the camera and the decoding.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = AppHost.server.url();
        // The five cases are a blank host, an unknown app id, a code missing its name and
        // registration code, text that is not JSON, and a registration code the server refuses.
        String[] refused = {
                qrText("HMS_1", "IHHSKA", "", "HKREG7"),
                qrText("HMS_1", "XXHSKA", url, "HKREG7"),
                "{\"ti\":\"HMS_1\",\"ai\":\"IHHSKA\",\"host\":\"" + url + "\"}",
                "not a QR code of the registration",
                qrText("HMS_1", "IHHSKA", url, "NOSUCH"),
        };
        for (String text : refused) {
            Barcode barcode = new Barcode();
            barcode.rawValue = text;
            shadowOf(setup).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
            // The case's text is the assertion message, so a failure names the value that was
            // accepted.
            assertEquals(text, setup.getString(R.string.str_device_registration_failure), AppHost.alertMessage(20000));
        }
        // After every refusal, advanced login must still be off and the server must have no device
        // row for the tenant.
        assertFalse(Utility.getSession().getLoginDetails().getAdvanceLogin());
        assertTrue(AppHost.server.rows("devices", "tenant", "HMS_1").isEmpty());
    }
}
