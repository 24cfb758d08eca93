/*
 * Lets the user enter and save connection settings for the main server and the optional EAM
 * edition, and registers the device by scanning a QR code. onCreate builds a LoginController and
 * an EAMLoginController, and setupControls then fills the form from their current data and from
 * default shared preferences. Ticking the advance-login box starts a chain of dialogs that ends in
 * a barcode scan. The scanned JSON is checked and posted to the host's registration endpoint, and
 * the keys in the reply are stored by updateScreenAfterRegistration, with QRScannedJSONString
 * carrying the scanned data from the request to the reply. Submit validates the form, writes it
 * into the shared login objects and finishes with RESULT_OK.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.activity.BarcodeReader.BarcodeCaptureActivity;
import com.branerix.hms.housekeeping.controller.LoginController;
import com.branerix.hms.housekeeping.eam.Controller.EAMLoginController;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.model.EAMLoginInfo;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.LoginDetails;
import com.branerix.hms.housekeeping.services.APIManager;
import com.branerix.hms.housekeeping.services.APIRequestType;
import com.branerix.hms.housekeeping.services.APIResponseHandler;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the APIResponseHandler for its own registration request, so the request sent in
 * registerDeviceViaAPICall is answered in handleAPIResponseOnComplete.
 */
public class SetupActivity extends HMSBaseActivity implements APIResponseHandler {

