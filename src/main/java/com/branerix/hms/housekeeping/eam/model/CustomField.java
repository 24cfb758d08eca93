/*
 * Holds one custom field's definition and current value, storing the value in a different field
 * depending on the property type in CFD_PROTYPE: character, code, entity reference, date,
 * date-time or numeric. getCustomFieldValue reads the field for that type, and the two
 * setCustomFieldValue overloads write it. getLOVData builds a lookup request whose default value
 * comes from getCustomFieldValue. CFD_PRVLOVTYPE counts as absent when it is blank or "-"; when it
 * is present, dates are exchanged as formatted strings and numbers stay unparsed. The string
 * setter marks CFD_CHANGED unless called silently, while the Date setter never touches it.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.UIcls.UIParams;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;

import java.math.BigDecimal;
import java.util.Date;

public class CustomField extends RecordData{
	public CustomFields.CFDType CFD_TYPE;
	public String		CFD_APRLIST="-";
	public Boolean	CFD_APRLISTVALID=false;
	public String		CFD_PROCODE=null;
	public String		CFD_PROTYPE=null;
	public String		CFD_PROTEXT=null;
	public String		CFD_PROMIN=null;
	public String		CFD_PROMAX=null;
	public String		CFD_PRVCODE=null;
	public String		CFD_APRCLASS=null;
	public String		CFD_APRCLASSORG=null;
	public String		CFD_LINE=null;
	public String		CFD_PRVTEXTFIELD=null;
	public Date			CFD_PRVDATEVALUE=null;
	public Date			CFD_PRVDATETIMEVALUE=null;
	public String		CFD_PRVCODEVALUE=null;
	public String		CFD_PROENTITYCODE=null;
	public String		CFD_PROENTITYCODEVALUE=null;
	public String 		CFD_PRVLOVTYPE=null;
	public String 		CFD_PRVLOVVALIDATE=null;
	public String		CFD_PRVNUMERICVALUE=null;
	public UIParams		CFD_CONTROL=null;
	public String		CFD_APRRENTITY=null;
	/**
	 * Change flag kept as the text "true" or "false" rather than a boolean; the string setter is
	 * the only code here that sets it, and nothing in this class resets it.
	 */
	public String		CFD_CHANGED="false";
	
	private static String TRUE="true";
	
	public Object getCustomFieldValue() {
		Object result="";
		// The value "-" acts as an explicit no-LOV marker, so hasLOV is true only for a non-blank
		// type other than "-".
		Boolean hasLOV=!EAMGenericUtility.isStringBlank(this.CFD_PRVLOVTYPE) && !EAMGenericUtility.isStringEqual("-", this.CFD_PRVLOVTYPE);
		if(EAMGenericUtility.isStringEqual(CustomFields.CHAR, this.CFD_PROTYPE))
			result=this.CFD_PRVTEXTFIELD;
		else if(EAMGenericUtility.isStringEqual(CustomFields.CODE, this.CFD_PROTYPE))
			result=this.CFD_PRVCODEVALUE;
		else if(EAMGenericUtility.isStringEqual(CustomFields.RENT, this.CFD_PROTYPE))
			result=this.CFD_PROENTITYCODEVALUE;
		else if(EAMGenericUtility.isStringEqual(CustomFields.DATE, this.CFD_PROTYPE)){
			// Without a LOV the raw Date object is returned; with one, the date is formatted
			// through getDt_Str, and a null date leaves the initial "" in place rather than
			// returning null.
			if(!hasLOV)
				result=this.CFD_PRVDATEVALUE;
			else if(this.CFD_PRVDATEVALUE != null){
				result=EAMGenericUtility.getDt_Str(this.CFD_PRVDATEVALUE);
			}
		} else if(EAMGenericUtility.isStringEqual(CustomFields.DATI, this.CFD_PROTYPE)){
			if(!hasLOV)
				result=this.CFD_PRVDATETIMEVALUE;
			else if(this.CFD_PRVDATETIMEVALUE != null)
				result=EAMGenericUtility.getDtTime_Str(this.CFD_PRVDATETIMEVALUE);
		} else if(EAMGenericUtility.isStringEqual(CustomFields.NUM, this.CFD_PROTYPE)){
			// Example: "12.50" with no LOV comes back as BigDecimal 12.50, but with a LOV it comes
			// back as the string "12.50"; null, blank and "-" are returned as they are.
			// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
			if(!hasLOV){
				if(!EAMGenericUtility.isStringBlank(this.CFD_PRVNUMERICVALUE) && !EAMGenericUtility.isStringEqual("-", this.CFD_PRVNUMERICVALUE)){
					BigDecimal num = new BigDecimal(this.CFD_PRVNUMERICVALUE);
					result=num;
				}
				else{
					result=this.CFD_PRVNUMERICVALUE;
				}
			}
			else
				result=this.CFD_PRVNUMERICVALUE;
		}
		else
			result=null;
		// An unrecognised CFD_PROTYPE yields null, whereas a date or date-time field with a LOV
		// but no value yields "".
		return result;
	}
	/**
	 * Parses newValue into the storage field for the current type and writes only when the value
	 * actually differs, except for entity references. When isSilent is true the value is still
	 * stored but CFD_CHANGED keeps its prior value; isSilent is unboxed whenever a write happens,
	 * so it must not be null then.
	 */
	public void setCustomFieldValue(String newValue, Boolean isSilent) {
		Boolean isNullOrBlank=EAMGenericUtility.isStringBlank(newValue);
		Boolean hasLOV=!EAMGenericUtility.isStringBlank(this.CFD_PRVLOVTYPE) && !EAMGenericUtility.isStringEqual("-", this.CFD_PRVLOVTYPE);
		if(EAMGenericUtility.isStringEqual(CustomFields.CHAR, this.CFD_PROTYPE)){
			// A non-blank value that differs from the current one replaces it; blank input clears
			// the field to null only if something is stored, so repeated blanks do not flag a
			// change.
			if((!isNullOrBlank && !EAMGenericUtility.isStringEqual(newValue, this.CFD_PRVTEXTFIELD))){
				this.CFD_PRVTEXTFIELD=newValue;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}else if(isNullOrBlank && !EAMGenericUtility.isStringBlank(this.CFD_PRVTEXTFIELD)){
				this.CFD_PRVTEXTFIELD = null;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}
		}
		else if(EAMGenericUtility.isStringEqual(CustomFields.CODE, this.CFD_PROTYPE)){
			if((!isNullOrBlank && !EAMGenericUtility.isStringEqual(newValue, this.CFD_PRVCODEVALUE))){
				this.CFD_PRVCODEVALUE=newValue;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}else if(isNullOrBlank && !EAMGenericUtility.isStringBlank(this.CFD_PRVCODEVALUE)){
				this.CFD_PRVCODEVALUE = null;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}
		}
		else if(EAMGenericUtility.isStringEqual(CustomFields.DATE, this.CFD_PROTYPE)){
			// Without a LOV the text is parsed with getStr_Dt, or getStr_DtTime in the date-time
			// branch; with a LOV both use getStr_DtLOV. Equality is tested with compareTo, so the
			// same instant is not reported as a change.
			if(!isNullOrBlank){
				Date customDate;
				if(!hasLOV)
					customDate=EAMGenericUtility.getStr_Dt(newValue);
				else
					customDate=EAMGenericUtility.getStr_DtLOV(newValue);
				if(this.CFD_PRVDATEVALUE == null || this.CFD_PRVDATEVALUE.compareTo(customDate) != 0){
					this.CFD_PRVDATEVALUE=customDate;
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
			}
			else{
				if(this.CFD_PRVDATEVALUE != null){
					this.CFD_PRVDATEVALUE = null;
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
			}
		} else if(EAMGenericUtility.isStringEqual(CustomFields.DATI, this.CFD_PROTYPE)){
			if(!isNullOrBlank){
				Date customDate;
				if(!hasLOV)
					customDate=EAMGenericUtility.getStr_DtTime(newValue);
				else
					customDate=EAMGenericUtility.getStr_DtLOV(newValue);
				if(this.CFD_PRVDATETIMEVALUE == null|| this.CFD_PRVDATETIMEVALUE.compareTo(customDate) != 0){
					this.CFD_PRVDATETIMEVALUE=customDate;
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
			}
			else{
				if(this.CFD_PRVDATETIMEVALUE != null){
					this.CFD_PRVDATETIMEVALUE= null;
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
			}
		} else if(EAMGenericUtility.isStringEqual(CustomFields.RENT, this.CFD_PROTYPE)){
			// Unlike the other types, a non-blank entity value is written and flagged even when it
			// equals the stored one.
			if(!isNullOrBlank){
				this.CFD_PROENTITYCODEVALUE=newValue;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}
			else{
				// Blank input keeps a known entity code and empties only its value to ""; when no
				// entity code is set, both code and value become null. Either way the change flag
				// is set, even if the field was already empty.
				if(!EAMGenericUtility.isStringBlank(this.CFD_PROENTITYCODE)){
					this.CFD_PROENTITYCODEVALUE="";
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
				else{
					CFD_PROENTITYCODE=null;
					CFD_PROENTITYCODEVALUE=null;
					CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
				}
			}
		} else if(EAMGenericUtility.isStringEqual(CustomFields.NUM, this.CFD_PROTYPE)){
			// Numbers are stored as the raw input string and compared as text, so replacing "1"
			// with "1.0" counts as a change.
			if((!isNullOrBlank && !EAMGenericUtility.isStringEqual(newValue, this.CFD_PRVNUMERICVALUE))){
				this.CFD_PRVNUMERICVALUE=newValue;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}else if(isNullOrBlank && !EAMGenericUtility.isStringBlank(this.CFD_PRVNUMERICVALUE)){
				this.CFD_PRVNUMERICVALUE = null;
				CFD_CHANGED = !isSilent?TRUE:CFD_CHANGED;
			}
		}
	}
	/**
	 * Typed counterpart for date and date-time fields that never sets CFD_CHANGED and ignores
	 * every other type. newValue must be non-null, because its toString is called before any type
	 * check.
	 */
	public void setCustomFieldValue(Date newValue){
		Boolean isNullOrBlank=EAMGenericUtility.isStringBlank(newValue.toString());
		if(EAMGenericUtility.isStringEqual(CustomFields.DATE, this.CFD_PROTYPE)){
			if(!isNullOrBlank){
				// Replaces the stored date only when the instant differs or nothing is stored yet.
				if(this.CFD_PRVDATEVALUE == null || newValue.compareTo(this.CFD_PRVDATEVALUE) != 0){
					this.CFD_PRVDATEVALUE=newValue;
				}
			}
			else{
				if(this.CFD_PRVDATEVALUE != null){
					this.CFD_PRVDATEVALUE = null;
				}
			}
		}
		else if(EAMGenericUtility.isStringEqual(CustomFields.DATI, this.CFD_PROTYPE)){
			if(!isNullOrBlank){
				if(this.CFD_PRVDATETIMEVALUE == null || newValue.compareTo(this.CFD_PRVDATETIMEVALUE) != 0){
					this.CFD_PRVDATETIMEVALUE=newValue;
				}
			}
			else{
				if(this.CFD_PRVDATETIMEVALUE != null){
					this.CFD_PRVDATETIMEVALUE = null;
				}
			}
		}
	}
	/**
	 * Fills an EAMLOVData whose grid name and data spy ID depend on the field type. All six types
	 * share the BSPROM user function, a record count of "50" and the key field customfieldvalue.
	 * The query parameters at the end are added for every type, including an unmatched one, which
	 * leaves the grid settings unset.
	 */
	public EAMLOVData getLOVData(){
		EAMLOVData lovData=new EAMLOVData();
		if(EAMGenericUtility.isStringEqual(CustomFields.CHAR, this.CFD_PROTYPE)){
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFV";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			lovData.lovFields=EAMGenericUtility.getString("Custom Field");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue";
			lovData.lovFieldsVisible="+";
			lovData.lovDataSpyID="105";
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		} else if(EAMGenericUtility.isStringEqual(CustomFields.NUM, this.CFD_PROTYPE)) {
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFN";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			lovData.lovFields=EAMGenericUtility.getString("Custom Field");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue";
			lovData.lovFieldsVisible="+";
			lovData.lovDataSpyID="106";
			// For numeric, date and date-time fields this cast holds only when a LOV type is set
			// or no value is stored; otherwise getCustomFieldValue returns a BigDecimal or a Date.
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		} else if(EAMGenericUtility.isStringEqual(CustomFields.DATE, this.CFD_PROTYPE)) {
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFD";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			lovData.lovFields=EAMGenericUtility.getString("Custom Field");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue";
			lovData.lovFieldsVisible="+";
			lovData.lovDataSpyID="107";
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		} else if(EAMGenericUtility.isStringEqual(CustomFields.DATI, this.CFD_PROTYPE)) {
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFDT";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			lovData.lovFields=EAMGenericUtility.getString("Custom Field");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue";
			lovData.lovFieldsVisible="+";
			lovData.lovDataSpyID="108";
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		} else if(EAMGenericUtility.isStringEqual(CustomFields.CODE, this.CFD_PROTYPE)) {
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFCD";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			// Code and entity lookups show two columns; lovFields, lovFieldsID and
			// lovFieldsVisible are parallel ";"-separated lists and must keep the same count and
			// order.
			lovData.lovFields=EAMGenericUtility.getString("Code")+";"+EAMGenericUtility.getString("Description");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue;description";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="109";
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		} else if(EAMGenericUtility.isStringEqual(CustomFields.RENT, this.CFD_PROTYPE)) {
			lovData.lovName=this.CFD_PROCODE;
			lovData.lovTitle=this.CFD_PROTEXT;
			lovData.lovGridName="LVCFE";
			lovData.lovGridType="LOV";
			lovData.lovUserFunction="BSPROM";
			lovData.lovRecPos=Integer.toString(Variables.REC_POS_LOV);
			lovData.lovRecRet="50";
			lovData.lovFields=EAMGenericUtility.getString("Code")+";"+EAMGenericUtility.getString("Description");
			lovData.lovKeyField="customfieldvalue";
			lovData.lovFieldsID="customfieldvalue;description";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="110";
			lovData.lovDefaultValuesList=new String[]{(String)this.getCustomFieldValue()};
		}
		// Passes the field's definition attributes so the lookup query can be filtered; each value
		// may be null.
		lovData.queryParameters.addOptionalParameter("param.propcode", CFD_PROCODE, "text");
		lovData.queryParameters.addOptionalParameter("param.lovtype", CFD_PRVLOVTYPE, "text");
		lovData.queryParameters.addOptionalParameter("param.rentity", CFD_APRRENTITY, "text");
		lovData.queryParameters.addOptionalParameter("parameter.propentity", CFD_PROENTITYCODE, "text");
		lovData.queryParameters.addOptionalParameter("param.class", CFD_APRCLASS, "text");
		lovData.queryParameters.addOptionalParameter("param.classorg", CFD_APRCLASSORG, "text");
		return lovData;
	}
}
