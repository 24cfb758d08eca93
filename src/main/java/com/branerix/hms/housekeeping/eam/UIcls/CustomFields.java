/*
 * Turns a record's custom field definitions into UI field descriptors and keeps their values in
 * step across reloads. getCustomFieldSection sorts the list in place with CustomFieldComparator.
 * getUIParams then builds one UIParams per field, stores it on the field's CFD_CONTROL and gathers
 * the descriptors into a single custom-field UISection. Lookup helpers find a field by
 * CFD_PROCODE, either as the object or as its index, and read labels or previous values from
 * R5EVENTS records or session data. The remaining static helpers compare or merge two lists of the
 * same fields, keyed by CFD_PROCODE.
 */
package com.branerix.hms.housekeeping.eam.UIcls;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomFields {

	String CFDEntityTypeWorkOrder = "CFDEntityTypeWorkOrder";
	String CFDEntityTypeEquipment = "CFDEntityTypeEquipment";
	String CFDEntityTypeActivity = "CFDEntityTypeLocation";
	/**
	 * These codes are matched against CFD_PROTYPE; CHAR, DATE, NUM and DATI are spelled the same
	 * as the matching UIParams type constants, so such fields keep their own type on the
	 * descriptor.
	 */
	public static String CHAR = "CHAR";
	public static String DATE = "DATE";
	public static String NUM = "NUM"; 
	public static String DATI = "DATI";
	public static String RENT = "RENT"; // For LOV.
	public static String CODE = "CODE"; // Drop Down
	
	/**
	 * Maps the entity enum to the code string EVNT, OBJ or LOC; it is an instance method and does
	 * not read the string fields above.
	 */
	public String getEntityParamsForEntity(CFDEntityType entityTypeWorkOrder){

		String entityType = null;
		if(entityTypeWorkOrder.equals(CFDEntityType.CFDEntityTypeWorkOrder))
		{
			entityType = "EVNT";
		}
		else if(entityTypeWorkOrder.equals(CFDEntityType.CFDEntityTypeEquipment))
		{
			entityType = "OBJ";
		}
		else if(entityTypeWorkOrder.equals(CFDEntityType.CFDEntityTypeLocation))
		{
			entityType = "LOC";
		}
		return entityType;
	}
	
	public static List<UISection> getCustomFieldSection(ArrayList<CustomField> customFields)
	{
		// Sorting happens in place, so the caller's list is reordered too, and a null list throws
		// here.
		Collections.sort(customFields, new CustomFieldComparator()); 
		
		String sectionName = EAMGenericUtility.getString("Custom Fields");
		
		List<UISection> customFieldsSection = new ArrayList<UISection>();
		
		UISection customFieldSection = new UISection();
		customFieldSection.setSecName(sectionName);
		customFieldSection.setIsCustomFieldSection(Boolean.TRUE);

		customFieldSection.setFieldName(getUIParams(customFields));

		customFieldsSection.add(customFieldSection);
		return customFieldsSection;
	}

	/**
	 * Returns null, not an empty list, for a null input; otherwise it returns one UIParams per
	 * field, in list order.
	 */
	public static ArrayList<UIParams> getUIParams(ArrayList<CustomField> customFields)
	{
		ArrayList<UIParams> uiParams = null;
		if(customFields!= null)
		{
			Iterator<CustomField> fieldIter = customFields.iterator();
			uiParams = new ArrayList<UIParams>();
			while (fieldIter.hasNext()) 
			{
				CustomField field = fieldIter.next();
				// Each field keeps a reference to its own descriptor, so later changes made
				// through CFD_CONTROL also show in the returned list.
				field.CFD_CONTROL = getUIParams(field);
				uiParams.add(field.CFD_CONTROL);
			}
		}
		return uiParams;
	}
	
	public static UIParams getUIParams(CustomField customField)
	{
		UIParams uiParams = new UIParams();
		
		// Type choice, in order: RENT becomes plain CHAR in disconnected mode and LOV-1 otherwise;
		// CODE, or any non-blank list type other than "-", becomes LOV-1; anything else keeps its
		// own type. For example, NUM with list type X gives LOV-1, while CHAR with list type "-"
		// stays CHAR.
		if(EAMGenericUtility.isStringEqual(RENT, customField.CFD_PROTYPE))
		{
			if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				uiParams.setType(UIParams.FIELD_CHAR);
			}else{
				uiParams.setType(UIParams.FIELD_LOV1);
			}
			uiParams.setId(customField.CFD_PROCODE);
		}
		else if(EAMGenericUtility.isStringEqual(CODE, customField.CFD_PROTYPE) || 
				(!EAMGenericUtility.isStringBlank(customField.CFD_PRVLOVTYPE) &&
				  !EAMGenericUtility.isStringEqual("-", customField.CFD_PRVLOVTYPE)))

		{
			uiParams.setType(UIParams.FIELD_LOV1);
			uiParams.setId(customField.CFD_PROCODE);
		}
		else
		{
			uiParams.setType(customField.CFD_PROTYPE);
			uiParams.setId(customField.CFD_PROCODE);
		}
		
		// Every descriptor is editable, optional, visible and 80 long; only type, id and label
		// vary per field.
		uiParams.setLbl(customField.CFD_PROTEXT);
		uiParams.setRo("NO");
		uiParams.setRq("NO");
		uiParams.setLen("80");
		uiParams.setHid("NO");
		return uiParams;
	}
	
	public LOVData getLOVDataForCFD(CustomField customField)
	{
		LOVData lovData = new LOVData();
		
		return lovData;
	}
	
	public static enum CFDType
	{
		CFDTypeText,
		CFDTypeLOV,
		CFDTypeNumber,
		CFDTypeDate,
		CFDTypeDate1
	}
	
	public enum CFDEntityType
	{
		CFDEntityTypeWorkOrder,
		CFDEntityTypeEquipment,
		CFDEntityTypeLocation
	}
	
	/**
	 * Linear search that returns the first field whose CFD_PROCODE matches, or null when none does
	 * or the list is null.
	 */
	public static CustomField getCustomField(ArrayList<CustomField> customFields, String customFieldId)
	{
		CustomField field = null;
		if(customFields != null)
		{
			Iterator<CustomField> iterator = customFields.iterator();
			while(iterator.hasNext())
			{
				CustomField candidate = iterator.next();
				if(EAMGenericUtility.isStringEqual(customFieldId, candidate.CFD_PROCODE))
				{
					field = candidate;
					break;
				}
			}
		}
		return field;
	}
	
	/**
	 * Fields with the same CFD_APRCLASS and CFD_APRCLASSORG are ordered by numeric CFD_LINE;
	 * other pairs are ordered by CFD_APRCLASS, then CFD_APRCLASSORG. CFD_LINE must parse as an
	 * int, or a NumberFormatException is thrown.
	 */
	public static class CustomFieldComparator implements Comparator<CustomField>{
		/**
		 * Equal lines return 0. Example: lines "2" and "10" in the same class and org give -1, so
		 * 2 sorts before 10, unlike a text compare.
		 */
		@Override
		public int compare(CustomField arg0, CustomField arg1) {
			int result = 0;
			if(EAMGenericUtility.isStringEqual(arg0.CFD_APRCLASS, arg1.CFD_APRCLASS) &&
					EAMGenericUtility.isStringEqual(arg0.CFD_APRCLASSORG, arg1.CFD_APRCLASSORG)
					)
			{
				int line0 = Integer.valueOf(arg0.CFD_LINE);
				int line1 = Integer.valueOf(arg1.CFD_LINE);
				if (line0 > line1) {
					result = 1;
				} else if (line0 < line1) {
					result = -1;
				}
			} else {
				result = compareText(arg0.CFD_APRCLASS, arg1.CFD_APRCLASS);
				if (result == 0) {
					result = compareText(arg0.CFD_APRCLASSORG, arg1.CFD_APRCLASSORG);
				}
			}
			return result;
		}

		/**
		 * Treats null as empty text, so a null class sorts before any non-empty one.
		 */
		private static int compareText(String a, String b) {
			return (a == null ? "" : a).compareTo(b == null ? "" : b);
		}

	}

	/**
	 * Only RENT fields are touched: a blank value, which must be a String, is reset to null
	 * through setCustomFieldValue(null, true).
	 */
	public static void cleanUpEntityCustomFields(
			ArrayList<CustomField> customFields) {
		if(customFields != null)
		{
			for (CustomField customField : customFields) {
				if (EAMGenericUtility.isStringEqual(RENT,
						customField.CFD_PROTYPE)) {
					String customFieldValue = (String)customField.getCustomFieldValue();
					if (EAMGenericUtility.isStringBlank(customFieldValue) == true) {
						customField.setCustomFieldValue(null, true);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the position of the first matching CFD_PROCODE, or null (not -1) when nothing
	 * matches or the list is null.
	 */
	public static Integer getCustomFieldIndex(
			ArrayList<CustomField> customFields, String customFieldId) {
		Integer indexToReturn = null;
		if(customFields != null)
		{
			int index = 0;
			for (CustomField field : customFields) {
				if (EAMGenericUtility.isStringEqual(customFieldId,
						field.CFD_PROCODE)) {
					indexToReturn = index;
					break;
				}
				index++;
			}
		}
		return indexToReturn;
	}

	
	/**
	 * Keys by CFD_PROCODE; if two fields share a code, the later one replaces the earlier in the
	 * map.
	 */
	private static HashMap<String, CustomField> getCustomFieldsMap(ArrayList<CustomField> customFields) {
		HashMap<String, CustomField> customFieldsMap = null;
		if (customFields != null) {
			customFieldsMap = new HashMap<String, CustomField>(
					customFields.size());
			for (CustomField customField: customFields) {
				customFieldsMap.put(customField.CFD_PROCODE, customField);
			}
		}
		return customFieldsMap;
	}

	/**
	 * Each field in customFields whose code also appears in customFieldToRetain with a non-null
	 * value is replaced, at the same index, by the retained object itself. customFields must not
	 * be null, while a null retain list leaves it unchanged. Replacing with set keeps the list
	 * size, so the for-each loop is not disturbed.
	 */
	public static void retainCustomFieldValuesIfAlreadyExists(ArrayList<CustomField> customFieldToRetain, ArrayList<CustomField> customFields){
		HashMap<String, CustomField> customFieldsMap = 	getCustomFieldsMap(customFieldToRetain);
		int index = 0;
		for (CustomField customField : customFields) {
			String customFieldCode = customField.CFD_PROCODE;
			if ((customFieldsMap != null) && (customFieldsMap.containsKey(customFieldCode))) {
				/* 
				 * retain custom field values if exists
				 * */
				CustomField customFieldToBeRetained = customFieldsMap.get(customFieldCode);
				if(customFieldToBeRetained.getCustomFieldValue() != null)
				{
					customFields.set(index, customFieldToBeRetained);
				}
			}
			index ++;
		}
	}
	
	/**
	 * Returns TRUE as soon as an old field has a code that is absent from the new list and a
	 * non-null value. Fields still present, or absent with a null value, leave the result FALSE. A
	 * null old list gives FALSE; a null new list makes every old field count as absent.
	 */
	public static Boolean isCustomFieldDataCleared(
			ArrayList<CustomField> oldCustomFields,
			ArrayList<CustomField> newCustomFields) {

		Boolean isCleared = Boolean.FALSE;
		HashMap<String, CustomField> customFieldsMap = null;
		if (newCustomFields != null) {
			customFieldsMap = getCustomFieldsMap(newCustomFields);
		}
		if (oldCustomFields != null) {
			for (CustomField field : oldCustomFields) {
				if(customFieldsMap != null &&
						customFieldsMap.containsKey(field.CFD_PROCODE))
				{
					// Custom field data not cleared
					isCleared = Boolean.FALSE;
				}
				else
				{
					if(field.getCustomFieldValue() == null)
					{
						// Custom field data not cleared
						isCleared = Boolean.FALSE;
					}
					else {
						// Custom field data cleared
						isCleared = Boolean.TRUE;
						break;
					}
				}
			}
		}
		return isCleared;
	}
	
	public static String ifValueExist(RecordData currentDataRecord, String fieldName_Table){
		List<CustomField> customFields = null; 
		
	// Only records whose additionalFields contain the value R5EVENTS are read as R5EVENTS; for any
	// other record the method returns null.
	if (currentDataRecord.additionalFields.containsValue("R5EVENTS")){
		customFields = ((R5EVENTS)currentDataRecord).EVT_CUSTOMFIELDS;
	}
		
		
		if(customFields != null)
		{
			// The first non-blank of the text, numeric and date values wins, in that order. A
			// matching field with all three blank does not end the loop, so a later field with the
			// same code can still supply a value.
			for(int i=0;i<customFields.size();i++){
				if (customFields.get(i).CFD_PROCODE.equals(fieldName_Table)){
					CustomField cusField = customFields.get(i) ;
					if(!EAMGenericUtility.isStringBlank(((CustomField) cusField).CFD_PRVTEXTFIELD)){
				  	return cusField.CFD_PRVTEXTFIELD;	
					} else if(!EAMGenericUtility.isStringBlank((cusField.CFD_PRVNUMERICVALUE))){
						return cusField.CFD_PRVNUMERICVALUE;
					} else if (cusField.CFD_PRVDATEVALUE != null
							&& !EAMGenericUtility.isStringBlank((cusField.CFD_PRVDATEVALUE.toString()))) {
						return cusField.CFD_PRVDATEVALUE.toString();
					}
				}
			}
		}
		return null;
	}	
	 

	public static String getCustomFieldLabel(String entity, String cfName) {
		String customFieldLable = null;
		CustomField customField = null;
		ArrayList<CustomField> customFields = null;

		// Entity names are compared ignoring case; any entity other than R5EVENTS or R5OBJECTS
		// leaves the list null, so the label comes back null, as it does when no field matches.
		if ("R5EVENTS".equalsIgnoreCase(entity)) {
			R5EVENTS r5Events = EAMSessionData.getInstance().getR5Events();
			customFields = r5Events.EVT_CUSTOMFIELDS;
		} else if ("R5OBJECTS".equalsIgnoreCase(entity)) {
			customFields = EAMSessionData.getInstance().getR5objects().OBJ_CUSTOMFIELDS;
		}

		customField = CustomFields.getCustomField(customFields, cfName);

		if (customField != null) {
			customFieldLable = customField.CFD_PROTEXT;

		}

		return customFieldLable;
	}
	 
}
