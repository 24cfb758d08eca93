/*
 * Shows property messages fetched through a PropertyMessageController and lets the user narrow
 * them by read status, urgency or department from the app bar menu. onCreate takes a
 * department-tagged message list from the intent, registers itself as the controller's observer
 * and requests messages. refreshList receives the result and fills both the full list and the
 * displayed list. Each filter rebuilds the displayed list from the full copy in place, so the
 * adapter, which holds the displayed list, only needs notifyDataSetChanged. Tapping a row opens
 * the detail screen, and an update result from it triggers a new fetch.
 */
package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.PropertyMessagesListAdapter;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.controller.PropertyMessageController;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyMessagesListActivity extends HMSBaseActivity {
    public String mPropertyMessageSelected = "";
    /**
     * List the adapter displays; filters clear and refill it but never replace it.
     */
    private List<PropertyMessage> mPropertyMessageList;
    /**
     * Unfiltered copy of the last fetch result, the source every filter reads from.
     */
    private List<PropertyMessage> mPropertyMessageFullList;
    private PropertyMessagesListAdapter mPropertyMessagesListAdapter;
    /**
     * Messages passed in by the caller; used only to decide which departments appear in the filter
     * submenu.
     */
    private List<PropertyMessage> mPropertyMessageListForDepartment;
    private List<String> departmentList;
    private HashMap<String, String> codesVsDescMap;
    private HashMap<String, String> descVsCodesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_message_list);

        Bundle extras = getIntent().getExtras();
        // The caller must supply this bundle, because b is dereferenced without a check.
        Bundle b = getIntent().getBundleExtra("PARAMETER_PropertyMessage_DETAIL_Department_Bundle");

        ArrayList<PropertyMessage> barAuditList = (ArrayList<PropertyMessage>) b.getSerializable("PARAMETER_PropertyMessage_DETAIL_Department");

        mPropertyMessageList = new ArrayList<>();
        mPropertyMessageFullList = new ArrayList<>();
        mPropertyMessageListForDepartment = new ArrayList<>();
        departmentList = new ArrayList<>();

        // A null or empty list leaves the department submenu with no entries.
        if (barAuditList != null && barAuditList.size() > 0)
            mPropertyMessageListForDepartment.addAll(barAuditList);

        GenericUtility.setActionBarProp(this, true);
        mDataController = new PropertyMessageController();
        mDataController.observer = this;
        // The request is made before setupControls creates the adapter.
        getPropertyMessageList();
        setupControls();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Here we are specifying the menu xml to be used for the AppBar
        getMenuInflater().inflate(R.menu.add_property_message_filter_menu, menu);

        SubMenu filter_departmentSubMenu = menu.findItem(R.id.menu_propertyMessage_department).getSubMenu();

        // Each entry is a list whose element at index 1 is read as the department name.
        ArrayList<ArrayList<Object>> depList = Utility.getSession().getLoginDetails().getEmployeeDepartments();

        // For every intent message this adds its description when both code and description are
        // non-blank, and adds "All" once per message; for example, three messages give three "All"
        // entries. The list is only used for contains checks.
        for (int i = 0; i < mPropertyMessageListForDepartment.size(); i++) {
            PropertyMessage objnotes = mPropertyMessageListForDepartment.get(i);

            if (!GenericUtility.isStringBlank(objnotes.department) && !GenericUtility.isStringBlank(objnotes.departmentDesc))
                departmentList.add(objnotes.departmentDesc);

            departmentList.add("All");
        }

        // Only the employee's departments whose name matches a description in departmentList are
        // added. For example, with employee departments A and B and intent messages only in B, the
        // submenu shows B.
        for (int i = 0; i < depList.size(); i++) {
            ArrayList<Object> departmentObj = (ArrayList<Object>) depList.get(i);

            String departmentName = (String) departmentObj.get(1);
            if (departmentList.size() > 0) {

                if (departmentList.contains(departmentName))
                    filter_departmentSubMenu.add((String) departmentObj.get(1));
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The four status ids go to the status filter. Every other item, including department
        // submenu entries and the Department header, goes to the department filter.
        switch (item.getItemId()) {
            case R.id.menu_propertyMessage_Status_All:
                callFilterToShowMessageStatus(item);
                break;
            case R.id.menu_propertyMessage_status:
                callFilterToShowMessageStatus(item);
                break;
            case R.id.menu_propertyMessage_Status_Unread:
                callFilterToShowMessageStatus(item);
                break;
            case R.id.menu_propertyMessage_Status_Urgent:
                callFilterToShowMessageStatus(item);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                callFilterToShowDepartment(item);
        }
        return true;
    }

    void callFilterToShowDepartment(MenuItem item) {
        String itemname = (String) item.getTitle();
        // An empty title, or the Department header that only opens its submenu, leaves the current
        // list as it is.
        if (!itemname.isEmpty() && !itemname.equals("Department")) {
            mPropertyMessageList.clear();
        }

        // "All" restores the complete fetched list.
        if (itemname.equals("All")) {
            mPropertyMessageList.addAll(mPropertyMessageFullList);
            mPropertyMessagesListAdapter.notifyDataSetChanged();
        } else if (itemname.equals("Department")) {
        } else {
            try {
                if (mPropertyMessageFullList != null && mPropertyMessageFullList.size() > 0) {
                    for (int i = 0; i < mPropertyMessageFullList.size(); i++) {
                        PropertyMessage propertyMessage = mPropertyMessageFullList.get(i);

                        // Matching is an exact, case-sensitive comparison of the description with
                        // the menu title.
                        if (propertyMessage.departmentDesc != null && !GenericUtility.isStringBlank(propertyMessage.departmentDesc) && propertyMessage.departmentDesc.equals(itemname)) {
                            mPropertyMessageList.add(propertyMessage);
                        }
                    }
                    mPropertyMessagesListAdapter.notifyDataSetChanged();
                }
            } catch (NullPointerException e) {
                DriverManager.println("Null Pointer Exception has occurred.");
            }
        }
    }

    void callFilterToShowMessageStatus(MenuItem item) {
        int selectedId = item.getItemId();
        // The status header only opens its submenu, so it returns before the displayed list is
        // cleared.
        if (selectedId == R.id.menu_propertyMessage_status) {
            return;
        }
        PropertyMessage messageObj;
        mPropertyMessageList.clear();
        if (selectedId == R.id.menu_propertyMessage_Status_All) {
            mPropertyMessageList.addAll(mPropertyMessageFullList);
            mPropertyMessagesListAdapter.notifyDataSetChanged();
        } else if (selectedId == R.id.menu_propertyMessage_Status_Unread) {
            for (int i = 0; i < mPropertyMessageFullList.size(); i++) {
                messageObj = mPropertyMessageFullList.get(i);
                // A message counts as unread when getMessageStatusRead returns false.
                if (!messageObj.getMessageStatusRead())
                    mPropertyMessageList.add(messageObj);
            }
            mPropertyMessagesListAdapter.notifyDataSetChanged();

        } else if (selectedId == R.id.menu_propertyMessage_Status_Urgent) {

            for (int i = 0; i < mPropertyMessageFullList.size(); i++) {
                messageObj = mPropertyMessageFullList.get(i);
                if (messageObj.getUrgent()) {
                    mPropertyMessageList.add(messageObj);
                }
            }
            mPropertyMessagesListAdapter.notifyDataSetChanged();

        }
    }

    private void setupControls() {
        // Replaces the list created in onCreate; from here on the adapter and the filters share
        // this instance.
        mPropertyMessageList = new ArrayList<>();
        mPropertyMessagesListAdapter = new PropertyMessagesListAdapter(this, mPropertyMessageList);
        ListView propertyMessageListView = (ListView) findViewById(R.id.lvPropertyMessageList);
        propertyMessageListView.setAdapter(mPropertyMessagesListAdapter);
        propertyMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is bounded by the adapter and indexes the displayed list, which may
                // be a filtered subset.
                if (position >= 0) {
                    PropertyMessage selectedPropertyMessage = mPropertyMessageList.get(position);

                    Intent i = new Intent(PropertyMessagesListActivity.this, PropertyMessagesDetailActivity.class);
                    // CLEAR_TOP reuses an existing detail activity in the task and finishes the
                    // activities above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("PARAMETER_PropertyMessage_DETAIL", selectedPropertyMessage);
                    // The outcome comes back through onActivityResult.
                    startActivityForResult(i, PropertyMessagesDetailActivity.PROPERTY_MESSAGE_DETAIL_CODE);
                }
            }
        });

        // The no-message layout appears whenever the adapter is empty, including after a filter
        // that matches nothing.
        propertyMessageListView.setEmptyView(findViewById(R.id.rlLinearLayoutNoMessage));
    }

    private void getPropertyMessageList() {
        // The progress indicator stays visible until refreshList hides it.
        showHideProgress(true);
        PropertyMessageController messageController =(PropertyMessageController)mDataController;
        messageController.getPropertyMessages();

    }

    /**
     * Both lists are rebuilt from the RESULT_DATA entry, so any active filter is dropped and all
     * messages show again.
     */
    public void refreshList(NotificationData responseData) {
        showHideProgress(false);
        mPropertyMessageList.clear();
        mPropertyMessageFullList.clear(); //TO allow filter
        List<PropertyMessage> messageList = (List<PropertyMessage>) responseData.userInfo.get("RESULT_DATA");

        mPropertyMessageFullList.addAll(messageList);
        mPropertyMessageList.addAll(messageList);

        mPropertyMessagesListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the detail screen returned no data, for example when the user went
        // back, so nothing is refetched.
        if (data == null)
            return;
        String result = data.getStringExtra("NOTE_OPERATION");

        // Only NOTE_UPDATE_OPERATION refetches, and the request code is not checked.
        if (result.equals("NOTE_UPDATE_OPERATION")) {
            getPropertyMessageList();
        }
    }

}
