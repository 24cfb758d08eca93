/*
 * Keeps a serialized server copy of a record in R5ROLLBACKDATA so that a local change can later be
 * undone. runBackUpForService decides whether a record needs archiving, fetches its current server
 * copy through the given service, serializes it and stores it keyed by model name, parameter key
 * and table key. rollbackObject reads that row back by the same three keys, deserializes it, syncs
 * it to the server and deletes the row. Both methods share one DBManager with auditing bypassed,
 * and a rollback finds nothing unless a backup with matching keys ran first.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.util.Log;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.util.ArrayList;

@SuppressWarnings({"CanBeFinal", "UnusedDeclaration", "SameParameterValue"})
public class DataRollBackService
{
    // Shared by both methods; bypassAudit is set here and set again at the start of each method.
    private DBManager mDBQuery = new DBManager();
    
    public DataRollBackService()
    {
        mDBQuery.bypassAudit = true;
    }
    
    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(Object value)
    {
        // Doubles each quote, so O'Brien becomes O''Brien; a null value becomes the text null
        // through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }
    
    // Stores nothing when there is no local row, when the server returns no object or when
    // serialization fails; every exception is printed and swallowed.
    public void runBackUpForService(BaseService service, RecordData model)
    {
        try
        {
            String modelName = model.getClass().getSimpleName();
            String tableName = EAMGenericUtility.getTableNameForModel(modelName);
            // These two keys and modelName must be the same values rollbackObject later computes,
            // because they are the lookup columns for the archive.
            String rollBackTableKey = service.getTableParamAndValuesKey(model);
            String rollBackParameters = service.getParamAndValuesKey(model);
    
            String sql = "";
            mDBQuery.bypassAudit = true;
    
            if (tableName.equals("R5EVENTS"))
            {
                R5EVENTS event = (R5EVENTS)model;
                // Events are located by EVT_CODE alone rather than by the generic table-key
                // condition used for other tables.
                sql = "SELECT DMLTYPE FROM R5EVENTS WHERE EVT_CODE = '" + escapeSql(event.EVT_CODE) + "'";
            }
            else if (modelName.equals("R5CHECKLISTPERFORM") || modelName.equals("R5CHECKLISTREVIEW"))
            {
                // Fetch the current record from the server and archive it
                EAMQueryArgs queryArgs = new EAMQueryArgs();
                queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
                queryArgs.requestName = modelName;
                queryArgs.parameters = service.getWebQueryParameters(model);
        
                ArrayList<Object> returnObjects = service.runRequest(queryArgs);
                if (returnObjects.size() > 0)
                {
                    // Clears every archive row that has no queue id, for any model, before the new
                    // one is written.
                    mDBQuery.executeNonQuery("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IS NULL");
                    RecordData object = (RecordData)returnObjects.get(0);
            
                    byte[] rollBackData = null;
                    try
                    {
                        // On failure rollBackData stays null and the insert is skipped, but the
                        // delete above has already run.
                        rollBackData = EAMGenericUtility.serializeObjectForRollback(object);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (rollBackData != null)
                    {
                        Object[] params = {tableName, modelName, rollBackParameters, rollBackTableKey, rollBackData};
                        mDBQuery.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_TABLENAME, RBK_MODELNAME, RBK_PARAMETERS, RBK_TABLEKEY, RBK_DATA) values (?, ?, ?, ?, ?)", params);
                    }
                }
    
                // Returns here so the DMLTYPE lookup below never runs for checklist models.
                return;
            }
            else
            {
                if (!EAMGenericUtility.isStringBlank(tableName))
                    sql = "SELECT DMLTYPE FROM " + tableName + " WHERE " + EAMGenericUtility.buildWhereCondition(rollBackTableKey);
            }
    
            EAMGridData gridData = mDBQuery.getData(sql);
            if (gridData.fieldValues.size() > 0)
            {
                String dmlType = gridData.getFieldAsString("DMLTYPE", 0);
                // Archives when the local row's DMLTYPE is anything but A, and always for
                // R5EVENTS; for example, U in any table is archived, while A in a non-event table
                // stores nothing.
                if (!dmlType.equals("A") || tableName.equals("R5EVENTS"))
                {

                    EAMQueryArgs queryArgs = new EAMQueryArgs();
                    queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
                    queryArgs.requestName = modelName;
                    queryArgs.parameters = service.getWebQueryParameters(model);

                    ArrayList<Object> returnObjects = service.runRequest(queryArgs);
                    if (returnObjects.size() > 0)
                    {
                        mDBQuery.executeNonQuery("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IS NULL");
                        RecordData object = (RecordData)returnObjects.get(0);

                        byte[] rollBackData = null;
                        try
                        {
                            rollBackData = EAMGenericUtility.serializeObjectForRollback(object);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (rollBackData != null)
                        {
                            Object[] params = {tableName, modelName, rollBackParameters, rollBackTableKey, rollBackData};
                            mDBQuery.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_TABLENAME, RBK_MODELNAME, RBK_PARAMETERS, RBK_TABLEKEY, RBK_DATA) values (?, ?, ?, ?, ?)", params);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Restores the archived copy of a record and synchronizes it with the server.
     *
     * @param model     model object
     * @param service   service
     *
     * @return an array list with the restored object, or null if nothing was rolled back
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> rollbackObject(RecordData model, BaseService service)
    {
        /*
        Approach :
        Just retrieve the archive from database, de-serialize it and synchronize with Server

         */
    
        try
        {
            String modelName = model.getClass().getSimpleName();
            String rollBackParameters = service.getParamAndValuesKey(model);
            String rollBackTableKey = service.getTableParamAndValuesKey(model);
        
            mDBQuery.bypassAudit = true;

            // Uses the same three keys that runBackUpForService wrote, each quote-escaped because
            // they are concatenated into the literal.
            String sql = "SELECT RBK_DATA FROM R5ROLLBACKDATA WHERE RBK_MODELNAME = '" + escapeSql(modelName) + "' AND RBK_PARAMETERS = '" + escapeSql(rollBackParameters) + "' AND RBK_TABLEKEY = '" + escapeSql(rollBackTableKey) + "'";
            EAMGridData gridData = mDBQuery.getData(sql);

            if (gridData.fieldValues.size() > 0)   { /* Archive is there, so continue */ }
            else
            {
                Log.w("", "Archive is not found");
                return null;
            }

            // Only the first matching row is used if several match.
            byte[] rollBackData = gridData.getFieldAsBlob("RBK_DATA", 0);
            RecordData rollBackModel = (RecordData) EAMGenericUtility.getObjectFromBytes(rollBackData);

            // A failed deserialization returns null and leaves the archive in place.
            if (rollBackModel == null)
                return null;

            // The flag is set before the sync request and is not cleared by this method.
            service.rollBackRecord = true;

            EAMQueryArgs queryArgs = new EAMQueryArgs();
            queryArgs.requestType = QueryRequestType.QueryRequestTypeSync;
            queryArgs.requestName = modelName;
            queryArgs.model = rollBackModel;
            queryArgs.parameters = service.getWebQueryParameters(rollBackModel);
    
            ArrayList<Object> responseObjects = service.runRequest(queryArgs);
            // A null sync response returns null and keeps the archive, so a later call can retry.
            if(responseObjects != null)  {/* Synchronized, so continue */}
            else
                return null;

            sql = "DELETE FROM R5ROLLBACKDATA WHERE RBK_MODELNAME = '" + escapeSql(modelName) + "' AND RBK_PARAMETERS = '" + escapeSql(rollBackParameters) + "' AND RBK_TABLEKEY = '" + escapeSql(rollBackTableKey) + "'";
            // The archive is deleted only after the server accepted the restored model.
            mDBQuery.executeNonQuery(sql);  // Delete the archive from database

            ArrayList<Object> returnObjectList = new ArrayList<Object>();
            returnObjectList.add(rollBackModel);

            return returnObjectList;
        }
        catch (Exception e)
        {
            // Any exception ends with a null result and leaves whatever archive state was reached.
            e.printStackTrace();
        }
    
        return null;
    }
}
