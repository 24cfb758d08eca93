/*
 * Holds one record as public fields on RecordData: mostly Strings, one Number and one Date.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5INSPECTIONTASKS extends RecordData {

	
	
	public String ITK_RECORDID;
	/**
	 * Number, so the order value can be any numeric subclass and is null until set.
	 */
	public Number ITK_SEQUENCE;
	public String ITK_DESCRIPTION;
	public String ITK_ACTIVITY;
	public String ITK_CHECKLISTCODE;
	public String ITK_NOTE;
	public String ITK_COMPLETED;
	public String ITK_UPDATEDBY;
	public String ITK_EVENT;
	public Date ITK_DATEUPDATED;
	
}
