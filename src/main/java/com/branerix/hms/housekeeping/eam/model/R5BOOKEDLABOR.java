/*
 * Stores one record as public fields on RecordData, with a few set on creation: three explicit
 * nulls and one String default.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5BOOKEDLABOR extends RecordData {
	public Date BOO_DATE;
	public String BOO_TRADE;
	public String BOO_MRC;
	public String BOO_OCTYPE;
	public String BOO_CORRECTION;
	/**
	 * Times are kept as Strings while BOO_DATE and BOO_END_DATE are Dates; no parsing joins them.
	 */
	public String BOO_STARTTIME;
	public String BOO_ENDTIME;
	public String BOO_ALIAS;
	public Number BOO_HOURS;
	public String BOO_ACD;
	public Date BOO_END_DATE;
	public String BOO_PERSON;
	public Date BOO_OFF;
	public Date BOO_ON;
	public String BOO_EVENT;
	public String BOO_ACT;
	public Number BOO_RATE;
	public String BOO_ENTERED;
	public String BOO_DIS_HOURS;
	public String BOO_PERSON_DESC;
	/**
	 * The explicit null matches Java's default for reference fields, so these three start as every
	 * other reference field does.
	 */
	public String BOO_EQUIP=null;
	public String BOO_RELATED_WO=null;
	public String BOO_ALL_EQUIP=null;
	public Number BOO_COST;
	/**
	 * The one non-null initial value in this class: a new instance starts with "N".
	 */
	public String BOO_SPLITHOURS="N";
	/**
	 * Boolean wrappers start null; unboxing one before it is set throws NullPointerException.
	 */
	public Boolean isMECWo;
	public Boolean hasChildWoClosed;
	public Boolean hasAllChildClosed;
	public String BOO_ISBOOPLAN;
}
