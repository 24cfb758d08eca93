/*
 * Holds one record as public fields on RecordData, mixing String, Number and Date values with no
 * methods or validation.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5EVENTPOINTS extends RecordData {
	
	/**
	 * Number, so callers can store Integer, Long, Double or BigDecimal and must convert on
	 * reading.
	 */
	public Number EPO_LINE;
	public String EPO_STWO;
	public String EPO_STWOORG;
	public String EPO_CODE;
	public String EPO_LOCATION;
	public String EPO_RESULT_DESC;
	public String EPO_OBJECT_TYPE;
	public String EPO_OBJECT_ORG;
	public Date EPO_DATE;
	public String EPO_RESULT;
	public String EPO_METHOD;
	public String EPO_EVENT;
	public Number EPO_ASSESSEDSLOPE;
	public String EPO_INSPECTOR;
	public String EPO_COMMENT;
	public String EPO_COMPLETED;
	public String EPO_CREATE;
	public String EPO_POINTTYPE;
	public String EPO_ASPECT;
	public String EPO_CONFRATING;
	public String EPO_OBJECT_CATEGORY;
	/**
	 * Number fields sit beside the String EPO_TOPOINT and EPO_FROMPOINT; nothing in this class
	 * keeps the two forms in step.
	 */
	public Number EPO_TOPOINT_UPLOAD;
	public Number EPO_FROMPOINT_UPLOAD;
	public String EPO_OBJECT_CLASSORG;
	public String EPO_OBJECT_CLASS;
	public String EPO_OBJECT_DESC;
	public String EPO_OBJECT_TYPECODE;
	public String EPO_TOGEOREF;
	public String EPO_TOPOINT;
	public String EPO_TOREFDESC;
	public String EPO_POINT;
	/**
	 * Unprefixed name, also declared on R5EVENTS; the two classes are not related, so each copy is
	 * set on its own.
	 */
	public String LINEARREFUOM;
	public String EPO_FINDING;
	public String EPO_FROMREFDESC;
	public String EPO_FROMPOINT;
	public String EPO_FROMGEOREF;
	/**
	 * Number and null until assigned, so readers must handle a missing value.
	 */
	public Number EPO_VALUE;
	public String EPO_OBJECT;
	public String EPO_POINT_DESC;
	public String EPO_UOM;
	
	
	
}
