/*
 * Shows a splash screen and then opens LoginActivity. On the first launch, tracked by a boolean in
 * the private appPrefs preferences, it deletes the Android Keystore entry under KEY_ALIAS. A
 * background thread then waits up to _splashTime milliseconds, and a touch cuts the wait short by
 * clearing _active, which the thread polls.
 */
package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.utils.SecureDataKeystoreUtility;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SpashActivity extends HMSBaseActivity {
    private static final String FIRST_INSTALL_KEY = "isHouseKeeperAppFirstInstall";
    private static final String PREF_NAME = "appPrefs";
    private static final String KEY_ALIAS = "encryptedkeyalias";
    private static final String ANDROID_KEY_STORE_NAME = "AndroidKeyStore";
    private static final String AES_MODE_M_OR_GREATER = "AES/GCM/NoPadding";
    private static final String AES_MODE_LESS_THAN_M = "AES/ECB/PKCS7Padding";

    private SecureDataKeystoreUtility mSecureDataKeystoreUtility;

    // Set Splash screen duration
    protected boolean  _active = true;
    /**
     * Milliseconds; the thread counts in 100 ms steps, so 5000 allows at most 50 sleeps before
     * moving on.
     */
    protected int  _splashTime = 5000;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // Remove title bar
        this.requestWindowFeature (Window.FEATURE_NO_TITLE);
        // Loading splash screen
        setContentView (R.layout.splash);

        // On first install, delete any key left in the keystore by an earlier installation
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // A missing key reads as true, so only the first launch deletes the keystore entry. The
        // flag is written before the deletion, so a keystore error, rethrown unchecked out of
        // onCreate, is not retried on the next launch.
        boolean mIsFirstInstall = prefs.getBoolean(FIRST_INSTALL_KEY, true);
        if (mIsFirstInstall) {
            prefs.edit().putBoolean(FIRST_INSTALL_KEY, false).apply();
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(KEY_ALIAS);
            } catch (KeyStoreException e) {
                throw new RuntimeException(e);
            } catch (CertificateException e) {
                throw new RuntimeException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            System.out.println("App has been installed before, might be reinstalled.");
        }

        // Thread for displaying the Splash Screen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // waited grows only while _active is true, so after a touch the loop ends at
                    // the next check, within about 100 ms.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // finally runs after a normal end, a touch or an interrupt, so the screen
                    // always closes and moves on to login.
                    finish();
                    goHomePage();
                }
            }
        };
        splashTread.start ();
    }

    @Override
    public boolean onTouchEvent (MotionEvent evt)
    {
        // Only the press itself ends the splash, and every touch event is reported as handled.
        if (evt.getAction () == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }
        return true;
    }
    private void goHomePage() {

        // The extra uses the same key that SetupActivity puts in its result intent, here with the
        // startup value.
        Intent intent = new Intent( this, LoginActivity.class );
        intent.putExtra( "intent.action.currentActivity", "intent.currentactivity.startup");
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity( intent );
    }
}
