/*
 * Holds one record as public fields on RecordData, mixing primitive and wrapper types, so some
 * fields have non-null defaults.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5LBSDATA extends RecordData{

	public String LBS_DEVICEID;
	public String LBS_EMPLOYEE;
	public String LBS_EVENT;
	public String LBS_CREATED_BY;
	public Date LBS_DATE;
	public Date LBS_EVENT_START;
	public Date LBS_EVENT_STOP;
	/**
	 * Primitive doubles default to 0.0 and cannot be null, so an unset position reads as 0.0, 0.0.
	 */
	public double LBS_LATITUDE;
	public double LBS_LONGITUDE;
	/**
	 * Integer wrapper, so unlike the doubles above it can be null.
	 */
	public Integer LBS_MINUTES_AT_LOCATION;
	/**
	 * Primitive boolean, false until set.
	 */
	public boolean LBS_SELECTED_USER;
	public String LBS_USER;
	public String LBS_OBJECT;
	public String LBS_OBJECT_ORG;
	public String LBS_EVENT_ORG;


	
	
}
