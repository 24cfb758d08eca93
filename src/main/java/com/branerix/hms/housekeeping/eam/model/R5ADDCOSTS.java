/*
 * Carries one R5ADDCOSTS record as public fields on top of RecordData, plus three Boolean flags
 * without the ADC_ prefix.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5ADDCOSTS extends RecordData{
	/**
	 * As wrappers, these flags start null, so each can be unset, true or false; unboxing an unset
	 * flag throws NullPointerException.
	 */
	public Boolean isMECWo;
	public Boolean hasChildWoClosed;
	public Boolean hasAllChildClosed;
	public String ADC_ACT ;
	public String ADC_ACT_DISPLAY ;
	public String ADC_ALIAS ;
	public String ADC_CODE ;
	public Number ADC_COST ;
	public Date ADC_COSTDATE ;
	public String ADC_COST_DESC ;
	public String ADC_COST_TYPE ;
	public String ADC_EQUIP ;
	public String ADC_EVENT ;
	public String ADC_OBJ ;
	public String ADC_OBJ_ORG ;
	public String ADC_ORG ;
	public Number ADC_QTY ;
	public String ADC_RELATED_WO =null;
	public String ADC_ALL_EQUIP =null;
	public String ADC_PARENT_WO = null;
	public String ADC_SPLIT ;
	public String ADC_TYPECODE ;
}
