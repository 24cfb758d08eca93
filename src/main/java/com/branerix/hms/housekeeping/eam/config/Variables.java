/*
 * Static, mutable state shared across the app, including work order numbers, list positions, the
 * current Activity and Application, a cached SOAP object and session IDs, held until reassigned.
 */
package com.branerix.hms.housekeeping.eam.config;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Variables {

	public static String INPSECTION_CODE;

	public static Boolean IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = false;

	public static String IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = null;

	public static Integer LIST_SEL_INDX = 0;

	public static String WO_NUMBER;

	public static String ACT_NUMBER;

	public static Integer VIEW_ID;

	/**
	 * The chained assignment sets REC_POS_LOV before its declaration is reached. Because that
	 * later declaration has no initializer, both fields stay 1 after class initialization.
	 */
	public static Integer REC_POS_WO_EQUIP = REC_POS_LOV = 1;

	public static String LOV_OBJ = "";

	public static String REC_POS = "1";

	public static String GRID_NAME = "";

	public static String DEVICE_ID;

	public static String IMAGE_PATH;

	public static Integer REC_POS_LOV;

	public static Activity Act_cur;

	public static SoapObject SO_WO = null;

	public static String SERV_EAM_VERSION;

	public static String ERROR_CODE;

	/**
	 * The 2 is only the initial capacity; the list starts empty and grows past two entries if more
	 * are added.
	 */
	public static ArrayList<String> SESSION_LIST = new ArrayList<String>(2);

	public static Application App_instance;
	
	public static Boolean IS_INITIATE_FULL_SYNC = false;

}
