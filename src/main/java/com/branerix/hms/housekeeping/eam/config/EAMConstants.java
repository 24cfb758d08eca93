/*
 * Shared constant values for the EAM module: result and error strings, CFS_CODE strings, list
 * names, SOAP and WS-Security namespace URIs, action, preference and intent keys, and numeric
 * thresholds and timeouts. Every member is static and read by class name. Several are declared
 * without final, so code anywhere can reassign them at run time and every reader then sees the new
 * value.
 */
package com.branerix.hms.housekeeping.eam.config;

public class EAMConstants {

	/**
	 * Not final, like several other Strings here, so it is an assignable global rather than a
	 * compile-time constant, and its value is not inlined into callers.
	 */
	public static String RESULT_SUCCESS = "Successfull";

	public static String ERROR_3 = "3";

	public static String ERROR_5 = "5";

	public static String CFS_CODE_WO_HOSPITALITY_PHONE = "TCJOBH_IPHONE";

	public static String CFS_CODE_WO = "TCJOBR_IPAD";

	public static String CFS_CODE_Activity = "TCJACT_IPAD";

	public static String CFS_CODE_Part = "TCJPAR_IPAD";

	public static String CFS_CODE_AdditionalCost = "TCJADC_IPAD";

	public static String CFS_CODE_BookLabor = "TCJBOO_IPAD";

	public static String CFS_CODE_IssueReturn = "TCJISU_IPAD";

	public static String CFS_CODE_CLOSEWORKORDER = "TCJCLO_IPAD";

	public static String CFS_CODE_EQUIPMENT = "TCOBJA_IPAD";

	public static String CFS_CODE_NEWASSET = "TCJCNA_IPAD";

	public static String CFS_CODE_WORKREQUEST = "TCJOBQ_IPAD";

	public static String CFS_CODE_EQUIPMENTFORWO = "TCJEQR_IPAD";

	/**
	 * FLEX details
	 */
	public static String CFS_CODE_FLEX = "TCFLEX_IPAD";

	/**
	 * Checklist
	 */
	public static String CFS_CODE_Inspection = "TCJEPO_IPAD";

	public static String TRANSACTION_TYPE = "ISSUE";

	public static String BL_LOV_DEPARTMENT = "BLDepartment";
	
	public static String LOV_OCCUPATION_TYPE = "Occupation Type";

	public static final float USER_LOCATION_MINIMUM_DISTANCE = 5000f;

	/**
	 * The namespace URIs from here to SOAP_WSSE_NS are final, so unlike the codes above they are
	 * compile-time constants copied into each class that uses them.
	 */
	public static final String HMS_LEGACY_EAM_NS = "http://schemas.datastream.net/MP_functions/";

	public static final String XMLSCHEMA_NS = "http://www.w3.org/2001/XMLSchema";

	public static final String SOAP_ADDRESSING_NS = "http://www.w3.org/2005/08/addressing";

	public static final String SOAP_WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurityutility-1.0.xsd";

	/**
	 * The fragment after # names the WS-Security username-token password type for a password sent
	 * as plain text.
	 */
	public static final String SOAP_WSU_PASSWORD_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-tokenprofile-1.0#PasswordText";

	public static final String SOAP_ENVELOPE_NS = "http://www.w3.org/2003/05/soap-envelope";

	public static final String SOAP_WSSE_NS = "http://schemas.xmlsoap.org/ws/2002/04/secext";

	public static final String CONST_LAST_SCREEN = "LAST_SCREEN";

	public static final String CONST_ACTION_SYNCDATA = "SYNCDATA";

	public static final String CONST_ACTION_CHANGEBACKGROUNDIMAGE = "CHANGEBACKGROUNDIMAGE";

	public static final String CONST_ACTION_SETTINGS = "SETTINGS";

	public static final String CONST_ACTION_LOGOUT = "LOGOUT";

	public static final String GLOBAL_INFO_PASSWORD = "eampassword";

	public static final String INTENT_ACTION_KEY = "intent.action.key";

	public static final String INTENT_ACTION_NO_BACK = "intent.action.no.back";

	public static final String PREF_LOGENABLED = "eam.android.pref.logenabled";

	public static final String PREF_PASSWORD = "eam.android.pref.password";

	public static final String PREF_IS_HOSPITALITY_EDITION = "eam.android.pref.hospitalityedition";

	public static final String SYNCONFIGDISPLAYED = "SYNCONFIGDISPLAYED";

	public static String ANDR_EAM_VERSION = "11.0";

	public static final String ABOUT_APP_FILE = "about/about_app";

	public static final String RESERVATION_HELP_FILE = "help/reservation_help";

	/**
	 * 120 * 60 * 1000 evaluates to 7,200,000 in int arithmetic, well below Integer.MAX_VALUE,
	 * before it is widened to long.
	 */
	public static final long APP_SESSION_TIMEOUT = 120 * 60 * 1000;

	public static String PREF_CHANGE_BACKGROUND_IMAGE = "eam.android.pref.changeBackgroundImage";

	public static String PREF_IMAGE_ALIGNMENT = "eam.android.pref.imageAlignment";

	/**
	 * The sync state markers are the strings "0" and "1", so comparisons against them must use
	 * equals, not numeric checks.
	 */
	public static final String SYNCSTARTED = "0";

	public static final String SYNCCOMPLETED = "1";

	public static final String GOOGLE = "GOOGLE";

	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

	/**
	 * 42 * 60 * 60 is 151,200, computed as int and widened to long.
	 */
	public static final long USER_MINIMUM_LAST_FOUND_TIME = 42 * 60 * 60;

	public static final String CONST_WORKORDER_SORTBY = "WORKORDERSORTBY";

	public static final float IDEAL_DISTANCE_BETWEEN_TWO_POINTS = 500;

	public static final String INTENT_SHUTDOWNAPP_CMD = "intent.cmd.shutDownApp";

	public static final String INTENT_SESSTIMEOUT_CMD = "intent.cmd.sessTimeout";

	/**
	 * An int, unlike the long session timeout above, so it can be passed where an int timeout is
	 * expected without a cast.
	 */
	public static final int WEB_SERVICE_TIMEOUT = 180000;

}
