/*
 * Flattens two sets of fields, with TRA_ and TRL_ prefixes, into one public record on RecordData,
 * with no methods. Several names appear under both prefixes, such as the object, org, event and
 * activity fields. Nothing here copies between those pairs, so whoever fills the object sets each
 * one.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.Date;

public class R5ISSUERETURNTRANSACTIONS extends RecordData {
	
	public String TRA_MRC;
	public String TRA_MRC_ORG;
	public String TRA_MRC_DESC;
	public String TRA_CODE;
	public Date TRA_DATE;
	public String TRA_OBJECT;
	public String TRA_ACT;
	public String TRA_STORE;
	public String TRA_EVT_DESC;
	
	public String TRA_COSTCODE;
	public String TRA_COSTCODE_DESC;
	
	public String TRA_COSTCODE_ORG;
	
	public String TRA_DESC;
	/**
	 * Explicit null, the same as Java's default for reference fields.
	 */
	public String TRA_RELATED_WO=null;
	
	public String TRL_TRANS;
	public String TRA_ORG;
	/**
	 * Quantities are Numbers and null until set, so any comparison of TRL_QTY with TRL_AVAILQTY
	 * must first handle null and convert.
	 */
	public Number TRL_QTY;
	public String TRL_BIN;
	public String TRL_LOT;
	public String TRL_PART;
	public String TRL_STORE;
	public Number TRL_AVAILQTY;
	public String TRL_PREVENTISSUE;
	public String TRL_MANUPART;
	public String TRL_PARENTPART;
	public String TRL_CONTEMPORG;
	public String TRL_CONTEMPCODE;
	public String TRL_CONCODE;
	public String TRA_IR;
	public String TRA_PROJBUD;
	public String TRA_MATLREV;
	public String TRA_PROJECT;
	public String TRL_PART_DESC;
	public String TRL_RETCON;
	public String TRL_RETCON_DESC;
	public String TRL_TRACKBYCOND;
	public String TRL_BYASSET;
	public String TRA_STOREORG;
	public String TRL_PART_ORG;
	/**
	 * Kept as a String, not a Number, unlike the quantity fields.
	 */
	public String TRL_LINE;
	public String TRA_ALL_EQUIP=null;
	public String TRA_OBJECT_ORG;
	public String TRL_OBJECT_ORG;
	public String TRL_OBJECT;
	public String TRL_EVENT;
	public String TRA_EVENT;
	public String TRL_ACT;
	public String TRA_PARENT_WO=null;
	public String TRA_OBJ_DESC;
	/**
	 * The TEMP fields sit beside TRA_OBJECT_ORG and TRA_OBJECT and are set on their own.
	 */
	public String TRA_OBJECT_ORG_TEMP;
	public String TRA_OBJECT_TEMP;
	public String TRA_MATLIST;
	/**
	 * Boolean wrappers start null; unboxing one unset throws NullPointerException.
	 */
	public Boolean hasAllChildClosed;
	public Boolean isMECWo;
	public Boolean hasChildWoClosed;
	public String TRL_RTNTOSTORECONDLIST;
	public String TRL_REPAIRABLE;
	public String TRL_RTNTOSTORECONDDEFAULT;
	/**
	 * Lower-case names, unlike the other fields, each a plain String.
	 */
	public String tra_splittrans;
	public String trl_splittrans;
	
}
