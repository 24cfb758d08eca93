/*
 * Checks, on a timer, whether the script version the server reports matches the version built into
 * the app, and reports the result to a registered callback delegate. A one-shot timer task runs a
 * connectivity check. When connected, a grid query sends the app id and version, and
 * QueryOnComplete compares the returned script version, toggles the red mismatch indicator and may
 * show a dialog. The singleton keeps the last server version, the user's acceptance of a mismatch
 * and the latest notification in app settings. isVersionMismatch and getNotificationMessage later
 * read those settings without querying again.
 */
package com.branerix.hms.housekeeping.eam.VerMisMatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.utils.ConnectionCheck;
import com.branerix.hms.housekeeping.eam.utils.ConnectionHandler;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.Timer;
import java.util.TimerTask;

public class VersionMisMatchHandler implements QueryEventHandler, ConnectionHandler {
	/**
	 * Message for the current check; reset to null on each successful response and read when
	 * deciding whether to show a dialog.
	 */
	private String mMsg;
	private long mMillisInFuture = 60 * 1000 * 60;
	// interval between version checks: one hour.
	private Timer mTimer;
	/**
	 * Lazily created single instance; creating it also schedules the first check.
	 */
	private static VersionMisMatchHandler mVersionMisMatchHandler;
	private String mAppName = "ANDCONDIS";
	private String mAppVersionNumber = "11410";
	private VersionMisMatchTimerTask mTimertask;
	/**
	 * Set to false before every timer-driven check and never set back to true in this class.
	 */
	public Boolean mShowHideProgress = true;
	public static String mOldAppNewServerMSG = "The Infor EAM server you are connected to is updated to support a newer version of the Infor EAM Mobile app. Please download the latest version of EAM Mobile from the Google Play Store.";
	public static String mNewAppOldServerMSG = "The Infor EAM server you are connected to has not been updated to support the Infor EAM Mobile version you are using. Please contact your system administrator.";
	/**
	 * Keys of app settings entries; mAcceptanceValue is what a confirmed mismatch dialog stores
	 * under mAcceptanceKey.
	 */
	public static String mServerVersionNumber = "SERVERVERSIONNUMBER";
	public static String mAcceptanceKey = "USERACCEPTANCE";
	public static String mAcceptanceValue = "YES";
	public static String mNotificationKey = "SERVERNOTIFICATIONMSG";


	/**
	 * Must be assigned before any check finishes, because every result path calls it without a
	 * null check.
	 */
	public IVersionMismatchCallbackDelegate mIVersionMismatchCallbackDelegate;

	private VersionMisMatchHandler() {
		initTimer();
	}

	public static VersionMisMatchHandler getInstance() {
		if (mVersionMisMatchHandler == null) {
			mVersionMisMatchHandler = new VersionMisMatchHandler();
		}
		return mVersionMisMatchHandler;
	}

