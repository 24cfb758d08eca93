/*
 * Holds five fields on RecordData: four Strings and a Date, all null until set.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5MAPSCONSENT extends RecordData{
	
	public String MCT_USERID;
	public String MCT_APPID;
	public String MCT_PRODUCT;
	public String MCT_DEVICEID;
	public Date MCT_LASTUPDATED;

}
