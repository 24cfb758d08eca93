/*
 * Loads, creates and updates work orders for a room and supplies the reason list used on the
 * work-order screen. Each public request method makes a new Query with this controller as
 * delegate. All replies arrive in QueryOnComplete, which tells them apart by request type and
 * entity name and turns each into a notification. Listeners get refreshDetail for a loaded order
 * or for the default template, updateSuccessful after an update, addSuccessful after an add, and
 * ShowMsg on failure. getLOVDataSource describes the grid that backs the reason picker.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.Workorder;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.HashMap;

public class WorkOrderDetailsController extends HMSBaseController implements QueryEventHandler {

    public static final String TXT_WO_REASON = "Work Order Reason";
    /**
     * Preselected value for the reason picker; getLOVDataSource reads it on each call, and null
     * becomes "".
     */
    public String default_LOV_WO_Reason = "";

    public enum NotificationType {
        ShowMsg, refreshDetail, updateSuccessful, addSuccessful
    }

    /**
     * Public wrappers that only forward to the private request builders.
     */
    public void getWorkOrderDetails(String roomNo) {
        getWorkOrderDetail(roomNo);
    }

    public void getWorkOrderDefaultDetails() {
        getWorkOrderDefaultDetail();
    }

    /**
     * Requests the Workorder model for the given room code within the login property.
     */
    private void getWorkOrderDetail(String code) {

        Query objQuery = new Query();

        QueryParameters queryParams = new QueryParameters();
        queryParams.addField("code", code);
        queryParams.addField("property", Utility.getSession().getLoginDetails().getProperty());
        objQuery.delegate = this;
        objQuery.getModel("Workorder", queryParams);
    }

    @Override
    public void QueryOnComplete(QueryResponse response) {

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            // refreshDetail is used for both a loaded order and the default template; listeners
            // tell them apart by the "wodetail" or "defaultWodetail" key.
            if (response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
                if (response.entityName.equals("Workorder")) {
                    HashMap<String, Object> hashObj = new HashMap<String, Object>();
                    hashObj.put("wodetail", getWorkOrderObjectFrom(response));
                    notify(hashObj, NotificationType.refreshDetail);
                }
            } else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
                if (response.entityName.equals("Workorder")) {
                    HashMap<String, Object> hashObj = new HashMap<String, Object>();
                    // An update reply carries no payload, so listeners get an empty map.
                    notify(hashObj, NotificationType.updateSuccessful);
                }
            } else if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
                if (response.entityName.equals("Workorder")) {
                    // The server's first result is passed on as the notification map itself, so
                    // its keys reach listeners unchanged.
                    HashMap<String, Object> hashObj = (HashMap<String, Object>) response.data.get(0);
                    notify(hashObj, NotificationType.addSuccessful);
                }
            } else if (response.requestType == QueryRequestType.QueryRequestTypeRunRequest) {
                if (response.entityName.equals("GetDefaultWorkorder")) {
                    HashMap<String, Object> hashObj = new HashMap<String, Object>();
                    hashObj.put("defaultWodetail", response.data.get(0));
                    notify(hashObj, NotificationType.refreshDetail);
                }

            }
        } else {

            // A fault code means the server's fault text is shown; otherwise the generic
            // connection-error string is used.
            if (response != null && response.faultCode != null) {
                HashMap<String, Object> hashObj = new HashMap<String, Object>();
                hashObj.put("MSG", response.fault);
                notify(hashObj, NotificationType.ShowMsg);
            } else {
                HashMap<String, Object> hashObj = new HashMap<String, Object>();
                hashObj.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
                notify(hashObj, NotificationType.ShowMsg);
            }

        }


    }

    /**
     * Returns the first data item of the reply cast to Workorder.
     */
    private Workorder getWorkOrderObjectFrom(QueryResponse resposne) {

        Workorder woDetail = null;
        woDetail = (Workorder) resposne.data.get(0);

        return woDetail;
    }

    /**
     * Builds the picker description for a list name; only TXT_WO_REASON is filled in, and any
     * other name returns a LOVData with just lovName set.
     */
    @Override
    public LOVData getLOVDataSource(String lovName) {

        LOVData ld = new LOVData();
        ld.lovName = lovName;

        if (TXT_WO_REASON.equals(lovName)) {
            ld.lovTitle = Utility.getString(R.string.str_reason);
            ld.lovGridName = "LVREASONS";
            ld.lovUserFunction = "LVREASONS";
            ld.lovGridType = "LOV";
            // Filters the LVREASONS grid to the login property.
            ld.queryParameters.addOptionalParameter("control.property", Utility.getSession().getLoginDetails().getProperty(), "text");

            ld.lovFields = "Code;Description";
            ld.lovKeyField = "Code";
            ld.lovFieldsID = "reasoncode;reasoncodedesc;outofinventory;categorycode";
            ld.lovFieldsVisible = "+;+;-";
            ld.lovShowClearButton = true;
            ld.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(default_LOV_WO_Reason)};

        }
        return ld;
    }

    /**
     * Sends the edited order as a model update; success comes back as updateSuccessful.
     */
    public void syncWorkorderWS(Workorder mWoObject) {
        Query objQuery = new Query();
        objQuery.delegate = this;
        objQuery.updateModel(mWoObject);
    }

    /**
     * Sends a new order as a model add; success comes back as addSuccessful with the server's
     * first result.
     */
    public void addWorkorderWS(Workorder mWoObject) {
        Query objQuery = new Query();
        objQuery.delegate = this;
        objQuery.addModel(mWoObject);
    }

    /**
     * Runs the GetDefaultWorkorder service for the login property; its first result is sent as
     * "defaultWodetail".
     */
    private void getWorkOrderDefaultDetail() {

        Query objQuery = new Query();

        QueryParameters queryParams = new QueryParameters();
        queryParams.addField("property", Utility.getSession().getLoginDetails().getProperty());
        objQuery.delegate = this;
        objQuery.runRequest("GetDefaultWorkorder", queryParams);
    }

}
