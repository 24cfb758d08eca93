/*
 * Lists the guest messages of one reservation stay. onCreate reads the stay id from the intent and
 * builds an empty list and its adapter. It then asks a MessageController for the messages, with
 * this activity as observer. refreshList later refills the list with the result and turns the
 * progress indicator off.
 */
package com.branerix.hms.housekeeping.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.adapter.MessageListAdapter;
import com.branerix.hms.housekeeping.controller.MessageController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.Message;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends HMSBaseActivity {

    // ----------------------------------------------------------
    // Class Variables
    // ----------------------------------------------------------
    private List<Message> mMessageList;
    private MessageListAdapter mMessageListAdapter;
    /**
     * Stays "" when the intent has no extras.
     */
    private String mReservationStayId = "";

    // ----------------------------------------------------------
    // Default Override Methods
    // ----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mReservationStayId = bundle.getString("PARAM_RESERVATIONSELECTED");
        }
        // Controls are built before the request so the list and adapter exist when refreshList
        // fills them.
        setupControls();
        GenericUtility.setActionBarProp(this,true);

        mDataController = new MessageController();
        mDataController.observer = this;
        getMessageList(mReservationStayId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        default:
            return false;
        }
    }

    /**
     * Set up list adapter instance and the empty view of the list.
     */
    private void setupControls() {

        // initialize list and adapter
        mMessageList = new ArrayList<Message>();
        mMessageListAdapter = new MessageListAdapter(this, mMessageList);
        ListView lvMessageList = (ListView) findViewById(R.id.lvMessageList);
        lvMessageList.setAdapter(mMessageListAdapter);
        // tvNoRecord is shown in place of the list while it holds no messages.
        lvMessageList.setEmptyView(findViewById(R.id.tvNoRecord));
    }

    /**
     * Helper method to request the guest messages from the backend data store
     * 
     * @param reservationStayId
     */
    private void getMessageList(String reservationStayId) {
        showHideProgress(true);
        ((MessageController) mDataController)
                .getGuestMessages(reservationStayId);
    }

    /**
     * Notifier update
     * 
     * @param notificationData
     */
    public void refreshList(NotificationData notificationData) {
        showHideProgress(false);
        mMessageList.clear();
        // The result is read from the "RESULT_DATA" entry as a list of Message and copied into the
        // same list object handed to the adapter in setupControls; a missing entry makes addAll
        // throw NullPointerException.
        List<Message> tempList = (List<Message>) notificationData.userInfo
                .get("RESULT_DATA");
        mMessageList.addAll(tempList);
        mMessageListAdapter.notifyDataSetChanged();
    }
}
