/*
 * Holds one record as public fields on RecordData, all Strings except one Date.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5CONFIGSETTINGS extends RecordData{

	public String CFS_CODE;
	public String CFS_COMPTYPE;
	public String CFS_USER;
	public String CFS_USERTAG;;
	public Date CFS_UPDATED;
	public String CFS_CONFIG;
	public String CFS_GROUP;
	public String CFS_DESK;
	/**
	 * Lower-case field beside the prefixed ones; its value is not checked here.
	 */
	public String dmlType;
	public String CFS_XMLCONFIG; 
	public String systemFieldConfig;

	
}
