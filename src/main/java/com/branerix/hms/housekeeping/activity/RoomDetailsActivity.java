/*
 * Shows and edits one hotel room's housekeeping details: room, front desk and housekeeping status,
 * the do-not-disturb and priority-clean flags, the cleaning action with its scheduled return time,
 * work orders, lost and found, and arrival and in-house guest panels. onCreate reads the room from
 * the intent extras, creates RoomStatusController and RoomCleaningDetailsController with this
 * activity as their observer, and requests the details. The public methods that take a
 * NotificationData hide the progress indicator and redraw from the controllers' state. Picking an
 * action runs a chain of list dialogs through processSelectedItem, syncs the cleaning details, and
 * may then send a room status update. On leaving, setReturnValue hands the current status and a
 * reload flag back to the caller.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.WorkOrderListAdapter;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.controller.RoomCleaningDetailsController;
import com.branerix.hms.housekeeping.controller.RoomStatusController;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.model.GuestPreference;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.Permission;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.model.Workorder;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RoomDetailsActivity extends HMSBaseActivity {

	/**
	 * Becomes true after a work order add or update and after every successful cleaning sync.
	 * setReturnValue sends it as "TRUE" or "FALSE" under DETAIL_ROOM_RELOAD_ROOM_LIST so the
	 * calling screen can tell whether its room list needs reloading.
	 */
	public Boolean loadRoomList =false; 
	/**
	 * Room code from the PARAM_ROOMSELECTED extra. It is used for the header text, for the details
	 * request and for every child screen opened from here. It stays empty when the intent has no
	 * extras.
	 */
	private String mRoomSelected = "";
	/**
	 * Value of the nrg extra. Only "+" has an effect: it triggers the NRG notice in onCreate when
	 * the property parameters also enable it.
	 */
	private String nrg="";
    /**
     * Both this and maskedGuestName come from intent extras and are passed unchanged to
     * getRoomStatusDetail. If extras exist but lack a key, the field becomes null and replaces its
     * default.
     */
    private String sendPriority = "";
    
    private String maskedGuestName = "-";
	
	/**
	 * Snapshot from getWorkOrderList that the work order list's click handler indexes by position.
	 * refreshWorkorderSection reassigns it before refilling the adapter so that positions keep
	 * matching the rows.
	 */
	private List<Workorder> mWorkorderList;
	private WorkOrderListAdapter mWorkOrderListAdapter;

	/**
	 * Code of the tapped work order, sent as PARAM_WO_SELECTED to the update screen. It is set to
	 * null when the add button is used or when a click reports a negative position.
	 */
	public String mWorkOrderSelected = null;
	
	public static int DETAIL_UPDATED_CODE = 1;
	
	//To send data back to calling activity
	public static String DETAIL_ROOM_STATUS = "STATUS";
	/**
	 * Extra keys of the result intent built by setReturnValue. The caller receives the status
	 * code, its description, the DND and priority values as stored on RoomStatus, and
	 * "TRUE"/"FALSE" for the reload flag.
	 */
	public static String DETAIL_ROOM_STATUS_DESC = "STATUS_DESC";
	public static String DETAIL_ROOM_DO_NOT_DISTURB = "DO_NOT_DISTURB";
	public static String DETAIL_ROOM_PRIORITY_CLEAN = "PRIORITY_CLEAN";
	public static String DETAIL_ROOM_RELOAD_ROOM_LIST = "RELOAD_ROOM_LIST";
	
	/**
	 * Request codes for the runtime permission request in checkPermissionsForDocs.
	 * onRequestPermissionsResult passes the same code back, so the matching branch opens the
	 * update work order, add work order or lost and found screen.
	 */
	public static int DETAIL_UPDATE_WO_DOCS_PERMISSION = 1;
	public static int DETAIL_ADD_WO_DOCS_PERMISSION = 2;
	public static int DETAIL_LF_DOCS_PERMISSION = 3;

	/**
	 * Item currently ticked in the open list dialog. All lists shown by showListInDialog share
	 * this one field, so it is reset to null on OK, on Cancel and on dismiss; otherwise one
	 * dialog's choice could carry into the next.
	 */
	private String selectedItemInDialog = null;
	/**
	 * Action code picked in the action list. It is kept while the follow-up time or status list is
	 * open so that processSelectedItem can send it. It is reset to null whenever the user opens a
	 * list by tapping a row.
	 */
	private String actionChosenFromPicker = null;
	/**
	 * Session maps from codes to display descriptions and back, set in
	 * initialSetUpForCleaningDetails. Lists show descriptions, and a picked description is turned
	 * back into its code. Both maps stay null if the session has no code categories, yet
	 * getApplicableActionList and processSelectedItem read them.
	 */
	private HashMap<String, String> codesVsDescMap;
	private HashMap<String, String> descVsCodesMap;
	/**
	 * Display labels for the return time picker. createReturnTimeList writes exactly 22 entries
	 * into it, and returnTimeIntervalListMapping maps each label to its length in minutes, held as
	 * a string.
	 */
	private String returnTimeIntervalList[] = new String[22];
	private HashMap<String, String> returnTimeIntervalListMapping = new HashMap<String, String>();
	/**
	 * Set in onCreate to the same text as the 60-minute label. It is preselected in the time list
	 * and is used when OK is pressed with nothing chosen.
	 */
	private String defaultReturnTime = null;
	/**
	 * Filled in initialSetUpForCleaningDetails with the codes of session code category index 4. It
	 * has 50 slots.
	 */
	private String[] cleaningActions;
	private RoomCleaningDetailsController roomCleaningDetailsController;
	/**
	 * Actions that finish a cleaning step. Choosing one asks for the resulting room status.
	 * cleaningSyncSuccessful stores an action update count of "1" for these actions and "0" for
	 * any other.
	 */
	private List<String> actionCodesForCompletion = Arrays.asList(new String[] { "OC", "VC","IC"});
	/**
	 * Actions that need a scheduled return time. Choosing one opens the time list.
	 * setUpCleaningDetails leaves the return time row tappable only while the room's action is one
	 * of these.
	 */
	private List<String> actionCodesForReturn = Arrays.asList(new String[] { "DND","RL","I"});
	
	
	//Create the screen and set up
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_details);
		
		// Built the same way createReturnTimeList builds its 60-minute label, so getIndexOfItem
		// finds it at index 3 and the dialog can tick it.
		defaultReturnTime = 60 + " " + getString(R.string.str_minutes); 
		//Setup intent message
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mRoomSelected = extras.getString("PARAM_ROOMSELECTED");
			nrg = extras.getString("nrg");
			 sendPriority = extras.getString("PARAMETER_ROOM_PRIORITYClEAN");
			 maskedGuestName = extras.getString("PARAMETER_ROOM_MASKGUESTNAME");
		}
		
		//Create the Data Controller
		mDataController = new RoomStatusController();
		// mDataController is the inherited controller field. Every getter in this class casts it
		// to RoomStatusController, and the observer link is how the controller reports back to
		// this activity.
		mDataController.observer = this;
		
		roomCleaningDetailsController = new RoomCleaningDetailsController();
		roomCleaningDetailsController.observer = this;
		
		// createReturnTimeList must run before any return time dialog opens. setupControls runs
		// here before the details have arrived, while getRoomStatus is still null, so it only
		// fills the room code header; the full fill happens when refreshView calls it again.
		createReturnTimeList();
		setupControls();
		GenericUtility.setActionBarProp(this,true);
		
		//Retrieve the details
		getRoomDetails();
		
		// The NRG notice needs three things: the nrg extra is "+", the NRG property is yes, and
		// NRGMOBILEDISPLAY is yes, both compared ignoring case. NRG must be present in
		// propertyParams because toLowerCase is called on it directly.
		if(nrg != null && nrg.equals("+")){
			String globalNrg = Utility.getSession().propertyParams.get("NRG");
			
			if(globalNrg.toLowerCase().equals("yes") && "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))){
				String msgForNRG = getResources().getString(R.string.str_Guest_is_designated_as_a_Non_Registered_Guest_);
				String buttonText = getResources().getString(R.string.str_ok);
				String String_hmsHousekeeper = "HMS Housekeeper";
				
				DialogUtility.showAlertDialog(this, msgForNRG, buttonText, String_hmsHousekeeper);
			}
		}
	}
	/**
	 * Loads the code maps and the cleaning action codes from the session. It runs on every
	 * setupControls call, so the maps follow the current session. Nothing changes when the session
	 * has no categories. The category list needs at least five entries because index 4 selects the
	 * cleaning action codes.
	 */
	void initialSetUpForCleaningDetails() {    	

		ArrayList<String> codesCategory = Utility.getSession().getCodesCategory();
		
	    //Get the codes category
		if(codesCategory != null && codesCategory.size() != 0) {
	    	
			cleaningActions = new String[50];
			//Get the codes map
			HashMap<String, List<String>> codesMap = Utility.getSession().getCodesMap();

			codesVsDescMap = Utility.getSession().getCodesVsDescriptionMap();

			descVsCodesMap = Utility.getSession().getDescriptionVsCodesMap();


			int i=0;
			for(String val:codesMap.get(codesCategory.get(4))){
				cleaningActions[i]=val;
				i=i+1;
			}		
		}
	}
	
	private String[] getApplicableActionList(String currentAction) {
		ArrayList<String> actions;
		
		// A blank current action means no cleaning step has started yet, so the starting actions
		// are offered.
		if(GenericUtility.isStringBlank(currentAction)) {
			//PC  action is available From 3.8.5 onwards
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.5")) {
				actions = new ArrayList<String>(Arrays.asList(new String[] { "CS", "SR", "DND","PC","RL","IS"}));
			}else {
				actions = new ArrayList<String>(Arrays.asList(new String[] { "CS", "SR", "DND","RL","IS"}));
			}
			
		}
		else if(currentAction.equals("CS")) {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "I", "OC", "VC"})));
		}
		else if(currentAction.equals("DND")) {
			//PC action is available From 3.8.5 onwards
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.5")) {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "RL", "SR","IS","PC"})));
			}else {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "RL", "SR","IS"})));
			}
			
		}
		else if(currentAction.equals("PC")) {
			
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "RL", "SR","IS","DND"})));
			
		}
		else if(currentAction.equals("RL")) {
			//PC action is available From 3.8.5 onwards
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.5")) {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "SR", "DND","PC","IS"})));
			}else {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "SR", "DND","IS"})));
			}
			
		}
		else if(currentAction.equals("I")) {
			
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.5")) {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "RL", "SR", "DND","PC","IS"})));
			}else {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS", "RL", "SR", "DND","IS"})));
			}
			
		}
		else if(currentAction.equals("IS")) {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "I","IC"})));
		}
		else if(currentAction.equals("IC")) {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS","OC","VC"})));
		}
		else if(currentAction.equals("OC")) {
			// After OC or VC, a room whose status is already INSPCT, in any letter case, can only
			// go on to IS. Any other status gets the wider list.
			if(getRoomStatus().getStatus().toLowerCase().equals("inspct")) {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "IS"})));
			}else {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "IS", "CS","RL","DND","SR","PC"})));
			}
		}
		else if(currentAction.equals("VC")) {
			if(getRoomStatus().getStatus().toLowerCase().equals("inspct")) {
				actions = (new ArrayList<String>(Arrays.asList(new String[] { "IS"})));
			}else {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "IS", "CS","RL"})));
			}
		}
		else if(currentAction.equals("SR")) {
			actions = (new ArrayList<String>(Arrays.asList(new String[] { "CS","IS"})));
		}
		else {
			// Any other current action offers nothing, which makes showListInDialog show its
			// no-actions alert instead of a list.
			actions = new ArrayList<String>();
		}
		
		
			/*SR, DND and PC are not allowed when the housekeeping or front desk
			 * status is vacant, out of service or room hold.
			 */
			
			if((getRoomStatus().getHouseKeepingStatus().equals("VAC") || 
					getRoomStatus().getHouseKeepingStatus().equals("OOS") || 
					getRoomStatus().getHouseKeepingStatus().equals("MRH")) || (getRoomStatus().getFrontDeskStatus().equals("VAC") ||
							getRoomStatus().getFrontDeskStatus().equals("OOS") ||
							getRoomStatus().getFrontDeskStatus().equals("MRH")
									)) {
				// ArrayList.remove(Object) drops only the first match. Each base list holds a code
				// at most once, so a single call per code clears it.
				if(actions.contains("SR")) {
					actions.remove("SR");
				}
				
				if(actions.contains("DND")) {
					actions.remove("DND");
				}
				
				if(actions.contains("PC")) {
					actions.remove("PC");
				}
				
			}

		//Get the excluded action codes from the room status
		ArrayList<String> excludestatuscodes = new ArrayList<String>();

		// Only these four housekeeping statuses have an exclusion list; for any other status
		// nothing is removed. The lists come from the loaded RoomStatus and hold action codes, not
		// descriptions.
		if( getRoomStatus().getHouseKeepingStatus().equals("VAC")) {

			excludestatuscodes = getRoomStatus().excludeVacantActions;

		}else if(getRoomStatus().getHouseKeepingStatus().equals("OCCP")){

			excludestatuscodes = getRoomStatus().excludeOccupiedActions;

		}else if(getRoomStatus().getHouseKeepingStatus().equals("MRH")) {
			
			excludestatuscodes = getRoomStatus().excludeRoomHoldActions;
			

		}else if(getRoomStatus().getHouseKeepingStatus().equals("OOS")) {

			excludestatuscodes = getRoomStatus().excludeWorkorderActions;

		}

		//Remove the excluded action codes
		for(String code : excludestatuscodes) {

			actions.remove(code);

		}

		//listData is used for showing value in list dialog
		final ArrayList<String> listData = new ArrayList<String>();

		for (String actionCode : actions) {
			if (actionCode != null && actionCode.length() > 0) {
				// Codes with no description in the session map are left out, so the dialog only
				// offers actions the session can name. The picked description is later turned back
				// into a code through descVsCodesMap.
				String actionDesc = codesVsDescMap.get(actionCode);
				if (!GenericUtility.isStringBlank(actionDesc)) {
					listData.add(actionDesc);
				}
			}
		}
		
		// Sorting by description rather than by code decides the order the user sees. For example,
		// two descriptions starting "clean" and "Inspect" sort as clean before Inspect regardless
		// of case.
		Collections.sort(listData, new Comparator<String>(){
		     public int compare(String o1, String o2) {
		         return o1.compareToIgnoreCase(o2);
		     }});
		
		String[] array = new String[listData.size()];

		int j=0;
		for( String i : listData){
			array[j]=i;
			j++;
		}

		return array;		
	}
	
	/**
	 * Fills the 22 labels in order. Indexes 0 to 3 hold 15, 30, 45 and 60 minutes. Index 4 holds
	 * one and a half hours, mapped to 90. Indexes 5 to 21 run every 30 minutes from 2 hours to 10
	 * hours. Each label maps to its minute count; for example, the 2 hours 30 minutes label maps
	 * to "150".
	 */
	private void createReturnTimeList() {
		
		int remTime = 15;
		int commonFactor = 30;
		int index = 0;
		
		while(remTime <= 60) {
			String entryVal = new StringBuilder(String.valueOf(remTime)).append(" ").append(getString(R.string.str_minutes)).toString();
			returnTimeIntervalList[index] = entryVal;
			returnTimeIntervalListMapping.put(entryVal, String.valueOf(remTime));
			remTime += 15;
			index++;
		}
		
		//One and a half hours
		String halfEntryVal = new StringBuilder("1 ").append(getString(R.string.str_hour)).append(" 30 ").append(getString(R.string.str_minutes)).toString();
		returnTimeIntervalList[index] = halfEntryVal;
		// remTime is 75 after the first loop, so this entry maps to 75 + 15 = 90 minutes. Adding
		// 45 then moves remTime to 120 for the hourly loop.
		returnTimeIntervalListMapping.put(halfEntryVal, String.valueOf(remTime + 15));
		remTime += 45;
		index++;
		
		// Runs for 120, 150 and so on up to 600, which is 17 entries. Together with the first five
		// they fill all 22 slots, so widening this range would need a bigger array.
		while(remTime <= 10 * 60) {
			
			String entryVal = null;
			
			int quotient = remTime / 60;
			int remainder = remTime % 60;
			
			// Whole hours get only the hours word plus a trailing space, so 180 gives "3 hours "
			// while 210 gives "3 hours 30 minutes". The mapping keys are these exact strings,
			// trailing space included.
			if(remainder > 0) {
				entryVal = new StringBuilder(String.valueOf(quotient)).append(" ").append(getString(R.string.str_hours)).append(" ").append(remainder).append(" ").append(getString(R.string.str_minutes)).toString();
			}else {
				entryVal = new StringBuilder(String.valueOf(quotient)).append(" ").append(getString(R.string.str_hours)).append(" ").toString();
			}
			
			returnTimeIntervalList[index] = entryVal;
			returnTimeIntervalListMapping.put(entryVal, String.valueOf(remTime));
			remTime += commonFactor;
			index++;
		}
	}

	//Check the activity back button
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar home button leaves the screen the same way the back button does. Other
	    // menu items return false and are not consumed here.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	    		setReturnValue();
	   			finish();
	        return true;
	    }
	    return false;
	}

	//Check the backbutton on the view
	@Override public void onBackPressed() {
		setReturnValue();
		super.onBackPressed();
	}				
	
	/**
	 * Must run before finish or super.onBackPressed so the result is set before the activity
	 * closes. Before the room status has loaded no result is set, so the caller changes nothing.
	 */
	private void setReturnValue() {
		if (getRoomStatus() == null)
			return;
		Intent returnIntent = new Intent();
		returnIntent.putExtra(DETAIL_ROOM_STATUS, getRoomStatus().getStatus());
		returnIntent.putExtra(DETAIL_ROOM_STATUS_DESC, getRoomStatus().getStatusDesc());
		returnIntent.putExtra(DETAIL_ROOM_DO_NOT_DISTURB, getRoomStatus().getDoNotDisturb());
		returnIntent.putExtra(DETAIL_ROOM_PRIORITY_CLEAN, getRoomStatus().getSendpriority());
		returnIntent.putExtra(DETAIL_ROOM_RELOAD_ROOM_LIST, (loadRoomList == true) ? "TRUE" : "FALSE");
		setResult(RESULT_OK,returnIntent);		
	}
	
	//Retrieves the primary room details
	private RoomStatus getRoomStatus(){
		// Returns null until the controller has loaded mRoomStatus. Callers that dereference the
		// result directly depend on the details having arrived first.
		if (mDataController!= null && ((RoomStatusController)mDataController).mRoomStatus != null) {
			return ((RoomStatusController)mDataController).mRoomStatus;
		}
		return null;
	}
	
	private List<RoomStatus> getGuestList(){
		// Returns null, not an empty list, when the controller has no guest list. refreshView and
		// showAddWorkOrderActivity iterate over the result, so they need the list loaded.
		if (mDataController!= null && ((RoomStatusController)mDataController).mDetailGuestList != null) {
			return ((RoomStatusController)mDataController).mDetailGuestList;
		}
		return null;
	}
	
	//Retrieves the work order list
	private List<Workorder> getWorkOrderList(){
		// Returns an empty list instead of null, so the adapter and its click handler always
		// receive a list.
		if (mDataController!= null && ((RoomStatusController)mDataController).mWorkOrdersList != null) {
			return ((RoomStatusController)mDataController).mWorkOrdersList;
		}
		return new ArrayList<Workorder>();
	}
	
	//This sets up the static controls
	private void setupControls() {
		// Fills the static rows from the loaded room and wires their taps. With no room loaded,
		// only the header is set. It runs again after every refresh or update and replaces the
		// texts and listeners each time. A NullPointerException from a missing room field is
		// logged and ends the fill early, leaving the later rows as they were.
		RoomStatus room = getRoomStatus();
		
		initialSetUpForCleaningDetails();
		
		TextView text = (TextView)findViewById(R.id.tvRoomCode);
		text.setText(Utility.getString(R.string.str_room)+" "+mRoomSelected);
		

        if (room!= null)
            try {

		text = (TextView)findViewById(R.id.tvRoomType);
		text.setText(room.getRoomTypeName());
		
		// Color for the older DND row: alert color for "true", action color for "false", and the
		// no-action grey for anything else, including null.
		int DNDcolorID = 0;
		if ("true".equals(room.getDoNotDisturb())) {
			DNDcolorID = R.color.buttonWithAlert;
		} else if ("false".equals(room.getDoNotDisturb())) {
			DNDcolorID = R.color.buttonWithAction;
		}else{
			DNDcolorID = R.color.buttonNoAction;
		}
		
		View layout = findViewById(R.id.llDND);
		View v = findViewById(R.id.llDND);
		
		
		// When enableFeature passes for 3.7.8, the DND row is read-only: grey, with no listener,
		// showing YES, NO or "-" from the stored value. Otherwise the row is tappable and colored
		// by the DND value.
		if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.7.8")) {
			
			layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
			v.setOnClickListener(null);
			
			String dndText = "-";
			
			if ("true".equals(room.getDoNotDisturb()))
				  dndText = Utility.getString(R.string.str_yes).toUpperCase();
			    else if ("false".equals(room.getDoNotDisturb()))
				  dndText = Utility.getString(R.string.str_no).toUpperCase();
			    text = (TextView)findViewById(R.id.tvDNDValue);
			    text.setText(dndText);
		}else {
			layout.setBackgroundColor(Utility.getResources().getColor(DNDcolorID));
			
			String dndText = "-";
			// On the older path, a vacant, out-of-service or room-hold status on either
			// housekeeping or front desk forces the text to NO and the row to grey, whatever DND
			// holds. showDoNotDisturbDialog silently refuses the same statuses.
			if(room.getHouseKeepingStatus().equals("VAC") ||
					room.getHouseKeepingStatus().equals("OOS") ||
					room.getHouseKeepingStatus().equals("MRH")) {
				dndText = Utility.getString(R.string.str_no).toUpperCase();
				layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
			}else if(room.getFrontDeskStatus().equals("VAC") ||
					room.getFrontDeskStatus().equals("OOS") ||
					room.getFrontDeskStatus().equals("MRH")) {
				dndText = Utility.getString(R.string.str_no).toUpperCase();
				layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
			}
			
			else if ("true".equals(room.getDoNotDisturb())) {
				dndText = Utility.getString(R.string.str_yes).toUpperCase();

			} else if ("false".equals(room.getDoNotDisturb())) {
				dndText = Utility.getString(R.string.str_no).toUpperCase();
			
			}
			    text = (TextView)findViewById(R.id.tvDNDValue);
			    text.setText(dndText);
			
			v.setOnClickListener(new View.OnClickListener() {    
				@Override
				public void onClick(View view) {
					showDoNotDisturbDialog();
				}
			});
		}
		
		//PC
		layout = findViewById(R.id.llPC);
		v = findViewById(R.id.llPC);
		String pcText = "-";
			
				// Both branches leave the priority clean row grey and without a listener. The text
				// is YES for "1", NO for "0" and "-" for anything else.
				if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.5")) {
					layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
					v.setOnClickListener(null);
					
					if("1".equals(room.getSendpriority())) {
						pcText = Utility.getString(R.string.str_yes).toUpperCase();
					}else if("0".equals(room.getSendpriority())) {
						pcText = Utility.getString(R.string.str_no).toUpperCase();
					}
					
				}else{
					layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
					
					if("1".equals(room.getSendpriority())) {
						pcText = Utility.getString(R.string.str_yes).toUpperCase();
					}else if("0".equals(room.getSendpriority())) {
						pcText = Utility.getString(R.string.str_no).toUpperCase();
					}
					
					v.setOnClickListener(null);
					
				}
				
				
		text = (TextView)findViewById(R.id.tvPCValue);
	    text.setText(pcText);
		
		text = (TextView)findViewById(R.id.tvRoomStatusValue);
		text.setText(room.getStatusDesc());
		
		enableDisableRoomStatus();
		
		//HOUSEKEEPING UPDATE DIALOG 
		
		text = (TextView)findViewById(R.id.tvFrontdeskStatusValue);
		text.setText(room.getFrontDeskStatusDesc());
		
		text = (TextView)findViewById(R.id.tvHousekeepingStatusValue);
		text.setText(room.getHouseKeepingStatusDesc());
		
		// The housekeeping status row always opens the housekeeping status LOV, whatever the
		// server build version or current action.
		v = (View)findViewById(R.id.llHousekeepingStatus);
		v.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View view) {
				showHousekeepingStatusLOV();
			}
		});
		
		text = (TextView)findViewById(R.id.tvServiceTypeValue);
		text.setText(room.getServiceTypeDesc());

		// The last cleaned time is converted from its ISO form to the device's SHORTDATETIME form
		// by GenericUtility.
		String lastCleaned = GenericUtility.ISODateStringToLocalString(room.getLastCleaned(),"SHORTDATETIME");
		text = (TextView)findViewById(R.id.tvLastCleanedValue);
		text.setText(lastCleaned);
		
		//This is the section containing the cleaning details
		if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.7.8")) {
			setUpCleaningDetails(room);
		}
                   } catch (NullPointerException e) {
            Logger.printStackTrace(e);
        }
	}	
	
	//Gets the room details from remote
	private void getRoomDetails(){
		// Shows progress and starts the details request for the selected room. The progress
		// indicator is hidden again in refreshDetail.
		showHideProgress(true);
		((RoomStatusController)mDataController).getRoomStatusDetail(mRoomSelected, sendPriority, maskedGuestName);
	}
	
	//Refresh the screen
	public void refreshDetail(NotificationData note) {
		// Hides the progress started by getRoomDetails and rebuilds the whole screen through
		// refreshView.
		showHideProgress(false);
		refreshView();
	}
	
	/**
	 * Only rebuilds the static rows through setupControls. The guest, work order and lost and
	 * found panels are left as they were drawn.
	 */
	public void updateSuccessful(NotificationData note) {
		showHideProgress(false);
		setupControls();
	}
	
	
	/**
	 * Mirrors the occupied-to-vacant change locally. The loaded room gets VAC with the fixed
	 * description "Vacant", and only the housekeeping status text is redrawn.
	 */
	public void refreshHouseKeepingStatusForOccupiedToVacant(NotificationData note) {
		showHideProgress(false);
		RoomStatus room = getRoomStatus();
		room.setHouseKeepingStatus("VAC");
		room.setHouseKeepingStatusDesc("Vacant");
		TextView text = (TextView)findViewById(R.id.tvHousekeepingStatusValue);
		text.setText(room.getHouseKeepingStatusDesc());
	}
	
	//Refresh the work order section
	public void refreshWorkorderSection(NotificationData note) {
		// Refills the existing adapter from the controller's list, resizes the ListView so every
		// row shows, then rebuilds the static rows. mWorkOrderListAdapter must already exist;
		// drawWorkOrderPanel creates it only when IS_EAM_HOSPITALITY_EDITION is false.
		showHideProgress(false);
		//Refresh the work order list
		mWorkorderList = getWorkOrderList();
        mWorkOrderListAdapter.clear();
        mWorkOrderListAdapter.addAll(mWorkorderList);
        mWorkOrderListAdapter.notifyDataSetChanged();
        
        ListView lv = (ListView)findViewById(R.id.workorderList);
        setListViewHeightBasedOnChildren(lv);		
        
        setupControls();
	}
	
	//Refresh the UI
	void refreshView() {
		
		// Each call inflates new sections and appends them to their containers: the action panel
		// (only when enableFeature passes for 3.7.8), work orders, lost and found, then one panel
		// per qualifying guest.
		if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.7.8")) {
			drawHousekeepingActionPanel();
		}
		
		setupControls();
		//Work orders
		drawWorkOrderPanel();
		drawLostFoundPanel();
		
		
		//Arrivals and inhouse
		List<RoomStatus> roomGuestList = getGuestList();
		// Arrivals (CONFIRMED) are drawn before in-house guests. Guests with a missing or empty
		// first name, or an empty last name, get no panel. The guest list must be non-null here.
		for (int i = 0; i < roomGuestList.size(); i++) {
			RoomStatus aGuest = roomGuestList.get(i);
			if("CONFIRMED".equals(aGuest.getReservationStatus()) 
					&& !aGuest.getLastName().isEmpty() && aGuest.getFirstName() != null && !aGuest.getFirstName().isEmpty())
				drawArrivalGuestPanel(aGuest);
		}
		for (int i = 0; i < roomGuestList.size(); i++) {
			RoomStatus aGuest = roomGuestList.get(i);
			if("INHOUSE".equals(aGuest.getReservationStatus()) 
					&& !aGuest.getLastName().isEmpty() && aGuest.getFirstName() != null && !aGuest.getFirstName().isEmpty())
				drawCurrentGuestPanel(aGuest);
		}
	}
	
	/**
	 * Fills the cleaning rows. The action row shows the action's description, or "-" when there is
	 * no action. The return time row shows the time in 12-hour form, or "-" when none is set.
	 * Attempts defaults to "0" when blank. The return time row is tappable only while the action
	 * is DND, RL or I.
	 */
	private void setUpCleaningDetails(RoomStatus roomStatus) {
		
		String actions = "-";
		if(!GenericUtility.isStringBlank(roomStatus.action)) {
			String code = roomStatus.action;
			actions = codesVsDescMap.get(code);
		}
		TextView action = (TextView)findViewById(R.id.tvHousekeepingActionValue);
		action.setText(actions);
		
		String resstime = "-";
        if(!GenericUtility.isStringBlank(roomStatus.getScheduledReturnTime())) {
			Utility.getSession().getLoginDetails();
            resstime = GenericUtility.getTimeFromISODateIn12HourFormat(GenericUtility.ISODateStringToDate(roomStatus.scheduledReturnTime,"DATETIME"));
        }
		
		//Scheduled Time
		TextView scheduledReturnTime = (TextView)findViewById(R.id.tvScheduledReturnTimeValue);
		scheduledReturnTime.setText(resstime);
		
		//This will either set it to static or live
		if(actionCodesForReturn.contains(roomStatus.getAction())){
			enableDisableReturnTime(true);
		}else{
			enableDisableReturnTime(false);
		}
		
		//Attempts
		
		String attempts = "0";
		if(!GenericUtility.isStringBlank(roomStatus.getAttempts())) {
			attempts = roomStatus.getAttempts();
		}
		
		TextView attemptsTV = (TextView)findViewById(R.id.tvAttemptsValue);
		attemptsTV.setText(attempts);
	}
	/**
	 * Makes the scheduled return time row either tappable, with the action color and a listener
	 * that opens the time list, or inert, grey with no listener.
	 */
	private void enableDisableReturnTime(Boolean flag){
		LinearLayout layout = (LinearLayout)findViewById(R.id.llScheduledReturnTime);
		View v = (View)findViewById(R.id.llScheduledReturnTime);
		if(flag){
			layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonWithAction));
			
			v.setOnClickListener(new View.OnClickListener() {    
				@Override
				public void onClick(View view) {
					showScheduledReturnTimeList(view);
				}
			});

		}else{
			layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
			
			v.setOnClickListener(null);
		}
	}
	/**
	 * When enableFeature passes for 3.7.8, the room status row is always read-only. Otherwise it
	 * is read-only while the action is CS or IS, and any other action, including none, lets a tap
	 * open the Room Status LOV. That older path needs the room loaded.
	 */
	private void enableDisableRoomStatus(){
		LinearLayout layout = (LinearLayout)findViewById(R.id.llRoomStatus);
		if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.7.8")) {
			layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
			layout.setOnClickListener(null);
			}else{
				RoomStatus roomStatusObject = getRoomStatus();
				if(roomStatusObject.action != null && (roomStatusObject.action.equals("CS") || roomStatusObject.action.equals("IS"))){
					layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonNoAction));
					layout.setOnClickListener(null);
				}else{
					layout.setBackgroundColor(Utility.getResources().getColor(R.color.buttonWithAction));
					layout.setOnClickListener(new View.OnClickListener() {    
						@Override
						public void onClick(View view) {
							showStatusLOV();
						}
					});
				}
			}
		}
	

    /**
     * Returns false only when the HSKPAPPSHIDEVIPVALUE property equals Housekeeper, ignoring case.
     * The property must be present in propertyParams, since equalsIgnoreCase is called on it.
     */
    private Boolean showVipCodeToHousekeeper(){
        String hideVipCode = Utility.getSession().propertyParams.get("HSKPAPPSHIDEVIPVALUE");
        if(hideVipCode.equalsIgnoreCase("Housekeeper")){
            return false;
        }
        return true;

    }

	/**
	 * Inflates the action section into llHouskeepingActionContainer and wires the action row to
	 * the action list and the return time row to the time list. setupControls runs afterwards and,
	 * through enableDisableReturnTime, replaces the return time listener according to the room's
	 * action.
	 */
	private void drawHousekeepingActionPanel() {

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llHouskeepingActionContainer);
		if(parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View messageLayout = inflater.inflate(R.layout.room_details_section_action, null);
			parentLayout.addView(messageLayout);

			View v = findViewById(R.id.llHousekeeperAction);
			v.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Passing the tapped view tells showActionList this is a fresh start, so any
					// earlier picked action is discarded.
					showActionList(view);
				}
			});
			
			v = findViewById(R.id.llScheduledReturnTime);
			v.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					showScheduledReturnTimeList(view);
				}
			});
			
			v = findViewById(R.id.llAttempts);
			
		}
	}
	
	//Draw the work order panel in the room details
	void drawWorkOrderPanel() {
		// Appends the work order section. In the standard edition, the list is visible only with
		// HSJOBS query permission; otherwise it is INVISIBLE and still takes space. The add button
		// is enabled only with HSJOBS add permission. When IS_EAM_HOSPITALITY_EDITION is true, the
		// section has only one button, which opens WOMainActivity.
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llWorkOrderListContainer);
		if(parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View messageLayout = inflater.inflate(R.layout.room_details_section_workorder, null);
			parentLayout.addView(messageLayout);	
            if(Flags.IS_EAM_HOSPITALITY_EDITION == false) {
                //Refresh the work order list
                mWorkorderList = getWorkOrderList();
                mWorkOrderListAdapter = new WorkOrderListAdapter( this, mWorkorderList);

                Permission permissionUtility = new Permission();
                Boolean isQueryPermissionAllowed = permissionUtility.getScreenPermissionQuery("HSJOBS");
                Boolean isAddPermissionAllowed = permissionUtility.getScreenPermissionAdd("HSJOBS");

                //Do the activation
                ListView workorderListView = ((ListView) messageLayout.findViewById(R.id.workorderList));
                workorderListView.setAdapter(mWorkOrderListAdapter);
                setListViewHeightBasedOnChildren(workorderListView);
                if (isQueryPermissionAllowed)
                    workorderListView.setVisibility(View.VISIBLE);
                else
                    workorderListView.setVisibility(View.INVISIBLE);
                workorderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap and the add button both go through checkPermissionsForDocs first.
                        // The permission outcome only decides whether the next screen may show
                        // documents; the screen opens either way.
                        if (position >= 0) {
                            String code = mWorkorderList.get(position).getCode();

                            mWorkOrderSelected = code;
                            //Check for Permissions and then show details activity
                            checkPermissionsForDocs(false, DETAIL_UPDATE_WO_DOCS_PERMISSION);
                        } else
                            mWorkOrderSelected = null;
                        mWorkOrderListAdapter.notifyDataSetChanged();
                    }
                });
                //Create the workorder button
                Button woButton = (Button) messageLayout.findViewById(R.id.btnAddWorkOrder);
                woButton.setEnabled(isAddPermissionAllowed);
                if (!isAddPermissionAllowed)
                    woButton.setBackgroundColor(getResources().getColor(R.color.inforGray9));
                woButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWorkOrderSelected = null;
                        mWorkOrderListAdapter.notifyDataSetChanged();
                        //Check for Permissions and then show details activity
                        checkPermissionsForDocs(false, DETAIL_ADD_WO_DOCS_PERMISSION);
                    }
                });
            }else{
                Button woButton = (Button) messageLayout.findViewById(R.id.btnAddWorkOrder);
                // In this edition the button is relabelled with a fixed text and skips the
                // permission check.
                woButton.setText("Add / View");

                woButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEAMWorkOrder();
                    }
                });
            }
		}
	}

	public void showEAMWorkOrder() {

		// Writes Flags.WR and Variables.REC_POS_WO_EQUIP, which are static state outside this
		// activity, before opening WOMainActivity with only the room code. The screen is started
		// without requesting a result, so onActivityResult gets nothing back from it.
		Flags.WR = false;
		Variables.REC_POS_WO_EQUIP=1;

		Intent wOMain = new Intent(RoomDetailsActivity.this, WOMainActivity.class);
		wOMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		wOMain.putExtra("PARAM_ROOMSELECTED", mRoomSelected);
		startActivity(wOMain);
	}

	//Draw the lost and found panel
	void drawLostFoundPanel() {
		// The lost and found button always goes through the permission check. Without OSLFND query
		// permission it is disabled and greyed.
		Permission permissionUtility = new Permission();
		Boolean isQueryPermissionAllowed = permissionUtility.getScreenPermissionQuery("OSLFND");

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llLostFoundContainer);
		if(parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View messageLayout = inflater.inflate(R.layout.room_details_section_lostfound, null);
			parentLayout.addView(messageLayout);	
			
			Button button = (Button)messageLayout.findViewById(R.id.btnGotoLostFound);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Check for Permissions and then show details activity
					checkPermissionsForDocs(false, DETAIL_LF_DOCS_PERMISSION);
				}
			});
			button.setEnabled(isQueryPermissionAllowed);
			if (!isQueryPermissionAllowed)
				button.setBackgroundColor(getResources().getColor(R.color.inforGray9));		
		}
		
	}

	private void showLostFoundActivity(Boolean docsPermissionsGranted) {
		// PARAM_SHOW_DOCS carries the outcome of checkPermissionsForDocs: true only if no
		// permission was still denied.
		Intent lostFoundIntent = new Intent(RoomDetailsActivity.this, LostFoundActivity.class);
		lostFoundIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		lostFoundIntent.putExtra("PARAM_ROOMSELECTED", mRoomSelected);
		lostFoundIntent.putExtra("PARAM_SHOW_DOCS", docsPermissionsGranted);
		startActivityForResult(lostFoundIntent, LostFoundActivity.LOSTFOUND_UPDATED_CODE);
	}
	private void showAddWorkOrderActivity(Boolean docsPermissionsGranted) {
		// Adds ARRIVAL_GUEST_STATUS=CONFIRMED when any guest on the room is a confirmed arrival.
		// It sends an empty PARAM_WO_SELECTED, where the update path sends the tapped code, plus
		// the room type and front desk status passed through blankIfNull. It needs both the guest
		// list and the room loaded.
		Intent woitent = new Intent( RoomDetailsActivity.this,	WorkOrderDetailsActivity.class);

		//A param which indicates the arrival guest status is passed
		List<RoomStatus> roomGuestList = getGuestList();
		for (int i = 0; i < roomGuestList.size(); i++) {
			RoomStatus aGuest = roomGuestList.get(i);
			if("CONFIRMED".equals(aGuest.getReservationStatus())){
				woitent.putExtra("ARRIVAL_GUEST_STATUS","CONFIRMED");
				break;
			}
		}

		woitent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		woitent.putExtra("PARAM_WO_SELECTED", "");	
		woitent.putExtra("PARAM_ROOMSELECTED", mRoomSelected);
		woitent.putExtra("PARAM_SHOW_DOCS", docsPermissionsGranted);		
		woitent.putExtra("PARAM_ROOM_DESC_SELECTED", GenericUtility.blankIfNull(getRoomStatus().getRoomTypeName()));
		woitent.putExtra("PARAMETER_FRONT_DESK_STATUS", GenericUtility.blankIfNull(getRoomStatus().getFrontDeskStatus()));
		startActivityForResult(woitent, WorkOrderDetailsActivity.WODETAIL_ADD_CODE);
	}
	private void showUpdateWorkOrderActivity(Boolean docsPermissionsGranted) {
		// Sends the code stored in mWorkOrderSelected by the list's click handler, so that field
		// must be set before this runs.
		Intent intent = new Intent(RoomDetailsActivity.this, WorkOrderDetailsActivity.class);
		intent.putExtra("PARAM_WO_SELECTED", mWorkOrderSelected);
		intent.putExtra("PARAM_SHOW_DOCS", docsPermissionsGranted);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, WorkOrderDetailsActivity.WODETAIL_UPDATED_CODE);
	}
	
	/**
	 * The first call, with permissionChecked false, requests any permissions GenericUtility
	 * reports as denied and stops. onRequestPermissionsResult calls back with true, and the screen
	 * for requestCode then opens whatever the user answered. Example: one permission denied, the
	 * user taps add, a request with code 2 is made, the user refuses, and the add screen opens
	 * with PARAM_SHOW_DOCS false.
	 */
	private void checkPermissionsForDocs(Boolean permissionChecked, int requestCode) {
		//Check for permissions and then show add activity
		ArrayList<String> permissionsDenied = GenericUtility.getPermissionsDenied(this);
		if ((permissionsDenied.size() > 0) && (permissionChecked == false)) {
			requestPermissions(permissionsDenied,requestCode);
		}
		else {
	    	Boolean docsPermissionsGranted = ((permissionsDenied.size() == 0)? true: false);
			
	    	if (requestCode == DETAIL_LF_DOCS_PERMISSION) {
	    		//Show lost and found activity
	    		showLostFoundActivity(docsPermissionsGranted);
	    	}else if (requestCode == DETAIL_ADD_WO_DOCS_PERMISSION) {
	    		//Show workorder add activity
	    		showAddWorkOrderActivity(docsPermissionsGranted);
			}
	    	else if (requestCode == DETAIL_UPDATE_WO_DOCS_PERMISSION){
	    		//Show workorder update activity
	    		showUpdateWorkOrderActivity(docsPermissionsGranted);
	    	}
		}
	}
	
	private void requestPermissions(ArrayList<String> permissionsDenied, int requestCode) {
		if (permissionsDenied.size() > 0) {
			// ActivityCompat.requestPermissions takes an array, so the denied list is copied into
			// one of the same size.
			String[] permissions = new String[permissionsDenied.size()];
			for (int i = 0; i < permissionsDenied.size(); i++) {
				permissions[i] = permissionsDenied.get(i);
			}
			ActivityCompat.requestPermissions(this,	permissions,requestCode);
		}
	} 
	
	/**
	 * grantResults are not read; checkPermissionsForDocs fetches the denied list again instead. A
	 * request code other than 1, 2 or 3 opens nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    checkPermissionsForDocs(true, requestCode);
	} 
	
	//Refresh the work order list
	private void refreshWorkorderListAfterSync() {
		// Shows progress and asks the controller to reload this room's work orders.
		// refreshWorkorderSection hides the progress and redraws the list.
		showHideProgress(true);
		((RoomStatusController)mDataController).refreshWorkordersAfterSync(mRoomSelected);
	}
	
	//Draw the arrival guest panel in the room details
	void drawArrivalGuestPanel(RoomStatus aGuest) {
		// Appends one arrival panel. The name rules apply in order. The full name is "Last
		// [Second], First". It becomes eight asterisks when VVIP is "+" with authorization "-",
		// and likewise when maskGuestName is "+". Finally it becomes "******, ******" when
		// incognito is "+" with authorization "-". Example: VVIP "+", authorization "-", incognito
		// not "+" shows "********".
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llArrivalContainer);
		ArrayList<?> otherGuestArray = aGuest.otherGuestArray;

		if (parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View messageLayout = inflater.inflate(
					R.layout.room_details_section_arrival, null);
			
			parentLayout.addView(messageLayout);
			
			final TextView text = (TextView)messageLayout.findViewById(R.id.tvPrimGuest);
			TextView NRG = (TextView)messageLayout.findViewById(R.id.tvNRG);
			String fullGuestName ="";
			fullGuestName =aGuest.getLastName() + ((aGuest.getSecondLastName() != null && !aGuest.getSecondLastName().isEmpty()) ? 
					" "+aGuest.getSecondLastName() : "") +
								", "+ aGuest.getFirstName();
		 String guestName		=	aGuest.getVvip() != null && aGuest.getVvip().equals("+") && "-".equals(aGuest.getVvipAuthorization()) ? "********" :fullGuestName;
			
		 text.setText(aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+") ? "********" :  guestName);
			
			if(aGuest.getNrg() != null && aGuest.getNrg().equals("+") 
					&& "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))){
				NRG.setVisibility(View.VISIBLE);

				// The padding change applies only when the displayed name is the asterisk mask. It
				// compares the text already set, so the incognito text set further down does not
				// trigger it.
				if("********".equals(text.getText())){
					NRG.setPadding(0, 0, 0, 5);
					text.setPadding(0, 10, 0, 0);
				}

	       }else{
		      NRG.setText("");
	           NRG.setVisibility(View.INVISIBLE);
		}
			
			
			if("+".equals(aGuest.getIncognito()) && "-".equals(aGuest.getIncognitoAuthorization())) {
		        text.setText("******, ******");
			}

			TextView alias = (TextView)messageLayout.findViewById(R.id.tvAliasName);
			// The alias line appears only when an alias first name exists. It is masked by
			// maskGuestName alone, not by the VVIP rule.
			if (aGuest.getAliasFirstName()!= null) {
				if(aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+")){
					alias.setText(getResources().getText(R.string.str_Alias)+": ********");
				}else{
					alias.setText(getResources().getText(R.string.str_Alias)+": "+
							aGuest.getAliasLastName() +", "+ aGuest.getAliasFirstName());
				}
			}
			else {
				alias.setText("");
				alias.setVisibility(View.GONE);
			}

			if(otherGuestArray != null && otherGuestArray.size() > 0){

				LinearLayout oGuestLayout = (LinearLayout) messageLayout.findViewById(R.id.llOtherGuests);
				oGuestLayout.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < otherGuestArray.size(); i++) {
					
					// Each other-guest entry is a map with GuestName, VVIP, VVIPAUTH and NRG. VVIP
					// must be present.
					HashMap<String, String> indGuest = (HashMap<String, String>) otherGuestArray.get(i);
					String otherGuestName = indGuest.get("GuestName");
					String VVIP = indGuest.get("VVIP");
					String VVIPAUTH = indGuest.get("VVIPAUTH");
					String guestNrg = indGuest.get("NRG");
					
					// An other guest is masked on its own VVIP and authorization values, and the
					// whole panel's maskGuestName masks every other guest as well.
					if (VVIP.equals("+") && "-".equals(VVIPAUTH)) {
						otherGuestName = "********";
					}

					String displayingguest = aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+") ? "********" :  otherGuestName;

					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					oGuestLayout.addView(layout);

					if(guestNrg != null && guestNrg.equals("+") 
							&& "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))){

						TextView NRGText = new TextView(this);
						NRGText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						NRGText.setTextSize(18);
						NRGText.setText("*NRG*");
						NRGText.setTextColor(getResources().getColor(R.color.inforRed1));
					    layout.addView(NRGText);

				   }
					
					TextView text1 = new TextView(this);
					text1.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					text1.setTextSize(18);
					 text1.setText(displayingguest);
					
					layout.addView(text1);
					//Applying paddings to help masking

					if("********".equals(text1.getText())){
						text1.setPadding(0, 10, 0, 0);
					}
				}
			}

			//VIP CODE

			LinearLayout vipDetailsLayout = (LinearLayout) messageLayout.findViewById(R.id.llVipDetails);
			// The VIP code text is filled only when the housekeeper may see it. Otherwise the
			// section stays visible and tvVip_Code keeps its layout text. Non-VIP guests get the
			// section hidden with INVISIBLE and shrunk to zero size.
			if (aGuest.getVip()) {

				TextView vip_code = (TextView)messageLayout.findViewById(R.id.tvVip_Code);

				HashMap<String, String> descSessinMap= Utility.getSession().getCodesVsDescriptionMap();
				if(showVipCodeToHousekeeper())
				vip_code.setText(descSessinMap.get(aGuest.getVipCode()));
			}else{
				vipDetailsLayout.setVisibility(View.INVISIBLE);
				vipDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));
			}

			//GUEST COUNT
			LinearLayout guestCountLayout = (LinearLayout) messageLayout.findViewById(R.id.llguestCount);
			TextView guestCountView = (TextView)messageLayout.findViewById(R.id.tvAdultsAndChildren);
			// When enableFeature passes for 3.8.1, the count reads, for example, "2 adult, 1
			// children" using the string resources. Otherwise the section is hidden but keeps its
			// space.
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(),"3.8.1")){
				String str;
			 str=aGuest.getAdults() + " "
					+ Utility.getString(R.string.str_adult)+", "+aGuest.getChildren()+" "+Utility.getString(R.string.str_children);
		
		    	guestCountView.setText(str);
		    
				guestCountLayout.setPadding(0, 0, 0, 120);

			 }else{
				guestCountLayout.setVisibility(View.INVISIBLE);
				}
			
			//Arrival Date
			String arrivalDate = GenericUtility.ISODateStringToLocalString(aGuest.getArrivalDate(),"DATE");
			// The arrival time, when present, is appended after a space to the locally formatted
			// date.
			if(!GenericUtility.isStringBlank(aGuest.getArrivalTime()))
				arrivalDate = arrivalDate + " " +aGuest.getArrivalTime();
			TextView arrivalDateText = (TextView)messageLayout.findViewById(R.id.tvArrivalDateValue);
			arrivalDateText.setText(arrivalDate);

			//Preferences
			ArrayList<GuestPreference> preferences = aGuest.getGuestPreferences();

			
			if (preferences != null && preferences.size() > 0) {

				LinearLayout prefLayout = (LinearLayout) messageLayout.findViewById(R.id.llPreferences);
				prefLayout.setVisibility(View.VISIBLE);
				// Used as the top padding of each following description: 0 until a details line
				// has been added, then 10 for every later preference.
				int bottomPadding = 0;
				for(int j=0; j<aGuest.getGuestPreferences().size(); j++){
					GuestPreference guestPref = preferences.get(j);

					TextView prefDesc = new TextView(this);
					prefDesc.setTextSize(15);

					prefDesc.setPadding(0, bottomPadding, 0, 0);
					prefDesc.setTypeface(null, Typeface.BOLD);          
					prefDesc.setText(aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
							"-".equals(aGuest.getVvipAuthorization()) ? "********" : guestPref.getPreferenceDesc());
					
					prefLayout.addView(prefDesc);

					// Details are added only when non-blank and when the guest is not a restricted
					// VVIP ("+" with authorization "-"). Under that restriction, only the masked
					// description lines appear.
					if (!GenericUtility.isStringBlank(guestPref.getPrefDescDetails()) 
							&& ( aGuest.getVvip()==null ||!"+".equals(aGuest.getVvip())|| !"-".equals(aGuest.getVvipAuthorization()))) {

						TextView prefDescDetails = new TextView(this);
						prefDescDetails.setTextSize(14);

						prefDescDetails.setPadding(0, 5, 0, 0);
						prefDescDetails.setText(aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
								"-".equals(aGuest.getVvipAuthorization()) ? "********" : guestPref.getPrefDescDetails());
						
						prefLayout.addView(prefDescDetails);
						
						bottomPadding = 10;


					}
				}


			}

			// Copied into a final local so the two button listeners can use it after this method
			// returns.
			final String reservationStayId = aGuest.getReservationStayId();
			Button button = (Button)messageLayout.findViewById(R.id.btnNotes);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNoteListActivity(reservationStayId);
				}
			});
			// A guest with no notes gets a grey button, but the button stays clickable and still
			// opens the empty notes list.
			if (!aGuest.getHasNotes())
				button.setBackgroundColor(getResources().getColor(R.color.buttonNoAction));
			button.setTextColor(getApplication().getResources().getColor(R.color.blackText));

			button = (Button)messageLayout.findViewById(R.id.btnMessages);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMessageListActivity(reservationStayId);
				}
			});
			if (!aGuest.getHasMessages())
				button.setBackgroundColor(getResources().getColor(R.color.buttonNoAction));
			button.setTextColor(getApplication().getResources().getColor(R.color.blackText));

			// setOnClickListener makes a view clickable, so clickability must be turned off after
			// the listeners are set. Restricted VVIP guests then get buttons that ignore taps.
			if (aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
					"-".equals(aGuest.getVvipAuthorization())) {
				Button notesButton = (Button)messageLayout.findViewById(R.id.btnNotes);
				notesButton.setClickable(false);            
                Button messageButton = (Button)messageLayout.findViewById(R.id.btnMessages);
				messageButton.setClickable(false);   

			}
		}		

		Float rmInHouse =  Float.valueOf("3");
	}
	
	//Draw current guest panel in the room details
	void drawCurrentGuestPanel(RoomStatus aGuest) {
		// Builds an in-house panel with the same name masking, NRG label, alias, other guests, VIP
		// code, guest count, preferences and buttons as the arrival panel. It adds a departure
		// date and a lost and found icon. A non-VIP guest's VIP section is removed with GONE
		// rather than INVISIBLE.
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llCurrentContainer);
		ArrayList<?> otherGuestArray = aGuest.otherGuestArray;
		if (parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View messageLayout = inflater.inflate(
					R.layout.room_details_section_inhouse, null);
			

			parentLayout.addView(messageLayout);

			final TextView text = (TextView)messageLayout.findViewById(R.id.tvPrimGuest);
			String fullGuestName ="";			
			fullGuestName	=	aGuest.getLastName() + 
			((aGuest.getSecondLastName() != null && !aGuest.getSecondLastName().isEmpty()) ? 
					" "+aGuest.getSecondLastName() : "") +
						", "+ aGuest.getFirstName();
			
			String guestName	=	aGuest.getVvip() != null && aGuest.getVvip().equals("+") && "-".equals(aGuest.getVvipAuthorization()) ? "********" :fullGuestName;
		
			text.setText(aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+") ? "********" :guestName);
			TextView NRG = (TextView)messageLayout.findViewById(R.id.tvNRG);
			if(aGuest.getNrg() != null && aGuest.getNrg().equals("+") 
					&& "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))){
				NRG.setVisibility(View.VISIBLE);
				if("********".equals(text.getText())){
				    NRG.setPadding(0, 0, 0, 5);
					text.setPadding(0, 10, 0, 0);             
			    }             
                       
         }else{         
	            NRG.setText("");
                NRG.setVisibility(View.INVISIBLE);
	}
			
			if("+".equals(aGuest.getIncognito()) && "-".equals(aGuest.getIncognitoAuthorization())) {
		        text.setText("******, ******");
			}
	
			TextView alias = (TextView)messageLayout.findViewById(R.id.tvAliasName);
			if (aGuest.getAliasFirstName()!= null) {
				if(aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+")){
					alias.setText(getResources().getText(R.string.str_Alias)+": "+"********");
				}else{
					alias.setText(getResources().getText(R.string.str_Alias)+": "+
							aGuest.getAliasLastName() +", "+ aGuest.getAliasFirstName());
				}
				
			}
			else {
				alias.setText("");
				alias.setVisibility(View.GONE);
			}

			ImageView ivLostfound= (ImageView)messageLayout.findViewById(R.id.lostFound_icon);
			// The icon appears only when enableFeature passes for 3.8 and the guest has
			// IsLostAndFoundAdded "+". A tap opens lost and found for this guest's confirmation
			// number, without the permission check and without PARAM_SHOW_DOCS.
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(),"3.8") &&
					"+".equals(aGuest.getIsLostAndFoundAdded())){
			ivLostfound.setVisibility(View.VISIBLE);
			ivLostfound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent lostFoundIntent = new Intent(RoomDetailsActivity.this, LostFoundActivity.class);
					lostFoundIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					lostFoundIntent.putExtra("PARAM_ROOMSELECTED", mRoomSelected);
					lostFoundIntent.putExtra("PARAM_CONFIRMATION_NUMBER",aGuest.confirmationNumber);
					startActivityForResult(lostFoundIntent, LostFoundActivity.LOSTFOUND_UPDATED_CODE);
					
				}
			});
			}else{
				ivLostfound.setVisibility(View.INVISIBLE);
			}
			
			//OTHER GUESTS

			if(otherGuestArray != null && otherGuestArray.size() > 0){

				LinearLayout oGuestLayout = (LinearLayout) messageLayout.findViewById(R.id.llOtherGuests);
				oGuestLayout.setVisibility(View.VISIBLE);

				for (int i = 0; i < otherGuestArray.size(); i++) {

					HashMap<String, String> indGuest = (HashMap<String, String>) otherGuestArray.get(i);
					String otherGuestName = indGuest.get("GuestName");
					String VVIP = indGuest.get("VVIP");
					String VVIPAUTH = indGuest.get("VVIPAUTH");
					String guestNrg = indGuest.get("NRG");
				
					if (VVIP.equals("+") && "-".equals(VVIPAUTH)) {
						otherGuestName = "********";
					}

					String displayingguest =  aGuest.getMaskGuestName() != null && aGuest.getMaskGuestName().equals("+") ? "********" :  otherGuestName;	
					
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					oGuestLayout.addView(layout);

					if(guestNrg != null && guestNrg.equals("+") 
							&& "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))){

						TextView NRGText = new TextView(this);
						NRGText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

						NRGText.setTextSize(18);
						
						 NRGText.setText("*NRG*");
							NRGText.setTextColor(getResources().getColor(R.color.inforRed1));
					    layout.addView(NRGText);

				   }
					
					TextView text1 = new TextView(this);
					text1.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					text1.setTextSize(18);
					text1.setText(displayingguest);

					layout.addView(text1);
					//Applying paddings to help masking

					if("********".equals(text1.getText())){
						text1.setPadding(0, 10, 0, 0);
					}

								}
							}

			//VIP CODE

			LinearLayout vipDetailsLayout = (LinearLayout) messageLayout.findViewById(R.id.llVipDetails);
			if (aGuest.getVip()) {
				TextView vip_code = (TextView)messageLayout.findViewById(R.id.tvVip_Code);
				HashMap<String, String> descSessinMap= Utility.getSession().getCodesVsDescriptionMap();
				if(showVipCodeToHousekeeper())
				vip_code.setText(descSessinMap.get(aGuest.getVipCode()));
			}else{
				vipDetailsLayout.setVisibility(View.GONE);
				vipDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(0,0));

			}

			//GUEST COUNT
			LinearLayout guestCountLayout = (LinearLayout) messageLayout.findViewById(R.id.llguestCount);
			TextView guestCountView = (TextView)messageLayout.findViewById(R.id.tvAdultsAndChildren);
			if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(),"3.8.1")){
				String str;
			 str=aGuest.getAdults() + " "
					+ Utility.getString(R.string.str_adult)+", "+aGuest.getChildren()+" "+Utility.getString(R.string.str_children);
		
		    	guestCountView.setText(str);
		    
				guestCountLayout.setPadding(0, 0, 0, 120);

			 }else{
				guestCountLayout.setVisibility(View.INVISIBLE);
				}
			
			
			//Dates
			LinearLayout arrivalLayout = (LinearLayout) messageLayout.findViewById(R.id.llArrivalContainer);
			
			//Arrival Date
			String arrivalDate = GenericUtility.ISODateStringToLocalString(aGuest.getArrivalDate(),"DATE");
			if(!GenericUtility.isStringBlank(aGuest.getArrivalTime()))
				arrivalDate = arrivalDate + " " +aGuest.getArrivalTime();
			TextView text2 = (TextView)messageLayout.findViewById(R.id.tvArrivalDateValue);
			text2.setText(arrivalDate);
			
			//Departure Date
			String departureDate = GenericUtility.ISODateStringToLocalString(aGuest.getDepartureDate(),"DATE");
			// The departure time, when present, is appended the same way as the arrival time.
			if(!GenericUtility.isStringBlank(aGuest.getDepartureTime()))
				departureDate = departureDate + " " +aGuest.getDepartureTime();
			TextView text3 = (TextView)messageLayout.findViewById(R.id.tvDepartureDateValue);
			text3.setText(departureDate);

			//Preferences
			ArrayList<GuestPreference> preferences = aGuest.getGuestPreferences();
			

			if (preferences != null && preferences.size() > 0) {

				LinearLayout prefLayout = (LinearLayout) messageLayout.findViewById(R.id.llPreferences);
				prefLayout.setVisibility(View.VISIBLE);
				int bottomPadding = 0;
				for(int j=0; j<aGuest.getGuestPreferences().size(); j++){
					GuestPreference guestPref = preferences.get(j);

					TextView prefDesc = new TextView(this);
					prefDesc.setTextSize(15);

					prefDesc.setPadding(0, bottomPadding, 0, 0);
					prefDesc.setTypeface(null, Typeface.BOLD);                   
					prefDesc.setText(aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
							"-".equals(aGuest.getVvipAuthorization()) ? "********" : guestPref.getPreferenceDesc());
					prefLayout.addView(prefDesc);

					if (!GenericUtility.isStringBlank(guestPref.getPrefDescDetails()) 
							&& ( aGuest.getVvip()==null ||!"+".equals(aGuest.getVvip())|| !"-".equals(aGuest.getVvipAuthorization()))) {

						TextView prefDescDetails = new TextView(this);
						prefDescDetails.setTextSize(14);

						prefDescDetails.setPadding(0, 5, 0, 0);
						prefDescDetails.setText(aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
								"-".equals(aGuest.getVvipAuthorization()) ? "********" : guestPref.getPrefDescDetails());
						prefLayout.addView(prefDescDetails);
						bottomPadding = 10;
					}
				}
			}

			final String reservationStayId = aGuest.getReservationStayId();
			Button button = (Button)messageLayout.findViewById(R.id.btnNotes);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNoteListActivity(reservationStayId);
				}
			});
			if (!aGuest.getHasNotes())
				button.setBackgroundColor(getResources().getColor(R.color.buttonNoAction));
			button.setTextColor(getApplication().getResources().getColor(R.color.blackText));

			button = (Button)messageLayout.findViewById(R.id.btnMessages);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMessageListActivity(reservationStayId);
				}
			});
			if (!aGuest.getHasMessages())
				button.setBackgroundColor(getResources().getColor(R.color.buttonNoAction));
			button.setTextColor(getApplication().getResources().getColor(R.color.blackText));

			if (aGuest.getVvip() != null && aGuest.getVvip().equals("+") &&
					"-".equals(aGuest.getVvipAuthorization())) {
				Button notesButton = (Button)messageLayout.findViewById(R.id.btnNotes);
				notesButton.setClickable(false);
                Button messageButton = (Button)messageLayout.findViewById(R.id.btnMessages);
				messageButton.setClickable(false);

			}
		}
	}

	/**
	 * Notes and messages open for one reservation stay and are started without requesting a
	 * result.
	 */
	private void showNoteListActivity(String reservationStayId){
		Intent noteIntent = new Intent(RoomDetailsActivity.this, NoteListActivity.class);
		noteIntent.putExtra("PARAM_RESERVATIONSELECTED", reservationStayId);
		noteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(noteIntent);
	}
	private void showMessageListActivity(String reservationStayId){
		Intent messageIntent = new Intent(	RoomDetailsActivity.this,	MessageListActivity.class);
		messageIntent.putExtra("PARAM_RESERVATIONSELECTED", reservationStayId);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(messageIntent);
		
	}
	/**
	 * The result comes back in onActivityResult under LOV_REQUEST_CODE.
	 */
	private void showLOVActivity(LOVData lovData) {
		//Pass data via global variable
		Utility.getSession().setLovData(lovData);
		
		final Intent intentLOV = new Intent(RoomDetailsActivity.this,LOVActivity.class);
		intentLOV.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivityForResult(intentLOV,LOVActivity.LOV_REQUEST_CODE);
	}
	private void showStatusLOV() {
		// updateFieldValue recognizes "Room Status" and "Housekeeping Status", the same two labels
		// passed to getLOVDataSource here.
		LOVData lovData = ((RoomStatusController)mDataController).getLOVDataSource("Room Status");
		showLOVActivity(lovData);
	}
	private void showHousekeepingStatusLOV() {
		LOVData lovData = ((RoomStatusController)mDataController).getLOVDataSource("Housekeeping Status");
		showLOVActivity(lovData);
	}
	
	/**
	 * LOV results carry LOV_DATA, naming the field, and LOV_RESULT as [description, code]; both go
	 * to updateFieldValue. Any other request code is treated as a return from a child screen. With
	 * an intent, it reloads work orders and flags the room list for reload on an add or update;
	 * such an intent must carry WO_OPERATION. Without an intent, only an add request with
	 * WorkOrderDetailsActivity.refreshWOList set does the same.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Has it come from the LOV screen
		if (requestCode == LOVActivity.LOV_REQUEST_CODE) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				//Get the extra information
				String fieldType = intent.getStringExtra("LOV_DATA");
				String[] lovResult = intent.getStringArrayExtra("LOV_RESULT");
				
				//Update the field value
				updateFieldValue(fieldType, lovResult);
				Logger.log("LOV Result", lovResult.toString());
			}
			else {
				Logger.log("LOV Result", "NOT OK");
			}
		}
	 else {
			 //Check for the updated result
			 if(intent!= null){
		                 String operationType = intent.getStringExtra("WO_OPERATION");
		                 //Has the work order been updated - if yes refresh the list
		                   if (operationType.equals("WO_UPDATE_OPERATION") || operationType.equals("WO_ADD_OPERATION")){
		                      loadRoomList=true;	 
		                     }
		                   refreshWorkorderListAfterSync();
				 }else{
		            //Check for the new record
		            if ((requestCode == WorkOrderDetailsActivity.WODETAIL_ADD_CODE) && (WorkOrderDetailsActivity.refreshWOList)) {
		                loadRoomList=true;
		                refreshWorkorderListAfterSync();
				 }
	   		
	    		}
		}
	}
	//Show do not disturb dialog
	public void showDoNotDisturbDialog() {
		//If the record is null then return
		if (getRoomStatus()== null || getRoomStatus().getDoNotDisturb()== null)
			return;
		
		//dnd for vacant, out of service and room hold not allowed
		if(getRoomStatus().getHouseKeepingStatus().equals("VAC") ||
				getRoomStatus().getHouseKeepingStatus().equals("OOS") ||
				getRoomStatus().getHouseKeepingStatus().equals("MRH")
				) {
			// Returns without any message for vacant, out-of-service or room-hold statuses,
			// matching the NO that setupControls forces on the DND row.
			return;
		}else if(getRoomStatus().getFrontDeskStatus().equals("VAC") ||
				getRoomStatus().getFrontDeskStatus().equals("OOS") ||
				getRoomStatus().getFrontDeskStatus().equals("MRH")) {
			return;
		}else {
			// Offers the opposite of the stored value: "true" becomes "false", and anything else
			// becomes "true". OK sends the new value through updateFieldValue; Cancel does
			// nothing.
			String dnd = getRoomStatus().getDoNotDisturb();
			final String newDNDValue = ("true".equals(dnd) ? "false" : "true");
			String message = ("true".equals(dnd) ? Utility.getString(R.string.str_set_dnd_off) : Utility.getString(R.string.str_set_dnd_on));
			AlertDialog alert = new AlertDialog.Builder(RoomDetailsActivity.this).create();
			alert.setMessage(message);
			alert.setTitle("HMS Housekeeper");
			alert.setIcon(android.R.drawable.ic_dialog_alert);

			alert.setButton(DialogInterface.BUTTON_POSITIVE, Utility.getString(R.string.str_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
							int which) {
							updateFieldValue("Do Not Disturb", new String[] { newDNDValue });
						}
					});

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, Utility.getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
							int which) {

						}
					});
			alert.show();
		}
	}

	/**
	 * Shows no dialog. After the same null and status checks as the DND dialog, it flips send
	 * priority ("1" to "0", anything else to "1") and sends the change at once.
	 */
	public void showPriorityCleanDialog() {
		//If the record is null then return
		if (getRoomStatus()== null || getRoomStatus().getSendpriority()== null)
			return;

		//pc for vacant, out of service and room hold not allowed
		if(getRoomStatus().getHouseKeepingStatus().equals("VAC") ||
				getRoomStatus().getHouseKeepingStatus().equals("OOS") ||
				getRoomStatus().getHouseKeepingStatus().equals("MRH")) {
			return;
		}else if(getRoomStatus().getFrontDeskStatus().equals("VAC") ||
				getRoomStatus().getFrontDeskStatus().equals("OOS") ||
				getRoomStatus().getFrontDeskStatus().equals("MRH")) {
			return;
		}
		else {
			String sendPrior =  getRoomStatus().getSendpriority();
			final String newPriorityCleanValue = "1".equals(sendPrior) ? "0" : "1";
			updateFieldValue("Priority Clean", new String[] { newPriorityCleanValue });
		}

	}

	/**
	 * Asks whether to keep DND after an SR or RL action on a room with DND on. No sends
	 * roomStatusTemp with DND "false" and the post-update flag set. Yes sends nothing more, so the
	 * cleaning sync already done stands unchanged.
	 */
	private void showDNDStatusUpdateDialog(final RoomStatus roomStatusTemp) {
		String message =  getString(R.string.str_keep_dndstatus);
		AlertDialog alert = new AlertDialog.Builder(RoomDetailsActivity.this).create();
		alert.setMessage(message);
		alert.setTitle("HMS Housekeeper");
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.setButton(DialogInterface.BUTTON_NEGATIVE, Utility.getString(R.string.str_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {
						((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
						showHideProgress(true); 
						roomStatusTemp.setDoNotDisturb("false");
						((RoomStatusController)mDataController).updateRoomStatus(roomStatusTemp);
					}
				});

		alert.setButton(DialogInterface.BUTTON_POSITIVE, Utility.getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {

					}
				});
		alert.show();
	}

	//This updates the field value
	private void updateFieldValue(String fieldType, String[] stringValues) {
		// Sends a new RoomStatus holding only the code, status, housekeeping status, DND and priority
		// clean copied from the loaded room, plus the changed field. stringValues is [description, code] from
		// the LOV, or a single value for DND and priority clean.
		showHideProgress(true);
		//Reset the post update flag 
		((RoomStatusController)mDataController).roomStatusUpdatePostAction = false;
		//Create the room status
		RoomStatus aRoom = new RoomStatus();
		// Cleaning-sync follow-up updates set roomStatusUpdatePostAction to true, while this path
		// resets it to false before calling updateRoomStatus. Only the fields copied here go out,
		// so other room fields are absent from the request.
		aRoom.setCode(getRoomStatus().getCode());
		//Copy the current values
		aRoom.setStatus(getRoomStatus().getStatus());
		aRoom.setStatusDesc(getRoomStatus().getStatusDesc());
		aRoom.setHouseKeepingStatus(getRoomStatus().getHouseKeepingStatus());
		aRoom.setHouseKeepingStatusDesc(getRoomStatus().getHouseKeepingStatusDesc());
		aRoom.setDoNotDisturb(getRoomStatus().getDoNotDisturb());
		aRoom.setSendpriority(getRoomStatus().getSendpriority());
		
		if ("Room Status".equals(fieldType)) {
			aRoom.setStatus(stringValues[1]);
			aRoom.setStatusDesc(stringValues[0]);
		} else if ("Housekeeping Status".equals(fieldType)) {
			aRoom.setHouseKeepingStatus(stringValues[1]);
			aRoom.setHouseKeepingStatusDesc(stringValues[0]);
			// A housekeeping status other than OCCP cannot keep DND on, so the same update also
			// sends DND "false".
			if (!"OCCP".equals(aRoom.getHouseKeepingStatus()) && "true".equals(aRoom.getDoNotDisturb())) {
				aRoom.setDoNotDisturb("false");
			}
		} else if ("Do Not Disturb".equals(fieldType)) {
			aRoom.setDoNotDisturb(stringValues[0]);
		}
		else if("Priority Clean".equals(fieldType)){
			aRoom.setSendpriority(stringValues[0]);
		}

		//PERFORM UPDATE
		((RoomStatusController)mDataController).updateRoomStatus(aRoom);
	}
	
	//Cleaning Details Part
    private void showActionList(View view) {
    	//if the view is not null, then we should reset the earlier chosen action
    	if(view != null)
    		actionChosenFromPicker = null;
    	// Needs the room loaded, since its current action decides which actions are offered.
    	showListInDialog(getApplicableActionList(getRoomStatus().getAction()), null, getString(R.string.str_choose_action), "Action");
	}
    
    private void showScheduledReturnTimeList(View view) {
    	//if the view is not null, then we should reset the earlier chosen action
    	if(view != null)
    		actionChosenFromPicker = null;
		// The time list ticks defaultReturnTime, the 60-minute label at index 3, unless the user
		// picks another.
		showListInDialog(returnTimeIntervalList, defaultReturnTime, getString(R.string.str_choose_time), "Time");
	}
    
    private void showRoomStatusList(String[] roomStatusList) {
		showListInDialog(roomStatusList, null, getString(R.string.str_choose_roomstatus), "Status");
	}
    
    /**
     * Linear search returning the first matching index, or -1 when there is none; for example, the
     * 60-minute label in returnTimeIntervalList gives 3.
     */
    private int getIndexOfItem(String itemValue, String[] comparableList) {
		
		int count = 0;
		
		for(String item : comparableList) {
			if(item.equals(itemValue))
				return count;
			count++;
		}
		
		return -1;
	}
    
    /**
     * Shows a single-choice list and hands the chosen item to processSelectedItem on OK; an empty
     * list gets an alert instead. With currentSelected null, the first item is ticked and stored.
     * With a currentSelected that is not found, nothing is ticked and OK falls back to the default
     * time for the time list, else to the first item. The button handlers run before the dismiss
     * listener clears selectedItemInDialog.
     */
    private void showListInDialog(final String[] values, String currentSelected, String title, final String listIdentifier) {
    	
    	if(values.length == 0){
    		//No actions available
    		String msgForNoActions = getResources().getString(R.string.str_no_available_actions);
    		String buttonText = getResources().getString(R.string.str_ok);
    		String String_hmsHousekeeper = "HMS Housekeeper";
    		DialogUtility.showAlertDialog(this, msgForNoActions, buttonText, String_hmsHousekeeper);
    		return;
    	}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
		
		int index = -1;
		
		if(currentSelected != null) {
			index = getIndexOfItem(currentSelected, values);
			if(index != -1) {
				selectedItemInDialog = currentSelected;
			}
		}else {
			if(values.length > 0) {
				index = 0;
				selectedItemInDialog = values[0];
			}
		}
		
    	builder.setSingleChoiceItems(values, index, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        selectedItemInDialog = values[which];
    	    }
    	});
    	
    	 builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            if(selectedItemInDialog!= null){
						processSelectedItem(selectedItemInDialog, listIdentifier);
						selectedItemInDialog = null;
					}
    	            else {
    	            	//if it is a time list, if there is no selected item in dialog, then choose the default time
						if(listIdentifier.equals("Time")) {
							processSelectedItem(defaultReturnTime, listIdentifier);
						}else {
							//if there is no selected choice, then choose the first element of the list
							if(values.length > 0) {
								selectedItemInDialog = values[0];
							}
							processSelectedItem(selectedItemInDialog, listIdentifier);
						}
					}
    	        }
    	    });
    	 
    	   builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {  
    		     public void onClick(DialogInterface dialog, int id) {
    		    	 selectedItemInDialog = null;
    		     }  
    		 }); 
    	   
    	   AlertDialog dialog = builder.create();
    	   dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
				@Override
				public void onDismiss(DialogInterface dialog) {
					selectedItemInDialog = null;
				}
			});
    	 dialog.show();
    }
    
    /**
     * Dispatches on which list the item came from. Action picks may open a time or status list
     * next, with actionChosenFromPicker carrying the code across dialogs. Time and status picks
     * build the object to sync and call syncRoomCleaningDetails. Progress is shown before each
     * sync.
     */
    private void processSelectedItem(final String selectedItem, String listIdentifier) {
    	
    	if(selectedItem == null)
    		return;
    	
    	if(listIdentifier.equals("Action")) {
			actionChosenFromPicker = descVsCodesMap.get(selectedItem);
			
			if(actionCodesForReturn.contains(actionChosenFromPicker)) {
				showScheduledReturnTimeList(null);
			}else if(actionCodesForCompletion.contains(actionChosenFromPicker)) {
    			
    			// IC offers the CLEAN, DIRTY and TRNDWN descriptions, while OC and VC offer CLEAN,
    			// INSPCT and TRNDWN. The excluded status codes for the room's housekeeping status
    			// are then turned into descriptions and removed.
    			if(actionChosenFromPicker != null && actionChosenFromPicker.equals("IC")) {
    				List<String> roomFilteredList = new ArrayList<String>();
    				//Populate list and show room status list so that user can choose from this list 
        			String clean = codesVsDescMap.get("CLEAN");
        			if(!GenericUtility.isStringBlank(clean))
        				roomFilteredList.add(clean);
        			String dirty = codesVsDescMap.get("DIRTY");
        			if(!GenericUtility.isStringBlank(dirty))
        				roomFilteredList.add(dirty);
        			String trndwn = codesVsDescMap.get("TRNDWN");
        			if(!GenericUtility.isStringBlank(trndwn))
        				roomFilteredList.add(trndwn);
        			ArrayList<String> excludestatuscodes = new ArrayList<String>();

        			if( getRoomStatus().getHouseKeepingStatus().equals("VAC")) {
        				excludestatuscodes = getRoomStatus().excludeVacantRoomstatus;

        			}else if(getRoomStatus().getHouseKeepingStatus().equals("OCCP")){
        				excludestatuscodes = getRoomStatus().excludeOccupiedRoomstatus;
        				
        			}else if(getRoomStatus().getHouseKeepingStatus().equals("MRH")) {
        				
        				excludestatuscodes = getRoomStatus().excludeRoomHoldRoomstatus;

        			}else if(getRoomStatus().getHouseKeepingStatus().equals("OOS")) {
        				excludestatuscodes = getRoomStatus().excludeWorkorderRoomstatus;
        			}
        			
        			//Remove the excluded room status descriptions
        			for(String code : excludestatuscodes) {
        				roomFilteredList.remove(codesVsDescMap.get(code));
        			}
        			
        			String[] array = roomFilteredList.toArray(new String[0]);
        			// With more than one status left, a list is shown. With exactly one, it is
        			// used directly as a Status pick. With none, nothing is sent and the picked
        			// action is dropped.
        			if(array.length > 1) 
        				showRoomStatusList(array);
        				//If there is only one option, then choose it without showing any dialog
        			else if(array.length == 1) {
        				processSelectedItem(array[0],"Status");
        			}
    			}else if(actionChosenFromPicker != null && (actionChosenFromPicker.equals("OC") || actionChosenFromPicker.equals("VC"))) {
    				List<String> roomFilteredList = new ArrayList<String>();
    				//Populate list and show room status list so that user can choose from this list 
        			String clean = codesVsDescMap.get("CLEAN");
        			if(!GenericUtility.isStringBlank(clean))
        				roomFilteredList.add(clean);
        			String inspct = codesVsDescMap.get("INSPCT");
        			if(!GenericUtility.isStringBlank(inspct))
        				roomFilteredList.add(inspct);
        			String trndwn = codesVsDescMap.get("TRNDWN");
        			if(!GenericUtility.isStringBlank(trndwn))
        				roomFilteredList.add(trndwn);
        			ArrayList<String> excludestatuscodes = new ArrayList<String>();

        			if( getRoomStatus().getHouseKeepingStatus().equals("VAC")) {
        				excludestatuscodes = getRoomStatus().excludeVacantRoomstatus;

        			}else if(getRoomStatus().getHouseKeepingStatus().equals("OCCP")){
        				excludestatuscodes = getRoomStatus().excludeOccupiedRoomstatus;
        				
        			}else if(getRoomStatus().getHouseKeepingStatus().equals("MRH")) {
        				
        				excludestatuscodes = getRoomStatus().excludeRoomHoldRoomstatus;

        			}else if(getRoomStatus().getHouseKeepingStatus().equals("OOS")) {
        				excludestatuscodes = getRoomStatus().excludeWorkorderRoomstatus;
        			}
        			
        			//Remove the excluded room status descriptions
        			for(String code : excludestatuscodes) {
        				roomFilteredList.remove(codesVsDescMap.get(code));
        			}
        			
        			String[] array = roomFilteredList.toArray(new String[0]);
        			if(array.length > 1) 
        				showRoomStatusList(array);
        				//If there is only one option, then choose it without showing any dialog
        			else if(array.length == 1) {
        				processSelectedItem(array[0],"Status");
        			}
    			}
    		}else {
				// Any other action, such as CS, SR, PC or IS, syncs at once with the current room
				// status and an empty return time.
				showHideProgress(true);
				RoomStatus room = getRoomStatus();
				RoomStatus tempRoomStatus = getRoomStatusForCleaningSync(room, room.getStatus(), room.getStatusDesc(), "", actionChosenFromPicker);
				roomCleaningDetailsController.syncRoomCleaningDetails(tempRoomStatus);
			}
		}else if(listIdentifier.equals("Time")) {
			// The label's minute count is turned into seconds and added to the current time; for
			// example, "90" gives 5400 seconds from now, sent in ISO form. The action falls back
			// to the room's current action when the time row was tapped directly.
			float intervalInSeconds = Float.valueOf(returnTimeIntervalListMapping.get(selectedItem)) * 60;
			Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
			currentCalendar.add(Calendar.SECOND, (int) intervalInSeconds);
			
			String formattedDate = GenericUtility.getISODateStringFromDate(currentCalendar.getTime());
			showHideProgress(true);
			RoomStatus room = getRoomStatus();
			RoomStatus tempRoomStatus = getRoomStatusForCleaningSync(room, room.getStatus(), room.getStatusDesc(), formattedDate, actionChosenFromPicker == null ? room.getAction() : actionChosenFromPicker);
			tempRoomStatus.setDepartureDate(getRoomStatus().getDepartureDate());
			tempRoomStatus.setArrivalDate(getRoomStatus().getArrivalDate());
			roomCleaningDetailsController.syncRoomCleaningDetails(tempRoomStatus);
		}
		else if(listIdentifier.equals("Status")) {
			// Sends only when an action was picked earlier in this flow, pairing the chosen status
			// code with that action. A status pick with no pending action does nothing.
			String status = descVsCodesMap.get(selectedItem);
			if(actionChosenFromPicker != null) {
				showHideProgress(true);
				RoomStatus room = getRoomStatus();
				RoomStatus tempRoomStatus = getRoomStatusForCleaningSync(room, status, selectedItem, "", actionChosenFromPicker == null ? room.getAction() : actionChosenFromPicker);
				tempRoomStatus.setDepartureDate(getRoomStatus().getDepartureDate());
				tempRoomStatus.setArrivalDate(getRoomStatus().getArrivalDate());
				roomCleaningDetailsController.syncRoomCleaningDetails(tempRoomStatus);
			}
		}
    }
    
	/**
	 * Handles a finished cleaning sync. The note holds the server result map under
	 * SyncCleaningDetailsResult and the sent RoomStatus under RoomStatusTemp. At most one
	 * follow-up is chosen, checked in order: status changed; DND on with SR or RL (asks first);
	 * DND on with CS or IS (clears DND); DND off with a DND action (sets it); priority "0" with PC
	 * (sets "1"); otherwise a success alert. The loaded room then takes the new values and the
	 * cleaning rows redraw.
	 */
	public void cleaningSyncSuccessful(NotificationData note) {
		showHideProgress(false);
		HashMap<String, Object> hashMap = (HashMap<String, Object>)note.userInfo.get("SyncCleaningDetailsResult");

		RoomStatus roomstatusTemp = (RoomStatus)note.userInfo.get("RoomStatusTemp");


		String cleaningServiceValue = Utility.getSession().propertyParams.get("HSKPAPPSOCCUPIEDTOVACANT");

		// Completion actions get an action update count of "1" and every other action gets "0";
		// this value is copied to the loaded room further down.
		if(actionCodesForCompletion.contains(roomstatusTemp.action)) {
			roomstatusTemp.setActionUpdateCount("1");
		}else {
			roomstatusTemp.setActionUpdateCount("0");
		}

		// With HSKPAPPSOCCUPIEDTOVACANT set to yes, a CS action goes through the
		// occupied-to-vacant path and skips the other checks. Apart from that, both branches run
		// the same chain.
		if(!GenericUtility.isStringBlank(cleaningServiceValue) && cleaningServiceValue.toLowerCase().equals("yes")){				
			if(roomstatusTemp.action.equals("CS")){
				updateHousekeepkingStatusOccupiedToVaccant(roomstatusTemp);
			}else if(!getRoomStatus().getStatus().equals(roomstatusTemp.getStatus())){ 
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("true") && roomstatusTemp.action.equals("SR")){
				showDNDStatusUpdateDialog(roomstatusTemp);
			}
			else if(getRoomStatus().getDoNotDisturb().equals("true") && roomstatusTemp.action.equals("RL")){
				showDNDStatusUpdateDialog(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("true") && ((roomstatusTemp.action.equals("CS")) || 
					roomstatusTemp.action.equals("IS"))){
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setDoNotDisturb("false");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("false") && roomstatusTemp.action.equals("DND")) {
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setDoNotDisturb("true");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);

			}else if("0".equals(getRoomStatus().getSendpriority()) && roomstatusTemp.action.equals("PC")){
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setSendpriority("1");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);


			}
			else{
				//Action Update on Server successfully 
				String updateMsg = getResources().getString(R.string.str_action_update_success);
				String buttonText = getResources().getString(R.string.str_ok);
				String String_hmsHousekeeper = "HMS Housekeeper";
				DialogUtility.showAlertDialog(this, updateMsg, buttonText, String_hmsHousekeeper);
				
			}
		}else {

			if(!getRoomStatus().getStatus().equals(roomstatusTemp.getStatus())){
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("true") && roomstatusTemp.action.equals("SR")){
				showDNDStatusUpdateDialog(roomstatusTemp);
			}
			else if(getRoomStatus().getDoNotDisturb().equals("true") && roomstatusTemp.action.equals("RL")){
				showDNDStatusUpdateDialog(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("true") && ((roomstatusTemp.action.equals("CS")) || 
					roomstatusTemp.action.equals("IS"))){
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setDoNotDisturb("false");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);
			}else if(getRoomStatus().getDoNotDisturb().equals("false") && roomstatusTemp.action.equals("DND")) {
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setDoNotDisturb("true");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);

			}else if("0".equals(getRoomStatus().getSendpriority()) && roomstatusTemp.action.equals("PC")){
				((RoomStatusController)mDataController).roomStatusUpdatePostAction = true;
				showHideProgress(true); 
				roomstatusTemp.setSendpriority("1");
				((RoomStatusController)mDataController).updateRoomStatus(roomstatusTemp);


			}
			else{
				//Action Update on Server successfully 
				String updateMsg = getResources().getString(R.string.str_action_update_success);
				String buttonText = getResources().getString(R.string.str_ok);
				String String_hmsHousekeeper = "HMS Housekeeper";
				DialogUtility.showAlertDialog(this, updateMsg, buttonText, String_hmsHousekeeper);
				
			}
		}

		// The result map must contain both reference and attempts, because toString is called on
		// each value directly.
		getRoomStatus().setReference(hashMap.get("reference").toString());
		getRoomStatus().setAttempts(hashMap.get("attempts").toString());
		getRoomStatus().setAction(roomstatusTemp.getAction());
		getRoomStatus().setScheduledReturnTime(roomstatusTemp.getScheduledReturnTime());
		// roomstatusTemp was given "1" or "0" above, so the loaded room takes that value here.
		if(roomstatusTemp.getActionUpdateCount() != null) {
			getRoomStatus().setActionUpdateCount(roomstatusTemp.getActionUpdateCount());	
		}else {
			if(getRoomStatus().getActionUpdateCount() == null) {
				getRoomStatus().setActionUpdateCount("0");
			}else {
				getRoomStatus().setActionUpdateCount(String.valueOf(Integer.parseInt(getRoomStatus().getActionUpdateCount()) + 1));
			}
		}
		
		// Flags the caller's room list for reload; setReturnValue sends this flag when the screen
		// closes.
		loadRoomList=true;
		getRoomStatus().setUpdateCount(roomstatusTemp.getUpdateCount());
		getRoomStatus().setAttendantinroom(roomstatusTemp.getAttendantinroom());
		setUpCleaningDetails(getRoomStatus());
		enableDisableRoomStatus();
	}
	
	private RoomStatus getRoomStatusForCleaningSync(RoomStatus roomItem, String roomStatus, String roomStatusDesc, String scheduledReturnTime, String action) {
		RoomStatus room = new RoomStatus();
		
		room.setCode(roomItem.getCode());
		room.setStatus(roomItem.getStatus());
		room.setProperty(roomItem.getProperty());
		room.setDepartureDate(roomItem.getDepartureDate());
		room.setArrivalDate(roomItem.getArrivalDate());
		room.setFrontDeskStatus(roomItem.getFrontDeskStatus());
		room.setServiceType(roomItem.getServiceType());
		room.setServiceTypeDesc(roomItem.getServiceTypeDesc());
		room.setAttendantinroom(roomItem.getAttendantinroom());
		
		//Values that have changed
		room.setStatus(roomStatus);
		room.setStatusDesc(roomStatusDesc);
		
		room.setHouseKeepingStatus(roomItem.getHouseKeepingStatus());
		room.setHouseKeepingStatusDesc(roomItem.getHouseKeepingStatusDesc());
		room.setDoNotDisturb(roomItem.getDoNotDisturb());
		room.setReference(roomItem.getReference());
		room.setAttempts(roomItem.getAttempts());
		room.setEmpAssigned(roomItem.getEmpAssigned());
		room.setScheduledReturnTime(scheduledReturnTime);
		room.setActionUpdateCount(roomItem.getActionUpdateCount());
		room.setUpdateCount(roomItem.getUpdateCount());
		
		
		room.setAction(action);
		if(("PC").equals(action)){
			room.setSendpriority(("1").equals(roomItem.getSendpriority()) ? "0" : "1");
		}else{
			room.setSendpriority(roomItem.getSendpriority());
		}

		if(room.action.equals("I")){
			room.setActionUpdateCount("0");
		}
		return room;
	}
    
    //This updates the HK status to vaccant from occupied for same day departure.
	public void updateHousekeepkingStatusOccupiedToVaccant(RoomStatus room) {
		
		// Both dates are formatted the same way with DATE, so only the calendar day is compared.
		// On the same day with housekeeping status OCCP, the room is sent as VAC through
		// getRoomStatusWSForOccupiedToVacant, keeping the loaded room's action update count.
		// Otherwise it goes through the usual updateRoomStatus. Both paths set the post-update
		// flag and show progress.
		String hoteldate = Utility.getSession().getLoginDetails().getHotelDate();
		String departureDate = GenericUtility.ISODateStringToLocalString(room.getDepartureDate(),"DATE");
		String hoteldate1 = GenericUtility.ISODateStringToLocalString(hoteldate,"DATE");
		String cleaningServiceValue = Utility.getSession().propertyParams.get("HSKPAPPSOCCUPIEDTOVACANT");
		Boolean updatePostAction = true;


		if(departureDate.equals(hoteldate1) && room.houseKeepingStatus.equals("OCCP")){
			room.setHouseKeepingStatus("VAC");
			room.setHouseKeepingStatusDesc("Vacant");
			room.setActionUpdateCount(getRoomStatus().getActionUpdateCount());
			((RoomStatusController)mDataController).roomStatusUpdatePostAction = updatePostAction;
			showHideProgress(true);
			((RoomStatusController)mDataController).getRoomStatusWSForOccupiedToVacant(room);
		}else{
			((RoomStatusController)mDataController).roomStatusUpdatePostAction = updatePostAction;
			showHideProgress(true); 
			((RoomStatusController)mDataController).updateRoomStatus(room);
		}
	}
    
    
}
