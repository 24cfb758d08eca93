/*
 * Shows one property message passed in the intent and records on the device that the current user
 * has read it. setupControls fills in the topic, the HTML body, the department and a New or
 * Updated label. It hides the urgent block unless the message is urgent, the department when its
 * code is blank, and the label when it is empty. Read state is kept in SharedPreferences under a
 * name built from the login's property and user code, as message ids joined by colons. On the
 * first view of a message its id is appended and Variables.RefreshBadgeCount is set to true.
 */
package com.branerix.hms.housekeeping.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.utils.GenericUtility;

public class PropertyMessagesDetailActivity extends HMSBaseActivity {

	/**
	 * Request code under which this screen can be started for a result.
	 */
	public static int PROPERTY_MESSAGE_DETAIL_CODE = 197;
	/**
	 * Must be present: setupControls reads it without a null check.
	 */
	private PropertyMessage mPropertyMessage;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_messages_detail);
		if (getIntent().getExtras() != null) {
			mPropertyMessage = (PropertyMessage) getIntent().getSerializableExtra(
					"PARAMETER_PropertyMessage_DETAIL");

		}
		GenericUtility.setActionBarProp(this, true);
		setupControls();
	}

	void getNoteDetails(String commentID) {
		showHideProgress(true);
		
	}


	private void setupControls() {
		TextView tvNewMessageStatus = (TextView) findViewById(R.id.tvNewMessageStatus);
		TextView tvPropertyMessageTopic = (TextView) findViewById(R.id.tvPropertyMessageTopicValue);
		TextView tvPropertyMessageContent = (TextView) findViewById(R.id.tvPropertyMessageValue);
		TextView tvPropertyMessageStatus = (TextView) findViewById(R.id.tvPropertyMessageStatusValue);
		TextView tvPropertyMessageDepartment = (TextView) findViewById(R.id.tvPropertyMessageDepartmentValue);
		ImageView ivStatusIcon = (ImageView) findViewById(R.id.ivStatusIcon);
		LinearLayout llStatusLayout=(LinearLayout) findViewById(R.id.llStatusLayout);
		// These Boolean values are unboxed in the tests below, so none of them may be null.
		Boolean isUrgentMessage = mPropertyMessage.getUrgent();
		Boolean isNewMessage = mPropertyMessage.getNew();
		Boolean isUpdatedMessage = mPropertyMessage.getUpdated();
		String newUpdateStatus = "";
		// New takes priority over Updated; if neither is set the label stays empty and is hidden
		// below.
		if (isNewMessage) {
			newUpdateStatus = getResources().getString(R.string.str_new);
		} else if (isUpdatedMessage) {
			newUpdateStatus = getResources().getString(R.string.str_updated);
		}
		tvPropertyMessageTopic.setText(mPropertyMessage.getTopic());
		String message = Utility.replaceRGBColorsWithHex(mPropertyMessage.getMessage());
		
		// If the colour conversion gives null, an empty string or the text "null", the original
		// message is rendered as HTML instead.
		if (message != null && !message.isEmpty() && !message.equals("null")) {
			tvPropertyMessageContent.setText(Html.fromHtml(message));
		}else{
			tvPropertyMessageContent.setText(Html.fromHtml(mPropertyMessage.getMessage()));
		}

		tvPropertyMessageDepartment.setText(mPropertyMessage.getDepartmentDesc());
		tvNewMessageStatus.setText(newUpdateStatus);
		if (isUrgentMessage == false) {
			llStatusLayout.setVisibility(View.GONE);
		}else{
			llStatusLayout.setVisibility(View.VISIBLE);
		}

		// Visibility depends on the department code, while the text shown is the department
		// description.
		if (GenericUtility.isStringBlank(mPropertyMessage.getDepartment())) {
			tvPropertyMessageDepartment.setVisibility(View.GONE);
		} else {
			tvPropertyMessageDepartment.setVisibility(View.VISIBLE);
		}

		if (GenericUtility.isStringBlank(newUpdateStatus)) {
			tvNewMessageStatus.setVisibility(View.GONE);
		} else {
			tvNewMessageStatus.setVisibility(View.VISIBLE);
		}
		
		  // The read check and the store use the context from Utility, not this activity.
		  Boolean isUserHavingReadMessage=getPropertyMessageUserHasRead(Utility.getSharedContext(),mPropertyMessage.getMessageID());
	        if(isUserHavingReadMessage==false){
	        	storePropertyMessageIdWhenUserHasRead(Utility.getSharedContext(),mPropertyMessage.getMessageID());
	        	// Set only on the first view of a message, not on repeat views.
	        	Variables.RefreshBadgeCount = true;
	        }
	}

	/**
	 * The super call runs, but its return value is ignored; only Up is consumed here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	  private Boolean getPropertyMessageUserHasRead(Context con,String messageId) {

	        // The same string names both the preferences file and the key inside it, per property
	        // and user. Example: property P1 and user U7 give
	        // "PREF_PROPERTY_Message_hasReadByUserP1_U7".
	        String propertyValue="PREF_PROPERTY_Message_hasReadByUser" + Utility.getSession().getLoginDetails().getProperty()+"_"+Utility.getSession().getLoginDetails().getUserCode();
	        SharedPreferences sharedPreferences = con.getSharedPreferences(propertyValue, 0);
	        String propertyMessagesHasRead =null;
	        // When nothing has been stored yet, the value is the default "not found".
	        propertyMessagesHasRead = sharedPreferences.getString(propertyValue, "not found");
	        Boolean hasRead=false;
	        // A whole-id test on the joined string.
	        if((propertyMessagesHasRead+":").contains(":"+messageId+":")){
	            hasRead=true;
	        } else{
	            hasRead=false;
	        }
	        return hasRead;
	    }
	    
	    /**
	     * The second parameter holds the message id.
	     */
	    private void storePropertyMessageIdWhenUserHasRead(Context con,String message){
	    	
	        String propertyValue="PREF_PROPERTY_Message_hasReadByUser" + Utility.getSession().getLoginDetails().getProperty()+"_"+Utility.getSession().getLoginDetails().getUserCode();
	        SharedPreferences sharedPreferences = con.getSharedPreferences(propertyValue, 0);
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        
	        String propertyMessagesIds = sharedPreferences.getString(propertyValue, "not found");
	    	
	        // Example: stored "not found:12" and id 5; "not found:12:" has no ":5:", so the value
	        // becomes "not found:12:5". Id 1 also does not match ":12:", because the colons mark
	        // whole ids.
	        if(!(propertyMessagesIds+":").contains(":"+message+":")){
	        	propertyMessagesIds=propertyMessagesIds+":"+message;
	        }
	       
	        editor.putString(propertyValue,propertyMessagesIds);
	        // commit writes synchronously before returning.
	        editor.commit();
	    }

		
}
