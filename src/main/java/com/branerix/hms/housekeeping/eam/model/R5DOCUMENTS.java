/*
 * Holds one record as public fields on RecordData, mostly Strings plus two Numbers and a Date.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5DOCUMENTS extends RecordData {
	
	
	
	public String DOC_ENTITYCODE;
    /**
     * Number fields accept any numeric subclass and stay null until assigned.
     */
    public Number  DOC_USERTAG;
    public String DOC_CODE ;
	public String DOC_TYPE;
	public String DOC_RENTITY;
	
	public String DOC_FILENAME;
	public Number DOC_FILESIZE;
	public String DOC_FILETYPE;
	public Date DOC_FILEUPDATED;
	public String DOC_DESC;
	public String DOC_ORG;
 
	public String DOC_OBJECT;
	public String DOC_OBJECT_ORG;	
	
	/**
	 * These two lack the DOC_ underscore prefix of the other fields.
	 */
	public String DOCREPORT;
	public String DOCFILEPATH;

}
