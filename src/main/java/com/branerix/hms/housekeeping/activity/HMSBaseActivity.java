/*
 * Shared base for the app's screens, handling progress dialogs, alerts, shutdown and session
 * timeout. Each instance adds itself to the application's activity list in onCreate and removes
 * itself in onDestroy, so shutDownApp can finish every live screen before it kills the process.
 * onCreate also records the newest screen in the static fields of Utility and EAMUtility.
 * Subclasses set mDataController and make themselves its observer; they hide the progress dialog
 * in the callbacks that controller triggers.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.controller.AdvanceLoginSessionTimeoutHandler;
import com.branerix.hms.housekeeping.controller.HMSBaseController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.Permission;
import com.branerix.hms.housekeeping.utils.DialogUtility;

public class HMSBaseActivity extends Activity implements
		AdvanceLoginSessionTimeoutHandler {
	/**
	 * Holds only the most recently shown dialog, and hiding dismisses that one alone. Showing a
	 * second dialog before hiding the first replaces this reference.
	 */
	public ProgressDialog mProgress;
	public HMSBaseController mDataController;
	private static final String TAG = HMSBaseActivity.class.getName();

	public HMSMobileApplication getApp() {
		return (HMSMobileApplication) getApplication();
	}

	protected void sendBackButton() {
		// Instrumentation.sendKeyDownUpSync can't be called on the main thread, so the back key is
		// sent from a new thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Instrumentation m_Instrumentation = new Instrumentation();
				m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
			};

		});
		thread.start();
	};

	public void showHideProgress(boolean showProgress) {
		if (showProgress) {
			mProgress = DialogUtility.showProgressDialog(this,
					getResources().getString(R.string.str_please_wait));
		} else {
			// The null check lets hide be called before any dialog has been shown.
			if (mProgress != null)
				mProgress.dismiss();
		}
	}

	public void showHideProgress(boolean showProgress, String message) {
		if (showProgress) {
			mProgress = DialogUtility.showProgressDialog(this, message);
		} else {
			if (mProgress != null)
				mProgress.dismiss();
		}
	}

	public void showHideProgresswMsg(Boolean showProgress, String message) {
		if (showProgress) {
			mProgress = DialogUtility.showDataPopulationDialog(this, message);
		} else {
			if (mProgress != null)
				mProgress.dismiss();
		}
	}

	protected void shutDownApp() {
		// Every screen registered in onCreate is finished first, and then the whole process is
		// killed.
		for (HMSBaseActivity activity : getApp().getActivities()) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here matches the removal in onDestroy, which keeps the app's list limited
		// to live screens.
		this.getApp().getActivities().add(this);
	  // Each newly created screen overwrites these static references.
	  Utility.currentActivity = this;
	  EAMUtility.currentHMSActivity = this;
	}

	@Override
	protected void onDestroy() {
		this.getApp().getActivities().remove(this);
		super.onDestroy();
	}

	public void ShowMsg(NotificationData data1) {
		showHideProgress(false);
		// The message is read from the "MSG" key of the notification data.
		String msg = (String) data1.userInfo.get("MSG");
		showAlertBox(msg);
	}

	public void showAlertBox(String message) {
		DialogUtility.showAlertDialog(this, message,
				Utility.getString(R.string.str_ok), "HMS Housekeeper");
	}

	// ListView
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// The "HSJOBS" permission is checked before the adapter; when it is not granted the list
		// is collapsed to a height of 0.
		Boolean isReservationDateVisible = new Permission().getScreenPermissionQuery("HSJOBS");

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous item view is passed back in for reuse, so one view is measured for each
			// position in turn.
			listItem = listAdapter.getView(i, listItem, listView);
			if (i == 0) {
				listItem.setLayoutParams(new LayoutParams(desiredWidth,
						LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (isReservationDateVisible) {
			// Adds a divider between each pair of items. Example: 3 items 50px tall with 2px
			// dividers give 150 + 2*2 = 154px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		} else {
			params.height = 0;
		}
		listView.setLayoutParams(params);
	}

	/*
	 * Advance Login : Session Timeout Handler for Advance Login
	 */
	@Override
	public void handleSessionTimeoutAdvanceLogin(String callingActivity) {
		try {
			// Acts only for advanced-login sessions; other sessions are left as they are.
			if (Utility.getSession().getLoginDetails().getAdvanceLogin()) {
				showHideProgress(false);
				Intent loginIntent = new Intent(this,
						Class.forName("com.branerix.hms.housekeeping.activity.LoginActivity"));
				loginIntent.putExtra("intent.action.key",
						"intent.cmd.sessTimeout");
				loginIntent.putExtra("intent.action.currentActivity",
						"intent.currentactivity.sessiontimeout");
				loginIntent.putExtra("intent.action.callingActivity",
						callingActivity);
				// Reorder-to-front brings back an existing login screen if there is one, and this
				// screen is then finished.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(loginIntent);
				finish();
			}
		} catch (Exception e) {

		}
	}
}
