/*
 * Holds one record as public fields on RecordData, with primitive ints beside String and Date
 * fields.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5DETAILAUDIT extends RecordData {

    /**
     * Primitive ints read 0 when unset and can never be null.
     */
    public int DTA_USERTAG;
    
    public String DTA_TYPE;
    
    public String DTA_RENTITY;
    
    public String DTA_CODE;
    
    public Date DTA_DATE;
    
    public String DTA_UPDUSER;    
    
    public String DTA_ENTITY;
    
    public String DTA_DELUSER;
    
	public int DTA_LINE;
   
	public String  DTA_TEXT;
	
	/**
	 * Dates here, whereas the matching fields of R5AUDVALUES are Strings, so values moving between
	 * the two need conversion.
	 */
	public Date  DTA_UPDATED;
	
	public Date DTA_DELETED;

	public int DTA_PARENTROWID;

	public String DTA_SKIPFLAG;
	
	public String DTA_LANG;
	
	public String DTA_PRINT;
	
	
    
	
}
