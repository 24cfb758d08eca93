/*
 * Acts as the home screen: it checks whether setup data must be synced and otherwise compares the
 * app's version with the server's, starting location collection and resetting permissions when
 * they match. A background Waiter thread measures idle time from user interactions and opens the
 * login screen after two hours without input, unless advanced login is in use. onResume returns to
 * login when the global logout flag is set. The options menu opens the legend, property messages
 * and settings screens.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.eam.Controller.PermissionsController;
import com.branerix.hms.housekeeping.eam.custom.EAMLocationServices;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.services.DataSyncUtility;
import com.branerix.hms.housekeeping.eam.services.ReachabilityTest;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.lang.reflect.Method;

public class MainActivity extends HMSBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setupControls();
        startWaiter();

        // Runs after startWaiter, so the idle timer is already counting during the sync or version
        // check.
        syncDataIfRequired();
        
    	GenericUtility.setActionBarProp(this,false);
    }
    

    /**
     * The EAM phone utility gets the application context before the sync check; when a sync is
     * required, the version check is not run on this path.
     */
    public void syncDataIfRequired() {
        EAMPhoneUtility.setSharedContext(getApplicationContext());
        if (DataSyncUtility.isSyncRequired()) {
            getSetupData(true);
        } else {
            checkVersionCompatability();
        }
    }
    
    

    public void getSetupData(boolean isClear) {
    	// Only the unreachable-server case is handled here, by showing an alert.
    	if (ReachabilityTest.isEAMServerAvailable() == false) {
            // On this screen: the EAM screen that EAMUtility.showAlertBox uses is not there in the HMS edition.
            showAlertBox(EAMGenericUtility.getString("Lost network connection to the server. Please check connection."));
    	}
    }
    

    private void checkVersionCompatability() {
        // Any progress indicator is hidden before the result is shown.
        showHideProgress(false);

        String sVersion = EAMGenericUtility.getAppSetting("SVERSN_IPAD");
        // A missing or empty server setting counts as version "0", so any positive local version
        // is then treated as newer than the server.
        sVersion = (sVersion == null || sVersion.equals("")) ? "0" : sVersion;

        // CODEVERSION must hold a number: it is parsed with no fallback, so a non-numeric value
        // throws NumberFormatException and a null one throws NullPointerException.
        float localVersion = Float.parseFloat(EAMGenericUtility
                .getAppSetting("CODEVERSION"));
        float serverVersion;
        try {
            serverVersion = Float.parseFloat(sVersion);
        } catch (NumberFormatException e) {
            serverVersion = 0;
        }
        // The comparison uses float values, so "1.10" and "1.1" count as the same version. A server
        // value such as "1.2.3" does not parse and counts as 0.
        if (localVersion == serverVersion) {
            EAMLocationServices.sharedInstance(this).startCollectingLocations(); // start
                                                                                 // collecting
                                                                                 // location
                                                                                 // data
            PermissionsController.Reset(); 

            EAMSessionData eamSession = getApp().getEamSession();
            eamSession.getAction();
            eamSession.getFileType();

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(EAMPhoneUtility
                    .getString(R.string.str_eam_mobile));

           // The message depends on which side is newer: local 3.0 against server 2.0 asks the
           // user to contact an administrator, while local 2.0 against server 3.0 asks to download
           // the recent version.
           String msg = (localVersion > serverVersion) ? EAMPhoneUtility
                    .getString(R.string.str_the_server_url_you_are_trying_to_connect_to_does_not_support_the_current_version_of_infor_eam_mobile_please_contact_your_system_administrator)
                    : EAMPhoneUtility
                            .getString(R.string.str_the_server_url_you_are_trying_to_connect_to_does_not_support_the_current_version_of_infor_eam_mobile_please_download_the_most_recent_version_from_the_apple_appstore);
             // Unequal versions reach here, so this is the local-older case; only then does the
             // dialog get the Upgrade button and refuse to be dismissed by back.
             if (localVersion <= serverVersion) {
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(
                        EAMPhoneUtility.getString(R.string.str_upgrade),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                // Builds a market: URI with this app's own package name and opens
                                // it with a view intent.
                                Uri appUri = Uri
                                        .parse(String
                                                .format("market://details?id=%s",
                                                        getApplicationContext()
                                                                .getPackageName()));
                                Intent marketIntent = new Intent(
                                        Intent.ACTION_VIEW, appUri);

                                startActivity(marketIntent);
                            }
                        });
            }
            alertDialog.setMessage(msg);
            // The OK button is added in both cases and only closes the dialog; location collection
            // is not started.
            alertDialog.setNegativeButton(
                    EAMGenericUtility.getString(R.string.str_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        
        // Logout is signalled through a global flag; it is cleared once the login screen is
        // started, so each logout request is handled once.
        if (Variables.ISLOGOUT) {
            Intent intent;
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("intent.action.currentActivity",
                    "intent.currentactivity.logout");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Variables.ISLOGOUT = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
        case android.R.id.home:
            // The home item is consumed with no action; the return below marks it handled.
            break;

        case R.id.menu_legend:
            intent = new Intent(this, LegendIconListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;

        case R.id.menu_propertyMessages:
            intent = new Intent(this, PropertyMessagesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The list reads its department bundle unconditionally; home has no messages to pass.
            intent.putExtra("PARAMETER_PropertyMessage_DETAIL_Department_Bundle", new Bundle());
            startActivity(intent);
            break;

        case R.id.menu_settings:
            intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;

        default:
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem mi = menu.findItem(R.id.menu_legend);
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_menu_item, null);
        // The Messages action view takes the tap itself, so it is passed on as the room list does.
        final MenuItem messages = menu.findItem(R.id.menu_propertyMessages);
        messages.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(messages);
            }
        });

        return true;
    }

    /**
     * Initialize Controls
     */
    private void setupControls() {
        // Utility gets the application context here, before startWaiter reads the session from
        // Utility in onCreate.
        Utility.setSharedContext(getApplicationContext());
        ImageButton ibGuestList = (ImageButton) findViewById(R.id.ibGuestListBtn);
        ibGuestList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        RoomListActivity.class);
                intent.putExtra("intent.action.key",
                        "intent.action.no.back");
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping only sets a flag: the thread leaves its loop after its current 10 second sleep.
        if(waiter != null){
            waiter.setStop(true);
        }
    }

    //====================================================
    //
    //  Waiter()
    //  startWaiter()
    //  onUserInteraction()
    //  setStop()
    //
    //  Session Time Out
    //====================================================
    private Waiter waiter;
    /**
     * Each user interaction resets the idle clock; waiter is null under advanced login, so nothing
     * is tracked then.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        if(waiter != null){
            waiter.touch();
        }
    }

    /**
     * Session timeout thread: it wakes every 10 seconds and, when the time since the last touch
     * exceeded period milliseconds, opens the login screen with a session-timeout marker.
     */
    private class Waiter extends Thread {

        private final String TAG = Waiter.class.getName();
        private final long period;
        /**
         * lastUsed and stop are volatile because the UI thread writes them while this thread reads
         * them.
         */
        private volatile long lastUsed;
        private volatile boolean stop;

        public Waiter(long period){
            this.period = period;
            this.stop = false;
        }
        public void run(){
            this.touch();
            do{
                // Idle time is taken before the sleep, so a timeout is acted on up to about 20
                // seconds after it passes: with a period of 7,200,000 ms, a check just after that
                // much idle time sees it and the login screen opens 10 seconds later.
                long idle = System.currentTimeMillis()-lastUsed;
                try{
                    Thread.sleep(10000);
                }catch(InterruptedException e){
                    // An interrupt only ends the current sleep early; the loop keeps running until
                    // stop is set.
                    Log.d(TAG, "Waiter interrupted!");
                }
                if(idle>this.period){
                    // Touching here restarts the idle clock, so the login screen is not opened
                    // again on each following 10 second pass.
                    this.touch();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("intent.action.key","intent.cmd.sessTimeout");
                    intent.putExtra("intent.action.currentActivity","intent.currentactivity.sessiontimeout");
                    // REORDER_TO_FRONT brings an existing login activity forward instead of
                    // creating another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }while(!stop);
        }
        public synchronized void touch(){
            lastUsed = System.currentTimeMillis();
        }
        public void setStop(boolean stop){
            this.stop = stop;
        }
    }

    private void startWaiter(){
        // 2*60*60*1000 is 7,200,000 ms. With advanced login no Waiter is created, so the null
        // checks on waiter skip all timeout work.
        if(!Utility.getSession().getLoginDetails().getAdvanceLogin()){
            waiter = new Waiter(2*60*60*1000); // 2 hour session timeout.
            waiter.start();
        }
    }

    @Override
    public void onBackPressed(){
        // The thread is stopped before shutDownApp; the superclass back behaviour is not run.
        if(waiter != null){
            waiter.setStop(true);
        }
        shutDownApp();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
            // The menu is matched by simple class name, and its hidden
            // setOptionalIconsVisible(true) is called by reflection so item icons are shown. A
            // missing method is ignored and the menu opens without icons; any other reflection
            // failure is rethrown as a RuntimeException.
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(NoSuchMethodException e){

                }
                catch(Exception e){
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }


}
