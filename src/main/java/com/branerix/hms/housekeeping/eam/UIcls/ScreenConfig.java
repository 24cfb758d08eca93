package com.branerix.hms.housekeeping.eam.UIcls;

import android.content.Context;

import com.branerix.hms.housekeeping.eam.model.R5CONFIGSETTINGS;
import com.branerix.hms.housekeeping.eam.services.EAMQueryArgs;
import com.branerix.hms.housekeeping.eam.services.ScreenDesignerService;
import com.branerix.hms.housekeeping.eam.services.UpgradeMobile;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.JSONUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of one record screen: its sections and fields as the screen designer saved them in
 * R5CONFIGSETTINGS ({"version":N,"sections":[{"name","hid","ro","mode","fields":[{"id","lbl",
 * "type","def","ro","rq","len","hid"}]}]}), plus the user defined fields of the entity. Controllers
 * change the field flags here and the record view renders them.
 */
public class ScreenConfig {

	private static final String XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";
	private static final String YES = "YES";
	private static final String NO = "NO";

	private Context mContext;
	private List<UISection> mUISections = new ArrayList<UISection>();
	private List<UserDefinedFields.UDF> mUDFList = new ArrayList<UserDefinedFields.UDF>();

	/**
	 * Null until a layout is loaded for an entity that has user defined fields.
	 */
	public UserDefinedFields userFields;

	public ScreenConfig(Context context) {
		mContext = context;
	}

	/**
	 * The layout saved for the group, else the one saved for all groups ('*'); null when there is
	 * neither.
	 */
	public static String getScreenConfigJSON(String screenCode, String group) {
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeRunRequest;
		args.requestName = "GetScreenDesign";
		args.parameters = new QueryParameters();
		args.parameters.addField("CFS_CODE", screenCode);
		args.parameters.addField("CFS_GROUP", group);
		args.parameters.addField("CFS_USER", "*");
		ArrayList<Object> result = new ScreenDesignerService().runRequest(args);
		return result == null ? null : ((R5CONFIGSETTINGS) result.get(0)).CFS_XMLCONFIG;
	}

	public List<UISection> getScreenConfig() {
		return mUISections;
	}

	public List<UISection> getUISections(String screenCode, String group) throws Exception {
		return parseSections(getScreenConfigJSON(screenCode, group));
	}

	/**
	 * Loads the user's layout for the screen, falling back to the one bundled with the app. With an
	 * entity type, its user defined fields are added: those the layout places take the control of
	 * their definition, and the rest are listed in a section of their own.
	 */
	public void loadScreenConfig(String screenId, UserDefinedFields.UDFEntityType entityType) throws Exception {
		String json = getScreenConfigJSON(screenId, EAMGenericUtility.getSessionUser().getGrp());
		if (EAMGenericUtility.isStringBlank(json))
			screenConfigParseCompleted(String.format(XML_MAPPINGS_FILE_TEMPLATE, screenId));
		else
			mUISections = parseSections(json);

		if (entityType == null)
			return;
		userFields = new UserDefinedFields(mContext);
		UISection udfSection = userFields.loadingParamsData(entityType).get(0);
		mUDFList = udfSection.getUDFFields();
		List<UIParams> unplacedFields = new ArrayList<UIParams>();
		for (UserDefinedFields.UDF udf : mUDFList) {
			UIParams placedField = findField(udf.UDF_FIELD);
			if (placedField != null) {
				udf.foundInConfig = true;
				placedField.setType(udf.UDF_CONTROL.getType());
			} else {
				unplacedFields.add(udf.UDF_CONTROL);
			}
		}
		if (unplacedFields.size() > 0) {
			udfSection.setFieldName(unplacedFields);
			mUISections.add(udfSection);
		}
	}

	/**
	 * Takes the layout from a JSON file bundled with the app.
	 */
	public void screenConfigParseCompleted(String file) throws Exception {
		mUISections = parseSections(JSONUtility.readJSONFromFile(file));
	}

	private static List<UISection> parseSections(String json) throws JSONException {
		List<UISection> sections = new ArrayList<UISection>();
		if (EAMGenericUtility.isStringBlank(json))
			return sections;
		JSONArray jsonSections = new JSONObject(json).getJSONArray("sections");
		for (int i = 0; i < jsonSections.length(); i++) {
			JSONObject jsonSection = jsonSections.getJSONObject(i);
			UISection section = new UISection();
			section.setSecName(jsonSection.optString("name"));
			section.setSecHidden(jsonSection.optString("hid", null));
			section.setSecReadOnly(jsonSection.optString("ro", null));
			section.setSecConMode(jsonSection.optString("mode", null));
			JSONArray jsonFields = jsonSection.getJSONArray("fields");
			for (int j = 0; j < jsonFields.length(); j++)
				section.getFieldName().add(UpgradeMobile.convertJSONtoUIParams(jsonFields.getJSONObject(j)));
			sections.add(section);
		}
		return sections;
	}

	public UIParams findField(String fieldId) {
		for (UISection section : mUISections) {
			for (UIParams field : section.getFieldName()) {
				if (field.getId() != null && field.getId().equalsIgnoreCase(fieldId))
					return field;
			}
		}
		return null;
	}

	public void setFieldReadonly(String fieldId, boolean readonly) {
		UIParams field = findField(fieldId);
		if (field != null)
			field.setRo(readonly ? YES : NO);
	}

	public void setFieldRequired(String fieldId, boolean required) {
		UIParams field = findField(fieldId);
		if (field != null)
			field.setRq(required ? YES : NO);
	}

	public void setFieldHidden(String fieldId, boolean hidden) {
		UIParams field = findField(fieldId);
		if (field != null)
			field.setHid(hidden ? YES : NO);
	}

	public void setSectionHidden(String sectionName, boolean hidden) {
		for (UISection section : mUISections) {
			if (EAMGenericUtility.isStringEqual(sectionName, section.getSecName()))
				section.setSecHidden(hidden ? YES : NO);
		}
	}

	/**
	 * true makes every field read-only and false makes every field editable; controllers then
	 * lock single fields again with setFieldReadonly.
	 */
	public void enableDisableAllFields(boolean readonly) {
		for (UISection section : mUISections) {
			for (UIParams field : section.getFieldName())
				field.setRo(readonly ? YES : NO);
		}
	}

	public void enableDisableUDFFields(boolean readonly) {
		for (UserDefinedFields.UDF udf : mUDFList)
			setFieldReadonly(udf.UDF_FIELD, readonly);
	}

	public void enableDisableCustomFields(boolean readonly) {
		for (UISection section : mUISections) {
			if (section.getIsCustomFieldSection()) {
				for (UIParams field : section.getFieldName())
					field.setRo(readonly ? YES : NO);
			}
		}
	}

	/**
	 * The user defined field with this id, or null when the field is not one.
	 */
	public UserDefinedFields.UDF setUDFData(String fieldId) {
		for (UserDefinedFields.UDF udf : mUDFList) {
			if (udf.UDF_FIELD.equalsIgnoreCase(fieldId))
				return udf;
		}
		return null;
	}

	public List<UserDefinedFields.UDF> setListUDFData() {
		return mUDFList;
	}
}
