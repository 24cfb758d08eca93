/*
 * Holds one record as public fields on RecordData plus a list of CustomField entries, whose lookup
 * and cleanup go to static helpers in CustomFields. R5EVENTSHOSPITALITY and R5EVENTSMEC extend it
 * and so inherit every field and both methods. Apart from those two delegations the class does no
 * work; callers set and read the fields directly.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.model.RecordData;

import java.util.ArrayList;
import java.util.Date;

public class R5EVENTS extends RecordData {
	

	
	public String EVT_CODE;
	public String EVT_DESC;
	
	public String EVT_TYPEDESCRIPTION;
	
	public String EVT_CAUSE;
	public String EVT_ACTION;
	public String EVT_ORIGIN;
	public String EVT_ORIGIN_DESC;
	public String EVT_PRIORITY;
	public String EVT_FLOW;
	public String EVT_MRC;
	public String EVT_MRC_DESC;
	public String EVT_COSTCODE;
	public String EVT_COSTCODE_DESC;
	public String EVT_TYPE;
	public String EVT_PARENT;	
	public String EVT_STATUS;
	
	public String EVT_PROJECT;
	public String EVT_PPM;
	public String EVT_PPMORG;
	public String EVT_PPMREV;
	public String EVT_REQM;
	public String EVT_REQM_DESC;
	public String EVT_FAILURE;
	public String EVT_LOCATION;
	public String EVT_LOCATION_ORG;
	public String EVT_ORG;
	public String EVT_STANDWORK;
	public String EVT_PERSON;
	public String EVT_INSPECTIONDIRECTION;
	public String EVT_INSPECTIONDIRECTION_DESC;
	public String EVT_STATUS_DESC;
	
	
	public String EVT_WARRANTY;
	/**
	 * String point fields here have Number upload counterparts further down, and nothing ties the
	 * two forms together.
	 */
	public String EVT_TOPOINT;
	public String EVT_TOREFDESC;
	public String EVT_TOGEOREF;
	public String EVT_FROMREFDESC;
	public String EVT_ESUSER;
	
	public String EVT_PROJBUD;
	
	
	
	public String EVT_UPDATESTATUS;
	public String EVT_JOBTYPE;
	public String EVT_JOBTYPE_DESC;
	public String EVT_RTYPE;

	
	public String EVT_MULTIEQUIP;
	public String EVT_RSTATUS;
	public String EVT_REPLACE_MEC;
	
	/**
	 * Number fields accept any numeric subclass and start null, so readers must check before
	 * converting.
	 */
	public Number EVT_FAILUREUSAGE;

	public Number EVT_DOWNTIME;
	public Number EVT_DOWNTIMEHRS;

	
	/**
	 * Dates start null; this class does not order or compare them.
	 */
	public Date EVT_REPORTED;
	public Date EVT_DUE;
	public Date EVT_COMPLETED;
	public Date EVT_TARGET;
	public Date EVT_SCHEDEND;
	public Date EVT_START;

	public String EVT_FAILURE_DESC;
	public String EVT_PERSON_DESC;
	
	public Number EVT_TOPOINT_UPLOAD;
	public Number EVT_FROMPOINT_UPLOAD;
	public String EVT_ESTYPE;
	
	public String EVT_OBTYPE;
	public String EVT_ESCERTTYPE;
	
	public String EVT_ACTION_DESC;
	public String EVT_FLOW_DESC;
	public String EVT_PRIORITY_DESC;
	public String EVT_CAUSE_DESC;
	
	public String OBJ_CLASS;
	public String EVT_CLASS;
	public String OBJ_CLASS_ORG;
	public String EVT_CLASS_ORG;
	public String EVT_CLASS_DESC;
	public String EVT_OBJECT;
	public String EVT_OBJECT_ORG;
	public String EVT_OBJECT_DESC;
	public String EVT_OBJCRITICALITY;
	public String OBJ_CATEGORY;
	public String EVT_CLOSECOMMENT;
	public String EVT_STANDWORK_DESC;
	public String EVT_ESPASSWORD;
	public String EVT_ESCERTNUM;
	
	public String OBJ_CGMP;
	public String EVT_FROMPOINT;
	
	public String EVT_CONFIRMCHECKLIST;
	public String EVT_STANDARDWODURATION;
	

	/**
	 * Starts null and the class never builds the list, so it holds whatever a caller assigns; both
	 * methods below pass it to CustomFields as it stands.
	 */
	public ArrayList<CustomField> EVT_CUSTOMFIELDS;
	
	/**
	 * Coordinates as Number, separate from the String point fields above.
	 */
	public Number EVT_LATITUDE;
	public Number EVT_LONGITUDE;
	public Number EVT_XCOORDINATE;
	public Number EVT_YCOORDINATE;
	public String EVT_SAFETY;
	
	public String LINEARREFUOM;
	public String EVT_METUOM;
	public Date EVT_EXTERNALDATE;
	public String EVT_CREATEDBY;
	
	public String EVT_ORG_DESC;
	public String EVT_LOCATION_DESC;
	public String EVT_ADDRESS;
	public String OBJ_OBTYPE;
	public String EVT_ROUTEPARENT;
	public String EVT_FROMGEOREF;
	/**
	 * Boolean wrapper, null until set; unboxing it then throws NullPointerException.
	 */
	public Boolean isCloseWorkOrder;
	
	/**
	 * Hands this record's list and the given name to CustomFields.getCustomField; what is returned
	 * for an unmatched name or a null list is decided there.
	 */
	public CustomField getCustomField(String name) {
		return CustomFields.getCustomField(EVT_CUSTOMFIELDS, name);
	}
	
	/**
	 * Passes the list to CustomFields.cleanUpEntityCustomFields; any change happens inside that
	 * helper, which cannot reassign this field.
	 */
	public void cleanUpEntityCustomFields() {
		CustomFields.cleanUpEntityCustomFields(EVT_CUSTOMFIELDS);
	}
	
	
}
