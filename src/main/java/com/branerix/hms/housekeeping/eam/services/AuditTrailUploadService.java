/*
 * Sends locally queued audit data to the web service one record at a time. It drains value rows
 * from R5AudValues first, then detail rows from R5DETAILAUDIT. startAuditTrailUploadProcess sends
 * the oldest value row. QueryOnComplete then deletes the sent row locally and fetches the next
 * one, and the comment queue starts only once no value row is left. The static counter and
 * in-progress flag, reached through the single shared instance, keep one record in flight. Each
 * fetch stores the row's rowid so the later delete removes exactly the row that was sent.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5AUDVALUES;
import com.branerix.hms.housekeeping.eam.model.R5DETAILAUDIT;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

/**
 * Uploads locally stored audit trail records one at a time.
 * Also implements EAMQueryEventHandler to handle WebService events.
 */
public class AuditTrailUploadService implements EAMQueryEventHandler {

    /**
     * Lazily created shared instance; the static counter and flag below are reset only when it is
     * first created.
     */
    private static AuditTrailUploadService mInstance = null;
    /**
     * Reused for every send and created on the first one; its delegate routes each response back
     * to QueryOnComplete.
     */
    private EAMQuery mWebQuery;
    /**
     * Record currently in flight, kept so QueryOnComplete can delete its local row after the
     * service answers.
     */
    private R5AUDVALUES mAuditTrailValueRecord;
    private R5DETAILAUDIT mAuditTrailCommentRecord;
    /** The local rows of the records in flight, so that only the sent row is deleted. */
    private long mAuditTrailValueRowId;
    /**
     * Set as a side effect of getAuditTrailCommentRecord and read by deleteAuditTrailComment.
     */
    private long mAuditTrailCommentRowId;
    /**
     * Sends still awaiting a response. New sends start only while it is 0, so a send raises it to
     * 1 and the matching response brings it back to 0.
     */
    private static int mNumberOfRecordsLeft;
    /**
     * True from a send until the chain stops; while true, startAuditTrailUploadProcess does
     * nothing.
     */
    private static boolean mUploadInProgress;

    // Singleton pattern
    private AuditTrailUploadService() {}

    /**
     * Creates the instance on first call and zeroes the shared counter and flag at that moment
     * only.
     */
    public static AuditTrailUploadService getInstance() {
        if (mInstance == null) {
            mInstance = new AuditTrailUploadService();
            mNumberOfRecordsLeft = 0;
            mUploadInProgress = false;
        }
        return mInstance;
    }


    /**
     * A call during a running chain is ignored. The running chain still sees rows added meanwhile,
     * because every fetch queries the table again.
     */
    public void startAuditTrailUploadProcess() {
        // Start uploading audit values unless an upload is already running
        if (!mUploadInProgress) {
            uploadAuditValues();
        }
    }

    /**
     * Sends the oldest value row, or falls through to the comment queue when the value table is
     * empty. Does nothing while a send is outstanding.
     */
    private void uploadAuditValues() {
        if (mNumberOfRecordsLeft == 0) {
            mAuditTrailValueRecord = getAuditTrailValueRecord();

            // Value queue drained: clear the flag and start on comments. uploadAuditComments sets
            // the flag again if it finds a row.
            if (mAuditTrailValueRecord == null) {
                mUploadInProgress = false;

                uploadAuditComments();
            }
            else {
                // Upload the record using the web query
                if (mWebQuery == null) {
                    mWebQuery = new EAMQuery();
                }

                // Mode and delegate are set on every send because the query object is shared
                // between both queues.
                mWebQuery.connectionMode = ConnectionMode.ConnectedMode;
                mWebQuery.delegate = this;
                // Counter and flag are raised before addModel, so a response arriving at once
                // still finds them set and its decrement returns the counter to 0.
                mNumberOfRecordsLeft ++;
                mUploadInProgress = true;
                mWebQuery.addModel(mAuditTrailValueRecord);
            }
        }
    }

