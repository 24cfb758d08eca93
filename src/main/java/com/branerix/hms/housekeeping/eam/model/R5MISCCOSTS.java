/*
 * Holds one record as public fields on RecordData, with Number price and quantity and no computed
 * values.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5MISCCOSTS extends RecordData{

	
	public String MIS_TYPE;
	/**
	 * Price and quantity are Numbers; no total is derived here, and either may be null.
	 */
	public Number MIS_PRICE;
	public Number MIS_QTY;
	public String MIS_CODE;
	public String MIS_DESC;
	public String MIS_RTYPE;
	public String MIS_ACT;
	public String MIS_OBJ;
	public String MIS_OBJ_ORG;
	/**
	 * Its prefix differs from the MIS_ fields.
	 */
	public String ADC_ORG;
	public String MIS_ACT_DISPLAY;
	public String MIS_EVENT;
	public Date MIS_DATE;
	

	
	
}
