/*
 * Uploads locally stored location rows from R5LBSDATA to the server one at a time, oldest first.
 * startLBSDataUploadProcess checks the app setting for the current connection mode and calls
 * uploadRecord, which reads the oldest eligible row and sends it as an add query with this service
 * as delegate. QueryOnComplete deletes the row after a successful add and calls uploadRecord
 * again, so the chain runs until no eligible row is left or a fault stops it. The static counter
 * and in-progress flag keep one record in flight.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.text.SimpleDateFormat;

public class LBSDataUploadService implements EAMQueryEventHandler {
    private static LBSDataUploadService mSharedInstance;
    /**
     * Static and shared; reset to 0 and false only when the single instance is first created.
     */
    private static int _numberOfRecordsLeft;
    private static boolean _uploadInProgress;
    private R5LBSDATA _currentRecord;

    private LBSDataUploadService() {
    }

    public static LBSDataUploadService sharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new LBSDataUploadService();
            _numberOfRecordsLeft = 0;
            _uploadInProgress = false;
        }
        return mSharedInstance;
    }

    public void startLBSDataUploadProcess() {
        //Start the LBS upload process only if one is not already running
        if (!_uploadInProgress) {
            //Check whether the upload is desired
            String synstconn = "";
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                synstconn = EAMGenericUtility.getAppSetting("SYNSTDISC");
            } else {
                synstconn = EAMGenericUtility.getAppSetting("SYNSTCONN");
            }

            if (!synstconn.equals("0")) {
                uploadRecord();
            }
        }
    }

    private void uploadRecord() {
        // Used as an in-flight marker: 0 lets a new record be fetched, 1 makes the call do nothing
        // until QueryOnComplete decrements it.
        if (_numberOfRecordsLeft == 0) {
            _currentRecord = getLocalUserLocationRecord();
            //Check if there is a record to upload
            if (_currentRecord == null) {
                // Nothing left: clearing the flag lets the next startLBSDataUploadProcess begin
                // again.
                _uploadInProgress = false;
                return;
            }

            EAMQuery query = new EAMQuery();
            // Always sent in connected mode, whatever Flags.CONNECTIONMODE says.
            query.connectionMode = ConnectionMode.ConnectedMode;
            query.delegate = LBSDataUploadService.this;
            // Counter and flag are set before addModel, so QueryOnComplete finds them set even if
            // it runs before addModel returns.
            _numberOfRecordsLeft++;
            _uploadInProgress = true;
            query.addModel(_currentRecord);
        }
    }

    private R5LBSDATA getLocalUserLocationRecord() {
        R5LBSDATA record = null;
        // Rows whose LBS_EVENT starts with an asterisk are skipped and NULL events are included;
        // ordering by LBS_DATE puts the oldest row first, and only row 0 is read.
        String statement = "SELECT * FROM R5LBSDATA WHERE (LBS_EVENT IS NULL OR LBS_EVENT NOT LIKE '*%') ORDER BY LBS_DATE";
        DBManager manager = new DBManager();
        EAMGridData result = manager.getData(statement);

        //Check if we have a record
        if (result.fieldValues.size() > 0) {
            record = new R5LBSDATA();
            record.LBS_USER = result.getFieldAsString("LBS_USER", 0);
            record.LBS_CREATED_BY = result.getFieldAsString("LBS_CREATED_BY", 0);
            record.LBS_DATE = result.getFieldAsDate("LBS_DATE", 0);
            record.LBS_DEVICEID = result.getFieldAsString("LBS_DEVICEID", 0);
            record.LBS_EMPLOYEE = "";
            record.LBS_EVENT = result.getFieldAsString("LBS_EVENT", 0);

            //Check for null values
            if (record.LBS_EVENT.equals("null") || record.LBS_EVENT.equals("(null)")) {
                record.LBS_EVENT = null;
            }

            record.LBS_EVENT_ORG = result.getFieldAsString("LBS_EVENT_ORG", 0);
            record.LBS_EVENT_START = result.getFieldAsDate("LBS_EVENT_START", 0);
            record.LBS_EVENT_STOP = result.getFieldAsDate("LBS_EVENT_STOP", 0);
            record.LBS_LATITUDE = (Double) result.getFieldAsNumber("LBS_LATITUDE", 0);
            record.LBS_LONGITUDE = (Double) result.getFieldAsNumber("LBS_LONGITUDE", 0);
            record.LBS_OBJECT = result.getFieldAsString("LBS_OBJECT", 0);

            //Check for null values
            if (record.LBS_OBJECT.equals("null") || record.LBS_OBJECT.equals("(null)")) {
                record.LBS_OBJECT = null;
            }

            record.LBS_OBJECT_ORG = result.getFieldAsString("LBS_OBJECT_ORG", 0);
        }

        return record;
    }

    /**
     * A row is removed only when its user matches and its LBS_DATE equals the date formatted to
     * millisecond precision with this pattern. Returns false when the statement throws.
     */
    private Boolean deleteLocalUserLocation(R5LBSDATA record) {
        DBManager manager = new DBManager();
        manager.bypassAudit = true;
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Escape single quotes so the user name cannot break the SQL literal
        String user = record.LBS_USER == null ? null : record.LBS_USER.replace("'", "''");
        String sql = "DELETE FROM R5LBSDATA WHERE LBS_USER = '" + user + "' AND " +
                "LBS_DATE  = '" + dateformat.format(record.LBS_DATE) + "'";

        try {
            manager.executeNonQuery(sql);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void QueryOnComplete(EAMQueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
                // Success on an add returns the counter to 0, deletes the sent row and fetches the
                // next; the row is deleted only after success, so it survives a failed send.
                _numberOfRecordsLeft--;
                if (_currentRecord != null) {
                    deleteLocalUserLocation(_currentRecord);
                }
                //Upload further records
                uploadRecord();
            }
        } else if (response != null && response.fault != null) {
            // On a fault the chain stops and both markers are cleared, leaving the row in the
            // table for the next start; a success for any other request type changes nothing.
            _numberOfRecordsLeft--;
            _uploadInProgress = false;
        }
    }
}
