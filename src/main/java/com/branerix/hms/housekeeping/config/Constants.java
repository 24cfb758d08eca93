/*
 * Shared string and number constants for the whole app: preference keys, keys for values passed
 * between screens and in intents, operation flags, server screen IDs, API paths, XML namespaces
 * and timeouts. Nothing is computed here; other code compares against or looks up by these exact
 * values, so renaming a constant is harmless but changing a value breaks any match with data or
 * peers that use the old string.
 */
package com.branerix.hms.housekeeping.config;

public class Constants 
{
	private static final String APPID_ANDROID_HSKPR = "IHHSKA";
	private static final String APPID_SUPPORT = "IHHSUP";
	public static final String CONST_MASKTEXT = "********";
	public static final String CONST_NRGTEXT = "*NRG*";
	public static final String CONST_SEPARATOR = "::";

	/**
	 * Allowed application IDs, with the housekeeping entry first and the support entry second.
	 */
	public static final String[] VALID_APPID_CODES = new String[] {
		APPID_ANDROID_HSKPR, APPID_SUPPORT
	};

	private static final String OAUTH_APPID_ANDROID_HSKP

	 = "YOUR_OAUTH_APP_ID_HOUSEKEEPING";
	private static final String OAUTH_APPID_SUPP

	 = "YOUR_OAUTH_APP_ID_SUPPORT";
	/**
	 * Kept in the same order as VALID_APPID_CODES and OAUTH_APPSCHEMES, so one index picks the
	 * housekeeping or the support entry in all three arrays.
	 */
	public static final String[] OAUTH_APPIDS = {
		OAUTH_APPID_ANDROID_HSKP, OAUTH_APPID_SUPP
	};

	private static final String OAUTH_APPSCHEME_ANDROID_HSKP

	 = "com.branerix.hms.housekeeping";
	private static final String OAUTH_APPSCHEME_SUPP

	 = "com.branerix.hmsmobilesupp";
	/**
	 * URI schemes for the two applications, again housekeeping first and support second.
	 */
	public static final String[] OAUTH_APPSCHEMES = {
		OAUTH_APPSCHEME_ANDROID_HSKP, OAUTH_APPSCHEME_SUPP
	};
	/**
	 * Host parts that go with the schemes above for the login and logout returns.
	 */
	public static final String OAUTH_APPLOGINHOST = "callback";
	public static final String OAUTH_APPLOGOUTHOST = "logout";
	public static final String PASSWORD_NOT_NEEDED = "PASSWORD_NOT_NEEDED";

	public static final String ANDR_HMS_VERSION = "2025.05.00";
	/**
	 * Counted in milliseconds, 7,200,000 is 7,200 seconds, that is two hours.
	 */
	public static final long APP_SESSION_TIMEOUT = 7200000;

	/**
	 * Preference keys for the end user licence choice.
	 */
	public static final String PREF_EULA = "hms.mobile.pref.eula";
	public static final String PREF_EULA_ACCEPTED = "hms.mobile.pref.eula.accepted";
	public static final String PREF_EULA_DECLINED = "hms.mobile.pref.eula.declined";

	/**
	 * Preference keys for stored login and connection settings; stored values are found only under
	 * these exact strings.
	 */
	public static final String PREF_SERVER_ADDRESS = "hms.mobile.pref.guest.serverAddress";
	public static final String PREF_USER_NAME = "hms.mobile.pref.guest.userName";
	public static final String PREF_PROPERTY_CODE = "hms.mobile.pref.propertyCode";
	public static final String PREF_CONNECTION_ID = "hms.mobile.pref.guest.connectionID";
	public static final String PREF_LOGENABLED = "eam.android.pref.logenabled";
	public static final String PREF_REG_CODE = "hms.mobile.pref.guest.registrationCode";
	public static final String PREF_SECRET_KEY = "hms.mobile.pref.guest.secretKey";
	public static final String PREF_CONSUMER_KEY = "hms.mobile.pref.guest.consumerKey";
	public static final String PREF_IS_ADVANCE_LOGIN = "hms.mobile.pref.guest.advancedLogin";
	public static final String PREF_APP_ID = "hms.mobile.pref.guest.appId";

	/**
	 * Keys for data handed between screens, such as list of values data and results.
	 */
	public static final String CONST_LOV_NAME = "LOV_DATA";
	public static final String CONST_LOV_RESULT = "LOV_RESULT";
	public static final String CONST_RESULT_DATA = "RESULT_DATA";
	public static final String CONST_DOC_OPERATION = "DOC_OPERATION";

