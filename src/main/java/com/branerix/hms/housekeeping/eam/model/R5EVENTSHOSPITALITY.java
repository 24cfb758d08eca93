/*
 * Extends R5EVENTS with eight more String fields, so instances carry every parent field and the
 * custom-field methods too.
 */
package com.branerix.hms.housekeeping.eam.model;

public class R5EVENTSHOSPITALITY extends R5EVENTS {

	public String EVT_MP;
	public String EVT_MP_ORG;
	public String EVT_GUEST_NAME;
	public String EVT_SERVICE_PROBLEM_CODE;
	public String EVT_SERVICE_PROBLEM_CODE_ORG;
	public String EVT_SERVICE_PROBLEM_CODE_DESC;	
	/**
	 * Kept as Strings, not numbers, so no arithmetic or ordering applies here.
	 */
	public String EVT_MP_REV;
	public String EVT_MP_SEQ;
	
}
