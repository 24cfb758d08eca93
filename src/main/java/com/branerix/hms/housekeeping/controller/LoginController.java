/*
 * Runs the housekeeping login. It restores saved connection settings into a LoginDetails object
 * held in the session, and for advanced login it also restores keystore-decrypted credentials.
 * doHmsLogin copies these to GlobalInfo and queries the BCLOGN_HSKP grid for the property.
 * QueryOnComplete receives the reply asynchronously. It saves the settings, checks the
 * per_housekeeping flag and records the hotel date, employee code and a device-to-server time
 * offset. It then notifies listeners to open the main activity or to show a message.
 */
package com.branerix.hms.housekeeping.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.eam.Controller.EAMLoginController;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LoginDetails;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.SecureDataKeystoreUtility;

import java.util.Date;
import java.util.HashMap;

public class LoginController extends HMSBaseController implements QueryEventHandler {
	/**
	 * Taken from the session so every LoginController shares one LoginDetails. It is null only
	 * before the first controller has loaded preferences.
	 */
	public LoginDetails mLoginDetails =  Utility.getSession().getLoginDetails();
	/**
	 * Encrypts and decrypts the advanced-login credentials. It is taken from the session together
	 * with the login details.
	 */
	private SecureDataKeystoreUtility mSecureDataKeystoreUtility = Utility.getSession().getKeystoreUtility();

	EAMLoginController eamLoginController;
	
	public LoginController(){
		// Only the first controller loads preferences. The keystore utility is created before
		// loadLoginParmPrefs because that method needs it for decryption. Both objects are stored
		// in the session afterwards, so later controllers reuse them.
		if (mLoginDetails==null)
	    {
			mLoginDetails = new LoginDetails();
			mSecureDataKeystoreUtility = new SecureDataKeystoreUtility(GenericUtility.getApplicationContext());
			loadLoginParmPrefs();
			Utility.getSession().setLoginDetails(mLoginDetails);
			Utility.getSession().setKeystoreUtility(mSecureDataKeystoreUtility);
	    }
		 
	}
	
	/**
	 * Must run after mLoginDetails is filled in, because every GlobalInfo property below is copied
	 * from it just before the request is sent.
	 */
	public void doHmsLogin() {
		GlobalInfo.setGlobalInfoProperty("userName", mLoginDetails.getUserCode());
		if (!mLoginDetails.getAdvanceLogin())
			GlobalInfo.setGlobalInfoProperty("password", mLoginDetails.getPassword());
		else
			GlobalInfo.setGlobalInfoProperty("password", "PASSWORD_NOT_NEEDED");
		GlobalInfo.setGlobalInfoProperty("propertyCode", mLoginDetails.getProperty());
		GlobalInfo.setGlobalInfoProperty("connectionID", mLoginDetails.getTenantID());
		GlobalInfo.setGlobalInfoProperty("serverAddress", mLoginDetails.getServerURL());
		// Without advanced login the token is removed, so a token from an earlier advanced session
		// is not sent with a password login.
		if (mLoginDetails.getAdvanceLogin()) {
			GlobalInfo.setGlobalInfoProperty("apiAccessToken", mLoginDetails.getApiSessionToken());
		}
		else {
			GlobalInfo.removeGlobalInfoProperty("apiAccessToken");
		}
		callLoginWebService();	
	}

	/**
	 * Empty strings and false are the defaults when no preference has been saved yet.
	 */
	public void loadLoginParmPrefs() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		mLoginDetails.setUserCode(sharedPrefs.getString("hms.mobile.pref.guest.userName", ""));
		mLoginDetails.setProperty(sharedPrefs.getString("hms.mobile.pref.propertyCode", ""));
		mLoginDetails.setAdvanceLogin(sharedPrefs.getBoolean("hms.mobile.pref.guest.advancedLogin", false));
		mLoginDetails.setTenantID(sharedPrefs.getString("hms.mobile.pref.guest.connectionID", ""));
		mLoginDetails.setServerURL(sharedPrefs.getString("hms.mobile.pref.guest.serverAddress", ""));
		
