/*
 * Keeps one record as public fields on RecordData, with primitive ints beside String and Date
 * fields and no methods.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5AUDVALUES extends RecordData {


   
	/**
	 * Primitive int, so an unset value reads 0 rather than null, unlike the String fields.
	 */
	public int AVA_USERTAG;
    
    public String AVA_PRIMARYID;
    
    public String AVA_SECONDARYID;
    
    public String AVA_SCODE;
    
    public String AVA_TABLE;
    
    public String AVA_FROM;
    
    public String AVA_TO;    
    
    public int AVA_PARENTROWID;
    
    public int AVA_ATTRIBUTE;
    
	public String AVA_SKIPFLAG;
   
	/**
	 * These three are Strings here, not Date or boolean, and nothing converts them.
	 */
	public String  AVA_INSERTED;
	
	public String  AVA_DELETED;
	
	public String  AVA_UPDATED;

	public String AVA_FUNCTION;

	public String AVA_MODIFIEDBY;
	
	
    public Date AVA_CHANGED;
	
	
}
