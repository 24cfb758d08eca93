/*
 * Shows the housekeeping room list and keeps it in step with a RoomStatusController, which holds
 * both a full room list and a server-filtered one. Search text either asks the server for a
 * filtered list or filters the full list on the device, depending on a property setting. Opening a
 * room starts the details screen for a result, and that result either reloads the list or updates
 * one room in place. A background thread logs the user out after two hours without touches, and
 * the menu carries settings, logout, a property message screen with an unread badge, and a legend.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.RoomListAdapter;
import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.controller.RoomStatusController;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.services.APIManager;
import com.branerix.hms.housekeeping.services.APIRequestType;
import com.branerix.hms.housekeeping.services.APIResponseHandler;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomListActivity extends HMSBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        APIResponseHandler {
    /**
     * Backing list of the adapter; its contents are always replaced in place with clear and
     * addAll, so the adapter keeps pointing at the same list.
     */
    private List<RoomStatus> mRoomList;
    private RoomListAdapter mRoomListAdapter;
    private SearchView svSearch;
    /**
     * Code of the room last opened from the list, used by onActivityResult to pick the room for an
     * in-place status update; it is cleared whenever the search changes the list.
     */
    public String mRoomSelected;
    Dialog auth_dialog;

    private Waiter waiter;
    private Toast toast;
    /**
     * Time of the last back press that showed the exit toast; starting at zero makes the first
     * press always show it.
     */
    private long lastBackPressTime = 0;
    private SwipeRefreshLayout swipeLayout;

    private List<PropertyMessage> mPropertyMessageList; // List of PropertyMessage as per selection for this Employee
    /**
     * Shown on the badge, capped at 99, and reset before every recount.
     */
    int mMessageItemCount = 0; //No of New PropertyMessage List Items for Employee
    TextView textMessageItemCount;

    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        // set the private shared context for utility class.
        Utility.setSharedContext(getApplicationContext());
        mPropertyMessageList = new ArrayList<PropertyMessage>();
        setupControls();
        startWaiter();
        GenericUtility.setActionBarProp(this, false);

        // The controller reports back to this activity through its observer field, so the observer
        // is set before the first request below.
        mDataController = new RoomStatusController();
        mDataController.observer = this;

        showHideProgress(true); // show progress
        ((RoomStatusController) mDataController).getRoomStatusList(null);
    }

    /**
     * Returns the property's one-room-assignment setting, treating a blank value as "No". "Yes"
     * sends submitted searches to the server, "No" filters the list locally while typing, and any
     * other value, such as "Maybe", does neither.
     */
    private String getHotelHskpOneRoomAssignment() {
        Object hkpParamValue = Utility.getSession().propertyParams.get("HSKPMOBILEONERMASSIGNMENT");
        if (GenericUtility.isStringBlank((String) hkpParamValue)) {
            hkpParamValue = "No";
        }
        return (String) hkpParamValue;
    }

    /**
     * The focused view can be gone, for example after the list redraws, so the token is only read
     * when a view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        IBinder windowToken = null;
        if (view != null) {
            windowToken = getCurrentFocus().getWindowToken();
        }
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Blank totals are shown as "-", so "" and a null from the server look the same on screen.
     */
    private void setUpDataForEmployeeSummaryView(String total_Points, String total_Rooms) {
        TextView tvTot_Points = (TextView) findViewById(R.id.tvTotalPointsVal);
        if (!GenericUtility.isStringBlank(total_Points)) {
            tvTot_Points.setText(total_Points);
        } else {
            tvTot_Points.setText("-");
        }

        TextView tvTot_Rooms = (TextView) findViewById(R.id.tvTotalRoomsVal);
        if (!GenericUtility.isStringBlank(total_Rooms)) {
            tvTot_Rooms.setText(total_Rooms);
        } else {
            tvTot_Rooms.setText("-");
        }
    }

    private void setupControls() {
        LinearLayout llEmployeeSummaryView = (LinearLayout) findViewById(R.id.llEmployeeSummaryView);
        // The employee totals panel is shown only when enableFeature accepts the server build
        // against "3.8"; otherwise it is hidden and never filled.
        if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8")) {
            llEmployeeSummaryView.setVisibility(View.VISIBLE);
            setUpDataForEmployeeSummaryView("0", "0"); // Setup with zero
        } else {
            llEmployeeSummaryView.setVisibility(View.GONE);
        }

        svSearch = (SearchView) findViewById(R.id.svSearch);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        svSearch.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {

                // In "Yes" mode the query goes to the server, and refreshListView later shows the
                // controller's filtered list; in any other mode, returning false lets the
                // SearchView handle the submit itself.
                if (getHotelHskpOneRoomAssignment() != null && getHotelHskpOneRoomAssignment().equalsIgnoreCase("Yes")) {
                    mRoomSelected = null;
                    // On Search Action from Key Board "Search" press
                    showHideProgress(true); // show progress
                    ((RoomStatusController) mDataController).getRoomStatusList(query);
                    // Hide the key board
                    hideKeyboard();
                    return true;
                } else {
                    return false;
                }
            }

            public boolean onQueryTextChange(String newText) {
                // When search criteria are empty or null then kick off service request for list
                if (GenericUtility.isStringBlank(newText)) {
                    mRoomSelected = null;
                    showHideProgress(true); // show progress
                    ((RoomStatusController) mDataController).getRoomStatusList(newText);
                    return true;
                } else {
                    // Filter list and show as per entered search criteria
                    if (getHotelHskpOneRoomAssignment() != null && !getHotelHskpOneRoomAssignment().equalsIgnoreCase("No")) {
                        return false;
                    } else {
                        mRoomSelected = null;
                        filterListView(newText);
                        return true;
                    }
                }
            }
        });

        mRoomList = new ArrayList<RoomStatus>();
        mRoomListAdapter = new RoomListAdapter(this, mRoomList);
        ListView lvRoomList = (ListView) findViewById(R.id.lvRoomList);
        lvRoomList.setAdapter(mRoomListAdapter);
        lvRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // A negative position clears the selection instead of opening a room, and the
                // adapter is redrawn either way.
                if (position >= 0) {
                    mRoomListAdapter.setLastSelectedPosition(position);
                    String roomSelected = mRoomList.get(position).getCode();
                    RoomStatus room = mRoomList.get(position);
                    mRoomSelected = roomSelected;
                    // Move to room details screen
                    Intent i = new Intent(RoomListActivity.this, RoomDetailsActivity.class);
                    i.putExtra("PARAM_ROOMSELECTED", roomSelected);
                    i.putExtra("PARAMETER_ROOM_PRIORITYClEAN", room.getSendpriority());
                    i.putExtra("PARAMETER_ROOM_MASKGUESTNAME", room.getMaskGuestName());
                    i.putExtra("nrg", room.getNrg());
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The matching request code is checked in onActivityResult, which reads the
                    // changes made on the details screen.
                    startActivityForResult(i, RoomDetailsActivity.DETAIL_UPDATED_CODE);
                } else {
                    // Deselect the previous selection
                    mRoomSelected = null;
                }
                mRoomListAdapter.notifyDataSetChanged(); // To refresh to list view for item colors.
            }
        });

        // Returning false leaves the touch to the list, so scrolling and item clicks still work
        // after the keyboard is hidden.
        lvRoomList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // Register for Pull to refresh
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
    }

    @Override
    public void onRefresh() {
        // With a search active the pull gesture only stops the spinner; without one, the full list
        // is fetched after 3000 ms, and refreshListView stops the spinner when the data arrives.
        if (!GenericUtility.isStringBlank(svSearch.getQuery().toString())) {
            // Search criteria is not empty so no need to pull to refresh
            swipeLayout.setRefreshing(false);
        } else {
            showHideProgress(true); // show progress
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RoomStatusController) mDataController).getRoomStatusList(null);
                }
            }, 3000);
        }
    }

    /**
     * Picks the source for the visible rows from the current search text rather than from an
     * argument. In "Yes" mode with a query it shows the controller's server-filtered list; with an
     * empty query it shows the full list; otherwise it filters the full list locally. The employee
     * totals come from the first row, are reset to zero only in the empty-query case, and stay
     * unchanged when a filtered result is empty.
     */
    private void refreshListView() {
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        String search_Text = svSearch.getQuery().toString();
        if (!GenericUtility.isStringBlank(search_Text) && getHotelHskpOneRoomAssignment() != null && getHotelHskpOneRoomAssignment().equalsIgnoreCase("Yes")) {
            List<RoomStatus> mListGuestList = ((RoomStatusController) mDataController).mListGuestList;
            mRoomList.clear();
            mRoomList.addAll(mListGuestList);
            mRoomListAdapter.notifyDataSetChanged();

            if (mListGuestList != null && mListGuestList.size() > 0 && GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8")) {
                RoomStatus room = mListGuestList.get(0);
                setUpDataForEmployeeSummaryView(room.getEmpTotalPoints(), room.getEmpTotalRooms());
            }
        } else {
            if (GenericUtility.isStringBlank(search_Text)) {
                // No search criteria was entered previously
                List<RoomStatus> mListGuestListFull = ((RoomStatusController) mDataController).mListGuestListFull;
                mRoomList.clear();
                mRoomList.addAll(mListGuestListFull);
                mRoomListAdapter.notifyDataSetChanged();

                if (mListGuestListFull != null && mListGuestListFull.size() > 0 && GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8")) {
                    RoomStatus room = mListGuestListFull.get(0);
                    setUpDataForEmployeeSummaryView(room.getEmpTotalPoints(), room.getEmpTotalRooms());
                } else {
                    setUpDataForEmployeeSummaryView("0", "0");
                }
            } else {
                // filterListView calls back here only for a blank query, and this branch passes a
                // non-blank one, so the two methods cannot loop.
                filterListView(search_Text);
            }
        }
    }

    // Filter list and show as per entered search criteria
    private void filterListView(String query) {
        if (GenericUtility.isStringBlank(query)) {
            refreshListView();
            return;
        }
        mRoomList.clear();
        if (((RoomStatusController) mDataController).mListGuestListFull != null) {
            for (RoomStatus room : ((RoomStatusController) mDataController).mListGuestListFull) {
                if (room.getCode() != null && room.getCode().toUpperCase().contains(query.toUpperCase()) ||
                        room.getHouseKeepingStatus() != null && room.getHouseKeepingStatus().contains(query.toUpperCase())) {
                    mRoomList.add(room);
                }
            }
        }
        mRoomListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the lists held by the controller, so it only shows new data after getRoomStatusList
     * has filled them; on new server builds it then asks the controller for the property messages.
     */
    public void refreshList(NotificationData notification) {
        showHideProgress(false); // hide progress
        refreshListView();
        //Check the build version and specifically go for property messages
        if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "2023.05.24")) {
            ((RoomStatusController) mDataController).callPropertyMessageListWebService();
        }
    }

    /**
     * Copies the messages from the notification's "RESULT_DATA" entry and counts those the server
     * flags as new. refreshPropertyMessageBadgeCount counts them differently, by the IDs stored on
     * the device as read.
     */
    public void refreshPropertyMessageList(NotificationData notification) {
        showHideProgress(false); // hide progress
        List<PropertyMessage> mListPropertyMessageList = (List<PropertyMessage>) notification.userInfo.get("RESULT_DATA");
        mPropertyMessageList.clear();
        mPropertyMessageList.addAll(mListPropertyMessageList);
        // To display the Nos. of New PropertyMessage item for an Employee
        mMessageItemCount = 0;
        if (mPropertyMessageList.size() > 0) {
            for (int index = 0; index < mPropertyMessageList.size(); index++) {
                PropertyMessage propertyMessage = mPropertyMessageList.get(index);
                if (propertyMessage.getNew()) {
                    mMessageItemCount++;
                }
            }
        }
        setupBadgeForPropertyMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RoomDetailsActivity.DETAIL_UPDATED_CODE && resultCode == RESULT_OK) {
            // Check which request it is that we're responding to
            String roomStatus = data.getStringExtra(RoomDetailsActivity.DETAIL_ROOM_STATUS);
            String roomStatusDesc = data.getStringExtra(RoomDetailsActivity.DETAIL_ROOM_STATUS_DESC);
            String roomAct_doNotDisturb = data.getStringExtra(RoomDetailsActivity.DETAIL_ROOM_DO_NOT_DISTURB);
            String roomAct_priorityClean = data.getStringExtra(RoomDetailsActivity.DETAIL_ROOM_PRIORITY_CLEAN);

            String roomAct_reloadRoomList = data.getStringExtra(RoomDetailsActivity.DETAIL_ROOM_RELOAD_ROOM_LIST);
            String searchcriteria = svSearch.getQuery().toString();
            // A reload request fetches again with the current search text, so the list keeps its
            // filter; otherwise only the room in mRoomSelected is changed in the controller's data
            // and the rows are rebuilt.
            if (roomAct_reloadRoomList.equalsIgnoreCase("TRUE")) {
                //Reload the Room List View, not required to do dirty updates.
                showHideProgress(true); // show progress
                ((RoomStatusController) mDataController).getRoomStatusList(searchcriteria);
            } else {
                // Dirty update of the list view.
                ((RoomStatusController) mDataController).updateListViewStatus(mRoomSelected, roomStatus, roomStatusDesc, roomAct_doNotDisturb, roomAct_priorityClean);
                refreshListView();
                Logger.log("RoomList View", "Refresh List view for Room Detail Change");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending badge refresh comes first; a pending logout then runs on a later resume,
        // because setupBadgeForPropertyMessage clears the badge flag.
        if (Variables.RefreshBadgeCount) {
            //Refresh Badge Count
            refreshPropertyMessageBadgeCount();
        } else if (Variables.ISLOGOUT) {
            //if Login with advance login then call service for deleting
            if (Utility.getSession().getLoginDetails().getAdvanceLogin()) {
                // call service to delete the user session if logged in with advance login
                deleteUserSession();
            } else {
                // logout from the App
                logoutFromApp();
            }
        }
    }

    /**
     * Counts the messages whose ID is not in the stored read list for this property and user, then
     * redraws the badge.
     */
    private void refreshPropertyMessageBadgeCount() {
        mMessageItemCount = 0;
        if (mPropertyMessageList.size() > 0) {
            for (int iIndex = 0; iIndex < mPropertyMessageList.size(); iIndex++) {
                PropertyMessage propertyMessage = mPropertyMessageList.get(iIndex);
                if (!getPropertyMessageUserHasRead(Utility.getSharedContext(), propertyMessage.messageID)) {
                    mMessageItemCount++;
                }
            }
        }
        setupBadgeForPropertyMessage();
    }

    // Get PropertyMessage ReadBy User status from SharedPreference
    private Boolean getPropertyMessageUserHasRead(Context context, String key) {
        // Read message IDs are kept as one ':'-joined string per property and user code. A message
        // counts as read when its ID is a whole entry of that string, and a missing entry yields
        // "not found".
        String keyAnnouncementName = "PREF_PROPERTY_Message_hasReadByUser" + Utility.getSession().getLoginDetails().getProperty() + "_" + Utility.getSession().getLoginDetails().getUserCode();
        // The preferences file and the key inside it share the same property-and-user name.
        SharedPreferences prefs = context.getSharedPreferences(keyAnnouncementName,
                Context.MODE_PRIVATE);
        String prefsString = prefs.getString(keyAnnouncementName, "not found");
        // The appended ":" closes the last entry so it can match too. For example, the stored
        // string "x:42:57" with key "42" becomes "x:42:57:" and contains ":42:", while key "4"
        // finds no ":4:".
        if ((prefsString + ":").contains(":" + key + ":")) {  // Comparison
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a DELETE for this user's API session with a bearer token. The reply comes back to
     * handleAPIResponseOnComplete because this activity is passed as the handler.
     */
    private void deleteUserSession() {
        APIManager apiManager = new APIManager();
        String requestURLString = Utility.getSession().getLoginDetails().getServerURL();
        requestURLString += "/api/security/APIUserSession/" + (String) GlobalInfo.getGlobalInfoProperty("userName");

        String userAccessToken = (String) GlobalInfo.getGlobalInfoProperty("apiAccessToken");

        Map<String, String> requestHeaders = GenericUtility.getDefaultAPIRequestHeaders();
        requestHeaders.put("Authorization", "Bearer " + userAccessToken);
        apiManager.handleAPIRequest(APIRequestType.APIRequestTypeDelete, requestURLString, null, requestHeaders, this);
    }

    /**
     * Opens the login screen with the logout marker, closes this screen, and clears ISLOGOUT so
     * that onResume does not start the logout again.
     */
    private void logoutFromApp() {
        // logout from the App
        Intent i = new Intent(RoomListActivity.this, LoginActivity.class);
        i.putExtra("intent.action.currentActivity", "intent.currentactivity.logout");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        Variables.ISLOGOUT = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.menu_logout:
                // The logout that onResume carries on while ISLOGOUT is set: with advanced login
                // the API session is deleted first, and its reply opens the login screen.
                Variables.ISLOGOUT = true;
                if (Utility.getSession().getLoginDetails().getAdvanceLogin())
                    deleteUserSession();
                else
                    logoutFromApp();
                return true;
            case R.id.menu_propertyMessages:
                // Move to PropertyMessge screen
                i = new Intent(this, PropertyMessagesListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle extras = new Bundle();
                // The list is created as an ArrayList in onCreate, so the cast to Serializable
                // holds and the screen receives the current messages.
                extras.putSerializable("PARAMETER_PropertyMessage_DETAIL_Department", (Serializable) mPropertyMessageList);
                i.putExtra("PARAMETER_PropertyMessage_DETAIL_Department_Bundle", extras);
                startActivity(i);
                return true;
            case R.id.menu_legend:
                i = new Intent(this, LegendIconListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            // The up button is reported as handled without doing anything on this root screen.
            case android.R.id.home:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        final MenuItem menuItem1 = menu.findItem(R.id.menu_propertyMessages);
        View actionView1 = menuItem1.getActionView();
        if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "2023.05.24")) {
            // Only for New servers have property message support.
            menuItem1.setVisible(true);
        } else {
            menuItem1.setVisible(false);
        }

        // The badge view exists only once the menu is built; until then
        // setupBadgeForPropertyMessage skips drawing but still clears the refresh flag.
        textMessageItemCount = (TextView) actionView1.findViewById(R.id.cart_badge);
        setupBadgeForPropertyMessage();
        // A menu item with its own action view does not reach onOptionsItemSelected when tapped,
        // so the tap is passed on by hand.
        actionView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* calling onOptionsItemSelected to prevent
                 * mismatch due to code duplicacy */
                onOptionsItemSelected(menuItem1);
            }
        });
        return true;
    }

    // Make the optional menu icons visible in the action bar menu.
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Forces icons into the overflow menu by calling a hidden MenuBuilder method through
        // reflection. If the method is absent, nothing changes; any other failure is rethrown as a
        // RuntimeException.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the waiter ends its loop after its current 10-second sleep, so it cannot open
        // the login screen for a closed activity.
        if (waiter != null) {
            waiter.setStop(true);
        }
        if (auth_dialog != null) {
            auth_dialog.dismiss();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press resets the idle clock that the waiter checks.
        if (waiter != null) {
            waiter.touch();
        }
    }

    // init and start waiter
    private void startWaiter() {
        // Only non-advanced logins time out; 7200000 ms is two hours of inactivity.
        if (!Utility.getSession().getLoginDetails().getAdvanceLogin()) {
            waiter = new Waiter(7200000L);
            waiter.start();
        }
    }

    /**
     * Runs beside the UI thread and reads lastUsed, which the UI thread writes through touch, so
     * both fields are volatile. About every 10 seconds it compares the idle time with period; once
     * the period is passed it stops itself and moves to the login screen with the session-timeout
     * markers.
     */
    private class Waiter extends Thread {

        private final String TAG = Waiter.class.getName();
        private final long period;
        private volatile long lastUsed;
        private volatile boolean stop;

        public Waiter(long period) {
            this.period = period;
            this.stop = false;
        }

        public void run() {

            touch();
            do {
                // Idle time is measured before sleeping and checked afterwards
                long idleTime = System.currentTimeMillis() - this.lastUsed;
                try {
                    // An interrupted sleep is only logged, and the loop goes on to the next check.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException interruptedException) {
                    Log.d(TAG, "Waiter interrupted!");
                }
                if (idleTime > this.period) {
                    touch();
                    // Setting stop ends the loop after this pass, so the login screen opens once.
                    stop = true;
                    Intent i = new Intent(RoomListActivity.this, LoginActivity.class);
                    i.putExtra("intent.action.key", "intent.cmd.sessTimeout");
                    i.putExtra("intent.action.currentActivity", "intent.currentactivity.sessiontimeout");
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }
            } while (!stop);
        }

        public synchronized void touch() {
            this.lastUsed = System.currentTimeMillis();
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

    }

    @Override
    public void onBackPressed() {
        // Two presses within 4000 ms exit. With a first press at time t, a second at t+3000 gives
        // t < t-1000, which is false, so the app shuts down; a second press at t+5000 shows the
        // toast again and restarts the window.
        if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
            toast = Toast.makeText(this, "Press Back again to exit", Toast.LENGTH_LONG);
            toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            if (waiter != null) {
                waiter.setStop(true);
            }
            shutDownApp();
        }
    }

    @Override
    public void handleAPIResponseOnComplete(String requestURL, String responseText) {
        showHideProgress(false); // hide progress
        // API: /api/security/APIUserSession delete user session
        if (requestURL.contains("/api/security/APIUserSession")) {
            logoutFromApp();
        }
    }

    /**
     * Hides the badge at zero, shows at most 99 otherwise, and always clears RefreshBadgeCount so
     * that onResume does not recount until the flag is set again.
     */
    private void setupBadgeForPropertyMessage() {
        if (textMessageItemCount != null) {
            if (mMessageItemCount == 0) {
                if (textMessageItemCount.getVisibility() != View.GONE) {
                    textMessageItemCount.setVisibility(View.GONE);
                }
            } else {
                textMessageItemCount.setText(String.valueOf(Math.min(mMessageItemCount, 99)));
                if (textMessageItemCount.getVisibility() != View.VISIBLE) {
                    textMessageItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
        Variables.RefreshBadgeCount = false;
    }

}
