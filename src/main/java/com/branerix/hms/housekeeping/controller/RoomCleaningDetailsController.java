/*
 * Sends a housekeeper's room-cleaning action to the server and reports the result to listeners.
 * syncRoomCleaningDetails stores the given RoomStatus and picks a service from its action code:
 * completion and inspection actions go through syncCleaningDetails, every other action through
 * addCleaningDetails. Both build a QueryParameters set stamped with the current time and run the
 * request with this controller as delegate. QueryOnComplete then sends the server's first result
 * together with the stored RoomStatus as cleaningSyncSuccessful, or a ShowMsg on failure.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RoomCleaningDetailsController extends HMSBaseController implements QueryEventHandler {

    public static final String TXT_WO_REASON = "Work Order Reason";
    public String default_LOV_WO_Reason = "";

    private List<String> actionCodesForCompletion = Arrays.asList("OC", "VC", "IC");
    /**
     * Actions for which a scheduled return time is sent; for any other action that field is sent
     * as an empty string, so "PC" sends the time while "OC" sends "".
     */
    private List<String> actionCodesForReturn = Arrays.asList("DND", "PC", "RL", "I");

    public enum NotificationType {
        ShowMsg, refreshDetail, cleaningSyncSuccessful
    }

    /**
     * Holds the most recent RoomStatus passed to syncRoomCleaningDetails; QueryOnComplete attaches
     * whatever it holds when the response arrives.
     */
    private RoomStatus mTempRoomStatus = null;

    /**
     * Updates an existing cleaning record, so it also sends reference, attempts, status and
     * actionUpdateCount; null reference or attempts are sent as "".
     */
    private void syncCleaningDetails(RoomStatus roomStatus, String actionTime) {

        Query objQuery = new Query();
        QueryParameters queryParams = new QueryParameters();
        queryParams.addField("property", Utility.getSession().getLoginDetails().getProperty());
        queryParams.addField("reference", roomStatus.getReference() == null ? "" : roomStatus.getReference());
        queryParams.addField("attempts", roomStatus.getAttempts() == null ? "" : roomStatus.getAttempts());
        queryParams.addField("code", roomStatus.code);
        queryParams.addField("action", roomStatus.action);
        queryParams.addField("status", roomStatus.status);
        queryParams.addField("empAssigned", roomStatus.getEmpAssigned());
        queryParams.addField("actionTime", actionTime);
        queryParams.addField("scheduledReturnTime", actionCodesForReturn.contains(roomStatus.action) ? roomStatus.scheduledReturnTime : "");
        queryParams.addField("actionUpdateCount", roomStatus.actionUpdateCount);

        objQuery.delegate = this;

        // Action "I" is routed to ReplaceCleaningDetails, while "OC", "VC" and "IC" use
        // SyncCleaningDetails.
        String execServiceName = (roomStatus.action.equals("I")) ? "ReplaceCleaningDetails" : "SyncCleaningDetails";

        objQuery.runRequest(execServiceName, queryParams);

    }

    /**
     * Creates a new cleaning record, so only property, room code, action, assignee and times are
     * sent.
     */
    private void addCleaningDetails(RoomStatus roomStatus, String actionTime) {

        Query objQuery = new Query();
        QueryParameters queryParams = new QueryParameters();
        queryParams.addField("property", Utility.getSession().getLoginDetails().getProperty());
        queryParams.addField("code", roomStatus.code);
        queryParams.addField("action", roomStatus.action);
        queryParams.addField("empAssigned", roomStatus.getEmpAssigned());
        queryParams.addField("actionTime", actionTime);
        queryParams.addField("scheduledReturnTime", actionCodesForReturn.contains(roomStatus.action) ? roomStatus.scheduledReturnTime : "");

        objQuery.delegate = this;
        objQuery.runRequest("AddCleaningDetails", queryParams);

    }

    /**
     * Entry point: "OC", "VC", "IC" and "I" update through syncCleaningDetails and any other
     * action creates through addCleaningDetails. Both receive the same ISO time string taken from
     * the device clock in the default locale.
     */
    public void syncRoomCleaningDetails(RoomStatus tempRoomStatus) {
        mTempRoomStatus = tempRoomStatus;
        List<String> roomAction = Arrays.asList("OC", "VC", "IC", "I");
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        String currentDate = GenericUtility.getISODateStringFromDate(cal.getTime());
        if (roomAction.contains(tempRoomStatus.action))
            syncCleaningDetails(tempRoomStatus, currentDate);
        else
            addCleaningDetails(tempRoomStatus, currentDate);
    }

    @Override
    public void QueryOnComplete(QueryResponse response) {

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            // All three service names share one success path; listeners read
            // "SyncCleaningDetailsResult" for the server reply and "RoomStatusTemp" for the status
            // that was sent.
            if (response.requestType == QueryRequestType.QueryRequestTypeRunRequest && (response.entityName.equals("SyncCleaningDetails") || response.entityName.equals("AddCleaningDetails") || response.entityName.equals("ReplaceCleaningDetails"))) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("SyncCleaningDetailsResult", response.data.get(0));
                data.put("RoomStatusTemp", mTempRoomStatus);
                notify(data, NotificationType.cleaningSyncSuccessful);
            }
        } else {
            // A fault code means the server's fault text is shown; otherwise the generic
            // connection-error string is used.
            if (response != null && response.faultCode != null) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("MSG", response.fault);
                notify(data, NotificationType.ShowMsg);
            } else {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
                notify(data, NotificationType.ShowMsg);
            }

        }

    }

}
