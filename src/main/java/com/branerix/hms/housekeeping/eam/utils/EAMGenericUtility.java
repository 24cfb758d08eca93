package com.branerix.hms.housekeeping.eam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.dal.DBAdmin;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the EAM screens and services. The helpers shared with the HMS side
 * (isStringBlank, getApplicationContext, getStr_Dt, the cache-file and locale helpers) are
 * inherited from GenericUtility. Session, context and settings are the application's own:
 * nothing is kept here that HMSMobileApplication, EAMUtility or the local database already hold.
 */
public class EAMGenericUtility extends GenericUtility
{
    /**
     * Text written to and read from the local database, e.g. "2024-03-05 14:07:09".
     */
    private static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Date texts parseDate understands: the database forms, the server's "MM/dd/yyyy HH:mm:ss"
     * and the "01/01/1900" of a grid that was never downloaded. Longer forms come first.
     */
    private static final String[] PARSE_DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss.SSS", SQL_DATE_FORMAT,
            "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"};

    /**
     * iOS-style specifiers that Format fills in order: %@, %i, %d, %ld, %lld, %u, %lu.
     */
    private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(@|l{0,2}[diu])");

    /**
     * The context whose resources hold the user's language, set by resetLocalizedStringCache.
     * Null means the application context.
     */
    private static Context localizedContext;

    // ---------------------------------------------------------------- session and context

    public static EAMSessionData getSessionData()
    {
        return EAMUtility.getEamSession();
    }

    public static void setSessionData(EAMSessionData sessionData)
    {
        ((HMSMobileApplication) HMSMobileApplication.getApp()).setSession(sessionData);
    }

    public static EAMUser getSessionUser()
    {
        return getSessionData().getLogInUser();
    }

    public static void setApplicationContext(Context context)
    {
        EAMUtility.sharedContext = context;
    }

    /**
     * The package name, which identifies this app to the server (e.g. for the maps consent).
     */
    public static String getAPPID()
    {
        return getApplicationContext().getPackageName();
    }

    public static String getCurrentUserLanguage()
    {
        return getSessionUser().getLang();
    }

    public static boolean needsUpgrade()
    {
        return DBAdmin.needsUpgrade();
    }

    // ---------------------------------------------------------------- localized text

    /**
     * UI texts are looked up by their English wording, e.g. "Please enter data.". The string
     * resource is named the way Utility.getLocalizedLabel names it: "str_" plus the lower-cased
     * text, with spaces, slashes and dashes as underscores and other signs dropped
     * (":PARAM1 :PARAM2 was saved successfully." gives str_param1_param2_was_saved_successfully).
     * Results are kept in the session's localized strings; a text without a resource comes back
     * as it is.
     */
    public static String getString(String key)
    {
        if (isStringBlank(key))
        {
            return key;
        }
        HashMap<String, String> localizedStrings = getSessionData().getLocalizedStrings();
        String text = localizedStrings.get(key);
        if (text == null)
        {
            text = key;
            Context context = getLocalizedContext();
            String resourceName = "str_" + key.toLowerCase(Locale.US).replaceAll("[ /-]", "_")
                    .replaceAll("[^a-z0-9_]", "");
            int resourceId = context.getResources().getIdentifier(resourceName, "string",
                    context.getPackageName());
            if (resourceId != 0)
            {
                text = context.getResources().getString(resourceId);
            }
            localizedStrings.put(key, text);
        }
        return text;
    }

    /**
     * Reads the resource directly; it must not go through EAMUtility.getString(int), which comes
     * here.
     */
    public static String getString(int resourceId)
    {
        return getLocalizedContext().getResources().getString(resourceId);
    }

    public static String getResourceString(String key)
    {
        return getString(key);
    }

    /**
     * Empties the session's localized strings and reads further texts in the given EAM language
     * (e.g. "EN", "DE"). A blank language keeps the application's own.
     */
    public static void resetLocalizedStringCache(String language)
    {
        getSessionData().setLocalizedStrings(new HashMap<String, String>());
        Context context = getApplicationContext();
        if (isStringBlank(language))
        {
            localizedContext = null;
        }
        else
        {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(language.toLowerCase(Locale.US)));
            localizedContext = context.createConfigurationContext(configuration);
        }
    }

    private static Context getLocalizedContext()
    {
        return localizedContext != null ? localizedContext : getApplicationContext();
    }

    /**
     * Puts the localized text for key into the TextView with the given id under root.
     */
    public static void setLableText(View root, int viewId, String key)
    {
        ((TextView) root.findViewById(viewId)).setText(getString(key));
    }

    public static void setButtonText(View root, int viewId, String key)
    {
        setLableText(root, viewId, key);
    }

    /**
     * Fills ":PARAM1", ":PARAM2", ... with the parameters in order.
     */
    public static String parseMessage(String message, String[] parameters)
    {
        if (message == null || parameters == null)
        {
            return message;
        }
        // From the last one down, so ":PARAM1" does not eat the start of ":PARAM10"
        for (int i = parameters.length; i > 0; i--)
        {
            message = message.replace(":PARAM" + i, String.valueOf(parameters[i - 1]));
        }
        return message;
    }

    /**
     * Fills iOS-style specifiers (%@, %i, %d, %ld ...) with the arguments in order, e.g.
     * Format("select * from %@ where %@ > %ld", "R5EVENTS", "rowid", 5L).
     */
    public static String Format(String format, Object... arguments)
    {
        Matcher matcher = FORMAT_SPECIFIER.matcher(format);
        StringBuffer result = new StringBuffer();
        int index = 0;
        while (matcher.find() && index < arguments.length)
        {
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(arguments[index++])));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    // ---------------------------------------------------------------- strings

    public static boolean isEmptyString(String value)
    {
        return value == null || value.length() == 0;
    }

    public static boolean isStringEqual(String first, String second)
    {
        return Objects.equals(first, second);
    }

    public static boolean equal(String first, String second)
    {
        return isStringEqual(first, second);
    }

    /**
     * Null becomes "", so the value can go into a query parameter.
     */
    public static String getstrfromstrField(String value)
    {
        return value == null ? "" : value;
    }

    public static boolean isNumber(String value)
    {
        if (isStringBlank(value))
        {
            return false;
        }
        try
        {
            Double.parseDouble(value.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static String padRight(String value, int length)
    {
        return String.format("%-" + length + "s", value);
    }

    /**
     * EAM flags are "+" / "-", some records carry "true" / "false". A blank value gives
     * defaultValue.
     */
    public static boolean isFlagValueChecked(String value, boolean defaultValue)
    {
        if (isStringBlank(value))
        {
            return defaultValue;
        }
        return value.equals("+") || value.equalsIgnoreCase("true");
    }

    public static Boolean stringToBool(String value)
    {
        return isFlagValueChecked(value, false);
    }

    /**
     * The EAM form of a flag for a query parameter: "+" or "-".
     */
    public static String stringToEAMBool(String value)
    {
        return isFlagValueChecked(value, false) ? "+" : "-";
    }

    // ---------------------------------------------------------------- versions

    /**
     * True when the connected EAM server's version (Variables.SERV_EAM_VERSION, e.g. "11.3.0")
     * is the given version or later. No known server version gives false.
     */
    public static boolean enableFeatureForVersion(String version)
    {
        return enableFeature(Variables.SERV_EAM_VERSION, version);
    }

    /**
     * "11203" gives 11203.0, "11.2" gives 11.2 and "11.2.3" gives 11.23: the dots after the first
     * are dropped. A blank version gives 0.
     */
    public static double convertVersionToDouble(String version)
    {
        if (isStringBlank(version))
        {
            return 0;
        }
        String value = version.trim();
        int firstDot = value.indexOf('.');
        if (firstDot >= 0)
        {
            value = value.substring(0, firstDot + 1) + value.substring(firstDot + 1).replace(".", "");
        }
        return Double.parseDouble(value);
    }

    /**
     * The GPS location of a work order (EVT_LATITUDE / EVT_LONGITUDE) comes with the 11.0 servers,
     * as the other location features do.
     */
    public static boolean isWOLocationSupported()
    {
        return enableFeatureForVersion("11.0");
    }

    /**
     * The consent upload goes through the model mapping of R5MAPSCONSENT; without the bundled
     * mapping there is no service to send it to.
     */
    public static boolean isMapsConsentWebserviceExists()
    {
        return EAMGenericUtility.class.getResource("/ModelMappings/R5MAPSCONSENT.json") != null;
    }

    /**
     * Layout codes are written for the tablet ("TCJOBR_IPAD"); a phone uses the "_IPHONE" layout
     * of the same screen.
     */
    public static String getScreenId(String screenCode)
    {
        int screenSize = getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenCode != null && screenCode.endsWith("_IPAD")
                && screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            return screenCode.substring(0, screenCode.length() - "_IPAD".length()) + "_IPHONE";
        }
        return screenCode;
    }

    // ---------------------------------------------------------------- local database

    /**
     * First row's column of a parameterised select on the user database, or null.
     */
    private static String getFirstValue(String table, String column, String where, String... whereArgs)
    {
        EAMGridData gridData = new DBManager().getData(table, where, whereArgs);
        if (gridData.fieldValues.size() > 0)
        {
            return gridData.getFieldAsString(column, 0);
        }
        return null;
    }

    /**
     * The R5INSTALL value of an install parameter such as "MOBAUDIT"; "" when it is not set.
     */
    public static String getInstallParameterValue(String parameter)
    {
        String value = getFirstValue("R5INSTALL", "INS_DESC", "INS_CODE = ?", parameter);
        return value == null ? "" : value;
    }

    /**
     * The line-number step of the install parameter (INCRLINO), used for new activity and
     * comment lines.
     */
    public static String getINCRLINO(String parameter)
    {
        return getInstallParameterValue(parameter);
    }

    /**
     * The login organization's value of an organization option such as "CLGROUP"; "" when it is
     * not set.
     */
    public static String getOrganizationsOption(String option)
    {
        String value = getFirstValue("R5ORGANIZATIONOPTIONS", "OPA_DESC", "OPA_CODE = ? AND OPA_ORG = ?",
                option, getSessionUser().getLoginOrg());
        return value == null ? "" : value;
    }

    public static String getAppSetting(String name)
    {
        return getFirstValue("R5APPSETTINGS", "AST_VALUE", "AST_NAME = ?", name);
    }

    public static void setAppSetting(String name, String value)
    {
        DBManager dbManager = new DBManager();
        ContentValues values = new ContentValues();
        values.put("AST_VALUE", value);
        String[] whereArgs = {name};
        if (dbManager.getData("R5APPSETTINGS", "AST_NAME = ?", whereArgs).fieldValues.size() > 0)
        {
            dbManager.updateTable(values, "R5APPSETTINGS", "AST_NAME = ?", whereArgs);
        }
        else
        {
            values.put("AST_NAME", name);
            dbManager.insertTable(values, "R5APPSETTINGS");
        }
    }

    /**
     * The system code (UCO_RCODE) of a user code, e.g. getRCode("EVST", "R") for a status.
     */
    public static String getRCode(String entity, String code)
    {
        return getFirstValue("R5UCODES", "UCO_RCODE", "UCO_RENTITY = ? AND UCO_CODE = ?", entity, code);
    }

    public static String getUCodeDesc(String entity, String code)
    {
        return getFirstValue("R5UCODES", "UCO_DESC", "UCO_RENTITY = ? AND UCO_CODE = ?", entity, code);
    }

    /**
     * The user entity of a system entity such as "EVNT": the ENTP user code whose system code it
     * is (as WorkOrderService.closingComments reads it). Null when there is none.
     */
    public static String getEntity(String systemEntity)
    {
        return getFirstValue("R5UCODES", "UCO_CODE", "UCO_RENTITY = 'ENTP' AND UCO_RCODE = ?", systemEntity);
    }

    /**
     * The local table a model class is stored in: the table of the same name, whatever its case.
     * "" when the database has no such table.
     */
    public static String getTableNameForModel(String modelName)
    {
        String tableName = getFirstValue("sqlite_master", "name", "type = 'table' AND name = ? COLLATE NOCASE",
                modelName);
        return tableName == null ? "" : tableName;
    }

    /**
     * Turns a table key such as "CFS_CODE=X^CFS_GROUP=*" into "CFS_CODE = 'X' AND CFS_GROUP = '*'".
     */
    public static String buildWhereCondition(String tableKey)
    {
        DBManager dbManager = new DBManager();
        StringBuilder condition = new StringBuilder();
        for (String pair : tableKey.split("\\^"))
        {
            int separator = pair.indexOf('=');
            if (condition.length() > 0)
            {
                condition.append(" AND ");
            }
            condition.append(pair.substring(0, separator)).append(" = ")
                    .append(dbManager.sqlSafe(pair.substring(separator + 1)));
        }
        return condition.toString();
    }

    /**
     * Errors of the EAM database layer end the operation: a checked exception is wrapped.
     */
    public static void throwException(Exception exception)
    {
        if (exception instanceof RuntimeException)
        {
            throw (RuntimeException) exception;
        }
        throw new RuntimeException(exception);
    }

    public static byte[] serializeObjectForRollback(RecordData record) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(record);
        out.close();
        return bytes.toByteArray();
    }

    public static Object getObjectFromBytes(byte[] data) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try
        {
            return in.readObject();
        }
        finally
        {
            in.close();
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * As saveFileToAppCache(fileName, data), which adds to the file; without append the file
     * is replaced, e.g. the signature saved under a fixed name.
     */
    public static String saveFileToAppCache(String fileName, byte[] data, boolean append)
    {
        if (!append)
        {
            new File(getApplicationContext().getCacheDir(), fileName).delete();
        }
        return saveFileToAppCache(fileName, data);
    }

    // ---------------------------------------------------------------- dates

    public static Date currentDate()
    {
        return new Date();
    }

    public static Date currentDateOnly()
    {
        return getDateOnly(currentDate());
    }

    /**
     * Now in the login organization: the device time moved by the organization's time zone
     * offset (EAMUser.getServerOffset, hours, from R5ORGANIZATION.ORG_TIMEZONE).
     */
    public static Date currentOrgDate()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, getSessionUser().getServerOffset());
        return calendar.getTime();
    }

    /**
     * True when date lies after the organization's current time.
     */
    public static boolean laterThanOrgDate(Date date)
    {
        return date != null && date.after(currentOrgDate());
    }

    /**
     * True when first lies after second; false when either is missing.
     */
    public static boolean compareDate(Date first, Date second)
    {
        return first != null && second != null && first.after(second);
    }

    /**
     * Seconds from first to second (positive when second is later).
     */
    public static long DiffInDate(Date first, Date second)
    {
        return (second.getTime() - first.getTime()) / 1000;
    }

    /**
     * Calendar days from start to end, both counted: the same day gives 1.
     */
    public static int getNumDaysBtwDates(Date start, Date end)
    {
        long days = Math.round((getDateOnly(end).getTime() - getDateOnly(start).getTime()) / 86400000.0);
        return (int) days + 1;
    }

    public static Date addDate(Date date, String days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, Integer.parseInt(days.trim()));
        return calendar.getTime();
    }

    public static Date getDateOnly(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The database form of a date, "yyyy-MM-dd HH:mm:ss"; null stays null.
     */
    public static String date_SimpleFormat(Date date)
    {
        return date == null ? null : new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * The day alone, "yyyy-MM-dd".
     */
    public static String date_SimpleFormat1(Date date)
    {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Reads the database and server forms of a date (see PARSE_DATE_FORMATS); null when the text
     * is none of them.
     */
    public static Date parseDate(String text)
    {
        if (isStringBlank(text))
        {
            return null;
        }
        String value = text.trim();
        for (String pattern : PARSE_DATE_FORMATS)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length())
            {
                return date;
            }
        }
        return null;
    }

    /**
     * The shown form of a date, as the date pickers write it (medium style of the default
     * locale); getStr_Dt reads it back.
     */
    public static String formateDateMedium(Date date)
    {
        return formatDateDefault(date);
    }

    public static String formateDateTimeMedium(Date date)
    {
        return getDateTimeFormat().format(date);
    }

    public static String getDt_Str(Date date)
    {
        return date == null ? null : formateDateMedium(date);
    }

    public static String getDtTime_Str(Date date)
    {
        return date == null ? null : formateDateTimeMedium(date);
    }

    /**
     * Reads the shown form of a date and time (formateDateTimeMedium); null when it does not
     * match.
     */
    public static Date getStr_DtTime(String text)
    {
        if (isStringBlank(text))
        {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Date date = getDateTimeFormat().parse(text.trim(), position);
        return position.getIndex() == text.trim().length() ? date : null;
    }

    /**
     * A date picked from a list: the list holds database or server forms, the field shows the
     * date-time or the date form.
     */
    public static Date getStr_DtLOV(String text)
    {
        Date date = parseDate(text);
        if (date == null)
        {
            date = getStr_DtTime(text);
        }
        if (date == null)
        {
            date = getStr_Dt(text);
        }
        return date;
    }

    /**
     * A stored date text (database or server form) in its shown form; text that is no date comes
     * back unchanged.
     */
    public static String getDateFormat(String text)
    {
        Date date = parseDate(text);
        return date == null ? text : getDt_Str(date);
    }

    /**
     * A stored date text in the ISO form getStr_Dt reads; text that is no date comes back
     * unchanged.
     */
    public static String dateFormat(String text)
    {
        Date date = parseDate(text);
        return date == null ? text : getISODateStringFromDate(date);
    }

    public static String getTimeString(Date date)
    {
        return date == null ? null : DateFormat.getTimeInstance(DateFormat.SHORT, getDefaultLocale()).format(date);
    }

    /**
     * The difference in seconds between the device clock and the user's time the server reported
     * at login (usr_time); DataSyncUtility.newUpdatedDate subtracts it to get the server's time.
     * Null when the time cannot be read.
     */
    public static String getTimeDiff(String userTime)
    {
        Date serverTime = parseDate(userTime);
        if (serverTime == null)
        {
            return null;
        }
        return String.valueOf((currentDate().getTime() - serverTime.getTime()) / 1000);
    }

    private static DateFormat getDateTimeFormat()
    {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getDefaultLocale());
    }
}
