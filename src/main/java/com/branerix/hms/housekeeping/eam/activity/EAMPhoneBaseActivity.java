package com.branerix.hms.housekeeping.eam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.branerix.hms.housekeeping.eam.utils.DialogUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Host type of the phone work-order screens (EAMPhoneUtility.getCurrentActivity()).
 */
public class EAMPhoneBaseActivity extends EAMBaseActivity {

	/**
	 * With finishActivity true, closing the alert (OK or back) also closes this screen.
	 */
	public void showAlertBox(String message, Boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (finishActivity) {
			// The alert's OK button cancels the dialog, so the cancel listener sees both ways out.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		DialogUtility.showAlertDialog(builder, message,
				EAMGenericUtility.getString("OK"), EAMGenericUtility.getString("EAM Mobile"));
	}
}
