/*
 * Fetches location-tracking records from the EAM grid service and turns each reply into a
 * notification for listeners. Each request method builds a QueryParameters set, names this
 * controller as delegate of a connected-mode EAMQuery and asks for one grid. The reply arrives
 * later in QueryOnComplete, which routes on the entity name. BCLBSUSER serves both nearby-user
 * requests, so the request methods leave _calledMethod and _selectedUser behind for the callback
 * to read, and the most recent request decides how any reply is labelled. Parsed rows are sorted
 * by date and then either reduced to one latest row per user or merged into stays at one spot.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.google.android.gms.maps.model.LatLng;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class LocationServicesDataController extends EAMBaseController implements EAMQueryEventHandler
{

    public enum NotificationType
    {
        GetUserLogList,
        GetUsersNearAUsers,
        GetUsersNearALocation,
        GetUserLogForDate,
        Failure
    }
    /**
     * Returned by getRecordData; this class only initialises it to null.
     */
    public R5LBSDATA mRecordValue = null;
    /**
     * User whose rows processUsersData picks out and places first; null for location requests, so
     * no row with a non-null LBS_USER matches as main user.
     */
    private String _selectedUser;
    /**
     * Name of the last request method, read in QueryOnComplete to choose between the two
     * notification types for BCLBSUSER replies; the log requests set it empty.
     */
    private String _calledMethod;


    /**
     * Requests the BCLBSLIST grid with only a fixed date parameter; the reply's grid data is
     * forwarded unparsed as GetUserLogList.
     */
    public void getUserLogList() {
        _calledMethod = "";
        QueryParameters params = new QueryParameters();
        params.addOptionalParameter("parameter.date", "01/01/1900", "DATE");
        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.getGrid("BCLBSLIST","",  GridQueryType.GridQueryTypeList, 1000, 1, params, "");
    }

    /**
     * Requests BCLBSLOG rows for one user and date; the reply is parsed, ordered by date and
     * collapsed into stays by sortData before GetUserLogForDate is sent.
     */
    public void getUserLog(String user, String date) {
        _calledMethod = "";
        QueryParameters params = new QueryParameters();
        params.addOptionalParameter("parameter.user", user, "STRING");
        params.addOptionalParameter("parameter.date", date, "DATE");

        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.getGrid("BCLBSLOG","",  GridQueryType.GridQueryTypeList, 1000, 1, params, "");
    }

    /**
     * Requests the BCLBSUSER grid with no parameters, remembering the chosen user so the reply can
     * put that user's latest row first.
     */
    public void getUsersAndLocationsNearUser(String user) {
        _selectedUser = user;
        _calledMethod = "getUsersAndLocationsNearUser";

        QueryParameters params = new QueryParameters();

        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.getGrid("BCLBSUSER","BCLBSUSER",  GridQueryType.GridQueryTypeList, 1000, 1, params, "");
    }


    /**
     * Clears the selected user so no row is treated as the main user, and records this method's
     * name so the BCLBSUSER reply is announced as GetUsersNearALocation.
     */
    public void getUsersAndLocationsNearALocation(LatLng location) {

        _selectedUser = null;
        _calledMethod = "getUsersAndLocationsNearALocation";

        QueryParameters params = new QueryParameters();



        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.getGrid("BCLBSUSER","BCLBSUSER",  GridQueryType.GridQueryTypeList, 1000, 1, params, "");
    }

    /**
     * Runs when an issued query answers. Successful replies are dispatched on entityName, and each
     * listener map carries its payload under DATA; failures send the fault under the key fault. A
     * reply of another response type still yields Failure when it carries a fault, and otherwise
     * nothing is notified.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response)
    {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess)
        {
            if(response.entityName.equals("BCLBSLIST"))
            {
                HashMap<String,Object> userInfo = new HashMap<String,Object>();
                userInfo.put("DATA", response.gridData);
                notify(userInfo,NotificationType.GetUserLogList);
            }
            else if(response.entityName.equals("BCLBSUSER"))
            {
                ArrayList<R5LBSDATA> data = parseResponse(response.gridData);
                // Starting at GetUsersNearAUsers means any other _calledMethod value, including
                // the empty string left by the log requests, still produces a notification.
                NotificationType notifyType = NotificationType.GetUsersNearAUsers;
                if(_calledMethod.equals("getUsersAndLocationsNearUser")) {
                    notifyType = NotificationType.GetUsersNearAUsers;
                } else if(_calledMethod.equals("getUsersAndLocationsNearALocation")) {
                    notifyType = NotificationType.GetUsersNearALocation;
                }

                // Passing true keeps other users only when their latest row is recent; see
                // processUsersData.
                data = processUsersData(data, true);

                HashMap<String,Object> userInfo = new HashMap<String,Object>();
                userInfo.put("DATA", data);
                notify(userInfo, notifyType);

            }
            else if(response.entityName.equals("BCLBSLOG"))
            {
                ArrayList<R5LBSDATA> data = parseResponse(response.gridData);
                data = sortData(data);

                HashMap<String,Object> userInfo = new HashMap<String,Object>();
                userInfo.put("DATA", data);
                notify(userInfo, NotificationType.GetUserLogForDate);
            }
        } else if (response.responseType == QueryResponseType.QueryResponseTypeFailure) {

            HashMap<String, Object> userInfo = new HashMap<String,Object>();
            userInfo.put("fault", response.fault);
            notify(userInfo, NotificationType.Failure);

        } else if ((response != null) && (response.fault != null)) {

            HashMap<String, Object> userInfo = new HashMap<String,Object>();
            userInfo.put("fault", response.fault);
            notify(userInfo, NotificationType.Failure);

        }
    }

    /**
     * Copies every grid row into an R5LBSDATA, reading latitude and longitude as numbers cast to
     * Double, then sorts the list ascending by LBS_DATE. The tie handling in processUsersData and
     * the run detection in sortData both depend on this date order.
     */
    private ArrayList<R5LBSDATA> parseResponse(EAMGridData gridData) {
        ArrayList<R5LBSDATA> data = new ArrayList<R5LBSDATA>();

        for(int i=0; i<gridData.fieldValues.size(); i++) {

            R5LBSDATA o = new R5LBSDATA();
             o.LBS_CREATED_BY = gridData.getFieldAsString("LBS_CREATED_BY",i);
             o.LBS_DATE = gridData.getFieldAsDate("LBS_DATE",i);
             o.LBS_DEVICEID = gridData.getFieldAsString("LBS_DEVICEID",i);
             o.LBS_EMPLOYEE = gridData.getFieldAsString("LBS_EMPLOYEE",i);
             o.LBS_EVENT = gridData.getFieldAsString("LBS_EVENT",i);
             o.LBS_EVENT_ORG = gridData.getFieldAsString("LBS_EVENT_ORG",i);
             o.LBS_EVENT_START = gridData.getFieldAsDate("LBS_EVENT_START",i);
             o.LBS_EVENT_STOP = gridData.getFieldAsDate("LBS_EVENT_STOP",i);
             o.LBS_LATITUDE = (Double)gridData.getFieldAsNumber("LBS_LATITUDE", i);
             o.LBS_LONGITUDE = (Double)gridData.getFieldAsNumber("LBS_LONGITUDE",i);
             o.LBS_OBJECT = gridData.getFieldAsString("LBS_OBJECT",i);
             o.LBS_OBJECT_ORG = gridData.getFieldAsString("LBS_OBJECT_ORG",i);
             o.LBS_USER = gridData.getFieldAsString("LBS_USER",i);
            data.add(o);
        }

        //Sort it
        Collections.sort(data, new Comparator<R5LBSDATA>() {
            @Override
            public int compare(R5LBSDATA stock1, R5LBSDATA stock2) {
                // Requires every row to have an LBS_DATE; a null date throws NullPointerException
                // here.
                return stock1.LBS_DATE.compareTo(stock2.LBS_DATE);
            }
        });


        return data;
    }

    /**
     * Reduces rows to the selected user's latest row, placed first, followed by the latest row of
     * each other user. Because ties count as newer and the input is date-sorted, the last row seen
     * for a user wins. Each row that becomes the main user's current pick gets LBS_SELECTED_USER
     * set to true.
     */
    private ArrayList<R5LBSDATA> processUsersData(ArrayList<R5LBSDATA> data, boolean includeOnlyRecent) {

        R5LBSDATA mainUserTmp = null;
        ArrayList<R5LBSDATA> tmpData = new ArrayList<R5LBSDATA>();
        for(int i=0; i<data.size(); i++ ) {
            R5LBSDATA imprtObj = data.get(i);


            //Main user
            if(imprtObj.LBS_USER.equals(_selectedUser)) {

                if(mainUserTmp == null) {
                    mainUserTmp = imprtObj;
                    imprtObj.LBS_SELECTED_USER = true;
                } else {
                    //Incase if we have more then one record for the main users, keep the latest
                    if( imprtObj.LBS_DATE.compareTo(mainUserTmp.LBS_DATE) > 0 || imprtObj.LBS_DATE.compareTo(mainUserTmp.LBS_DATE) == 0) {
                        mainUserTmp = imprtObj;
                        imprtObj.LBS_SELECTED_USER = true;
                    }
                }

            } else {

                // Searches the users kept so far. A known user has its entry replaced in place
                // when this row is as new or newer, so the list keeps first-seen order.
                boolean addToTmp = true;
                for(int j = 0; j<tmpData.size(); j++) {
                    R5LBSDATA tmpDataObj = tmpData.get(j);

                    if(imprtObj.LBS_USER.equals(tmpDataObj.LBS_USER)) {
                        if(imprtObj.LBS_DATE.compareTo(tmpDataObj.LBS_DATE) > 0 || imprtObj.LBS_DATE.compareTo(tmpDataObj.LBS_DATE) == 0) {
                            tmpData.set(j, imprtObj);
                        }

                        addToTmp = false;
                    }

                }

                if(addToTmp) {
                    tmpData.add(imprtObj);
                }

            }

        }


        //Create the return value
        ArrayList<R5LBSDATA> returArrayList = new ArrayList<R5LBSDATA>();


        //Main user
        if(mainUserTmp != null) {
            returArrayList.add(mainUserTmp);
        }


        //Iterate through the rest of the values and include / exclude the data
        for(int j = 0; j<tmpData.size(); j++) {
            R5LBSDATA tmpDataObj = tmpData.get(j);

            // With includeOnlyRecent false, no other user's row is added, leaving at most the main
            // user's row.
            if(includeOnlyRecent) {
                Date now = new Date();
                Date aDate = tmpDataObj.LBS_DATE;

                long diff = now.getTime() - aDate.getTime();
                long diffSeconds = diff / 1000;

                // only records from the last 42 hours
                if (diffSeconds < (42 * 60 * 60)) {
                    returArrayList.add(tmpDataObj);
                }
            }
        }


        return returArrayList;
    }

    /**
     * Collapses each run of consecutive rows with the same latitude, longitude and event into the
     * run's first row. LBS_MINUTES_AT_LOCATION records the whole minutes between the first and
     * last row of the run. Empty events are set to empty strings first so that they compare equal.
     */
    private ArrayList<R5LBSDATA> sortData(ArrayList<R5LBSDATA> data) {

        ArrayList<R5LBSDATA> tmpData = new ArrayList<R5LBSDATA>();

        for (int i = 0; i < data.size(); i++) {
            R5LBSDATA imprtObj = data.get(i);

            if(EAMGenericUtility.isEmptyString(imprtObj.LBS_EVENT)) {
                imprtObj.LBS_EVENT = "";
            }

            int timeSpent = 0;

            // Advancing i with j makes the outer loop resume after the last row merged into this
            // run. Example: rows at 10:00, 10:05 and 10:12 at one spot give 720 seconds, stored as
            // 12 minutes, and the next run starts with the fourth row.
            for(int j=i+1; j<data.size(); j++, i++) {
                R5LBSDATA nextObj = data.get(j);
                if(EAMGenericUtility.isEmptyString(nextObj.LBS_EVENT)) {
                    nextObj.LBS_EVENT = "";
                }
                if(imprtObj.LBS_LATITUDE == nextObj.LBS_LATITUDE &&
                imprtObj.LBS_LONGITUDE == nextObj.LBS_LONGITUDE &&
                imprtObj.LBS_EVENT.equals(nextObj.LBS_EVENT)) {
                    timeSpent = (int)(nextObj.LBS_DATE.getTime() - imprtObj.LBS_DATE.getTime())/1000;
                } else {
                    break;
                }
            }

            // Integer division drops leftover seconds; a run of a single row stays at 0.
            timeSpent = timeSpent/60;
            imprtObj.LBS_MINUTES_AT_LOCATION = timeSpent;
            tmpData.add(imprtObj);
        }

        return tmpData;
    }

    /**
     * Overrides the base controller's hook by returning mRecordValue.
     */
    @Override
    public RecordData getRecordData()
    {
        return this.mRecordValue ;
    }

}
