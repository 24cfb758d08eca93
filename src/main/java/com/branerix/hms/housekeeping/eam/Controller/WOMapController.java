/*
 * Builds work-order map markers from a grid of events and answers map requests. setWOMarkers shows
 * progress and runs WOMarkerListTask. Off the UI thread, the task turns each row into a location
 * from latitude/longitude, x/y coordinates or a lookup by address name, and collects four parallel
 * lists. AddMarkers then hides progress, keeps the locations and work-order numbers, and notifies
 * observers. refreshMap needs a finished marker load first, because it searches those stored
 * lists.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WOMapController extends EAMBaseController {
    /**
     * Locations from the last marker load, in the same order as mWONums, so an index into one
     * matches the other.
     */
    private List<Address> mWOLatLons;

    private List<String> mWONums;

    public WOMapController() {
    }

    public void setWOMarkers(EAMGridData aData) {
        EAMUtility.currentActivity.showHideProgress(true);
        new WOMarkerListTask(EAMUtility.currentActivity).execute(aData);
    }

    /**
     * The four lists are filled in step: the entry at index i of each list belongs to the same
     * work order.
     */
    protected class WOMarkerListTask extends AsyncTask<EAMGridData, Void, String> {
        private final EAMBaseActivity activity;
        private List<Address> addrs;
        private List<String> strAddrs;
        private List<String> strWONums;
        private List<String> strWODescs;

        /**
         * The activity must be an EAMBaseActivity; the cast fails otherwise.
         */
        public WOMarkerListTask(Activity aActivity) {
            activity = (EAMBaseActivity) aActivity;
        }

        @Override
        protected String doInBackground(EAMGridData... params) {
            EAMGridData woGrid = params[0];

            addrs = new ArrayList<Address>();
            strAddrs = new ArrayList<String>();
            strWONums = new ArrayList<String>();
            strWODescs = new ArrayList<String>();
            try {
                for (int i = 0; i < woGrid.fieldValues.size(); i++) {
                    Address addr = null;
                    String eventAddr = woGrid.getFieldAsString("EVT_ADDRESS", i);

                    // The x coordinate goes into the latitude slot and the y coordinate into the
                    // longitude slot.
                    String evtY = woGrid.getFieldAsString("evt_xcoordinate", i);
                    String evtX = woGrid.getFieldAsString("evt_ycoordinate", i);

                    String evtLatitude = woGrid.getFieldAsString("EVT_LATITUDE", i);
                    String evtLongitude = woGrid.getFieldAsString("EVT_LONGITUDE", i);

                    // Latitude/longitude take precedence over the x/y coordinates
                    if (!EAMGenericUtility.isEmptyString(evtLatitude) || !EAMGenericUtility.isEmptyString(evtLongitude)) {
                        evtY = evtLatitude;
                        evtX = evtLongitude;
                    }

                    // Example: an empty latitude with longitude "12.5" still replaces both values,
                    // so evtY is empty, not a number, and the row falls to the address lookup.
                    if (EAMGenericUtility.isNumber(evtY) && EAMGenericUtility.isNumber(evtX)) {
                        double y = Double.parseDouble(evtY);
                        double x = Double.parseDouble(evtX);
                        // Rows whose coordinates are both zero are dropped and never fall back to
                        // the address lookup.
                        if (y != 0 || x != 0) {
                            addr = new Address(EAMGenericUtility.getDefaultLocale());
                            addr.setLatitude(y);
                            addr.setLongitude(x);
                            addrs.add(addr);
                            strAddrs.add(eventAddr);
                            strWONums.add(woGrid.getFieldAsString("EVT_CODE", i));
                            strWODescs.add(woGrid.getFieldAsString("EVT_DESC", i));
                        }
                    } else if (!EAMGenericUtility.isStringBlank(eventAddr) && !eventAddr.contains("anyType{}")) {
                        // No usable coordinates, look the address up by name
                        addr = EAMUtility.searchLocationByName(eventAddr);
                        // Whatever the lookup returned is added, so the four lists stay aligned.
                        addrs.add(addr);
                        strAddrs.add(eventAddr);
                        strWONums.add(woGrid.getFieldAsString("EVT_CODE", i));
                        strWODescs.add(woGrid.getFieldAsString("EVT_DESC", i));
                    }
                }
            } catch (Exception e) {
                // On a failure the rows read so far are kept; onPostExecute still runs and shows
                // them.
                activity.showHideProgress(false);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String text) {
            // Runs on the UI thread after the background loop.
            AddMarkers(addrs, strAddrs, strWONums, strWODescs);
        }

    }

    /**
     * Observers get the lists under the keys WOLatLons, WOAddrs, WONums and WODescs.
     */
    private void AddMarkers(List<Address> aAddrs, List<String> strAddrs, List<String> aWONums, List<String> aWODescs) {
        EAMUtility.currentActivity.showHideProgress(false);
        mWOLatLons = aAddrs;
        mWONums = aWONums;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("WOLatLons", aAddrs);
        hashMap.put("WOAddrs", strAddrs);
        hashMap.put("WONums", aWONums);
        hashMap.put("WODescs", aWODescs);
        notify(hashMap, NotificationType.AddMarkers);
    }

    /**
     * Opens Google Maps directions with the destination written as aX,aY, aimed at the Maps
     * activity by its component name.
     */
    public void getDirection_SelWO_wLatLon(String aX, String aY) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=d&daddr=" + aX + "," + aY));

        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        EAMUtility.currentActivity.startActivity(intent);

    }

    @Override
    public RecordData getRecordData() {
        return null;
    }

    public enum NotificationType {
        AddMarkers, refreshMap,
    }

    /**
     * The work order's index in the stored numbers selects its location; an unknown number sends
     * null with index -1.
     */
    public void refreshMap(String aWONum) {
        Integer index = mWONums.indexOf(aWONum);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (index != -1) {
            hashMap.put("WOAddr", (Address) mWOLatLons.get(index));
            hashMap.put("WOIndex", index);
        } else {
            hashMap.put("WOAddr", null);
            hashMap.put("WOIndex", -1);
        }
        notify(hashMap, NotificationType.refreshMap);

    }

    /**
     * Expects at least two entries, the event code and then its address, which are stored on the
     * session as a new R5EVENTS.
     */
    public void setModel(String[] aModel) {

        R5EVENTS r5EVT = new R5EVENTS();
        r5EVT.EVT_CODE = aModel[0];
        r5EVT.EVT_ADDRESS = aModel[1];
        EAMUtility.currentActivity.getApp().getEamSession().setR5Events(r5EVT);
    }
}
