/*
 * Locates, creates and versions the app's SQLCipher-style database files: one shared base database
 * and one per-user database whose file name is read from the base database. Path helpers build
 * locations under the app's databases directory. getValue opens a short-lived DB to read single
 * settings. copyDatabaseIfNeeded, which DBManager calls before opening the user connection, makes
 * sure the base file exists first. It then either replaces the user file with a fresh copy or adds
 * a base-table column and hands off to UpgradeMobile, depending on the stored DBVERSION and the
 * DBVERSION in the app's manifest metadata.
 */
package com.branerix.hms.housekeeping.eam.dal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.branerix.hms.housekeeping.eam.services.UpgradeMobile;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.File;
import java.io.IOException;

public class DBAdmin {

    /**
     * Stored database versions below this value are replaced with a fresh copy instead of being
     * upgraded.
     */
    private static final int APP_VERSION_11102 = 11102;

    public static String BASE_DB_NAME = "EAMMobileBase.sqlite";

    public static String getDatabasePath() {
        String fileDir = EAMGenericUtility.getApplicationContext().getFilesDir().getPath();
        // Replaces the last path segment of the files directory. Example: "/data/data/pkg/files"
        // becomes "/data/data/pkg" plus "/databases/".
        return fileDir.substring(0, fileDir.lastIndexOf("/")) + "/databases/";
    }

    public static String getDBPath() {
        // getCurrentDBName opens the base database, so the base file must already exist when this
        // is called.
        return getDatabasePath() + getCurrentDBName();
    }

    public static String getDBPathBase() {
        return getDatabasePath() + BASE_DB_NAME;
    }

    /**
     * return with the DBVERSION which exists on the specific path (database location)
     *
     * @param path
     * @return DB version number, or CODEVERSION if DBVERSION is missing. If the path doesn't exist, a folder is
     * created there and null is returned.
     */
    public static String getDBVersionInPath(String path) {
        String dbVersion = null;
        File folder = new File(path);
        if (folder.exists()) {
            // Each lookup opens and closes its own connection to the file at path.
            dbVersion = getValue(path, "select AST_VALUE from r5appsettings where ast_name = 'DBVERSION'");
            if (dbVersion == null) {
                dbVersion = getValue(path, "select AST_VALUE from r5appsettings where ast_name = 'CODEVERSION'");
            }
        } else {
            folder.mkdir();
        }
        return dbVersion;
    }

    /**
     * runs the query on the database at the given path
     *
     * @param query
     * @return first column of the first row, or null if the query returns no rows
     */
    private static String getValue(String path, String query) {
        String value = null;
        // Every call builds and closes a separate DB on the given path; nothing is cached between
        // calls.
        DB db = new DB(EAMGenericUtility.getApplicationContext(), path);
        db.open(path);
        Cursor c = db.select(query);
        c.moveToFirst();
        // After moveToFirst on an empty result the cursor is already past the end, so value stays
        // null.
        if (!c.isAfterLast()) {
            value = c.getString(0);
        }
        c.close();
        db.close();
        return value;

    }

    public static void copyBaseDatabaseIfNeeded() {
        // Checking EAMMobileBase database in the system and creating it if not exists

        String pathBase = getDBPathBase();

        File f = new File(pathBase);

        // An existing base file is never replaced here; on an IOException the partial file is
        // removed and the failure is passed on to the caller.
        if (!f.exists()) {
            SQLiteHelper sqLiteHelper = new SQLiteHelper(EAMGenericUtility.getApplicationContext(), pathBase);
            try {
                // The order is fixed: open the helper's writable database, copy the bundled file
                // named BASE_DB_NAME to pathBase, then encrypt it with DB_PASSWORD.
                sqLiteHelper.getWritableDatabase();
                sqLiteHelper.copyDataBase(DBAdmin.BASE_DB_NAME, pathBase);
                sqLiteHelper.encrypt(DBAdmin.BASE_DB_NAME, SQLiteHelper.DB_PASSWORD);

            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
                throw new RuntimeException(e);
            }
        }

    }

    public static void executeScript(String script) {
    }


