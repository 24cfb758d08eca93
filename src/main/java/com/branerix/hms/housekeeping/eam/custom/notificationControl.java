/*
 * Shows a NotificationPopup over a fragment's view or an activity's content view, then dismisses
 * it later. NotificationTask sleeps on a background thread and calls dismiss in onPostExecute on
 * the main thread. mPopup is shared, so a second call before the first task ends replaces it, and
 * both pending tasks then dismiss the newer popup.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

public class notificationControl {
	NotificationPopup mPopup;

	public void showNotification(EAMBaseFragment fragment, String message) {

		// The popup is built from EAMUtility.currentActivity but anchored to the fragment's view.
		mPopup = new NotificationPopup(EAMUtility.currentActivity);
		mPopup.Show(fragment.getView(), message);

		new NotificationTask().execute();
	}

	public void showNotificationOnActivity(EAMBaseActivity activity,
			String message) {
		mPopup = new NotificationPopup(activity);
		mPopup.Show(activity.findViewById(android.R.id.content), message);
		new NotificationTask().execute();
	}

	// Dismisses the popup after a fixed delay
	private class NotificationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Waits 4000 ms, about four seconds. An interruption is swallowed, so the popup is
				// then dismissed early.
				Thread.sleep(4000);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPopup.dismiss();

		}
	}
}