		// Each credential is decrypted on its own. If one fails, only that field becomes empty and
		// the others keep their decrypted values.
		if (mLoginDetails.getAdvanceLogin()){
			String s;
			try {
				s = mSecureDataKeystoreUtility.decryptData(sharedPrefs.getString("hms.mobile.pref.guest.consumerKey", ""));
				mLoginDetails.setConsumerKey(s);
			} catch (Exception e) {
				mLoginDetails.setConsumerKey("");
			}
			try {
				s = mSecureDataKeystoreUtility.decryptData(sharedPrefs.getString("hms.mobile.pref.guest.secretKey", ""));
				mLoginDetails.setSecretKey(s);
			} catch (Exception e) {
				mLoginDetails.setSecretKey("");
			}
			try {
				s = mSecureDataKeystoreUtility.decryptData(sharedPrefs.getString("hms.mobile.pref.guest.registrationCode", ""));
				mLoginDetails.setRegCode(s);
			} catch (Exception e) {
				mLoginDetails.setRegCode("");
			}
			try {
				s = mSecureDataKeystoreUtility.decryptData(sharedPrefs.getString("hms.mobile.pref.guest.appId", ""));
				mLoginDetails.setAppId(s);
			} catch (Exception e) {
				mLoginDetails.setAppId("");
			}
		}
		else {
			mLoginDetails.setConsumerKey("");
			mLoginDetails.setSecretKey("");
			mLoginDetails.setRegCode("");
			mLoginDetails.setAppId("");
		}
	}

	/**
	 * commit() writes synchronously before the advanced-login fields are saved. Neither save
	 * method stores the password.
	 */
	public void saveLoginParmPrefs() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("hms.mobile.pref.guest.userName", mLoginDetails.getUserCode());
		edit.putString("hms.mobile.pref.propertyCode", mLoginDetails.getProperty());
		edit.putString("hms.mobile.pref.guest.connectionID", mLoginDetails.getTenantID());
		edit.putString("hms.mobile.pref.guest.serverAddress", mLoginDetails.getServerURL());
		edit.commit();
		saveAdvanceLoginInfo();
	}

	public void saveAdvanceLoginInfo() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putBoolean("hms.mobile.pref.guest.advancedLogin", mLoginDetails.getAdvanceLogin());
		// Mirrors loadLoginParmPrefs. Each field is encrypted separately, and an encryption
		// failure stores an empty string for that key only.
		if (mLoginDetails.getAdvanceLogin()){
			String s;
			try {
				s = mSecureDataKeystoreUtility.encryptData(mLoginDetails.getConsumerKey());
				edit.putString("hms.mobile.pref.guest.consumerKey",s);
			} catch (Exception e) {
				edit.putString("hms.mobile.pref.guest.consumerKey","");
			}
			try {
				s = mSecureDataKeystoreUtility.encryptData(mLoginDetails.getSecretKey());
				edit.putString("hms.mobile.pref.guest.secretKey", s);
			} catch (Exception e) {
				edit.putString("hms.mobile.pref.guest.secretKey", "");
			}
			try {
				s = mSecureDataKeystoreUtility.encryptData(mLoginDetails.getRegCode());
				edit.putString("hms.mobile.pref.guest.registrationCode",s);
			} catch (Exception e) {
				edit.putString("hms.mobile.pref.guest.registrationCode","");
			}
			try {
				s = mSecureDataKeystoreUtility.encryptData(mLoginDetails.getAppId());
				edit.putString("hms.mobile.pref.guest.appId", s);
			} catch (Exception e) {
				edit.putString("hms.mobile.pref.guest.appId", "");
			}
		}
		else {
			edit.putString("hms.mobile.pref.guest.consumerKey","");
			edit.putString("hms.mobile.pref.guest.secretKey", "");
			edit.putString("hms.mobile.pref.guest.registrationCode","");
			edit.putString("hms.mobile.pref.guest.appId", "");
		}
		edit.commit();
	}

	/**
	 * Stores only the user name and leaves all other saved settings as they are.
	 */
	public void saveAdvanceLoginSessionInfo() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("hms.mobile.pref.guest.userName", mLoginDetails.getUserCode());
		edit.commit();
	}

	/**
	 * Setting the delegate to this makes the query's result arrive in QueryOnComplete. The
	 * property code is sent as the optional STRING parameter parameter.org.
	 */
	public void callLoginWebService(){
        Query query = new Query();
        QueryParameters qp = new QueryParameters();
        qp.addOptionalParameter("parameter.org", mLoginDetails.getProperty(), "STRING");
        query.delegate = this;
        query.getGrid("BCLOGN_HSKP", "BCLOGN_HSKP", GridQueryType.GridQueryTypeList, 1, 1, qp, "");
	}

	@Override
	public void QueryOnComplete(QueryResponse qr) {
		// The progress indicator is hidden first, whatever the outcome. A successful reply for a
		// different entity name does nothing further.
		Utility.currentActivity.showHideProgress(false);
    	if (qr.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (qr.entityName.equals("BCLOGN_HSKP")) {

                GridData gd = qr.gridData;
				// A missing grid or a grid with no rows is reported as a connection error.
				if (gd == null || (gd!=null && gd.fieldValues.size()==0)) {
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
					this.notify(extras, NotificationType.ShowMsg);
					return;
				}

				if (gd.fieldValues.size() > 0) {

					// Settings are saved before the housekeeping check. An account that fails the
					// check still has its connection settings persisted.
					this.saveLoginParmPrefs();
					String housekeepingUser = (String) gd.getFieldAsString("per_housekeeping", 0);
					// Only a per_housekeeping value of exactly "+" in the first row lets login
					// continue. Any other value, including null, shows the unauthorized message.
					if (! ("+".equals(housekeepingUser))) {
						HashMap<String, Object> extras = new HashMap<String, Object>();
						extras.put("MSG", Utility.getResources().getString(R.string.str_error_unauthorized_housekeeper));
						this.notify(extras, NotificationType.ShowMsg);
						return;
					}

					String hotelDate = gd.getFieldAsString("org_hoteldate", 0);
					Date hotelDateAsDate = GenericUtility.ISODateStringToDate(hotelDate, "DATETIME");
					mLoginDetails.setHotelDate(GenericUtility.formatDate(hotelDateAsDate));


					String timezone = gd.getFieldAsString("org_timezone", 0);
					String serverDate = gd.getFieldAsString("org_sysdate", 0);
					this.calculateTimeOffsetInSeconds(serverDate, timezone);


					String empCode = gd.getFieldAsString("per_code", 0);
					mLoginDetails.setEmpCode(empCode);

					// Keeps the text before the first space. For example, "2024-01-05 0:0:0" is
					// stored as "2024-01-05", replacing the formatted date set above.
					String[] list = hotelDate.split(" "); // preserve since the format might be YYYY-MM-DD H:M:S
					mLoginDetails.setHotelDate(list[0]);
					HashMap<String, Object> extras = new HashMap<String, Object>();
					this.notify(extras, NotificationType.openMainActivity);
					return;
				}

            }
        } else {
        	// A fault text from the server takes precedence over the generic connection error
        	// message.
        	if (qr!=null && qr.fault!=null) {
				HashMap<String, Object> extras = new HashMap<String, Object>();
				extras.put("MSG", qr.fault);
				this.notify(extras, NotificationType.ShowMsg);
				return;
        	}

			HashMap<String, Object> extras = new HashMap<String, Object>();
			extras.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
			this.notify(extras, NotificationType.ShowMsg);
        	return;
        }

	}
	
	/**
	 * Returns true only when the current activity's intent has both an action and a MIME type.
	 */
	private boolean checkIntentExtras() {
		Intent intent = Utility.currentActivity.getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();

	    if (action != null && type != null) {
	        return true;
	    } else {
	    	return false;
	    }
		
	}

	/**
	 * Combines the property's timezone, in hours, with the gap between device and server clocks.
	 * The result is a number of seconds stored on the login details.
	 */
	void calculateTimeOffsetInSeconds(String serverDate, String timezone) {

		float tz = 0.0f;
		// A blank timezone counts as 0 hours. A non-numeric value makes Float.valueOf throw
		// NumberFormatException out of this method.
		if (!GenericUtility.isStringBlank(timezone)) {
			tz = Float.valueOf(timezone).floatValue();
		}

		float offsetInSeconds = 0.0f;

		// With no server date, only the timezone is used. For example, timezone "2" gives 7200
		// seconds.
		if (GenericUtility.isStringBlank(serverDate)) {
			offsetInSeconds = tz * 3600;
		} else {
			Date serverDateYYYYMMDDHHMMSS_TimeAsDate = GenericUtility.ISODateStringToDate(serverDate, "DATETIME");
			Date deviceDateYYYYMMDDHHMMSS_TimeAsDate = GenericUtility.ISODateStringToDate(GenericUtility.
					currentDate_SimpleFormat(), "DATETIME");

			// The millisecond gap is divided as a long, so fractions are truncated. For example,
			// timezone "2" with the device 30.9 s ahead of the server gives 7200 + 30 = 7230.
			offsetInSeconds = (tz * 3600) + ((deviceDateYYYYMMDDHHMMSS_TimeAsDate.getTime() - serverDateYYYYMMDDHHMMSS_TimeAsDate.getTime()) / 1000);
		}

		mLoginDetails.timeOffsetInSec = offsetInSeconds;
	}

	/**
	 * Kinds of notification passed to notify. This file sends only ShowMsg, with the text under
	 * "MSG", and openMainActivity, with an empty extras map.
	 */
	public enum NotificationType {
		openMainActivity,
		openSetupActivity,
		ShowMsg,
		ShowConfirmation,
		SetTimer,
		CancelTimer,
		notifysetConsentFlag,
		notifyObserverRefreshSetTimer,
		Failure,
		GetServerScriptVersion
	}

	
}
