package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.config.Constants;
import com.branerix.hms.housekeeping.controller.DownloadSystemDataController;
import com.branerix.hms.housekeeping.controller.LoginController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.LoginDetails;
import com.branerix.hms.housekeeping.utils.GenericUtility;

/**
 * HMS login screen. Sign in runs LoginController (BCLOGN_HSKP); its openMainActivity starts the
 * session data download (DownloadSystemDataController), whose showLogin opens MainActivity and
 * closes this screen.
 */
public class LoginActivity extends HMSBaseActivity {

	private static final int SETUP_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The controller loads the saved connection settings into the session's LoginDetails.
		mDataController = new LoginController();
		mDataController.observer = this;

		// Whoever brings the login screen up (startup, logout, session timeout, the time-out
		// screen's forced logout), no session is in effect any more.
		endSession();
		setupControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// LoginController and the EAM controllers report through the current activity. HMSBaseActivity
		// sets it only in onCreate, so after the setup screen closes it would still point there.
		Utility.currentActivity = this;
		EAMUtility.currentHMSActivity = this;
	}

	private void setupControls() {
		EditText etUsername = (EditText) findViewById(R.id.etUsername);
		etUsername.setText(((LoginController) mDataController).mLoginDetails.getUserCode());

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		Button btnSetup = (Button) findViewById(R.id.btnSetup);
		btnSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SetupActivity edits the same session LoginDetails, so its result needs no
				// handling here.
				startActivityForResult(new Intent(LoginActivity.this, SetupActivity.class), SETUP_CODE);
			}
		});
	}

	private void login() {
		EditText etUsername = (EditText) findViewById(R.id.etUsername);
		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		String userName = etUsername.getText().toString().trim();
		if (GenericUtility.isStringBlank(userName)) {
			etUsername.setError(Utility.getString(R.string.str_required));
			etUsername.requestFocus();
			return;
		}
		if (GenericUtility.isStringBlank(etPassword.getText().toString())) {
			etPassword.setError(Utility.getString(R.string.str_required));
			etPassword.requestFocus();
			return;
		}

		LoginDetails loginDetails = ((LoginController) mDataController).mLoginDetails;
		loginDetails.setUserCode(userName);
		loginDetails.setPassword(etPassword.getText().toString());
		showHideProgress(true);
		((LoginController) mDataController).doHmsLogin();
	}

	/**
	 * Forgets the credentials, stops the session timer and closes the session's screens.
	 */
	private void endSession() {
		Utility.getSession().clearSession();
		getApp().stopTimer();
		for (HMSBaseActivity activity : getApp().getActivities()) {
			if (activity != this)
				activity.finish();
		}
	}

	/**
	 * LoginController: BCLOGN_HSKP accepted the user. The session data are loaded next.
	 */
	public void openMainActivity(NotificationData notificationData) {
		showHideProgress(true);
		DownloadSystemDataController downloadController = new DownloadSystemDataController();
		downloadController.observer = this;
		downloadController.delegate = this;
		downloadController.download();
	}

	/**
	 * DownloadSystemDataController: BCPERM answered (or a step failed). Opens the main screen.
	 */
	public void showLogin(NotificationData notificationData) {
		// A failing BCGCCV, which runs after BCPERM, notifies again once this screen is closing.
		if (isFinishing())
			return;
		showHideProgress(false);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * SyncController (hospitality edition): arms the application's session timer.
	 */
	public void SetTimer(NotificationData notificationData) {
		getApp().initTimer(Constants.APP_SESSION_TIMEOUT);
	}

	public void CancelTimer(NotificationData notificationData) {
		getApp().stopTimer();
	}
}
