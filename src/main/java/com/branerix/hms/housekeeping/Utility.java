/*
 * Static helpers shared across the app: app resources and session, alert dialogs, localized
 * labels, app state checks, HTML color rewriting and reflection-based event dispatch. notify and
 * notifyEAM wrap a payload and call a public method on the target named after the enum constant,
 * falling back to ProcessEvent. Lookup and invocation failures are logged rather than rethrown.
 * The static currentActivity and sharedContext fields are shared state that must be set before
 * showAlertBox and getLocalizedLabel use them.
 */
package com.branerix.hms.housekeeping;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.model.SessionData;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Activity used as the owner of dialogs from showAlertBox; DocumentsPanelActivity also reads
     * it when copying camera images, so it must be non-null by then.
     */
    public static HMSBaseActivity currentActivity;
    /**
     * Supplies the package name for resource lookups in getLocalizedLabel; it is set through
     * setSharedContext.
     */
    public static Context sharedContext;

    public static Resources getResources() { return HMSMobileApplication.getApp().getResources(); }

    /**
     * Casts the application object to HMSMobileApplication, so the running app must be that class
     * for the session to be reached.
     */
    public static SessionData getSession() { return ((HMSMobileApplication)HMSMobileApplication.getApp()).getSession(); }

    public static String getString(int resId) {return getResources().getString(resId);}

    /**
     * The OK label is localized, but the dialog title is a fixed string.
     */
    public static void showAlertBox(String msg) {
        String okText = getResources().getString(R.string.str_ok);
        DialogUtility.showAlertDialog(currentActivity, msg, okText, "HMS Housekeeper");
    }

    /**
     * Example: with a task constant named refreshList, a target declaring public void
     * refreshList(NotificationData) receives the payload. getMethod finds only public methods,
     * including inherited ones, and the parameter type must be exactly NotificationData. A null
     * target does nothing.
     */
    public static void notify(Object target, HashMap<String, Object> userInfo, Enum task){
        if (target != null) {
            NotificationData notificationData = new NotificationData();
            notificationData.userInfo = userInfo;
            notificationData.notificationType = task;
            try {
                // The enum constant's name is the method name, so renaming a constant breaks
                // dispatch to its handler without any compile error.
                Method method = target.getClass().getMethod(task.name(), NotificationData.class);
                try {
                    // An exception thrown inside the handler arrives wrapped in
                    // InvocationTargetException and is only logged, so the caller cannot tell that
                    // handling failed.
                    method.invoke(target, notificationData);
                } catch (IllegalArgumentException e) {
                    Logger.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    Logger.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    Logger.printStackTrace(e);
                }
            } catch (NoSuchMethodException e) {
                Logger.log("Notifcation Warning", e.getMessage());
                /*
                 * Try to invoke ProcessEvent method, it doesn't mind task type
                 */
                try {
                    // ProcessEvent is tried only when no task-named method exists, not when that
                    // method exists but throws.
                    Method method = target.getClass().getMethod("ProcessEvent", NotificationData.class);
                    try {
                        method.invoke(target, notificationData);
                    } catch (IllegalArgumentException e1) {
                        Logger.printStackTrace(e1);
                    } catch (IllegalAccessException e1) {
                        Logger.printStackTrace(e1);
                    } catch (InvocationTargetException e1) {
                        Logger.printStackTrace(e1);
                    }
                } catch (NoSuchMethodException e1) {
                    // If neither method exists, the event is dropped after a warning.
                    Logger.log("Notifcation Warning", e1.getMessage());
                }
            }
        }
    }

    /**
     * Another version of the Notify method, to be used with the EAM module. Creates an object of type
     * EAMNotificationData rather than NotificationData.
     */
    public static void notifyEAM(Object target, HashMap<String, Object> userInfo, Enum task){
        // The steps match notify, except that the payload and both lookups use
        // EAMNotificationData.
        if (target != null) {
            EAMNotificationData notificationData = new EAMNotificationData();
            notificationData.userInfo = userInfo;
            notificationData.notificationType = task;
            try {
                // A target that only has a NotificationData handler is not matched here, because
                // getMethod needs the exact EAMNotificationData parameter type.
                Method method = target.getClass().getMethod(task.name(), EAMNotificationData.class);
                try {
                    method.invoke(target, notificationData);
                } catch (IllegalArgumentException e) {
                    Logger.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    Logger.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    Logger.printStackTrace(e);
                }
            } catch (NoSuchMethodException e) {
                Logger.log("Notifcation Warning", e.getMessage());
                /*
                 * Try to invoke ProcessEvent method, it doesn't mind task type
                 */
                try {
                    Method method = target.getClass().getMethod("ProcessEvent", EAMNotificationData.class);
                    try {
                        method.invoke(target, notificationData);
                    } catch (IllegalArgumentException e1) {
                        Logger.printStackTrace(e1);
                    } catch (IllegalAccessException e1) {
                        Logger.printStackTrace(e1);
                    } catch (InvocationTargetException e1) {
                        Logger.printStackTrace(e1);
                    }
                } catch (NoSuchMethodException e1) {
                    Logger.log("Notifcation Warning", e1.getMessage());
                }
            }
        }
    }

    /**
     * Returns the localized string when a matching resource exists; otherwise it returns the input
     * unchanged and logs the name it tried.
     */
    public static String getLocalizedLabel(String msg)
    {
        // Example: "Room Status/Clean." becomes Room_Status/Clean., then Room_Status_Clean., then
        // Room_Status_Clean, then room_status_clean, giving the resource name
        // str_room_status_clean.
        String resName = "str_"+msg.replace(" ", "_").replace("/", "_").replace(".", "").toLowerCase();
        // getIdentifier returns 0 when no resource has that name, which is why the check below is
        // resId > 0. sharedContext must already be set.
        int resId = getResources().getIdentifier(resName, "string", sharedContext.getPackageName());
        if (resId > 0) {
            msg = getString(resId);
        } else {
            Logger.log("Get Resource ID failed", resName + "=" + msg);
        }
        return msg;
    }

    /**
     * True only when the app's own process is not in the foreground; if the process is not listed,
     * it counts as foreground.
     */
    public static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) HMSMobileApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list also falls through and reports false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(HMSMobileApplication.getApp().getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as foreground, so any other importance
                    // level, such as visible, is reported as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * True only when the property parameter HSKPAPPSOCCUPIEDTOVACANT is exactly "Yes",
     * case-sensitive. Absent, empty, "null" or "yes" all give false.
     */
    public static boolean isOccupiedToVacantEnabled() {
        String occupiedToVacantParam = getSession().propertyParams.get("HSKPAPPSOCCUPIEDTOVACANT");
        if(occupiedToVacantParam != null && !occupiedToVacantParam.isEmpty() && !occupiedToVacantParam.equals("null") && occupiedToVacantParam.equals("Yes"))
            return  true;
        else
            return  false;
    }

    /* Find Color WebTag and convert it to HTML HEX color*/
            public static String replaceRGBColorsWithHex(String content) {
                // Group 1 is the whole rgb(...) text, and groups 2 to 4 are the red, green and
                // blue digits; spaces are allowed around each number.
                String pattern = "(rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\))";
                Matcher m = Pattern.compile(pattern).matcher(content);
                // The matcher scans the original string even after content is reassigned below, so
                // a repeated rgb text is found again after it has already been replaced.
                while (m.find()) {
                    // find rgb(x, y, z) format in the text
                    String rgb = m.group(1);
                    System.out.println("Found: "+rgb);
                    String sR = m.group(2);
                    String sG = m.group(3);
                    String sB = m.group(4);
                    System.out.println(" separated r value: "+sR);
                    System.out.println(" separated g value: "+sG);
                    System.out.println(" separated b value: "+sB);
                    // convert string to integer
                    int iR = Integer.parseInt(sR);
                    int iG = Integer.parseInt(sG);
                    int iB = Integer.parseInt(sB);
                    // convert each component to a hex string
                    String hexR = Integer.toHexString(iR);
                    String hexG = Integer.toHexString(iG);
                    String hexB = Integer.toHexString(iB);
                    // Make sure two digits
                    hexR = String.format("%2s", hexR).replace(" ", "0");
                    hexG = String.format("%2s", hexG).replace(" ", "0");
                    hexB = String.format("%2s", hexB).replace(" ", "0");
                    System.out.println(" converted "+sR+" to hex: "+hexR);
                    System.out.println(" converted "+sG+" to hex: "+hexG);
                    System.out.println(" converted "+sB+" to hex:"+hexB);
                    String hex = "#"+hexR+hexG+hexB;
                    System.out.println("  replacing "+rgb+" with "+hex);
                    // Pattern.quote is needed because the parentheses in the matched text are
                    // regex metacharacters. The replacement holds only # and hex digits, so it is
                    // taken literally, and every copy of that exact text is replaced.
                    content = content.replaceAll(Pattern.quote(rgb), hex);
                }

                return content;
            }

    /* Static getter/setters */

    public static Context getSharedContext() { return sharedContext;}

    /**
     * Must be called before getLocalizedLabel, which reads this context's package name.
     */
    public static void setSharedContext(Context context) { sharedContext = context;}
}
