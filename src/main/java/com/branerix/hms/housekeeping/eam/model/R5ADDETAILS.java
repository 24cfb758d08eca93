/*
 * Carries one R5ADDETAILS record as public fields on top of RecordData, with ADD_CREATED as a Date
 * and an extra xmldata string.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5ADDETAILS extends RecordData {
	public String ADD_CODE ;
	public Date  ADD_CREATED ;
	public String ADD_ENTITY ;
	public String ADD_LANG ;
	public String ADD_LINE ;
	public String ADD_RENTITY ;
	public String ADD_RTYPE ;
	public String ADD_TEXT ;
	public String ADD_TYPE ;
	public String ADD_USER ;
	public String xmldata ;
}
