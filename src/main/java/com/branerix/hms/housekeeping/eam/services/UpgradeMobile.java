/*
 * Upgrades stored screen configurations and the local SQLite schema from JSON and SQL resources
 * bundled under /Upgrade/. upgradeScreenConfig compares each screen row's stored version with the
 * CODEVERSION app setting. Only when no row is current does it run every screen file listed for
 * that exact version through runScreenUpgrade, which applies Remove, Update and Add edits per user
 * group, rebuilds the JSON text with createSONString and hands it on through the shared static
 * _currentRecord. upgradeSyncConfig makes a similar version check on sync rows and only returns a
 * flag. upgradeDatabase picks SQL scripts newer than the database version from DBUpgrade.json and
 * executes them statement by statement, and readFile loads every one of these resources.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.branerix.hms.housekeeping.eam.UIcls.ScreenConfig;
import com.branerix.hms.housekeeping.eam.UIcls.UIParams;
import com.branerix.hms.housekeeping.eam.UIcls.UISection;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.dal.DB;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5CONFIGSETTINGS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the two non-constant static fields keep their values across calls and
 * are shared by every caller.
 */
public class UpgradeMobile {
    /**
     * Set by setDbRecordToR5ConfigSettingsModel and read right after by runScreenUpgrade for
     * syncScreenConfig; when no row matches it keeps its previous value, which may be null or the
     * record of an earlier group.
     */
    private static R5CONFIGSETTINGS _currentRecord;
    /**
     * Replaced with a fresh DBManager at the start of each config check; upgradeScreenConfig
     * reuses it for the per-screen group lookups.
     */
    private static DBManager dbQueryHandler;
    /**
     * Classpath paths rooted by the leading slash and loaded through readFile.
     */
    private static final String upgradeconfig = "/Upgrade/upgradeconfig.json";
    /**
     * Prefix for per-screen edit files, completed in runScreenUpgrade as this prefix plus the file
     * name plus ".json".
     */
    private static final String upgradeFilesPath="/Upgrade/";
    /**
     * Lists SQL script names with the version each belongs to; read by getUpgradeScripts.
     */
    private static final String upgradeDB = "/Upgrade/DBUpgrade.json";

    /**
     * Scans sync-type ('S') rows in code order and stops at the first whose stored
     * VERSIONS.version is at least CODEVERSION, returning whether any row came before it; if no
     * row is current it returns true, and with no rows false. Example with CODEVERSION 6: versions
     * 5 then 7 give true, 7 then 5 give false. Nothing is written to the database.
     */
    public static boolean  upgradeSyncConfig(){
        dbQueryHandler = new DBManager();
        EAMGridData eamGridData = new EAMGridData();
        boolean IS_CONFIG_UPGRADED=false;
        // Rows with group '*' are skipped; here CFS_XMLCONFIG holds a JSON array whose first
        // object carries the VERSIONS object.
        eamGridData = dbQueryHandler.getData("SELECT CFS_CODE, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_GROUP <> '*' AND CFS_COMPTYPE = 'S' ORDER BY CFS_CODE");
        if(eamGridData.fieldValues.size() > 0)
        {
            for( int i = 0; i < eamGridData.fieldValues.size(); i++)
            {
                String jsonObject = eamGridData.getFieldAsString("CFS_XMLCONFIG", i);
                try
                {
                    JSONArray json = new JSONArray(jsonObject);
                    JSONObject VersionObject = (JSONObject) json.getJSONObject(0).getJSONObject("VERSIONS");
                    String version = VersionObject.getString("version");
                    if (version != null) {
                        // Both sides are parsed as integers; a non-numeric CODEVERSION or version
                        // throws NumberFormatException, which is not caught here.
                        if(Integer.parseInt(EAMGenericUtility.getAppSetting("CODEVERSION")) <= Integer.parseInt(version)) {
                            return IS_CONFIG_UPGRADED;
                        }
                    }
                }
                catch (JSONException jsonEx){

                }
                // Reached for an outdated row and also after a swallowed JSONException, so a row
                // that fails to parse counts as outdated.
                IS_CONFIG_UPGRADED=true;
            }
        }
        return IS_CONFIG_UPGRADED;
    }