    public static void copyDatabaseIfNeeded(String path) {
        copyBaseDatabaseIfNeeded();

        if (EAMGenericUtility.isStringBlank(path)) {
            // A blank path falls back to the current user's database path, which itself is read
            // from the base database.
            path = getDBPath();
        }

        String dbVersion = getDBVersionInPath(path);
        int intDbVersion = 0;
        if (dbVersion != null) {
            // A missing version is treated as 0 and routed to a full copy below.
            intDbVersion = Integer.valueOf(dbVersion);
        }
        int currentBundleVersion = Integer.valueOf(getBundleVersion());

        // Example: no file, or a stored version of 11050, means the user file is deleted and
        // recopied. A stored 11102 or higher keeps the user's data and goes to the upgrade branch.
        if (dbVersion == null || intDbVersion < APP_VERSION_11102) {
            Log.d("DB Upgrade", "The Current DBVersion is less than 11102 or no database, the latest database is being copied.");
            copyDatabase(path);
        } else {
            // Example: stored 11150 with bundle 11300 runs the ALTER on the base database. Stored
            // 11300 with bundle 11300 skips it, but UpgradeMobile is still called below.
            if (currentBundleVersion > intDbVersion && currentBundleVersion >= 11203) {
                DB db = new DB(EAMGenericUtility.getApplicationContext(), DBAdmin.getDBPathBase());
                db.open(DBAdmin.getDBPathBase());
                try {
                    db.execSQL("ALTER TABLE R5LASTLOGIN ADD LST_EXTERNALUSERID NVARCHAR(40)");
                } catch (Exception e) {
                    // the column exists
                } finally {
                    db.close();
                }

            }
            // Receives the app's version first and the stored version second.
            UpgradeMobile.upgradeDatabase(currentBundleVersion, intDbVersion, path);
        }
    }

    public static boolean needsUpgrade() {
        return false;
    }

    private static void copyDatabase(String path) {
        File file = new File(path);
        // Any existing user file is removed first, so the copy always starts from the bundled
        // "EAMMobile.sqlite".
        if (file.exists()) {
            file.delete();
        }

        SQLiteHelper sqLiteHelper = new SQLiteHelper(EAMGenericUtility.getApplicationContext(), path);
        try {
            sqLiteHelper.getWritableDatabase();
            sqLiteHelper.copyDataBase("EAMMobile.sqlite", path);
            // Encryption is given the bare file name taken from path, not the full path.
            sqLiteHelper.encrypt(getDBName(path), SQLiteHelper.DB_PASSWORD);

        } catch (IOException e) {
            Logger.printStackTrace(e);
            // On a failed copy the partial file is deleted and the error is rethrown unchecked.
            file.delete();
            throw new RuntimeException(e);
        }
    }

    private static String getDBName(String path) {
        // Example: "/x/databases/EAMMobile4.sqlite" gives "EAMMobile4.sqlite". A path without "/"
        // is returned whole, because lastIndexOf gives -1.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static String getBundleVersion() {
        Context ctx = EAMGenericUtility.getApplicationContext();
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final Bundle metaData = appInfo != null ? appInfo.metaData : null;

        // Bundle.getInt returns 0 for a missing key, so absent metadata entries yield "0". Missing
        // metadata as a whole yields "".
        return metaData != null ? String.valueOf(metaData.getInt("DBVERSION")) : "";
    }

    public static void upgradeDatabase() {
    }

    public static void upgradeUserDatabase(int ver1, int ver2, String dbLocation) {


    }

    public static String getCurrentDBName() {
        // The row marked lst_current = '1' in the base r5lastlogin table names the active user's
        // file.
        String currentDBname = getValue(getDBPathBase(), "select LST_DBNAME  from r5lastlogin where lst_current = '1' ");
        if (currentDBname == null) {
            // With no current row, a new name is built. Example: a highest LST_USERTAG of 3 gives
            // "EAMMobile4.sqlite".
            currentDBname = (String.format("EAMMobile%s.sqlite", getNewUserTag()));
        }
        return currentDBname;
    }

    public static String getNewUserTag() {
        // On an empty table, ifnull turns the null max into 0, so the first tag is "1".
        String current = getValue(getDBPathBase(), "select ifnull(max(LST_USERTAG) ,0) + 1 as LST_USERTAG from r5lastlogin");
        return current;
    }
}
