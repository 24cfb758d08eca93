package com.branerix.hms.housekeeping.utils;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.config.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the screens, controllers and services: text checks, server version
 * gates, date conversion and files in the app cache.
 *
 * The server exchanges dates as ISO texts: "yyyy-MM-dd" for a DATE and "yyyy-MM-dd HH:mm:ss" for a
 * DATETIME (anything after the seconds, such as ".000", is ignored when read), and times of day as
 * "HHmm" for the HHMM format.
 */
public class GenericUtility {

    private static final String ISO_DATE = "yyyy-MM-dd";
    private static final String ISO_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO_TIME = "HHmm";
    private static final String FORMAT_DATE = "DATE";
    private static final String FORMAT_SHORTDATETIME = "SHORTDATETIME";
    private static final String FORMAT_HHMM = "HHMM";

    private static final List<String> WEBVIEW_FILE_TYPES = Arrays.asList(
            "htm", "html", "txt", "jpg", "jpeg", "png", "gif", "bmp");

    private static Locale defaultLocale = Locale.getDefault();

    public static boolean isStringBlank(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    public static String blankIfNull(String value) {
        return value == null ? "" : value;
    }

    /** Closes the stream if there is one, ignoring an error on close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Context getApplicationContext() {
        return HMSMobileApplication.getApp();
    }

    /**
     * True when the server build is at or above the build that brought the feature. Versions are
     * compared part by part as numbers, so "2023.05.24" is above "3.8.5" and "3.7.10" above
     * "3.7.8"; a missing part counts as 0. No server version means the feature is off.
     */
    public static Boolean enableFeature(String serverVersion, String featureVersion) {
        if (isStringBlank(serverVersion) || isStringBlank(featureVersion)) {
            return false;
        }
        String[] serverParts = serverVersion.trim().split("\\.");
        String[] featureParts = featureVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(serverParts.length, featureParts.length); i++) {
            int server = i < serverParts.length ? versionPart(serverParts[i]) : 0;
            int feature = i < featureParts.length ? versionPart(featureParts[i]) : 0;
            if (server != feature) {
                return server > feature;
            }
        }
        return true;
    }