	public void initTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimertask = new VersionMisMatchTimerTask();
		} else {
			// A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice,
			// so both are rebuilt.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			mTimer = new Timer();
			mTimertask = new VersionMisMatchTimerTask();
		}
		// schedule with only a delay runs the task once, an hour from now; another check needs
		// startTimer or initTimer again.
		mTimer.schedule(mTimertask, mMillisInFuture);
	}

	/**
	 * Unconditionally replaces task and timer, so each call restarts the one-hour countdown.
	 */
	public void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		mTimertask = null;
		mTimertask = new VersionMisMatchTimerTask();
		mTimer = null;
		mTimer = new Timer();
		mTimer.schedule(mTimertask, mMillisInFuture);

	}

	/**
	 * Cancels the pending check but leaves the cancelled Timer in mTimer; startTimer or initTimer
	 * replaces it before anything is scheduled.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	public class VersionMisMatchTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's background thread, not the UI thread.
			mShowHideProgress = false;
			getVersionDetails();
		}
	}

	/**
	 * The connectivity check runs asynchronously and reports back through connectionCheck, because
	 * this handler is its observer.
	 */
	public void getVersionDetails() {
		ConnectionCheck mConnectionss = new ConnectionCheck();
		mConnectionss.observer = this;
		mConnectionss.execute();
	}

	@Override
	public void connectionCheck(Object[] results, Boolean value) {
		// Without a connection the failure method receives null and no query is sent.
		if (value) {
			Query query = new Query();
			query.connectionMode = ConnectionMode.ConnectedMode;
			QueryParameters parameters = new QueryParameters();
			parameters.addOptionalParameter("parameter.appid",
					mAppName, "text");
			parameters.addOptionalParameter("parameter.appversion",
					mAppVersionNumber, "text");
			// Routes the query result to QueryOnComplete.
			query.delegate = this;

			query.getGrid("BCNTIC_IPAD", "",
					GridQueryType.GridQueryTypeList, 50, 1, parameters, null);
		} else {
			mIVersionMismatchCallbackDelegate.callbackdelegateFailedMethod(null);
		}	}

	@Override
	public void handleSessionTimeout(String sessionTimeoutMessage) {

	}
	@Override
	public void QueryOnComplete(QueryResponse aQueryResponse) {

		// Any non-success response passes the query's fault text to the failure method.
		if (aQueryResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {

			Boolean mIsNotification = false;
			mMsg = null;

			if (aQueryResponse.gridData != null
					&& aQueryResponse.gridData.fieldValues != null
					&& aQueryResponse.gridData.fieldValues.size() > 0) {
				GridData gridData;
				gridData = aQueryResponse.gridData;
				String scriptVersion = gridData.getFieldAsString(
						"scriptversion", 0);
				String notification = gridData.getFieldAsString("notification",
						0);

				// Stored once parsed, so isVersionMismatch and getNotificationMessage read the
				// latest server value.

				try {
					// Both values must parse as integers; a null or non-numeric scriptversion
					// throws, and the catch reports failure with no dialog and no server version
					// saved.
					Integer mServerVersion = Integer.parseInt(scriptVersion);
					Integer mAppVersionNo = Integer.parseInt(mAppVersionNumber);
					saveDataInAppSettings(mServerVersionNumber, scriptVersion);
					// With the app at 11410, a server at 11300 picks the new-app text and 11500
					// the old-app text; both show the red indicator and leave mIsNotification
					// false.
					if (mAppVersionNo > mServerVersion) {
						mMsg = mNewAppOldServerMSG;
						mIsNotification = mIsNotification && false;
						showRedNotification(true);
					} else if (mAppVersionNo < mServerVersion) {
						mMsg = mOldAppNewServerMSG;
						mIsNotification = mIsNotification && false;
						showRedNotification(true);
					} else if (mAppVersionNo.equals(mServerVersion)) {
						// Clearing the acceptance on a match means a later mismatch asks the user
						// again.
						saveDataInAppSettings(mAcceptanceKey, "");
						showRedNotification(false);
						// A non-blank notification is saved and becomes the message, flagged so it
						// is shown even when an acceptance is stored.
						if (!EAMGenericUtility.isStringBlank(notification)) {
							saveDataInAppSettings(mNotificationKey,
									notification);
							mMsg = notification;
							mIsNotification = mIsNotification || true;
						}
					}
				} catch (Exception ex) {
					mMsg = ex.getLocalizedMessage();
					mIVersionMismatchCallbackDelegate.callbackdelegateFailedMethod(mMsg);
					return;
				}
			}
			// A mismatch dialog appears only while no acceptance is stored; a notification appears
			// every time. An already accepted mismatch produces no dialog and succeeds at once.
			if (mMsg != null && !EAMGenericUtility.isStringBlank(mMsg)) {
				if (EAMGenericUtility
						.isStringBlank(getDataFromAppSettings(mAcceptanceKey))
						&& !mIsNotification) {
					showMsgDialog(EAMGenericUtility.getString(mMsg),
							EAMGenericUtility.getString("OK"),
							EAMGenericUtility.getString("EAM Transit"),
							mIsNotification);
				} else {
					if (mIsNotification)
						showMsgDialog(EAMGenericUtility.getString(mMsg),
								EAMGenericUtility.getString("OK"),
								EAMGenericUtility.getString("EAM Transit"),
								mIsNotification);
					else
						mIVersionMismatchCallbackDelegate.callbackdelegateSuccessMethod(mMsg);
				}
			} else {
				// No rows, or matching versions without a notification, end here with success and
				// a null message.
				mIVersionMismatchCallbackDelegate.callbackdelegateSuccessMethod(mMsg);
			}
		} else {
			String fault = aQueryResponse.fault;
			mIVersionMismatchCallbackDelegate.callbackdelegateFailedMethod(fault);

		}

	}

	/**
	 * Compares against the stored server version instead of querying; a blank setting counts as no
	 * mismatch. QueryOnComplete stores the value only after it parses as an integer.
	 */
	public Boolean isVersionMismatch() {
		String mServerVersion = getDataFromAppSettings(mServerVersionNumber);
		if (!EAMGenericUtility.isStringBlank(mServerVersion)) {
			Integer mServerVersionNo = Integer.parseInt(mServerVersion);
			Integer mAppVersionNo = Integer.parseInt(mAppVersionNumber);
			if (mAppVersionNo > mServerVersionNo) {
				return true;
			} else if (mAppVersionNo < mServerVersionNo) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posting to the main looper lets the timer thread and query callbacks change the UI; nothing
	 * happens unless the current activity is an EAMBaseActivity.
	 */
	public void showRedNotification(final Boolean pShowRedNotification) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (EAMUtility.currentActivity instanceof EAMBaseActivity) {
					EAMUtility.currentActivity
							.showVersionMismatchNotification(pShowRedNotification);

				}
			}
		}, 1);
	}

	/**
	 * Returns only the mismatch text for the stored server version, or null when versions match or
	 * none is stored; server notifications are not returned here.
	 */
	public String getNotificationMessage() {
		String mMsg = null;
		String mServerVersion = getDataFromAppSettings(mServerVersionNumber);
		if (!EAMGenericUtility.isStringBlank(mServerVersion)) {
			Integer mServerVersionNo = Integer.parseInt(mServerVersion);
			Integer mAppVersionNo = Integer.parseInt(mAppVersionNumber);
			if (mAppVersionNo > mServerVersionNo) {
				mMsg = EAMGenericUtility.getString(mNewAppOldServerMSG);
			} else if (mAppVersionNo < mServerVersionNo) {
				mMsg = EAMGenericUtility.getString(mOldAppNewServerMSG);
			}
		}
		return mMsg;
	}

	/**
	 * Builds the dialog on the main looper against whatever activity is current when the post
	 * runs.
	 */
	public void showMsgDialog(final String pMessage, final String pLabel,
			final String pTitle, final Boolean pIsNotification) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(
						EAMUtility.currentActivity).create();
				alertDialog.setMessage(pMessage);
				alertDialog.setTitle(pTitle);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, pLabel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Pressing OK records what was seen: a notification's text, or
								// acceptance of the mismatch, which suppresses later mismatch
								// dialogs until versions match again. Only after this is the
								// success method called.
								if (pIsNotification)
									saveDataInAppSettings(mNotificationKey,
											pMessage);
								else
									saveDataInAppSettings(mAcceptanceKey,
											mAcceptanceValue);
								dialog.cancel();
								mIVersionMismatchCallbackDelegate.callbackdelegateSuccessMethod(pMessage);
							}
						});
				alertDialog.show();
				// Taps outside the dialog do not close it, so OK is the path that reaches the
				// success callback.
				alertDialog.setCanceledOnTouchOutside(false);
			}
		}, 1);
	}

	/**
	 * App settings back the server version, acceptance and notification, so they persist beyond
	 * this instance.
	 */
	private void saveDataInAppSettings(String pKey, String pValue) {
		EAMGenericUtility.setAppSetting(pKey, pValue);
	}

	private String getDataFromAppSettings(String pKey) {
		return EAMGenericUtility.getAppSetting(pKey);
	}

}