    /**
     * Same pattern as uploadAuditValues for detail rows. When this queue is empty the chain ends;
     * it does not go back to the value queue.
     */
    private void uploadAuditComments() {
        if (mNumberOfRecordsLeft == 0) {
            mAuditTrailCommentRecord = getAuditTrailCommentRecord();

            if (mAuditTrailCommentRecord == null) {
                mUploadInProgress = false;
            }
            else {
                // Upload the record using the web query
                if (mWebQuery == null) {
                    mWebQuery = new EAMQuery();
                }

                mWebQuery.connectionMode = ConnectionMode.ConnectedMode;
                mWebQuery.delegate = this;
                mNumberOfRecordsLeft ++;
                mUploadInProgress = true;
                mWebQuery.addModel(mAuditTrailCommentRecord);
            }
        }
    }

    /**
     * Loads the whole table ordered by AVA_CHANGED but maps only row 0, so the oldest change goes
     * first. Returns null when the query yields null or no rows.
     */
    private R5AUDVALUES getAuditTrailValueRecord() {
        // Get an R5AUDVALUES record to work with.
        EAMGridData results;
        String auditTrailValueQuery = "SELECT rowid, * FROM R5AudValues ORDER BY AVA_CHANGED";
        DBManager dbManager = new DBManager();
        results = dbManager.getData(auditTrailValueQuery);

        if (results != null && results.fieldValues.size() > 0) {
            R5AUDVALUES auditValuesRecord = new R5AUDVALUES();
            // The rowid goes into a field, not the record, and the delete's WHERE clause reads it
            // from there.
            mAuditTrailValueRowId = results.getFieldAsNumber("rowid", 0).longValue();
            auditValuesRecord.AVA_ATTRIBUTE = results.getFieldAsNumber("AVA_ATTRIBUTE", 0).intValue();
            auditValuesRecord.AVA_CHANGED = results.getFieldAsDate("AVA_CHANGED", 0);
            auditValuesRecord.AVA_TABLE = results.getFieldAsString("AVA_TABLE", 0);
            auditValuesRecord.AVA_PRIMARYID = results.getFieldAsString("AVA_PRIMARYID", 0);
            auditValuesRecord.AVA_SECONDARYID = results.getFieldAsString("AVA_SECONDARYID", 0);
            auditValuesRecord.AVA_FROM = results.getFieldAsString("AVA_FROM", 0);
            auditValuesRecord.AVA_TO = results.getFieldAsString("AVA_TO", 0);
            auditValuesRecord.AVA_MODIFIEDBY = results.getFieldAsString("AVA_MODIFIEDBY", 0);
            auditValuesRecord.AVA_FUNCTION = results.getFieldAsString("AVA_FUNCTION", 0);
            auditValuesRecord.AVA_UPDATED = results.getFieldAsString("AVA_UPDATED", 0);
            auditValuesRecord.AVA_INSERTED = results.getFieldAsString("AVA_INSERTED", 0);
            auditValuesRecord.AVA_DELETED = results.getFieldAsString("AVA_DELETED", 0);
            auditValuesRecord.AVA_SCODE = results.getFieldAsString("AVA_SCODE", 0);
            auditValuesRecord.AVA_USERTAG = results.getFieldAsNumber("AVA_USERTAG", 0).intValue();
            auditValuesRecord.AVA_SKIPFLAG = results.getFieldAsString("AVA_SKIPFLAG", 0);
            auditValuesRecord.AVA_PARENTROWID = results.getFieldAsNumber("AVA_PARENTROWID", 0).intValue();

            return auditValuesRecord;
        }

        return null;
    }

