/*
 * Holds one record as String fields on RecordData, all null at first except one with a default.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5FLEXSQL extends RecordData {	
	/**
	 * Starts as the String "true", not a boolean; every other field here starts null.
	 */
	public String FLX_MOBILE ="true";
	public String FLX_CODE;
	public String FLX_ACTIVE;
	public String FLX_MUSTEXIST;
	public String FLX_TRIGGER;
	public String FLX_TRIGGER_DESC;
	public String FLX_TABLE;
	/**
	 * FLX_SEQ_OLD sits beside FLX_SEQ; this class does not copy between them.
	 */
	public String FLX_SEQ_OLD;
	public String FLX_SEQ;
	public String FLX_COMMENT;
	public String FLX_REVERSERETURN;
	public String FLX_ABORTONFAILURE;
	public String FLX_STMT;
	public String FLX_MSGFAILURE;
    
		

}
