/*
 * Adjusts entity objects before they are uploaded to the server and brings the local database in
 * line with the server's replies afterwards. processRequest edits an outgoing object according to
 * its table name. After a successful upload, processResponse dispatches on the table name, sets
 * DMLTYPE to 'N' on the local row, and rewrites local keys where the server returned its own;
 * updateAuditTable then repoints audit rows from the old key to the new one. After a failed add,
 * processFailedResponse flags dependent R5QUEUE entries with QUE_SKIPFLAG = 'Y'. Each database
 * helper opens its own DBManager, and most of them turn on both bypassFlex and bypassAudit.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ACTIVITIES;
import com.branerix.hms.housekeeping.eam.model.R5DOCUMENTS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5OBJECTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static methods and keeps no state between calls, so every call works only on the
 * arguments it is given and on the local database.
 */
public class UploadHelper {

    /**
     * Chooses the adjustment by table name and returns the object, changed or not; an unmatched
     * name returns e untouched. The caller must pass an object of the class that matches the name,
     * or the cast fails with ClassCastException. A null className throws NullPointerException at
     * the first equals.
     */
    public static Object processRequest(String className, Object e) {

        if (className.equals("R5ACTIVITIES"))
            e = updateActivity(e);
        else if (className.equals("R5DOCUMENTS"))
            e = updateDocument(e);
        else if (className.equals("R5EVENTS"))
            e = updateWorkOrder(e);
        else if (EAMGenericUtility.isStringEqual("R5OBJECTS", className)
                || EAMGenericUtility.isStringEqual("R5POSITIONEQUIPMENT", className)
                || EAMGenericUtility.isStringEqual("R5SYSTEMEQUIPMENT", className)
                || EAMGenericUtility.isStringEqual("R5LOCATION", className)) {

            // The four object-like table names share the R5OBJECTS model, so each of them is
            // prepared through the same cast.
            R5OBJECTS obj = (R5OBJECTS) e;

            // All four calls change obj in place, so the e returned below is the same reference,
            // now with its upload fields set.
            obj.setVMRSCodesForServerUpload();
            obj.setHierarchyFieldsForServerUpload();
            obj.cleanUpFields();
            obj.cleanUpEntityCustomFields();

        }
        return e;
    }

    /**
     * Doubles each single quote so that a value can sit inside a quoted SQL literal: O'Brien
     * becomes O''Brien. Null comes back as null, which String.format then writes as the text null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts every row in r5queue, whether skipped or not, and returns the count as an int.
     */
    public static int getUploadCount() {
        DBManager db = new DBManager();
        // The count query yields exactly one row, so row 0 is read as text and parsed; a
        // non-numeric value would throw NumberFormatException.
        EAMGridData gridData = db.getData("select count(*) as count from r5queue");
        return Integer.parseInt(gridData.getFieldAsString("count", 0));
    }

