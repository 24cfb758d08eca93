/*
 * Runs the sign-in flow against the server and keeps the local R5LASTLOGIN table of known logins
 * in step with it. Login() starts a chain of asynchronous grid queries and requests, all with this
 * object as delegate, and QueryOnComplete picks the next step from each response's entity name:
 * BCLOGIN, then BCTERM, then BCCNFG_IPAD or BCINST, then AddPrinter, which calls Login() again.
 * The static loginInfo, the blnSkipAddDevice flag and Variables.SERV_EAM_VERSION carry state
 * between these callbacks. Outcomes reach the screen only through notification calls tagged with a
 * NotificationType.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.branerix.hms.housekeeping.HMSMobileApplication;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.dal.DBAdmin;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMLoginInfo;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.services.DataSyncUtility;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.eam.utils.SQLUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the query delegate for every request it starts, so each server reply comes back to
 * QueryOnComplete.
 */
public class EAMLoginController extends EAMBaseController implements EAMQueryEventHandler
{
	/**
	 * Shared by every instance because it is static. It stays null until getCurrentLoginInfo or
	 * setEAMLoginDetails fills it. Login, saveLoginParms and saveUser dereference it, so one of
	 * those two setters must run first.
	 */
	private static EAMLoginInfo loginInfo;

	static
	{
		// Runs once when the class loads, so Variables.App_instance is set before any instance
		// exists.
		Variables.App_instance = HMSMobileApplication.getApp();
	}

	/**
	 * Tags passed to notification or notify that tell the observer which screen action to take.
	 * ShowMsg and ShowConfirmation carry the text under the "MSG" key.
	 */
	public enum NotificationType
	{
		openMainActivity, openSetupActivity, ShowMsg, ShowConfirmation, SetTimer
	}

	public EAMLoginController()
	{

	}

	/**
	 * Set true only when BCLOGIN succeeds but the current row has no stored server version. The
	 * BCTERM reply then goes on to the script-version check instead of the license lookup. The
	 * BCTERM and BCCNFG_IPAD branches clear it.
	 */
	public Boolean blnSkipAddDevice = false;

	private void getServerScriptVersion()
	{
		// Asks for up to 100 rows, page 1, of BCCNFG_IPAD where CFS_CODE is SVERSN_IPAD. The reply
		// is handled in the BCCNFG_IPAD branch of QueryOnComplete.
		EAMQuery query = new EAMQuery();
		QueryParameters qryparams = new QueryParameters();
		qryparams.addFilter("CFS_CODE", "SVERSN_IPAD");
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.getGrid("BCCNFG_IPAD", "", GridQueryType.GridQueryTypeList, 100, 1, qryparams, null);
	}

	public void openMainActivity(String msg, EAMUser user)
	{
		// A blank message means success, and callers pass null for that case. Any other text is
		// shown as a plain message, and the session user and flags are left as they were.
		if (EAMGenericUtility.isStringBlank(msg))
		{
			EAMUtility.getEamSession().setLogInUser(user);
			// Clears the setup-changed flag that saveSetupParms set, so a successful sign-in
			// consumes that flag.
			Flags.ISSETUPPARAMCHANGED = false;
			notification(null, NotificationType.openMainActivity);
		} else
		{
			HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
			notificationinfo.put("MSG", msg);
			notification(notificationinfo, NotificationType.ShowMsg);
		}
	}

	private void saveEAMVersion(String eamVersion, String build)
	{
		DBManager dbm = new DBManager(true);
		// A null build is turned into "", so version "10.1.2" with no build is stored as
		// "10.1.2^". getEAMVersion splits it back apart on the caret.
		if (build == null)
		{
			build = "";
		}
		// With no row marked current there is nothing to update, so nothing is written.
		if (getCurrentUser() == null)
		{
			return;
		}
		String updateScript = String.format("update R5LASTLOGIN set LST_EWSVERSION = %s where LST_USERTAG = %s ", dbm.sqlSafe(eamVersion + "^" + build),
				getCurrentUser().getUserTag());
		dbm.bypassAudit = true;
		dbm.executeNonQuery(updateScript);

	}

	public void getEAMVersion()
	{
		// Expects a row marked current, and QueryOnComplete calls this only after saveUser has
		// marked one.
		if (getCurrentUser().getServerVersion() == null)
		{
			return;
		}
		// Splits on the caret: "10.1.2^45" gives version "10.1.2" and build "45". Java drops the
		// trailing empty piece of "10.1.2^", so the length is 1 and serverBuild keeps its old
		// value.
		Variables.SERV_EAM_VERSION = getCurrentUser().getServerVersion().split("\\^")[0];
		EAMGenericUtility.getSessionData().serverVersion = getCurrentUser().getServerVersion().split("\\^")[0];
		if (getCurrentUser().getServerVersion().split("\\^").length > 1)
		{
			EAMGenericUtility.getSessionData().serverBuild = getCurrentUser().getServerVersion().split("\\^")[1];
		}
	}

