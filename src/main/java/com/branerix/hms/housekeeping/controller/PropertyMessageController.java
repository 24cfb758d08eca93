/*
 * Loads the property's broadcast messages from the server and turns them into PropertyMessage
 * objects for the screen. getPropertyMessages starts a grid query with this controller as
 * delegate, QueryOnComplete receives the rows, and populatePropertyMessageList builds the list and
 * sends it to listeners as refreshList. For each message the builder checks three per-device
 * records kept in SharedPreferences, all scoped to the logged-in property and user: IDs already
 * seen (to flag new ones), IDs marked as read, and a JSON map of last-known update times (to flag
 * updated ones). A failed query is sent to listeners as a ShowMsg notification instead.
 */
package com.branerix.hms.housekeeping.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyMessageController extends HMSBaseController implements QueryEventHandler {

    /**
     * Placeholder returned when a stored ID list does not exist yet; it becomes the first segment
     * of the colon-joined list, so a list reads like "not found:101:205".
     */
    public static final String TXT_NOT_FOUND = "not found";

    public static final String TXT_LF_CATEGORY = "Category";

    public enum NotificationType {
        ShowMsg, refreshList, addSuccessful, refreshDetail, updateSuccessful
    }

    /**
     * Starts an asynchronous grid request; the result comes back through QueryOnComplete, not as a
     * return value.
     */
    public void getPropertyMessages() {

        Query objQuery = new Query();

        QueryParameters queryParams = new QueryParameters();
        Date date = new Date();
        // The milliseconds part is written as the literal ".000", so the sent time always has zero
        // milliseconds.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
        String sysdate = sdf.format(date);

        queryParams.addOptionalParameter("parameter.property", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        // Both the property and org parameters take the login's property code.
        queryParams.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
        queryParams.addOptionalParameter("parameter.sysdate", sysdate, "STRING");
        // The delegate must be set before getGrid so the response is routed to this controller's
        // QueryOnComplete.
        objQuery.delegate = this;
        objQuery.getGrid("BCORGS_PMS", "BCORGS_PMS", GridQueryType.GridQueryTypeList, 200, 1, queryParams, "");
    }


    @Override
    public void QueryOnComplete(QueryResponse response) {

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.entityName.equals("BCORGS_PMS")) {
                // Only the BCORGS_PMS grid is handled here; other successful entity names produce
                // no notification.
                List<PropertyMessage> data = populatePropertyMessageList(response.gridData);
                HashMap<String, Object> hashObj = new HashMap<String, Object>();
                hashObj.put("RESULT_DATA", data);
                notify(hashObj, NotificationType.refreshList);


            }
        } else {

            // With a fault code the server's fault text is shown; otherwise a generic
            // connection-error string from resources is used.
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
     * Builds one PropertyMessage per grid row, reading columns by name and treating "+" as true
     * for the flag columns. The preference lookups and writes below run for every row, even for
     * rows later dropped because they are not meant for mobile apps.
     */
    private List<PropertyMessage> populatePropertyMessageList(GridData response) {

        List<PropertyMessage> pmList = new ArrayList<>();

        PropertyMessage pm;

        for (int i = 0; i < response.fieldValues.size(); i++) {
            pm = new PropertyMessage();
            pm.setStartDate(response.getFieldAsString("startdate", i));
            pm.setEnddate(response.getFieldAsString("enddate", i));
            pm.setMessageID(response.getFieldAsString("pagetitle", i));
            pm.setTopic(response.getFieldAsString("msgtopic", i));
            pm.setAvilable(response.getFieldAsString("isavailmsg", i).equals("+"));
            pm.setEventCalender(response.getFieldAsString("iseventcalender", i).equals("+"));
            pm.setUrgent(response.getFieldAsString("urgent", i).equals("+"));
            pm.setShowOnBanner(response.getFieldAsString("showonbanner", i).equals("+"));
            pm.setDepartment(response.getFieldAsString("department", i));
            pm.setDepartmentDesc(response.getFieldAsString("department_display", i));
            pm.setShowOnMobileApps(response.getFieldAsString("showonmobileapps", i).equals("+"));
            pm.setMessage(response.getFieldAsString("messagedetails", i));
            pm.setPropertyMessageUpdatedDate(response.getFieldAsString("updated", i));
            // Order matters: the "new" check runs before the ID is stored, so a message is flagged
            // new on the first load that sees it and not new on every later load.
            if (getPropertyMessageIdIsNEW(Utility.getSharedContext(), pm.getMessageID())) {
                pm.setNew(true);
                storePropertyMessageIdForNewMessage(Utility.getSharedContext(), pm.getMessageID());
            } else pm.setNew(false);
            // The read list is only read in this file; an ID counts as read once it appears in
            // that stored list.
            if (getPropertyMessageUserHasRead(Utility.getSharedContext(), pm.getMessageID()))
                pm.setMessageStatusRead(true);
            else pm.setMessageStatusRead(false);
            // Any failure in the update check is printed and skipped, leaving the row's updated
            // flag at whatever the model defaults to.
            try {
                if (getIfPropertyMessageHasUpdated(Utility.getSharedContext(), pm.getMessageID(), pm.getPropertyMessageUpdatedDate()))
                    pm.setUpdated(true);
                else pm.setUpdated(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only rows whose showonmobileapps column is "+" reach the returned list.
            if (pm.getShowOnMobileApps()) pmList.add(pm);

        }

        return pmList;
    }


    /**
     * Appends the ID to the colon-joined "seen" list held in a preferences file whose name and key
     * are both built from property and user code. Example: stored "not found:101", ID "205" gives
     * "not found:101:205"; calling again with "205" leaves the string unchanged but still writes
     * it.
     */
    private void storePropertyMessageIdForNewMessage(Context cntx, String MessageID) {

        String keyForMsgContent = "PREF_PROPERTY_Message_isNewForUser" + Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        SharedPreferences sharedpreferences = cntx.getSharedPreferences(keyForMsgContent, Context.MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sharedpreferences.edit();

        String listOfMessageIDs = sharedpreferences.getString(keyForMsgContent, TXT_NOT_FOUND);
        // Adding a trailing ":" and wrapping the ID in colons matches whole IDs only: for "not
        // found:101:205", ID "20" is not found while "205" is.
        if (!(listOfMessageIDs + ":").contains(":" + MessageID + ":")) {
            listOfMessageIDs = listOfMessageIDs + ":" + MessageID;
        }
        sEditor.putString(keyForMsgContent, listOfMessageIDs);
        sEditor.commit();
    }

    /**
     * Returns true when the ID is absent from the seen list, using the same whole-ID colon match
     * as storePropertyMessageIdForNewMessage; an empty store holds only "not found", so every ID
     * is new.
     */
    private Boolean getPropertyMessageIdIsNEW(Context cntx, String MessageID) {

        String keyForMsgContent = "PREF_PROPERTY_Message_isNewForUser" + Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        SharedPreferences sharedpreferences = cntx.getSharedPreferences(keyForMsgContent, Context.MODE_PRIVATE);
        String listOfMessageIDs = sharedpreferences.getString(keyForMsgContent, TXT_NOT_FOUND);
        if ((listOfMessageIDs + ":").contains(":" + MessageID + ":")) {
            return false;
        } else return true;
    }

    /**
     * Same lookup as the "new" check but against the hasReadByUser list, and with the opposite
     * meaning: presence means read.
     */
    private Boolean getPropertyMessageUserHasRead(Context cntx, String MessageID) {

        String keyForMsgContent = "PREF_PROPERTY_Message_hasReadByUser" + Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        SharedPreferences sharedpreferences = cntx.getSharedPreferences(keyForMsgContent, Context.MODE_PRIVATE);
        String listOfMessageIDs = sharedpreferences.getString(keyForMsgContent, TXT_NOT_FOUND);
        if ((listOfMessageIDs + ":").contains(":" + MessageID + ":")) {
            return true;
        } else return false;
    }

    /**
     * Compares the server's update time for a message with the copy saved earlier in a JSON object
     * stored under the property_user key. The first time an ID is seen its server time is saved
     * and false is returned; later, true is returned only when the saved time parses as earlier
     * than the server time, and the newer time is then saved. Parse or JSON failures are printed
     * and give false.
     */
    private Boolean getIfPropertyMessageHasUpdated(Context cntx, String MessageID, String serverDate) throws JSONException {

        String pmKey = Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        String jsonSerializedMap;
        String prevDate = null;
        String containerName = "PREF_PROPERTY_Message_hasUpdated";
        Boolean result = false;
        SharedPreferences sharedPreferences = cntx.getSharedPreferences(containerName, Context.MODE_PRIVATE);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (sharedPreferences == null) {
                //add this message ID into SharedPreference as a new entry
                setPropertyMessageUpdatedDate(cntx, MessageID, serverDate);
                result = false;
            } else {
                // A missing entry falls back to an empty JSON object, so the loop below yields an
                // empty map.
                jsonSerializedMap = sharedPreferences.getString(pmKey, new JSONObject().toString());
                JSONObject jObject = new JSONObject(jsonSerializedMap);
                Iterator<?> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, jObject.get(key));
                }
                if (!map.containsKey(MessageID)) {
                    //the paticular message id is not in the sharedpereference, add it to prefered map
                    setPropertyMessageUpdatedDate(cntx, MessageID, serverDate);
                    result = false;
                } else {
                    prevDate = (String) map.get(MessageID);     //Getting previous modified date for the paticular message id from sharedpreference object
                    // The date comparison only runs on Android N or later; on older versions
                    // result stays false and nothing is saved for known IDs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        android.icu.text.SimpleDateFormat dateFormat = new android.icu.text.SimpleDateFormat("yyyy-MM-dd HH:mm:SSS");
                        Date dt1 = dateFormat.parse(serverDate);      //Message last modified date from Server (we received that date entry form PM-grid response)
                        Date dt2 = dateFormat.parse(prevDate);        //Older date in local SharedPreference file (which was updated during old grid sync)
                        // An equal or later saved time gives false and leaves the stored value
                        // untouched.
                        if (dt2.before(dt1)) {
                            setPropertyMessageUpdatedDate(cntx, MessageID, serverDate);          //Saving the latest server date in sharePreference
                            result = true;      //  This is true, if the PM response date is after than the one saved in shared pref
                        } else result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Read-modify-write of the JSON map: loads the existing entries, sets this ID to serverDate
     * (replacing any earlier value), and writes the whole map back as one string under the
     * property_user key.
     */
    private void setPropertyMessageUpdatedDate(Context cntx, String MessageID, String serverDate) {

        String key = Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        String jsonSerializedMap;
        String containerName = "PREF_PROPERTY_Message_hasUpdated";
        SharedPreferences sharedPreferences = cntx.getSharedPreferences(containerName, Context.MODE_PRIVATE);
        Map<String, Object> map = new HashMap<String, Object>();

        if (sharedPreferences != null) {
            Iterator<?> keys;
            try {
                jsonSerializedMap = sharedPreferences.getString(key, new JSONObject().toString());
                JSONObject jObject = new JSONObject(jsonSerializedMap);
                keys = jObject.keys();
                while (keys.hasNext()) {
                    String s = (String) keys.next();
                    map.put(s, jObject.get(s));
                }
                map.put(MessageID, serverDate);
                jsonSerializedMap = new JSONObject(map).toString();
                SharedPreferences.Editor sEditor = sharedPreferences.edit();
                sEditor.remove(key).apply();
                sEditor.putString(key, jsonSerializedMap);
                sEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
