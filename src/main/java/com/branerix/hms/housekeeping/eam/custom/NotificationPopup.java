package com.branerix.hms.housekeeping.eam.custom;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;

/**
 * Message banner laid over the top of a view; notificationControl dismisses it after a few
 * seconds.
 */
public class NotificationPopup extends EAMBasePopup {

	public NotificationPopup(Activity activity) {
		super(activity, R.layout.notification_popup);
		// The screen under the banner stays usable while it shows.
		setFocusable(false);
	}

	public void Show(View parent, String message) {
		((TextView) getContentView().findViewById(R.id.tvNotification)).setText(message);
		setWidth(parent.getWidth());
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		Show(parent, location[0], location[1]);
	}
}
