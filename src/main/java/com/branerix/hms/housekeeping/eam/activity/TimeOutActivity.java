/*
 * Shows a sign-in screen after a session timeout, where the user name is prefilled from the
 * controller's current login info and only a password is typed. Both the keyboard Done action and
 * the sign-in button check that the password is not blank, copy it into that login info and ask
 * the EAMLoginController to authenticate. The activity registers itself as the controller's
 * observer. Its public methods taking EAMNotificationData handle the outcomes: restart the app
 * timer and close, count a refusal, show a message, or after repeated refusals broadcast a logout
 * and open LoginActivity.
 */
package com.branerix.hms.housekeeping.eam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.eam.Controller.EAMLoginController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.model.EAMLoginInfo;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

import java.util.Calendar;

public class TimeOutActivity extends EAMBaseActivity{

	/**
	 * Counts refusals already answered with a retry prompt. ShowConfirmation compares it with 2,
	 * so at 0 and 1 the user may retry and the third refusal forces a logout.
	 */
	private Integer loginCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeout);
		 // The controller must exist before setupControls runs, because that method reads its
		 // current login info to fill in the user name.
		 mDataController = new EAMLoginController();
		 mDataController.observer = this;
		 setupControls();
	}
	
	
	private void setupControls() {
		//Current year for notice
		TextView	tv = (TextView) findViewById(R.id.inclCopyright);
		tv.setText("© Infor " + Calendar.getInstance().get(Calendar.YEAR));
		
		final EAMLoginInfo loginInfo = ((EAMLoginController)mDataController).getCurrentLoginInfo();
		final EditText editText = (EditText) findViewById(R.id.etUsername);
		editText.setHint(EAMGenericUtility.getString("User ID"));
		// Only the password is copied back into the login info later; the user name shown here is
		// never read again.
		editText.setText(loginInfo.userName);

		final EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setHint(EAMGenericUtility.getString("Password"));

		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The keyboard is hidden only when something was typed; on an empty field it
					// stays up while validateLoginFields marks the error.
					if (!etPassword.getText().toString().equals("")){
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(etPassword.getWindowToken(),0);}
					if (validateLoginFields()) {
						((EAMLoginController)mDataController).getCurrentLoginInfo().password = etPassword.getText()
								.toString();
						((EAMLoginController)mDataController).authenticateUser();
					}
					// Done is consumed whether or not validation passed; any other action returns
					// false so the default handling applies.
					return true;
				}
				return false;
			}
		});

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setText(EAMGenericUtility.getString("Sign In"));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (validateLoginFields()) {
					((EAMLoginController)mDataController).getCurrentLoginInfo().password = etPassword.getText()
							.toString();
					((EAMLoginController)mDataController).authenticateUser();
				}
			}
		});
		TextView et = (TextView) findViewById(R.id.txtmsg);
		et.setText(EAMGenericUtility.getString("Your session has timed out."));
	}
	
	private boolean validateLoginFields() {

		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setHint(EAMGenericUtility.getString("Password"));
		// Only blankness is checked here; whether the password is correct is left to
		// authenticateUser.
		if (EAMGenericUtility.isStringBlank(etPassword.getText())) {
			etPassword.setError(EAMGenericUtility.getString("Please enter Password."));
			etPassword.requestFocus();
			return false;
		}

		return true;
	}
	
	
	public void openMainActivity(EAMNotificationData notification) {
		// A successful sign-in restarts the application's timer, and finishing then reveals the
		// screen that lay underneath.
		getApp().startTimer();
		this.finish();
	}
	
	/**
	 * The sign-in was refused, e.g. for a wrong password.
	 */
	public void ShowConfirmation(EAMNotificationData notification) {
		// Example: the first and second refusals see loginCount 0 and 1, get the retry alert and
		// raise the count to 2; the third refusal takes the else branch.
		if (loginCount < 2) {
			showAlertBox(EAMGenericUtility.getString("Invalid Password. Please try again"));
			loginCount++;
		} else {
			showCustomAlert(EAMGenericUtility.getString("Too many invalid attempts. You will be logged out."));
		}
	}
	
	
	/**
	 * Any other failure of the sign-in, e.g. the device's licence: the controller's message.
	 */
	public void ShowMsg(EAMNotificationData notification) {
		showAlertBox((String) notification.userInfo.get("MSG"));
	}

	public void showCustomAlert(String message) {
	 
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
 
        alertDialog.setMessage(message);
      alertDialog.setTitle(EAMGenericUtility.getString("EAM Mobile"));
      alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EAMGenericUtility.getString("OK"),
           new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	// Announces the logout with a broadcast carrying this action string, then
                	// opens LoginActivity and closes this screen.
                	Intent intent = new Intent();
    			    intent.setAction("com.package.ACTION_LOGOUT");
    			    sendBroadcast(intent);
    			    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
    			    loginIntent.setFlags(
    					Intent.FLAG_ACTIVITY_CLEAR_TASK);
    				startActivity(loginIntent);
    				finish();
                }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
	
	
	   /**
	    * finish is called only by openMainActivity and the logout dialog, so those are this
	    * screen's own ways out.
	    */
	   @Override
		public void onBackPressed() {
			 // block the back button
		}

}