    /**
     * Runs after the server has accepted a request. The table name picks one branch, which updates
     * the local row identified by the request fields (or, for some tables, by the DML key fields).
     * Branches whose server key can differ from the local one also record oldKeyVal and newKeyVal,
     * so the audit rows can be rekeyed at the end.
     */
    public static void processResponse(ArrayList responseFields, String tableName, DMLType actionType,
                                       QueryParameters requestFields, QueryParameters dmlKeyField) {

        // Both flags go onto this method's DBManager, so none of the statements below run the flex
        // or audit hooks.
        boolean skipFlexHooks = true;
        boolean skipAuditHooks = true;

        String oldKeyVal = "";
        String newKeyVal = "";

        // The raw maps are cast unchecked; a value of any type other than String fails only when
        // it is read.
        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();
        HashMap<String, String> map_dmlfields = (HashMap) dmlKeyField.getFields();
        // map_response is null when the server returned no rows. Branches that read from it then
        // throw NullPointerException, while branches that use only request fields still work.
        HashMap<String, String> map_response = (HashMap) (responseFields.size() > 0 ? responseFields.get(0) : null);
        DBManager db = new DBManager();
        db.bypassFlex = skipFlexHooks;
        db.bypassAudit = skipAuditHooks;

        // For an add, updateWorkOrderKey runs first, moving the work order and every child
        // reference to the server's number before the local row is touched here.
        if (tableName.equals("R5EVENTS")) {
            //for add requests update the childtables with the generated workorder number from server
            if (actionType == DMLType.DMLTypeAdd)
                updateWorkOrderKey(responseFields, requestFields);
            // Removes the R5EVENTS_EREC rows tied to this queue entry, found by the QUEID request
            // field rather than by the job number.
            deleteWorkOrderErecord(requestFields);
            // Matches on the request JOBNUM. After an add, updateWorkOrderKey has already renamed
            // this row and set its DMLTYPE, so this statement affects a row only when the number
            // stayed the same.
            String sql = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ",
                    sqlText(map_request_fields.get("JOBNUM")));
            db.executeNonQuery(sql);
            // For an update request the response JOBNUM usually equals the request's, and the
            // audit rewrite then replaces a value with itself.
            oldKeyVal = map_request_fields.get("JOBNUM");
            newKeyVal = map_response.get("JOBNUM");

        } else if (tableName.equals("R5ASSETINVENTORYRESULTS")) {

            // Inventory results are found by session, object and organisation together; none of
            // these keys changes, so no audit rekey follows.
            String sql = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' " +
                            "WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'",
                    sqlText(map_request_fields.get("AIR_SESSIONID")),
                    sqlText(map_request_fields.get("AIR_OBJ")),
                    sqlText(map_request_fields.get("AIR_OBJ_ORG"))
            );
            db.executeNonQuery(sql);
        } else if (tableName.equals("R5ACTIVITIES")) {
            // An activity is found by work order and activity code. The old and new keys stay
            // blank, so the audit step is skipped.
            String sql = String.format("UPDATE R5ACTIVITIES SET DMLTYPE='N' " +
                            "WHERE ACT_EVENT = '%s' and ACT_ACT = '%s'",
                    sqlText(map_request_fields.get("JOBNUM")),
                    sqlText(map_request_fields.get("ACTIVITYCODE"))
            );
            db.executeNonQuery(sql);

        } else if (tableName.equals("R5STOCKTAKELINES")) {
            String sql = String.format("UPDATE R5STOCKTAKELINES SET DMLTYPE='N' WHERE STL_TRANS = '%s' and STL_LINE = '%s'",
                    sqlText(map_request_fields.get("STL_TRANS")),
                    sqlText(map_request_fields.get("STL_LINE"))
            );
            db.executeNonQuery(sql);

        } else if (tableName.equals("R5INSPECTIONTASKS")) {
            // The server's CHECKLISTCODE replaces the local ACK_CODE on the checklist line found
            // by work order, activity and sequence. The request field names carry a param. prefix,
            // unlike those of the other tables.
            String sql = String.format("UPDATE R5ACTCHECKLISTS " +
                            "SET ACK_CODE = '%s', DMLTYPE='N' " +
                            "WHERE ACK_EVENT = '%s' and ACK_ACT = '%s' AND  ACK_SEQUENCE = '%s'",
                    sqlText(map_response.get("CHECKLISTCODE")),
                    sqlText(map_request_fields.get("param.workordercode")),
                    sqlText(map_request_fields.get("param.activitycode")),
                    sqlText(map_request_fields.get("sequence"))
            );
            db.executeNonQuery(sql);

        } else if (tableName.equals("R5ACTCHECKLISTS")) {
            oldKeyVal = map_request_fields.get("ACK_CODE");
            newKeyVal = map_response.get("CHECKLISTCODE");
            String sql;
            // A local code that starts with a dash is renamed to the server's, for example -3
            // becomes 1045. Any other code is taken to equal the server's already, so only the
            // flag is cleared, found by the new code.
            if (oldKeyVal.startsWith("-")) {
                sql = String.format("UPDATE R5ACTCHECKLISTS SET ACK_CODE = '%s', DMLTYPE='N' where ACK_CODE = '%s'", sqlText(newKeyVal), sqlText(oldKeyVal));
            } else {
                sql = String.format("UPDATE R5ACTCHECKLISTS SET DMLTYPE='N' where ACK_CODE = '%s'", sqlText(newKeyVal));
            }
            db.executeNonQuery(sql);

        } else if (tableName.equals("R5ADDCOSTS")) {
            // Additional costs are stored locally in R5MISCCOSTS, so that table is updated, found
            // by cost code, work order and activity.
            String sql = String.format("UPDATE R5MISCCOSTS SET DMLTYPE='N' " +
                            "WHERE MIS_CODE = '%s' and MIS_EVENT = '%s' and MIS_ACT = '%s'",
                    sqlText(map_request_fields.get("MISCODE")),
                    sqlText(map_request_fields.get("JOBNUM")),
                    sqlText(map_request_fields.get("ACTIVITYCODE"))
            );

            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("MISCODE");
            newKeyVal = map_response.get("MISCODE");
        } else if (tableName.equals("R5BOOKEDLABOR")) {
            // BOO_ACD holds the local booking id; it is swapped for the server's BOOID in the same
            // statement that clears DMLTYPE, with the old id in the WHERE clause.
            String sql = String.format("UPDATE R5BOOKEDHOURS SET DMLTYPE='N', BOO_ACD = '%s' where BOO_EVENT='%s' and BOO_ACT='%s' and BOO_ACD='%s'",
                    sqlText(map_response.get("BOOID")),
                    sqlText(map_request_fields.get("JOBNUM")),
                    sqlText(map_request_fields.get("ACTIVITYCODE")),
                    sqlText(map_request_fields.get("BOOID"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("BOOID");
            newKeyVal = map_response.get("BOOID");
        } else if (tableName.equals("R5ADDETAILS")) {
            // ADD_LINE is renumbered to the server's line number. The audit old key comes from the
            // DML key fields, not from the request's ADD_LINE.
            String sql = String.format("UPDATE R5ADDETAILS SET DMLTYPE='N', ADD_LINE = '%s' " +
                            "where ADD_CODE='%s' and ADD_RENTITY='%s' and ADD_LINE='%s' and ADD_TYPE='%s'",
                    sqlText(map_response.get("ENTITYCOMMENTID_LINENUM")),
                    sqlText(map_request_fields.get("ADD_CODE")),
                    sqlText(map_request_fields.get("ADD_ENTITY")),
                    sqlText(map_request_fields.get("ADD_LINE")),
                    sqlText(map_request_fields.get("ADD_TYPE"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_dmlfields.get("ADD_LINE");
            newKeyVal = map_response.get("ENTITYCOMMENTID_LINENUM");
        } else if (tableName.equals("R5DOCUMENTS")) {

            // updateDocument blanks DOC_CODE before upload, so the local row is found by the
            // request's DOCCODE and given the server's DOC_CODE.
            String sql = String.format("UPDATE R5DOCUMENTS SET DMLTYPE='N', DOC_CODE = '%s' " +
                            "where DOC_CODE='%s' ",
                    sqlText(map_response.get("DOC_CODE")),
                    sqlText(map_request_fields.get("DOCCODE"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("DOCCODE");
            newKeyVal = map_response.get("DOC_CODE");
        } else if (tableName.equals("R5EVENTPOINTS")) {

            // The server's EVENTPOINTID becomes the local EPO_CODE.
            String sql = String.format("UPDATE R5EVENTPOINTS SET DMLTYPE='N', EPO_CODE = '%s' " +
                            "where EPO_CODE='%s'",
                    sqlText(map_response.get("EVENTPOINTID")),
                    sqlText(map_request_fields.get("EVENTPOINTCODE"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("EVENTPOINTCODE");
            newKeyVal = map_response.get("EVENTPOINTID");
        } else if (tableName.equals("R5ISSUERETURNTRANSACTIONS")) {

            // These three statements run in this order. The transaction is renamed and its route
            // parent set to its own new code; other transactions that named the old code as route
            // parent are repointed; then the lines are moved to the new code.
            String sql = String.format("UPDATE R5Transactions SET DMLTYPE='N', TRA_CODE = '%s', TRA_ROUTEPARENT='%s' " +
                            "where TRA_CODE='%s'",
                    sqlText(map_response.get("TRANSACTIONID_TRANSACTIONCODE")),
                    sqlText(map_response.get("TRANSACTIONID_TRANSACTIONCODE")),
                    sqlText(map_request_fields.get("TRA_CODE"))
            );
            db.executeNonQuery(sql);

            // Runs after the rename, so the row renamed above, whose route parent is already the
            // new code, does not match here.
            sql = String.format("UPDATE R5Transactions SET TRA_ROUTEPARENT='%s' " +
                            "where TRA_ROUTEPARENT='%s'",
                    sqlText(map_response.get("TRANSACTIONID_TRANSACTIONCODE")),
                    sqlText(map_request_fields.get("TRA_CODE")));
            db.executeNonQuery(sql);

            // Lines follow the header's new code, so later lookups by TRL_TRANS find them under
            // the server's key.
            sql = String.format("UPDATE R5TransLines SET DMLTYPE='N', TRL_TRANS = '%s' " +
                            "where TRL_TRANS='%s'",
                    sqlText(map_response.get("TRANSACTIONID_TRANSACTIONCODE")),
                    sqlText(map_request_fields.get("TRA_CODE"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("TRA_CODE");
            newKeyVal = map_response.get("TRANSACTIONID_TRANSACTIONCODE");
        } else if (tableName.equals("R5CONFIGSETTINGS")) {
            String sql = String.format("UPDATE R5CONFIGSETTINGS SET DMLTYPE='N' " +
                            "where CFS_CODE='%s' and CFS_GROUP='%s'",
                    sqlText(map_request_fields.get("CFS_CODE")),
                    sqlText(map_request_fields.get("CFS_GROUP"))
            );
            db.executeNonQuery(sql);
        } else if (tableName.equals("R5MATLPARTS")) {

            // Material parts are found by the DML key fields (list, revision, line), not by
            // request fields.
            String sql = String.format("UPDATE r5Matlparts SET DMLTYPE='N' " +
                            "where MLP_MATLIST='%s' and MLP_MATLREV = '%s' and MLP_LINE = '%s'",
                    sqlText(map_dmlfields.get("MLP_MATLIST")),
                    sqlText(map_dmlfields.get("MLP_MATLREV")),
                    sqlText(map_dmlfields.get("MLP_LINE"))
            );

            db.executeNonQuery(sql);
            // Called after the flag update, because it renames mlp_matlist on every part of the
            // local list, including the one just flagged.
            updatePartMaterialList(responseFields, requestFields);
            oldKeyVal = map_dmlfields.get("MLP_MATLIST");
            newKeyVal = map_response.get("MTLCODE");
        } else if (tableName.equals("R5EVENTSMEC")) {
            //for add requests update the childtables with the generated workorder number from server
            if (actionType == DMLType.DMLTypeAdd)
                updateWorkOrderKey(responseFields, requestFields);
            // Like R5EVENTS, but it does not delete the R5EVENTS_EREC rows.
            String sql = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ",
                    sqlText(map_request_fields.get("JOBNUM")));
            db.executeNonQuery(sql);
            // Blanking both keys stops the audit rekey below for this table.
            oldKeyVal = "";
            newKeyVal = "";
        } else if (tableName.equals("R5FLEXSQL")) {
            String sql = null;

            // A delete that the server accepted removes the local flex row outright; any other
            // action only clears its DMLTYPE.
            if (actionType == DMLType.DMLTypeDelete) {
                sql = String.format("DELETE FROM R5FLEXSQL WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = '%s'",
                        sqlText(map_request_fields.get("FLX_TABLE")),
                        sqlText(map_request_fields.get("FLX_TRIGGER")),
                        sqlText(map_request_fields.get("FLX_SEQ"))
                );
            } else {
                sql = String.format("UPDATE R5FLEXSQL SET DMLTYPE='N' WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = '%s'",
                        sqlText(map_request_fields.get("FLX_TABLE")),
                        sqlText(map_request_fields.get("FLX_TRIGGER")),
                        sqlText(map_request_fields.get("FLX_SEQ"))
                );
            }
            db.executeNonQuery(sql);
        } else if (tableName.equals("R5OBJECTS")
                || tableName.equals("R5POSITIONEQUIPMENT")
                || tableName.equals("R5SYSTEMEQUIPMENT")
                || tableName.equals("R5LOCATION")) {
            // All four object-like names update R5OBJECTS, found by code and organisation, and
            // record the OBJ_CODE change for the audit rekey.
            String sql = String.format("UPDATE R5OBJECTS SET DMLTYPE='N' " +
                            "WHERE OBJ_CODE = '%s' and OBJ_ORG = '%s'",
                    sqlText(map_request_fields.get("OBJ_CODE")),
                    sqlText(map_request_fields.get("OBJ_ORG"))
            );
            db.executeNonQuery(sql);
            oldKeyVal = map_request_fields.get("OBJ_CODE");
            newKeyVal = map_response.get("OBJ_CODE");
        } else if (tableName.equals("R5ASSETCNA")) {
            // Updates the same table and key as the R5ASSETINVENTORYRESULTS branch.
            String sql = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' " +
                            "WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'",
                    sqlText(map_request_fields.get("AIR_SESSIONID")),
                    sqlText(map_request_fields.get("AIR_OBJ")),
                    sqlText(map_request_fields.get("AIR_OBJ_ORG"))
            );
            db.executeNonQuery(sql);
        } else if (EAMGenericUtility.isStringEqual("R5MAPSCONSENT", tableName)) {
            // The consent row is found by application, user, device and product, all taken from
            // the request.
            String sql = String.format("UPDATE R5MAPSCONSENT SET DMLTYPE='N' " +
                            "WHERE MCT_APPID = '%s' AND MCT_USERID = '%s' AND MCT_DEVICEID = '%s' AND MCT_PRODUCT = '%s'",
                    sqlText(map_request_fields.get("MCT_APPID")),
                    sqlText(map_request_fields.get("MCT_USERID")),
                    sqlText(map_request_fields.get("MCT_DEVICEID")),
                    sqlText(map_request_fields.get("MCT_PRODUCT"))
            );
            db.executeNonQuery(sql);
        }

        // Only branches that set both keys reach the audit rewrite; tables whose keys never change
        // leave them blank and skip it.
        if (!EAMGenericUtility.isStringBlank(oldKeyVal) &&
                !EAMGenericUtility.isStringBlank(newKeyVal)) {

            updateAuditTable(oldKeyVal, newKeyVal);
        }
    }

    /**
     * Handles failures only for adds of R5EVENTS and R5ACTIVITIES; any other table or action type
     * does nothing here.
     */
    public static void processFailedResponse(ArrayList responseFields, String tableName, DMLType actionType,
                                             QueryParameters requestFields) {

        if (tableName.equals("R5EVENTS")) {


            if (actionType == DMLType.DMLTypeAdd) {
                //add requests that have failed upload should be skipped for its child record processing
                skipWorkOrderChildren(requestFields);
            }

        } else if (tableName.equals("R5ACTIVITIES")) {
            if (actionType == DMLType.DMLTypeAdd) {
                //skip the queued child records of this activity
                skipActivityChildren(requestFields);
            }
        }
    }


    /**
     * Used when an activity carried a locally made material list, whose code contains V--. The
     * activity and all of that list's parts are moved to the server's MTLCODE and MTLREVISION. An
     * empty responseFields throws IndexOutOfBoundsException at get(0).
     */
    public static void updatePartMaterialList(ArrayList responseFields, QueryParameters requestFields){
        HashMap<String, String> map_response = (HashMap) responseFields.get(0);
        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();

        // These values are escaped once here and are placed directly in the SQL below without
        // being escaped again.
        String jobnum = sqlText(map_request_fields.get("JOBNUM"));
        String acticity = sqlText(map_request_fields.get("ACTIVITYCODE"));
        String mtlcode =  sqlText(map_response.get("MTLCODE"));
        String mtlrev =   sqlText(map_response.get("MTLREVISION"));

        DBManager db = new DBManager();
        db.bypassAudit = true;
        db.bypassFlex = true;
        EAMGridData gridData = db.getData(String.format("select * from r5activities where act_event = '%s' and act_act = '%s'"
                    , jobnum, acticity
                ));
        String actual_act_matlist="";

        // When no activity matches, the list stays empty, indexOf returns -1 and nothing is
        // rewritten.
        if(gridData.fieldValues.size() > 0 ){
            actual_act_matlist = gridData.getFieldAsString("ACT_MATLIST",0);
        }
        // The activity row is read before it is rewritten, because the old list code is needed to
        // find the parts in the second statement.
        if(actual_act_matlist.indexOf("V--") >=0){
            db.executeNonQuery(String.format("update r5activities set act_matlist = '%s', act_matlrev = '%s' where act_event = '%s' and act_act = '%s'"
                    , mtlcode, mtlrev, jobnum, acticity
                    ));
            // Every part on the old list code is moved, whatever its revision.
            db.executeNonQuery(String.format("update r5matlparts set mlp_matlist = '%s', mlp_matlrev = '%s' where mlp_matlist = '%s'"
                    , mtlcode, mtlrev, sqlText(actual_act_matlist)
                ));
        }

    }

    /**
     * Deletes the R5EVENTS_EREC rows whose evt_queueid equals the request's QUEID; processResponse
     * calls it for each R5EVENTS reply, after any key rewrite.
     */
    public static void deleteWorkOrderErecord(QueryParameters requestFields) {

        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();
        boolean skipFlexHooks = true;
        boolean skipAuditHooks = true;

        DBManager db = new DBManager();
        db.bypassFlex = skipFlexHooks;
        db.bypassAudit = skipAuditHooks;

        String sql = String.format("delete from r5events_erec where evt_queueid = '%s' ", sqlText(map_request_fields.get("QUEID")));
        db.executeNonQuery(sql);
    }

    /**
     * A work order whose EVT_RSTATUS is Q loses its standard work, that work's description and its
     * parent before upload; every other status passes through unchanged.
     */
    public static Object updateWorkOrder(Object e) {
        R5EVENTS curEvent = (R5EVENTS) e;
        // Quick requests should not carry standard work or parent details
        if ((curEvent.EVT_RSTATUS != null) && (curEvent.EVT_RSTATUS.equals("Q"))) {
            curEvent.EVT_STANDWORK = null;
            curEvent.EVT_STANDWORK_DESC = null;
            curEvent.EVT_PARENT = null;
        }

        return curEvent;
    }

    /**
     * Blanks DOC_CODE so that the local code is not sent. processResponse later replaces the local
     * DOCCODE with the server's DOC_CODE.
     */
    public static Object updateDocument(Object e) {

        R5DOCUMENTS curDoc = (R5DOCUMENTS) e;
        curDoc.DOC_CODE = "";
        return curDoc;
    }

    /**
     * A material list that is null or locally made (contains V--) is cleared together with its
     * revision, so only server-known lists are sent. ACT_CONFIRMDELETE is set to confirmed for
     * every activity.
     */
    public static Object updateActivity(Object e) {
        R5ACTIVITIES curInsp = (R5ACTIVITIES) e;

        if (curInsp.ACT_MATLIST == null || curInsp.ACT_MATLIST.indexOf("V--") >= 0) {
            curInsp.ACT_MATLIST = null;
            curInsp.ACT_MATLISTREV = null;
        }
        curInsp.ACT_CONFIRMDELETE = "confirmed";

        return curInsp;
    }

    /**
     * Replaces the local work order number with the server's everywhere it is stored locally: the
     * order itself, parent and route-parent links, child tables, comments, documents and pending
     * queue entries. An empty responseFields throws IndexOutOfBoundsException.
     */
    public static void updateWorkOrderKey(ArrayList responseFields, QueryParameters requestFields) {

        HashMap<String, String> map_response = (HashMap) responseFields.get(0);
        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();
        String oldJobNum = sqlText(map_request_fields.get("JOBNUM"));
        String newJobNum = sqlText(map_response.get("JOBNUM"));

        DBManager db = new DBManager();
        db.bypassAudit = true;
        db.bypassFlex = true;

        // Replace the local workorder key with the server-generated one in the workorder and its child tables
        String sql = String.format("UPDATE R5EVENTS SET EVT_CODE = '%s' , DMLTYPE='N' WHERE EVT_CODE = '%s' ", newJobNum, oldJobNum);
        // Renames the order and clears its DMLTYPE in one step.
        db.executeNonQuery(sql);

        // Other work orders that point to this one as parent or route parent follow the rename.
        sql = String.format("UPDATE R5EVENTS SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5EVENTS SET EVT_ROUTEPARENT = '%s' WHERE EVT_ROUTEPARENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5LBSDATA SET LBS_EVENT = '%s' WHERE LBS_EVENT = '%s'", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5EVENTS_EREC SET EVT_CODE = '%s' WHERE EVT_CODE = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5EVENTS_EREC SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        // Comment codes begin with the work order number, so a prefix match with replace rewrites
        // them: with old -5 and new 1234, -5#10 becomes 1234#10. The %% in the format becomes a
        // literal % wildcard.
        sql = String.format("UPDATE R5ADDETAILS SET ADD_CODE = replace(ADD_CODE,'%s','%s')  WHERE ADD_CODE like '%s%%' AND ADD_RENTITY = 'EVNT' ", oldJobNum, newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5ACTCHECKLISTS SET ACK_EVENT = '%s' WHERE ACK_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5ACTIVITIES SET ACT_EVENT = '%s' WHERE ACT_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5TRANSACTIONS SET TRA_EVENT = '%s' WHERE TRA_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5TRANSLINES SET TRL_EVENT = '%s' WHERE TRL_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5MISCCOSTS SET MIS_EVENT='%s' WHERE MIS_EVENT = '%s'", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5BOOKEDHOURS SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        // R5ACTIVITYSTARTTIME keys the work order in a column also named BOO_EVENT.
        sql = String.format("UPDATE R5ACTIVITYSTARTTIME SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5DOCUMENTS SET DOC_ENTITYCODE = '%s' WHERE DOC_ENTITYCODE = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5EVENTPOINTS SET EPO_EVENT='%s' where EPO_EVENT='%s'", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5ACTSCHEDULES SET ACS_EVENT = '%s' WHERE ACS_EVENT = '%s' ", newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        // Rewrites the number inside pending queue keys and parameters, so that children still
        // waiting for upload carry the server's number. Any substring match is replaced: old -5
        // also changes a key that contains -50.
        sql = String.format("UPDATE R5QUEUE SET QUE_TABLEKEY = REPLACE(QUE_TABLEKEY,'%s','%s') WHERE QUE_TABLEKEY LIKE '%%%s%%' ",
                oldJobNum, newJobNum, oldJobNum);
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5QUEUE SET QUE_PARAMETERS = REPLACE(QUE_PARAMETERS,'%s','%s') WHERE QUE_PARAMETERS LIKE '%%%s%%' ",
                oldJobNum, newJobNum, oldJobNum);
        db.executeNonQuery(sql);
    }

    /**
     * After a failed work order add, flags every queue entry whose table key contains the job
     * number anywhere, so none of them are uploaded.
     */
    public static void skipWorkOrderChildren(QueryParameters requestFields) {
        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();
        String jobnum = sqlText(map_request_fields.get("JOBNUM"));

        DBManager db = new DBManager();
        db.bypassAudit = true;
        db.bypassFlex = true;

        String sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLEKEY LIKE '%%%s%%' ", jobnum);
        db.executeNonQuery(sql);
    }

    /**
     * After a failed activity add, flags the queued child rows of that activity: inspection tasks,
     * issue/return transactions, comments, booked labour, planned parts and additional costs. Each
     * is matched by its table name and its own parameter names.
     */
    public static void skipActivityChildren(QueryParameters requestFields) {
        HashMap<String, String> map_request_fields = (HashMap) requestFields.getFields();
        String jobnum = sqlText(map_request_fields.get("JOBNUM"));
        String activitycode = sqlText(map_request_fields.get("ACTIVITYCODE"));
        DBManager db = new DBManager();
        db.bypassAudit = true;
        db.bypassFlex = true;

        // Wrapping QUE_PARAMETERS in ^ gives the first and last pairs a delimiter on both sides,
        // so ^JOBNUM=J1^ matches a whole pair and not JOBNUM=J10. The pattern expects name=value
        // pairs separated by ^.
        String sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5INSPECTIONTASKS", String.format("^param.workordercode=%s^", jobnum), String.format("^param.activitycode=%s^", activitycode));
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ISSUERETURNTRANSACTIONS", String.format("^TRA_EVENT=%s^", jobnum), String.format("^TRA_ACT=%s^", activitycode));
        db.executeNonQuery(sql);

        // A comment is matched by its ADD_CODE alone, built as job number, #, then activity code,
        // for example ^ADD_CODE=J1#10^.
        sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ADDETAILS", String.format("^ADD_CODE=%s#%s^", jobnum, activitycode));
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5BOOKEDLABOR", String.format("^JOBNUM=%s^", jobnum), String.format("^ACTIVITYCODE=%s^", activitycode));
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5IRPLANPARTS", String.format("^JOBNUM=%s^", jobnum), String.format("^ACTIVITYCODE=%s^", activitycode));
        db.executeNonQuery(sql);

        sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_TABLENAME = '%s'" +
                        " and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ADDCOSTS", String.format("^JOBNUM=%s^", jobnum), String.format("^ACTIVITYCODE=%s^", activitycode));
        db.executeNonQuery(sql);

    }

    /**
     * Rewrites audit values from the old key to the new one, both in AVA_PRIMARYID and in AVA_TO,
     * with both keys escaped. processResponse calls it only when both keys are non-blank.
     */
    public static void updateAuditTable(String oldKey, String newKey) {
        DBManager db = new DBManager();
        db.bypassAudit = true;
        db.executeNonQuery(EAMGenericUtility.Format("UPDATE R5AUDVALUES SET AVA_PRIMARYID = '%@' where AVA_PRIMARYID='%@'", sqlText(newKey), sqlText(oldKey)));
        db.executeNonQuery(EAMGenericUtility.Format("UPDATE R5AUDVALUES SET AVA_TO = '%@' where AVA_TO = '%@'", sqlText(newKey), sqlText(oldKey)));


    }

}
