/*
 * Holds process-wide state for the app: a static reference to itself, lazily created session
 * objects, lists of live activities, and a single inactivity timeout. onCreate registers the
 * instance, sets the debug flag, passes context and session to EAMGenericUtility, copies the
 * database if needed, and creates a main-thread Handler. initTimer stores the timeout and
 * schedules a MyTimerTask. touch and startTimer restart the full countdown, and stopTimer cancels
 * it. When the countdown ends, MyTimerTask posts to the Handler, which opens TimeOutActivity if
 * the app is in the foreground.
 */
package com.branerix.hms.housekeeping;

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
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.eam.VerMisMatch.VersionMisMatchHandler;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.TimeOutActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBAdmin;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.SessionData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HMSMobileApplication extends Application {
   private static final String TAG = HMSMobileApplication.class.getName();
   /**
    * Set by onCreate through setApp and read through getApp. It is null until onCreate has run.
    */
   private static Application mApp = null;
   /**
    * The synchronized getters return these lists themselves rather than copies, so callers change
    * the shared lists directly.
    */
   private final List<HMSBaseActivity> mActivities = new ArrayList();
   private final List<EAMBaseActivity> mEAMActivities = new ArrayList();
   public ConnectionMode connectionMode;
   private Handler handler;
   /**
    * Timeout in milliseconds. Zero turns startTimer and touch into no-ops, and initTimer(0) stops
    * the timer.
    */
   private long millisInFuture;
   private SessionData session = null;
   private EAMSessionData eamSession = null;
   private Timer timer;
   private HMSMobileApplication.MyTimerTask timertask;

   public static synchronized void setApp(Application app) {
      mApp = app;
   }

   protected void attachBaseContext(Context context) {
      super.attachBaseContext(context);
      // Installing here, before onCreate, makes classes in secondary dex files loadable by the
      // time onCreate runs.
      MultiDex.install(context);
   }

   public void clearPassword() {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putString("eam.android.pref.password", "");
      editor.commit();
   }

   public EAMSessionData getEamSession() {
      // The first call caches EAMSessionData.getInstance(). setSession can later replace the
      // cached object.
      if (this.eamSession == null) {
         this.eamSession = EAMSessionData.getInstance();
      }

      return this.eamSession;
   }

   public synchronized List<HMSBaseActivity> getActivities() {
      return this.mActivities;
   }

   public synchronized List<EAMBaseActivity> getEAMActivities() {
      return this.mEAMActivities;
   }

   public SessionData getSession() {
      if (this.session == null) {
         this.session = new SessionData();
      }

      return this.session;
   }

   /**
    * Example: initTimer(300000) with no timer yet schedules one run 300000 ms from now. A second
    * nonzero call while a timer exists takes the reschedule branch. initTimer(0) stores 0 and
    * calls stopTimer.
    */
   public void initTimer(long millisInFuture) {
      long timeout = millisInFuture;
      this.millisInFuture = timeout;
      if (timeout != 0L && this.timer == null) {
         this.timer = new Timer();
         this.timertask = new HMSMobileApplication.MyTimerTask();
         this.timer.schedule(this.timertask, millisInFuture);
      } else if (this.millisInFuture != 0L) {
         Timer oldTimer = this.timer;
         if (oldTimer != null) {
            oldTimer.cancel();
            this.timer.purge();
            // A java.util.Timer cannot accept new tasks once cancelled, so every reschedule builds
            // a new Timer and a new task.
            this.timer = null;
            this.timer = new Timer();
            this.timertask = new HMSMobileApplication.MyTimerTask();
            Timer newTimer = this.timer;
            HMSMobileApplication.MyTimerTask task = this.timertask;
            newTimer.schedule(task, millisInFuture);
         }
      } else {
         this.stopTimer();
      }

   }

   public void setSession(EAMSessionData eamSession) {
      this.eamSession = eamSession;
   }

   public void onCreate() {
      super.onCreate();
      // setApp runs first so that code running later in onCreate can reach the instance through
      // getApp.
      setApp(this);
      GenericUtility.initDefaultLocale();
      Flags.DEBUGMODE = Debug.isDebuggerConnected();
      EAMGenericUtility.initDefaultLocale();
      EAMGenericUtility.setApplicationContext(this.getApplicationContext());
      // getEamSession creates the session on demand, so EAMGenericUtility gets the same object
      // that later getEamSession calls return.
      EAMGenericUtility.setSessionData(this.getEamSession());
      DBAdmin.copyDatabaseIfNeeded(null);
      // onCreate runs on the main thread, so this Handler posts to the main looper. MyTimerTask
      // depends on that to start an activity.
      this.handler = new Handler();
   }

   public void onTerminate() {
      super.onTerminate();
   }

   public void startTimer() {
      // Restarts the whole timeout, however much of the previous countdown had already passed.
      if (this.millisInFuture != 0L) {
         Timer oldTimer = this.timer;
         if (oldTimer != null) {
            oldTimer.cancel();
            this.timer.purge();
         }

         this.timertask = null;
         this.timertask = new HMSMobileApplication.MyTimerTask();
         this.timer = null;
         this.timer = new Timer();
         Timer newTimer = this.timer;
         HMSMobileApplication.MyTimerTask task = this.timertask;
         long delay = this.millisInFuture;
         newTimer.schedule(task, delay);
      }

   }

   public void stopTimer() {
      // The cancelled Timer stays in the field. A later initTimer, startTimer or touch call
      // replaces it.
      Timer currentTimer = this.timer;
      if (currentTimer != null) {
         currentTimer.cancel();
         this.timer.purge();
      }

   }

   /**
    * Called on user activity to push expiry back by the full timeout. It dereferences the timer,
    * so a nonzero initTimer call must come first.
    */
   public void touch() {
      if (this.millisInFuture != 0L) {
         this.timer.cancel();
         this.timer.purge();
         this.timertask = null;
         this.timertask = new HMSMobileApplication.MyTimerTask();
         this.timer = null;
         this.timer = new Timer();
         this.timer.schedule(this.timertask, this.millisInFuture);
      }

   }

   private void updateAndroidSecurityProvider() {
      try {
         ProviderInstaller.installIfNeeded(this);
      } catch (GooglePlayServicesRepairableException e) {
      } catch (GooglePlayServicesNotAvailableException e) {
         Log.e("SecurityException", "Google Play Services not available.");
      }

   }

   public static Application getApp() {
      return mApp;
   }

   // Opens the timeout screen when the session timer expires while the app is in the foreground.
   public class MyTimerTask extends TimerTask {
      public void run() {
         // run executes on the Timer's background thread. Posting hands the activity launch to the
         // main thread.
         HMSMobileApplication.this.handler.post(new Runnable() {
            public void run() {
               // If the app is in the background, expiry does nothing and no new countdown is
               // scheduled.
               if (!Utility.isApplicationBroughtToBackground()) {
                  if (EAMGenericUtility.enableFeatureForVersion("11.4")) {
                     VersionMisMatchHandler.getInstance().stopTimer();
                  }

                  Intent intent = new Intent();
                  intent.setClass(HMSMobileApplication.this, TimeOutActivity.class);
                  // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the
                  // Application context rather than from an activity.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  HMSMobileApplication.this.startActivity(intent);
               }

            }
         });
      }
   }
}
