/*
 * Edits, validates and stores the per-group and per-user download ("sync") settings for the mobile
 * client's grids. Each grid's settings live as SyncConfigData entries in values; the group's
 * settings sit in parentValues when a user profile is loaded. The get* methods send asynchronous
 * requests whose replies arrive in QueryOnComplete, which parses CFS_XMLCONFIG, pads the list with
 * every known grid and, for a group reply during user editing, clamps the user's values to the
 * group's. Both save paths clean blank values, validate formats, merge child grids with their
 * parents, stamp a version and write an R5CONFIGSETTINGS row. runSyncConfigUpgrade separately
 * appends filters from bundled upgrade JSON files to stored configurations.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.util.Log;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.SyncConfigParser;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5CONFIGSETTINGS;
import com.branerix.hms.housekeeping.eam.model.SyncConfigData;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.ScreenDesignerService;
import com.branerix.hms.housekeeping.eam.services.UpgradeMobile;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncConfigDataController extends EAMBaseController implements EAMQueryEventHandler {

    
    /**
     * Assigned only by runSyncConfigUpgrade; the other database methods create their own
     * DBManager.
     */
    private static DBManager dbQueryHandler;
    
    /**
     * Folder of the upgrade files; SyncUpgrade builds each path as this folder plus the file name
     * plus ".json".
     */
    private static final String upgradeFilesPath = "/Upgrade/";
    /**
     * Manifest read by runSyncConfigUpgrade: a "syncConfig" array whose entries each hold a
     * "files" array of {version, filename, screenid} objects.
     */
    private static final String upgradeconfig = "/Upgrade/upgradeconfig.json";
    
    /**
     * Grids the user can see on screen; mergeSyncConfigForSaving forces download to "Y" for any
     * child grid missing from this list, such as OCJOBHWO or ICMONT.
     */
    public List<String> visibleGrids = new ArrayList<String>(
            Arrays.asList("WCJOBS", "ICRSLT", "OCOBJC", "BCCOMOBJ", "OCJOBH", "BCCOMOBJHIST",
                          "BCPROMOBJ", "BCCSTC", "WCPERS", "SCSTOR", "SCPART", "SCSTOC", "WCSTWO",
                          "WCTASK", "BCELER", "BCBINS", "BCCOMP", "OCINVP", "SCPHYS"));

    /**
     * Key of the work-order dataspy parameter; isWODataspyParameter and getLOVDataSource compare
     * against it.
     */
    public static final String WORKORDER_DATASPY_PARAMETER_NAME = "parameter.dataspy";

    /**
     * Grid code to localized label; descriptionForGrid falls back to a marker text for grids
     * absent here.
     */
    public HashMap<String, String> gridNameDescriptionMapping;
    public HashMap<String, String> gridParameterDescriptionMapping;

    /**
     * Settings being edited (a group's or a user's), one SyncConfigData per grid name;
     * getConfigForGrid and setConfigForGrid search only this list.
     */
    public ArrayList<Object> values = null;
    /**
     * Group settings loaded while a user profile is edited; enforceGroupRestrictionsOnUser and
     * validateUserParamInputValues read limits from here.
     */
    public ArrayList<Object> parentValues = null;

    public SyncConfigParser syncParser = new SyncConfigParser();
    /**
     * Grid code to a comma-separated list of its parameter keys; its key set is also the full list
     * of grids that organizeSyncConfig pads and the save methods validate.
     */
    public HashMap<String, Object> gridParametersMapping;
    /**
     * Child grid to a comma-separated list of parent grids; a child takes its parents' parameters
     * on save and stops downloading if a parent does not download.
     */
    public HashMap<String, String> gridChildParentMapping;
    /**
     * Child grids handled by mergeSyncConfigForSaving, in this order; each parent that is itself a
     * child (OCJOBH, OCJOBHWO, BCCOMOBJHIST) comes before the grids that depend on it, so its
     * download flag is already final when they read it.
     */
    public ArrayList<String> gridChildList;
    /**
     * Keys that may hold several comma-separated values; this list is filled but not read in this
     * class, where isMultipleParameter decides instead.
     */
    public ArrayList<String> gridMultipleItemParameterList;
    /**
     * Group names filled from the GetGroupsList reply before GetGroupsSuccessful is sent.
     */
    public String[] groups = null;
    public ArrayList upgradeInput=new ArrayList();
    /**
     * Read by the direct insert and update methods; both save methods set it to false before
     * calling them.
     */
    public Boolean upgradeProcess;
    /**
     * Set by getSyncConfigForUser; while true, GetScreenDesign replies go to the user branch of
     * QueryOnComplete.
     */
    public Boolean isUserSelected;
    /**
     * In the user branch, true makes a reply count as group settings (stored in parentValues and
     * enforced on values); false makes it the user's own settings.
     */
    public Boolean isParentSyncConfigCalled;
    public String configData = "";
    public String valuesNotInChildForDisplay = "";
    public String parameterName;
    R5CONFIGSETTINGS _currentRecord;

    /**
     * Events passed to notify; this class sends ShowMsg, SaveSyncConfigSuccessful,
     * GetConfigSuccessful, GetGroupsSuccessful and SaveFailure, and none of the other values.
     */
    public enum NotificationType {
        openMainActivity, openSetupActivity, ShowMsg, SaveSyncConfigSuccessful, GetConfigSuccessful, GetGroupsSuccessful, SaveFailure
    }

    /**
     * The lookup tables are built first because every other method reads them; both config lists
     * start empty and both mode flags start false, so replies are treated as group loads until
     * getSyncConfigForUser is called.
     */
    public SyncConfigDataController() {
        loadMappingData();
        if (parentValues == null) {
            parentValues = new ArrayList<Object>();
        }
        if (values == null) {
            values = new ArrayList<Object>();
        }
        this.isUserSelected = false;
        this.isParentSyncConfigCalled = false;
    }

    /**
     * No single record backs this controller, so it returns null.
     */
    @Override
    public RecordData getRecordData() {
        return null;
    }

    /**
     * Builds the list-of-values setup for the dataspy picker and also stores it in the session;
     * for any other parameter an empty EAMLOVData is still stored and returned.
     */
    @Override
    public EAMLOVData getLOVDataSource(String parameterName) {
        EAMLOVData eamLovData = new EAMLOVData();
        Integer recordHit = Variables.REC_POS_LOV;
        if (isWODataspyParameter(parameterName)) {
            eamLovData.lovName = parameterName;
            eamLovData.lovTitle = EAMGenericUtility.getString("Dataspy"); 
            eamLovData.lovGridName = "BCDSPY_IPAD";
            eamLovData.lovGridType = "LOV";
            eamLovData.lovUserFunction = "BSLOVS";
            eamLovData.lovRecPos = Integer.toString(recordHit);
            eamLovData.lovRecRet = "50";
            eamLovData.queryParameters.addFilter("dds_gridid", "3497");
            eamLovData.lovFields = EAMGenericUtility.getString("Dataspy")+";"+EAMGenericUtility.getString("Description")+";"+EAMGenericUtility.getString("Owner");
            eamLovData.lovKeyField = "dds_ddspyid";
            eamLovData.lovFieldsID = "dds_ddspyid;dds_ddspyname;dds_owner";
            eamLovData.lovFieldsVisible = "+;+;+";
            eamLovData.lovDataSpyID = "3564";
            // Preselects the dataspy already saved on the WCJOBS grid, passed as a one-element
            // array; if that grid has no parameter map, no default is set.
            SyncConfigData syncConfigData = this.getConfigForGrid("WCJOBS");
            if ((syncConfigData != null) && (syncConfigData.parameterData != null)) {
                String valuesAsString = (String) syncConfigData.parameterData.get(parameterName);
                List<String> values = new ArrayList<String>();
                values.add(valuesAsString);
                eamLovData.lovDefaultValuesList = (String[]) values.toArray(new String[0]);
            }
        }

        EAMUtility.getEamSession().setLovData(eamLovData);
        return eamLovData;
    }

    /**
     * Exact, case-sensitive match; a null argument throws.
     */
    public Boolean isWODataspyParameter(String parameterValue) {
        return (parameterValue.compareTo(WORKORDER_DATASPY_PARAMETER_NAME) == 0);
    }

    /**
     * Reads the name of one dataspy from the local R5DDDATASPY table; returns the first row's
     * name, or null when the id matches no row.
     */
    public String getDataspyName(String dataspyId) {
        DBManager dbmgr = new DBManager();
        EAMGridData gridData = dbmgr.getData("SELECT DDS_DDSPYNAME FROM R5DDDATASPY WHERE DDS_DDSPYID = " + dbmgr.sqlSafe(dataspyId));
        if (gridData.fieldValues.size() > 0) {
            return gridData.getFieldAsString("DDS_DDSPYNAME", 0);
        }
        return null;
    }

    /**
     * Fills all lookup tables; called once from the constructor, so later changes to the tables
     * last for the life of the instance.
     */
    private void loadMappingData() { 

        gridNameDescriptionMapping = new HashMap<String, String>();
        gridNameDescriptionMapping.put("WCJOBS", EAMGenericUtility.getString("Download Work Orders"));
        gridNameDescriptionMapping.put("OCOBJC", EAMGenericUtility.getString("Download Equipment"));
        gridNameDescriptionMapping.put("ICRSLT", EAMGenericUtility.getString("Download Inspection Results"));
        gridNameDescriptionMapping.put("BCCOMOBJ", EAMGenericUtility.getString("Download Equipment Comments"));
        gridNameDescriptionMapping.put("OCJOBH", EAMGenericUtility.getString("Download Equipment History"));
        gridNameDescriptionMapping.put("BCCOMOBJHIST", EAMGenericUtility.getString("Download Equipment History Comments"));
        gridNameDescriptionMapping.put("BCPROMOBJ", EAMGenericUtility.getString("Download Equipment Custom Fields"));
        gridNameDescriptionMapping.put("BCCSTC", EAMGenericUtility.getString("Download Cost Codes"));
        gridNameDescriptionMapping.put("WCPERS", EAMGenericUtility.getString("Download Employees"));
        gridNameDescriptionMapping.put("SCSTOR", EAMGenericUtility.getString("Download Stores"));
        gridNameDescriptionMapping.put("SCPART", EAMGenericUtility.getString("Download Parts"));
        gridNameDescriptionMapping.put("SCSTOC", EAMGenericUtility.getString("Download Stock"));
        gridNameDescriptionMapping.put("WCSTWO", EAMGenericUtility.getString("Download Standard WOs"));
        gridNameDescriptionMapping.put("WCTASK", EAMGenericUtility.getString("Download Task"));  
        gridNameDescriptionMapping.put("BCELER", EAMGenericUtility.getString("Download eSignature Settings"));
        gridNameDescriptionMapping.put("BCBINS", EAMGenericUtility.getString("Download Bins"));
        gridNameDescriptionMapping.put("BCCOMP", EAMGenericUtility.getString("Download Supplier"));
        gridNameDescriptionMapping.put("OCINVP", EAMGenericUtility.getString("Download Asset Inventory"));
        gridNameDescriptionMapping.put("SCPHYS", EAMGenericUtility.getString("Download Physical Inventory"));

        // An empty string means the grid has no parameters; parametersForGrid then returns null
        // and mergeSyncConfigForSaving removes every parameter key from that grid.
        gridParametersMapping = new HashMap<String, Object>();
        gridParametersMapping.put("WCJOBS", "parameter.wmrc,parameter.dataspy");
        gridParametersMapping.put("OCOBJC", "parameter.mrc,parameter.location,parameter.class,parameter.category,parameter.code,parameter.obtype");
        gridParametersMapping.put("BCCOMOBJ", "parameter.woequip");
        gridParametersMapping.put("BCCOMOBJWO", "");
        gridParametersMapping.put("OCJOBH", "parameter.woequip,parameter.lastdays");
        gridParametersMapping.put("OCJOBHWO", "");
        gridParametersMapping.put("BCPROMOBJ", "parameter.woequip");
        gridParametersMapping.put("BCPROMOBJWO", "");
        gridParametersMapping.put("ICMONT", "");
        gridParametersMapping.put("ICRSLT", "");
        gridParametersMapping.put("BCCSTC", "parameter.class,parameter.code");
        gridParametersMapping.put("WCPERS", "parameter.trade,parameter.mrc,parameter.code");
        gridParametersMapping.put("BCELEC", "");
        gridParametersMapping.put("WCTASK", "");
        gridParametersMapping.put("SCSTOR", "");
        gridParametersMapping.put("SCPART", "parameter.store,parameter.code,parameter.qty");
        gridParametersMapping.put("SCSTOC", "");
        gridParametersMapping.put("BCCOMP", "");
        gridParametersMapping.put("BCBINS", "parameter.store,parameter.code");
        gridParametersMapping.put("OCINVP", "");
        gridParametersMapping.put("SCPHYS", "parameter.store,parameter.line");
        gridParametersMapping.put("BCCOMOBJHIST", "");
        gridParametersMapping.put("BCCOMOBJHISTWO", "");

        // Keys that may hold comma-separated lists in the editor.
        gridMultipleItemParameterList = new ArrayList<String>(
                Arrays.asList("parameter.class", "parameter.code", "parameter.category", "parameter.mrc", "parameter.trade", "parameter.employee",
                        "parameter.wmrc", "parameter.dataspy", "parameter.obtype", "parameter.store", "parameter.location", "parameter.line"));

        // Grids whose settings mergeSyncConfigForSaving derives from parents; a missing entry for
        // any of them makes the save fail.
        gridChildList = new ArrayList<String>(
                Arrays.asList("OCJOBH", "BCCOMOBJ", "BCPROMOBJ", "ICMONT", "OCJOBHWO", "BCCOMOBJWO", "BCPROMOBJWO", "SCSTOC", "BCCOMOBJHIST", "BCCOMOBJHISTWO"));

        // A child with two parents, such as OCJOBHWO, downloads only if both OCJOBH and WCJOBS
        // download.
        gridChildParentMapping = new HashMap<String, String>();
        gridChildParentMapping.put("OCJOBH", "OCOBJC");
        gridChildParentMapping.put("BCCOMOBJ", "OCOBJC");
        gridChildParentMapping.put("BCPROMOBJ", "OCOBJC");
        gridChildParentMapping.put("ICMONT", "ICRSLT");
        gridChildParentMapping.put("OCJOBHWO", "OCJOBH,WCJOBS");
        gridChildParentMapping.put("BCCOMOBJWO", "BCCOMOBJ,WCJOBS");
        gridChildParentMapping.put("BCPROMOBJWO", "BCPROMOBJ,WCJOBS");
        gridChildParentMapping.put("SCSTOC", "SCPART");
        gridChildParentMapping.put("BCCOMOBJHIST", "OCJOBH");
        gridChildParentMapping.put("BCCOMOBJHISTWO", "OCJOBHWO,BCCOMOBJHIST");

        // Keys shared by several grids with different meanings (parameter.code) are stored as
        // "grid/parameter"; descriptionForParameter tries the plain key first and then this form.
        gridParameterDescriptionMapping = new HashMap<String, String>();
        gridParameterDescriptionMapping.put("parameter.wmrc", EAMGenericUtility.getString("Department")); 
        gridParameterDescriptionMapping.put("parameter.dataspy", EAMGenericUtility.getString("For Dataspy"));  
        gridParameterDescriptionMapping.put("parameter.mrc", EAMGenericUtility.getString("For Department"));         
        gridParameterDescriptionMapping.put("parameter.location", EAMGenericUtility.getString("For Location"));  
        gridParameterDescriptionMapping.put("parameter.class", EAMGenericUtility.getString("For Class"));
        gridParameterDescriptionMapping.put("parameter.category", EAMGenericUtility.getString("For Catagory"));   
        gridParameterDescriptionMapping.put(String.format("%s/%s", "OCOBJC", "parameter.code"), EAMGenericUtility.getString("For Equipment"));
        gridParameterDescriptionMapping.put("parameter.obtype", EAMGenericUtility.getString("For Type"));
        gridParameterDescriptionMapping.put("parameter.woequip", EAMGenericUtility.getString("For Downloaded WO only")); 
        gridParameterDescriptionMapping.put("parameter.lastdays", EAMGenericUtility.getString("For Latest (Days)")); 
        gridParameterDescriptionMapping.put(String.format("%s/%s", "BCCSTC", "parameter.code"), EAMGenericUtility.getString("For Cost Code"));
        gridParameterDescriptionMapping.put("parameter.trade", EAMGenericUtility.getString("For Trade"));    
        gridParameterDescriptionMapping.put(String.format("%s/%s", "WCPERS", "parameter.code"), EAMGenericUtility.getString("For Employee"));     
        gridParameterDescriptionMapping.put("parameter.store", EAMGenericUtility.getString("For Store"));   
        gridParameterDescriptionMapping.put(String.format("%s/%s", "SCPART", "parameter.code"), EAMGenericUtility.getString("For Part"));
        gridParameterDescriptionMapping.put("parameter.qty", EAMGenericUtility.getString("In stock and Quantity >=")); 
        gridParameterDescriptionMapping.put(String.format("%s/%s", "BCBINS", "parameter.code"), EAMGenericUtility.getString("For Bin"));
        gridParameterDescriptionMapping.put("parameter.line", EAMGenericUtility.getString("For Line")); 
    }

    /**
     * Ensures every grid named in gridParametersMapping has an entry and marks each entry enabled.
     * The lookup goes through getConfigForGrid, so presence is checked in values, while new
     * placeholders (download "N", empty parameter map) are appended to source.
     */
    private void organizeSyncConfig(ArrayList<Object> source) {
        // A null source is replaced by a local list, so placeholders created in that case reach no
        // caller.
        if (source == null) {
            source = new ArrayList<Object>();
        }
        Set<Map.Entry<String, Object>> set = gridParametersMapping.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String gridName = entry.getKey();
            SyncConfigData targetConfig = this.getConfigForGrid(gridName);
            if (targetConfig == null) {
                targetConfig = new SyncConfigData();
                targetConfig.gridName = gridName;
                targetConfig.download = "N";
                targetConfig.parameterData = new HashMap<String, Object>();
                source.add(targetConfig);
            }
            // Applied to the found entry or to the new placeholder, so every grid ends up enabled
            // after a load.
            targetConfig.isEnabled = true;
        }
    }

    // parameters holding a single value
    private Boolean isMultipleParameter(String parameterName) {
        // Returns false for the listed single-value names and true for any other name, so an
        // unknown key is treated as multi-valued.
        if (parameterName.compareTo("parameter.lastdays") == 0 || parameterName.compareTo("parameter.qty") == 0 || 
        		parameterName.compareTo("parameter.woequip") == 0 || parameterName.compareTo("parameter.womrc") == 0
        		|| parameterName.compareTo("parameter.line1") == 0 || parameterName.compareTo("parameter.line2") == 0
        		|| parameterName.compareTo("parameter.dataspy") == 0) {
            return false;
        }
        return true;
    }

    /**
     * Only parameter.woequip is shown as a checkbox.
     */
    public Boolean parameterCheckboxOnly(String parameter) {
        return parameter.compareTo("parameter.woequip") == 0;
    }

    /**
     * These keys must hold a whole number; the user's value is compared numerically against the
     * group's value as an upper bound.
     */
    public Boolean parameterNumericOnly(String parameter) {
    	if(parameter.compareTo("parameter.lastdays") == 0 || parameter.compareTo("parameter.qty") == 0 || parameter.compareTo("parameter.line1") == 0 || parameter.compareTo("parameter.line2") == 0) {
    		return true;
    	}
    	return false;
    }

    /**
     * Example: parameter.code for grid OCOBJC has no plain entry, so "OCOBJC/parameter.code" is
     * used and gives "For Equipment"; keys found in neither form get the marker text.
     */
    public String descriptionForParameter(String parameterName, String gridName) {
        String parameterDesc = gridParameterDescriptionMapping.get(parameterName);
        if (EAMGenericUtility.isStringBlank(parameterDesc)) {
            parameterDesc = gridParameterDescriptionMapping.get(String.format("%s/%s", gridName, parameterName));
        }
        if (EAMGenericUtility.isStringBlank(parameterDesc)) {
            parameterDesc = "##Missing Parameter Description";
        }
        return parameterDesc;
    }

    /**
     * Returns the localized label, or the marker text for a grid absent from
     * gridNameDescriptionMapping.
     */
    public String descriptionForGrid(String gridName) {
        String gridDesc = gridNameDescriptionMapping.get(gridName);
        if(EAMGenericUtility.isStringBlank(gridDesc)){
        	gridDesc = "##Missing Grid Name Description";
        }
        return gridDesc;
    }

    /**
     * Example: SCPART gives {"parameter.store", "parameter.code", "parameter.qty"}; grids mapped
     * to "" or not mapped give null, not an empty array.
     */
    public String[] parametersForGrid(String gridName) {
        String parameters = (String) gridParametersMapping.get(gridName);
        if (EAMGenericUtility.isStringBlank(parameters)) {
            return null;
        }
        return parameters.split(",");
    }

    /**
     * Runs after group settings are loaded into parentValues and clamps each grid in values to the
     * group's limits, so the user's settings must already be in values. Grids without group
     * settings are left as they are.
     */
    private void enforceGroupRestrictionsOnUser() {
        int index = -1;
        Set<Map.Entry<String, Object>> set = gridParametersMapping.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        // ensure User sync setting has all values as group;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String gridName = entry.getKey();
            index = -1;

            // Finds where the grid sits in values so the result replaces it in place; with
            // duplicates the last match wins.
            for (int i = 0; i < values.size(); i++) {
                SyncConfigData configData = (SyncConfigData) values.get(i);
                if (configData.gridName.compareTo(gridName) == 0) {
                    index = i;
                }
            }
            SyncConfigData targetConfig = this.getConfigForGrid(gridName);
            // Group settings are always looked up in parentValues, independently of the values
            // list.
            SyncConfigData sourceConfig = this.getConfigForGridPermissions(gridName, parentValues);
            // targetConfig is null if the grids do not exist
            if (sourceConfig != null) {
                // The new entry receives the group's parameter map object itself, so later edits
                // to this grid's parameters also change the group entry in parentValues.
                if (targetConfig == null) { // no grid in the user profile: take the group grid settings
                    targetConfig = new SyncConfigData();
                    targetConfig.gridName = gridName;
                    targetConfig.download = sourceConfig.download;
                    targetConfig.parameterData = sourceConfig.parameterData;
                    if (sourceConfig.download.compareTo("N") == 0) {
                        targetConfig.isEnabled = false;
                    } else {
                        targetConfig.isEnabled = true;
                    }
                }
                else if (sourceConfig.download.compareTo("N") == 0 && sourceConfig.parameterData == null) { // clear targetConfig
                    // A group that neither downloads the grid nor sets parameters disables the
                    // grid for the user and drops the user's parameters.
                    targetConfig.parameterData = null;
                    targetConfig.download = "N";
                    targetConfig.isEnabled = false;
                } else if (sourceConfig.parameterData != null && targetConfig.parameterData != null) { // both are not null
                    Set<Map.Entry<String, Object>> parameters = sourceConfig.parameterData
                            .entrySet();
                    Iterator<Map.Entry<String, Object>> parametersIter = parameters
                            .iterator();

                    while (parametersIter.hasNext()) {
                        Map.Entry<String, Object> paramEntry = parametersIter
                                .next();
                        String parameterName = paramEntry.getKey();
                        String permission = (String) sourceConfig.parameterData.get(parameterName);
                        // Numeric limit: a non-numeric group value is ignored, a missing user
                        // value takes the group value, and a larger one is cut down. Example:
                        // group parameter.lastdays "30", user "45" becomes "30"; user "20" is
                        // kept.
                        if (this.parameterNumericOnly(parameterName)) { // check integer parameter
                            String userValues = (String) targetConfig.parameterData.get(parameterName);
                            if (!isInt(permission)) {
                                continue;// permission is not number
                            }
                            if (!isInt(userValues)) {
                                targetConfig.parameterData.put(parameterName, permission);
                                Logger.log("Enforce Sync Config User/Group restriction", parameterName + " missing, set as " + permission);
                                continue;
                            }
                            if (Integer.valueOf(userValues) > Integer.valueOf(permission)) {
                                targetConfig.parameterData.put(parameterName, permission);
                                Logger.log("Enforce Sync Config User/Group restriction", parameterName + " out of bound, set as " + permission);
                                continue;
                            }
                        } else if (this.isMultipleParameter(parameterName)) { // split multiple values to verify
                            // Multi-value limit: the user's list must be a subset of the group's
                            // list, otherwise it is replaced by the whole group list. Example:
                            // group "A,B,C", user "A,D" leaves {D} after removing the group's
                            // values, so the user value becomes "A,B,C".
                            String userValues = (String) targetConfig.parameterData.get(parameterName);
                            String[] permissionsInGroup = permission.split(",");
                            if (EAMGenericUtility.isStringBlank(userValues)) {
                                continue;
                            }
                            String[] valuesInUser = userValues.split(",");
                            if (permissionsInGroup == null) {
                                continue;
                            }
                            // More values than the group allows cannot be a subset of the group's
                            // list, so the set check is skipped.
                            if (valuesInUser.length > permissionsInGroup.length) {
                                targetConfig.parameterData.put(parameterName, permission);
                                Logger.log("Enforce Sync Config User/Group restriction", parameterName + " set as " + permission);
                                continue;
                            } else {
                                HashSet<String> hash1 = new HashSet<String>(Arrays.asList(permissionsInGroup));
                                HashSet<String> hash2 = new HashSet<String>(Arrays.asList(valuesInUser));
                                hash2.removeAll(hash1);
                                if (hash2.size() > 0) {
                                    targetConfig.parameterData.put(parameterName, permission);
                                    Logger.log("Enforce Sync Config User/Group restriction", parameterName + " set as " + permission);
                                    continue;
                                }
                            }
                        }
                    }// end while all parameters

                }
            }
            // Writes the result back: replaces the existing position, or appends a grid that only
            // the group defined.
            if (index >= 0) {
                values.set(index, targetConfig);
            } else if (targetConfig != null) {
                values.add(targetConfig);
            }
        }// end while all grids
    }

    /**
     * Returns the message from the first parameter that fails validateOneParameterFormat, or null
     * when all pass or the grid has no parameter map.
     */
    public String validateParameterFormat(SyncConfigData configData) {
        HashMap<String, Object> paramData = configData.parameterData;
        if (paramData != null) {
            String paramList = null;
            for (String key : configData.parameterData.keySet()) {
                paramList = validateOneParameterFormat(key, (String) configData.parameterData.get(key));
                if (paramList != null) break;
            }
            return paramList;
        }
        return null;
    }

    /**
     * Returns a localized error message or null. Multi-valued keys are checked for list size (and
     * parameter.line as an integer pair); numeric single-value keys must be whole numbers; other
     * single-value keys are not checked.
     */
    public String validateOneParameterFormat(String parameterName, String value) {
        String errorMessage = null;
        if (isMultipleParameter(parameterName)) {
            String[] valuesNow = value.split(",");
            // The whole raw value is passed as the substitution for :PARAM1 in the limit message.
            String[] countAfter = { value };
            // Example: "10,50" passes; "10" or "10,20,30" fail the count; "10,x" fails the integer
            // check.
            if (parameterName.compareTo("parameter.line") == 0) { // range parameter: accepts exactly two values, min and max
                if (valuesNow.length != 2) {
                	errorMessage = EAMGenericUtility.getString("This is a range of 2 values. Please enter 2 values.");
                	
                } else {
                    for (int ctr = 0; ctr < valuesNow.length; ctr++) {
                        if (!isInt(valuesNow[ctr])) {
                            errorMessage = EAMGenericUtility.getResourceString("Please enter Quantity");
                        }
                    }
                }
            }
            // Lists are capped at 5 values, except department keys (mrc, wmrc) which allow up to
            // 10; this check runs after the line check and its message replaces any earlier one.
            if (valuesNow.length > 5) {
                if (parameterName.compareTo("parameter.mrc") == 0 || 
                		parameterName.compareTo("parameter.wmrc") == 0) {
                    if (valuesNow.length > 10) {
                        errorMessage = EAMGenericUtility.parseMessage(EAMGenericUtility.getString("Exceeded the limit for this :PARAM1 attribute"), countAfter);
                    }
                } else {
                	errorMessage = EAMGenericUtility.parseMessage(EAMGenericUtility.getString("Exceeded the limit for this :PARAM1 attribute"), countAfter);
                }
            }
        } 
        else if (parameterNumericOnly(parameterName)){
        	if(!isInt(value)){ // the parameter is only numeric
        		errorMessage = "Please enter a Number";
        	}
        }
      
        // Each failure is logged with its key before it is returned to the save method, which only
        // checks whether a message came back.
        if (errorMessage != null) {
            Logger.log("Validate Sync Config Error", parameterName + " : " + errorMessage);
        }
        return errorMessage;
    }

    /**
     * Accepts only non-blank text whose trimmed characters are all digits: " 12 " passes, while
     * "-5", "1.5" and "" fail.
     */
    private Boolean isInt(String digitString) {
        if (EAMGenericUtility.isStringBlank(digitString))
            return false;
        char[] digits = digitString.trim().toCharArray();
        for (char digit : digits) {
            if (!Character.isDigit(digit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Read-only version of the checks in enforceGroupRestrictionsOnUser: instead of clamping, it
     * returns the group's permitted value for the first parameter the user exceeds, or null when
     * everything is within limits or either side has no parameters.
     */
    public String validateUserParamInputValues(SyncConfigData configData) {
        String userValues = null;
        SyncConfigData sourceConfig = this.getConfigForGridPermissions(configData.gridName, parentValues);
        if (sourceConfig != null && sourceConfig.parameterData != null && configData != null && configData.parameterData != null) {
            Set<Map.Entry<String, Object>> parameters = sourceConfig.parameterData
                    .entrySet();
            Iterator<Map.Entry<String, Object>> parametersIter = parameters
                    .iterator();

            while (parametersIter.hasNext()) {
                Map.Entry<String, Object> paramEntry = parametersIter.next();
                String parameterName = paramEntry.getKey();
                String permission = (String) sourceConfig.parameterData.get(parameterName);

                if (this.parameterNumericOnly(parameterName)) {
                    String userSelection = (String) configData.parameterData.get(parameterName);

                    // Only compared when both sides are whole numbers; a non-numeric user or group
                    // value passes here.
                    if (isInt(permission) && isInt(userSelection)) { // check integer parameter
                        if (Integer.valueOf(userSelection) > Integer
                                .valueOf(permission)) {
                            userValues = String.format("%s", permission);
                            break;
                        }
                    }
                } else if (this.isMultipleParameter(parameterName)) {
                    String userSelection = (String) configData.parameterData.get(parameterName);
                    String[] permissionsInGroup = permission.split(",");
                    if (EAMGenericUtility.isStringBlank(userSelection) || permissionsInGroup == null) {
                        continue;
                    }
                    String[] valuesInUser = userSelection.split(",");
                    // Same rule as during enforcement: more values than the group allows, or any
                    // value outside the group's list, is a violation.
                    if (valuesInUser.length > permissionsInGroup.length) {
                        userValues = String.format("%s", permission);
                        break;
                    } else {
                        HashSet<String> hash1 = new HashSet<String>(Arrays.asList(permissionsInGroup));
                        HashSet<String> hash2 = new HashSet<String>(Arrays.asList(valuesInUser));
                        hash2.removeAll(hash1);
                        if (hash2.size() > 0) {
                            userValues = String.format("%s", permission);
                            break;
                        }
                    }
                }
            }// end while all parameters
        }
        if (userValues != null) {
            Logger.log("Validate Sync Config Error", configData.gridName + " : " + userValues);
        }
        return userValues;
    }

    /**
     * Linear search by exact grid name in any list of SyncConfigData; returns the first match or
     * null.
     */
    private SyncConfigData getConfigForGridPermissions(String gridName, ArrayList array) {
        for (int loop = 0; loop < array.size(); loop++) {
            SyncConfigData configData = (SyncConfigData) array.get(loop);
            if (configData.gridName.compareTo(gridName) == 0) {
                return configData;
            }
        }
        return null;
    }

    // doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
/**
 * Applies bundled filter upgrades: for each manifest file with a version not above appVer, every
 * group/user row stored under that file's screen id, except group "*", is rewritten by
 * SyncUpgrade. Any exception, including a non-numeric version, ends the whole run after logging.
 */
public void runSyncConfigUpgrade(){
    Integer appVer=11001;
    dbQueryHandler = new DBManager();
    EAMGridData gridData=new EAMGridData();
    JSONObject jupgradeconfig = null;
    JSONArray jsyncConfig = null,jFiles = null;
    try {
    	jupgradeconfig = new JSONObject(UpgradeMobile.readFile(upgradeconfig));
        jsyncConfig = jupgradeconfig.getJSONArray("syncConfig");
        for (int f = 0; f < jsyncConfig.length(); f++) {
            jFiles = jsyncConfig.getJSONObject(f).getJSONArray("files");
            for (int i = 0; i < jFiles.length(); i++) {
                String intVersion = jFiles.getJSONObject(i).getString("version");
                // Files with a version greater than appVer are skipped; a version equal to appVer
                // is applied.
                if (appVer >= Integer.parseInt(intVersion)) {
                    String fileName = jFiles.getJSONObject(i).getString("filename");
                    String screenId = jFiles.getJSONObject(i).getString("screenid");
                    // Collects (group, user) pairs that have their own configuration under this
                    // screen code; SyncUpgrade is called only if at least one pair exists.
                    String cfsuserQuery = "SELECT CFS_GROUP, CFS_USER FROM R5CONFIGSETTINGS WHERE CFS_CODE ='" + escapeSqlLiteral(screenId) + "' and CFS_GROUP <> '*'";
                    gridData = dbQueryHandler.getData(cfsuserQuery);
                    ArrayList<ArrayList<String>> groupUserList = new ArrayList<ArrayList<String>>();
                        if (gridData.fieldValues.size() > 0) {
                            for (int j = 0; j < gridData.fieldValues.size(); j++) {
                                ArrayList<String> screenList = new ArrayList<String>();
                                screenList.add((String) gridData.getFieldAsString("CFS_GROUP", j));
                                screenList.add((String) gridData.getFieldAsString("CFS_USER", j));
                                groupUserList.add(screenList);
                            }   
                            SyncUpgrade(screenId, fileName, groupUserList);
                        }
                }
            }
        }
    } catch (Exception e) {
        Logger.printStackTrace(e);
    }
}   
    
/**
 * Reads the upgrade file's Add.FILTERS entries and appends their system and user filters to each
 * listed group/user configuration, then saves each one through ScreenDesignerService. Only
 * JSONException is caught, and it stops the remaining pairs.
 */
private void SyncUpgrade(String screenId, String fileName, ArrayList<ArrayList<String>> groupUserList){
    JSONObject jFiles = null;
    JSONArray jsysTableFilter = new JSONArray();
    JSONArray juserTableFilter = new JSONArray();
    
    String upgradeFile = upgradeFilesPath + fileName + ".json";
    try {
        jFiles = new JSONObject(UpgradeMobile.readFile(upgradeFile));
        JSONArray jfiltersArray = jFiles.getJSONObject("Add").getJSONArray("FILTERS");
        // Each pass overwrites both arrays, so only the last FILTERS entry of the file is applied.
        for (int k = 0; k < jfiltersArray.length(); k++) {
            JSONObject jfiltersObj = jfiltersArray.getJSONObject(k);
            jsysTableFilter = jfiltersObj.getJSONObject("SYSTABLEFILTERS").getJSONArray("FILTER");
            juserTableFilter = jfiltersObj.getJSONObject("USERTABLEFILTERS").getJSONArray("FILTER");
        }
        ScreenDesignerService screenDesignerService = new ScreenDesignerService();
        ArrayList<Object> records = new ArrayList<Object>();
        R5CONFIGSETTINGS r5ConfigSettings = new R5CONFIGSETTINGS();
        // A file with no filters of either kind changes nothing.
        if (jsysTableFilter.length() > 0 || juserTableFilter.length() > 0 ) {
            for (int i = 0; i < groupUserList.size(); i++) {
                r5ConfigSettings = screenDesignerService.getSyncConfigforUpgrade(screenId, groupUserList.get(i).get(0), groupUserList.get(i).get(1));
                ArrayList<Object> syncConfigArray = new ArrayList<Object>();
                String syncConfigString = r5ConfigSettings.CFS_XMLCONFIG;
                // The stored configuration must be a JSON array whose first element holds FILTERS
                // with both SYSTABLEFILTERS and USERTABLEFILTERS arrays; only that element is
                // changed.
                JSONArray syncJson = new JSONArray(syncConfigString);
                JSONObject Json = syncJson.getJSONObject(0);
                JSONArray group = Json.getJSONObject("FILTERS").getJSONObject("SYSTABLEFILTERS").getJSONArray("FILTER");
                JSONArray users = Json.getJSONObject("FILTERS").getJSONObject("USERTABLEFILTERS").getJSONArray("FILTER");
                
                if (jsysTableFilter.length() > 0) { // check for system filter
                    for (int kcnt = 0; kcnt < jsysTableFilter.length(); kcnt++) {
                        // JSONArray.put appends, so the upgrade filters are added after the
                        // existing ones; nothing already present is replaced or checked.
                        group.put(jsysTableFilter.getJSONObject(kcnt));
                    }
                }
                if (juserTableFilter.length() > 0) { // check for user table filter
                    for (int jcnt = 0; jcnt < juserTableFilter.length(); jcnt++) {
                        users.put(juserTableFilter.getJSONObject(jcnt));
                    }
                }
                // System filters come first, then user filters, and the combined list is turned
                // back into the stored text.
                syncConfigArray.addAll(syncParser.dataToModel(group));
                syncConfigArray.addAll(syncParser.dataToModel(users));
                r5ConfigSettings.CFS_XMLCONFIG = syncParser.createJSONString(syncConfigArray);
                screenDesignerService.syncScreenConfig(r5ConfigSettings);

            }
        }
    } catch (JSONException e) {
        Logger.printStackTrace(e);
    }
}

    /**
     * Exact, case-sensitive name match in values only; returns the first match or null.
     */
    public SyncConfigData getConfigForGrid(String gridName) {
        for (int loop = 0; loop < values.size(); loop++) {
            SyncConfigData configData = (SyncConfigData) values.get(loop);
            if (configData.gridName.compareTo(gridName) == 0) {
                return configData;
            }
        }
        return null;
    }

    /**
     * Replaces the first entry with the same grid name or appends; null arguments are ignored.
     */
    public void setConfigForGrid(String gridName, SyncConfigData configData) {
        if ((gridName == null) || (configData == null)) {
            return;
        }
        Boolean didFindMatch = false;
        for (int loop = 0; loop < values.size(); loop++) {
            if (((SyncConfigData) values.get(loop)).gridName
                    .compareTo(gridName) == 0) {
                values.set(loop, configData);
                didFindMatch = true;
                break;
            }
        }
        if (!didFindMatch) {
            values.add(configData);
        }
    }

    /**
     * Prepares child grids for saving; returns false after showing an alert if any child grid has
     * no entry. Each child keeps only parameters its grid defines, then stops downloading if any
     * parent does not download, or else takes every parameter value from its parents.
     */
    public Boolean mergeSyncConfigForSaving() {
        // when save sync config, merge values from User settings and parent
        // group

        for (String gridName : gridChildList) {
            SyncConfigData targetConfigData = this.getConfigForGrid(gridName);
            if (targetConfigData == null) {
            	EAMUtility.showAlertBox(String.format("Sync Config Merge fail as configuration not found for grid %s", gridName));
                return false;
            }
            if (!this.visibleGrids.contains(gridName)) {
                targetConfigData.download = "Y";
            }
            if (targetConfigData.parameterData == null) {
                targetConfigData.parameterData = new HashMap<String, Object>();
            }
            // Matching is by substring of the comma-separated text: for OCJOBH
            // ("parameter.woequip,parameter.lastdays") a stray "parameter.mrc" key is removed.
            String gridParameters = (String) gridParametersMapping.get(gridName);
            Set<String> parameters = new HashSet<String>();
            parameters.addAll(targetConfigData.parameterData.keySet());
            // remove parameter not valid to grid during save by deleting keys
            // not exist in gridParametersMapping
            for (String key : parameters) {
                if (EAMGenericUtility.isStringBlank(gridParameters) || gridParameters.contains(key) == false) {
                    targetConfigData.parameterData.remove(key);
                }
            }
            
            // Example: BCCOMOBJHISTWO checks OCJOBHWO and then BCCOMOBJHIST; the first one with
            // download "N" ends the loop, so later parents are not read.
            if (gridChildParentMapping.get(gridName) != null) {
                for (String parentGridName : gridChildParentMapping.get(gridName).split(",")) {
                    SyncConfigData parentConfigData = this.getConfigForGrid(parentGridName);
                    // Every parent is expected to have an entry in values; the padding done by
                    // organizeSyncConfig on load provides one for each known grid.
                    if (parentConfigData.download.compareTo("N") == 0) {
                        targetConfigData.download = "N";
                        targetConfigData.parameterData.clear();
                        Log.d(String.format("Parent Grid %s is not downloaded for grid ", parentGridName), gridName);
                        break;
                    }
                    // override parent settings
                    if (parentConfigData.parameterData != null) {
                        // Parent values win: a key present on both sides ends up with the parent's
                        // value, and later parents overwrite earlier ones.
                        for (String key : parentConfigData.parameterData.keySet()) {
                            Object value = parentConfigData.parameterData.get(key);
                            if (targetConfigData.parameterData.containsKey(key)) {
                                targetConfigData.parameterData.remove(key);
                            }
                            targetConfigData.parameterData.put(key, value);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes parameters whose value is blank before validation, so an empty numeric field is
     * dropped instead of failing the "Please enter a Number" check; removal goes through the
     * iterator to avoid ConcurrentModificationException.
     */
    private void cleanUpSyncConfig() {
        for (SyncConfigData configData : (ArrayList<SyncConfigData>) (ArrayList) values) {
            if (configData.parameterData == null) {
                continue;
            }
            Iterator<String> keys = configData.parameterData.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Log.d("Sync Config Parameters", key);
                if (EAMGenericUtility.isStringBlank((String) configData.parameterData.get(key))) {
                    keys.remove();
                    Logger.log("Sync Config clean up, removed", key);
                }
            }
        }
    }
    /**
     * Saves the edited settings as the group's row (user "*"). It validates every grid's formats,
     * merges children with parents, builds the version-stamped JSON and sends an add or update
     * request; in connected mode it also deletes the group's per-user rows and writes the group
     * row directly. A failed check sends SaveFailure and returns false.
     */
    public Boolean saveSyncConfigForGroup(String groupName) {
        // Must run before validation, which would otherwise reject blank values.
        this.cleanUpSyncConfig();
        Iterator<Map.Entry<String, Object>> iterator = gridParametersMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String gridName = entry.getKey(); 
            SyncConfigData targetConfig = this.getConfigForGrid(gridName);
            // Grids without an entry are skipped; the first bad format stops the save.
            String message = (targetConfig == null) ? null : validateParameterFormat(targetConfig);
            if (message != null) {
                notify(null, NotificationType.SaveFailure);
                return false;
            }
        }
        // merge parent settings
        if (!this.mergeSyncConfigForSaving()) {
            notify(null, NotificationType.SaveFailure);
            return false;
        }
        // The list is serialized, its FILTERS and a VERSIONS entry are taken into a map, and the
        // map's text is wrapped as {"SYNCCONFIG": ...} so the JSONObject parser can turn it into
        // standard JSON.
        String postStringData = syncParser.createJSONString(values);
        JSONObject jObject = null;
        String version = EAMGenericUtility.getAppSetting("CODEVERSION");
        postStringData = appendSyncConfigVersion(version, postStringData).toString();
        postStringData = "{ \"SYNCCONFIG\" :\n" + postStringData + "}";

        try {
            jObject = new JSONObject(postStringData);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        // Unwraps the parsed text: remove the {"SYNCCONFIG": prefix and the final "}", then
        // enclose in brackets, giving [{"FILTERS":...,"VERSIONS":{"version":...}}]. If parsing
        // failed, jObject is null and the method returns false.
        if (jObject != null) {
            postStringData = jObject.toString();
            postStringData = postStringData.replace("{\"SYNCCONFIG\":", "");
            postStringData = postStringData.substring(0, postStringData.length() - 1);
            postStringData = "[" + postStringData + "]";

            // Checks whether a group-level row for SYNCON_IPAD already exists, to choose between
            // add and update.
            String whereString = String.format("select CFS_CODE as CFS_CODE from R5CONFIGSETTINGS where CFS_CODE = '%s' AND CFS_GROUP = '%s' AND CFS_USER='*' AND CFS_COMPTYPE='S'",
                            "SYNCON_IPAD", escapeSqlLiteral(groupName));
            DBManager dbmgr = new DBManager();
            EAMGridData gridData = dbmgr.getData(whereString);
            EAMQuery _request = new EAMQuery();
            QueryParameters parameters = new QueryParameters();
            parameters.addField("CFS_CODE", "SYNCON_IPAD");
            parameters.addField("CFS_GROUP", groupName);
            syncParser.createJSONString(values);
            parameters.addField("CFS_XMLCONFIG", postStringData);
            Log.d("Json", postStringData);
            R5CONFIGSETTINGS model = new R5CONFIGSETTINGS();
            model.CFS_CODE = "SYNCON_IPAD";
            model.CFS_GROUP = groupName;
            model.CFS_XMLCONFIG = postStringData;
            model.CFS_COMPTYPE = "S";
            model.CFS_USER = "*";
            model.CFS_CONFIG = "1";
            model.CFS_USERTAG = "0";
            model.CFS_DESK = "1";
            model.CFS_UPDATED = EAMGenericUtility.currentDate();

            _request.connectionMode = Flags.CONNECTIONMODE;
            _request.delegate = this;

            if (gridData.fieldValues.size() == 0) {
                _request.addModel(model);
            } else {
                _request.updateModel(model);
            }

            if (!EAMGenericUtility.isStringBlank("")) {
                return false;
            }
            // In connected mode the database is also changed directly; in other modes only the
            // queued request carries the change and the method returns true.
            if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                upgradeProcess = false;
                // Deletes every user-level row of this group before the group row is written.
                deleteUserProfileOnGroupChanges(model);
                if (gridData.fieldValues.size() == 0) {
                    return addSyncConfigInDatabase(model);
                }
                return updateSyncConfigInDatabase(model);
            }
            return true;
        }
        return false;
    }

    /**
     * Saves the settings as one user's row within a group. It runs the same steps as
     * saveSyncConfigForGroup, plus a check that no value exceeds the group's limits in
     * parentValues, and it does not delete other rows.
     */
    public Boolean saveSyncConfigForUser(String userName, String groupName) {
        this.cleanUpSyncConfig();
        Iterator<Map.Entry<String, Object>> iterator = gridParametersMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String gridName = entry.getKey();
            SyncConfigData targetConfig = this.getConfigForGrid(gridName);
            String message = (targetConfig == null) ? null : validateParameterFormat(targetConfig);
            if (message != null) {
                notify(null, NotificationType.SaveFailure);
                return false;
            }
        }
        // merge parent settings
        if (!this.mergeSyncConfigForSaving()) {
            notify(null, NotificationType.SaveFailure);
            return false;
        }
        // validate user input values with group setting
        iterator = gridParametersMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String gridName = entry.getKey(); 
            SyncConfigData targetConfig = this.getConfigForGrid(gridName);
            // Runs after the merge, so values copied from parent grids are also checked against
            // the group's limits.
            String message = (targetConfig == null) ? null : validateUserParamInputValues(targetConfig);
            if (message != null) {
                notify(null, NotificationType.SaveFailure);
                return false;
            }
        }
        String postStringData = syncParser.createJSONString(values);
        JSONObject jObject = null;
        String version = EAMGenericUtility.getAppSetting("CODEVERSION");
        postStringData = appendSyncConfigVersion(version, postStringData).toString();
        postStringData = "{ \"SYNCCONFIG\" :\n" + postStringData + "}";

        try {
            jObject = new JSONObject(postStringData);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        if (jObject != null) {
            postStringData = jObject.toString();
            postStringData = postStringData.replace("{\"SYNCCONFIG\":", "");
            postStringData = postStringData.substring(0, postStringData.length() - 1);
            postStringData = "[" + postStringData + "]";

            // Looks for this user's own row under the same group.
            String whereString = String.format("select CFS_CODE as CFS_CODE,CFS_GROUP AS CFS_GROUP from R5CONFIGSETTINGS where CFS_CODE = '%s' AND CFS_USER = '%s' AND CFS_GROUP = '%s'",
                            "SYNCON_IPAD", escapeSqlLiteral(userName), escapeSqlLiteral(groupName));
            DBManager dbmgr = new DBManager();
            EAMGridData gridData = dbmgr.getData(whereString);
            EAMQuery _request = new EAMQuery();
            QueryParameters parameters = new QueryParameters();
            parameters.addField("CFS_CODE", "SYNCON_IPAD");
            parameters.addField("CFS_GROUP", groupName);
            parameters.addField("CFS_XMLCONFIG", postStringData);
            Log.d("Json", postStringData);
            R5CONFIGSETTINGS model = new R5CONFIGSETTINGS();
            model.CFS_CODE = "SYNCON_IPAD";
            model.CFS_GROUP = groupName;
            model.CFS_XMLCONFIG = postStringData;
            model.CFS_COMPTYPE = "S";
            model.CFS_USER = userName;
            model.CFS_CONFIG = "1";
            model.CFS_USERTAG = "0";
            model.CFS_DESK = "1";
            model.CFS_UPDATED = EAMGenericUtility.currentDate();

            _request.connectionMode = Flags.CONNECTIONMODE;
            _request.delegate = this;

            // No row means an add; a row under the same group means an update; any other group
            // value means a new row is added.
            int row = gridData.fieldValues.size();

            if (row == 0) {
                _request.addModel(model);
            } else if (gridData.getFieldAsString("CFS_GROUP", 0).compareTo(groupName) == 0) {
                model.CFS_GROUP = groupName;
                _request.updateModel(model);
            } else {
                _request.addModel(model);
            }

            // Connected mode writes straight to the local table, choosing insert or update from
            // the same row count.
            if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                upgradeProcess = false;
                if (gridData.fieldValues.size() == 0) {
                    return addSyncConfigInDatabase(model);
                }
                return updateSyncConfigInDatabase(model);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Overwrites CFS_XMLCONFIG and CFS_UPDATED of the row matching code, group and user, and sets
     * DMLTYPE to 'N'; text values are quote-escaped before formatting. Always returns true.
     */
    @SuppressWarnings("unused")
	private Boolean updateSyncConfigInDatabase(R5CONFIGSETTINGS model) {
        DBManager dbmgr = new DBManager();
        String string = "";
        EAMQuery query = new EAMQuery();
        string = String.format("Update R5CONFIGSETTINGS set CFS_XMLCONFIG = '%s', CFS_UPDATED = '%s', DMLTYPE = '%s' WHERE CFS_CODE = '%s' AND CFS_GROUP = '%s' AND CFS_USER = '%s'",
                escapeSqlLiteral(model.CFS_XMLCONFIG), EAMGenericUtility.currentDate(), "N", escapeSqlLiteral(model.CFS_CODE),
                escapeSqlLiteral(model.CFS_GROUP), escapeSqlLiteral(model.CFS_USER));
        dbmgr.executeNonQuery(string);
        // The two key methods below both return null, so this branch changes nothing.
        if (upgradeProcess == true) {
            String parameterValuesKey = getTableParamAndValuesKey(model);
            parameterValuesKey = getParamAndValuesKey(model);
        }
        return true;
    }

    /**
     * Inserts a new SYNCON_IPAD row with fixed flags (type 'S', config 1, desk 1, usertag 0,
     * DMLTYPE 'N'); always returns true.
     */
    @SuppressWarnings("unused")
	private Boolean addSyncConfigInDatabase(R5CONFIGSETTINGS model) {
        DBManager dbmgr = new DBManager();
        String string = "";
        EAMQuery query = new EAMQuery();
        string = String.format("insert into R5CONFIGSETTINGS (CFS_CODE, CFS_GROUP, CFS_USER, CFS_COMPTYPE, CFS_CONFIG, CFS_DESK, CFS_XMLCONFIG, CFS_UPDATED, CFS_USERTAG, DMLTYPE) values('%s', '%s', '%s', '%s', 1, 1, '%s', '%s', 0, 'N')",
                escapeSqlLiteral(model.CFS_CODE), escapeSqlLiteral(model.CFS_GROUP), escapeSqlLiteral(model.CFS_USER), "S", escapeSqlLiteral(model.CFS_XMLCONFIG),
                EAMGenericUtility.currentDate());

        dbmgr.executeNonQuery(string);

        if (upgradeProcess == true) {
            String parameterValuesKey = getTableParamAndValuesKey(model);
            parameterValuesKey = getParamAndValuesKey(model);
        }
        return true;
    }

    /**
     * Returns null; its only callers ignore the result.
     */
    public String getParamAndValuesKey(Object model) {
        return null;
    }
    public String getTableParamAndValuesKey(Object model) {
        return null;
    }

    /**
     * Deletes every SYNCON_IPAD row of the model's group whose user is not "*", keeping only the
     * group row.
     */
    @SuppressWarnings("unused")
    private Boolean deleteUserProfileOnGroupChanges(R5CONFIGSETTINGS model) {
        DBManager dbmgr = new DBManager();
        String string = "";
        EAMQuery query = new EAMQuery();
        string = String.format("DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'SYNCON_IPAD' AND CFS_GROUP = '%s' AND CFS_USER <> '*'", escapeSqlLiteral(model.CFS_GROUP));
        dbmgr.executeNonQuery(string);
        return true;
    }
    

    /**
     * Requests the group-level configuration (user "*") in disconnected mode; the result arrives
     * in QueryOnComplete and is handled there according to isUserSelected.
     */
    public void getSyncConfig(String screenId, String group) {
        EAMQuery _request1 = new EAMQuery();
        QueryParameters syncParameters = new QueryParameters();
        syncParameters.addField("CFS_CODE", screenId);

        syncParameters.addField("CFS_GROUP", group);
        syncParameters.addField("CFS_USER", "*");

        _request1.delegate = this;
        _request1.connectionMode = ConnectionMode.DisconnectedMode;
        _request1.runRequest("GetScreenDesign", syncParameters);
    }

    /**
     * Switches the controller to user mode before the request, so the reply takes the user branch
     * of QueryOnComplete; a blank group becomes "*".
     */
    public void getSyncConfigForUser(String screenId, String group, String user) {
        this.isUserSelected = true;
        EAMQuery _request1 = new EAMQuery();
        QueryParameters syncParameters = new QueryParameters();
        syncParameters.addField("CFS_CODE", screenId);
        syncParameters.addField("CFS_USER", user);
        if (EAMGenericUtility.isStringBlank(group)) {
            group = "*";
        }
        _request1.connectionMode = ConnectionMode.DisconnectedMode;
        syncParameters.addField("CFS_GROUP", group);
        _request1.delegate = this;
        _request1.runRequest("GetScreenDesign", syncParameters);
    }

    /**
     * Requests the list of group names; the reply fills groups.
     */
    public void getSyncConfigGroups() {
        EAMQuery _request1 = new EAMQuery();
        QueryParameters syncParameters = new QueryParameters();
        _request1.delegate = this;
        _request1.connectionMode = ConnectionMode.DisconnectedMode;
        syncParameters.addField("GROUPTYPE", "");
        _request1.runRequest("GetGroupsList", syncParameters);
    }

    /**
     * Handles every reply: a group list fills groups; a sync or add of R5CONFIGSETTINGS reports a
     * successful save; a GetScreenDesign reply loads settings into values (group mode) or into
     * values or parentValues (user mode). Any failed reply sends ShowMsg with the fault under
     * "MSG".
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.entityName.compareTo("GetGroupsList") == 0) {
                Object[] objects = response.data.toArray();
                // Every item in the reply must be a String, otherwise copyOf throws
                // ArrayStoreException.
                groups = Arrays.copyOf(objects, objects.length, String[].class);
                notify(null, NotificationType.GetGroupsSuccessful);
                return;
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeSync || response.requestType == QueryRequestType.QueryRequestTypeAdd) {
                // Branches are tested in order, so a sync or add reply for any other entity never
                // reaches the GetScreenDesign branch and sends no notification.
                if (response.entityName.equals("R5CONFIGSETTINGS")) {
                    notify(null, NotificationType.SaveSyncConfigSuccessful);
                    return;
                }
            }
            // load sync config
            else if (response.entityName.equals("GetScreenDesign")) {
                
                // Group mode always starts from an empty list and sends GetConfigSuccessful even
                // when no row came back or parsing failed; with no row, values stays empty and
                // unpadded.
                if (!this.isUserSelected) {
                    values.clear();
                    if (response.data.size() > 0) {
                        R5CONFIGSETTINGS configSettings = (R5CONFIGSETTINGS) response.data.get(0);
                        try {
                            ArrayList parseValues = syncParser.parseSyncConfig(configSettings.CFS_XMLCONFIG);
                            if (!parseValues.isEmpty()) {
                                values.addAll(parseValues);
                            }
                            // Pads the list with every known grid so the editor and the save
                            // methods find an entry for each.
                            this.organizeSyncConfig(values);

                        } catch (JSONException e) {
                           Logger.printStackTrace(e);
                        }
                    }
                    notify(null, NotificationType.GetConfigSuccessful);
                    return;
                }
                // get user sync config
                else {
                    if (response.data.size() > 0) {
                        R5CONFIGSETTINGS configSettings = (R5CONFIGSETTINGS) response.data.get(0);
                        try {
                            ArrayList parseValues = syncParser.parseSyncConfig(configSettings.CFS_XMLCONFIG);
                            if (!parseValues.isEmpty()) {
                                // Group settings can only be enforced after the user's own
                                // settings are in values, so the user request has to complete
                                // before the group request in this mode.
                                if (this.isParentSyncConfigCalled) {// this is group sync config 
                                    parentValues.clear();
                                    parentValues.addAll(parseValues);
                                    this.organizeSyncConfig(parentValues);
                                    this.enforceGroupRestrictionsOnUser();
                                    Logger.log("Group Sync Config", configSettings.CFS_XMLCONFIG);
                                } else {
                                    values.clear();
                                    values.addAll(parseValues);
                                    this.organizeSyncConfig(values);
                                    Logger.log("User Sync Config", configSettings.CFS_XMLCONFIG);

                                }
                            }
                        } catch (JSONException e) {
                           Logger.printStackTrace(e);
                        }
                        // In user mode an empty reply sends no notification; an empty parsed list
                        // leaves both lists unchanged.
                        notify(null, NotificationType.GetConfigSuccessful);
                    }
                    return;
                }
            }

        } else {
            // Any unsuccessful reply, whatever its entity, is shown as a message.
            HashMap<String, Object> dict = new HashMap<String, Object>();
            dict.put("MSG", response.fault);
            notify(dict, NotificationType.ShowMsg);
            return;
        }
    }

    /**
     * Builds the version-stamped config map that both save methods turn into text, even when no
     * SYNCON_IPAD row exists locally. The map holds FILTERS taken from
     * the last element of the syncConfig array and VERSIONS holding {version=...}.
     */
    private HashMap<String, Object> appendSyncConfigVersion(String version, String syncConfig) {
        DBManager dbmgr = new DBManager();
        String query;
        EAMQuery query1 = new EAMQuery();
        // Only the number of rows is used; stored contents are not read.
        query = "SELECT DISTINCT CFS_CODE, CFS_GROUP, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_COMPTYPE = 'S'  AND CFS_CODE='SYNCON_IPAD' ORDER BY CFS_GROUP";
        EAMGridData gridData = dbmgr.getData(query);
        HashMap<String, Object> versionData = null, map1;
        // With no stored row yet, one pass still builds the map for the first save.
        int rowCount = Math.max(1, gridData.fieldValues.size());

        if (rowCount > 0) {
            versionData = new HashMap<String, Object>();
            for (int i = 0; i < rowCount; i++) {
                JSONArray jarrayadd = null;
                JSONObject jobjectadd = null;
                try {
                    jarrayadd = new JSONArray(syncConfig.toString());
                    for (int l = 0; l < jarrayadd.length(); l++) {
                        jobjectadd = jarrayadd.getJSONObject(l);
                        versionData.put("FILTERS", jobjectadd.get("FILTERS"));
                    }
                } catch (JSONException e) {
                   Logger.printStackTrace(e);
                }

                ArrayList<Object> syncList = new ArrayList<Object>();
                if (versionData != null) {
                    // On the first pass VERSIONS is not set yet, so getVersion stays blank and
                    // VERSIONS is set from the current version; later passes find it and compare.
                    if (versionData.containsKey("VERSIONS")) {
                        syncList.add(versionData.get("VERSIONS"));
                    }
                }

                String getVersion = "";
                if (syncList.size() > 0) {
                    // Cuts the value out of the list's text. Example: version "2.5" gives
                    // "[{version=2.5}]", and substring(10, 13) returns "2.5", dropping
                    // "[{version=" and "}]".
                    getVersion = syncList.toString().substring(10, (syncList.toString().length() - 2));
                }

                if (EAMGenericUtility.isStringBlank(getVersion)) {
                    map1 = new HashMap<String, Object>();
                    map1.put("version", version);
                    versionData.put("VERSIONS", map1);
                } else {
                    // Versions are compared as floats; the VERSIONS entry is replaced only when
                    // the stored value is strictly lower, and a version text that is not a number
                    // throws NumberFormatException.
                    Float version1, version2 = 0.0F;
                    version1 = Float.parseFloat(getVersion);
                    version2 = Float.parseFloat(version);
                    if (version1 < version2) {
                        versionData.remove("VERSIONS");
                        map1 = new HashMap<String, Object>();
                        map1.put("version", version);
                        versionData.put("VERSIONS", map1);
                    }

                }
            }
            return versionData;
        }
        return null;
    }
}
