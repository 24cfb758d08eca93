/*
 * Drives the housekeeping room screens by sending grid, model and request queries with itself as
 * delegate, then handling every reply in QueryOnComplete, which parses the data, stores it in the
 * public lists or mRoomStatus, and tells listeners through notify with a NotificationType. The
 * room list comes from one grid query whose rows are merged so each room code appears once. A
 * room's detail is built by a chain in which each reply starts the next call: detail grid, then
 * cleaning details depending on the server build, guest preferences, work orders, and finally the
 * code lists if the session has none. A status change first fetches the current model for its
 * update count, overlays the requested values held in mTempSyncRoomStatus, saves it, and then
 * chooses a single success message. Fields such as mDetailRoomCode, mTempSyncRoomStatus and the
 * Boolean flags carry state from a request to its reply, so requests in flight at the same time
 * share them.
 */
package com.branerix.hms.housekeeping.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.GuestPreference;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.model.Workorder;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomStatusController extends HMSBaseController implements QueryEventHandler {

    /**
     * The first two constants are the LOV names that getLOVDataSource recognises; any other name
     * gets an LOVData with only lovName set.
     */
    public static final String TXT_ROOM_STATUS = "Room Status";
    public static final String TXT_HOUSEKEEPING_STATUS = "Housekeeping Status";
    public static final String TXT_PRIORITYCLEAN = "Priority Clean";
    public static final String TXT_DONOTDISTURB = "Do Not Disturb";
    public static final String TXT_DND = "DND";

    /**
     * Room whose detail is loaded, set by getRoomStatusDetail; every later step of the detail
     * chain and the work-order refresh query this code, not one carried in the reply.
     */
    private String mDetailRoomCode;
    /**
     * This and mPriorityClean are copied into detail rows by processGuestList, but only into rows
     * where the server sent a blank value.
     */
    private String maskGuestName;
    private String mPriorityClean;

    /**
     * mListGuestList holds the latest list reply, which may be filtered by a search term;
     * mListGuestListFull is the unfiltered list. After an unfiltered fetch both fields point to
     * the same list object, so a change through one shows through the other.
     */
    public List<RoomStatus> mListGuestList;
    public List<RoomStatus> mListGuestListFull;
    /**
     * Rows of the current detail room after processGuestList, enriched in place by the
     * cleaning-details and preference replies.
     */
    public List<RoomStatus> mDetailGuestList;

    public List<PropertyMessage> mPropertyMessageList;
    public List<Workorder> mWorkOrdersList;

    /**
     * Room shown in detail; it is replaced by the first detail row and updated by the GetModel and
     * Sync replies, and the LOV defaults read from it, so it must be non-null before a status
     * update or an LOV request.
     */
    public RoomStatus mRoomStatus;
    /**
     * Values requested by the last status update; the GetModel reply copies them onto the fetched
     * model and the Sync reply copies them onto mRoomStatus.
     */
    private RoomStatus mTempSyncRoomStatus;
    /**
     * Set by each list fetch; the BCRMHSKP reply reads it to decide whether the result replaces
     * the full list or is merged into it.
     */
    private Boolean roomListFetchWithFilters = false;
    /**
     * When true, a GetModel reply only refreshes the front-desk and housekeeping status and
     * reloads work orders instead of saving, and the BCJOBS reply sends refreshWorkorderSection
     * instead of refreshDetail.
     */
    private Boolean refreshWorkorderAfterSyncFlag = false;

    /// A flag to keep track of room status update  when property parameter is "Occupied to Vacant" by housekeeping status update
    private Boolean getRoomStatusFlagForOccupiedToVacantPropertyParameter = false;
    /**
     * Set before the save in the occupied-to-vacant path; the Sync reply then increments the
     * update count, forces "VAC"/"Vacant" on mRoomStatus and clears it. The error branch clears
     * all three flags.
     */
    private Boolean syncRoomStatusFlagForOccupiedToVacantPropertyParameter = false;

    /**
     * Only read here, in the Sync reply, where it selects the action-success message when the
     * housekeeping status did not change; callers set and clear it.
     */
    public Boolean roomStatusUpdatePostAction = false;

    /**
     * The reply arrives in QueryOnComplete under entity name BCRMHSKP.
     */
    public void getRoomStatusList(String searchTerm) {
        callRoomStatusListWebService(searchTerm);
    }

    /**
     * The priority and mask values are stored before the query, because processGuestList reads
     * them when the detail reply comes back.
     */
    public void getRoomStatusDetail(String roomCode, String priorityClean, String maskGuestName) {
        mDetailRoomCode = roomCode;
        mPriorityClean = priorityClean;
        this.maskGuestName = maskGuestName;
        callRoomStatusDetailsWebService(roomCode);
    }

    /**
     * Sent as a run request, so its reply arrives in the RunRequest branch of QueryOnComplete,
     * which assumes the only run request issued here is this one.
     */
    public void getCleaningDetails(String roomCode) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addField("code", roomCode);
        parameters.addField("property", Utility.getSession().getLoginDetails().getProperty());

        query.delegate = this;
        query.runRequest("GetCleaningDetails", parameters);
    }

    /**
     * A non-blank search term becomes a "contains" filter on roomcode and marks the fetch as
     * filtered; a blank or null term fetches all rooms assigned to the logged-in employee.
     */
    private void callRoomStatusListWebService(String searchTerm) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.empassigned", Utility.getSession().getLoginDetails().getEmpCode(), "STRING");

        // Rows per page; only the first page is requested, so a property with more rooms than this
        // shows only the first 1000.
        int pageSize = 1000;

        if (!GenericUtility.isStringBlank(searchTerm)) {
            roomListFetchWithFilters = true;
            parameters.addFilter("roomcode", searchTerm, QueryParameterOperatorType.QueryParameterOperatorContains);
        } else {
            roomListFetchWithFilters = false;
        }

        query.delegate = this;

        // With property parameter HSKPMOBILEONERMASSIGNMENT equal to "Yes" (any case) and no
        // search term, the page size drops to 1. A search, or any other value of the parameter,
        // keeps 1000.
        String onerMassignmetParam = Utility.getSession().propertyParams.get("HSKPMOBILEONERMASSIGNMENT");
        if ((onerMassignmetParam != null) && (onerMassignmetParam.equalsIgnoreCase("Yes")) && (roomListFetchWithFilters == false)) {
            pageSize = 1;
        }

        query.getGrid("BCRMHSKP", "BCRMHSKP", GridQueryType.GridQueryTypeList, pageSize, 1, parameters, "");
    }

    /**
     * The reply arrives under entity name BCRMHSKP_DETAIL, which starts the rest of the detail
     * chain.
     */
    private void callRoomStatusDetailsWebService(String roomCode) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.roomcode", roomCode, "STRING");

        query.delegate = this;
        query.getGrid("BCRMHSKP_DETAIL", "BCRMHSKP", GridQueryType.GridQueryTypeList, 1000, 1, parameters, "");
    }

    /**
     * Callers here pass mDetailRoomCode, and the value is sent as parameter.roomcode despite the
     * argument's name.
     */
    private void callGuestReferenceWebService(String reservationStayId) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.roomcode", reservationStayId, "STRING");

        // The comma list in HSKPGPREF becomes a quoted list for the "in" filter; for example "X,Y"
        // becomes "'X','Y'", and a blank or missing parameter becomes "''".
        String pref_codes = Utility.getSession().propertyParams.get("HSKPGPREF");
        if (!GenericUtility.isStringBlank(pref_codes)) {
            pref_codes = "'" + pref_codes.replace(",", "','") + "'";
        } else {
            pref_codes = "''";
        }

        parameters.addFilter("categorycode", pref_codes, QueryParameterOperatorType.QueryParameterOperatorIn);

        query.delegate = this;
        query.getGrid("BCRMHSKP_PREF", "BCRMHSKP", GridQueryType.GridQueryTypeList, 1000, 1, parameters, "");
    }

    /**
     * The local RoomStatus shadows the field, so mRoomStatus is untouched here; only its code is
     * used to fetch the model, and the GetModel reply reloads work orders for mDetailRoomCode, not
     * for this argument.
     */
    public void refreshWorkordersAfterSync(String roomCode) {
        refreshWorkorderAfterSyncFlag = true;
        RoomStatus mRoomStatus = new RoomStatus();
        mRoomStatus.setCode(roomCode);
        getRoomStatusWS(mRoomStatus);
    }

    /**
     * parameter.allwo is "Y" and the roomcode filter uses the "in" operator with a single code;
     * the reply arrives under entity name BCJOBS.
     */
    private void callWorkOrderWebService(String roomCode) {

        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.allwo", "Y", "STRING");

        parameters.addFilter("roomcode", roomCode, QueryParameterOperatorType.QueryParameterOperatorIn);

        query.delegate = this;
        query.getGrid("BCJOBS", "BCJOBS", GridQueryType.GridQueryTypeList, 1000, 1, parameters, "");
    }

    public void callPropertyMessageListWebService() {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        Date now = new Date();
        // ".000" is literal text in this pattern because '0' is not a pattern letter, so the
        // milliseconds are always sent as 000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
        String date = dateFormat.format(now);

        parameters.addOptionalParameter("parameter.property", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        parameters.addOptionalParameter("parameter.sysdate", date, "STRING");

        query.delegate = this;
        // Up to 200 messages from the first page; the reply is handled under entity name
        // BCORGS_PMS.
        query.getGrid("BCORGS_PMS", "BCORGS_PMS", GridQueryType.GridQueryTypeList, 200, 1, parameters, "");
    }

    /**
     * Replies are dispatched first by request type (GetModel, Sync, RunRequest), and any other
     * successful reply by the grid's entity name. Failures show the server fault or a connection
     * message and clear all three flags so that a later reply does not take a stale path.
     */
    @Override
    public void QueryOnComplete(QueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
                if (response.entityName.equals("RoomStatus")) {

                    // Only the first model is read; its update count is copied onto mRoomStatus so
                    // that the model saved later and the detail view carry the same count.
                    RoomStatus roomStatus = (RoomStatus) response.data.get(0);
                    this.mRoomStatus.setUpdateCount(roomStatus.getUpdateCount());

                    // The first phase of occupied-to-vacant ends here: the get flag is swapped for
                    // the sync flag, so the Sync reply knows it belongs to this path.
                    if (getRoomStatusFlagForOccupiedToVacantPropertyParameter) {
                        getRoomStatusFlagForOccupiedToVacantPropertyParameter = false;
                        syncRoomStatusFlagForOccupiedToVacantPropertyParameter = true;
                        roomStatus.setHouseKeepingStatus("VAC");
                        roomStatus.setHouseKeepingStatusDesc("Vacant");
                    }

                    // Work-order refresh path: the detail room's front-desk and housekeeping
                    // values are refreshed from the server model and nothing is saved.
                    if (refreshWorkorderAfterSyncFlag == true) {
                        this.mRoomStatus.setFrontDeskStatus(roomStatus.getFrontDeskStatus());
                        this.mRoomStatus.setFrontDeskStatusDesc(roomStatus.getFrontDeskStatusDesc());
                        this.mRoomStatus.setHouseKeepingStatus(roomStatus.getHouseKeepingStatus());

                        HashMap<String, String> codesVsDescriptions = Utility.getSession().getCodesVsDescriptionMap();
                        // The description comes from the session code map filled by
                        // populateWOCodesData; if the code is not in the map, the description
                        // becomes null.
                        this.mRoomStatus.setHouseKeepingStatusDesc(codesVsDescriptions.get(roomStatus.getHouseKeepingStatus()));
                        callWorkOrderWebService(mDetailRoomCode);

                    } else {
                        // Normal update path: the requested status, housekeeping status, DND and
                        // priority are copied onto the freshly fetched model, so the save carries
                        // the server's current update count with the user's changes.
                        roomStatus.setStatus(mTempSyncRoomStatus.getStatus());
                        roomStatus.setHouseKeepingStatus(mTempSyncRoomStatus.getHouseKeepingStatus());
                        roomStatus.setHouseKeepingStatusDesc(mTempSyncRoomStatus.getHouseKeepingStatusDesc());
                        roomStatus.setDoNotDisturb(mTempSyncRoomStatus.getDoNotDisturb());
                        roomStatus.setSendpriority(mTempSyncRoomStatus.getSendpriority());
                        syncRoomStatusWS(roomStatus);
                    }
                }
            } else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
                if (response.entityName.equals("RoomStatus")) {
                    // The statuses before the save, for the messages below.
                    String savedHouseKeepingStatus = mRoomStatus.houseKeepingStatus;
                    // These values must be read before the copy below overwrites mRoomStatus; the
                    // message choice compares them with the requested values.
                    String savedStatus = mRoomStatus.getStatus();
                    // The requested values are applied locally only after the server accepts the
                    // save, so a failed save leaves mRoomStatus as it was.
                    mRoomStatus.setStatus(mTempSyncRoomStatus.getStatus());
                    mRoomStatus.setStatusDesc(mTempSyncRoomStatus.getStatusDesc());
                    mRoomStatus.setDoNotDisturb(mTempSyncRoomStatus.getDoNotDisturb());
                    mRoomStatus.setSendpriority(mTempSyncRoomStatus.getSendpriority());
                    mRoomStatus.setHouseKeepingStatus(mTempSyncRoomStatus.getHouseKeepingStatus());
                    mRoomStatus.setHouseKeepingStatusDesc(mTempSyncRoomStatus.getHouseKeepingStatusDesc());

                    HashMap<String, Object> hmMessage = new HashMap<String, Object>();
                    notify(hmMessage, NotificationType.updateSuccessful);
                    // The update count is stored as a string and parsed here, so "4" becomes "5";
                    // a non-numeric count makes Integer.parseInt throw NumberFormatException.
                    if (syncRoomStatusFlagForOccupiedToVacantPropertyParameter == true) {
                        syncRoomStatusFlagForOccupiedToVacantPropertyParameter = false;
                        mRoomStatus.setUpdateCount(String.valueOf(Integer.parseInt(
                                mRoomStatus.getUpdateCount()) + 1));

                        mRoomStatus.setHouseKeepingStatus("VAC");
                        mRoomStatus.setHouseKeepingStatusDesc("Vacant");

                        hmMessage.put("MSG", Utility.getResources().getString(R.string.str_housekeeping_status_update_successful));
                        notify(hmMessage, NotificationType.ShowMsg);
                    } else if (!savedHouseKeepingStatus.equals(mTempSyncRoomStatus.houseKeepingStatus)) {
                        hmMessage.put("MSG", Utility.getResources().getString(R.string.str_housekeeping_status_update_successful));
                        notify(hmMessage, NotificationType.ShowMsg);
                    } else if (roomStatusUpdatePostAction == true) {
                        hmMessage.put("MSG", Utility.getResources().getString(R.string.str_action_update_success));
                        notify(hmMessage, NotificationType.ShowMsg);
                    } else if (!savedStatus.equals(mTempSyncRoomStatus.getStatus())) {
                        hmMessage.put("MSG", Utility.getResources().getString(R.string.str_room_status_update_successful));
                        notify(hmMessage, NotificationType.ShowMsg);
                    }
                }
            } else if (response.requestType == QueryRequestType.QueryRequestTypeRunRequest) {
                // The run-request reply is a string map whose first element holds the cleaning
                // details.
                HashMap<String, String> result = (HashMap<String, String>) response.data.get(0);
                mDetailGuestList = processGetCleaningDetailsResult(mDetailGuestList, result);
                // The first detail row becomes the room shown; an empty list keeps the previous
                // mRoomStatus.
                if (mDetailGuestList.size() > 0) {
                    mRoomStatus = mDetailGuestList.get(0);
                }

                // Continues the detail chain with guest preferences, keyed by the stored room
                // code.
                callGuestReferenceWebService(mDetailRoomCode);
            } else if (response.entityName.equals("BCRMHSKP")) {

                // An empty or missing grid shows the no-record message, yet processing continues,
                // so listeners still receive refreshList with an empty list.
                if ((response.gridData == null) || (response.gridData != null && response.gridData.fieldValues.size() == 0)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("MSG", Utility.getResources().getString(R.string.str_no_record));
                    notify(map, NotificationType.ShowMsg);
                }

                // Rows are parsed, blanked for confirmed arrivals, and merged per room code before
                // being stored.
                mListGuestList = processRoomList(populateRoomList(response.gridData));
                // An unfiltered result becomes the full list itself; a filtered result only
                // replaces the matching rooms inside the full list.
                if (roomListFetchWithFilters == false) {
                    mListGuestListFull = mListGuestList;
                } else {
                    refreshFullRoomList();
                }

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("RESULT_DATA", mListGuestList);
                notify(map, NotificationType.refreshList);
            } else if (response.entityName.equals("BCRMHSKP_DETAIL")) {
                // Detail rows are reduced to primary guests, with sharers attached to them.
                mDetailGuestList = processGuestList(populateRoomList(response.gridData));
                // Servers that pass this build check for "3.7.8" get the extra cleaning-details
                // step before the preferences; the others go straight to preferences.
                if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.7.8")) {
                    getCleaningDetails(mDetailRoomCode);
                } else {
                    callGuestReferenceWebService(mDetailRoomCode);
                }
            } else if (response.entityName.equals("BCRMHSKP_PREF")) {
                // Preferences are attached to the detail rows by reservation stay id, then the
                // first row becomes mRoomStatus.
                List<GuestPreference> guestPreferenceList = populateGuestPreferenceList(response.gridData);
                mDetailGuestList = processGuestPreference(mDetailGuestList, guestPreferenceList);
                if (mDetailGuestList.size() > 0) {
                    mRoomStatus = mDetailGuestList.get(0);
                }
                // The flag is cleared before work orders load, so this reply chain always ends in
                // refreshDetail, not in a work-order-only refresh.
                refreshWorkorderAfterSyncFlag = false;
                callWorkOrderWebService(mDetailRoomCode);

            } else if (response.entityName.equals("BCJOBS")) {
                // The parsed work orders replace the previous list for both the detail load and
                // the post-save refresh.
                mWorkOrdersList = populateWorkOrderList(response.gridData);

                if (!refreshWorkorderAfterSyncFlag) {
                    // Detail waits for the code lists: if the session has none, they are fetched
                    // first and the BCGCCV reply sends refreshDetail.
                    if (Utility.getSession().getCodesMap() != null) {
                        notify(new HashMap<String, Object>(), NotificationType.refreshDetail);
                    } else {
                        callCodesWebService();
                    }
                } else {
                    refreshWorkorderAfterSyncFlag = false;
                    notify(new HashMap<String, Object>(), NotificationType.refreshWorkorderSection);
                }
            } else if (response.entityName.equals("BCGCCV")) {
                // When the server returns no codes, empty lists are still stored so the session
                // code map becomes non-null and later BCJOBS replies skip this fetch.
                if ((response.gridData != null) && (response.gridData.fieldValues.size() > 0)) {
                    populateWOCodesData(response.gridData);
                } else {
                    populateDefaultCodesData();
                }
                notify(new HashMap<String, Object>(), NotificationType.refreshDetail);
            } else if (response.entityName.equals("BCORGS_PMS")) {

                // Listeners always get refreshPropertyMessageList; without rows, the map has no
                // RESULT_DATA entry.
                if ((response.gridData != null) && (response.gridData.fieldValues.size() > 0)) {

                    List<PropertyMessage> filteredMessageList = populatePropertyMessageList(response.gridData);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("RESULT_DATA", filteredMessageList);
                    notify(map, NotificationType.refreshPropertyMessageList);
                } else {
                    notify(new HashMap<String, Object>(), NotificationType.refreshPropertyMessageList);
                }
            }
        } else {
            // A fault code shows the server's fault text; without one a generic connection error
            // is shown.
            if ((response != null) && (response.faultCode != null)) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("MSG", response.fault);
                notify(map, NotificationType.ShowMsg);
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
                notify(map, NotificationType.ShowMsg);
            }

            refreshWorkorderAfterSyncFlag = false;
            getRoomStatusFlagForOccupiedToVacantPropertyParameter = false;
            syncRoomStatusFlagForOccupiedToVacantPropertyParameter = false;
        }
    }

    /**
     * Each room in the full list whose code is in the current list is swapped for the current
     * object at the same position. For example, with full list [A, B, C] and a search result [B'],
     * the full list becomes [A, B', C]. Adding at i and then removing the old object keeps the
     * length and order.
     */
    private void refreshFullRoomList() {
        if ((mListGuestListFull != null) && (mListGuestList != null)) {
            List<String> updatedRoomList = new ArrayList<>();
            for (RoomStatus room : mListGuestList) {
                updatedRoomList.add(room.code);
            }

            for (int i = 0; i < mListGuestListFull.size(); i++) {
                RoomStatus room = mListGuestListFull.get(i);
                String roomCodeFull = room.getCode();
                if (updatedRoomList.contains(roomCodeFull)) {
                    int index = updatedRoomList.indexOf(roomCodeFull);
                    mListGuestListFull.add(i, mListGuestList.get(index));
                    mListGuestListFull.remove(room);
                }
            }
        }
    }

    /**
     * Maps each grid row to one RoomStatus in row order; a null grid yields an empty list, and an
     * in-house guest and an arriving guest for the same room give two rows, merged later by
     * processRoomList.
     */
    private List<RoomStatus> populateRoomList(GridData gridData) {
        List<RoomStatus> roomList = new ArrayList<RoomStatus>();

        if (gridData == null) {
            return roomList;
        }

        for (int index = 0; index < gridData.fieldValues.size(); index++) {
            RoomStatus roomStatus = new RoomStatus();

            //bcrmhskp
            roomStatus.setCode(gridData.getFieldAsString("roomcode", index));
            roomStatus.setMrhdesc(gridData.getFieldAsString("mrhdesc", index));
            roomStatus.setMrhenddate(gridData.getFieldAsString("mrhenddate", index));
            String workOrderDesc = gridData.getFieldAsString("workorderdesc", index);

            // The work-order field packs description and planned end date as "desc::end"; a value
            // without "::" leaves both fields unset.
            if (!GenericUtility.isStringBlank(workOrderDesc)) {
                String[] desc_date = workOrderDesc.split("::");
                if (desc_date.length > 1) {
                    roomStatus.setWorkorderdesc(desc_date[0]);
                    roomStatus.setWorkorderplannedenddate(desc_date[1]);
                }
            }

            roomStatus.setHouseKeepingStatus(gridData.getFieldAsString("housekeepingstatus", index));
            roomStatus.setFrontDeskStatus(gridData.getFieldAsString("frontdeskstatus", index));
            roomStatus.setFrontDeskStatusDesc(gridData.getFieldAsString("frontdeskstatusdesc", index));
            roomStatus.setStatusDesc(gridData.getFieldAsString("roomstatusdesc", index));
            roomStatus.setFirstName(gridData.getFieldAsString("firstname", index));
            roomStatus.setLastName(gridData.getFieldAsString("lastname", index));
            roomStatus.setSecondLastName(gridData.getFieldAsString("secondlastname", index));

            roomStatus.setArrivalDate(gridData.getFieldAsString("arrivaldate", index));
            roomStatus.setDepartureDate(gridData.getFieldAsString("departuredate", index));
            roomStatus.setCleaningTime(gridData.getFieldAsString("cleaningtime", index));
            // VIP, rewards, loyalty and share are true when the matching field is non-blank; the
            // VIP level itself is kept as vipCode.
            roomStatus.setVip(!GenericUtility.isStringBlank(gridData.getFieldAsString("viplevel", index)));
            roomStatus.setVipCode(gridData.getFieldAsString("viplevel", index));


            roomStatus.setRewards(!GenericUtility.isStringBlank(gridData.getFieldAsString("rewardsnumber", index)));
            roomStatus.setLoyalty(!GenericUtility.isStringBlank(gridData.getFieldAsString("loyaltynumber", index)));
            roomStatus.setShare(!GenericUtility.isStringBlank(gridData.getFieldAsString("resshareid", index)));

            // The server marks true flags with "+"; anything else, including a missing field,
            // becomes "false".
            roomStatus.setDoNotDisturb("+".equals(gridData.getFieldAsString("donotdisturb", index)) ? "true" : "false");
            roomStatus.setAttendantinroom("+".equals(gridData.getFieldAsString("attendantinroom", index)) ? "true" : "false");
            roomStatus.setPmsStatus(gridData.getFieldAsString("pmsstatus", index));
            roomStatus.setSendpriority(gridData.getFieldAsString("sendpriority", index));
            roomStatus.setReservationStatus(gridData.getFieldAsString("reservationstatus", index));
            roomStatus.setReservationStayId(gridData.getFieldAsString("reservationstayid", index));
            roomStatus.setArrivalTime(gridData.getFieldAsString("arrivaltime", index));
            roomStatus.setDepartureTime(gridData.getFieldAsString("departuretime", index));
            roomStatus.setPrimaryGuest(gridData.getFieldAsString("primaryguest", index));

            roomStatus.setAdults(gridData.getFieldAsString("adults", index));
            roomStatus.setChildren(gridData.getFieldAsString("children", index));

            roomStatus.setAliasFirstName(gridData.getFieldAsString("aliasfirstname", index));
            roomStatus.setAliasLastName(gridData.getFieldAsString("aliaslastname", index));


            roomStatus.setIncognito(gridData.getFieldAsString("incognito", index));
            roomStatus.setIncognitoAuthorization(gridData.getFieldAsString("incognitoauthorization", index));
            roomStatus.setTurndownTime(gridData.getFieldAsString("turndowntime", index));
            roomStatus.setHotelDepartureTime(gridData.getFieldAsString("hoteldeparturetime", index));
            // Hotel times arrive in an "HHMM" form and are reformatted to a 12-hour display
            // string.
            if (!GenericUtility.isStringBlank(roomStatus.getHotelDepartureTime()))
                roomStatus.setHotelDepartureTime(GenericUtility.getTimeFromISODateIn12HourFormat(GenericUtility.ISODateStringToDate(roomStatus.getHotelDepartureTime(), "HHMM")));
            roomStatus.setHotelArrivalTime(gridData.getFieldAsString("hotelarrivaltime", index));
            if (!GenericUtility.isStringBlank(roomStatus.getHotelArrivalTime())) {
                Date Hoteltime = GenericUtility.ISODateStringToDate(roomStatus.getHotelArrivalTime(), "HHMM");
                // For a PMS status of "CNFRMD" the time is treated as the next arrival and paired
                // with the arrival date, and hotelArrivalTime keeps the raw value; otherwise
                // hotelArrivalTime is replaced by the 12-hour form.
                if ("CNFRMD".equals(roomStatus.getPmsStatus())) {
                    roomStatus.setNextArrivalTime(GenericUtility.getTimeFromISODateIn12HourFormat(Hoteltime));
                    roomStatus.setNextArrivalDate(roomStatus.getArrivalDate());
                } else {
                    roomStatus.setHotelArrivalTime(GenericUtility.getTimeFromISODateIn12HourFormat(Hoteltime));
                }
            }

            // Display dates are derived after the raw dates are set; nextArrivalDate is only
            // non-blank after the CNFRMD case above, so this order is required.
            if (!GenericUtility.isStringBlank(roomStatus.getArrivalDate())) {
                roomStatus.setArrivalDateDesc(GenericUtility.formatDate(GenericUtility.ISODateStringToDate(roomStatus.getArrivalDate(), "DATETIME")));
            }
            if (!GenericUtility.isStringBlank(roomStatus.getNextArrivalDate())) {
                roomStatus.setNextArrivalDateDesc(GenericUtility.formatDate(GenericUtility.ISODateStringToDate(roomStatus.getNextArrivalDate(), "DATETIME")));
            }
            if (!GenericUtility.isStringBlank(roomStatus.getDepartureDate())) {
                roomStatus.setDepartureDateDesc(GenericUtility.formatDate(GenericUtility.ISODateStringToDate(roomStatus.getDepartureDate(), "DATETIME")));
            }

            roomStatus.setEmpTotalPoints(gridData.getFieldAsString("employeetotalpoints", index));
            // The points string is read and then normalised with trimmedNumberString.
            roomStatus.setEmpTotalPoints(GenericUtility.trimmedNumberString(roomStatus.getEmpTotalPoints()));
            roomStatus.setEmpTotalRooms(gridData.getFieldAsString("employeetotalrooms", index));
            roomStatus.setScheduledRoomMove("+".equals(gridData.getFieldAsString("scheduledroommove", index)));

            roomStatus.setRoomTypeCode(gridData.getFieldAsString("roomtypecode", index));
            roomStatus.setRoomTypeName(gridData.getFieldAsString("roomtypename", index));
            roomStatus.setStatus(gridData.getFieldAsString("roomstatus", index));

            roomStatus.setServiceType(gridData.getFieldAsString("servicetype",index));
            roomStatus.setServiceTypeDesc(gridData.getFieldAsString("servicetypedesc",index));
            roomStatus.setHouseKeepingStatusDesc(gridData.getFieldAsString("housekeepingstatusdesc", index));

            roomStatus.setNrg(gridData.getFieldAsString("nrg", index));
            roomStatus.setVvip(gridData.getFieldAsString("vvip", index));
            roomStatus.setVvipAuthorization(gridData.getFieldAsString("vvipauthorization", index));

            roomStatus.setMaskGuestName(gridData.getFieldAsString("maskguestname", index));

            GenericUtility.isStringBlank(gridData.getFieldAsString("roompoints", index));
            roomStatus.setEmpAssigned(gridData.getFieldAsString("empassigned", index));
            roomStatus.setLastCleaned(gridData.getFieldAsString("lastcleaned", index));

            roomStatus.setUpdateCount(gridData.getFieldAsString("updatecount", index));

            roomStatus.setIsServiceRefused(gridData.getFieldAsString("isservicerefused", index));

            roomStatus.setAction(gridData.getFieldAsString("action", index));
            // Any value other than "0", including a missing field, marks notes or messages as
            // present.
            if (!"0".equals(gridData.getFieldAsString("hasnotes", index))) {
                roomStatus.setHasNotes(true);
            }
            if (!"0".equals(gridData.getFieldAsString("hasmessages", index))) {
                roomStatus.setHasMessages(true);
            }
            roomStatus.setIsLostAndFoundAdded(gridData.getFieldAsString("reportedlost", index));
            roomStatus.setConfirmationNumber(gridData.getFieldAsString("confirmationnumber", index));

            // The exclusion fields are comma-separated lists of codes that the detail screen can
            // check against.
            roomStatus.setExcludeVacantActions(getArrayFromCSV(gridData.getFieldAsString("excludevacantactions",index)));
            roomStatus.setExcludeOccupiedActions(getArrayFromCSV(gridData.getFieldAsString("excludeoccupiedactions",index)));
            roomStatus.setExcludeRoomHoldActions(getArrayFromCSV(gridData.getFieldAsString("excluderoomholdactions",index)));
            roomStatus.setExcludeWorkorderActions(getArrayFromCSV(gridData.getFieldAsString("excludeworkorderactions",index)));
            roomStatus.setExcludeVacantRoomstatus(getArrayFromCSV(gridData.getFieldAsString("excludevacantroomstatus",index)));
            roomStatus.setExcludeOccupiedRoomstatus(getArrayFromCSV(gridData.getFieldAsString("excludeoccupiedroomstatus",index)));
            roomStatus.setExcludeRoomHoldRoomstatus(getArrayFromCSV(gridData.getFieldAsString("excluderoomholdroomstatus",index)));
            roomStatus.setExcludeWorkorderRoomstatus(getArrayFromCSV(gridData.getFieldAsString("excludeworkorderroomstatus",index)));


            roomList.add(roomStatus);
        }

        return roomList;
    }

    /**
     * "A,B" becomes [A, B]; a blank or null string gives an empty list. Parts are not trimmed, so
     * "A, B" keeps a leading space on " B".
     */
    private ArrayList<String> getArrayFromCSV(String csvString) {
        ArrayList<String> stringArray = new ArrayList<>();
        if(GenericUtility.isStringBlank(csvString)) {
            return stringArray;
        }

        String[] stringSplit = csvString.split(",");
        stringArray = new ArrayList<String>(Arrays.asList(stringSplit));

        return stringArray;
    }
    /**
     * Rows with a blank primaryGuest or "+" are kept as primary rows. Rows marked "-" are added as
     * name maps to the first kept row with the same reservation stay id; a "-" row without a match
     * is dropped.
     */
    public List<RoomStatus> processGuestList(List<RoomStatus> guestList) {

        List<RoomStatus> newGuestList = new ArrayList<RoomStatus>();

        for (int i = 0; i < guestList.size(); i++) {
            RoomStatus room = guestList.get(i);

            //Update Clean action
            if (GenericUtility.isStringBlank(room.getSendpriority())) {
                // A blank priority is filled from the value passed to getRoomStatusDetail; when
                // that value is "1" and the row has no action, the action becomes "PC".
                if (GenericUtility.isStringBlank(room.getAction()) && "1".equals(mPriorityClean)) {
                    room.action = "PC";
                }
                room.setSendpriority(mPriorityClean);
            }
            if (GenericUtility.isStringBlank(room.getMaskGuestName())) {
                room.setMaskGuestName(maskGuestName);
            }

            if (GenericUtility.isStringBlank(room.getPrimaryGuest()) || "+".equals(room.getPrimaryGuest())) {
                newGuestList.add(room);
            }
        }

        // A second pass is needed because a sharer row can come before its primary row in the
        // grid.
        for (int i = 0; i < guestList.size(); i++) {
            RoomStatus room = guestList.get(i);
            if ("-".equals(room.getPrimaryGuest())) {
                for (int j = 0; j < newGuestList.size(); j++) {
                    RoomStatus primaryGuest = newGuestList.get(j);
                    if (primaryGuest.getReservationStayId().equals(room.getReservationStayId())) {
                        if (primaryGuest.otherGuestArray == null) {
                            primaryGuest.otherGuestArray = new ArrayList<>();
                        }
                        Map<String, String> guestMap = new HashMap<String, String>();
                        // Names are built as "Last Second, First", with the second last name and
                        // its space left out when blank; for example last "L", second "S", first
                        // "F" gives "L S, F", and without "S" gives "L, F".
                        guestMap.put("GuestName", room.getLastName() + (null == room.getSecondLastName() || room.getSecondLastName().isEmpty() ? "" : " " + room.getSecondLastName()) + ", " + room.getFirstName());
                        guestMap.put("AliasName", room.getAliasLastName() + ", " + room.getAliasFirstName());
                        guestMap.put("VVIP", room.vvip);
                        guestMap.put("NRG", room.nrg);
                        guestMap.put("VVIPAUTH", room.vvipAuthorization);
                        primaryGuest.otherGuestArray.add(guestMap);
                        break;
                    }
                }
            }
        }

        return newGuestList;
    }

    /**
     * Rows are merged by room code, and a room keeps the position of its first row. For example,
     * rows [101 in-house, 102, 101 confirmed] give [101 merged, 102].
     */
    public List<RoomStatus> processRoomList(List<RoomStatus> roomList) {
        List<RoomStatus> processedRoomsList = new ArrayList<RoomStatus>();
        if (roomList.size() > 0) {
            ArrayList<String> processedRoomCodeList = new ArrayList<String>();
            for (int i = 0; i < roomList.size(); i++) {
                RoomStatus roomStatus = roomList.get(i);
                // Arriving rows are blanked before merging, so a merged room shows the in-house
                // guest's name and flags, plus the arrival data from the confirmed row.
                roomStatus = cleanArrivingRoomData(roomStatus);
                if (processedRoomCodeList.contains(roomStatus.getCode())) {
                    int index = processedRoomCodeList.indexOf(roomStatus.getCode());
                    RoomStatus updatedRoomStatus = mergeRoomData(processedRoomsList.get(index), roomStatus);
                    processedRoomsList.set(index, updatedRoomStatus);
                } else {
                    processedRoomCodeList.add(roomStatus.getCode());
                    processedRoomsList.add(roomStatus);
                }
            }
        }
        return processedRoomsList;
    }

    /**
     * For a reservation status of "CONFIRMED" (any case), names and guest flags are cleared and
     * the row is marked prebooked; preregister is true only when the PMS status is "PREREG". The
     * same object is changed and returned.
     */
    private RoomStatus cleanArrivingRoomData(RoomStatus roomStatus) {
        if ("CONFIRMED".equalsIgnoreCase(roomStatus.getReservationStatus())) {
            roomStatus.setFirstName("");
            roomStatus.setLastName("");
            roomStatus.setPreregister("PREREG".equalsIgnoreCase(roomStatus.getPmsStatus()));
            roomStatus.setPrebook(true);
            roomStatus.setVip(false);
            roomStatus.setRewards(false);
            roomStatus.setShare(false);
            roomStatus.setLoyalty(false);
        }

        return roomStatus;
    }

    /**
     * The row whose reservation status is "INHOUSE" becomes the base when it is the first
     * argument; otherwise the arguments swap, so the second row becomes the base even if neither
     * is in-house. The base object is changed in place and returned.
     */
    private RoomStatus mergeRoomData(RoomStatus inhouseRoomStatus, RoomStatus roomStatus) {
        if ("INHOUSE".equalsIgnoreCase(inhouseRoomStatus.getReservationStatus())) {
            // inhouse room details are on top by default
        } else {
            RoomStatus tempRoomStatus = inhouseRoomStatus;
            inhouseRoomStatus = roomStatus;
            roomStatus = tempRoomStatus;
        }

        // Get data from second RoomStatus
        inhouseRoomStatus.setPreregister(roomStatus.getPreregister());
        // Arrival, cleaning and turndown fields always come from the other row, even when they are
        // null there.
        inhouseRoomStatus.setPrebook(roomStatus.getPrebook());
        inhouseRoomStatus.setNextArrivalTime(roomStatus.getNextArrivalTime());
        inhouseRoomStatus.setNextArrivalDate(roomStatus.getNextArrivalDate());
        inhouseRoomStatus.setNextArrivalDateDesc(roomStatus.getNextArrivalDateDesc());
        inhouseRoomStatus.setCleaningTime(roomStatus.getCleaningTime());
        inhouseRoomStatus.setTurndownTime(roomStatus.getTurndownTime());

        // Names are copied only into a blank base name, so an in-house guest's name is never
        // replaced.
        if (roomStatus.getLastName() != null && !roomStatus.getLastName().isEmpty() &&
                (inhouseRoomStatus.getLastName() == null || inhouseRoomStatus.getLastName().isEmpty())) {
            inhouseRoomStatus.setLastName(roomStatus.getLastName());
        }
        if (roomStatus.getFirstName() != null && !roomStatus.getFirstName().isEmpty() &&
                (inhouseRoomStatus.getFirstName() == null || inhouseRoomStatus.getFirstName().isEmpty())) {
            inhouseRoomStatus.setFirstName(roomStatus.getFirstName());
        }

        // Flags are only turned on: a true value on either row ends up true, and a false value
        // never clears the base.
        if(roomStatus.getVip()) {
            inhouseRoomStatus.setVip(roomStatus.getVip());
        }
        if(roomStatus.getRewards()) {
            inhouseRoomStatus.setRewards(roomStatus.getRewards());
        }
        if(roomStatus.getLoyalty()) {
            inhouseRoomStatus.setLoyalty(roomStatus.getLoyalty());
        }
        if(roomStatus.isScheduledRoomMove()) {
            inhouseRoomStatus.setScheduledRoomMove(roomStatus.isScheduledRoomMove());
        }

        return inhouseRoomStatus;
    }

    /**
     * Each preference row gives one GuestPreference; rows keep grid order, which later becomes the
     * order within each stay.
     */
    private List<GuestPreference> populateGuestPreferenceList(GridData gridData) {
        List<GuestPreference> guestPreferenceList = new ArrayList<GuestPreference>();

        for (int index = 0; index < gridData.fieldValues.size(); index++) {

            GuestPreference guestPreference = new GuestPreference();
            guestPreference.setReservationStayId(gridData.getFieldAsString("reservationstayid", index));

            String preferenceDesc = gridData.getFieldAsString("preferencedesc", index);
            String descriptionDesc = gridData.getFieldAsString("descriptordesc", index);
            String descriptordetails = gridData.getFieldAsString("descriptordetails", index);

            // The descriptor description falls back to the descriptor code; if both are blank, the
            // text is the preference description alone, otherwise "P - D".
            if (GenericUtility.isStringBlank(descriptionDesc)) {
                descriptionDesc = gridData.getFieldAsString("descriptorcode", index);
            }
            if (!GenericUtility.isStringBlank(descriptionDesc)) {
                preferenceDesc += " - " + descriptionDesc;
            }

            guestPreference.setPreferenceDesc(preferenceDesc);
            guestPreference.setPrefDescDetails(descriptordetails);
            guestPreferenceList.add(guestPreference);
        }

        return guestPreferenceList;
    }

    /**
     * One Workorder per grid row, in grid order; the "minor" field is stored both as minor and
     * under the jobDesc name.
     */
    private List<Workorder> populateWorkOrderList(GridData gridData) {
        List<Workorder> workOrderList = new ArrayList<Workorder>();

        for (int index = 0; index < gridData.fieldValues.size(); index++) {
            String jobCode = gridData.getFieldAsString("code", index);
            String roomCode = gridData.getFieldAsString("roomcode", index);
            String jobReason = gridData.getFieldAsString("reason", index);
            String jobDesc = gridData.getFieldAsString("minor", index);
            String startDate = gridData.getFieldAsString("startdate", index);
            String plannedEndDate = gridData.getFieldAsString("plannedenddate", index);
            String minor_desc = gridData.getFieldAsString("workorderdesc", index);
            String jobAssignedTo = gridData.getFieldAsString("person", index);
            String urgWO = gridData.getFieldAsString("urgentworkorder", index);
            String roomStatus = gridData.getFieldAsString("roomstatus", index);

            Workorder workorder = new Workorder();
            workorder.setCode(jobCode);
            workorder.setWorkOrderDesc(minor_desc);
            // The status is set to "Active" for every row, whatever the server returns.
            workorder.setWorkOrderStatus("Active");
            workorder.setRoomCode(roomCode);
            workorder.setReason(jobReason);
            workorder.setMinor(jobDesc);
            workorder.setStartDate(startDate);
            workorder.setPlannedEndDate(plannedEndDate);
            workorder.setPerson(jobAssignedTo);
            workorder.setUrgentWorkOrder(urgWO);
            workorder.setRoomStatus(roomStatus);

            workOrderList.add(workorder);
        }

        return workOrderList;
    }

    /* Parse the service response and populate GuestPreference data */

    private List<RoomStatus> processGuestPreference(List<RoomStatus> roomList, List<GuestPreference> guestPreferenceList) {

        // Groups preferences by reservation stay id, keeping their order within each stay.
        HashMap<String, ArrayList<GuestPreference>> resStayIdVsGuestPreference =
                new HashMap<String, ArrayList<GuestPreference>>();

        ArrayList<GuestPreference> p = new ArrayList<GuestPreference>();

        for (int index = 0; index < guestPreferenceList.size(); index++) {

            GuestPreference guestPreference = guestPreferenceList.get(index);
            String preferenceDescription = guestPreference.getPreferenceDesc();

            String resStayId = guestPreference.getReservationStayId();
            ArrayList<GuestPreference> preferenceArr = null;

            if (resStayIdVsGuestPreference.get(resStayId) != null) {
                preferenceArr = resStayIdVsGuestPreference.get(resStayId);
            } else {
                preferenceArr = new ArrayList<GuestPreference>();
            }

            preferenceArr.add(guestPreference);

            resStayIdVsGuestPreference.put(resStayId, preferenceArr);
        }

        for (int i = 0; i < roomList.size(); i++) {

            RoomStatus room = roomList.get(i);
            // Rooms with a blank stay id keep whatever preferences they had; rooms whose stay id
            // has no preference get null.
            if (!GenericUtility.isStringBlank(room.getReservationStayId())) {
                room.setGuestPreferences(resStayIdVsGuestPreference.get(room.getReservationStayId()));
            }
        }

        return roomList;
    }

    /**
     * Copies the cleaning details onto every detail row, unless the cleaning ended before the
     * current hotel date, in which case the rows are returned unchanged.
     */
    private List<RoomStatus> processGetCleaningDetailsResult(List<RoomStatus> roomList, HashMap<String, String> getCleaningDetailsResult) {

        try {
            // A missing end time skips the date check; a parse failure is caught and ignored, so
            // the details are still applied.
            if (getCleaningDetailsResult.get("endCleaningActionTime") != null) {
                Date endDate = GenericUtility.ISODateStringToDate(getCleaningDetailsResult.get("endCleaningActionTime"), "DATE");
                Date hotelDate = GenericUtility.ISODateStringToDate(Utility.getSession().getLoginDetails().getHotelDate(), "DATE");

                if (hotelDate.after(endDate)) {
                    return roomList;
                }
            }
        } catch (Exception e) {

        }

        for (int index = 0; index < roomList.size(); index++) {
            RoomStatus room = roomList.get(index);

            room.setReference(getCleaningDetailsResult.get("reference"));
            room.setAttempts(getCleaningDetailsResult.get("attempts"));
            room.setStartRoomStatus(getCleaningDetailsResult.get("startRoomStatus"));
            room.setEndRoomStatus(getCleaningDetailsResult.get("endRoomStatus"));
            room.setAction(getCleaningDetailsResult.get("action"));
            room.setScheduledReturnTime(getCleaningDetailsResult.get("scheduledReturnTime"));
            room.setActionUpdateCount(getCleaningDetailsResult.get("actionUpdateCount"));
            room.setInterrupted(getCleaningDetailsResult.get("interrupted"));
            // An interrupted clean ("true" in any case) overrides the server's action with "I".
            if (room.interrupted.equalsIgnoreCase("true"))
                room.setAction("I");

            room.setStartCleaningActionTime(getCleaningDetailsResult.get("startCleaningActionTime"));
            room.setEndCleaningActionTime(getCleaningDetailsResult.get("endCleaningActionTime"));
        }

        if ((getCleaningDetailsResult.get("endRoomStatus") != null) && (getCleaningDetailsResult.get("endRoomStatus").equals("CLEAN"))) {
        }

        return roomList;
    }

    /**
     * Both lists read code values of one code type for the logged-in property, show the
     * description column, and preselect the current value of mRoomStatus, so the detail must be
     * loaded first.
     */
    @Override
    public LOVData getLOVDataSource(String lovName) {
        LOVData lovData = new LOVData();
        lovData.lovName = lovName;

        if (TXT_ROOM_STATUS.equals(lovName)) {
            lovData.lovTitle = "Status";
            lovData.lovGridName = "LVCODEVALUE2";
            lovData.lovUserFunction = "LVCODEVALUE2";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";
            // Code type HKRMST supplies the room status choices.
            lovData.queryParameters.addOptionalParameter("param.codetypevalue", "HKRMST", "text");
            lovData.queryParameters.addOptionalParameter("param.propertycode", Utility.getSession().getLoginDetails().getProperty(), "text");
            lovData.lovFields = "description;code";
            lovData.lovKeyField = "description";
            lovData.lovFieldsID = "description;codevalue";
            lovData.lovFieldsVisible = "+;-";
            lovData.lovShowClearButton = false;
            lovData.lovDefaultValuesList = new String[]{mRoomStatus.getStatusDesc()};

        } else if (TXT_HOUSEKEEPING_STATUS.equals(lovName)) {
            lovData.lovTitle = TXT_HOUSEKEEPING_STATUS;
            lovData.lovGridName = "LVCODEVALUE2";
            lovData.lovUserFunction = "LVCODEVALUE2";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";
            lovData.queryParameters.addOptionalParameter("param.codetypevalue", "HKSTAT", "text");
            lovData.queryParameters.addOptionalParameter("param.propertycode", Utility.getSession().getLoginDetails().getProperty(), "text");
            // The housekeeping status list leaves out OOS and MRH, so those values cannot be
            // picked here.
            lovData.queryParameters.addFilter("codevalue", "OOS", QueryParameterOperatorType.QueryParameterOperatorNotEqual);
            lovData.queryParameters.addFilter("codevalue", "MRH", QueryParameterOperatorType.QueryParameterOperatorNotEqual);
            lovData.lovFields = "description;code";
            lovData.lovKeyField = "description";
            lovData.lovFieldsID = "description;codevalue";
            lovData.lovFieldsVisible = "+;-";
            lovData.lovShowClearButton = false;
            lovData.lovDefaultValuesList = new String[]{mRoomStatus.getHouseKeepingStatusDesc()};
        }
        return lovData;
    }

    /**
     * First phase of a status update: the requested values are stored, then the current model is
     * fetched; the save happens in the GetModel reply.
     */
    public void updateRoomStatus(RoomStatus tempRoomStatus) {
        mTempSyncRoomStatus = tempRoomStatus;
        getRoomStatusWS(tempRoomStatus);

    }

    /**
     * Only code and property are sent; the reply is the server's current model, handled in the
     * GetModel branch.
     */
    private void getRoomStatusWS(RoomStatus updatedRoomStatus) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addField("code", updatedRoomStatus.getCode());
        parameters.addField("property", Utility.getSession().getLoginDetails().getProperty());

        query.delegate = this;
        query.getModel("RoomStatus", parameters);
    }

    private void syncRoomStatusWS(RoomStatus updatedRoomStatus) {
        Query query = new Query();
        query.delegate = this;
        // The priority is converted for the save: "1" becomes "true" and anything else, including
        // null, becomes "false". The object is changed before it is sent.
        updatedRoomStatus.setSendpriority("1".equals(updatedRoomStatus.getSendpriority()) ? "true" : "false");
        query.updateModel(updatedRoomStatus);
    }

    /**
     * Starts the occupied-to-vacant path by setting the property on the given status object,
     * storing it as the requested values, and fetching the model with the get flag set.
     */
    public void getRoomStatusWSForOccupiedToVacant(RoomStatus houseKeepingStatus) {
        mTempSyncRoomStatus = houseKeepingStatus;
        Query query = new Query();
        query.delegate = this;

        mTempSyncRoomStatus.setProperty(Utility.getSession().getLoginDetails().getProperty());

        getRoomStatusFlagForOccupiedToVacantPropertyParameter = true;
        getRoomStatusWS(mTempSyncRoomStatus);
    }

    /**
     * Saves the given model directly with the sync flag set, so the Sync reply bumps the update
     * count and shows Vacant; the priority is sent unchanged, unlike syncRoomStatusWS.
     */
    public void syncRoomStatusWSForOccupiedToVacant(RoomStatus updatedRoomStatus) {
        mTempSyncRoomStatus = updatedRoomStatus;
        syncRoomStatusFlagForOccupiedToVacantPropertyParameter = true;
        Query query = new Query();
        query.delegate = this;
        updatedRoomStatus.setProperty(Utility.getSession().getLoginDetails().getProperty());
        query.updateModel(updatedRoomStatus);
    }

    /**
     * Updates the first list row whose code equals roomCodeUpdated, storing the roomCode argument
     * as its status, then mirrors the change into the full list; nothing is sent to the server.
     */
    public void updateListViewStatus(String roomCodeUpdated, String roomCode, String roomStatusDesc, String doNotDisturb, String sendPriority) {
        if (mListGuestList == null)
            return;

        for (RoomStatus room : mListGuestList) {
            if (room.getCode().equals(roomCodeUpdated)) {
                room.setStatus(roomCode);
                room.setStatusDesc(roomStatusDesc);
                room.setDoNotDisturb(doNotDisturb);
                room.setSendpriority(sendPriority);
                break;
            }
        }

        refreshFullRoomList();
    }

    /**
     * Keys passed to notify; listeners read RESULT_DATA or MSG from the accompanying map depending
     * on the type.
     */
    public enum NotificationType {
        refreshList,
        ShowMsg,
        refreshDetail,
        updateSuccessful,
        refreshWorkorderSection,
        refreshPropertyMessageList,
        refreshHouseKeepingStatusForOccupiedToVacant
    }

    /**
     * Fetches the active codes of all the code types the session uses in one grid query, handled
     * under entity name BCGCCV.
     */
    private void callCodesWebService() {

        Query query = new Query();
        QueryParameters params = new QueryParameters();

        params.addFilter("codetypevalue", "'WOSTAT','HKRMST','HKSVTY','EMDEPT','HSKPA','HKSTAT','LOSTST','LOSTTY','VIP'", QueryParameterOperatorType.QueryParameterOperatorIn);
        params.addFilter("status", "ACTIVE", QueryParameterOperatorType.QueryParameterOperatorEqual);

        query.delegate = this;
        query.getGrid("BCGCCV", "BCGCCV", GridQueryType.GridQueryTypeList, 1000, 1, params, "");

    }

    /**
     * Stores the list of code types in the session; populateWOCodesData sorts each code into a
     * list by the position of its type in this list.
     */
    private void setSessionCodesCategory() {
        ArrayList<String> codesCategory = new ArrayList<String>();
        codesCategory.add(0, "WOSTAT");
        codesCategory.add(1, "HKRMST");
        codesCategory.add(2, "HKSVTY");
        codesCategory.add(3, "EMDEPT");
        codesCategory.add(4, "HSKPA");
        codesCategory.add(5, "HKSTAT");
        codesCategory.add(6, "LOSTST");
        codesCategory.add(6, "LOSTTY");
        codesCategory.add(7, "VIP");
        Utility.getSession().setCodesCategory(codesCategory);
    }

    /**
     * Builds the session lookups from the codes grid: code to description, description to code,
     * and one description list per code type.
     */
    private void populateWOCodesData(GridData gCCVData) {
        setSessionCodesCategory();
        // Session Codes based on the list of Codetype
        ArrayList<String> codesCategory = Utility.getSession().getCodesCategory();
        HashMap<String, String> getCodesVsDescription = new HashMap<String, String>();
        HashMap<String, String> getDescriptionVsCodes = new HashMap<String, String>();

        // Both maps and every list start with an empty entry, so a blank code resolves to a blank
        // description and each picker offers an empty choice.
        getCodesVsDescription.put("", "");
        getDescriptionVsCodes.put("", "");

        List<String> Workorderstatus = new ArrayList<String>();

        HashMap<String, List<String>> getWorkorderMinorCode = new HashMap<String, List<String>>();
        List<String> RoomStatus = new ArrayList<>();
        RoomStatus.add("");

        List<String> HKService = new ArrayList<>();
        HKService.add("");

        List<String> EmpDept = new ArrayList<>();
        EmpDept.add("");

        List<String> HKAttendant = new ArrayList<>();
        HKAttendant.add("");

        List<String> HKStaus = new ArrayList<>();
        HKStaus.add("");

        List<String> LObstatus = new ArrayList<>();
        LObstatus.add("");
        // A later row with the same code or the same description overwrites the earlier map entry.
        for (int index = 0; index < gCCVData.fieldValues.size(); index++) {
            String codeTypes = gCCVData.getFieldAsString("codetypevalue", index);
            String description = gCCVData.getFieldAsString("description", index);
            String codeValue = gCCVData.getFieldAsString("codevalue", index);

            getCodesVsDescription.put(codeValue, description);
            getDescriptionVsCodes.put(description, codeValue);

            // The position of the code type in the session category list picks the bucket; a type
            // not found gives -1 and the row only feeds the two maps.
            switch (codesCategory.indexOf(codeTypes)) {
                case 0:
                    Workorderstatus.add(description);
                    break;
                case 1:
                    RoomStatus.add(description);
                    break;
                case 2:
                    HKService.add(description);
                    break;
                case 3:
                    EmpDept.add(description);
                    break;
                case 4:
                    HKAttendant.add(description);
                    break;
                case 5:
                    HKStaus.add(description);
                    break;
                case 6:
                    LObstatus.add(description);
                    break;
                default:
                    break;
            }
        }

        // The code map is keyed by the first seven category names, each paired with the list built
        // for that position.
        HashMap<String, List<String>> getCodesMap = new HashMap<String, List<String>>();
        getCodesMap.put(codesCategory.get(0), Workorderstatus);
        getCodesMap.put(codesCategory.get(1), RoomStatus);
        getCodesMap.put(codesCategory.get(2), HKService);
        getCodesMap.put(codesCategory.get(3), EmpDept);
        getCodesMap.put(codesCategory.get(4), HKAttendant);
        getCodesMap.put(codesCategory.get(5), HKStaus);
        getCodesMap.put(codesCategory.get(6), LObstatus);

        Utility.getSession().setCodesMap(getCodesMap);
        Utility.getSession().setCodesVsDescriptionMap(getCodesVsDescription);
        Utility.getSession().setDescriptionVsCodesMap(getDescriptionVsCodes);
    }

    /**
     * Stores empty lists under the same keys, so the session code map becomes non-null even
     * without codes; the two description maps are left as they were.
     */
    private void populateDefaultCodesData() {

        setSessionCodesCategory();
        // Session Codes based on the list of Codetype
        ArrayList<String> codesCategory = Utility.getSession().getCodesCategory();
        HashMap<String, List<String>> getCodesMap = new HashMap<String, List<String>>();
        getCodesMap.put(codesCategory.get(0), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(1), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(2), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(3), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(4), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(5), new ArrayList<String>());
        getCodesMap.put(codesCategory.get(6), new ArrayList<String>());
        Utility.getSession().setCodesMap(getCodesMap);

    }

    /**
     * Only messages flagged for mobile apps are returned; each one gets new and read markers from
     * per-user preferences on the device.
     */
    private List<PropertyMessage> populatePropertyMessageList(GridData gridData) {
        List<PropertyMessage> messageList = new ArrayList<PropertyMessage>();
        for (int index = 0; index < gridData.fieldValues.size(); index++) {
            PropertyMessage propertyMessage = new PropertyMessage();

            propertyMessage.setStartDate(gridData.getFieldAsString("startdate", index));
            propertyMessage.setEnddate(gridData.getFieldAsString("enddate", index));
            propertyMessage.setMessageID(gridData.getFieldAsString("pagetitle", index));
            propertyMessage.setTopic(gridData.getFieldAsString("msgtopic", index));
            // Boolean flags are "+" for true; any other text is false.
            propertyMessage.setAvilable(gridData.getFieldAsString("isavailmsg", index).equals("+"));
            propertyMessage.setEventCalender(gridData.getFieldAsString("iseventcalender", index).equals("+"));
            propertyMessage.setUrgent(gridData.getFieldAsString("urgent", index).equals("+"));
            propertyMessage.setShowOnBanner(gridData.getFieldAsString("showonbanner", index).equals("+"));
            propertyMessage.setDepartment(gridData.getFieldAsString("department", index));
            propertyMessage.setDepartmentDesc(gridData.getFieldAsString("department_display", index));
            propertyMessage.setShowOnMobileApps(gridData.getFieldAsString("showonmobileapps", index).equals("+"));
            propertyMessage.setMessage(gridData.getFieldAsString("messagedetails", index));


            // Cache query

            boolean isMessageIdNew = getPropertyMessageIdIsNEW(Utility.getSharedContext(), propertyMessage.getMessageID());
            // A message is new when its page title is not yet in the stored seen list.
            if (isMessageIdNew) {
                propertyMessage.setNew(true);
            } else {
                propertyMessage.setNew(false);
            }

            // Cache query

            boolean hasReadByUser = getPropertyMessageUserHasRead(Utility.getSharedContext(), propertyMessage.getMessageID());
            if (hasReadByUser) {
                propertyMessage.setMessageStatusRead(true);
            } else {
                propertyMessage.setMessageStatusRead(false);
            }

            // Messages not flagged for mobile apps are still parsed and checked, then dropped.
            if (propertyMessage.getShowOnMobileApps() == true) {
                messageList.add(propertyMessage);
            }
        }
        return messageList;
    }

    /**
     * The preferences file and its key share one name per property and user. The stored value is
     * ':'-joined, and only a whole entry counts as seen.
     */
    private Boolean getPropertyMessageIdIsNEW(Context context, String messageId) {
        // The preferences file and the key both include the property and user code, so each user
        // on the device keeps a separate list.
        String QueryPrefKey = "PREF_PROPERTY_Message_isNewForUser" + Utility.getSession().getLoginDetails().getProperty() + "_" +
                Utility.getSession().getLoginDetails().getUserCode();

        SharedPreferences sharedPref = context.getSharedPreferences(QueryPrefKey, Context.MODE_PRIVATE);
        String val = sharedPref.getString(QueryPrefKey, "not found");

        // For example, a stored ":12:34" becomes ":12:34:", which contains ":34:", so message 34
        // is not new. The default "not found" contains no such entry, so every message counts as
        // new until something is stored.
        if ((val + ":").contains(":" + messageId + ":")) {
            return false;
        }
        return true;
    }

    private Boolean getPropertyMessageUserHasRead(Context context, String messageId) {
        // Same key scheme as the new-message check, under a separate name that records read
        // messages.
        String QueryPrefKey = "PREF_PROPERTY_Message_hasReadByUser" + Utility.getSession().getLoginDetails().getProperty() + "_" +
                Utility.getSession().getLoginDetails().getUserCode();

        SharedPreferences sharedPref = context.getSharedPreferences(QueryPrefKey, Context.MODE_PRIVATE);
        String val = sharedPref.getString(QueryPrefKey, "not found");

        // The same whole-entry match as above, with the result reversed: found means read, and a
        // missing value means unread.
        if ((val + ":").contains(":" + messageId + ":")) {
            return true;
        }
        return false;
    }


}
