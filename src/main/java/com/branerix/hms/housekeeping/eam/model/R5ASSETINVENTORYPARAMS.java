/*
 * Holds one record as public, mutable fields on a RecordData subclass with no methods of its own,
 * so callers read and write each field directly and every field starts null.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5ASSETINVENTORYPARAMS extends RecordData {
	
	public String AIP_CODE;
	public String AIP_MRC;
	public String AIP_DESC;
	public String AIP_DEFPARAM;
	public Date AIP_CREATED;
	public String AIP_USER;
	public Date AIP_UPDATED;
	/**
	 * Typed as Number, so any numeric subclass such as Integer, Long or BigDecimal can be stored;
	 * readers must convert it themselves.
	 */
	public Number AIP_UPDATECOUNT;
	public String AIP_PARENT_STORE;
	public String AIP_PARAMETER;
	public String AIP_STANDWORK;
	public String AIP_PERSON;
	public String AIP_OBJ_STATUS;
	public String AIP_STATUS;
	public String AIP_OBJ_CLASS;
	public String AIP_OBJ_PARENT;
	public String AIP_OBJ_ORG;
	public String AIP_OBJ_TYPE;
	public String AIP_BLIND_INVENTORY;
	public String AIP_RSTATUS;
	public String AIP_MOVE_WO;
	public String AIP_UPDATE_PHYSICAL_LOCATION;
	public String AIP_OBJ_CLASS_ORG;
	public String AIP_OBJ_PARENT_ORG;
	public Number AIP_SESSIONID;
	/**
	 * Lower-case unlike the prefixed fields; it is a plain String with no parsing or checks in
	 * this class.
	 */
	public String xmldata;
	
}
