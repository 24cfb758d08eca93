/*
 * Loads custom-field definitions, with any stored values, for work orders, equipment and locations
 * from the property tables. It also checks entered values against each field's min and max, and
 * writes or deletes the stored values. runRequest passes the request fields to getCFDDefination,
 * which builds an event or object record. getCFDDefinationForEntity then runs one query template
 * for several class/org pairs and merges the rows through addToCustomFieldCollection, which skips
 * property codes already in mCustomFields. validateCFDFields leaves its result in the public error
 * field, and saveCFFields writes each field with SQL text whose value column getTypeOfControl
 * fills in.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.UIcls.CustomFields.CFDEntityType;
import com.branerix.hms.housekeeping.eam.UIcls.CustomFields.CFDType;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5OBJECTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class CustomFieldService extends BaseService {

	/**
	 * Each load assigns a new list here, so a list returned by an earlier load is not cleared by a
	 * later one; isFldExist scans this list for duplicates.
	 */
	ArrayList<CustomField> mCustomFields = null;
	/**
	 * Assigned only when validateCFDFields finds a failing field and not reset in this class, so a
	 * later call that finds no failure returns whatever error is already held.
	 */
	public ServiceError error = null;
	/**
	 * Set by getCFDDefination when an equipment request carries a category code, and cleared only
	 * when getCFDDefinationForEntity takes its category branch; if the record's OBJ_OBRTYPE is
	 * "L", the flag stays set for the next load on this instance.
	 */
	private Boolean isCategory = false;

	/**
	 * Only the run-request type yields a result: one map whose USERDEFINEDAREA key holds the
	 * definition list. Any other request type returns an empty list.
	 */
	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs args) {

		ArrayList<Object> results = new ArrayList<Object>();

		HashMap<String, Object> resultObj;

		if (args.requestType == QueryRequestType.QueryRequestTypeRunRequest) {
			resultObj = new HashMap<String, Object>();
			ArrayList<CustomField> cfds = getCFDDefination(args.parameters);
			resultObj.put("USERDEFINEDAREA", cfds);
			results.add(resultObj);
		}

		return results;
	}

	/**
	 * Picks the entity type from ENTITYNAME and copies the matching request fields into a record.
	 * parameters must be non-null, since getFields is read before the null checks below.
	 */
	public ArrayList<CustomField> getCFDDefination(QueryParameters parameters) {

		String entityName = (String) parameters.getFields().get("ENTITYNAME");
		// Work orders leave EVT_CODE null, so the stored-value join uses no real event code.
		if ("EVNT".equals(entityName)) {
			R5EVENTS eventRecord = new R5EVENTS();
			if (parameters != null) {
				eventRecord.EVT_CODE = null;
				eventRecord.EVT_ORG = (String) parameters.getFields().get("ORGANIZATIONCODE");
				eventRecord.EVT_CLASS = (String) parameters.getFields().get("CLASSCODE");
				eventRecord.EVT_CLASS_ORG = (String) parameters.getFields().get("CLASSORG");
			}
			return getCFDDefinationForEntity(CFDEntityType.CFDEntityTypeWorkOrder, eventRecord);
		}
		if ("OBJ".equals(entityName)) {
			R5OBJECTS objectRecord = new R5OBJECTS();
			if (parameters != null) {
				objectRecord.OBJ_CODE = (String) parameters.getFields().get("EQUIPCODE");
				objectRecord.OBJ_ORG = (String) parameters.getFields().get("ORGANIZATIONCODE");
				objectRecord.OBJ_CLASS = (String) parameters.getFields().get("CLASSCODE");
				objectRecord.OBJ_CLASS_ORG = (String) parameters.getFields().get("CLASSORG");
				objectRecord.OBJ_OBRTYPE = (String) parameters.getFields().get("OBJ_OBRTYPE");
				objectRecord.OBJ_CATEGORY = (String) parameters.getFields().get("CATEGORYCODE");
				// A non-blank category switches the next object load to lookup by category code; a
				// blank one leaves the flag as it was rather than clearing it.
				if (!EAMGenericUtility.isStringBlank((objectRecord.OBJ_CATEGORY))) {
					isCategory = true;
				}
			}
			return getCFDDefinationForEntity(CFDEntityType.CFDEntityTypeEquipment, objectRecord);
		}
		// Locations carry the same fields as equipment except the category, and they leave the
		// category flag untouched.
		if ("LOC".equals(entityName)) {
			R5OBJECTS ObjectRecord = new R5OBJECTS();
			if (parameters != null) {
				ObjectRecord.OBJ_CODE = (String) parameters.getFields().get("EQUIPCODE");
				ObjectRecord.OBJ_ORG = (String) parameters.getFields().get("ORGANIZATIONCODE");
				ObjectRecord.OBJ_CLASS = (String) parameters.getFields().get("CLASSCODE");
				ObjectRecord.OBJ_CLASS_ORG = (String) parameters.getFields().get("CLASSORG");
				ObjectRecord.OBJ_OBRTYPE = (String) parameters.getFields().get("OBJ_OBRTYPE");
			}
			return getCFDDefinationForEntity(CFDEntityType.CFDEntityTypeLocation, ObjectRecord);
		}

		else {
			// A missing or unknown entity name falls back to equipment with an empty record, so no
			// code, org or class is set.
			R5OBJECTS ObjectRecord = new R5OBJECTS();
			return getCFDDefinationForEntity(CFDEntityType.CFDEntityTypeEquipment, ObjectRecord);

		}

	}

	/**
	 * Builds one query template whose two %s slots take a class and a class org. It runs it first
	 * for class "*" in the default org, then for "*" in the entity org, then for the entity's
	 * class pair. A property code found in an earlier pass wins over later ones.
	 */
	public ArrayList<CustomField> getCFDDefinationForEntity(CFDEntityType entityType, RecordData record) {
		mCustomFields = new ArrayList<CustomField>();

		DBManager dbh = new DBManager();
		// objERentity stays null for work orders, so only object records can reach the "L" branch.
		String entityCode = "", entityOrg = "", evtOrgClass = "", evtOrgClassOrg = "", objERentity = null,
				cateGoryCode = "";
		if (entityType.equals(CFDEntityType.CFDEntityTypeWorkOrder)) {
			if (record != null) {
				R5EVENTS eventRec = (R5EVENTS) record;
				entityCode = eventRec.EVT_CODE;
				entityOrg = eventRec.EVT_ORG;
				evtOrgClass = eventRec.EVT_CLASS;
				evtOrgClassOrg = eventRec.EVT_CLASS_ORG;

			}
		} else {
			if (record != null) {
				// Every non-work-order type is cast to R5OBJECTS, so passing an R5EVENTS with an
				// equipment or location type throws ClassCastException.
				R5OBJECTS obect = (R5OBJECTS) record;
				entityCode = obect.OBJ_CODE;
				entityOrg = obect.OBJ_ORG;
				evtOrgClass = obect.OBJ_CLASS;
				evtOrgClassOrg = obect.OBJ_CLASS_ORG;
				objERentity = obect.OBJ_OBRTYPE;
				cateGoryCode = obect.OBJ_CATEGORY;
			}

		}

		String qry = "";
		if (entityType.equals(CFDEntityType.CFDEntityTypeWorkOrder)) {
			// Values spliced into the template go through escapeFormatValue, so quotes and '%'
			// survive the later String.format. The inner join keeps only properties attached to
			// the class, org and rentity. The left outer join keeps properties with no stored
			// value for this code, with their value columns null.
			qry = "Select Aprop.apr_line,Aprop.apr_rentity,Aprop.Apr_List, Aprop.Apr_ListValid, Aprop.Apr_class, Aprop.Apr_class_org, "
					+ "prop.Pro_Code, prop.Pro_Type, prop.Pro_Text, prop.Pro_Min, prop.Pro_Max, prop.Pro_Rentity, "
					+ " propV.Prv_Code, propV.Prv_Value, propV.Prv_Nvalue, propV.Prv_Dvalue, propV.prv_changed " + " from r5AddProperties Aprop "
					+ "inner join r5Properties prop on Aprop.Apr_Property = prop.Pro_Code and Aprop.apr_class='%s' and Aprop.apr_class_org ='%s' and Aprop.Apr_rentity='"
					+ getEntityParamsForEntity(entityType)
					+ "' "
					+ "left outer join r5PropertyValues propV on Aprop.Apr_Property = propV.prv_Property and Aprop.Apr_Class=propV.Prv_Class and Aprop.Apr_Class_Org=propV.Prv_Class_Org and propV.prv_code='"
					+ escapeFormatValue(entityCode) + "' and propV.prv_rentity='" + getEntityParamsForEntity(entityType)
					+ "' order by apr_class, apr_class_org, apr_line";
		} else {

			// A record without OBJ_OBRTYPE uses the category or default key below. For "L", values
			// are keyed by code and org joined with '#': code A1 in org ORG1
			// is looked up as A1#ORG1.
			if (objERentity != null && EAMGenericUtility.isStringEqual("L", objERentity.toUpperCase(Locale.US))) {
				qry = "Select Aprop.apr_line,Aprop.apr_rentity,Aprop.Apr_List, Aprop.Apr_ListValid, Aprop.Apr_class, Aprop.Apr_class_org, "
						+ "prop.Pro_Code, prop.Pro_Type, prop.Pro_Text, prop.Pro_Min, prop.Pro_Max, prop.Pro_Rentity, "
						+ " propV.Prv_Code, propV.Prv_Value, propV.Prv_Nvalue, propV.Prv_Dvalue, propV.prv_changed "
						+ " from r5AddProperties Aprop "
						+ "inner join r5Properties prop on Aprop.Apr_Property = prop.Pro_Code and Aprop.apr_class='%s' and Aprop.apr_class_org ='%s' and Aprop.Apr_rentity='"
						+ getEntityParamsForEntity(entityType)
						+ "' "
						+ "left outer join r5PropertyValues propV on Aprop.Apr_Property = propV.prv_Property and Aprop.Apr_Class=propV.Prv_Class and Aprop.Apr_Class_Org=propV.Prv_Class_Org and propV.prv_code='"
						+ escapeFormatValue(entityCode + "#" + entityOrg) + "' and propV.prv_rentity='" + getEntityParamsForEntity(entityType)
						+ "' order by apr_class, apr_class_org, apr_line";

			} else if (isCategory) {
				// Stored values are looked up by the category code alone, not by code#org.
				qry = "Select Aprop.apr_line,Aprop.apr_rentity,Aprop.Apr_List, Aprop.Apr_ListValid, Aprop.Apr_class, Aprop.Apr_class_org, "
						+ "prop.Pro_Code, prop.Pro_Type, prop.Pro_Text, prop.Pro_Min, prop.Pro_Max, prop.Pro_Rentity, "
						+ " propV.Prv_Code, propV.Prv_Value, propV.Prv_Nvalue, propV.Prv_Dvalue, propV.prv_changed "
						+ " from r5AddProperties Aprop "
						+ "inner join r5Properties prop on Aprop.Apr_Property = prop.Pro_Code and Aprop.apr_class='%s' and Aprop.apr_class_org ='%s' and Aprop.Apr_rentity='"
						+ getEntityParamsForEntity(entityType)
						+ "' "
						+ "left outer join r5PropertyValues propV on Aprop.Apr_Property = propV.prv_Property and Aprop.Apr_Class=propV.Prv_Class and Aprop.Apr_Class_Org=propV.Prv_Class_Org and propV.prv_code='"
						+ escapeFormatValue(cateGoryCode) + "' and propV.prv_rentity='" + getEntityParamsForEntity(entityType)
						+ "' order by apr_class, apr_class_org, apr_line";
				// Clearing here limits the category lookup to this one load.
				isCategory = false;

			} else {
				// Same template and code#org key as the "L" branch; the three object templates
				// differ only in the prv_code value.
				qry = "Select Aprop.apr_line,Aprop.apr_rentity,Aprop.Apr_List, Aprop.Apr_ListValid, Aprop.Apr_class, Aprop.Apr_class_org, "
						+ "prop.Pro_Code, prop.Pro_Type, prop.Pro_Text, prop.Pro_Min, prop.Pro_Max, prop.Pro_Rentity, "
						+ " propV.Prv_Code, propV.Prv_Value, propV.Prv_Nvalue, propV.Prv_Dvalue, propV.prv_changed "
						+ " from r5AddProperties Aprop "
						+ "inner join r5Properties prop on Aprop.Apr_Property = prop.Pro_Code and Aprop.apr_class='%s' and Aprop.apr_class_org ='%s' and Aprop.Apr_rentity='"
						+ getEntityParamsForEntity(entityType)
						+ "' "
						+ "left outer join r5PropertyValues propV on Aprop.Apr_Property = propV.prv_Property and Aprop.Apr_Class=propV.Prv_Class and Aprop.Apr_Class_Org=propV.Prv_Class_Org and propV.prv_code='"
						+ escapeFormatValue(entityCode + "#" + entityOrg) + "' and propV.prv_rentity='" + getEntityParamsForEntity(entityType)
						+ "' order by apr_class, apr_class_org, apr_line";
			}
		}
		// Starts from empty, so isFldExist sees only fields gathered by this load.
		mCustomFields.clear();
		// Default org first
		EAMGridData grdData = dbh.getData("Select ins_desc from R5INSTALL where ins_code='DEFORG'");
		// "*" is used when R5INSTALL has no DEFORG row or its description is blank.
		String defaultOrg = "*";
		if (grdData.fieldValues.size() > 0) {
			String insDesc = grdData.getFieldAsString("ins_desc", 0);
			if (!EAMGenericUtility.isStringBlank(insDesc)) {
				defaultOrg = insDesc;
			}
		}
		// String.format fills the slots in order, class then org, so this pass reads the fields
		// defined for every class in the default org.
		grdData = dbh.getData(String.format(qry, "*", escapeSqlValue(defaultOrg)));
		addToCustomFieldCollection(grdData);
		// Skipped when the entity org is blank or matches the default ignoring case: "org1"
		// against default "ORG1" adds no pass.
		if (!EAMGenericUtility.isStringBlank(entityOrg) && !entityOrg.equalsIgnoreCase(defaultOrg)) {
			grdData = dbh.getData(String.format(qry, "*", escapeSqlValue(entityOrg)));
			addToCustomFieldCollection(grdData);
		}

		// Needs both class and class org. A real class is queried with its own org. Class "*" is
		// queried with the class org unless it equals the entity org: class "*", class org ORG2,
		// entity org ORG1 adds ("*","ORG2").
		if (!EAMGenericUtility.isEmptyString(evtOrgClass) && !EAMGenericUtility.isEmptyString(evtOrgClassOrg)) {
			if (!"*".equalsIgnoreCase(evtOrgClass)) {
				grdData = dbh.getData(String.format(qry, escapeSqlValue(evtOrgClass), escapeSqlValue(evtOrgClassOrg)));
				addToCustomFieldCollection(grdData);
			} else if (!evtOrgClassOrg.equalsIgnoreCase(entityOrg)) {
				grdData = dbh.getData(String.format(qry, "*", escapeSqlValue(evtOrgClassOrg)));
				addToCustomFieldCollection(grdData);
			}

		}
		return mCustomFields;
	}

	/**
	 * Maps the entity type to the rentity code used in every query and write; any other type
	 * yields null.
	 */
	public String getEntityParamsForEntity(CFDEntityType entityType) {
		if (entityType.equals(CFDEntityType.CFDEntityTypeWorkOrder)) {
			return "EVNT";
		} else if (entityType.equals(CFDEntityType.CFDEntityTypeEquipment)) {
			return "OBJ";
		} else if (entityType.equals(CFDEntityType.CFDEntityTypeLocation)) {
			return "LOC";
		} else {
			return null;
		}
	}

	/**
	 * Turns each row whose Pro_Code is not yet collected into a CustomField. Rows arrive ordered
	 * by class, org and apr_line, so list order follows pass order, then line order.
	 */
	public void addToCustomFieldCollection(EAMGridData grdData) {

		CustomField tempDef;

		for (int i = 0; i < grdData.fieldValues.size(); i++) {

			String protCode = grdData.getFieldAsString("Pro_Code", i);
			if (!isFldExist(protCode)) {
				tempDef = new CustomField();

				tempDef.CFD_PRVLOVTYPE = grdData.getFieldAsString("Apr_List", i);

				// Apr_ListValid "0" gives "-"; any other value gives "+".
				if (EAMGenericUtility.isStringEqual("0", grdData.getFieldAsString("Apr_ListValid", i))) {
					tempDef.CFD_PRVLOVVALIDATE = "-";
				} else {
					tempDef.CFD_PRVLOVVALIDATE = "+";
				}

				tempDef.CFD_PROCODE = protCode;

				tempDef.CFD_PROTYPE = grdData.getFieldAsString("Pro_Type", i);

				tempDef.CFD_PROTEXT = grdData.getFieldAsString("Pro_Text", i);

				tempDef.CFD_PROMIN = grdData.getFieldAsString("Pro_Min", i);

				tempDef.CFD_PROMAX = grdData.getFieldAsString("Pro_Max", i);

				tempDef.CFD_PRVCODE = grdData.getFieldAsString("Prv_Code", i);

				tempDef.CFD_APRRENTITY = grdData.getFieldAsString("apr_rentity", i);

				tempDef.CFD_LINE = grdData.getFieldAsString("apr_line", i);

				tempDef.CFD_PROENTITYCODE = grdData.getFieldAsString("Pro_Rentity", i);

				String prv_changed = grdData.getFieldAsString("prv_changed", i);
				// Only "+", in either case, gives "true"; null or anything else gives "false".
				tempDef.CFD_CHANGED = (prv_changed != null && "+".equalsIgnoreCase(prv_changed)) ? "true" : "false";

				String prv_Val = grdData.getFieldAsString("Prv_Value", i);
				String prv_NVal = grdData.getFieldAsString("Prv_NValue", i);
				String prv_DVal = grdData.getFieldAsString("Prv_DValue", i);
				// The value column read depends on the type: text for CHAR, CODE and RENT, numeric
				// for NUM, date for DATE and DATI. A blank RENT value still sets an empty string,
				// while other blank values leave the field value unset.
				if (EAMGenericUtility.isStringEqual(CustomFields.CHAR, tempDef.CFD_PROTYPE)
						|| EAMGenericUtility.isStringEqual(CustomFields.CODE, tempDef.CFD_PROTYPE)
						|| EAMGenericUtility.isStringEqual(CustomFields.RENT, tempDef.CFD_PROTYPE)) {
					if (!EAMGenericUtility.isStringBlank(prv_Val)) {
						tempDef.setCustomFieldValue(prv_Val, true);
					} else if (EAMGenericUtility.isStringEqual(CustomFields.RENT, tempDef.CFD_PROTYPE)) {
						tempDef.setCustomFieldValue("", true);
					}
				}

				else if (EAMGenericUtility.isStringEqual(CustomFields.NUM, tempDef.CFD_PROTYPE)) {
					if (!EAMGenericUtility.isStringBlank(prv_NVal)) {
						tempDef.setCustomFieldValue(prv_NVal, true);
					}
				}

				else if (EAMGenericUtility.isStringEqual(CustomFields.DATE, tempDef.CFD_PROTYPE)
						|| EAMGenericUtility.isStringEqual(CustomFields.DATI, tempDef.CFD_PROTYPE)) {
					if (!EAMGenericUtility.isStringBlank(prv_DVal)) {
						// The date is read with getFieldAsDate; the string fetched above is used
						// only for the blank test.
						tempDef.setCustomFieldValue(grdData.getFieldAsDate("Prv_DValue", i));
					}
				}

				// DATE, DATI, NUM and CHAR become LOV unless CFD_APRLIST is "-", and otherwise
				// take their own control type. RENT is always text and CODE always LOV, while any
				// other type leaves CFD_TYPE unset, which getTypeOfControl maps to a null query.
				if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.DATE)){
					if (!tempDef.CFD_APRLIST.equals("-")) {
						tempDef.CFD_TYPE = CFDType.CFDTypeLOV;
					} else {
						tempDef.CFD_TYPE = CFDType.CFDTypeDate;
					}
				}else if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.DATI)){
					if (!tempDef.CFD_APRLIST.equals("-")) {
						tempDef.CFD_TYPE = CFDType.CFDTypeLOV;
					} else {
						tempDef.CFD_TYPE = CFDType.CFDTypeDate1;
					}
				}else if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.NUM)){
					if (!tempDef.CFD_APRLIST.equals("-")) {
						tempDef.CFD_TYPE = CFDType.CFDTypeLOV;
					} else {
						tempDef.CFD_TYPE = CFDType.CFDTypeNumber;
					}
				}else if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.CHAR)){
					if (!tempDef.CFD_APRLIST.equals("-")) {
						tempDef.CFD_TYPE = CFDType.CFDTypeLOV;
					} else {
						tempDef.CFD_TYPE = CFDType.CFDTypeText;
					}
				}else if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.RENT)){
					tempDef.CFD_TYPE = CFDType.CFDTypeText;

				}
				else if(tempDef.CFD_PROTYPE != null && tempDef.CFD_PROTYPE.equals(CustomFields.CODE)){
					tempDef.CFD_TYPE = CFDType.CFDTypeLOV;
				}

				// Class and org of the row that won are kept so saveCFFields writes to that same
				// class pair.
				tempDef.CFD_APRCLASS = grdData.getFieldAsString("Apr_Class", i);

				tempDef.CFD_APRCLASSORG = grdData.getFieldAsString("Apr_Class_Org", i);

				mCustomFields.add(tempDef);
			}
		}

	}

	/**
	 * Scans the whole list even after a match, so a load of n rows does up to n² comparisons. Each
	 * stored CFD_PROCODE must be non-null, since equals is called on it.
	 */
	public Boolean isFldExist(String fld) {
		Boolean exist = false;
		for (int i = 0; i < mCustomFields.size(); i++) {
			if (mCustomFields.get(i).CFD_PROCODE.equals(fld))
				exist = true;
		}
		return exist;
	}

	@SuppressWarnings("unused")
	public ServiceError validateCFDFields(ArrayList<CustomField> customFeildRecords, RecordData record) {
		String propMin, propMax;
		Boolean isLOV;
		Object value;
		Boolean isValid = true, isLengthValid = true;

		if (customFeildRecords != null) {
			Iterator<CustomField> iter = customFeildRecords.iterator();
			while (iter.hasNext()) {
				CustomField CustmFld = iter.next();

				propMin = CustmFld.CFD_PROMIN;
				propMax = CustmFld.CFD_PROMAX;
				value = CustmFld.getCustomFieldValue();
				// isLOV is true only when the list type is non-blank and not "-"; it decides how a
				// date value is read below.
				isLOV = (EAMGenericUtility.isStringBlank(CustmFld.CFD_PRVLOVTYPE) || EAMGenericUtility.isStringEqual("-",
						CustmFld.CFD_PRVLOVTYPE)) == false;
				if (EAMGenericUtility.isStringBlank(propMin) && EAMGenericUtility.isStringBlank(propMax)) {
					continue;
				} else if (value != null) {
					String type = CustmFld.CFD_PROTYPE;

					if (EAMGenericUtility.isStringEqual(CustomFields.NUM, type)) {
						// The number checked is CFD_PRVNUMERICVALUE, not the value from
						// getCustomFieldValue, and it must parse as a double.
						Double compareValue = Double.valueOf(CustmFld.CFD_PRVNUMERICVALUE);
						Double minvalue = EAMGenericUtility.isStringBlank(propMin) ? null : Double.parseDouble(propMin);
						Double maxvalue = EAMGenericUtility.isStringBlank(propMax) ? null : Double.parseDouble(propMax);
						// Both bounds are exclusive: with min 0 and max 10, 5 passes while 0 and
						// 10 fail. A blank bound is not checked; a given bound must parse as a
						// number.
						if ((minvalue != null && !(compareValue > minvalue)) || (maxvalue != null && !(compareValue < maxvalue))) {
							isValid = false;
						}
					} else if (EAMGenericUtility.isStringEqual(CustomFields.DATE, type)
							|| EAMGenericUtility.isStringEqual(CustomFields.DATI, type)) {

						// A Date value is turned into text only for the blank test. A non-list
						// field casts the value back to Date, while a list field parses the text
						// with getStr_Dt.
						String dateStrVal = value instanceof Date ? value.toString() : (String) value;
						Date dateVal;

						if (!EAMGenericUtility.isStringBlank(dateStrVal)) {
							if (!isLOV) {
								dateVal = (Date) value;
							} else {
								dateVal = EAMGenericUtility.getStr_Dt(dateStrVal);
							}

							Date minimumDate = EAMGenericUtility.getStr_Dt(propMin);
							Date maximumDate = EAMGenericUtility.getStr_Dt(propMax);
							// Fails when compareDate reports true for the pair (value, max) or the
							// pair (min, value); both bounds are parsed with getStr_Dt.
							if (EAMGenericUtility.compareDate(dateVal, maximumDate) || EAMGenericUtility.compareDate(minimumDate, dateVal)) {
								isValid = false;
							}
						}

					}

					else {
						// Other types compare as strings, character by character, with both bounds
						// inclusive: with min "B" and max "M", "C" passes and "Z" fails, and "10"
						// sorts below "9".
						String strvalueToCompare = (String) value;
						if ((EAMGenericUtility.isStringBlank(propMax) == false) && strvalueToCompare.compareTo(propMax) > 0) {
							isValid = false;
						}
						if ((EAMGenericUtility.isStringBlank(propMin) == false) && strvalueToCompare.compareTo(propMin) < 0) {
							isValid = false;
						}
						// A 41-character value fails the length check; a range failure on the same
						// field is reported first.
						if (!EAMGenericUtility.isStringBlank(strvalueToCompare) && (strvalueToCompare).length() > 40) {
							isLengthValid = false;

						}
					}

				}
				if (isValid == false) {
					error = new ServiceError();
					// Bounds are written as stored, so a blank bound appears in the message as is.
					error.setFault(CustmFld.CFD_PROTEXT + ":  " + EAMGenericUtility.getString("Must be in range") + "  " + propMin + "  -  "
							+ propMax);
					break;

				}
				if (isLengthValid == false) {
					error = new ServiceError();
					error.setFault(CustmFld.CFD_PROTEXT + ": " + "Length of data exceeds maximum.");
					break;

				}

			}
		}
		return error;
	}

	/**
	 * For each field, builds a where clause on code, rentity, property, class and class org. An
	 * empty field is cleared or deleted; otherwise a count chooses between insert and update, and
	 * getTypeOfControl replaces the ColName/ColVal placeholders. Each statement runs on its own.
	 */
	public void saveCFFields(CFDEntityType entityType, String entityCode, ArrayList<CustomField> customFiledTemp) {
		String whereCnd, insQry = "", isChanged = "";

		// The logged-in user's tag must parse as an int, or NumberFormatException stops the save
		// before any write.
		Integer tag = Integer.parseInt(EAMGenericUtility.getSessionData().getLogInUser().getUserTag());
		DBManager dbh = new DBManager();
		if (customFiledTemp != null) {
			for (int i = 0; i < customFiledTemp.size(); i++) {

				whereCnd = " where Prv_Code ='" + escapeSqlValue(entityCode) + "' and Prv_Rentity='" + getEntityParamsForEntity(entityType) + "' and Prv_Property='"
						+ escapeSqlValue(customFiledTemp.get(i).CFD_PROCODE) + "' and Prv_Class= '" + escapeSqlValue(customFiledTemp.get(i).CFD_APRCLASS) + "' and Prv_Class_Org= '"
						+ escapeSqlValue(customFiledTemp.get(i).CFD_APRCLASSORG) + "'";

				// CFD_CHANGED "true", in either case, gives "+"; anything else gives "-".
				isChanged = "true".equalsIgnoreCase(customFiledTemp.get(i).CFD_CHANGED) ? "+" : "-";

				// Field has no value: clear a changed row, delete an untouched one
				if (EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PRVTEXTFIELD)
						&& EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PRVNUMERICVALUE)
						&& EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PRVDATEVALUE != null ? customFiledTemp.get(i).CFD_PRVDATEVALUE
								.toString() : null)
						&& EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PRVDATETIMEVALUE != null ? customFiledTemp.get(i).CFD_PRVDATETIMEVALUE
								.toString() : null)
						&& EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PROENTITYCODEVALUE)
						&& EAMGenericUtility.isStringBlank(customFiledTemp.get(i).CFD_PRVCODEVALUE)) {
					if ("+".equalsIgnoreCase(isChanged)) {
						// A changed field keeps its row with all three value columns null; DMLTYPE
						// stays 'A' if it was 'A', otherwise it becomes 'M'.
						insQry = "Update r5PropertyValues set prv_value=NULL, prv_nvalue=NULL, prv_dvalue=NULL," + "PRV_USERTAG=" + tag
								+ ", prv_changed ='" + isChanged + "', "
								+ " DMLTYPE= Case DMLTYPE when 'A' Then 'A' Else 'M' End " + whereCnd;
					} else {
						insQry = "Delete from R5PropertyValues" + whereCnd;
					}
					dbh.executeNonQuery(insQry);
					continue;
				} else {
					// The count comes back as text, so only the exact string "0" counts as no row.
					String PrvCodeVal = dbh.queryScalar("Select Count(*) from r5PropertyValues" + whereCnd);
					if (PrvCodeVal.equals("0")) {
						// New rows always get DMLTYPE 'A' and prv_changed '+', whatever isChanged
						// holds.
						insQry = "Insert into r5PropertyValues(Prv_Code, Prv_Property, Prv_Class, Prv_Class_Org, Prv_Rentity, " + "ColName, DMLTYPE, PRV_USERTAG, prv_changed)"
								+ "Values ('" + escapeSqlValue(entityCode) + "','" + escapeSqlValue(customFiledTemp.get(i).CFD_PROCODE) + "','" + escapeSqlValue(customFiledTemp.get(i).CFD_APRCLASS) + "','"
								+ escapeSqlValue(customFiledTemp.get(i).CFD_APRCLASSORG) + "','" + getEntityParamsForEntity(entityType) + "'," + "ColVal,'A'," + tag + ",'+')";
					} else {
						insQry = "Update r5PropertyValues set ColName=ColVal," + "PRV_USERTAG=" + tag + ", prv_changed ='" + isChanged + "', "
								+ " DMLTYPE= Case DMLTYPE when 'A' Then 'A' Else 'M' End " + whereCnd;

					}
					// The placeholders are filled only now, once the statement shape is chosen, so
					// the same column and value logic serves insert and update.
					insQry = getTypeOfControl(customFiledTemp.get(i), insQry);
					dbh.executeNonQuery(insQry);
				}
			}
		}

	}

	// Fills the ColName/ColVal placeholders of the query with the column and value for the field's type
	private String getTypeOfControl(CustomField customeFileds, String qry) {
		String query = null;

		// Switching on a null CFD_TYPE throws NullPointerException.
		switch (customeFileds.CFD_TYPE) {

		case CFDTypeLOV:
			// The first non-blank value wins, in this order: code value, number, date-time, date,
			// text, entity code. With none, the quoted text 'NULL' is written.
			if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVCODEVALUE)) {
				qry = qry.replace("ColName", "Prv_Value");
				query = qry.replace("ColVal", "'" + escapeSqlValue(customeFileds.CFD_PRVCODEVALUE) + "'");
			}

			else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVNUMERICVALUE)) {
				qry = qry.replace("ColName", "Prv_NValue");
				// The number goes in unquoted after formatSqlNumber normalises it.
				query = qry.replace("ColVal", formatSqlNumber(customeFileds.CFD_PRVNUMERICVALUE));
			}

			else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVDATETIMEVALUE != null ? customeFileds.CFD_PRVDATETIMEVALUE.toString() : null)) {
				qry = qry.replace("ColName", "Prv_DValue");
				query = qry.replace("ColVal", "'" + EAMGenericUtility.date_SimpleFormat(customeFileds.CFD_PRVDATETIMEVALUE) + "'");

			}

			else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVDATEVALUE != null ? customeFileds.CFD_PRVDATEVALUE.toString() : null)) {
				qry = qry.replace("ColName", "Prv_DValue");
				query = qry.replace("ColVal", "'" + EAMGenericUtility.date_SimpleFormat(customeFileds.CFD_PRVDATEVALUE) + "'");
			} else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVTEXTFIELD)) {
				qry = qry.replace("ColName", "Prv_Value");
				query = qry.replace("ColVal", "'" + escapeSqlValue(customeFileds.CFD_PRVTEXTFIELD) + "'");
			} else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PROENTITYCODEVALUE)) {
				qry = qry.replace("ColName", "Prv_Value");
				query = qry.replace("ColVal", "'" + escapeSqlValue(customeFileds.CFD_PROENTITYCODEVALUE) + "'");
			} else {
				qry = qry.replace("ColName", "Prv_Value");
				query = qry.replace("ColVal", "'" + "NULL" + "'");
			}

			break;

		// Text fields write the text, else the entity code, else the quoted text 'NULL'.
		case CFDTypeText:
			qry = qry.replace("ColName", "Prv_Value");
			if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVTEXTFIELD)) {
				query = qry.replace("ColVal", "'" + escapeSqlValue(customeFileds.CFD_PRVTEXTFIELD) + "'");
			}

			else if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PROENTITYCODEVALUE)) {
				query = qry.replace("ColVal", "'" + escapeSqlValue(customeFileds.CFD_PROENTITYCODEVALUE) + "'");
			}

			else {
				query = qry.replace("ColVal", "'" + "NULL" + "'");
			}

			break;

		case CFDTypeNumber:
			qry = qry.replace("ColName", "Prv_NValue");
			if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVNUMERICVALUE)) {
				query = qry.replace("ColVal", formatSqlNumber(customeFileds.CFD_PRVNUMERICVALUE));
			} else {
				// Unlike the text and date cases, NULL is unquoted here, so the numeric column
				// gets SQL NULL.
				query = qry.replace("ColVal", "NULL");
			}
			break;

		case CFDTypeDate:
			qry = qry.replace("ColName", "Prv_DValue");
			// CFD_PRVDATEVALUE must be non-null, since toString is called on it before the blank
			// test.
			if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVDATEVALUE.toString())) {
				query = qry.replace("ColVal", "'" + EAMGenericUtility.date_SimpleFormat(customeFileds.CFD_PRVDATEVALUE) + "'");
			} else {
				query = qry.replace("ColVal", "'" + "NULL" + "'");
			}
			break;

		case CFDTypeDate1:
			qry = qry.replace("ColName", "Prv_DValue");
			// CFD_PRVDATETIMEVALUE must be non-null for the same reason.
			if (!EAMGenericUtility.isStringBlank(customeFileds.CFD_PRVDATETIMEVALUE.toString())) {
				query = qry.replace("ColVal", "'" + EAMGenericUtility.date_SimpleFormat(customeFileds.CFD_PRVDATETIMEVALUE) + "'");
			} else {
				query = qry.replace("ColVal", "'" + "NULL" + "'");
			}
			break;

		default:
			// Types with no case yield null, which is then passed on as the statement to run.
			query = null;
			break;

		}

		return query;
	}

	// Doubles single quotes so entered text stays inside its SQL string literal
	private static String escapeSqlValue(String value) {
		// Null stays null; O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	// Escapes a value for SQL and doubles '%' so String.format keeps it as written
	private static String escapeFormatValue(String value) {
		// "50%" becomes "50%%", which String.format turns back into "50%".
		return value == null ? null : escapeSqlValue(value).replace("%", "%%");
	}

	// Writes a numeric field value as a plain SQL number literal
	private static String formatSqlNumber(String value) {
		// " 1.5E3 " becomes "1500"; non-numeric text throws NumberFormatException.
		return new BigDecimal(value.trim()).toPlainString();
	}

	public void deleteCFFields(String entityCode) {
		DBManager dbh = new DBManager();

		// Removes every stored value with this code, across all rentities, properties and classes.
		String deleteQuery = String.format("Delete from R5PROPERTYVALUES Where PRV_CODE='%s'", escapeSqlValue(entityCode));

		dbh.executeNonQuery(deleteQuery);

	}

	/**
	 * These three overrides return null; runRequest does not use them.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object params) {
		return null;
	}

	@Override
	public String getTableParamAndValuesKey(Object params) {
		return null;
	}

	@Override
	public String getParamAndValuesKey(Object params) {
		return null;
	}
}