    /**
     * A part that is not a number, such as "xx", counts as 0.
     */
    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows or hides the Up button of the activity's action bar.
     */
    public static void setActionBarProp(Activity activity, boolean showUpButton) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showUpButton);
            actionBar.setHomeButtonEnabled(showUpButton);
        }
    }

    /**
     * Reads an ISO text in the given format (DATE, DATETIME, SHORTDATETIME or HHMM). A date-only
     * text read as a DATETIME gives midnight of that day. Returns null for a blank or unreadable
     * text.
     */
    public static Date ISODateStringToDate(String isoDate, String format) {
        if (isStringBlank(isoDate)) {
            return null;
        }
        Date date = parseISODate(isoDate, format);
        if (date == null) {
            Logger.log("GenericUtility", "Unreadable " + format + " date: " + isoDate);
        }
        return date;
    }

    private static Date parseISODate(String isoDate, String format) {
        String value = isoDate.trim().replace('T', ' ');
        Date date;
        if (FORMAT_HHMM.equals(format)) {
            date = parseDate(new SimpleDateFormat(ISO_TIME, Locale.US), value);
        } else if (FORMAT_DATE.equals(format)) {
            date = parseDate(new SimpleDateFormat(ISO_DATE, Locale.US), value);
        } else {
            date = parseDate(new SimpleDateFormat(ISO_DATETIME, Locale.US), value);
            if (date == null) {
                date = parseDate(new SimpleDateFormat(ISO_DATE, Locale.US), value);
            }
        }
        return date;
    }

    private static Date parseDate(DateFormat dateFormat, String value) {
        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shows an ISO text in the device's style: DATE as a medium date, SHORTDATETIME as a short date
     * and time, anything else as a medium date with a short time. Blank or unreadable text gives "".
     */
    public static String ISODateStringToLocalString(String isoDate, String format) {
        Date date = ISODateStringToDate(isoDate, format);
        if (date == null) {
            return "";
        }
        DateFormat dateFormat;
        if (FORMAT_DATE.equals(format)) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getDefaultLocale());
        } else if (FORMAT_SHORTDATETIME.equals(format)) {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getDefaultLocale());
        } else {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getDefaultLocale());
        }
        return dateFormat.format(date);
    }

    /**
     * ISO DATETIME text of the date, as sent to the server.
     */
    public static String getISODateStringFromDate(Date date) {
        return new SimpleDateFormat(ISO_DATETIME, Locale.US).format(date);
    }

    public static String currentDate_SimpleFormat() {
        return getISODateStringFromDate(new Date());
    }

    /**
     * ISO DATE text ("yyyy-MM-dd"), the form the hotel date is kept in, so the two compare as
     * text. A null date gives "".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(ISO_DATE, Locale.US).format(date);
    }

    /**
     * Medium date of the default locale, the form the date fields of the screens show and read.
     */
    public static String formatDateDefault(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, getDefaultLocale()).format(date);
    }

    /**
     * Time of day on a 12-hour clock, for example "02:30 PM". A null date gives "".
     */
    public static String getTimeFromISODateIn12HourFormat(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("hh:mm a", getDefaultLocale()).format(date);
    }

    /**
     * Reads a date text: an ISO DATETIME or DATE text as the models hold it, or else the shown form
     * of formatDateDefault, as the date fields hold it. Returns null for blank or unreadable text.
     */
    public static Date getStr_Dt(String value) {
        if (isStringBlank(value)) {
            return null;
        }
        Date date = parseISODate(value, "DATETIME");
        if (date == null) {
            date = parseDate(DateFormat.getDateInstance(DateFormat.MEDIUM, getDefaultLocale()), value.trim());
        }
        return date;
    }

    /**
     * Drops trailing zeros of a decimal number text: "12.500" gives "12.5", "12.00" gives "12".
     * Blank or non-numeric text is returned unchanged.
     */
    public static String trimmedNumberString(String number) {
        if (isStringBlank(number)) {
            return number;
        }
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Headers for the JSON calls of APIManager. The map may be added to by the caller.
     */
    public static Map<String, String> getDefaultAPIRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    public static Boolean isValidAppID(String appId) {
        return Arrays.asList(Constants.VALID_APPID_CODES).contains(appId);
    }

    /**
     * The permissions the document screens need (camera and storage) that are not yet granted.
     */
    public static ArrayList<String> getPermissionsDenied(Activity activity) {
        ArrayList<String> permissionsDenied = new ArrayList<String>();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsDenied.add(permission);
            }
        }
        return permissionsDenied;
    }

    /**
     * A random positive number as text, used to name new files.
     */
    public static String genarateUniqueNumber() {
        return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }

    /**
     * The absolute path of the file of that name in the app cache, or null if there is none.
     */
    public static String getFileAbsolutePath(String fileName) {
        File file = new File(getApplicationContext().getCacheDir(), fileName);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Appends the bytes to the file of that name in the app cache, creating it if needed, so a
     * document downloaded in chunks builds up chunk by chunk. Returns the file's absolute path, or
     * null if it could not be written.
     */
    public static String saveFileToAppCache(String fileName, byte[] data) {
        File file = new File(getApplicationContext().getCacheDir(), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            return null;
        }
        file.setReadable(true, false);
        return file.getAbsolutePath();
    }

    /**
     * Keeps the device locale at start-up as the locale for showing dates.
     */
    public static void initDefaultLocale() {
        defaultLocale = Locale.getDefault();
    }

    public static Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Web pages, plain text and pictures are shown in the app's WebView; other files go to an
     * outside viewer.
     */
    public static boolean isFileSupportedInWebView(String filePath) {
        return WEBVIEW_FILE_TYPES.contains(getFileExtension(filePath));
    }

    /**
     * The MIME type for the file's extension, or the match-all type when the extension is unknown.
     */
    public static String getMimeType(String filePath) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(filePath));
        return mimeType != null ? mimeType : "*/*";
    }

    private static String getFileExtension(String filePath) {
        int dot = filePath.lastIndexOf('.');
        return dot < 0 ? "" : filePath.substring(dot + 1).toLowerCase(Locale.US);
    }
}
