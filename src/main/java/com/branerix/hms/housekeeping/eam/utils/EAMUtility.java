/*
 * Static helpers for the EAM screens, built around shared static state: the current activity,
 * shared context and current HMS activity sit in public static fields that other code sets. The
 * alert, geocoding and Play Services helpers read currentActivity from there, so it must be set
 * before they are called. Other members reach resources and the session through the application
 * singleton, dispatch notifications by reflection to a method named after an enum constant, and
 * check and request runtime permissions. Once camera permission is granted, they launch the
 * scanner activity.
 */
package com.branerix.hms.housekeeping.eam.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.Address;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.ScannerActivity;
import com.branerix.hms.housekeeping.eam.custom.Geocoder_custom;
import com.branerix.hms.housekeeping.eam.custom.ScannerInputHandler;
import com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EAMUtility
{

    /**
     * Resources come from the application object, not an activity, so this works even when
     * currentActivity is unset.
     */
    public static Resources getResources()
    {
        Resources resources = HMSMobileApplication.getApp().getResources();
        return resources;
    }

    public static Context sharedContext;

    /**
     * Context for showAlertBox, searchLocationByName and its Play Services check; EAMPhoneUtility
     * reads it back with a cast to the phone activity type.
     */
    public static EAMBaseActivity currentActivity;

    public static HMSBaseActivity currentHMSActivity;

    public static EAMSessionData getEamSession()
    {
        return ((HMSMobileApplication) HMSMobileApplication.getApp()).getEamSession();
    }

    public static String getString(int resourceId)
    {
        return EAMGenericUtility.getString(resourceId);
    }

    /**
     * The alert goes through the DialogUtility in the housekeeping utils package, not the eam one,
     * and is attached to currentActivity; text and title are looked up by their English keys.
     */
    public static void showAlertBox(String message)
    {
        String OKstring = EAMGenericUtility.getString("OK");
        String EAMMobileString = EAMGenericUtility.getString("EAM Mobile");
        com.branerix.hms.housekeeping.utils.DialogUtility.showAlertDialog(currentActivity, message, OKstring, EAMMobileString);
    }

    /**
     * Returns null when Play Services are unavailable, when the geocoder finds no match, or when
     * one of the two caught exceptions is thrown; with maxResults 1, the list holds at most one
     * address.
     */
    public static Address searchLocationByName(String searchLocationText)
    {
        Address location = null;
        if (googlePlayServiceAvailable(EAMUtility.currentActivity))
        {
            Geocoder_custom coder = new Geocoder_custom(EAMUtility.currentActivity);
            List<Address> address;

            // Exceptions other than IOException and LimitExceededException are not caught here and
            // propagate to the caller.
            try
            {
                address = coder.getFromLocationName(searchLocationText, 1);

                // The last returned result is kept
                for (int i = 0; i < address.size(); i++)
                {
                    location = address.get(i);
                    location.getAddressLine(1);
                }
            }
            catch (IOException e)
            {
                Logger.printStackTrace(e);
            }
            catch (Geocoder_custom.LimitExceededException e)
            {
                Logger.printStackTrace(e);
            }
        }
        return location;
    }

    public static Boolean googlePlayServiceAvailable(Activity currentActivity)
    {
        return checkGooglePlaySevices(currentActivity);
    }

    /**
     * Any status other than SUCCESS, such as missing, disabled or out of date, gives false unless
     * the model check below matches.
     */
    public static boolean checkGooglePlaySevices(Activity currentActivity)
    {
        String build = Build.MODEL;
        int googlePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity);

        if (googlePlayServices != ConnectionResult.SUCCESS)
        {
            // The emulator counts as having the services
            if (!EAMGenericUtility.isStringBlank(build) && build.equals("google_sdk"))
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Dispatches by reflection: for a notification constant named X, it calls the public method
     * X(EAMNotificationData) on instanceToCall, or ProcessEvent(EAMNotificationData) if X is
     * absent; if neither exists, only a warning is logged. getMethod finds public methods only,
     * inherited ones included. A null instanceToCall does nothing, while a null type throws at
     * name().
     */
    public static void notify(Object instanceToCall, HashMap<String, Object> userInfo,
                              Enum<?> noteficationType)
    {
        if (instanceToCall != null)
        {
            EAMNotificationData notificationData = new EAMNotificationData();
            notificationData.userInfo = userInfo;
            notificationData.notificationType = noteficationType;

            Method aMethod;
            try
            {
                aMethod = instanceToCall.getClass().getMethod(noteficationType.name(),
                        EAMNotificationData.class);
                try
                {
                    // Exceptions thrown inside the target arrive wrapped in
                    // InvocationTargetException and are logged, not rethrown.
                    aMethod.invoke(instanceToCall, notificationData);
                }
                catch (IllegalArgumentException e)
                {
                    Logger.printStackTrace(e);
                }
                catch (IllegalAccessException e)
                {
                    Logger.printStackTrace(e);
                }
                catch (InvocationTargetException e)
                {
                    Logger.printStackTrace(e);
                }
            }
            catch (NoSuchMethodException e1)
            {
                Logger.log("Notifcation Warning", e1.getMessage());
                // Fall back to the generic event handler
                try
                {
                    aMethod = instanceToCall.getClass().getMethod(
                            "ProcessEvent",
                            EAMNotificationData.class);
                    try
                    {
                        aMethod.invoke(instanceToCall, notificationData);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Logger.printStackTrace(e);
                    }
                    catch (IllegalAccessException e)
                    {
                        Logger.printStackTrace(e);
                    }
                    catch (InvocationTargetException e)
                    {
                        Logger.printStackTrace(e);
                    }
                }
                catch (NoSuchMethodException e)
                {
                    Logger.log("Notifcation Warning", e.getMessage());
                }
            }
        }
    }

    /**
     * True only when the app's own process is not in the foreground; if the process is not listed,
     * it counts as foreground.
     */
    public static boolean isApplicationBroughtToBackground()
    {
        ActivityManager am = (ActivityManager) HMSMobileApplication.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null)
        {
            for (ActivityManager.RunningAppProcessInfo process : processes)
            {
                // Matches a process whose name equals the package name, so only the app's default
                // process is checked.
                if (process.processName.equals(
                        HMSMobileApplication.getApp().getPackageName()))
                {
                    // Any importance other than foreground, such as visible or service, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if CAMERA is already granted; otherwise it returns false at once and starts an
     * asynchronous request with code 1. The answer arrives in the activity's
     * onRequestPermissionsResult, where showCameraPermissionMessage can open the scanner. Unlike
     * the fragment overload, there is no SDK-level check.
     */
    public static Boolean hasCameraPermission(Activity activity)
    {
        Boolean authorized = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            authorized = false;
            ActivityCompat.requestPermissions((Activity) activity,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
        return authorized;
    }

    /**
     * Below API 23 it returns true without checking, since runtime permissions begin at 23.
     * Otherwise it asks through the fragment, so the answer goes to the fragment's
     * onRequestPermissionsResult.
     */
    public static Boolean hasCameraPermission(EAMBaseFragment fragment)
    {
        Boolean authorized = true;
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ContextCompat.checkSelfPermission(fragment.getContext(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Permission is not granted
                authorized = false;
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
        return authorized;
    }

    /**
     * Collects each missing storage permission and requests them together with code 1; false means
     * only that read access is missing. Example: write missing, read granted gives a request for
     * write alone and returns true; both missing gives one request for both and returns false.
     */
    public static Boolean hasAllRequiredPermissions(Activity activity)
    {
        Boolean authorized = true;
        ArrayList<String> requiredAndroidPermissions = new ArrayList<>();
        boolean hasWriteExternalStorage = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
        // A missing write permission is requested but does not affect the result
        if (!hasWriteExternalStorage)
        {
            requiredAndroidPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean hasReadExternalStoragee = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
        if (!hasReadExternalStoragee)
        {
            requiredAndroidPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            authorized = false;
        }

        if (requiredAndroidPermissions.size() > 0)
        {
            // Copies the list into the String array that requestPermissions takes.
            String[] permissions = new String[requiredAndroidPermissions.size()];
            for(int i = 0; i<requiredAndroidPermissions.size(); i++)
            {
                permissions[i] = requiredAndroidPermissions.get(i);
            }
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    1);
        }
        return authorized;
    }

    /**
     * Shows a single alert at the first result that is not granted and then stops, so several
     * denials yield one message; an empty array shows nothing.
     */
    public static void showAllRequiredPermissionsMessage(int[] grantResults)
    {
        for(int i=0; i< grantResults.length; i++)
        {
            if(!(grantResults[i] == PackageManager.PERMISSION_GRANTED))
            {
                EAMUtility.showAlertBox(EAMGenericUtility.getString("Please approve all required android permissions else app will not work properly."));
                return;
            }
        }
    }

    /**
     * Reads only the first result, matching the single CAMERA request made by hasCameraPermission.
     * An empty array does nothing, and a grant opens the scanner at once.
     */
    public static void showCameraPermissionMessage(int[] grantResults, Activity activity, ScannerInputHandler uiControl)
    {
        if(grantResults.length > 0)
        {
            if(!(grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                EAMUtility.showAlertBox(EAMGenericUtility.getString("Please approve camera permissions to open camera."));
                return;
            }
            EAMUtility.showCamera(activity, uiControl);
        }
    }

    /**
     * Does nothing on a device with no cameras. The delegate goes through a static field on
     * ScannerActivity, not the intent, so it is set before the activity starts and replaced by
     * each later call.
     */
    public static void showCamera(Activity eamBaseActivity, ScannerInputHandler scannerDelegate)
    {
        if(Integer.valueOf(Camera.getNumberOfCameras()) > 0)
        {
            ScannerActivity.mDelegate = scannerDelegate;

            Intent intent = new Intent(eamBaseActivity, ScannerActivity.class);

            // With CLEAR_TOP, if a ScannerActivity is already in the task, the activities above it
            // are closed instead of another being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            eamBaseActivity.startActivity(intent);
        }
    }

    /**
     * Asks the package manager for the Maps package with flags 0; NameNotFoundException is read as
     * not installed.
     */
    public static boolean isGoogleMapsInstalled()
    {

        try
        {
            EAMGenericUtility.getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
