/*
 * Phone-side accessors for EAMUtility's static sharedContext and currentActivity fields; they read
 * and write those same base-class fields, so a value set here is what EAMUtility methods such as
 * showAlertBox see.
 */
package com.branerix.hms.housekeeping.eam.utils;

import android.content.Context;

import com.branerix.hms.housekeeping.eam.activity.EAMPhoneBaseActivity;

public class EAMPhoneUtility extends EAMUtility
{
    public static Context getSharedContext()
    {
        return EAMUtility.sharedContext;
    }

    public static void setSharedContext(Context newSharedContext)
    {
        EAMUtility.sharedContext = newSharedContext;
    }

    public static EAMPhoneBaseActivity getCurrentActivity()
    {
        // The cast throws ClassCastException if currentActivity holds an EAMBaseActivity that is
        // not an EAMPhoneBaseActivity; null passes through.
        return (EAMPhoneBaseActivity) EAMUtility.currentActivity;
    }

    public static void setCurrentActivity(EAMPhoneBaseActivity eamPhoneBaseActivity)
    {
        EAMUtility.currentActivity = eamPhoneBaseActivity;
    }
}
