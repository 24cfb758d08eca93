/*
 * Android Application subclass that publishes itself through a static accessor, prepares shared
 * utilities at startup and runs an inactivity timeout. onCreate sets the static instance, debug
 * flag, locale, context, session, database copy and log preferences, then creates the main-thread
 * Handler. The timeout is a one-shot java.util.Timer: initTimer stores the delay and schedules it,
 * startTimer and touch restart the countdown with the stored delay, and stopTimer cancels it. When
 * it fires, MyTimerTask posts to the Handler, which opens TimeOutActivity if the app is in the
 * foreground.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.branerix.hms.housekeeping.eam.VerMisMatch.VersionMisMatchHandler;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.TimeOutActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBAdmin;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EAMAndroidApplication extends Application {
    private static final String TAG = EAMAndroidApplication.class.getName();
    /**
     * Set in onCreate; getApp casts it, so getApp returns null when called before onCreate has
     * run.
     */
    private static Application mApp;
    public ConnectionMode connectionMode;
    /**
     * getActivities returns this list itself, so every caller shares and changes one list; the
     * synchronized getter covers only the return, not later use.
     */
    private final List<EAMBaseActivity> mActivities = new ArrayList<>();
    private EAMSessionData session = null;
    private Timer timer;
    private MyTimerTask timertask;
    /**
     * Timeout delay in milliseconds; 0 means disabled, and startTimer and touch do nothing while
     * it is 0.
     */
    private long millisInFuture;
    /**
     * Created in onCreate on the main thread, so its posts run there; the timer task uses it to
     * leave the Timer's background thread.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so anything called during the rest of onCreate can reach getApp.
        EAMAndroidApplication.setApp(this);

        Flags.DEBUGMODE = Debug.isDebuggerConnected();
        EAMGenericUtility.initDefaultLocale();
        EAMGenericUtility.setApplicationContext(getApplicationContext());
        EAMGenericUtility.setSessionData(getSession());
        DBAdmin.copyDatabaseIfNeeded(null);
        Logger.loadLogPreference();
        this.handler = new Handler();
    }

    /**
     * Installs the Google Play Services security provider, if needed.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static EAMAndroidApplication getApp() {
        return (EAMAndroidApplication) mApp;
    }

    public static synchronized void setApp(Application app) {
        mApp = app;
    }

    public synchronized List<EAMBaseActivity> getActivities() {
        return mActivities;
    }

    //EAM-Session related code
    public EAMSessionData getSession() {
        if (session == null) {
            session = EAMSessionData.getInstance();
        }

        return session;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files are
        // loadable by the time onCreate uses them.
        MultiDex.install(base);
    }

    /**
     * With create false this returns null when no session exists, where getSession() would create
     * one.
     */
    public EAMSessionData getSession(boolean create) {
        if (session == null) {
            if (create) {
                session = EAMSessionData.getInstance();
            }
        }

        return session;
    }

    public void clearPassword() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Overwrites the stored password with an empty string rather than removing the key; commit
        // writes synchronously.
        editor.putString("eam.android.pref.password", "");
        editor.commit();
    }

    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // In the background the expiry is dropped: nothing is shown and no new
                    // countdown starts until startTimer, touch or initTimer is called.
                    if (!EAMUtility.isApplicationBroughtToBackground()) {
                        if (EAMGenericUtility.enableFeatureForVersion("11.4")) {
                            VersionMisMatchHandler.getInstance().stopTimer();
                        }
                        Intent intent = new Intent();
                        intent.setClass(EAMAndroidApplication.this, TimeOutActivity.class);
                        // Needed because startActivity is called on the Application, not on an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once, so each
     * restart builds a new Timer and task. Example: initTimer(300000) opens TimeOutActivity after
     * five minutes unless touch restarts the countdown; initTimer(0) cancels any pending one and
     * disables later restarts.
     */
    public void initTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        if (millisInFuture != 0) {
            if (timer == null) {
                timer = new Timer();
                timertask = new MyTimerTask();
            } else {
                timer.cancel();
                timer.purge();
                timer = null;
                timer = new Timer();
                timertask = new MyTimerTask();
            }
            timer.schedule(timertask, millisInFuture);
        } else {
            stopTimer();
        }
    }

    public void startTimer() {
        if (millisInFuture != 0) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timertask = null;
            timertask = new MyTimerTask();
            timer = null;
            timer = new Timer();
            timer.schedule(timertask, millisInFuture);
        }
    }

    /**
     * Leaves millisInFuture as is, so a later startTimer resumes with the same delay.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Pushes the expiry a full delay past now on each call; relies on initTimer having created the
     * timer first.
     */
    public void touch() {
        if (millisInFuture != 0) {
            timer.cancel();
            timer.purge();
            timertask = null;
            timertask = new MyTimerTask();
            timer = null;
            timer = new Timer();
            timer.schedule(timertask, millisInFuture);
        }
    }

    public void setSession(EAMSessionData session) {
        this.session = session;
    }

}
