/*
 * Runs a device sync as a chain of asynchronous callbacks. syncData downloads the sync
 * configuration, DataSync reports to dataSyncOnComplete, and any server sessions in
 * Variables.SESSION_LIST are terminated before onSyncComplete picks the next step. The
 * downloadSyncConfig flag tells that handler which download phase just finished. After the config
 * phase it routes to the config screen, the upload or the data download; after the data phase it
 * saves the user, resets timers and the string cache, refreshes consent and checks versions.
 * DataUpload's completion continues to a download only for a full sync.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.content.Intent;

import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.controller.LoginController;
import com.branerix.hms.housekeeping.eam.VerMisMatch.IVersionMismatchCallbackDelegate;
import com.branerix.hms.housekeeping.eam.VerMisMatch.VersionMisMatchHandler;
import com.branerix.hms.housekeeping.eam.activity.SyncConfigActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.DataUpload;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.services.AuditTrailUploadService;
import com.branerix.hms.housekeeping.eam.services.DataSync;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.ExecuteMethodInBackground;
import com.branerix.hms.housekeeping.eam.services.IExecuteMethodInBackground;
import com.branerix.hms.housekeeping.eam.services.UpgradeMobile;
import com.branerix.hms.housekeeping.eam.services.UploadHelper;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.eam.utils.SQLUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;

import java.util.ArrayList;
import java.util.Date;

public class SyncController implements DataSync.DataSyncEventHandler, EAMQueryEventHandler, DataUpload.DataUploadEventHandler, SyncConfigActivity.SyncProcessEventHandler, IExecuteMethodInBackground, IVersionMismatchCallbackDelegate {


    /**
     * Status from the last DataSync completion, kept while session termination delays
     * onSyncComplete.
     */
    private DataSync.SyncStatus vSyncStatus;
    /**
     * Static, so this count of terminated sessions is shared by every SyncController instance;
     * QueryOnComplete resets it to zero once it matches the size of SESSION_LIST.
     */
    private static int vSessionCount;
    /**
     * Set by syncData; when false, upload completion ends the sync without any further download.
     */
    private boolean fullSync;
    private EAMSessionData mSession;
    private EAMUser mUsr;
    /**
     * Receiver of the SetTimer, CancelTimer and GetServerScriptVersion notifications sent through
     * Utility.notify.
     */
    public Object delegate;
    private SyncConfigActivity syncActivity = null;
    private EAMLoginController loginController = null;
    /**
     * True while the sync configuration download is in flight, false during the data download;
     * onSyncComplete branches on it to know which phase finished.
     */
    private boolean downloadSyncConfig;
    /**
     * Set to 1 for the config download and to the count DataSync reports for the data download.
     */
    private int downloadCount = 0;

    /**
     * With nothing queued it skips DataUpload and calls dataUploadOnComplete(true) directly, so
     * the follow-up download logic runs the same way in both cases.
     */
    private void uploadData() {
        DataUpload upload = new DataUpload();
        upload.delegate = this;
        if (UploadHelper.getUploadCount() > 0) {
            upload.uploadData(true);
        } else {
            dataUploadOnComplete(true);
        }
    }

    /**
     * First phase; the delegate is set before the request so DataSync's completion comes back to
     * dataSyncOnComplete with the phase flag already true.
     */
    private void downloadSyncConfig() {
        DataSync dataSync = new DataSync();
        downloadCount = 1;
        dataSync.delegate = this;
        downloadSyncConfig = true;
        dataSync.downloadSyncConfig();
    }

    /**
     * Second phase: clears the phase flag so the next onSyncComplete takes the data-download
     * branch.
     */
    private void downloadData() {
        DataSync dataSync = new DataSync();
        downloadCount = dataSync.downloadCount();
        EAMGenericUtility.getString("Downloading data...");
        dataSync.delegate = this;
        downloadSyncConfig = false;
        dataSync.prepareMobileDownloading();
    }

    /**
     * Notification entry point that starts with the upload step instead of the config download.
     */
    public void openMainActivity(EAMNotificationData notification) {
        uploadData();
    }


    public void ShowMsg(EAMNotificationData notification) {
        String msg = (String) notification.userInfo.get("MSG");
    }

    /**
     * Stores the full-sync flag and the session's logged-in user, which
     * setPreferenceandSessionInformation later updates, then starts the config download.
     */
    public void syncData(boolean fullSync) {

        this.fullSync = fullSync;
        mSession = EAMUtility.getEamSession();
        mUsr = mSession.getLogInUser();
        downloadSyncConfig();

    }

    public void SetTimer(EAMNotificationData notification) {
        Utility.notify(this.delegate, null, LoginController.NotificationType.SetTimer);
    }

    /**
     * Boolean.parseBoolean yields false for a missing setting or any value other than "true" in
     * any case, so the config screen keeps showing until the flag is saved.
     */
    private Boolean checkSyncConfigDisplayed() {
        Boolean blnDisplayed = false;
        blnDisplayed = Boolean.parseBoolean(EAMGenericUtility.getAppSetting("SYNCONFIGDISPLAYED"));
        return blnDisplayed;
    }

    private void setSyncConfigDisplayed(Boolean aDisplayed) {
        EAMGenericUtility.setAppSetting("SYNCONFIGDISPLAYED", aDisplayed.toString());
    }

    /**
     * SyncConfigActivity is created by Android from the intent, so the callback target and login
     * group go through its static fields before the start; the result comes back through
     * syncConfigSaved or syncConfigCanceled.
     */
    private void showSyncConfigScreen() {
        syncActivity = new SyncConfigActivity();
        SyncConfigActivity.syncProcessDelegate = this;
        SyncConfigActivity.loginGroup = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
        Intent intent = new Intent(EAMUtility.currentHMSActivity, SyncConfigActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Utility.currentActivity.startActivity(intent);
    }


    /**
     * In disconnected mode the screen is marked as shown, so the next config pass goes straight to
     * downloadData; the sync then continues with the upload.
     */
    @Override
    public void syncConfigSaved() {
        downloadSyncConfig = false;
        SyncConfigActivity.syncProcessDelegate = null;
        syncActivity = null;
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            setSyncConfigDisplayed(true);
        }
        uploadData();
    }


    /**
     * Cancelling ends the sync: no upload or download follows, and the static delegate is cleared
     * so the activity no longer calls back here.
     */
    @Override
    public void syncConfigCanceled() {
        downloadSyncConfig = false;
        SyncConfigActivity.syncProcessDelegate = null;
    }

    private void upload(Boolean fullSync) {
        DataUpload upload = new DataUpload();
    }

    /**
     * Only when an upgrade is needed: the screen config is always upgraded then, and the sync
     * config data only when upgradeSyncConfig returns true.
     */
    private void upgradeScript() {
        if (EAMGenericUtility.needsUpgrade()) {
            UpgradeMobile.upgradeScreenConfig();
            if (UpgradeMobile.upgradeSyncConfig()) {
                SyncConfigDataController configDataController = new SyncConfigDataController();
                configDataController.runSyncConfigUpgrade();
            }
        }
    }


    /**
     * Completion is delayed until every listed server session is terminated. With no session to
     * terminate the sync completes at once.
     */
    @Override
    public void dataSyncOnComplete(DataSync.SyncStatus aSyncStatus) {
        // Stored before branching because onSyncComplete may run later, from QueryOnComplete.
        vSyncStatus = aSyncStatus;
        if (Variables.SESSION_LIST.isEmpty())
            onSyncComplete();
        else
            terminateSessions(Variables.SESSION_LIST);
    }

    /**
     * Called once per download phase. Example, a first full sync in disconnected mode: the config
     * pass finds the screen never shown and opens it; after save and upload the config pass
     * repeats, now goes to downloadData, and the next call takes the data branch.
     */
    private void onSyncComplete() {
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {

            // Config phase in disconnected mode: the first sync shows the config screen, later
            // ones cancel the timer and download data.
            if (downloadSyncConfig) {
                AuditTrailUploadService.getInstance().startAuditTrailUploadProcess();
                upgradeScript();
                if (!checkSyncConfigDisplayed()) {
                    showSyncConfigScreen();
                } else {
                    Utility.notify(this.delegate, null, LoginController.NotificationType.CancelTimer);
                    downloadSyncConfig = false;
                    downloadData();
                }
            } else {
                // Data phase: persist the user, then restart the timer and ask for the server
                // script version.
                setPreferenceandSessionInformation();

                Utility.notify(this.delegate, null, LoginController.NotificationType.SetTimer);
                Utility.notify(this.delegate, null, LoginController.NotificationType.GetServerScriptVersion);

                // The version check runs only when the feature for 11.4 is enabled; success starts
                // the mismatch timer through callbackdelegateSuccessMethod.
                if (EAMGenericUtility.enableFeatureForVersion("11.4")) {
                    VersionMisMatchHandler.getInstance().mIVersionMismatchCallbackDelegate = this;
                    VersionMisMatchHandler.getInstance().getVersionDetails();
                }
            }
            // Runs after either phase in disconnected mode, whenever the prepare-download web
            // service was used and left a session id.
            if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS == true && !EAMGenericUtility.isStringBlank(Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID)) {
                DataSync dataSync = new DataSync();
                dataSync.afterDownloadCompleted(Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID);
            }
            // The cache reset runs off the UI thread; onPostMethodExecution then receives
            // notifysetConsentFlag and refreshes the consent flag.
            ExecuteMethodInBackground backgroundMethod = new ExecuteMethodInBackground();
            backgroundMethod.mOnPostExecutionDelegate = this;
            backgroundMethod.execute(this, "resetLocalizedStringCache", LoginController.NotificationType.notifysetConsentFlag);
        } else {
            // Connected mode skips the config screen; queued uploads go first, otherwise the data
            // download starts at once.
            if (downloadSyncConfig) {
                AuditTrailUploadService.getInstance().startAuditTrailUploadProcess();
                upgradeScript();
                Utility.notify(this.delegate, null, LoginController.NotificationType.CancelTimer);
                downloadSyncConfig = false;
                if (UploadHelper.getUploadCount() > 0) {
                    // The upload's completion restarts at the config download only for a full
                    // sync with nothing left queued. That pass then calls downloadData.
                    uploadData();
                } else {
                    downloadData();
                }
            } else {
                setPreferenceandSessionInformation();

                // Here the post-execution type is notifyObserverRefreshSetTimer, which also
                // restarts the timer after the consent check.
                ExecuteMethodInBackground backgroundMethod = new ExecuteMethodInBackground();
                backgroundMethod.mOnPostExecutionDelegate = this;
                backgroundMethod.execute(this, "resetLocalizedStringCache", LoginController.NotificationType.notifyObserverRefreshSetTimer);


                if (EAMGenericUtility.enableFeatureForVersion("11.4")) {
                    VersionMisMatchHandler.getInstance().mIVersionMismatchCallbackDelegate = this;
                    VersionMisMatchHandler.getInstance().getVersionDetails();
                }
            }
        }
    }

    /**
     * Named as a string in the background executions in onSyncComplete, so renaming it breaks
     * those calls.
     */
    public void resetLocalizedStringCache() {
        EAMGenericUtility.resetLocalizedStringCache(EAMGenericUtility.getCurrentUserLanguage());
    }

    public void notifysetConsentFlag() {
        setConsentFlag();
    }

    public void notifyObserverRefreshSetTimer() {
        setConsentFlag();
        Utility.notify(this.delegate, null, LoginController.NotificationType.SetTimer);
    }


    /**
     * Looks up the employee linked to the stored user's id and sets it on that user, then saves
     * the session's current login user to the database through a new EAMLoginController.
     */
    private void setPreferenceandSessionInformation() {
        String employeeID = null;
        employeeID = SQLUtility.getEmployeeForUser(mUsr.getId());
        mUsr.setEmployee(employeeID);

        EAMUser tmpUsr = EAMUtility.getEamSession().getLogInUser();

        EAMLoginController loginController = new EAMLoginController();

        loginController.saveUserToDB(tmpUsr);
    }


    @Override
    public void dataSyncProgress(int aPercent) {
        if (Utility.currentActivity.mProgress == null) {
            String message = EAMGenericUtility.getString("Downloading data...");
        }
    }

    /**
     * Also reached directly from uploadData with true when the queue was empty.
     */
    @Override
    public void dataUploadOnComplete(boolean pSuccess) {
        // The audit trail upload starts after every upload attempt, whether it succeeded or not.
        AuditTrailUploadService.getInstance().startAuditTrailUploadProcess();
        // A non-full sync stops here; a full sync starts over at the config download, or, when
        // failed records stay queued, goes on to the data download.
        if (fullSync && pSuccess)
            downloadSyncConfig();
        else if (fullSync)
            downloadData();
    }

    @Override
    public void dataUploadProgress(int aPercent) {
        if (EAMUtility.currentActivity.mProgress == null) {
            String message = EAMGenericUtility.getString("Downloading data...");
        }
    }

    /**
     * Sends one termination query per session; each completes asynchronously into QueryOnComplete,
     * which counts them.
     */
    private void terminateSessions(ArrayList<String> aSessions) {
        for (String session : aSessions) {
            terminateSession(session);
        }
    }

    /**
     * Termination goes through a BCTERM grid request flagged terminateSession, forced to connected
     * mode and bound to the given server session id.
     */
    private void terminateSession(String aSessionID) {
        QueryParameters queryParameters = new QueryParameters();
        EAMQuery vObj = new EAMQuery();
        vObj.delegate = this;
        vObj.sessionID = aSessionID;
        vObj.terminateSession = true;
        vObj.connectionMode = ConnectionMode.ConnectedMode;
        vObj.getGrid("BCTERM", "BCTERM", GridQueryType.GridQueryTypeList, 100, 0, queryParameters, null);
    }

    /**
     * Example: with three sessions listed, the third response brings the count to 3, equal to the
     * list size, so the list is cleared, the count is reset and the sync finishes.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response) {
        vSessionCount++;
        // Finish the sync once every pending session has been terminated
        if (Variables.SESSION_LIST.size() == vSessionCount) {
            Variables.SESSION_LIST.clear();
            vSessionCount = 0;
            onSyncComplete();
        }
    }

    /**
     * Only the first row's date counts; no row or a null date leaves the flag false. Example:
     * consent saved 10 days ago expires 355 days from now, so the flag becomes true, while consent
     * from 400 days ago sets it false. Single quotes in the user id are doubled before the id goes
     * into the SQL.
     */
    public static void setConsentFlag() {
        Boolean ConsentFlag = false;
        String pQuery = String.format("select mct_lastupdated from r5mapsconsent WHERE mct_userid = '%s' ", String.valueOf(EAMUtility.getEamSession().getLogInUser().getId()).replace("'", "''"));
        EAMGridData consentData = new DBManager().getData(pQuery);
        if (consentData.fieldValues.size() > 0) {
            Date consentDate = consentData.getFieldAsDate("mct_lastupdated", 0);
            if (consentDate != null) {
                // Consent is valid for one year
                Date expireDate = EAMGenericUtility.addDate(consentDate, "365");
                Date toDate = new Date();
                if (expireDate.after(toDate)) {
                    ConsentFlag = true;
                }
            }
        }
        Flags.IS_CONSENT_AGREED = ConsentFlag;

    }

    /**
     * Dispatches the background task's completion by notification type; any other type is ignored.
     */
    @Override
    public void onPostMethodExecution(Enum notificationType) {
        if (notificationType.equals(LoginController.NotificationType.notifysetConsentFlag)) {
            notifysetConsentFlag();
        } else if (notificationType.equals(LoginController.NotificationType.notifyObserverRefreshSetTimer)) {
            notifyObserverRefreshSetTimer();
        }
    }


    private void authenticateUser() {

    }

    /**
     * Version details came back, so the handler's timer starts; a failure does nothing.
     */
    @Override
    public void callbackdelegateSuccessMethod(Object object) {
        VersionMisMatchHandler.getInstance().startTimer();
    }

    @Override
    public void callbackdelegateFailedMethod(Object object) {

    }
}
