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
