/*
 * Holds five String fields on RecordData, each null until a caller sets it.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5MOBILEPNREGISTRY extends RecordData{

	public String MPN_DEVICEID;
	public String MPN_USER;
	public String MPN_APPID;
	public String MPN_TOKEN;
	public String MPN_PLATFORM;

	
}