	/**
	 * Preference keys that track whether a property message was updated, is new for the user, or
	 * has been read.
	 */
	public static final String PREF_PROPERTY_Message_hasUpdated = "PREF_PROPERTY_Message_hasUpdated";
	public static final String PREF_PROPERTY_Message_isNewForUser = "PREF_PROPERTY_Message_isNewForUser";
	public static final String PREF_PROPERTY_Message_hasReadByUser = "PREF_PROPERTY_Message_hasReadByUser";

	/**
	 * Item type codes; the stored value, not the constant name, is what gets compared, so bundles
	 * use "PACK" and meal plans "MEAL".
	 */
	public static final String EEITEM_TYPE_ITEM = "ITEM";
	public static final String EEITEM_TYPE_BUNDLE = "PACK";
	public static final String EEITEM_TYPE_MEALPLAN = "MEAL";

	public static final String APP_NAME = "HMS Housekeeper";

	/**
	 * Keys for global session information such as server address, user, token, property and
	 * locale.
	 */
	public static final String GLOBAL_INFO_SERVER_ADDRESS = "serverAddress";
	public static final String GLOBAL_INFO_USER_NAME = "userName";
	public static final String GLOBAL_INFO_PASSWORD = "password";
	public static final String GLOBAL_INFO_API_ACCESS_TOKEN = "apiAccessToken";
	public static final String GLOBAL_INFO_PROPERTY_CODE = "propertyCode";
	public static final String GLOBAL_INFO_PROPERTY_CURRENCY = "propertyCurrency";
	public static final String GLOBAL_INFO_CONNECTION_ID = "connectionID";
	public static final String GLOBAL_INFO_CURRENT_LOCALE = "currentLocale";

	/**
	 * Screen identifiers sent with parameter requests for each module.
	 */
	public static final String PARAMETER_SCREENID_HOUSEKEEPING = "HSRMSU";
	public static final String PARAMETER_SCREENID_WORKORDER = "HSJOBS";
	public static final String PARAMETER_SCREENID_LOSTFOUND = "OSLFND";
	public static final String PARAMETER_SCREENID_NOTES = "OSLFND";

	public static final String PARAMETER_LOSTFOUND_EDIT_TITLE = "PARAM_LOSTFOUND_EDIT_TITLE";


	/**
	 * Counted in milliseconds, 240,000 is 240 seconds, that is four minutes.
	 */
	public static final int WEB_SERVICE_TIMEOUT = 240000;

	/**
	 * Relative API paths, each starting with a slash so it can be added straight after a server
	 * address with no trailing slash.
	 */
	public static final String API_URLPART_APIUserSession = "/api/security/APIUserSession";
	public static final String API_URLPART_MobileApplicationRegistration = "/api/security/mobileApplicationRegistration";

	/**
	 * XML namespaces for building and reading SOAP messages: XML Schema, WS-Security utility and
	 * extension, WS-Addressing, SOAP 1.2 envelope, the actor value and the plain text password
	 * type of the WS-Security username token.
	 */
	public static final String XMLSCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String SOAP_WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String SOAP_WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String SOAP_ADDRESSING_NS = "http://www.w3.org/2005/08/addressing";
	public static final String SOAP_HMSWS_NS = "http://schema.branerix.com/HMS/interface/2";
	public static final String SOAP_ENVELOPE_NS = "http://www.w3.org/2003/05/soap-envelope";
	public static final String SOAP_WSSE_ACTOR = "http://schemas.xmlsoap.org/soap/actor/next";
	public static final String SOAP_WSU_PASSWORD_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

	public static final String HMS_LEGACY_EAM_NS = "http://schemas.datastream.net/MP_functions/";

	/**
	 * Relative asset paths for the help and about content.
	 */
	public static final String RESERVATION_HELP_FILE = "help/reservation_help";
	public static final String ABOUT_APP_FILE = "about/about_app";

	/**
	 * Operation keys and values that tell the lost and found, work order and note screens whether
	 * they are adding or updating a record.
	 */
	public static final String CONST_LF_OPERATION = "LF_OPERATION";
	public static final String CONST_LF_UPDATE_OPERATION = "LF_UPDATE_OPERATION";
	public static final String CONST_LF_ADD_OPERATION = "LF_ADD_OPERATION";