    /**
     * Same as getAuditTrailValueRecord for R5DETAILAUDIT, oldest DTA_DATE first; it sets
     * mAuditTrailCommentRowId as a side effect.
     */
    private R5DETAILAUDIT getAuditTrailCommentRecord() {
        EAMGridData results;
        String auditTrailCommentQuery = "SELECT rowid, * FROM R5DETAILAUDIT ORDER BY DTA_DATE";
        DBManager dbManager = new DBManager();
        results = dbManager.getData(auditTrailCommentQuery);

        if (results != null && results.fieldValues.size() > 0) {
            R5DETAILAUDIT detailAudit = new R5DETAILAUDIT();
            mAuditTrailCommentRowId = results.getFieldAsNumber("rowid", 0).longValue();
            detailAudit.DTA_ENTITY = results.getFieldAsString("DTA_ENTITY", 0);
            detailAudit.DTA_RENTITY = results.getFieldAsString("DTA_RENTITY", 0);
            detailAudit.DTA_TYPE = results.getFieldAsString("DTA_TYPE", 0);
            detailAudit.DTA_CODE = results.getFieldAsString("DTA_CODE", 0);
            detailAudit.DTA_LANG = results.getFieldAsString("DTA_LANG", 0);
            detailAudit.DTA_LINE = results.getFieldAsNumber("DTA_LINE", 0).intValue();
            detailAudit.DTA_PRINT = results.getFieldAsString("DTA_PRINT", 0);
            detailAudit.DTA_UPDATED = results.getFieldAsDate("DTA_UPDATED", 0);
            detailAudit.DTA_UPDUSER = results.getFieldAsString("DTA_UPDUSER", 0);
            detailAudit.DTA_DELETED = results.getFieldAsDate("DTA_DELETED", 0);
            detailAudit.DTA_DELUSER = results.getFieldAsString("DTA_DELUSER", 0);
            detailAudit.DTA_DATE = results.getFieldAsDate("DTA_DATE", 0);
            detailAudit.DTA_TEXT = results.getFieldAsString("DTA_TEXT", 0);
            detailAudit.DTA_USERTAG = results.getFieldAsNumber("DTA_USERTAG", 0).intValue();
            detailAudit.DTA_SKIPFLAG = results.getFieldAsString("DTA_SKIPFLAG", 0);
            detailAudit.DTA_PARENTROWID = results.getFieldAsNumber("DTA_PARENTROWID", 0).intValue();

            return detailAudit;
        }

        return null;
    }

    /**
     * Matches the local row by attribute, table, parent row id and the row id it was read from, so
     * a later change of the same attribute stays queued. On error it logs and returns false, and
     * the row then stays first in line and is fetched and sent again.
     */
    private Boolean deleteAuditTrailValue(R5AUDVALUES aAuditTrailValue) {
        DBManager dbManager = new DBManager();
        // String values pass through sqlSafe. Numbers, including the stored rowid, are formatted
        // straight into the statement.
        String deleteQuery = EAMGenericUtility.Format("Delete From R5AUDVALUES Where AVA_ATTRIBUTE  = %i AND AVA_TABLE = %@ AND AVA_PARENTROWID = %ld AND rowid = %ld",
                                           aAuditTrailValue.AVA_ATTRIBUTE,
                                           dbManager.sqlSafe(aAuditTrailValue.AVA_TABLE),
                                           (long)aAuditTrailValue.AVA_PARENTROWID,
                                           mAuditTrailValueRowId);

        Boolean success = false;

        try {
            dbManager.executeNonQuery(deleteQuery);
            success = true;
        }
        catch (Exception anException) {
            Logger.printStackTrace(anException);
        }

        return success;
    }

    /**
     * Matches on entity, rentity, type, code, line, parent row id and the row id it was read from.
     * On error it logs and returns false, and the row stays to be fetched again.
     */
    private Boolean deleteAuditTrailComment(R5DETAILAUDIT aDetailAuditTrail) {
        DBManager dbManager = new DBManager();
        // Uses mAuditTrailCommentRowId, so it must run after the getAuditTrailCommentRecord call
        // that fetched this record.
        String deleteQuery = EAMGenericUtility.Format("Delete From R5DETAILAUDIT Where DTA_ENTITY = %@ AND DTA_RENTITY = %@ AND DTA_TYPE = %@ AND DTA_CODE = %@ AND DTA_LINE = %i AND DTA_PARENTROWID = %ld AND rowid = %ld",
                                    dbManager.sqlSafe(aDetailAuditTrail.DTA_ENTITY),
                                    dbManager.sqlSafe(aDetailAuditTrail.DTA_RENTITY),
                                    dbManager.sqlSafe(aDetailAuditTrail.DTA_TYPE),
                                    dbManager.sqlSafe(aDetailAuditTrail.DTA_CODE),
                                    aDetailAuditTrail.DTA_LINE,
                                    (long)aDetailAuditTrail.DTA_PARENTROWID,
                                    mAuditTrailCommentRowId);

        Boolean success = false;

        try {
            dbManager.executeNonQuery(deleteQuery);
            success = true;
        }
        catch (Exception anException) {
            Logger.printStackTrace(anException);
        }

        return success;
    }

