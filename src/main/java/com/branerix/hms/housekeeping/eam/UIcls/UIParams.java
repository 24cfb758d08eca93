/*
 * Serializable descriptor of one form field: label, id, type code, length, default value and
 * YES/NO flags for hidden, read-only and required. It is a plain bean, filled through setters by
 * builders such as CustomFields.getUIParams and read back through getters. Nothing is validated or
 * defaulted, so unset values stay null.
 */
package com.branerix.hms.housekeeping.eam.UIcls;

import java.io.Serializable;

public class UIParams implements Serializable{

	
	private static final long serialVersionUID = -8581615932282704778L;

	/**
	 * Type codes held in type. CustomFields sets CHAR and LOV-1 by these names and otherwise
	 * copies the raw custom-field type, which only matches a constant when it is spelled the same
	 * way.
	 */
	public static final String FIELD_CHAR = "CHAR";
	public static final String FIELD_DATE = "DATE";
	public static final String FIELD_DATI = "DATI";
	public static final String FIELD_TEXTAREA = "TEXTAREA";
	public static final String FIELD_NUM = "NUM";
	public static final String FIELD_MEMO1 = "MEMO-1";
	public static final String FIELD_MEMO2 = "MEMO-2";
	public static final String FIELD_LOV1 = "LOV-1";
	public static final String FIELD_LOV2 = "LOV-2";
	public static final String FIELD_BOOL = "BOOL";
	public static final String FIELD_INT = "INT";
	public static final String FIELD_COMBO = "COMBO";
	public static final String FIELD_TIME = "TIME";
	public static final String FIELD_PICKER = "PICKER";

	public static final String FIELD_SEGMENT = "FIELD_SEGMENT";
	
	
	private String lbl; //column label;
	private String id; //column id
	private String len;  // can be empty if no meaning
	private String type; //LOV-1 CHAR DATE etc
	private String hid; //YES or NO
	private String ro;  //YES or NO
	private String rq;  //YES or NO
	private String def; //Default value of field
	
	
	public String getDef() {
		return def;
	}
	public String getHid() {
		return hid;
	}
	public String getId() {
		return id;
	}
	public String getLbl() {
		return lbl;
	}
	public String getLen() {
		return len;
	}
	public String getRo() {
		return ro;
	}
	public String getRq() {
		return rq;
	}
	public String getType() {
		return type;
	}
	
	public void setDef(String def) {
		this.def = def;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLbl(String lbl) {
		this.lbl = lbl;
	}
	public void setLen(String len) {
		this.len = len;
	}
	
	public void setRo(String ro) {
		this.ro = ro;
	}
	public void setRq(String rq) {
		this.rq = rq;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
