/*
 * Abstract base for screen controllers that ties a ScreenConfig to the RecordData a subclass
 * returns from getRecordData. Layout loading and field attribute changes are forwarded to
 * mScreenConfig, while assignDefaultValues and validateInputForRequiredFields match the record's
 * public fields by name, through reflection, to the configured UIParams. Insert, update and delete
 * checks read the FunctionPermissions that PermissionsController returns for mFunctionType.
 * Changes and field errors reach the view by passing observer to EAMUtility.notify, and several
 * methods return null or do nothing so subclasses can override them.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.eam.UIcls.ScreenConfig;
import com.branerix.hms.housekeeping.eam.UIcls.UIParams;
import com.branerix.hms.housekeeping.eam.UIcls.UISection;
import com.branerix.hms.housekeeping.eam.UIcls.UserDefinedFields;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public abstract class EAMBaseController {
    /**
     * Not assigned in this class; a subclass must set it before any method that delegates to it is
     * called.
     */
    protected ScreenConfig mScreenConfig;

    protected String mScreenID;        // Screen Identifier
    /**
     * Passed unchanged to EAMUtility.notify and Utility.notifyEAM as the target of notifications.
     */
    public Object observer;
    /**
     * Key for PermissionsController.getPermissions in canInsert, canUpdate and canDelete.
     */
    public String mFunctionType = null;

    // Methods for loading and retrieving UI
    // screen configurations
    ///////////////////////////////////////////////////////////////////////////

    public List<UISection> getScreenConfig() {

        return mScreenConfig.getScreenConfig();
    }

    public void loadScreenConfig(UserDefinedFields.UDFEntityType entityType) throws Exception {
        mScreenConfig.loadScreenConfig(mScreenID, entityType);
    }

    public void screenConfigParseCompleted(String localFileName) throws Exception {
        mScreenConfig.screenConfigParseCompleted(localFileName);
    }

    /**
     * Only public fields are visited, since getFields skips non-public ones, and each is matched
     * by name to a UIParams; fields without a matching param or with an empty default stay as they
     * are.
     */
    protected void assignDefaultValues() {
        RecordData recordData = this.getRecordData();

        Field[] fields = recordData.getClass().getFields();

        for (Field field : fields) {
            String fieldName = field.getName();

            UIParams param = mScreenConfig.findField(fieldName);

            if (param != null) {
                String defaultVal = param.getDef();
                if (EAMGenericUtility.isEmptyString(defaultVal)) {
                    continue;
                }
                try {
                    // The param type picks the date path; otherwise the Java field type decides. A
                    // default of "12.5" becomes Double 12.5 only for a field declared exactly as
                    // Number; a field of any other type gets the raw string, and if that type
                    // cannot hold a String the set throws and is logged.
                    if (param.getType().equals("DATE") || param.getType().equals("DATI")) {
                        // "*" stands for the current organization date
                        if (defaultVal.equals("*")) {
                            field.set(recordData, EAMGenericUtility.currentOrgDate());
                        } else {

                            field.set(recordData, EAMGenericUtility.getStr_Dt(defaultVal));
                        }
                    } else if (field.getType() == Number.class) {
                        field.set(recordData, Double.parseDouble(defaultVal));
                    } else {

                        field.set(recordData, defaultVal);
                    }
                } catch (Exception exp) {
                    // A failure on one field is logged and the loop moves on to the next field.
                    Logger.printStackTrace(exp);
                }

            }
        }
    }

    public abstract RecordData getRecordData();

    /**
     * Returns the insert flag; the message is appended only when denied and errMsg is non-null, so
     * passing null just asks. Appending means several failed checks on one builder collect several
     * messages. canUpdate and canDelete follow the same pattern with their own flags.
     */
    public Boolean canInsert(StringBuilder errMsg) {
        FunctionPermissions permissions = PermissionsController.getPermissions(mFunctionType);
        if (!permissions.insert && errMsg != null) {
            errMsg.append(EAMGenericUtility.getString("You do not have permission to perform this function."));
        }
        return permissions.insert;
    }

    public Boolean canUpdate(StringBuilder errMsg) {
        FunctionPermissions permissions = PermissionsController.getPermissions(mFunctionType);
        if (!permissions.update && errMsg != null) {
            errMsg.append(EAMGenericUtility.getString("You do not have permission to perform this function."));
        }
        return permissions.update;
    }

    public Boolean canDelete(StringBuilder errMsg) {
        FunctionPermissions permissions = PermissionsController.getPermissions(mFunctionType);
        if (!permissions.delete && errMsg != null) {
            errMsg.append(EAMGenericUtility.getString("You do not have permission to perform this function."));
        }
        return permissions.delete;
    }

    // Methods for overriding dynamic behavior.

    /**
     * Use this method to set a field to readonly.
     * <p/>
     * controller.setFieldReadonly("MX99", YES);
     * controller.setFieldReadonly("MX102", YES);
     *
     * @param fieldID
     * @param readonly - flag to enable/disabled. Yes to enable rednly. No for editable.
     */
    public void setFieldReadonly(String fieldID, boolean readonly) {
        mScreenConfig.setFieldReadonly(fieldID, readonly);
    }

    /**
     * Use this method to enable or disable a required field in screenconfig.
     * <p/>
     * Eg. If Location can be proposed from a piece of equipment, remove the requirement
     * for the location so the user does not have to enter a location.
     * Later if the field is needed as required, then use the same set method to add it back to required fields.
     * <p/>
     * controller.setFieldRequired("MX115", YES);
     *
     * @param fieldID
     * @param required
     */
    public void setFieldRequired(String fieldID, boolean required) {
        mScreenConfig.setFieldRequired(fieldID, required);
    }

    /**
     * method to hide a field in recordview.
     *
     * @param fieldID - field id to be hidden
     * @param hidden  - flag to set to hidden
     */
    public void setFieldHidden(String fieldID, boolean hidden) {
        mScreenConfig.setFieldHidden(fieldID, hidden);
    }

    public void setSectionHidden(String sectionId, boolean hidden) {
        mScreenConfig.setSectionHidden(sectionId, hidden);
    }

    public void enableDisableAllFields(boolean enableAll) {
        mScreenConfig.enableDisableAllFields(enableAll);
    }

    /**
     * This method is used to notify the observer of Record View UI changes
     * (show/hide fields). This method should be called after any manipulation of the ui sections
     * attribute (required, enabled, visible, LOV etc.)
     */
    public void refreshRecordView() {
        // Observers receive null userInfo for this notification type.
        notify(null, RecordViewNotificationType.refreshRecordView);
    }

    public enum RecordViewNotificationType {
        refreshRecordView, showRecordViewError
    }

    public void showFieldError(String fieldID, String errMsg) {
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        // The map holds one entry, keyed by the field ID, whose value is the message.
        userInfo.put(fieldID, errMsg);
        notify(userInfo, RecordViewNotificationType.showRecordViewError);
    }

    public UserDefinedFields.UDF setUDFData(String fieldId) {
        return this.mScreenConfig.setUDFData(fieldId);
    }

    public List<UserDefinedFields.UDF> setListUDFData() {
        return this.mScreenConfig.setListUDFData();
    }

    public void enableDisableUDFFields(boolean enableall) {
        this.mScreenConfig.enableDisableUDFFields(enableall);

    }

    public void enableDisableCustomFields(boolean enableall) {
        this.mScreenConfig.enableDisableCustomFields(enableall);
    }


    public Boolean validateFields() {
        return null;

    }

    /**
     * Walks sections and their fields in screen-config order and stops at the first field
     * checkValue flags: it reports "Please enter data." on that field and returns false, or
     * returns true when none is flagged. isValid holds checkValue's result, which is true for a
     * missing value.
     */
    public Boolean validateInputForRequiredFields() {
        RecordData recordData = this.getRecordData();
        Boolean isValid = false;
        Object note = null;
        Field[] recordFields = recordData.getClass().getFields();
        for (int index = 0; index < mScreenConfig.getScreenConfig().size(); index++) {
            List<UIParams> paramsList = mScreenConfig.getScreenConfig().get(index).getFieldName();
            for (int i = 0; i < paramsList.size(); i++) {
                UIParams param = paramsList.get(i);
                String fieldID = param.getId();
                boolean fieldFound = false;
                // Exact name match against the record's public fields; the first match ends the
                // search.
                for (Field field : recordFields) {
                    if (fieldID.equals(field.getName())) {
                        try {
                            note = field.get(recordData);
                            fieldFound = true;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!fieldFound) {
                    // IDs with no readable public field of that name are looked up in
                    // additionalFields.
                    note = recordData.additionalFields.get(fieldID);
                }
                isValid = (checkValue(param, note));
                if (isValid) {
                    showFieldError(fieldID, EAMGenericUtility.getString("Please enter data."));
                    return false;
                }
            }

        }
        return true;
    }

    // Returns true when a required, visible field has no value
    private boolean checkValue(UIParams param, Object value) {
        Boolean inValid = false;
        // Only fields marked required and not hidden are checked; every other field passes.
        if (EAMGenericUtility.isStringEqual("YES", param.getRq()) && !EAMGenericUtility.isStringEqual("YES", param.getHid())) {
            try {
                // BOOL fields always pass, even with a null value.
                if (EAMGenericUtility.isStringEqual("BOOL", param.getType())) {
                    return inValid;
                } else if (EAMGenericUtility.isStringEqual("DATE", param.getType()) || EAMGenericUtility.isStringEqual("DATI", param.getType()) ||
                        EAMGenericUtility.isStringEqual("TIME", param.getType())) {
                    // Date and time types count as missing only when null.
                    if (value == null)
                        return true;
                } else {
                    if (value == null) {
                        return true;
                    } else {
                        // Other types are missing when null or an exact empty String; a string of
                        // spaces or any non-String object passes, so " " passes while "" fails.
                        if (value.getClass().equals(String.class)) {
                            if (EAMGenericUtility.isStringEqual("", (String) value)) {
                                return true;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inValid;

    }

    /*
     * method's to fire notification for registered observers
     */
    public void notify(HashMap<String, Object> userInfo, Enum notificationType) {

        EAMUtility.notify(observer, userInfo, notificationType);
    }

    public void notification(HashMap<String, Object> userInfo, Enum notificationType) {

        Utility.notifyEAM(observer, userInfo, notificationType);
    }

    /**
     * These defaults do nothing or return null; subclasses override the ones their screen needs.
     */
    public void updateFieldValue(String fieldId, String[] param) {

    }

    public HashMap<String, String> getSpecialFieldMap() {
        return null;
    }

    public List<UISection> getUIsection() throws Exception {
        return null;
    }

    public HashMap<String, Object> getPickerData(String pickerId) {
        return null;

    }
    public GridData getLOVDBData(String id){
        return null;

    }

    public EAMLOVData getLOVDataSource(String id){
        return null;

    }

}
