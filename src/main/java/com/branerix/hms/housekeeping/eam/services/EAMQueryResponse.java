/*
 * Holds the outcome of one request: response type, decoded data or grid data, fault text and code,
 * and an optional field reference taken from the SOAP fault detail. getFault returns the plain
 * fault text, or "label : fault" when the reference names a custom field, whose label is looked up
 * by entity name, or a udf field, whose label is set through setFieldLabel.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.ArrayList;

public class EAMQueryResponse {
	public String fault;
	public Exception exception;
	public String faultCode;
	public QueryResponseType responseType;
	public QueryRequestType requestType;
	public ArrayList<Object> data;
	public EAMGridData gridData;
	public String entityName;
	public RecordData requestObject;
	public ConnectionMode connectionMode;
	/**
	 * Set on the online path to the grid session ID or an empty string.
	 */
	public String sesionID;
	private String mFieldReference;
	private String mFieldlabel;
    public String session;
	public byte[] fileBytes;


	public String getFault() {

		String customfieldlabel = "";
		String faultstring = this.fault;

		if (!EAMGenericUtility.isStringBlank(mFieldReference)) {

			// Look up the label of the referenced field
			if (isCustomField()) {
				// The fifth underscore-separated piece is the field name, e.g. "cust_a_b_c_NAME"
				// gives "NAME"; a reference with fewer pieces throws
				// ArrayIndexOutOfBoundsException.
				String aFieldName = mFieldReference.split("_")[4];
				customfieldlabel = CustomFields.getCustomFieldLabel(entityName,
						aFieldName);
			} else if (isUserDefinedField()) {
				customfieldlabel = getFieldLabel();
			}
		}

		// A blank or missing label leaves the fault text unchanged.
		if (!EAMGenericUtility.isStringBlank(customfieldlabel)) {
			StringBuffer buffer = new StringBuffer(customfieldlabel);
			buffer.append(" : ");
			buffer.append(this.fault);

			faultstring = buffer.toString();
		}

		
		return faultstring;
	}

	/**
	 * getFault calls this only after a non-blank check; called directly with no reference set, it
	 * throws NullPointerException.
	 */
	public Boolean isCustomField() {
		return mFieldReference.startsWith("cust_");
	}

	public Boolean isUserDefinedField() {
		return mFieldReference.startsWith("udf");
	}

	public String getFieldLabel() {
		return mFieldlabel;
	}

	public String getFieldReference() {
		return mFieldReference;
	}

	public void setFieldLabel(String fieldlabel) {
		mFieldlabel = fieldlabel;
	}

	public void setFieldReference(String fieldReference) {
		mFieldReference = fieldReference;
	}
}
