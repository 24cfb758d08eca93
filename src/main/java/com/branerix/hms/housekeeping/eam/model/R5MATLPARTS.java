/*
 * Holds one record as public fields on RecordData, mostly PAR_-prefixed Strings plus four Number
 * quantities, with no methods. Two fields break the prefix: MATLISTLINE and MLP_RECORDID.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5MATLPARTS extends RecordData {
	
	/**
	 * Unprefixed, unlike the rest of the fields.
	 */
	public String MATLISTLINE;
	
	public String PAR_ACTIVITYID;	
	public String PAR_ACTTRADE;
	/**
	 * Four separate Number quantities; this class neither sums nor compares them, and each is null
	 * until set.
	 */
	public Number PAR_USEDQTY;
	public Number PAR_RESERVEDQTY;
	public Number PAR_ALLOCATEDQTY;
	public Number PAR_PLANNEDQTY;
    public String PAR_PARTCONDTEMPLATECODE;
    public String PAR_PARTCONDTEMPLATEORG;
    public String PAR_PARTCONDTEMPLATEDESC;
    public String PAR_PARTCONDITION;
    public String PAR_PREVENTREORDERS;
    public String PAR_MANUFACTURER;
    public String PAR_MANUFACTPART;





	public String PAR_CODE_DESC;
	public String PAR_DIRECT;
	public String PAR_STOCK;
	
	public String PAR_CODE;
	public String PAR_UOM;
	
	
	public String PAR_WORKORDERNUM;
	public String PAR_MANUPART;
	public String PAR_PARENTPART;
	
	public String PAR_STORE_CODE;
	public String PAR_SOURCE;
	public String PAR_RECORDID;
	public String PAR_ORG;
	/**
	 * Kept separately from PAR_RECORDID; nothing here links the two.
	 */
	public String MLP_RECORDID;

}
