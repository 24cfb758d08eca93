package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.config.Constants;
import com.branerix.hms.housekeeping.controller.DownloadSystemDataController;
import com.branerix.hms.housekeeping.controller.LoginController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.eam.Controller.EAMLoginController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.model.EAMLoginInfo;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.LoginDetails;
import com.branerix.hms.housekeeping.services.APIManager;
import com.branerix.hms.housekeeping.services.APIRequestType;
import com.branerix.hms.housekeeping.services.APIResponseHandler;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * HMS login screen. Sign in runs LoginController (BCLOGN_HSKP); its openMainActivity starts the
 * session data download (DownloadSystemDataController), whose showLogin opens MainActivity and
 * closes this screen. With advanced login the API access token is obtained first (see
 * requestAuthorizationCode).
 */
public class LoginActivity extends HMSBaseActivity implements APIResponseHandler {

	private static final int SETUP_CODE = 1;
	private static final int PKCE_BASE64 = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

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
		LoginDetails loginDetails = ((LoginController) mDataController).mLoginDetails;
		// Advanced login sends PASSWORD_NOT_NEEDED; the access token stands for the password.
		if (!loginDetails.getAdvanceLogin() && GenericUtility.isStringBlank(etPassword.getText().toString())) {
			etPassword.setError(Utility.getString(R.string.str_required));
			etPassword.requestFocus();
			return;
		}

		loginDetails.setUserCode(userName);
		loginDetails.setPassword(etPassword.getText().toString());
		showHideProgress(true);
		// Hospitality edition: the EAM sign-in comes first; its openMainActivity goes on below.
		EAMLoginController eamLoginController = new EAMLoginController();
		eamLoginController.setHospitalityEditionCheckBoxValue();
		if (Flags.IS_EAM_HOSPITALITY_EDITION) {
			eamLogin(eamLoginController);
			return;
		}
		if (loginDetails.getAdvanceLogin())
			requestAuthorizationCode(loginDetails);
		else
			((LoginController) mDataController).doHmsLogin();
	}

	/**
	 * Advanced login (OAuth code flow with PKCE): the sign-in service authorizes the user on this
	 * device, which proves itself with its registered consumer and secret keys, and redirects to
	 * the app's callback with a code. handleAPIResponseOnComplete trades the code for the token.
	 */
	private void requestAuthorizationCode(LoginDetails loginDetails) {
		byte[] verifier = new byte[32];
		new SecureRandom().nextBytes(verifier);
		loginDetails.setCodeVerifier(Base64.encodeToString(verifier, PKCE_BASE64));
		try {
			loginDetails.setCodeChallenge(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
					.digest(loginDetails.getCodeVerifier().getBytes(StandardCharsets.US_ASCII)), PKCE_BASE64));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		loginDetails.setHmsAPIAuthorizationString("Basic " + Base64.encodeToString(
				(loginDetails.getConsumerKey() + ":" + loginDetails.getSecretKey()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		String requestURL = loginDetails.getServerURL() + "/api/security/oauth/authorize?response_type=code"
				+ "&client_id=" + Uri.encode(loginDetails.getOAUTH_APPID())
				+ "&redirect_uri=" + Uri.encode(getRedirectURI(loginDetails))
				+ "&code_challenge=" + loginDetails.getCodeChallenge() + "&code_challenge_method=S256"
				+ "&login_hint=" + Uri.encode(loginDetails.getUserCode());
		new APIManager().handleAPIRequest(APIRequestType.APIRequestTypeGETRedirectURL, requestURL, null,
				getAPIRequestHeaders(loginDetails), this);
	}

	private String getRedirectURI(LoginDetails loginDetails) {
		return loginDetails.getOAUTH_APPScheme() + "://" + Constants.OAUTH_APPLOGINHOST;
	}

	private Map<String, String> getAPIRequestHeaders(LoginDetails loginDetails) {
		Map<String, String> headers = GenericUtility.getDefaultAPIRequestHeaders();
		headers.put("Authorization", loginDetails.getHmsAPIAuthorizationString());
		return headers;
	}

	/**
	 * The authorization request answers with the redirect target "<scheme>://callback?code=...",
	 * the token request with the access token; a refusal or no answer comes as null.
	 */
	@Override
	public void handleAPIResponseOnComplete(String requestURL, String response) {
		LoginDetails loginDetails = ((LoginController) mDataController).mLoginDetails;
		try {
			if (requestURL.contains("/oauth/authorize")) {
				Uri callback = Uri.parse(response);
				String code = callback.getQueryParameter("code");
				if (!Constants.OAUTH_APPLOGINHOST.equals(callback.getHost()) || GenericUtility.isStringBlank(code))
					throw new IllegalStateException("No authorization code: " + response);
				JSONObject body = new JSONObject();
				body.put("grant_type", "authorization_code");
				body.put("code", code);
				body.put("redirect_uri", getRedirectURI(loginDetails));
				body.put("code_verifier", loginDetails.getCodeVerifier());
				body.put("client_id", loginDetails.getOAUTH_APPID());
				new APIManager().handleAPIRequest(APIRequestType.APIRequestTypePOST,
						loginDetails.getServerURL() + "/api/security/oauth/token", body.toString(),
						getAPIRequestHeaders(loginDetails), this);
			} else {
				loginDetails.setApiSessionToken(new JSONObject(response).getString("access_token"));
				((LoginController) mDataController).doHmsLogin();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			showHideProgress(false);
			showAlertBox(Utility.getString(R.string.str_error_connecting_to_server_please_try_again));
		}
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
	 * Signs in to the EAM server (grid BCLOGIN) with the EAM login that Setup keeps. Its requests
	 * take the server, tenant and organization from the session user, which the reply replaces.
	 */
	private void eamLogin(EAMLoginController eamLoginController) {
		eamLoginController.observer = this;
		EAMLoginInfo loginInfo = eamLoginController.getCurrentLoginInfo();
		EAMUser user = new EAMUser();
		user.setId(loginInfo.userName);
		user.setExternUser(loginInfo.externUser);
		user.setLoginOrg(loginInfo.organization);
		user.setTenant(loginInfo.tenant);
		user.setServerURL(loginInfo.server);
		EAMUtility.getEamSession().setLogInUser(user);
		eamLoginController.EAMLogin();
	}

	/**
	 * EAMLoginController: the EAM server accepted the user. The housekeeping login follows; its
	 * BCPERM reply starts the EAM sync.
	 */
	public void openMainActivity(EAMNotificationData notificationData) {
		LoginDetails loginDetails = ((LoginController) mDataController).mLoginDetails;
		if (loginDetails.getAdvanceLogin())
			requestAuthorizationCode(loginDetails);
		else
			((LoginController) mDataController).doHmsLogin();
	}

	/**
	 * EAMLoginController: the EAM sign-in failed (the server's fault, or the device's licence).
	 */
	public void ShowMsg(EAMNotificationData notificationData) {
		showHideProgress(false);
		showAlertBox((String) notificationData.userInfo.get("MSG"));
	}

	/**
	 * EAMLoginController: the EAM server refused the user (BCLOGIN fault).
	 */
	public void ShowConfirmation(EAMNotificationData notificationData) {
		ShowMsg(notificationData);
	}

	/**
	 * EAMLoginController: the EAM server or organization is not set up yet.
	 */
	public void openSetupActivity(EAMNotificationData notificationData) {
		showHideProgress(false);
		startActivityForResult(new Intent(this, SetupActivity.class), SETUP_CODE);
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
