/*
 * Loads the user-defined field definitions for one entity type from local database tables and
 * turns each row into a typed UDF record plus a form control descriptor. The descriptors are
 * gathered into one UI section, and entered values can then be checked against each field's
 * min/max bounds. getUDFDefinationForEntity picks a label function and an entity code through
 * getEntityParamsForEntity, then runs a join query and classifies each row's type. It also fills
 * the shared objUIParams list through createUDFControls, and loadingParamsData passes that list to
 * the section it builds. The LOV helpers derive grid, column and key names from a field's lookup
 * type, and validateUDFFields reports the first field whose value is out of range.
 */
package com.branerix.hms.housekeeping.eam.UIcls;

import android.content.Context;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserDefinedFields {

	/**
	 * CHKBOX is matched as a substring of the upper-cased field name, not as a column value.
	 */
	private static final String CHKBOX = "CHKBOX";
	/**
	 * Column labels for LOV grids, joined with ';' by getLOVFields.
	 */
	private static final String lblEntity = "Entity";
	private static final String lblDescription = "Description";
	private static final String lblCode = "Code";
	/**
	 * Codes compared against the UDF_LOOKUPTYPE, UDF_NUMBERTYPE and UDF_DATETYPE columns during
	 * type classification.
	 */
	private static final String RENT = "RENT";
	private static final String CODE = "CODE";
	private static final String CODEDESC = "CODEDESC";
	private static final String NUM = "NUM";
	private static final String CURR = "CURR";
	private static final String INT = "INT";
	private static final String DATE = "DATE";
	private static final String DATI = "DATI";

	String UDFEntityTypeWorkOrder = "UDFEntityTypeWorkOrder";
	String UDFEntityTypeEquipment = "UDFEntityTypeEquipment";
	String UDFEntityTypeActivity = "UDFEntityTypeActivity";

	public UserDefinedFields(Context context) {
	}

	/**
	 * Holds one control per UDF from the latest definition load, in the same order as the returned
	 * list; loadingParamsData hands this list to its section.
	 */
	private List<UIParams> objUIParams = new ArrayList<UIParams>();

	/**
	 * Returns {label function, record entity, null}: index 0 filters r5boilertexts.bot_function
	 * and index 1 matches udf_rentity. Work order and activity both use WSJOBS and are told apart
	 * by EVNT versus ACT. A null type throws on the first equals call.
	 */
	public String[] getEntityParamsForEntity(UDFEntityType EntityType) {

		String[] params = null;

		if (EntityType.equals(UDFEntityType.UDFEntityTypeWorkOrder)) {
			params = new String[] { "WSJOBS", "EVNT", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypeEquipment)) {
			params = new String[] { "OSOBJA", "OBJ", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypePosition)) {
			params = new String[] { "OSOBJP", "OBJ", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypeSystem)) {
			params = new String[] { "OSOBJS", "OBJ", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypeLocation)) {
			params = new String[] { "OSOBJL", "LOC", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypeActivity)) {
			params = new String[] { "WSJOBS", "ACT", null };
		} else if (EntityType.equals(UDFEntityType.UDFEntityTypeWorkOrderHospitality)) {
			params = new String[] { "WSJOVH", "EVNT", null };
		}

		return params;

	}

	public List<UDF> getUDFDefinationForEntity(UDFEntityType EntityType) {

		String[] Params = getEntityParamsForEntity(EntityType);
		DBManager dbMngr = new DBManager();

		// Cleared so the control list reflects only the entity loaded now and stays aligned with
		// lstUDF.
		if (objUIParams.size() > 0)
			objUIParams.clear();

		String sSQL;
		
		// Work order and activity share WSJOBS labels, so the work-order query drops labels
		// starting with ACT while the activity query keeps only those. Activity labels are named
		// 'ACT_' plus the field, so a field udf01 joins the label ACT_UDF01.
		if (EntityType.equals(UDFEntityType.UDFEntityTypeWorkOrder)) {
			sSQL = "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, t2.*"
					+ " from r5boilertexts t1,R5USERDEFINEDFIELDSETUP t2"
					+ " where t1.bot_function = '"
					+ Params[0]
					+ "' "
					+ "and UPPER(t2.udf_field) = UPPER(t1.bot_fld1) "
					+ "and t2.udf_rentity = '"
					+ Params[1]
					+ "' and t1.bot_fld1 not like 'ACT%%' and t2.udf_enableforaddons = '+' and t1.bot_lang="
					+ dbMngr.sqlSafe(EAMGenericUtility.getSessionUser()
							.getLang()) + " order by t1.BOT_NUMBER";
		} else {
			if (EntityType.equals(UDFEntityType.UDFEntityTypeActivity)) {
				sSQL = "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, t2.*"
						+ " from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2"
						+ " where t1.bot_function = '"
						+ Params[0]
						+ "'"
						+ " and UPPER('ACT_' || t2.udf_field) = UPPER(t1.bot_fld1) "
						+ "and t2.udf_rentity = '"
						+ Params[1]
						+ "' and t1.bot_fld1 like 'ACT%%' and t2.udf_enableforaddons = '+' and t1.bot_lang="
						+ dbMngr.sqlSafe(EAMGenericUtility.getSessionUser()
								.getLang()) + " order by t1.BOT_NUMBER";
			} else {
				// The equipment-family types share one query with no label-prefix filter; each
				// type differs only by its function and entity code.
				if (EntityType.equals(UDFEntityType.UDFEntityTypeEquipment)
						|| EntityType
								.equals(UDFEntityType.UDFEntityTypePosition)
						|| EntityType.equals(UDFEntityType.UDFEntityTypeSystem)
						|| EntityType
								.equals(UDFEntityType.UDFEntityTypeLocation)) {

					sSQL = "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, t2.*"
							+ " from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2"
							+ " where t1.bot_function = '"
							+ Params[0]
							+ "'"
							+ "and UPPER(t2.udf_field) = UPPER(t1.bot_fld1) and t1.bot_lang="
							+ dbMngr.sqlSafe(EAMGenericUtility
									.getSessionUser().getLang())
							+ " and t2.udf_rentity = '"
							+ Params[1]
							+ "' and t2.udf_enableforaddons = '+' order by t1.BOT_NUMBER";

				} else if (EntityType == UDFEntityType.UDFEntityTypeWorkOrderHospitality) {
					// String.format fills the three %s slots with the function, the entity and the
					// quoted language, and turns each %% into a single %, so labels are limited to
					// those starting with UDF.
					sSQL = "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, t2.*"
							+ " from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2"
							+ " where t1.bot_function = '%s' and UPPER(t2.udf_field) = UPPER(t1.bot_fld1) and t2.udf_rentity = '%s'"
							+ " and t1.bot_fld1 like 'UDF%%' and t2.udf_enableforaddons = '+' "
							+ "and t1.BOT_LANG = %s order by t1.BOT_NUMBER";
					sSQL = String.format(sSQL, Params[0],
							Params[1],
							dbMngr.sqlSafe(EAMGenericUtility.getSessionUser()
									.getLang()));
				} else
					sSQL = null;
			}
		}

		// Each row of the result becomes one UDF, and rows keep the BOT_NUMBER order from the
		// query.
		EAMGridData objGridData = dbMngr.getData(sSQL);

		List<UDF> lstUDF = new ArrayList<UDF>();

		for (int intRec = 0; intRec < objGridData.fieldValues.size(); intRec++) {
			UDF oUDFDatas = new UDF();
			oUDFDatas.UDF_RENTITY = objGridData.getFieldAsString(
					"UDF_RENTITY", intRec);
			// Upper-cased with Locale.US so the CHKBOX check and the additionalFields lookup in
			// validateUDFFields use a key that does not depend on the device locale.
			oUDFDatas.UDF_FIELD = objGridData.getFieldAsString("UDF_FIELD",
					intRec).toUpperCase(Locale.US);
			oUDFDatas.UDF_MIN = objGridData.getFieldAsString("UDF_MIN", intRec);
			oUDFDatas.UDF_MAX = objGridData.getFieldAsString("UDF_MAX", intRec);
			oUDFDatas.UDF_LOOKUPTYPE = objGridData.getFieldAsString(
					"UDF_LOOKUPTYPE", intRec);
			oUDFDatas.UDF_LOOKUPRENTITY = objGridData.getFieldAsString(
					"UDF_LOOKUPRENTITY", intRec); 
			oUDFDatas.UDF_FIELDLABEL = objGridData.getFieldAsString("BOT_TEXT",
					intRec);

			// The first matching rule sets the type: date type, then number type, then lookup
			// type, then CHKBOX in the name, else text. A row with UDF_DATETYPE DATI and lookup
			// type CODE becomes UDFTypeDate1, and a field UDF_CHKBOX01 with no other type becomes
			// a checkbox.
			UDFType udfTypes = UDFType.UDFTypeText;
			String str_UDF_DATETYPE = objGridData.getFieldAsString(
					"UDF_DATETYPE", intRec);
			String str_UDF_NUMBERTYPE = objGridData.getFieldAsString(
					"UDF_NUMBERTYPE", intRec);
			String str_UDF_LOOKUPTYPE = oUDFDatas.UDF_LOOKUPTYPE;

			if (str_UDF_DATETYPE != null && str_UDF_DATETYPE.equals(DATE))
				udfTypes = UDFType.UDFTypeDate;
			else if (str_UDF_DATETYPE != null
					&& str_UDF_DATETYPE.equals(DATI))
				udfTypes = UDFType.UDFTypeDate1;
			else if (str_UDF_NUMBERTYPE != null
					&& (str_UDF_NUMBERTYPE.equals(NUM) || str_UDF_NUMBERTYPE
							.equals(CURR)))
				udfTypes = UDFType.UDFTypeNumber;
			else if (str_UDF_NUMBERTYPE != null
					&& str_UDF_NUMBERTYPE.equals(INT))
				udfTypes = UDFType.UDFTypeInt;
			else if ((str_UDF_LOOKUPTYPE != null)
					&& str_UDF_LOOKUPTYPE.equals(RENT)) {
				// RENT lookups become an LOV only in connected mode; otherwise the field falls
				// back to free text.
				if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode)
					udfTypes = UDFType.UDFTypeLOV;
				else
					udfTypes = UDFType.UDFTypeText;
			} else if ((str_UDF_LOOKUPTYPE != null)
					&& str_UDF_LOOKUPTYPE.equals(CODE))
				udfTypes = UDFType.UDFTypeCode;
			else if ((str_UDF_LOOKUPTYPE != null)
					&& str_UDF_LOOKUPTYPE.equals(CODEDESC))
				udfTypes = UDFType.UDFTypeCodeDesc;
			else if (oUDFDatas.UDF_FIELD.indexOf(CHKBOX) >= 0)
				udfTypes = UDFType.UDFTypeCheckBox;

			oUDFDatas.UDF_TYPE = udfTypes;
			// UDF_TYPE must be set first because createUDFControls reads it to choose the control
			// type.
			oUDFDatas.UDF_CONTROL = createUDFControls(oUDFDatas);
			lstUDF.add(oUDFDatas);
			objUIParams.add(oUDFDatas.UDF_CONTROL);
		}
		return lstUDF;
	}

	/**
	 * Expects a non-null lookup type. It returns null for any type other than RENT, CODE or
	 * CODEDESC, and the next three helpers do the same.
	 */
	public String getGridName(UDF UDFields) {
		if (UDFields.UDF_LOOKUPTYPE.equals(RENT))
			return "LVUDFE";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODE))
			return "LVUDFC";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODEDESC))
			return "LVUDFCD";
		else
			return null;
	}

	/**
	 * Labels are paired by position with the ids from getLOVFieldsID, so RENT gives
	 * "Entity;Description" against "userdefinedfieldvalue;description".
	 */
	public String getLOVFields(UDF UDFields) {
		if (UDFields.UDF_LOOKUPTYPE.equals(RENT))
			return lblEntity + ";" + lblDescription;
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODE))
			return lblCode;
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODEDESC))
			return lblCode + ";" + lblDescription;
		else
			return null;
	}

	public String getLOVKeyField(UDF UDFields) {
		if (UDFields.UDF_LOOKUPTYPE.equals(RENT))
			return "userdefinedfieldvalue";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODE))
			return "code";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODEDESC))
			return "code";
		else
			return null;
	}

	public String getLOVFieldsID(UDF UDFields) {
		if (UDFields.UDF_LOOKUPTYPE.equals(RENT))
			return "userdefinedfieldvalue;description";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODE))
			return "code";
		else if (UDFields.UDF_LOOKUPTYPE.equals(CODEDESC))
			return "code;description";
		else
			return null;
	}

	/**
	 * Builds the LOV request for one field, passing the field name in lower case and the session
	 * user's login organisation as query parameters. The grid, columns and key come from the three
	 * lookup-type helpers above.
	 */
	public EAMLOVData getLOVDataForUDF(UDF UDFields) {
		EAMLOVData objLOVData = new EAMLOVData();
		objLOVData.lovName = UDFields.UDF_FIELD;
		objLOVData.lovGridName = this.getGridName(UDFields);
		objLOVData.lovUserFunction = "WSJOBS";
		objLOVData.lovGridType = "LOV";
		objLOVData.lovTitle = UDFields.UDF_FIELDLABEL;
		objLOVData.queryParameters.addOptionalParameter("param.rentity",
				UDFields.UDF_LOOKUPRENTITY, "text");
		objLOVData.queryParameters.addOptionalParameter("param.field",
				UDFields.UDF_FIELD.toLowerCase(Locale.US), "text");
		objLOVData.queryParameters.addOptionalParameter("param.fieldid",
				UDFields.UDF_FIELD.toLowerCase(Locale.US), "text");
		objLOVData.queryParameters.addOptionalParameter(
				"param.associatedrentity", UDFields.UDF_RENTITY, "text");
		objLOVData.queryParameters.addOptionalParameter("param.lookuprentity",
				UDFields.UDF_LOOKUPRENTITY, "text");
		objLOVData.queryParameters.addOptionalParameter("control.org",
				EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
		objLOVData.lovFields = this.getLOVFields(UDFields);
		objLOVData.lovKeyField = this.getLOVKeyField(UDFields);
		objLOVData.lovFieldsID = this.getLOVFieldsID(UDFields);
		objLOVData.lovFieldsVisible = "+;+";
		return objLOVData;
	}

	/**
	 * Returns code/description pairs for the field's values that have udl_notused '-', sorted by
	 * code. Both inputs pass through sqlSafe, and the field is lowered in SQL so its case does not
	 * matter.
	 */
	public List<String[]> getPickerQuery(String Field, String Entity) {
		List<String[]> data = new ArrayList<String[]>();
		DBManager dbMngr = new DBManager();
		String sSQL = "Select udl_code as Code, udl_desc as Description from r5userdefinedfieldlovvals where udl_rentity="
				+ dbMngr.sqlSafe(Entity)
				+ " and udl_field = lower("
				+ dbMngr.sqlSafe(Field)
				+ ") and udl_notused='-' order by udl_code";

		data = dbMngr.getListData(sSQL);
		return data;
	}

	/**
	 * Runs the definition load first so that objUIParams holds this entity's controls. It always
	 * returns exactly one section, even when no fields are defined.
	 */
	public List<UISection> loadingParamsData(UDFEntityType eType) {

		List<UDF> lstUDFDatas = new ArrayList<UDF>();

		lstUDFDatas = getUDFDefinationForEntity(eType);

		List<UISection> listSections = new ArrayList<UISection>();

		String secEMaintanace = EAMGenericUtility
				.getString("User Defined Fields");

		UISection objSection = new UISection();
		objSection.setSecName(secEMaintanace);
		objSection.setFieldName(objUIParams);
		objSection.setIsUDFSection(true);
		objSection.setUDFFields(lstUDFDatas);
		listSections.add(objSection);
		return listSections;
	}

	/**
	 * Maps each UDF type to a control type. Number fields get a length of 18 and every other type
	 * keeps 80. The final else is reached only when UDF_TYPE is null, since every enum constant
	 * has a branch. Every control is set editable, optional and visible.
	 */
	public UIParams createUDFControls(UDF UDFFields) {
		String fieldType = "CHAR";
		UIParams uParam = new UIParams();
		String len_ = "80";
		
		
		if (UDFFields.UDF_TYPE == UDFType.UDFTypeText) {
			fieldType = "CHAR";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeLOV) {
			fieldType = "LOV-1";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeDate) {
			fieldType = "DATE";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeDate1) {
			fieldType = "DATI";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeCheckBox) {
			fieldType = "BOOL";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeNumber) {
			fieldType = "NUM";
			len_ = "18";
		} else if (UDFFields.UDF_TYPE == UDFType.UDFTypeInt) {
			fieldType = "INT";

		} else if ((UDFFields.UDF_TYPE == UDFType.UDFTypeCode)
				|| (UDFFields.UDF_TYPE == UDFType.UDFTypeCodeDesc))
			fieldType = "PICKER";
		else
			fieldType = null;

		uParam.setType(fieldType);
		uParam.setId(UDFFields.UDF_FIELD);
		uParam.setLbl(UDFFields.UDF_FIELDLABEL);
		uParam.setRo("NO");
		uParam.setRq("NO");
		uParam.setLen(len_);
		uParam.setHid("NO");

		return uParam;
	}

	/**
	 * Holds the label of the last field that failed validateUDFFields; a later passing validation
	 * does not reset it.
	 */
	private String FieldLablel;

	/**
	 * An inner class, so each instance belongs to a UserDefinedFields object. Its values are
	 * copied from one query row, and UDF_FIELD is always upper case.
	 */
	public class UDF {

		private UDF UDFields;
		String UDF_RENTITY;
		public String UDF_FIELD;
		String UDF_MIN;
		String UDF_MAX;
		public String UDF_LOOKUPTYPE;
		String UDF_LOOKUPRENTITY;
		public boolean foundInConfig = false;
		public UIParams UDF_CONTROL;

		public UDF getUDFFields() {
			return UDFields;
		}

		public void setUDFFields(UDF uDFFields) {
			UDFields = uDFFields;
		}

		public String UDF_FIELDLABEL;
		public UDFType UDF_TYPE;
	}

	/**
	 * UDFTypeDate comes from DATE and UDFTypeDate1 from DATI, and createUDFControls maps each back
	 * to a control of the same name.
	 */
	public enum UDFType {
		UDFTypeText, UDFTypeLOV, UDFTypeNumber, UDFTypeInt, UDFTypeDate, UDFTypeDate1, UDFTypeCode, UDFTypeCodeDesc, UDFTypeCheckBox
	}

	public enum UDFEntityType {
		UDFEntityTypeWorkOrder, UDFEntityTypeEquipment, UDFEntityTypePosition, UDFEntityTypeSystem, UDFEntityTypeLocation, UDFEntityTypeActivity, UDFEntityTypeWorkOrderHospitality,
	};

	/**
	 * Looks up each field's value in RecData.additionalFields by its upper-case name. Fields with
	 * no value, or with both bounds blank, are skipped, and checkbox fields are never
	 * range-checked. It stops at the first failure.
	 */
	public String validateUDFFields(List<UDF> lstUDFdatas, RecordData RecData) {
		Boolean bSucess = true;

		for (UDF oUDFData : lstUDFdatas) {

			Date uFromDate = null, uToDate = null;

			Object UDFValue = null;
			UDFValue = RecData.additionalFields.get(oUDFData.UDF_FIELD);

			if (UDFValue != null) {

				if (!(EAMGenericUtility.isStringBlank(oUDFData.UDF_MIN))
						|| !(EAMGenericUtility.isStringBlank(oUDFData.UDF_MAX))) {

					if (oUDFData.UDF_TYPE == UDFType.UDFTypeText
							|| oUDFData.UDF_TYPE == UDFType.UDFTypeLOV
							|| oUDFData.UDF_TYPE == UDFType.UDFTypeCode
							|| oUDFData.UDF_TYPE == UDFType.UDFTypeCodeDesc) {

						// Uses case-insensitive text order, and a blank bound yields 0 and never
						// fails. With min "B" and max "D", the value "c" passes, while "e" fails
						// because "D" sorts before it.
						int maxdata = EAMGenericUtility.isStringBlank(oUDFData.UDF_MAX) ? 0
								: oUDFData.UDF_MAX.compareToIgnoreCase((String) UDFValue);
						int mindata = EAMGenericUtility.isStringBlank(oUDFData.UDF_MIN) ? 0
								: oUDFData.UDF_MIN.compareToIgnoreCase((String) UDFValue);
						if (maxdata < 0 || mindata > 0)
							bSucess = false;

					} else if (oUDFData.UDF_TYPE == UDFType.UDFTypeDate) {
						// The max bound is parsed into uFromDate and the min bound into uToDate.
						// The value is tested against the max first and the min second, with the
						// argument order of compareDate swapped between the two calls.
						String strFromDate = EAMGenericUtility
								.dateFormat(oUDFData.UDF_MAX);
						String strToDate = EAMGenericUtility
								.dateFormat(oUDFData.UDF_MIN);
						uFromDate = EAMGenericUtility.getStr_Dt(strFromDate);

						uToDate = EAMGenericUtility.getStr_Dt(strToDate);

						if (((EAMGenericUtility.compareDate(
								((Date) UDFValue), uFromDate))
								|| (EAMGenericUtility.compareDate(uToDate,
										((Date) UDFValue)))))

							bSucess = false;

					} else if (oUDFData.UDF_TYPE == UDFType.UDFTypeNumber
							|| oUDFData.UDF_TYPE == UDFType.UDFTypeInt) {

						// A Double value is turned into exact decimal text and parsed back, so the
						// comparison still runs on doubles. With max "100", a value of 150.0
						// fails, and a blank bound is not checked.
						if (UDFValue instanceof Double) {

							BigDecimal bValue = new BigDecimal(
									(Double) UDFValue);
							String strUDFValue = bValue.toString();

							if (((!EAMGenericUtility.isStringBlank(oUDFData.UDF_MAX) && Double.parseDouble(strUDFValue) > Double
									.parseDouble(oUDFData.UDF_MAX))
									|| (!EAMGenericUtility.isStringBlank(oUDFData.UDF_MIN) && Double.parseDouble(strUDFValue) < Double
											.parseDouble(oUDFData.UDF_MIN)))) {
								bSucess = false;
							}

						} else {

							// Non-Double values are cast to String and parsed. Text that is not
							// numeric makes parseDouble throw NumberFormatException.
							if (((!EAMGenericUtility.isStringBlank(oUDFData.UDF_MAX) && Double.parseDouble((String) UDFValue) > Double
									.parseDouble(oUDFData.UDF_MAX))
									|| ((!EAMGenericUtility.isStringBlank(oUDFData.UDF_MIN) && Double.parseDouble((String) UDFValue) < Double
											.parseDouble(oUDFData.UDF_MIN))))) {
								bSucess = false;
							}
						}
					}
				}
			}

			// The message has the form "Label:  <localized range text>  MIN  -  MAX". For example,
			// "Weight:  Must be in range  1  -  10" for a field with min 1 and max 10.
			if (!bSucess) {
				setFieldLabel(oUDFData.UDF_FIELDLABEL);
				String fieldName = oUDFData.UDF_FIELDLABEL;
				String lblMinMax = EAMGenericUtility.getString("Must be in range");
				String lblDash = "  -  ";
				return fieldName + ":  " + lblMinMax + "  "
						+ oUDFData.UDF_MIN + lblDash + oUDFData.UDF_MAX;
			}
		}
		// An empty string means every field passed.
		return "";
	}

	/**
	 * Returns null until a validation has failed on this instance.
	 */
	public String getFieldLabel() {
		return FieldLablel;
	}

	public void setFieldLabel(String filedLabel) {
		this.FieldLablel = filedLabel;
	}

}
