package com.branerix.hms.housekeeping.eam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMBaseController;
import com.branerix.hms.housekeeping.eam.VerMisMatch.VersionMisMatchHandler;
import com.branerix.hms.housekeeping.eam.custom.notificationControl;
import com.branerix.hms.housekeeping.eam.utils.DialogUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

/**
 * Base class for the hospitality edition's screens, the twin of HMSBaseActivity. It registers each
 * screen in the application's EAM activity list, makes it EAMUtility.currentActivity, and holds
 * the shared progress dialog and the EAM data controller.
 */
public class EAMBaseActivity extends Activity {
	public ProgressDialog mProgress;
	public EAMBaseController mDataController;

	public HMSMobileApplication getApp() {
		return (HMSMobileApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getApp().getEAMActivities().add(this);
		EAMUtility.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// EAM screens stack on one another, so the screen coming back to the front becomes the
		// current one again.
		EAMUtility.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		this.getApp().getEAMActivities().remove(this);
		super.onDestroy();
	}

	public void showHideProgress(boolean showProgress) {
		if (showProgress) {
			mProgress = DialogUtility.showProgressDialog(this,
					getResources().getString(R.string.str_please_wait));
		} else {
			if (mProgress != null)
				mProgress.dismiss();
		}
	}

	public void showAlertBox(String message) {
		DialogUtility.showAlertDialog(this, message,
				EAMGenericUtility.getString("OK"), EAMGenericUtility.getString("EAM Mobile"));
	}

	public void showNotification(String message) {
		new notificationControl().showNotificationOnActivity(this, message);
	}

	public void showVersionMismatchNotification(Boolean showRedNotification) {
		// Only a mismatch has a message to show; matching versions show nothing.
		if (showRedNotification) {
			showNotification(VersionMisMatchHandler.getInstance().getNotificationMessage());
		}
	}
}