	public Boolean checkUser()
	{

		Boolean isValid = false;
		// Reads the four values from the session user, not from preferences.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity);
		// since preferences are removed from settings, using session data
		// instead
		String userName = EAMGenericUtility.getSessionUser().getId();
		String password = EAMGenericUtility.getSessionUser().getPassword();
		String loginOrg = EAMGenericUtility.getSessionUser().getLoginOrg();
		String serverURL = EAMGenericUtility.getSessionUser().getServerURL();

		// True only when user id, organization, password and server URL are all non-blank.
		if (!EAMGenericUtility.isStringBlank(userName) && !EAMGenericUtility.isStringBlank(loginOrg))
		{
			if (!EAMGenericUtility.isStringBlank(password) && !EAMGenericUtility.isStringBlank(serverURL))
			{
				isValid = true;
			}
		}
		return isValid;
	}

	public void goSetupParms()
	{
		// Looks these views up on EAMUtility.currentHMSActivity, so the setup layout must be the
		// one on screen or findViewById returns null.
		EditText etProperty = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etProperty);
		EditText etConnectionID = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etConnectionID);
		EditText etServerAddr = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etServerAddr);
		boolean status = loadSetupParmPrefs();
		etProperty.setText(EAMGenericUtility.getSessionUser().getLoginOrg());
		etConnectionID.setText(EAMGenericUtility.getSessionUser().getTenant());
		etServerAddr.setText(EAMGenericUtility.getSessionUser().getServerURL());
	}

	public void loadLoginParmPrefs()
	{

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity);
		// Copies the stored preference value as it is into the "eampassword" global. The form
		// fields below come from the session user, not from preferences.
		GlobalInfo.setGlobalInfoProperty("eampassword", SP.getString("eam.android.pref.password", ""));
		EditText etUsername = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etUsername);
		EditText etPassword = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etPassword);
		etUsername.setText(EAMGenericUtility.getSessionUser().getId());
		etPassword.setText(EAMGenericUtility.getSessionUser().getPassword());
	}

	public void clearPassword()
	{
		// Blanks the stored password and writes it synchronously with commit().
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity).edit();
		editor.putString("eam.android.pref.password", "");
		editor.commit();
	}

	public boolean loadSetupParmPrefs()
	{
		String loginOrg = null;
		String serverURL = null;
		// Returns false when there is no session user, or when its organization or server URL is
		// blank. No preference is read.
		if (EAMGenericUtility.getSessionUser() != null)
		{
			loginOrg = EAMGenericUtility.getSessionUser().getLoginOrg();
			serverURL = EAMGenericUtility.getSessionUser().getServerURL();
		}
		if (!EAMGenericUtility.isStringBlank(loginOrg) && !EAMGenericUtility.isStringBlank(serverURL))
		{
			return true;
		} else
		{
			return false;
		}
	}

	public void saveLoginParms()
	{
		// Passes the static loginInfo straight to isDifferentUser, which reads its fields, so the
		// field must already be set. The password is then stored encrypted under "eampassword".
		Flags.ISUSERCHANGED = isDifferentUser(loginInfo);
		GlobalInfo.setEncGlobalInfoProperty("eampassword", getCurrentLoginInfo().password);
	}

	public void saveLoginInfo(EAMLoginInfo loginInfo)
	{
		GlobalInfo.setEncGlobalInfoProperty("eampassword", loginInfo.password);
	}

	public void saveSetupParms()
	{
		// On invalid input the activity stays open, and the field that failed shows the error.
		if (!validateSetupFields())
		{
			return;
		}

		Flags.ISSETUPPARAMCHANGED = true;

		// Finishing the setup activity hands control back with ISSETUPPARAMCHANGED set to true.
		EAMUtility.currentHMSActivity.finish();

	}

	private boolean validateLoginFields()
	{
		EditText etUsername = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etUsername);
		EditText etPassword = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etPassword);
		// Checks the user id before the password, so only the first blank field gets the error and
		// the focus.
		if (EAMGenericUtility.isStringBlank(etUsername.getText()))
		{
			etUsername.setError(EAMGenericUtility.getString("Please enter the User ID."));
			etUsername.requestFocus();
			return false;
		} else if (EAMGenericUtility.isStringBlank(etPassword.getText()))
		{
			etPassword.setError(EAMGenericUtility.getString("Please enter Password."));
			etPassword.requestFocus();
			return false;
		}
		return true;
	}

	private boolean validateSetupFields()
	{
		EditText etProperty = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etProperty);
		EditText etConnectionID = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etConnectionID);
		EditText etServerAddr = (EditText) EAMUtility.currentHMSActivity.findViewById(R.id.etServerAddr);
		// Only property and server address are checked, so the connection ID may be left blank.
		if (EAMGenericUtility.isStringBlank(etProperty.getText()))
		{
			etProperty.setError(EAMGenericUtility.getString("Please enter data."));
			etProperty.requestFocus();
			return false;
		} else if (EAMGenericUtility.isStringBlank(etServerAddr.getText()))
		{
			etServerAddr.setError(EAMGenericUtility.getString("Please enter data."));
			etServerAddr.requestFocus();
			return false;
		}
		return true;
	}

	public void EAMLogin()
	{
		// Incomplete setup, meaning a blank organization or server URL, sends the user to the
		// setup screen instead of contacting the server.
		boolean isInvalidInfo = !loadSetupParmPrefs();
		if (isInvalidInfo)
		{
			notify(null, NotificationType.openSetupActivity);
		} else
		{
			// Must come before Login(): it records whether this is a different user and stores the
			// encrypted password.
			saveLoginParms();

			Login();
		}
	}

	public void Login()
	{
		EAMQuery query = new EAMQuery();
		QueryParameters qryparams = new QueryParameters();
		// Sends the organization from the static loginInfo. Up to 50 rows, page 1, come back in
		// the BCLOGIN branch of QueryOnComplete.
		String property = loginInfo.organization;
		qryparams.addOptionalParameter("parameter.org", property, "STRING");
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.getGrid("BCLOGIN", "", GridQueryType.GridQueryTypeList, 50, 1, qryparams, null);
	}

	public void GetEAMServerVersion()
	{
		EAMQuery query = new EAMQuery();
		QueryParameters qryparams = new QueryParameters();

		// The reply is handled in the BCTERM branch: column 0 of the first row is the version and
		// column 1 the build.
		qryparams.addOptionalParameter("parameter.organization", EAMGenericUtility.getSessionUser().getLoginOrg(), "STRING");
		qryparams.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.getGrid("BCTERM", "", GridQueryType.GridQueryTypeList, 50, 1, qryparams, null);
	}

	private String getPhoneVersion(String eamVersion)
	{
		// Records the position of every dot so the version string can be cut into its numeric
		// parts.
		char[] charArray = eamVersion.toCharArray();
		List<Integer> dots = new ArrayList<Integer>();
		for (int i = 0; i < charArray.length; i++)
		{
			if (charArray[i] == '.')
				dots.add(i);
		}
		String phoneType = "HH";
		// "10.1.2" gives ATAB because major is 10, minor is at least 1 and fix is at least 2.
		// "10.1.1" gives HH and "11.0.0" gives ATAB. Everything after the second dot becomes the
		// fix part.
		if (dots.size() >= 2)
		{
			String majorVer = eamVersion.substring(0, dots.get(0));
			String minorVer = eamVersion.substring(dots.get(0) + 1, dots.get(1));
			String fixVer = eamVersion.substring(dots.get(1) + 1, eamVersion.length());

			Integer majot = Integer.parseInt(majorVer);
			Integer minor = Integer.parseInt(minorVer);
			Integer fix = Integer.parseInt(fixVer);

			if (majot > 10 || (majot == 10 && minor >= 1 && fix >= 2))
			{
				phoneType = "ATAB";
			}
		} else if (dots.size() == 1)
		{
			// With one dot only the major part counts: "11.0" gives ATAB and "10.5" gives HH.
			String majorVer = eamVersion.substring(0, dots.get(0));
			Integer major = Integer.parseInt(majorVer);
			phoneType = major > 10 ? "ATAB" : "HH";
		} else
		{
			// With no dot the whole string is the number: "11" gives ATAB. A non-numeric segment
			// makes parsing throw NumberFormatException, which is not caught here.
			phoneType = Integer.valueOf(eamVersion) > 10 ? "ATAB" : "HH";
		}

		return phoneType;
	}

	public void registerDevice()
	{
		// With the server version unknown, the device is added only later. The BCTERM reply leads
		// to the BCINST lookup, and that reply leads to addDevice.
		if (Variables.SERV_EAM_VERSION == null || Variables.SERV_EAM_VERSION.isEmpty())
		{
			GetEAMServerVersion();

		} else
		{
			// When the version is already known the device is added at once, with privilege "YES".
			addDevice(getPhoneVersion(Variables.SERV_EAM_VERSION), "YES");
		}
	}

	public void addDevice(String type, String privilegeFlag)
	{
		EAMQuery query = new EAMQuery();
		QueryParameters qryparams = new QueryParameters();

		qryparams.addField("PRINTERCODE", 1);
		// The device model, from Build.MODEL, becomes the description, and Variables.DEVICE_ID
		// identifies this device in the request.
		qryparams.addField("PRINTERDESC", Build.MODEL);
		qryparams.addField("ORGANIZATIONCODE", "*");

		qryparams.addField("DESTINATION", Variables.DEVICE_ID);
		qryparams.addField("TYPECODE", type);

		// NOTUSED is sent only when the flag reads "NO" in any case. Locale.US keeps upper-casing
		// independent of the device locale. A null flag would throw here.
		if (privilegeFlag.toUpperCase(Locale.US).equals("NO"))
			qryparams.addField("NOTUSED", true);

		query.delegate = this;
		// A successful AddPrinter reply re-runs Login(), so registration goes straight back into
		// sign-in.
		query.runRequest("AddPrinter", qryparams);
	}

	// ****************************** Delegate
	// Methods*************************************

	public void saveUser(EAMGridData griddata)
	{
		// Builds the user from row 0 of the BCLOGIN grid. The server, tenant and password come
		// from the static loginInfo, not from the grid.
		EAMUser user = new EAMUser();
		user.setLoginOrg(griddata.getFieldAsString("usr_org", 0));
		user.setLoginOrgCommon(griddata.getFieldAsString("usr_common", 0));
		user.setId(griddata.getFieldAsString("usr_code", 0));
		user.setExternUser(loginInfo.externUser);
		user.setLang(griddata.getFieldAsString("usr_lang", 0));
		user.setGrp(griddata.getFieldAsString("usr_group", 0));
		user.setGrpOrg(griddata.getFieldAsString("uog_group", 0));
		user.setTimeDiff(EAMGenericUtility.getTimeDiff(griddata.getFieldAsString("usr_time", 0)));
		user.setDesc(griddata.getFieldAsString("usr_desc", 0));
		user.setDateformat(griddata.getFieldAsString("loc_datefmt", 0));
		user.setMultiOrgInstallParam(griddata.getFieldAsString("usr_mos", 0));
		user.setMobOrgInstallParam(griddata.getFieldAsString("usr_moborg", 0));
		user.setIsmobAdmin(griddata.getFieldAsString("usr_mobileadm", 0));
		user.setEamcdkey(griddata.getFieldAsString("usr_cdkey", 0));
		String empcode = SQLUtility.getEmployeeForUser(user.getId());
		// The employee is set only when a non-blank code is found for the user id.
		if (!EAMGenericUtility.isStringBlank(empcode))
			user.setEmployee(empcode);
		EAMUtility.getEamSession().setLogInUser(user);
		user.setServerURL(loginInfo.server);
		user.setTenant(loginInfo.tenant);
		user.setPassword(loginInfo.password);
		DataSyncUtility.getLoginOrgTimeZone();
		// saveUserToDB inserts or updates the row by user tag. setUserCurrent then marks it as the
		// current row, which getEAMVersion and getCurrentUser rely on.
		saveUserToDB(user);
		setUserCurrent(user);
	}

	// ****************************** QueryDelegate Methods*************************************

	@Override
	public void QueryOnComplete(EAMQueryResponse queryResponse)
	{
		// On success the next step depends on which entity replied. Each branch starts at most one
		// further request.
		if (queryResponse.responseType == QueryResponseType.QueryResponseTypeSuccess)
		{
			if (queryResponse.entityName.equals("BCLOGIN"))
			{
				EAMGridData griddata = queryResponse.gridData;
				if (griddata == null)
				{
					HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
					notificationinfo.put("MSG", EAMGenericUtility.getString("Error connecting to server. Please try again."));
					notification(notificationinfo, NotificationType.ShowMsg);
				} else
				{
					// An empty result is treated like a failed connection, and the chain stops
					// here.
					if (griddata.fieldValues.size() == 0 && griddata != null)
					{
						HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
						notificationinfo.put("MSG", EAMGenericUtility.getString("Error connecting to server. Please try again."));
						notification(notificationinfo, NotificationType.ShowMsg);
						return;
					}
					if (griddata.fieldValues.size() > 0)
					{
						saveUser(griddata);
						// Reads the stored version from the row saveUser has just marked current.
						getEAMVersion();

						// getting server version from server
						if (EAMGenericUtility.isStringBlank(EAMSessionData.getInstance().getLogInUser().getServerVersion()))
						{
							// With no stored version, BCTERM is fetched first, and the flag routes
							// its reply to the script-version check instead of the license lookup.
							GetEAMServerVersion();
							blnSkipAddDevice = true;
						} else
						{
							// HMS login
							openMainActivity(null, EAMUtility.getEamSession().getLogInUser());
						}

					}
				}
			} else if (queryResponse.entityName.equals("BCTERM"))
			{
				EAMGridData griddata = queryResponse.gridData;
				// An empty result stores nothing, but the chain still goes on below.
				if (griddata.fieldValues.size() > 0)
				{
					String version[] = griddata.fieldValues.get(0);
					Variables.SERV_EAM_VERSION = version[0];// EAM version
					saveEAMVersion(Variables.SERV_EAM_VERSION, version[1]);
				}

				// The flag is cleared before branching, so a later BCTERM response that was not
				// started by login goes on to the BCINST license lookup. A first login, from the
				// login screen too, stores the server's script version (SVERSN_IPAD) before it ends.
				if (blnSkipAddDevice)
				{
					blnSkipAddDevice = false;
					getServerScriptVersion();
				} else
				{
					getMobileLicenseAutoRegisterFlag();
				}

			} else if (queryResponse.entityName.equals("BCINST"))
			{
				// Exactly one row supplies its INS_DESC as the privilege flag, if it is not null.
				// Zero or several rows keep "YES", for example two rows still give "YES".
				EAMGridData griddata = queryResponse.gridData;
				int count = griddata.fieldValues.size();
				String MAR = "YES";
				if (count == 1)
				{
					String privilege = griddata.getFieldAsString("INS_DESC", 0);
					if (privilege != null)
						MAR = privilege;
				}
				addDevice(getPhoneVersion(Variables.SERV_EAM_VERSION), MAR);
			} else if (queryResponse.entityName.equals("AddPrinter"))
			{
				// After registring device calling Login()
				Login();
			} else if (queryResponse.entityName.equals("BCCNFG_IPAD"))
			{
				// The app's CODEVERSION setting must parse as a number, or Double.valueOf throws.
				double iosVersionNo = Double.valueOf(EAMGenericUtility.getAppSetting("CODEVERSION"));

				// To compare the version of the server from bc_cnfg & app
				// version is same
				String serverXMLVersion = queryResponse.gridData.getFieldAsString("CFS_XMLCONFIG", 0);
				// Convert the String version to decimal
				double serverVersionNo = EAMGenericUtility.convertVersionToDouble(serverXMLVersion);

				// Save EAM server version
				EAMGenericUtility.setAppSetting("SVERSN_IPAD", serverXMLVersion);

				// Cleared here too, so a later BCTERM reply goes to the license lookup.
				blnSkipAddDevice = false;
				// Exact double equality: only identical versions open the main screen. Any other
				// value asks the observer to set a timer.
				if (iosVersionNo == serverVersionNo)
				{
					openMainActivity(null, EAMUtility.getEamSession().getLogInUser());

				} else
				{
					EAMUtility.notify(observer, null, NotificationType.SetTimer);
				}
			}
		} else
		{
			// Failures are sorted in order: ERROR_5 starts device registration, ERROR_3 shows the
			// fault with the device key, any other fault code shows its text, and no fault code at
			// all shows the generic connection error.
			if (queryResponse != null && queryResponse.faultCode != null && queryResponse.faultCode.equals(EAMConstants.ERROR_5))
			{
				registerDevice();
			} else if (queryResponse != null && queryResponse.faultCode != null && queryResponse.faultCode.equals(EAMConstants.ERROR_3))
			{
				String infoMsg = EAMGenericUtility.getString("Device Key");
				// Builds the fault text, two newlines, the "Device Key" label and then
				// Variables.DEVICE_ID, so the user can read out the id.
				String msg = queryResponse.fault + "\n\n" + infoMsg + Variables.DEVICE_ID;
				HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
				notificationinfo.put("MSG", msg);
				notification(notificationinfo, NotificationType.ShowMsg);
			} else if (queryResponse != null && queryResponse.faultCode != null)
			{
				HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
				notificationinfo.put("MSG", queryResponse.fault);
				// A refused sign-in asks the user to confirm the login again.
				notification(notificationinfo, "BCLOGIN".equals(queryResponse.entityName) ? NotificationType.ShowConfirmation
						: NotificationType.ShowMsg);
			} else
			{
				HashMap<String, Object> notificationinfo = new HashMap<String, Object>();
				notificationinfo.put("MSG", EAMGenericUtility.getString("Error connecting to server. Please try again."));
				notification(notificationinfo, NotificationType.ShowMsg);
			}
		}
	}

	// ******************************Datamodel Methods*************************************

	/*
	 * Returns true if no stored login matches the given user, else returns false
	 */
	public boolean isNewUser(EAMLoginInfo loginInfo)
	{
		DBManager dbMgr = new DBManager(true);
		EAMGridData griddata;

		String userSQL = String
				.format("select * from R5LASTLOGIN where LST_USERID = %s and LST_ORG = %s and LST_TENANTID = %s and lower(LST_SERVER) = %s",
						dbMgr.sqlSafe(loginInfo.userName), dbMgr.sqlSafe(loginInfo.organization), dbMgr.sqlSafe(loginInfo.tenant),
						dbMgr.sqlSafe(loginInfo.server.toLowerCase(Locale.US)));
		griddata = dbMgr.getData(userSQL);
		if (griddata.fieldValues.size() == 0)
			return true;
		else
			return false;
	}

	public boolean isCurrentUser(EAMLoginInfo loginInfo)
	{
		DBManager dbMgr = new DBManager(true);
		EAMGridData griddata;

		String userSQL = String
				.format("select * from R5LASTLOGIN where LST_USERID = %s and LST_ORG = %s and LST_TENANTID = %s and lower(LST_SERVER) = %s",
						dbMgr.sqlSafe(loginInfo.userName), dbMgr.sqlSafe(loginInfo.organization), dbMgr.sqlSafe(loginInfo.tenant),
						dbMgr.sqlSafe(loginInfo.server.toLowerCase(Locale.US)));
		griddata = dbMgr.getData(userSQL);
		// Only the first matching row counts, and only the exact text "1" marks it current.
		if (griddata.fieldValues.size() > 0 && griddata.getFieldAsString("LST_CURRENT", 0).equals("1"))
			return true;
		else
			return false;
	}

	public EAMUser getCurrentUser()
	{
		// Queries the database on every call, so callers that call it twice run two queries.
		DBManager dbMgr = new DBManager(true);
		EAMGridData griddata;

		String userSQL = "select * from R5LASTLOGIN where LST_CURRENT = 1";
		griddata = dbMgr.getData(userSQL);
		// Returns null when no row is marked current. When several rows are marked, row 0 is used.
		if (griddata.fieldValues.size() == 0)
			return null;
		EAMUser user = new EAMUser();
		updateUser(user, griddata);
		return user;
	}

	/**
	 * Copies row 0 into the user. The group value is read from LST_GROUPSYMBOL, the column
	 * saveUserToDB writes it to.
	 */
	private void updateUser(EAMUser user, EAMGridData griddata)
	{
		user.setUserTag(griddata.getFieldAsString("LST_USERTAG", 0));
		user.setId(griddata.getFieldAsString("LST_USERID", 0));
		user.setExternUser(griddata.getFieldAsString("LST_EXTERNALUSERID", 0));
		user.setDesc(griddata.getFieldAsString("LST_USERDESC", 0));
		user.setLoginOrg(griddata.getFieldAsString("LST_ORG", 0));
		user.setTenant(griddata.getFieldAsString("LST_TENANTID", 0));
		user.setServerURL(griddata.getFieldAsString("LST_SERVER", 0));
		// A null or non-numeric LST_SERVEROFFSET makes parseInt throw.
		user.setServerOffset(Integer.parseInt(griddata.getFieldAsString("LST_SERVEROFFSET", 0)));
		user.setTimeDiff(griddata.getFieldAsString("LST_TIMEDIFF", 0));
		user.setUserLang(griddata.getFieldAsString("LST_USERLANG", 0));
		user.setDecimalSymbol(griddata.getFieldAsString("LST_DECIMALSYMBOL", 0));
		user.setGrp(griddata.getFieldAsString("LST_GROUPSYMBOL", 0));
		user.setDateformat(griddata.getFieldAsString("LST_DATEFORMAT", 0));
		user.setLang(griddata.getFieldAsString("LST_LANG", 0));
		user.setServerVersion(griddata.getFieldAsString("LST_EWSVERSION", 0));
		user.setIsmobAdmin(griddata.getFieldAsString("LST_MOBILEADM", 0));
		user.setDBName(griddata.getFieldAsString("LST_DBNAME", 0));
	};

	public void authenticateUser()
	{

		// call setup params, if not invalid call login
		loadSetupParmPrefs();
		// Goes through EAMLogin, which repeats the setup check and sends the user to the setup
		// screen if it fails.
		authenticateWithServer();

	}

	/*
	 * Authentication using local d/b
	 */
	public void authenticateUser(String organization)
	{
		// Switches organization using only the local database, with no server call. A row must be
		// marked current, or getUserTag is called on null.
		loginInfo = getCurrentLoginInfo();
		EAMUser currentUser = getCurrentUser();
		String currentUserTag = currentUser.getUserTag();
		// Changes the shared loginInfo itself, so the lookups below and every later reader see the
		// new organization.
		loginInfo.organization = organization;

		// Check if create a user for new organization
		if (isNewUser(loginInfo))
			copyUserWithNewOrg(organization, currentUserTag, DBAdmin.getNewUserTag());

		EAMUser loginUser = getUser(loginInfo);
		EAMUtility.getEamSession().setLogInUser(loginUser);
		loginUser.setServerURL(loginInfo.server);
		saveLoginInfo(loginInfo);
		loadSetupParmPrefs();
		setUserCurrent(loginUser);
	}

	/*
	 * Copy user from current user
	 */
	private void copyUserWithNewOrg(String organization, String currentUserTag, String newUserTag)
	{

		String updateScript;
		DBManager dbMgr = new DBManager(true);
		// Each tag gets its own database file name: tag "7" gives "EAMMobile7.sqlite".
		String newDBName = String.format("EAMMobile%s.sqlite", newUserTag);

		// INSERT ... SELECT copies every listed column from the current row except the tag,
		// organization and database name. LST_CURRENT is not listed, so setUserCurrent must mark
		// the new row.
		updateScript = String
				.format("insert into R5LASTLOGIN (LST_USERTAG, LST_USERID, LST_ORG, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG,"
						+ "LST_GROUPSYMBOL, LST_DATEFORMAT,LST_LANG, LST_USERDESC,LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD, LST_EWSVERSION,LST_DBNAME, LST_EXTERNALUSERID) "
						+ "SELECT %s, LST_USERID, %s, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG,LST_GROUPSYMBOL, LST_DATEFORMAT,"
						+ "LST_LANG, LST_USERDESC,LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD,LST_EWSVERSION, %s, LST_EXTERNALUSERID FROM R5LASTLOGIN WHERE LST_USERTAG = %s",
						dbMgr.sqlSafe(newUserTag), dbMgr.sqlSafe(organization), dbMgr.sqlSafe(newDBName), dbMgr.sqlSafe(currentUserTag));
		dbMgr.bypassAudit = true;
		dbMgr.executeNonQuery(updateScript);
	}

	public void authenticateWithServer()
	{
		// authenticate by server
		EAMLogin();

	}

	public EAMLoginInfo getCurrentLoginInfo()
	{
		// Built only once from the current row and cached in the static field. Later calls return
		// the cached object even after the current row changes. The password is never filled in
		// here.
		if (loginInfo == null)
		{
			EAMLoginInfo logininfo;
			EAMUser user = getCurrentUser();
			logininfo = new EAMLoginInfo();
			loginInfo = logininfo;

			if (user != null)
			{
				loginInfo.userName = user.getId();
				loginInfo.organization = user.getLoginOrg();
				loginInfo.tenant = user.getTenant();
				loginInfo.server = user.getServerURL();
				loginInfo.externUser = user.getExternUser();
			} else
			{
				// With no current row every field becomes "", so later SQL formatting and
				// toLowerCase on the server do not meet null.
				loginInfo.userName = "";
				loginInfo.externUser = "";
				loginInfo.organization = "";
				loginInfo.tenant = "";
				loginInfo.server = "";
			}
		}
		return loginInfo;
	}

	public String getUserPassword()
	{

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity);
		// Decrypts the value that saveUserPassword stored. A missing preference is passed to
		// decryption as "".
		String encPassword = SP.getString("eam.android.pref.password", "");
		String password = GlobalInfo.getDecryptedString(encPassword);
		return password;
	}

	public void saveUserToDB(EAMUser user)
	{
		String userTag = user.getUserTag();
		String userId = user.getId();
		String loginOrg = user.getLoginOrg();
		String serverURL = user.getServerURL();
		// A null tenant is stored as "", so the tenant match in the lookup queries works against
		// it.
		String tenant = user.getTenant() != null ? user.getTenant() : "";
		Integer serverOffset = user.getServerOffset();
		String timeDiff = user.getTimeDiff();
		String grp = user.getGrp();
		String dateFormat = user.getDateformat();
		String lang = user.getLang();
		String userLang = user.getUserLang();
		String isAdmin = user.getIsmobAdmin();
		String serverVersion = user.getServerVersion();
		String dbName = String.format("EAMMobile%s.sqlite", userTag);
		String userDescription = user.getDesc();

		String insertScript;
		String updateScript;
		DBManager dbMgr = new DBManager(true);

		// The tag decides between insert and update: with no row for it a new row is inserted,
		// otherwise the existing one is updated.
		String selectSQL = String.format("SELECT * FROM R5LASTLOGIN WHERE LST_USERTAG = %s", userTag);
		String externUserId = user.getExternUser();

		insertScript = String
				.format("insert into R5LASTLOGIN (LST_USERTAG, LST_USERID, LST_ORG, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG,"
						+ "LST_GROUPSYMBOL, LST_DATEFORMAT,LST_LANG, LST_USERDESC,LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD, LST_EWSVERSION,LST_DBNAME, LST_EXTERNALUSERID) "
						+ "VALUES (%s,%s, %s,%s, %s,%s,%d, %s,%s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s)", dbMgr.sqlSafe(userTag), dbMgr.sqlSafe(userId), dbMgr.sqlSafe(loginOrg), dbMgr.sqlSafe(serverURL),
						"NULL", dbMgr.sqlSafe(tenant), serverOffset, dbMgr.sqlSafe(timeDiff), dbMgr.sqlSafe(userLang), dbMgr.sqlSafe(grp), dbMgr.sqlSafe(dateFormat), dbMgr.sqlSafe(lang),
						dbMgr.sqlSafe(userDescription), dbMgr.sqlSafe(isAdmin), "NULL", "NULL", dbMgr.sqlSafe(serverVersion), dbMgr.sqlSafe(dbName), dbMgr.sqlSafe(externUserId));

		// The update leaves user id, organization, server, description and stored version
		// untouched. Only settings and the database name change, and the password columns are
		// always written as SQL NULL.
		updateScript = String
				.format("update R5LASTLOGIN set LST_PASSWORD = %s, LST_SERVEROFFSET = %d, LST_TIMEDIFF = %s,"
						+ "LST_USERLANG = %s, LST_GROUPSYMBOL = %s,LST_DATEFORMAT = %s,LST_LANG = %s,LST_MOBILEADM = %s,"
						+ "LST_MOTIONUSERID = %s,LST_MOTIONPASSWORD = %s, LST_DBNAME = %s, LST_EXTERNALUSERID = %s where LST_USERTAG = %s ",
						"NULL", serverOffset, dbMgr.sqlSafe(timeDiff), dbMgr.sqlSafe(userLang), dbMgr.sqlSafe(grp), dbMgr.sqlSafe(dateFormat), dbMgr.sqlSafe(lang), dbMgr.sqlSafe(isAdmin), "NULL",
						"NULL", dbMgr.sqlSafe(dbName), dbMgr.sqlSafe(externUserId), user.getUserTag());

		// save R5LASTLOGIN
		EAMGridData griddata = dbMgr.getData(selectSQL);
		// bypassAudit is set on this DBManager before either write.
		dbMgr.bypassAudit = true;
		if (griddata.fieldValues.size() == 0)
		{
			dbMgr.executeNonQuery(insertScript);
		} else
		{
			dbMgr.executeNonQuery(updateScript);
		}

		// Save Password
		saveUserPassword(loginInfo, user);

	}

	public void setUserCurrent(EAMUser user)
	{
		String updateScript;
		DBManager dbMgr = new DBManager(true);
		dbMgr.bypassAudit = true;
		// Reset all users
		updateScript = "update R5LASTLOGIN set LST_CURRENT = 0";
		dbMgr.executeNonQuery(updateScript);

		updateScript = String.format("update R5LASTLOGIN set LST_CURRENT = 1 where LST_USERTAG = %s", user.getUserTag());
		dbMgr.executeNonQuery(updateScript);
		// Closes this DBManager's connection after both updates have run.
		dbMgr.closeConnection();

	}

	public void saveUserPassword(EAMLoginInfo loginInfo, EAMUser loginUser)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity).edit();
		// Encrypts through the GlobalInfo property, then reads the encrypted value back to store
		// it in preferences with a synchronous commit.
		GlobalInfo.setEncGlobalInfoProperty("eam.android.pref.password", loginInfo.password);
		editor.putString("eam.android.pref.password", (String) GlobalInfo.getGlobalInfoProperty("eam.android.pref.password"));
		editor.commit();
	}

	public void setHospitalityEditionCheckBoxValue()
	{
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(EAMUtility.currentHMSActivity);

		Boolean defaultValueFlag = false;
		// A missing preference counts as false.
		Flags.IS_EAM_HOSPITALITY_EDITION = SP.getBoolean("eam.android.pref.hospitalityedition", defaultValueFlag);

	}

	public boolean isDifferentUser(EAMLoginInfo loginInfo)
	{
		EAMUser newUser = getUser(loginInfo);
		EAMUser currentUser = getCurrentUser();
		// True when the login has no stored row, when no row is current, or when the two user tags
		// differ.
		return newUser == null || currentUser == null || !newUser.getUserTag().equals(currentUser.getUserTag());
	}

	private EAMUser getUser(EAMLoginInfo loginInfo)
	{
		DBManager dbMgr = new DBManager(true);
		EAMGridData griddata;

		String userSQL = String
				.format("select * from R5LASTLOGIN where LST_USERID = %s and LST_ORG = %s and LST_TENANTID = %s and lower(LST_SERVER) = %s",
						dbMgr.sqlSafe(loginInfo.userName), dbMgr.sqlSafe(loginInfo.organization), dbMgr.sqlSafe(loginInfo.tenant),
						dbMgr.sqlSafe(loginInfo.server.toLowerCase(Locale.US)));
		// Uses the same four-field match as isNewUser, and maps row 0 when several rows match.
		griddata = dbMgr.getData(userSQL);
		if (griddata.fieldValues.size() == 0)
			return null;
		EAMUser user = new EAMUser();
		updateUser(user, griddata);
		return user;
	}

	private void getMobileLicenseAutoRegisterFlag()
	{
		EAMQuery query = new EAMQuery();
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;

		QueryParameters qryParam = new QueryParameters();
		// Looks up ins_code MOBLCREG, up to 500 rows. The reply is handled in the BCINST branch,
		// which picks the privilege flag for addDevice.
		qryParam.addFilter("ins_code", "MOBLCREG");
		query.getGrid("BCINST", "BCINST", GridQueryType.GridQueryTypeList, 500, 0, qryParam, null, false);

	}

	public void createDBForUser(EAMUser user)
	{

	}

	public void doLogin()
	{

	}

	public String getCurrentUserDB()
	{
		return null;
	}

	public boolean doesUserDBExists(EAMUser user)
	{
		return false;
	}

	@Override
	public RecordData getRecordData()
	{
		return null;
	}

	public void setEAMLoginDetails(EAMLoginInfo loginInfos)
	{
		// Replaces the static login details for every instance. Login and saveUser read them next.
		loginInfo = loginInfos;
	}

}