	public static final String CONST_WO_OPERATION = "WO_OPERATION";
	public static final String CONST_WO_UPDATE_OPERATION = "WO_UPDATE_OPERATION";
	public static final String CONST_WO_ADD_OPERATION = "WO_ADD_OPERATION";

	public static final String CONST_NOTE_OPERATION = "NOTE_OPERATION";
	public static final String CONST_NOTE_UPDATE_OPERATION = "NOTE_UPDATE_OPERATION";
	public static final String CONST_NOTE_ADD_OPERATION = "NOTE_ADD_OPERATION";

	/**
	 * Extra names for parameters passed between screens, such as documents, selected room,
	 * reservation, work order and messages.
	 */
	public static final String PARAMETER_SHOW_DOCS = "PARAM_SHOW_DOCS";
	public static final String PARAMETER_DOC_TYPE = "PARAM_DOC_TYPE";
	public static final String PARAMETER_DOC_KEYCODE = "PARAM_DOC_KEYCODE";
	public static final String PARAMETER_DOC_DESC = "PARAM_DOC_DESC";
	public static final String PARAMETER_DOC_UPLOADED = "PARAM_DOC_UPLOADED";
	public static final String PARAMETER_DOC_UPLOADEDTO = "PARAM_DOC_UPLOADED_TO";
	public static final String PARAMETER_DOC_FILENAME = "PARAM_DOC_FILENAME";
	public static final String PARAMETER_DOC_ADD = "PARAM_DOC_SHOW_ADD";
	public static final String PARAMETER_LOV_DATA = "PARAM_LOV_DATA";
	public static final String PARAMETER_DOC_SELECTED = "PARAM_DOC_SELECTED";
	public static final String PARAMETER_RESERVATION_SELECTED = "PARAM_RESERVATIONSELECTED";
	public static final String PARAMETER_ROOM_SELECTED = "PARAM_ROOMSELECTED";
	public static final String PARAMETER_ROOM_DESC_SELECTED = "PARAM_ROOM_DESC_SELECTED";
	public static final String PARAMETER_LOSTFOUND_SELECTED = "PARAM_LOSTFOUND_SELECTED";
	public static final String PARAMETER_WO_SELECTED = "PARAM_WO_SELECTED";
	public static final String PARAMETER_NOTES_COMMENT_ID 	= "PARAMETER_NOTES_COMMENT_ID";
	public static final String PARAMETER_NOTES_DETAIL 		= "PARAMETER_NOTES_DETAIL";
	public static final String PARAMETER_LOSTFOUND_OBJ = "PARAM_LOSTFOUND_OBJ";
	public static final String PARAMETER_PropertyMessage_DETAIL = "PARAMETER_PropertyMessage_DETAIL";
	public static final String PARAMETER_PropertyMessage_DETAIL_Department = "PARAMETER_PropertyMessage_DETAIL_Department";
	public static final String PARAMETER_PropertyMessage_DETAIL_Department_Bundle = "PARAMETER_PropertyMessage_DETAIL_Department_Bundle";

	public static final String PARAMETER_CONFIRMATION_NUMBER = "PARAM_CONFIRMATION_NUMBER";


	/**
	 * Intent extra names and actions for session timeout, shutdown, calling screen, logout,
	 * startup and navigation flags.
	 */
	public static final String INTENT_SESSTIMEOUT_CMD	= "intent.cmd.sessTimeout";
	public static final String INTENT_SHUTDOWNAPP_CMD = "intent.cmd.shutDownApp";
	public static final String INTENT_CALLING_ACTIVITYNAME = "intent.action.callingActivity";
	public static final String INTENT_CURRENT_ACTIVITY = "intent.action.currentActivity";
	public static final String ISLOGOUT = "intent.currentactivity.logout";
	public static final String ISSTARTUP = "intent.currentactivity.startup";
	public static final String ISSESSIONTIMEOUT = "intent.currentactivity.sessiontimeout";
	public static final String ISSETUPDONE = "intent.currentactivity.setupdone";
	public static final String INTENT_ACTION_KEY = "intent.action.key";
	public static final String INTENT_ACTION_KEY2 = "intent.action.key2";
	public static final String INTENT_ACTION_NO_BACK = "intent.action.no.back";
	public static final String INTENT_ACTION_NO_REFRESH = "intent.action.no.refresh";
	public static final String PARAMETER_FRONT_DESK_STATUS = "PARAMETER_FRONT_DESK_STATUS";

}
