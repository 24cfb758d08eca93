/*
 * Checks the sync that follows a successful EAM login, which the login screen starts by moving on
 * to the housekeeping main screen. The test opens an EAM session through AppHost, seeds two audit
 * rows in the local SQLite file, and hands the login screen an empty EAMNotificationData as a
 * successful EAM login would. It waits for the SYNSTCONN setting to read 1. It then compares the
 * local settings, codes, permissions and organisation rows with the EAM server's data, and checks
 * that the audit rows left the device and reached the server in order.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hospitality edition's sync, run from behind the device-licence gate (AppHost.eamSession). */
@RunWith(RobolectricTestRunner.class)
public class EamSyncTest {
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
        AppHost.startEamServer();
    }

    @After
    public void tearDown() {
        AppHost.settle();
        AppHost.stopEamServer();
        AppHost.stopServer();
    }

    /**
     * Opens the app's local database file by path on every call, so each query sees what the app
     * has committed so far.
     */
    private static SQLiteDatabase userDb() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("EAMMobile1.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns the first column of the first row as text, or null when the query returns no row.
     * The database and cursor are closed after each call.
     */
    private static String value(String sql) {
        try (SQLiteDatabase db = userDb(); Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void theHousekeepingLoginsPermissionReplySyncsTheLocalTablesAndUploadsTheAuditTrail() {
        Activity login = AppHost.loginScreen();
        AppHost.eamSession("MARIA", "Welcome1");
        // Both rows change attribute 7 of the same record, first from R to IP and then from IP to
        // C, so the upload must keep both changes and not only the latest.
        try (SQLiteDatabase db = userDb()) {
            db.execSQL("INSERT INTO R5AUDVALUES (AVA_TABLE, AVA_ATTRIBUTE, AVA_PARENTROWID, AVA_PRIMARYID, AVA_FROM, AVA_TO,"
                    + " AVA_CHANGED, AVA_MODIFIEDBY, AVA_FUNCTION, AVA_USERTAG) VALUES ('R5EVENTS', 7, 1, '1001', 'R', 'IP',"
                    + " '2024-03-01 10:00:00.000', 'MARIA', 'WSJOBS', 1)");
            // the same attribute of the same record changed again before the upload
            db.execSQL("INSERT INTO R5AUDVALUES (AVA_TABLE, AVA_ATTRIBUTE, AVA_PARENTROWID, AVA_PRIMARYID, AVA_FROM, AVA_TO,"
                    + " AVA_CHANGED, AVA_MODIFIEDBY, AVA_FUNCTION, AVA_USERTAG) VALUES ('R5EVENTS', 7, 1, '1001', 'IP', 'C',"
                    + " '2024-03-01 11:00:00.000', 'MARIA', 'WSJOBS', 1)");
        }
        // The housekeeping login after the EAM login takes the user code and password from the
        // session's login details.
        Utility.getSession().getLoginDetails().setUserCode("MARIA");
        Utility.getSession().getLoginDetails().setPassword("Welcome1");
        // what the EAM login tells the login screen when it succeeds: the housekeeping login follows
        ((LoginActivity) login).openMainActivity(new EAMNotificationData());
        assertEquals(MainActivity.class, AppHost.next(20000).getClass());
        // Polls for up to 30 seconds, reopening the database on each check, until SYNSTCONN reads
        // 1. The assertion below then fails with the last value if it never did.
        for (long end = System.currentTimeMillis() + 30000; !"1".equals(value("SELECT AST_VALUE FROM R5APPSETTINGS WHERE AST_NAME = 'SYNSTCONN'"))
                && System.currentTimeMillis() < end; AppHost.sleep(50)) {
            AppHost.idle();
        }
        AppHost.settle();

        assertEquals("1", value("SELECT AST_VALUE FROM R5APPSETTINGS WHERE AST_NAME = 'SYNSTCONN'"));
        assertEquals("11203", value("SELECT CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'SVERSN_IPAD'"));
        assertEquals("1", value("SELECT COUNT(*) FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'TCJOBH_IPHONE' AND CFS_GROUP = '*'"));
        // The local code table must hold as many rows as the server's codes table.
        assertEquals(AppHost.eamServer.query("SELECT COUNT(*) AS N FROM codes").get(0).get("N"), value("SELECT COUNT(*) FROM R5UCODES"));
        // GROUP_CONCAT runs over an inner query ordered by function, so the HSKP group's
        // permissions compare as one string in a fixed order.
        assertEquals("WCDOCW,WCJOBS", value("SELECT GROUP_CONCAT(PRM_FUNCTION) FROM (SELECT PRM_FUNCTION FROM R5PERMISSIONS"
                + " WHERE PRM_GROUP = 'HSKP' ORDER BY 1)"));
        assertEquals("HSKP", value("SELECT UOG_GROUP FROM R5USERORGANIZATION WHERE UOG_USER = 'MARIA' AND UOG_ORG = 'HOTEL'"));
        assertEquals("EMP01", EAMSessionData.getInstance().getLogInUser().getEmployee());
        // No EAM server session is left open after the sync.
        assertTrue(AppHost.eamServer.sessions().isEmpty());

        // The local audit table is empty after the upload, and the server holds the user's two
        // ava_to values in insertion order: IP, then C.
        assertEquals("0", value("SELECT COUNT(*) FROM R5AUDVALUES"));
        assertEquals("IP,C", AppHost.eamServer.query("SELECT LISTAGG(\"VALUE\", ',') WITHIN GROUP (ORDER BY ID) AS V FROM connector"
                + " WHERE DAOCLASS = 'DAOAudvalues' AND NAME = 'ava_to' AND USR_CODE = 'MARIA'").get(0).get("V"));
    }
}