	/**
	 * Request code that onActivityResult matches to pick out the scanner's result; any other
	 * result goes to the superclass.
	 */
	private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String BARCODE_TAG = "BarcodeMain";
    EAMLoginController eamLoginController;
    /**
     * Raw JSON from the last scanned QR code. It is set before the registration request so that
     * updateScreenAfterRegistration can read host, tenant, code and app id from it again. It is
     * reset to null on any failure, which also suppresses the closing success dialog.
     */
    private String QRScannedJSONString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		GenericUtility.setActionBarProp(this, true);
		// Both controllers must exist before setupControls, which reads their current login
		// details; the EAM controller reports back to this activity as its observer.
		mDataController = new LoginController();
		eamLoginController = new EAMLoginController();
		eamLoginController.observer=this;
		setupControls();
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes the screen without saving, and every other item
		// returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return false;
	}



	private void setupControls() {
		EditText propertyEditText = (EditText) findViewById(R.id.etProperty );
		EditText connIDEditText = (EditText) findViewById(R.id.etConnectionID);
		EditText serverURLEditText = (EditText) findViewById(R.id.etServerAddr);
		CheckBox   cbEAM = (CheckBox)findViewById(R.id.cbEAMEdition);
		
		CheckBox advLogin_cb = (CheckBox)findViewById(R.id.cbAdvanceLogin);
		
		advLogin_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setupAdvanceLogin();
            }
        });
		
		
		// The fields are prefilled from the controller's current details, so reopening the screen
		// shows the stored values.
		LoginDetails loginDetails = ((LoginController)mDataController).mLoginDetails;
		EAMLoginInfo loginInfo = eamLoginController.getCurrentLoginInfo();
		
		propertyEditText.setText( loginDetails.getProperty() );
		connIDEditText.setText( loginDetails.getTenantID() );
		serverURLEditText.setText( loginDetails.getServerURL() );

		// setChecked does not fire the click listener attached above, so setupAdvanceLoginDefault
		// is called directly to make the button and field states match the stored flag.
		advLogin_cb.setChecked(loginDetails.getAdvanceLogin());
		setupAdvanceLoginDefault();
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSetupParams();
			}
		});

		EditText eamPropertyEditText = (EditText) findViewById(R.id.etEAMProperty );
		EditText eamConnectionIDEditText = (EditText) findViewById(R.id.etEAMConnectionID);
		EditText eamServerURLEditText = (EditText) findViewById(R.id.etEAMServerAddr);

		EditText eamUserNameEditText = (EditText) findViewById(R.id.etEAMUserName);
		EditText eamPasswordEditText = (EditText) findViewById(R.id.etEAMPassword);


		// The EAM fields stay empty when no EAM login info exists yet; the password is not taken
		// from this object but from preferences below.
		if(loginInfo != null) {
			eamPropertyEditText.setText(loginInfo.organization);
			eamConnectionIDEditText.setText(loginInfo.tenant);
			eamServerURLEditText.setText(loginInfo.server);

			eamUserNameEditText.setText(loginInfo.userName);
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		// Reading the preference also resets the global flag, so the static value matches what
		// this screen shows.
		Flags.IS_EAM_HOSPITALITY_EDITION = sharedPreferences.getBoolean("eam.android.pref.hospitalityedition", false);
		String strPassword = sharedPreferences.getString("eam.android.pref.password", "");
		cbEAM.setChecked(Flags.IS_EAM_HOSPITALITY_EDITION);
		// An empty stored password leaves the field blank; otherwise the stored value is decrypted
		// before it is shown.
		if(!GenericUtility.isStringBlank(strPassword))
		{
			strPassword = GlobalInfo.getDecryptedString(strPassword);
			eamPasswordEditText.setText(strPassword);
		}
	}
	
	private void setupTestDataForAdvanceLogin()
	{
		EditText propertyEditText = (EditText) findViewById(R.id.etProperty );

		String property = propertyEditText.getText().toString().trim();
		
		QRScannedJSONString = "{\"ti\": \"QALANG_3801U\","+ 
							   "\"ai\": \"YOUR_APP_ID\","+ 
							   "\"an\":\"HMS Housekeeper for Android\","+ 
							   "\"host\": \"http://hms-test.example:81\","+  
							   "\"regCode\": \"YOUR_REGISTRATION_CODE\""+  
							   "}";
		
		String ReceivedJSONString = "{\"consumerKey\": \"YOUR_CONSUMER_KEY\","+ 
										    "\"secretKey\": \"YOUR_SECRET_KEY\"}";
		registerDeviceViaAPICallSuccess(ReceivedJSONString);
	}
	
	/**
	 * With advance login on, this locks the connection ID and server fields and shows the register
	 * button, which restarts the dialog chain at step 0. With it off, the button is hidden and
	 * both fields become editable again.
	 */
	private void setupAdvanceLoginDefault() {

		CheckBox advLogin_cb = (CheckBox)findViewById(R.id.cbAdvanceLogin);
		Button registerWithHMS_btn = (Button)findViewById(R.id.btnRegisterWithHMS);
		EditText connectionID_et = (EditText)findViewById(R.id.etConnectionID);
		EditText serverAddrID_et = (EditText)findViewById(R.id.etServerAddr);
		
		if (advLogin_cb.isChecked()) {
			// Show, Disable, Gray-out, Add listener
			registerWithHMS_btn.setVisibility(View.VISIBLE);
			connectionID_et.setEnabled(false);
			serverAddrID_et.setEnabled(false);

			connectionID_et.setTextColor(getResources().getColor(R.color.grayText));
			serverAddrID_et.setTextColor(getResources().getColor(R.color.grayText));
			
			registerWithHMS_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	showReregisterWithHMSDialogStep(0);
                }
            });
			} else { 
				//Hide, Enable, reverse the gray-out
				registerWithHMS_btn.setVisibility(View.GONE);
				connectionID_et.setEnabled(true);
				serverAddrID_et.setEnabled(true);

				connectionID_et.setTextColor(getResources().getColor(R.color.recordViewField));
				serverAddrID_et.setTextColor(getResources().getColor(R.color.recordViewField));
			}
	}

	/**
	 * Runs when the user clicks the advance-login box, after its checked state has already
	 * flipped.
	 */
	private void setupAdvanceLogin() {

		EditText propertyEditText = (EditText) findViewById(R.id.etProperty );
		String property = propertyEditText.getText().toString().trim();
		
		CheckBox advLogin_cb = (CheckBox)findViewById(R.id.cbAdvanceLogin);
		
		// Advance login needs a property, so ticking the box while the property is blank unticks
		// it again and marks the field.
		if(GenericUtility.isStringBlank(property) && advLogin_cb.isChecked()) {
			advLogin_cb.setChecked(false);
			propertyEditText.setError(Utility.getString(R.string.str_required));
			propertyEditText.requestFocus();
			return ;
		} 

		LoginDetails loginDetails = ((LoginController)mDataController).mLoginDetails;
		// If the box is ticked and no secret key exists yet, the registration dialogs start and
		// the box stays ticked unless the dialog's cancel button unticks it. Otherwise only the
		// layout is switched, and ticking also clears the connection ID and server fields.
		if(advLogin_cb.isChecked() && loginDetails.getSecretKey().isEmpty()) {
			showReregisterWithHMSDialogStep(0);
		} else { 
				setupAdvanceLoginDefault();
				EditText connectionID_et = (EditText) findViewById(R.id.etConnectionID);
				EditText serverAddrID_et = (EditText) findViewById(R.id.etServerAddr);

				if (advLogin_cb.isChecked()) {
					connectionID_et.setText("");
					serverAddrID_et.setText("");
				}
		   }
	}
	
	/**
	 * Steps of the registration flow. Step 0 shows the first dialog tagged 1, whose positive
	 * button returns here with 1 to show the second dialog tagged 2. That dialog's positive button
	 * leads to step 2 and the barcode scan. Any other value, such as the 3 used by the success
	 * dialog, does nothing, so that dialog only closes.
	 */
	private void showReregisterWithHMSDialogStep(int stepID)
	{
		if (stepID == 0)
			// Reregister with HMS:
			showAlertDialog(getResources().getString(R.string.str_registerwithhmstext_step1), getString(R.string.str_next),getString(R.string.str_cancel), 1);
		else if (stepID == 1)
			// Continue screen:
			showAlertDialog(getResources().getString(R.string.str_registerwithhmstext_step2), getString(R.string.str_next),getString(R.string.str_cancel), 2);
		else if (stepID == 2)
			scanBarcode();
	}
	
	/**
	 * nTag is the step that the positive button passes to showReregisterWithHMSDialogStep. A blank
	 * button label leaves that button out, as the success dialog does with its empty negative
	 * label.
	 */
	private void showAlertDialog(String title, String positiveString, String negativeString, final int nTag)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(title);
		alertDialog.setTitle("HMS Housekeeper");
		
		int icon = 0;
		icon = android.R.drawable.ic_dialog_alert;
		if(icon != 0)
			alertDialog.setIcon(icon);

		if(!GenericUtility.isStringBlank(positiveString))
		{
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					positiveString, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int id)
						{
							dialog.cancel();		
							showReregisterWithHMSDialogStep(nTag);
						}
					});
		}
		if(!GenericUtility.isStringBlank(negativeString))
		{
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					negativeString, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int id)
						{
							dialog.cancel();	
							CheckBox cbAdvLogin = (CheckBox)findViewById(R.id.cbAdvanceLogin);
							LoginDetails loginDetails = ((LoginController)mDataController).mLoginDetails;
							// Cancelling unticks the advance-login box only when the login details
							// do not already have advance login set, so an existing advance login
							// keeps its tick.
							if (loginDetails.getAdvanceLogin() == false)
								cbAdvLogin.setChecked(false);
						}
					});
		}
		alertDialog.show();
	}
	
	/**
	 * Validates and applies the form in order: property, then server address, then, for the EAM
	 * edition only, user name, password, EAM property and EAM server. The first blank field gets
	 * an error and focus, and the save stops there. The connection ID and EAM connection ID may
	 * stay blank.
	 */
	private void saveSetupParams() {

		EditText propertyEditText = (EditText) findViewById(R.id.etProperty );
		EditText connIDEditText = (EditText) findViewById(R.id.etConnectionID);
		EditText serverURLEditText = (EditText) findViewById(R.id.etServerAddr);

		EditText eamPropertyEditText = (EditText) findViewById(R.id.etEAMProperty );
		EditText eamConnectionIDEditText = (EditText) findViewById(R.id.etEAMConnectionID);
		EditText eamServerURLEditText = (EditText) findViewById(R.id.etEAMServerAddr);
		EditText eamUserNameEditText = (EditText) findViewById(R.id.etEAMUserName);
		EditText eamPasswordEditText = (EditText) findViewById(R.id.etEAMPassword);
		CheckBox eamCheckbox = (CheckBox)findViewById(R.id.cbEAMEdition);
		
		// This runs before validation, so the edition checkbox is persisted even when a later
		// required field stops the save.
		saveHospitalityEditionCheckBoxValue();

		String property = propertyEditText.getText().toString().trim();
		if(GenericUtility.isStringBlank(property))
		{
			propertyEditText.setError(Utility.getString(R.string.str_required));
			propertyEditText.requestFocus();
			return ;
		} 

		String serverURL = serverURLEditText.getText().toString().trim();
		if(GenericUtility.isStringBlank(serverURL))
		{
			serverURLEditText.setError(Utility.getString(R.string.str_required));
			serverURLEditText.requestFocus();
			return ;
		}
		String connID = connIDEditText.getText().toString().trim();

		LoginDetails loginDetails = ((LoginController)mDataController).mLoginDetails;
		// The property is stored trimmed and upper-cased, so " hotel1 " becomes "HOTEL1", while
		// the server URL keeps its case.
		loginDetails.setProperty( property.toUpperCase() );
		loginDetails.setTenantID( connID );
		loginDetails.setServerURL( serverURL );

		Flags.IS_EAM_HOSPITALITY_EDITION = eamCheckbox.isChecked();

		if(Flags.IS_EAM_HOSPITALITY_EDITION == true) {
			if(GenericUtility.isStringBlank(eamUserNameEditText.getText().toString())) {
				eamUserNameEditText.setError(Utility.getString(R.string.str_required));
				eamUserNameEditText.requestFocus();
				return ;
			}

			if(GenericUtility.isStringBlank(eamPasswordEditText.getText().toString())) {
				eamPasswordEditText.setError(Utility.getString(R.string.str_required));
				eamPasswordEditText.requestFocus();
				return ;
			}

			if(GenericUtility.isStringBlank(eamPropertyEditText.getText().toString())) {
				eamPropertyEditText.setError(Utility.getString(R.string.str_required));
				eamPropertyEditText.requestFocus();
				return ;
			}


			if(GenericUtility.isStringBlank(eamServerURLEditText.getText().toString())) {
				eamServerURLEditText.setError(Utility.getString(R.string.str_required));
				eamServerURLEditText.requestFocus();
				return ;
			}
		}

		// The EAM login info is overwritten from the form whether or not the EAM edition is
		// ticked.
		EAMLoginInfo loginInfo = eamLoginController.getCurrentLoginInfo();
		loginInfo.password = eamPasswordEditText.getText().toString();
		loginInfo.organization = eamPropertyEditText.getText().toString();
		loginInfo.server = eamServerURLEditText.getText().toString();
		loginInfo.tenant = eamConnectionIDEditText.getText().toString();
		loginInfo.userName = eamUserNameEditText.getText().toString();
		// The EAM requests name the user as typed here, and the device by its id, as the
		// device registration below reads it.
		loginInfo.externUser = loginInfo.userName;
		Variables.DEVICE_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// A user already logged into the EAM session gets the new organization, tenant, server, id
		// and password at once; without one, only the login info changes.
		if(EAMSessionData.getInstance().getLogInUser()!=null){
			EAMGenericUtility.getSessionUser().setLoginOrg(loginInfo.organization);
			EAMGenericUtility.getSessionUser().setTenant(loginInfo.tenant);
			EAMGenericUtility.getSessionUser().setServerURL(loginInfo.server);
			EAMGenericUtility.getSessionUser().setId(loginInfo.userName);
			EAMGenericUtility.getSessionUser().setPassword(loginInfo.password);
			EAMSessionData.getInstance().getLogInUser().setId(loginInfo.userName);
		}
		
		final CheckBox cb = (CheckBox)findViewById(R.id.cbAdvanceLogin);
		// Turning advance login off clears the registration code, app id and both keys, and saves
		// that through saveAdvanceLoginInfo; with it on, the registered values are kept.
		if(cb.isChecked() == false) {
			loginDetails.setAdvanceLogin(false);
			loginDetails.setRegCode("");
			loginDetails.setAppId("");
			loginDetails.setConsumerKey("");
			loginDetails.setSecretKey("");
			((LoginController)mDataController).saveAdvanceLoginInfo();
		}
		Intent intent = new Intent();
		// The extra tells the calling activity that setup finished, and RESULT_OK is set before
		// finish so the caller receives it.
		intent.putExtra( "intent.action.currentActivity", "intent.currentactivity.setupdone");
		setResult( RESULT_OK , intent );
		finish();
	}
	
	
	/**
	 * Writes the EAM edition choice to three places that must agree: the static flag, GlobalInfo,
	 * and the default preferences under the key that setupControls reads. commit writes
	 * synchronously, so the value is stored before saveSetupParams continues. A missing checkbox
	 * counts as false.
	 */
	private void saveHospitalityEditionCheckBoxValue()
	{
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		
		CheckBox checkbox = (CheckBox)findViewById(R.id.cbEAMEdition);
		
		Boolean bNewValue = (checkbox != null) ? checkbox.isChecked() 
							: Boolean.FALSE;
		
		Flags.IS_EAM_HOSPITALITY_EDITION = bNewValue;
		GlobalInfo.setGlobalInfoProperty("eam.android.pref.hospitalityedition", bNewValue);
		edit.putBoolean("eam.android.pref.hospitalityedition", bNewValue);		
	    edit.commit();
	}
	
	/**
	 * The scanner's answer comes back in onActivityResult under RC_BARCODE_CAPTURE.
	 */
	private void scanBarcode() {
    	// Launch barcode activity.
      Intent intent = new Intent(this, BarcodeCaptureActivity.class);
      intent.putExtra("AutoFocus", true);
      intent.putExtra("UseFlash", false);
      startActivityForResult(intent, RC_BARCODE_CAPTURE);
  } 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Only a SUCCESS status with data passes the raw QR value on. A null intent or any other
	  // status goes to barcodeScanningFailed, which shows the same generic registration-failure
	  // dialog whatever message it is given.
	  if (requestCode == RC_BARCODE_CAPTURE) {
        if (resultCode == CommonStatusCodes.SUCCESS) {
          if (data != null) {
            Barcode barcode = data.getParcelableExtra("Barcode");
            barcodeScanningSuccess(barcode.rawValue);
        	  Log.d(BARCODE_TAG, "Barcode read");
          } else {
              barcodeScanningFailed("No barcode captured, intent data is null.");
        	  Log.d(BARCODE_TAG, "No barcode captured, intent data is null");
          }
        } else {
          barcodeScanningFailed(String.format(getString(R.string.barcode_error),
              CommonStatusCodes.getStatusCodeString(resultCode)));
        }
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }

	
	private void barcodeScanningSuccess(String strQRCodeData)
	{
	     // The progress indicator shown here is hidden again on each outcome, either by the
	     // failure handler or by registerDeviceViaAPICallSuccess.
	     showHideProgress(true);
		 registerDeviceViaAPICall(strQRCodeData);
	}
	
    /**
     * Returns true only when the data is JSON holding host, ti, regCode and ai, none of them
     * blank, and GenericUtility.isValidAppID accepts ai. A missing key or non-JSON text throws
     * inside the try and leaves the result false; for example, {"host":"h","ti":"t","regCode":"r"}
     * fails because ai is absent.
     */
    private Boolean validateBarcodeData(String strQRCodeData)
    {
    	Boolean bResult = false;
    	try {
			JSONObject jsonResponseBody = new JSONObject(strQRCodeData);
			String host = jsonResponseBody.getString("host");
			String tenantId = jsonResponseBody.getString("ti");
			String regCode = jsonResponseBody.getString("regCode");
			String appId = jsonResponseBody.getString("ai");
			if(GenericUtility.isStringBlank(host) ||
			   GenericUtility.isStringBlank(tenantId) ||
			   GenericUtility.isStringBlank(regCode) ||
			   GenericUtility.isStringBlank(appId)
			  	)
				return false;
			bResult = GenericUtility.isValidAppID(appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return bResult;
    }
    
	private void registerDeviceViaAPICall(String strQRCodeData)
	{
		try {	
				if(validateBarcodeData(strQRCodeData) == false){
					barcodeScanningFailed("INCORRECT BARCODE DATA");
					return;
				}
				// The data is parsed again after validation because validateBarcodeData returns
				// only a flag.
				JSONObject jsonResponseBody = new JSONObject(strQRCodeData);
				String host = jsonResponseBody.getString("host");
				String tenantId = jsonResponseBody.getString("ti");
				String regCode = jsonResponseBody.getString("regCode");
				String appId = jsonResponseBody.getString("ai");
				
				String deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);				
				// The registration path is appended directly to the scanned host value, with
				// nothing inserted between them.
				String requestURL = host + "/api/security/mobileApplicationRegistration";

				// Stored before the request is sent, because the response handler reads the QR
				// fields back from this field.
				QRScannedJSONString = strQRCodeData;
				JSONObject jsonRequestBody = new JSONObject();
				jsonRequestBody.put("deviceID", deviceID);
				jsonRequestBody.put("appID", appId);
				jsonRequestBody.put("tenant", tenantId);
				jsonRequestBody.put("registrationCode", regCode);
				String requestBody = jsonRequestBody.toString();			
				Map<String, String> headers = GenericUtility.getDefaultAPIRequestHeaders();
				APIManager apiManager = new APIManager();
				// The reply arrives in handleAPIResponseOnComplete. Any exception while building
				// the request hides the progress indicator and shows the failure dialog instead.
				apiManager.handleAPIRequest( APIRequestType.APIRequestTypePOST, requestURL, requestBody, headers, (APIResponseHandler)this);
		}
		catch (Exception e) {
			showHideProgress(false);
			registerDeviceViaAPICallFailure();
			e.printStackTrace();
		}
	}

	@Override
	public void handleAPIResponseOnComplete(String API, String strResponse) {
		// A blank reply counts as failure, and the API name argument is not consulted.
		if(GenericUtility.isStringBlank(strResponse))
			registerDeviceViaAPICallFailure();
		else
			registerDeviceViaAPICallSuccess( strResponse );
	}
		
	
	/**
	 * strConsumerKey is the whole reply JSON, from which updateScreenAfterRegistration takes
	 * consumerKey and secretKey. If that step fails it clears QRScannedJSONString, and the null
	 * check then skips the success dialog.
	 */
	private void registerDeviceViaAPICallSuccess( String strConsumerKey )
	{
		showHideProgress(false);
		updateScreenAfterRegistration(strConsumerKey);
		if (QRScannedJSONString == null)
			return;
	    // Tag 3 matches no step and the empty negative label adds no cancel button, so this dialog
	    // only closes.
	    showAlertDialog(getResources().getString(R.string.str_registerwithhmstext_step3), getResources().getString(R.string.str_close),"" , 3);
	}
	
	private void registerDeviceViaAPICallFailure()
	{
		// Clearing the scanned data lets registerDeviceViaAPICallSuccess tell that
		// updateScreenAfterRegistration failed.
		QRScannedJSONString = null;
		showHideProgress(false);
	    DialogUtility.showAlertDialog(this, getResources().getString(R.string.str_device_registration_failure), getResources().getString(R.string.str_ok),
				"HMS Housekeeper");
	}

	private void barcodeScanningFailed(String strMessage)
	{
		registerDeviceViaAPICallFailure();
	}
	
	/**
	 * Copies host, tenant, registration code and app id from the scanned JSON into the login
	 * details and turns advance login on. It mirrors tenant and server into the locked fields,
	 * then adds the reply's consumer and secret keys and saves them with saveLoginParmPrefs.
	 */
	private void updateScreenAfterRegistration(String strConsumerKey)
	{
		try {
			JSONObject jsonResponseBody = new JSONObject(QRScannedJSONString);
			String host = jsonResponseBody.getString("host");
			String tenantId = jsonResponseBody.getString("ti");
			String regCode = jsonResponseBody.getString("regCode");
			String appId = jsonResponseBody.getString("ai");
			
			LoginDetails loginDetails = ((LoginController)mDataController).mLoginDetails;
			loginDetails.setAdvanceLogin(true);
			loginDetails.setServerURL( host );
			loginDetails.setTenantID( tenantId  );
			loginDetails.setRegCode(regCode);
			loginDetails.setAppId(appId);
			EditText propertyEditText = (EditText) findViewById(R.id.etProperty );
			// Unlike saveSetupParams, this stores the property as typed, without trimming or
			// upper-casing.
			String property = propertyEditText.getText().toString();
			loginDetails.setProperty( property);

			EditText connIDEditText = (EditText) findViewById(R.id.etConnectionID);
			EditText serverURLEditText = (EditText) findViewById(R.id.etServerAddr);
			connIDEditText.setText(loginDetails.getTenantID() );
			serverURLEditText.setText( loginDetails.getServerURL() );
			
			// If the reply lacks either key, the fields above are already changed in memory, but
			// saveLoginParmPrefs is skipped and the failure dialog is shown.
			JSONObject jsonConsumerBody = new JSONObject(strConsumerKey);			
			String strConsumer = jsonConsumerBody.getString("consumerKey");
			String strSecretKey = jsonConsumerBody.getString("secretKey");
			loginDetails.setConsumerKey(strConsumer );
			loginDetails.setSecretKey(strSecretKey );
			( (LoginController)mDataController).saveLoginParmPrefs();
		} catch (Exception e) {
			registerDeviceViaAPICallFailure();
			e.printStackTrace();
		}
	
	}
	
	}
