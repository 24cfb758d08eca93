/*
 * Serializable holder for one form section: a name, its field descriptors, display settings and an
 * optional list of UDF entries. The field and UDF lists start empty and both section-kind flags
 * start FALSE, so a new section reads as an ordinary one with no fields.
 * CustomFields.getCustomFieldSection marks its section by setting isCustomFieldSection to TRUE.
 */
package com.branerix.hms.housekeeping.eam.UIcls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UISection implements Serializable{

	private static final long serialVersionUID = -8974984568962112116L;

	private String secName;
	private String secEditable;
	private String secVisible;
	private String secConMode;
	private List<UIParams> fieldName = new ArrayList<UIParams>();
	private Boolean isCustomFieldSection = Boolean.FALSE;
	private Boolean isUDFSection = Boolean.FALSE;
	private List<UserDefinedFields.UDF> UDFields = new ArrayList<UserDefinedFields.UDF>() ;
	
	public List<UIParams> getFieldName() {
		return fieldName;
	}

	public Boolean getIsCustomFieldSection() {
		return isCustomFieldSection;
	}
	public Boolean getIsUDFSection() {
		return isUDFSection;
	}

	public String getSecConMode() {
		return secConMode;
	}

	/**
	 * The hidden and read-only accessors are backed by fields named secVisible and secEditable;
	 * each getter returns exactly what the matching setter stored.
	 */
	public String getSecHidden() {
		return secVisible;
	}
	public String getSecName() {
		return secName;
	}
	public String getSecReadOnly() {
		return secEditable;
	}
	
	public List<UserDefinedFields.UDF> getUDFFields() {
		return UDFields;
	}
	
	/**
	 * The setters store the given list reference without copying, so later changes made by the
	 * caller show through.
	 */
	public void setFieldName(List<UIParams> fieldName) {
		this.fieldName = fieldName;
	}
	public void setIsCustomFieldSection(Boolean isCustomFieldSection) {
		this.isCustomFieldSection = isCustomFieldSection;
	}
	public void setIsUDFSection(Boolean isUDFSection){
		this.isUDFSection = isUDFSection;
	}

	public void setSecConMode(String secConModes) {
		this.secConMode = secConModes;
	}


	public void setSecHidden(String secVisibles) {
		this.secVisible = secVisibles;
	}
	public void setSecName(String secNames) {
		this.secName = secNames;
	}
	public void setSecReadOnly(String secEditables) {
		this.secEditable = secEditables;
	}
	public void setUDFFields(List<UserDefinedFields.UDF> UDFields){
		this.UDFields = UDFields;
	}
}