    /**
     * Dispatches on response type, then on entity name, to decide whether to delete the in-flight
     * row and whether to send the next one. The return values of the delete calls are ignored. If
     * a delete fails, the next fetch returns the same row and it is sent again.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse theResponse) {
        if (theResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (theResponse.requestType == QueryRequestType.QueryRequestTypeAdd) {
                // Brings the counter back to 0, so the guard in the following upload call lets the
                // next send through.
                mNumberOfRecordsLeft --;

                // The entity name chooses the queue, so a value response continues values and a
                // comment response continues comments.
                if (theResponse.entityName.equals("R5AUDVALUES")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailValueRecord != null) {
                        deleteAuditTrailValue(mAuditTrailValueRecord);
                    }

                    // Upload the next record
                    uploadAuditValues();
                }
                else if (theResponse.entityName.equals("R5DETAILAUDIT")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailCommentRecord != null) {
                        deleteAuditTrailComment(mAuditTrailCommentRecord);
                    }

                    // Upload the next record
                    uploadAuditComments();
                }
            }
        }
        else if (theResponse.responseType == QueryResponseType.QueryResponseTypeConfirm) {

            // An already existing record counts as uploaded
            if (theResponse.requestType == QueryRequestType.QueryRequestTypeAdd &&
                theResponse.fault.equals(EAMGenericUtility.getString("A Record using this value already exists")))
            {
                mNumberOfRecordsLeft --;

                if (theResponse.entityName.equals("R5AUDVALUES")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailValueRecord != null) {
                        deleteAuditTrailValue(mAuditTrailValueRecord);
                    }

                    // Upload the next record
                    uploadAuditValues();
                }
                else if (theResponse.entityName.equals("R5DETAILAUDIT")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailCommentRecord != null) {
                        deleteAuditTrailComment(mAuditTrailCommentRecord);
                    }

                    // Upload the next record
                    uploadAuditComments();
                }
            }
            else {
                // Any other confirmation deletes the in-flight row, then stops the chain without
                // sending the next one.
                if (theResponse.entityName.equals("R5AUDVALUES")) {
                    // Remove the record locally
                    if (mAuditTrailValueRecord != null) {
                        deleteAuditTrailValue(mAuditTrailValueRecord);
                    }
                }
                else if (theResponse.entityName.equals("R5DETAILAUDIT")) {
                    // Remove the record locally
                    if (mAuditTrailCommentRecord != null) {
                        deleteAuditTrailComment(mAuditTrailCommentRecord);
                    }
                }

                // Resetting both lets a later startAuditTrailUploadProcess call begin a new chain.
                mNumberOfRecordsLeft = 0;
                mUploadInProgress = false;
            }
        }
        else if (theResponse.responseType == QueryResponseType.QueryResponseTypeFailure) {
            // Decremented before the fault check, so in either branch below the counter is back to
            // 0.
            mNumberOfRecordsLeft --;

            if (theResponse.requestType == QueryRequestType.QueryRequestTypeAdd &&
                    theResponse.fault.equals(EAMGenericUtility.getString("A Record using this value already exists"))) {
                if (theResponse.entityName.equals("R5AUDVALUES")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailValueRecord != null) {
                        deleteAuditTrailValue(mAuditTrailValueRecord);
                    }

                    // Upload the next record
                    uploadAuditValues();
                }
                else if (theResponse.entityName.equals("R5DETAILAUDIT")) {
                    // Remove the uploaded record locally
                    if (mAuditTrailCommentRecord != null) {
                        deleteAuditTrailComment(mAuditTrailCommentRecord);
                    }

                    // Upload the next record
                    uploadAuditComments();
                }
            }
            else {
                // Any other failure stops the chain and keeps the row, so it is first in line when
                // an upload is next started.
                mUploadInProgress = false;
            }
        }
    }
}
