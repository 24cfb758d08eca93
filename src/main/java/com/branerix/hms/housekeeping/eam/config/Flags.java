/*
 * Process-wide mutable switches that other code reads and sets by class name to pass state between
 * screens, such as edit and add modes, menu enablement, refresh requests, connection mode and
 * edition. Every field starts false except CONNECTIONMODE, and nothing here resets them, so a flag
 * stays set until some caller clears it.
 */
package com.branerix.hms.housekeeping.eam.config;

import com.branerix.hms.housekeeping.services.ConnectionMode;

public class Flags {

	/**
	 * Most flags are Boolean wrappers, so null can be assigned, and unboxing a null flag in a
	 * condition throws NullPointerException. DEBUGMODE and ISPHONEAPP are primitives and cannot be
	 * null.
	 */
	public static Boolean IP_GETWOPARTDEF = false;

	public static Boolean IP_GETPARTDETAILS = false;

	public static Boolean IP_GETDEFBIN = false;

	public static Boolean IP_GETDEFSTORE = false;

	public static Boolean IP_GETLOT = false;

	public static Boolean IP_GETPART = false;

	public static Boolean IP_GETASSET = false;

	public static Boolean DISP_LOV_DATA = false;

	public static Boolean BL_GETDEF = false;

	public static Boolean DEFSTORE = false;

	public static Boolean WO_EDIT = false;

	public static Boolean FLEX_EDIT = false;

	public static Boolean WO_ENAB_MENU = false;

	public static Boolean EQUIP_ENAB_MENU = false;

	public static Boolean ASSET_INV_ENAB_MENU = false;

	public static Boolean EQUIP_EDIT = false;

	public static Boolean WR = false;

	public static Boolean WO_CLOSE = false;

	public static Boolean isAddMode = false;

	public static Boolean isGISMenu = false;
	
	public static Boolean isChecklistMenu = false;

	public static Boolean ISSETUPPARAMCHANGED = false;

	public static Boolean ISUSERCHANGED = false;

	public static Boolean EQUIP_STRUCT = false;

	public static Boolean ISCAMERAEXISTS = false;

	public static ConnectionMode CONNECTIONMODE = ConnectionMode.ConnectedMode;

	public static boolean DEBUGMODE = false;

	public static boolean ISPHONEAPP = false;
	
	public static Boolean IS_EAM_HOSPITALITY_EDITION = false;

	public static Boolean IS_REFRESH_LIST = false;

	public static Boolean IS_CONSENT_AGREED = false;

}