    /**
     * Returns at once if any UI-type ('U') row already stores a version equal to or above
     * CODEVERSION, so the upgrade is all-or-nothing across screens. Otherwise it reads
     * upgradeconfig.json, takes each scripts entry whose version equals CODEVERSION, and for every
     * listed file runs runScreenUpgrade on all non-'*' groups of that screen id. Example:
     * CODEVERSION 7 with rows at 5 and 6 upgrades; one row at 7 stops it.
     */
    public static void upgradeScreenConfig()
    {
        dbQueryHandler = new DBManager();
        EAMGridData eamGridData = new EAMGridData();
        boolean IS_CONFIG_UPGRADED=false;
        eamGridData = dbQueryHandler.getData("SELECT CFS_CODE, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_GROUP <> '*' AND CFS_COMPTYPE = 'U' ORDER BY CFS_CODE");
        if(eamGridData.fieldValues.size() > 0)
        {
            for( int i = 0; i < eamGridData.fieldValues.size(); i++)
            {
                String jsonObject = eamGridData.getFieldAsString("CFS_XMLCONFIG", i);
                try
                {
                    // Here CFS_XMLCONFIG is a JSON object with a top-level version, unlike the
                    // array form read in upgradeSyncConfig.
                    JSONObject json = new JSONObject(jsonObject);
                    String version = json.getString("version");
                    if (version != null) {
                        if(Integer.parseInt(EAMGenericUtility.getAppSetting("CODEVERSION")) <= Integer.parseInt(version)) {
                            return;
                        }
                    }
                }
                catch (JSONException jsonEx){

                }
                IS_CONFIG_UPGRADED=true;
            }

            // When the row loop ran, every pass either returned or set the flag, so the flag is
            // always true at this point.
            if(IS_CONFIG_UPGRADED)
            {
                try
                {
                    // A JSON error anywhere in upgradeconfig.json ends the remaining loop; screens
                    // already processed before the error are not undone.
                    JSONObject jsonRootObject = new JSONObject(readFile(upgradeconfig));
                    JSONArray jsonArray = jsonRootObject.getJSONArray("scripts");
                    for (int k = 0; k < jsonArray.length(); k++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        String version = jsonObject.getString("version");
                        // Only an exact version match is applied; entries for every other version,
                        // older ones included, are ignored.
                        if (Integer.parseInt(EAMGenericUtility.getAppSetting("CODEVERSION")) == Integer.parseInt(version))
                        {
                            JSONArray filesJsonArray = jsonArray.getJSONObject(k).getJSONArray("files");
                            for (int k2 = 0; k2 < filesJsonArray.length(); k2++)
                            {
                                String filename = filesJsonArray.getJSONObject(k2).getString("filename");
                                String screenid = filesJsonArray.getJSONObject(k2).getString("screenid");
                                // The screen id goes into the SQL text as given, and each non-'*'
                                // group row of that screen receives its own upgraded copy.
                                String query = "SELECT CFS_GROUP FROM R5CONFIGSETTINGS WHERE CFS_CODE ='" + screenid + "' AND CFS_GROUP <> '*'";
                                eamGridData = dbQueryHandler.getData(query);
                                ArrayList<String> arrGroup = new ArrayList<String>();
                                // Screens with no group rows are skipped, so runScreenUpgrade is
                                // never called from here with an empty group list.
                                if(eamGridData.fieldValues.size() > 0)
                                {
                                    for( int i2 = 0; i2 < eamGridData.fieldValues.size(); i2++)
                                    {
                                        arrGroup.add(eamGridData.getFieldAsString("CFS_GROUP", i2));
                                    }
                                    runScreenUpgrade(screenid, filename, arrGroup);
                                }
                            }

                        }
                    }
                }
                catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
    }


    /**
     * Reads a classpath resource as UTF-8 until the end of the stream.
     * Returns null after an IOException. A missing resource leaves jsonStream null, and the
     * resulting NullPointerException is not caught here.
     */
    public static String readFile(String file){
        // The path is resolved through the EAMXMLDecoder class, so the leading slash means the
        // root of the classpath rather than that class's package.
        EAMXMLDecoder inputStreamReader = new EAMXMLDecoder();
        InputStream jsonStream = inputStreamReader.getClass().getResourceAsStream(file);
        String json = null;
        try{
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read reports -1, then decodes all bytes at once so
            // a multi-byte UTF-8 character split across chunks stays intact.
            while ((count = jsonStream.read(buffer)) != -1)
            {
                content.write(buffer, 0, count);
            }
            jsonStream.close();
            json = new String(content.toByteArray(), "UTF-8");
        }catch (IOException e){
            Logger.printStackTrace(e);
        }
        return json;
    }



    /**
     * Parses /Upgrade/<filename>.json once, then for each group loads the screen's sections,
     * applies removals, then updates, then additions, serialises the result and syncs it. The
     * order matters: updates and additions check against an id snapshot taken before removals, and
     * new sections are appended past that snapshot. A JSONException while parsing the file,
     * including a missing Add, Update or Remove key, stops before any group is changed.
     */
    public static void runScreenUpgrade(String screenid, String filename, ArrayList<String> arrGroup)
    {

        String configPath = upgradeFilesPath+filename+".json";
        try
        {
            JSONObject jsonRootObject = new JSONObject(readFile(configPath));
            // Raw lists: each addFields entry is [name, "NEW" or "UPDATE", hid, ro, mode,
            // UIParams...], so fields start at index 5; updateFields and removeFields hold
            // UIParams only.
            ArrayList  addFields = new ArrayList();
            ArrayList  updateFields = new ArrayList();
            ArrayList  removeFields = new ArrayList();
            JSONArray arraySec = jsonRootObject.getJSONObject("Add").getJSONArray("sections");
            for (int index = 0; index < arraySec.length(); index++)
            {
                ArrayList  sectionFields = new ArrayList();
                JSONObject jsonObj = new JSONObject();
                JSONObject JsonObject = arraySec.getJSONObject(index);
                sectionFields.add(JsonObject.getString("name"));
                // Only the exact string YES marks a new section; any other value merges the fields
                // into an existing section of that name.
                if (JsonObject.getString("new").equals("YES"))
                {
                    sectionFields.add("NEW");
                }
                else
                {
                    sectionFields.add("UPDATE");
                }
                sectionFields.add(JsonObject.getString("hid"));
                sectionFields.add(JsonObject.getString("ro"));
                sectionFields.add(JsonObject.getString("mode"));
                JSONArray arrayFields = arraySec.getJSONObject(index).getJSONArray("fields");
                for (int fieldCount = 0; fieldCount < arrayFields.length(); fieldCount++)
                {
                    sectionFields.add(convertJSONtoUIParams(arrayFields.getJSONObject(fieldCount)));
                }
                addFields.add(sectionFields);
            }
            JSONArray arrayUpdateFields = jsonRootObject.getJSONObject("Update").getJSONArray("fields");
            for (int fieldCount = 0; fieldCount < arrayUpdateFields.length(); fieldCount++)
            {
                updateFields.add(convertJSONtoUIParams(arrayUpdateFields.getJSONObject(fieldCount)));
            }
            JSONArray arrayRemoveFields = jsonRootObject.getJSONObject("Remove").getJSONArray("fields");
            for (int fieldCount = 0; fieldCount < arrayRemoveFields.length(); fieldCount++)
            {
                removeFields.add(convertJSONtoUIParams(arrayRemoveFields.getJSONObject(fieldCount)));
            }
            for (int groupCount = 0; groupCount < arrGroup.size(); groupCount++)
            {
                String scGroupCode =(String) arrGroup.get(groupCount);
                // A failure loading sections for one group is logged and that group is skipped;
                // later groups still run.
                ScreenConfig sc=new ScreenConfig(EAMGenericUtility.getApplicationContext());

                List<UISection> listFields = null;
                try
                {
                    listFields = sc.getUISections(screenid, scGroupCode);
                }
                catch (Exception e)
                {
                    Logger.printStackTrace(e);
                    continue;
                }
                // Snapshot per section of [section name, field ids...] in the same order as
                // listFields, so secFields.get(i) describes listFields.get(i); it is not refreshed
                // by the removal, update or add steps.
                ArrayList  secFields = new ArrayList();
                for (int index = 0; index < listFields.size(); index++)
                {
                    List<UIParams> sectFields = listFields.get(index).getFieldName();
                    ArrayList  existingFields = new ArrayList();
                    existingFields.add(listFields.get(index).getSecName());
                    for (int fieldCount = 0; fieldCount < sectFields.size(); fieldCount++)
                    {
                        existingFields.add(sectFields.get(fieldCount).getId());
                    }
                    secFields.add(existingFields);
                }
                // For each removal entry every section snapshot is scanned; the recIndex loop runs
                // once with recIndex equal to index, and scanning from position 0 also compares
                // the section name. Example: removing F2 with snapshot [Main, F1, F2, F3] deletes
                // the live F2 and leaves F1 and F3.
                for (int removeFieldCount = 0; removeFieldCount < removeFields.size(); removeFieldCount++)
                {
                    UIParams fields = new UIParams();
                    fields = (UIParams)removeFields.get(removeFieldCount);
                    for (int index = 0; index < listFields.size(); index++)
                    {
                        List<UIParams> sectFields = listFields.get(index).getFieldName();
                        for (int recIndex = index; recIndex <= index; recIndex++)
                        {
                            ArrayList  recordFields = (ArrayList)secFields.get(recIndex);
                            for (int fieldIndex = 0; fieldIndex < recordFields.size(); fieldIndex++)
                            {
                                if (recordFields.get(fieldIndex).equals(fields.getId()))
                                {
                                    // Each secFields entry starts with the section name; the
                                    // matching UIParams is looked up by id in the live list, as
                                    // earlier removals shift positions.
                                    for (int liveIndex = 0; liveIndex < sectFields.size(); liveIndex++)
                                    {
                                        if (fields.getId().equals(sectFields.get(liveIndex).getId()))
                                        {
                                            sectFields.remove(liveIndex);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Writes the edited list back so the change holds whether or not
                        // getFieldName returned the section's own list.
                        listFields.get(index).setFieldName(sectFields);
                    }
                }
                // Each update entry replaces the whole live UIParams with the matching id, so
                // attributes missing from the file arrive as empty strings from
                // convertJSONtoUIParams. Matching starts at position 1, skipping the section name.
                // An id removed above is still in the snapshot, but the live search then finds
                // nothing and no change is made.
                for (int updatefieldCount = 0; updatefieldCount < updateFields.size(); updatefieldCount++)
                {
                    UIParams updateField = new UIParams();
                    updateField = (UIParams)updateFields.get(updatefieldCount);
                    for (int updateIndex = 0; updateIndex < listFields.size(); updateIndex++)
                    {
                        List<UIParams> sectFields = listFields.get(updateIndex).getFieldName();
                        for (int recIndex = updateIndex; recIndex <= updateIndex; recIndex++)
                        {
                            ArrayList  recordFields1 = (ArrayList)secFields.get(recIndex);
                            for (int fieldIndex = 1; fieldIndex < recordFields1.size(); fieldIndex++)
                            {
                                if (recordFields1.get(fieldIndex).equals(updateField.getId()))
                                {
                                    // As in the removal step, the matching UIParams is looked up
                                    // by id in the live list, as removals shift positions.
                                    for (int liveIndex = 0; liveIndex < sectFields.size(); liveIndex++)
                                    {
                                        if (updateField.getId().equals(sectFields.get(liveIndex).getId()))
                                        {
                                            sectFields.set(liveIndex, updateField);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        listFields.get(updateIndex).setFieldName(sectFields);
                    }
                }
                // Section settings are read by position from the lists built at the top of this
                // method.
                for (int k = 0; k < addFields.size(); k++)
                {
                    List<UIParams> sectFields = new ArrayList<UIParams>();
                    ArrayList  sectionFields = (ArrayList)addFields.get(k);
                    String secName = sectionFields.get(0).toString();
                    String secNew = sectionFields.get(1).toString();
                    String secHid = sectionFields.get(2).toString();
                    String secRo = sectionFields.get(3).toString();
                    String secMode = sectionFields.get(4).toString();
                    // A NEW section is added only when no snapshot section has the same name, and
                    // it is appended after all existing sections with the file's hid, ro and mode
                    // and its fields in file order.
                    if (secNew.equals("NEW"))
                    {
                        boolean isnewSection = true;
                        for (int index = 0; index < secFields.size(); index++)
                        {
                            ArrayList  sectFields1 = (ArrayList)secFields.get(index);
                            if (sectFields1.get(0).equals(secName))
                            {
                                isnewSection = false;
                            }
                        }
                        if (isnewSection)
                        {
                            for (int recIndex = 5; recIndex < sectionFields.size(); recIndex++)
                            {
                                UIParams fields = new UIParams();
                                fields = (UIParams)sectionFields.get(recIndex);
                                sectFields.add(fields);
                            }
                            UISection UISectionObj = new UISection();
                            UISectionObj.setSecName(secName);
                            UISectionObj.setSecHidden(secHid);
                            UISectionObj.setSecReadOnly(secRo);
                            UISectionObj.setSecConMode(secMode);
                            UISectionObj.setFieldName(sectFields);
                            listFields.add(UISectionObj);
                        }
                    }
                    else
                    {
                        // For an UPDATE entry, fields are appended to the section whose snapshot
                        // name matches. The recIndex bound stops at the snapshot size because
                        // sections appended as NEW have no snapshot entry: with three original
                        // sections and one new, index 3 runs no inner pass.
                        for (int index = 0; index < listFields.size(); index++)
                        {
                            List<UIParams> sectFields1 = listFields.get(index).getFieldName();
                            for (int recIndex = index; recIndex < secFields.size() && recIndex <= index; recIndex++)
                            {
                                ArrayList  sectFields2 = (ArrayList)secFields.get(recIndex);
                                if (sectFields2.get(0).equals(secName))
                                {
                                    for (int fieldIndex = 5; fieldIndex < sectionFields.size(); fieldIndex++)
                                    {
                                        UIParams fields = new UIParams();
                                        fields = (UIParams)sectionFields.get(fieldIndex);
                                        // Only the snapshot is checked, so an id removed earlier
                                        // in this run is not added back, while a repeated id
                                        // within the file's section is appended again.
                                        if (!sectFields2.contains(fields.getId()))
                                        {
                                            sectFields1.add(fields);
                                        }
                                    }
                                }
                            }
                            if (listFields.get(index).getSecName().equals(secName))
                            {
                                listFields.get(index).setFieldName(sectFields1);
                            }
                        }
                    }
                }
                // Rebuilt with a four-slot header [name, hidden, read-only, mode] followed by
                // field ids, the layout createSONString expects.
                secFields.clear();
                for (int index = 0; index < listFields.size(); index++)
                {
                    List<UIParams> sectFields = listFields.get(index).getFieldName();
                    ArrayList  existingFields = new ArrayList();
                    existingFields.add(listFields.get(index).getSecName());
                    existingFields.add(listFields.get(index).getSecHidden());
                    existingFields.add(listFields.get(index).getSecReadOnly());
                    existingFields.add(listFields.get(index).getSecConMode());
                    for (int fieldCount = 0; fieldCount < sectFields.size(); fieldCount++)
                    {
                        existingFields.add(sectFields.get(fieldCount).getId());
                    }
                    secFields.add(existingFields);
                }
                // createSONString must see the rebuilt snapshot;
                // setDbRecordToR5ConfigSettingsModel then fills _currentRecord, which
                // syncScreenConfig receives below.
                String sonRecord = createSONString(listFields, secFields);
                // get the record to store
                setDbRecordToR5ConfigSettingsModel(sonRecord, screenid,scGroupCode);
                // Syncs whatever _currentRecord holds; if the row lookup found nothing, that is
                // the record from an earlier call or null.
                ScreenDesignerService objScreenDesignerService = new ScreenDesignerService();
                objScreenDesignerService.syncScreenConfig(_currentRecord);
            }
        }
        catch (JSONException e)
        {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Loads the first row for this screen and group and copies its columns into a new
     * R5CONFIGSETTINGS, replacing only CFS_XMLCONFIG with the rebuilt JSON text; nothing is
     * written to the database here. With no matching row _currentRecord is left unchanged.
     */
    public static void setDbRecordToR5ConfigSettingsModel(String sonRecord,String screenId,String group)
    {
        DBManager db=new DBManager();
        EAMGridData _currentRecordObject = new EAMGridData();
        // Screen id and group are placed in the SQL text between single quotes as given.
        String query = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = '" + screenId + "' AND CFS_GROUP = '" + group + "'";
        _currentRecordObject = db.getData(query);
        if (_currentRecordObject.fieldValues.size() > 0)
        {
            _currentRecord = new R5CONFIGSETTINGS();
            _currentRecord.CFS_CODE = _currentRecordObject.getFieldAsString("CFS_CODE", 0);
            _currentRecord.CFS_COMPTYPE = _currentRecordObject.getFieldAsString("CFS_COMPTYPE", 0);
            _currentRecord.CFS_CONFIG = _currentRecordObject.getFieldAsString("CFS_CONFIG", 0);
            _currentRecord.CFS_DESK = _currentRecordObject.getFieldAsString("CFS_DESK", 0);
            _currentRecord.CFS_GROUP = _currentRecordObject.getFieldAsString("CFS_GROUP", 0);
            _currentRecord.CFS_USER = _currentRecordObject.getFieldAsString("CFS_USER", 0);
            _currentRecord.CFS_USERTAG = _currentRecordObject.getFieldAsString("CFS_USERTAG", 0);
            _currentRecord.CFS_UPDATED = _currentRecordObject.getFieldAsDate("CFS_UPDATED",0);
            _currentRecord.CFS_XMLCONFIG = sonRecord;
        }
    }

    /**
     * Writes the configuration as JSON text by hand: a numeric version from CODEVERSION, then one
     * object per snapshot entry with name, hid, ro and mode as strings and a fields array.
     * Example: one section [Main, N, N, A, F1] gives {"version" : 6,
     * "sections":[{"name":"Main","hid":"N","ro":"N","mode":"A","fields":[{"id":"F1",...}]}]} with
     * newlines between the parts.
     */
    private static String createSONString( List<UISection> listFields, ArrayList  secFields)
    {
        List<UISection> listFields2 = new ArrayList<UISection>();
        String sonRecord = "{ \"version\" : "+EAMGenericUtility.getAppSetting("CODEVERSION")+", \n";
        sonRecord += "\"sections\":[";
        for (int sectionCount = 0; sectionCount < secFields.size(); sectionCount++)
        {
            ArrayList  sectFields = (ArrayList)secFields.get(sectionCount);
            for (int fieldCount = 0; fieldCount < sectFields.size(); fieldCount++)
            {
                if (fieldCount == 0)
                {
                    sonRecord += "{\n\"name\":\"" + sectFields.get(0) + "\",\n";
                }
                else if (fieldCount == 1)
                {
                    sonRecord += "\"hid\":\"" + sectFields.get(1) + "\",\n";
                }
                else if (fieldCount == 2)
                {
                    sonRecord += "\"ro\":\"" + sectFields.get(2) + "\",\n";
                }
                else if (fieldCount == 3)
                {
                    sonRecord += "\"mode\":\"" + sectFields.get(3) + "\",\n";
                    sonRecord += "\"fields\":[";
                    // A section with no fields closes its array at once, giving "fields":[].
                    if (sectFields.size() == 4)
                    {
                        sonRecord += "]";
                    }
                }
                else
                {
                    // Attributes come from the first UIParams with this id found in any section,
                    // searching from the first section; the labeled break stops both loops after
                    // one match, and every value is written as a JSON string.
                    label:
                    for (int index = 0; index < listFields.size(); index++)
                    {
                        List<UIParams> sectFields1 = listFields.get(index).getFieldName();
                        for (int recIndex = 0; recIndex < sectFields1.size(); recIndex++)
                        {
                            UIParams fields = sectFields1.get(recIndex);
                            if (fields.getId().equals(sectFields.get(fieldCount)))
                            {
                                sonRecord += "\n{";
                                sonRecord += "\"id\":\"" + fields.getId() + "\",\n";
                                sonRecord += "\"lbl\":\"" + fields.getLbl() + "\",\n";
                                sonRecord += "\"type\":\"" + fields.getType() + "\",\n";
                                sonRecord += "\"def\":\"" + fields.getDef() + "\",\n";
                                sonRecord += "\"ro\":\"" + fields.getRo() + "\",\n";
                                sonRecord += "\"rq\":\"" + fields.getRq() + "\",\n";
                                sonRecord += "\"len\":\"" + fields.getLen() + "\",\n";
                                sonRecord += "\"hid\":\"" + fields.getHid() + "\"\n";
                                // The last id of a section closes the fields array; earlier ones
                                // end with a comma.
                                if (fieldCount == sectFields.size() - 1)
                                {
                                    sonRecord += "}]";
                                }
                                else
                                {
                                    sonRecord += "},";
                                }
                                break label;
                            }
                        }
                    }
                }
            }
            // The final section closes the sections array and the root object; the others end with
            // a comma.
            if (sectionCount == secFields.size() - 1)
            {
                sonRecord += "\n}]}";
            }
            else
            {
                sonRecord += "\n},\n";
            }
        }
        return sonRecord;
    }


    /**
     * Reads id, lbl, type, ro, rq, len, hid and def in that order; a missing key stops the reads
     * there and leaves that key and the rest as empty strings. Example: an object lacking len
     * keeps id through rq, while len, hid and def come back empty. Always returns a new UIParams.
     */
    public static UIParams convertJSONtoUIParams(JSONObject jObject)
    {
        UIParams fields = new UIParams();
        String id = "";
        String lbl = "";
        String type = "";
        String def = "";
        String ro = "";
        String rq = "";
        String len = "";
        String hid = "";

        try
        {
            id = jObject.getString("id");
            lbl = jObject.getString("lbl");
            type = jObject.getString("type");
            ro = jObject.getString("ro");
            rq = jObject.getString("rq");
            len = jObject.getString("len");
            hid = jObject.getString("hid");
            def=jObject.getString("def");
        }
        catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        fields.setId(id);
        fields.setLbl(lbl);
        fields.setType(type);
        fields.setRo(ro);
        fields.setRq(rq);
        fields.setLen(len);
        fields.setHid(hid);
        fields.setDef(def);
        return fields;
    }

    /**
     * Runs only when appDBVersion is greater than dbVersion, then executes every script listed
     * with a version above dbVersion in file order, whether or not it exceeds appDBVersion.
     * Example: dbVersion 3, appDBVersion 5 and scripts at 2, 4 and 5 run 4 then 5. The database is
     * opened only when there is at least one script.
     */
    public static void upgradeDatabase(int  appDBVersion, int dbVersion, String userName) {
        if(appDBVersion > dbVersion){
            ArrayList<String> updateScripts = getUpgradeScripts(dbVersion);
            DB db= null;
            if(updateScripts.size() > 0 ) {
                Log.d("Upgrade Database","DB Upgrade process is Started for the Logged-in user Current DBVERSION : " + dbVersion);
                db = new DB(EAMGenericUtility.getApplicationContext(), userName);
                db.open();
            }
            for(int i=0; i<updateScripts.size(); i++){
                String file =  "/Upgrade/" + updateScripts.get(i) +".sql";
                Log.d("Upgrade Database","Executing the Script :" + file);
                // If readFile returns null, the split below throws NullPointerException, which
                // this method does not catch.
                String scriptFile = readFile(file);
                // Statements are split at every semicolon in the file text, then trimmed and
                // stripped of leading comments.
                String s[] = scriptFile.split(";");
                for(int j=0; j < s.length ; j++) {
                    String sql = s[j].trim();
                    sql = getStatementIgnoringComments(sql);
                    // A failing statement is logged and skipped; the following statements and
                    // scripts still run.
                    try {
                        if (!EAMGenericUtility.isStringBlank(sql)) {
                            db.execSQL(sql);
                        }
                    } catch (SQLiteException ex) {
                        Log.d("Upgrade Database","The SQL Command Failed to execute the above statement and here is the stack trace.");
                        ex.printStackTrace();
                    }
                }
            }
            // db is non-null only when scripts existed, so the full-sync flag is raised only after
            // at least one script ran.
            if(db != null) {
                Log.d("Upgrade Database","DB Upgrade process is Completed.");
                Variables.IS_INITIATE_FULL_SYNC = Boolean.TRUE;
                db.close();
            }
        }
    }


    /**
     * The argument is the database's current version as passed by upgradeDatabase; entries with a
     * higher version are returned in array order. A blank version counts as 0, so such an entry is
     * picked only for a negative argument. A JSON error stops the scan and returns the names
     * gathered so far; a non-numeric version throws NumberFormatException out of the method.
     */
    private static ArrayList<String> getUpgradeScripts(int appDBVersion) {
        ArrayList<String> upgradeScripts = new ArrayList<String>();
        try {
            JSONObject jsonRootObject = new JSONObject(readFile(upgradeDB));
            JSONArray jsonArray = jsonRootObject.getJSONArray("scripts");
            for(int k = 0; k < jsonArray.length(); k++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                String strScriptFileVersion = jsonObject.getString("version");
                int scriptFileVersion = ((!EAMGenericUtility.isStringBlank(strScriptFileVersion))?  Integer.valueOf(strScriptFileVersion):0);
                if(scriptFileVersion > appDBVersion){
                    upgradeScripts.add(jsonObject.getString("script"));
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return upgradeScripts;
    }

    // Strips a leading block comment and a first line that starts with a line comment.
    private static String getStatementIgnoringComments(String str){
        Boolean blockComment = str.contains("/*") && str.contains("*/");
        // Tested on the text before block stripping, so a statement that begins with a block
        // comment followed by a -- line keeps that line.
        Boolean lineComment = str.startsWith("--");
        if(blockComment){
            str = str.substring(str.indexOf("*/") + 2);
        }
        if(lineComment){
            // With no newline, indexOf gives -1 and substring(0) keeps the whole text.
            str = str.substring(str.indexOf("\n") +1);
        }
        return str;
    }

}
