/*
 * Carries one result record as public fields on RecordData, mixing prefixed column values with
 * lower-case and Boolean flags that callers set and read directly. Nothing here derives one field
 * from another or keeps the flags consistent; that work, if any, lies with the code that fills the
 * object.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5ASSETINVENTORYRESULTS extends RecordData {
	
	
	/**
	 * Number, so it accepts any numeric subclass, and it stays null until assigned.
	 */
	public Number AIR_SESSIONID;
	public String AIR_PART_ORG;
	public String AIR_LOT;
	public String AIR_BIN;
	public String AIR_MRC;
	public String AIR_TYPE;
	public String AIR_OBJ;
	public String AIR_PART;
	public String AIR_RTYPE;
	public String AIR_RESOLUTION;
	public String AIR_RECORDID;
	public String AIR_BYLOT;
	public String AIR_OBJ_ORG;
	public String AIR_OBJ_RSTATUS;
	public String AIR_OBJ_DESC;	
	/**
	 * Boolean wrapper, so it can be null as well as TRUE or FALSE; unboxing a null into a boolean
	 * throws NullPointerException.
	 */
	public Boolean autonum;
	public String AIR_OBSERVED_LOCATION_ORG;
	public String AIR_OBSERVED_LOCATION;
	public String AIR_OBSERVED_BINLOCATION;
	public String AIR_SYSTEM_LOCATION_ORG;
	public String AIR_SYSTEM_LOCATION;
	public String AIR_DISPOSITION;
	public Date AIR_INVENTORYVERIFICATIONDATE;
	/**
	 * isNotFound and isFound are separate flags; this class does not stop both from being TRUE or
	 * both null.
	 */
	public Boolean isNotFound;
	public String AIR_STORE;
	public String AIR_OBJ_STATUS;
	public String AIR_OBJ_STATUSDESC;
	public String AIR_ISMOBILESYNC;
	public String xmldata;
	public String AIR_SELECT;
	public String errorData;
	public Date AIR_COMMISSIONDATE;
	public Date AIR_UPDATED;
	public String AIR_ESTYPE;
	public String AIR_ESUSER;
	public String AIR_ESPASSWORD ;
	public Boolean multiotg;
	public String AIR_TYPE_DESC;
	public Boolean isAsetAdded;
	public Boolean isFound ;
	public Boolean isFoundAtDifferrentLoc;
	public String usergroup;
	public String OBJ_XCOORDINATE ;
	public String OBJ_YCOORDINATE;
	public String OBJ_ZCOORDINATE ;
	public String AIR_AFTERUPDATE;
	public Number AIR_UPDATECOUNT;
	public String OBJ_BIN;
	
}
