package com.branerix.hms.housekeeping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, as a device would play it under Robolectric: the device's key store, the launcher, the hand-over
 * from one screen to the next, and a picture of the screen. The app's own classes do the rest.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The replacement housekeeping server (stubs/host/hmsserver), while a test runs. */
    public static hmsserver.HmsServer server;

    /** Starts the replacement server on loopback and points the app's connection settings at it, as Setup stores them. */
    public static void startServer(String property) {
        try {
            server = hmsserver.HmsServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hms.mobile.pref.propertyCode", property)
                .putString("hms.mobile.pref.guest.serverAddress", server.url())
                .commit();
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The replacement EAM server of the hospitality edition (stubs/host/eamserver), while a test runs. */
    public static eamserver.EamServer eamServer;

    /**
     * Starts the replacement EAM server on loopback (users MARIA and ADMIN / Welcome1, tenant EAM_1,
     * organization HOTEL), for an app process that starts afresh (see forgetEamProcess).
     */
    public static void startEamServer() {
        forgetEamProcess();
        try {
            eamServer = eamserver.EamServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stopEamServer() {
        if (eamServer != null) {
            eamServer.stop();
            eamServer = null;
        }
        forgetEamProcess();
    }

    /**
     * The app's EAM side keeps its database connections, its login and the hospitality flag in static
     * fields, which a device's new app process would not have and the next test must not inherit.
     */
    private static void forgetEamProcess() {
        try {
            for (String name : new String[] {"dbUser", "dbBase"}) {
                java.lang.reflect.Field field = com.branerix.hms.housekeeping.eam.dal.DBManager.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(null) != null) {
                    ((com.branerix.hms.housekeeping.eam.dal.DB) field.get(null)).close();
                }
                field.set(null, null);
            }
            java.lang.reflect.Field login = com.branerix.hms.housekeeping.eam.Controller.EAMLoginController.class.getDeclaredField("loginInfo");
            login.setAccessible(true);
            login.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.branerix.hms.housekeeping.eam.config.Flags.IS_EAM_HOSPITALITY_EDITION = false;
        com.branerix.hms.housekeeping.eam.config.Variables.SERV_EAM_VERSION = null;
        com.branerix.hms.housekeeping.eam.config.Variables.SESSION_LIST.clear();
    }

    /**
     * The EAM session that a successful EAM login leaves (EAMLoginController: BCLOGIN saves the user,
     * the first login's BCTERM the server's version, BCCNFG_IPAD its script version), made here because
     * the replacement server's device-licence gate lets no login through: the user's R5LASTLOGIN row
     * (tag 1, current), SVERSN_IPAD in the user's database EAMMobile1.sqlite (which the app made at its
     * start), the session user, the EAM login and its password. The hospitality edition is switched on
     * as Setup's box does. Organization HOTEL, tenant EAM_1, group HSKP.
     */
    public static void eamSession(String user, String password) {
        Application app = RuntimeEnvironment.getApplication();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("eam.android.pref.hospitalityedition", true).commit();
        com.branerix.hms.housekeeping.eam.config.Flags.IS_EAM_HOSPITALITY_EDITION = true;
        try (android.database.sqlite.SQLiteDatabase base = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("EAMMobileBase.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            base.execSQL("DELETE FROM R5LASTLOGIN");
            base.execSQL("INSERT INTO R5LASTLOGIN (LST_USERTAG, LST_USERID, LST_EXTERNALUSERID, LST_ORG, LST_TENANTID, LST_SERVER,"
                    + " LST_SERVEROFFSET, LST_LANG, LST_GROUPSYMBOL, LST_DBNAME, LST_EWSVERSION, LST_CURRENT)"
                    + " VALUES (1, ?, ?, 'HOTEL', 'EAM_1', ?, '0', 'EN', 'HSKP', 'EAMMobile1.sqlite', '11.3.0^7', '1')",
                    new Object[] {user, user, eamServer.url()});
        }
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("EAMMobile1.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("INSERT OR REPLACE INTO R5APPSETTINGS VALUES ('SVERSN_IPAD', '11203')");
        }
        com.branerix.hms.housekeeping.eam.model.EAMUser sessionUser = new com.branerix.hms.housekeeping.eam.model.EAMUser();
        sessionUser.setUserTag("1");
        sessionUser.setId(user);
        sessionUser.setExternUser(user);
        sessionUser.setLoginOrg("HOTEL");
        sessionUser.setTenant("EAM_1");
        sessionUser.setServerURL(eamServer.url());
        sessionUser.setLang("EN");
        sessionUser.setGrp("HSKP");
        sessionUser.setServerOffset(0);
        sessionUser.setServerVersion("11.3.0^7");
        com.branerix.hms.housekeeping.eam.model.EAMSessionData.getInstance().setLogInUser(sessionUser);
        com.branerix.hms.housekeeping.eam.model.EAMLoginInfo login = new com.branerix.hms.housekeeping.eam.model.EAMLoginInfo();
        login.userName = user;
        login.externUser = user;
        login.password = password;
        login.organization = "HOTEL";
        login.tenant = "EAM_1";
        login.server = eamServer.url();
        new com.branerix.hms.housekeeping.eam.Controller.EAMLoginController().setEAMLoginDetails(login);
        com.branerix.hms.housekeeping.utils.GlobalInfo.setEncGlobalInfoProperty("eampassword", password);
        com.branerix.hms.housekeeping.eam.config.Variables.SERV_EAM_VERSION = "11.3.0";
        // the login leaves the app's connection to its base database open (some updates reuse it)
        new com.branerix.hms.housekeeping.eam.dal.DBManager(true);
    }

    /** From the launcher to the login screen. */
    public static Activity loginScreen() {
        installDevice();
        Activity splash = launch();
        touch(splash);
        return next(10000);
    }

    /** Types the user and password on the login screen and signs in; returns the screen the app opens next. */
    public static Activity signIn(Activity login, String user, String password) {
        ((android.widget.EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(20000);
    }

    /** The device's AndroidKeyStore (a stand-in provider from stubs/host). */
    public static void installDevice() {
        keystore.AndroidKeyStoreProvider.install();
    }

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main looper has queued, including what background tasks posted to it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to the timeout) for the app to start another screen, and starts it. */
    public static Activity next(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        long wallEnd = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < wallEnd) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            sleep(50);
        }
        return null;
    }

    /** Waits (up to the timeout) for the app to show an alert (not a progress dialog), closes it as OK does and returns its message, or null. */
    public static String alertMessage(long timeoutMs) {
        long wallEnd = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < wallEnd) {
            idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()) {
                dialog.dismiss();
                return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
            }
            sleep(50);
        }
        return null;
    }

    /** Hands the result of a screen that finished back to the screen that started it for a result, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        idle();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Runs the main looper (and so what the app's background calls post to it) until the condition holds, then once
     * more; fails the test if the condition does not hold within the timeout.
     */
    public static void waitFor(long timeoutMs, java.util.function.BooleanSupplier condition) {
        long wallEnd = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > wallEnd) {
                throw new AssertionError("timed out");
            }
            idle();
            sleep(50);
        }
        idle();
    }

    /** The text that the text view with this id shows on the screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text that the text view with this id under the view shows. */
    public static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the text into the screen's edit field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** The user has allowed the camera and storage, which the screens that take documents and photos ask for. */
    public static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Signs the user in and opens the room's details as the room list does (with the extras it passes for a room
     * without priority clean, masked guest name or non-registered guest), once the server's answer has drawn them.
     */
    public static Activity roomDetails(String user, String room) {
        Activity home = signIn(loginScreen(), user, "Welcome1");
        Intent intent = new Intent(home, com.branerix.hms.housekeeping.activity.RoomDetailsActivity.class);
        intent.putExtra("PARAM_ROOMSELECTED", room);
        intent.putExtra("PARAMETER_ROOM_PRIORITYClEAN", "0");
        intent.putExtra("PARAMETER_ROOM_MASKGUESTNAME", "-");
        intent.putExtra("nrg", "-");
        Activity details = start(intent);
        waitFor(10000, () -> details.findViewById(R.id.workorderList) != null);
        return details;
    }

    /**
     * On the pick list (LOVActivity) that the caller has just started: waits for its rows, picks the row whose first
     * column is the value, hands the choice back to the caller and returns the first column of every row offered.
     */
    public static java.util.List<String> pick(Activity caller, String value) {
        Activity lov = next(10000);
        org.junit.Assert.assertEquals(com.branerix.hms.housekeeping.activity.LOVActivity.class, lov.getClass());
        com.branerix.hms.housekeeping.custom.listview_custom list = lov.findViewById(R.id.lvlovlist);
        waitFor(10000, () -> list.getAdapter() != null && list.getList().size() > 0);
        java.util.List<String> offered = new java.util.ArrayList<>();
        for (String[] row : list.getList()) {
            offered.add(row[0]);
        }
        int row = offered.indexOf(value);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        org.junit.Assert.assertTrue(lov.isFinishing());
        returnResult(lov, caller);
        return offered;
    }

    /**
     * Each test gets new storage directories from Robolectric, but FileProvider keeps the roots it read once per
     * process (a static map): forget them, as a device that starts afresh would not have them.
     */
    public static void freshFileProviderRoots() {
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's background server calls (AsyncTasks) and their follow-ups end, so that none lands in the next test
     * (or in a later step): until no call runs or waits and the main looper has nothing left to run.
     */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long wallEnd = System.currentTimeMillis() + 20000;
        do {
            idle();
            sleep(50);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < wallEnd);
        idle();
    }

    /** A finger on the screen. */
    public static void touch(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsoluteFile();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
