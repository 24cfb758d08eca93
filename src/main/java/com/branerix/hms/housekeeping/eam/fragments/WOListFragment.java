/*
 * Shows work orders in a pull-to-refresh list and lets the user open one through a pop-up menu.
 * Loads go through a WODataController whose observer is this fragment, and the notification
 * handler GetWOList(EAMNotificationData) passes the returned grid data to ShowWOList. The room
 * code arrives from WOMainActivity through a FragmentCommunicator callback registered in
 * onCreateView, and each new controller is given it. The static Variables.REC_POS_WO_EQUIP holds
 * the paging position and is reset to 1 whenever the list is cleared. In the hospitality edition,
 * the checked segmented button decides which list type each load requests.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.FunctionType;
import com.branerix.hms.housekeeping.eam.Controller.WODataController;
import com.branerix.hms.housekeeping.eam.activity.EAMPhoneBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.FragmentCommunicator;
import com.branerix.hms.housekeeping.eam.activity.UploadPictureActivity;
import com.branerix.hms.housekeeping.eam.activity.WOCloseActivity;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.activity.WORecordViewActivity;
import com.branerix.hms.housekeeping.eam.adapter.WOListAdapter;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.PullToRefreshBase;
import com.branerix.hms.housekeeping.eam.custom.PullToRefreshListView;
import com.branerix.hms.housekeeping.eam.custom.SegmentedControlButton;
import com.branerix.hms.housekeeping.eam.custom.listview_custom;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.DialogUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Work order List View Fragment interactions have to be done on this fragment.
 */
public class WOListFragment extends EAMBaseFragment {
	
	/**
	 * Used for both the record view and the close activity, so onActivityResult can recognise a
	 * return from either and decide whether to reload.
	 */
	protected static final int REQUEST_CODE_UPDATE_WORK_ORDER = 24;
	/**
	 * Written by the activity callback and read each time a controller is built; it stays null
	 * until the activity passes a room.
	 */
	private String roomCode;
	private PullToRefreshListView wopulltoRefreshList;
	public Boolean wolistSearchOpen;
	/**
	 * Rebuilt by every getMenuItems call; its keys are dialog positions as strings and its values
	 * are function types, which onMenuItemSelected reads back.
	 */
	private HashMap<String, String> mMenuItemsMap = null;
	private final String MAPANDDIRECTIONS = "MAPS";
	public Boolean isDeleteMode = false;
    /**
     * Passed unchanged to every load and refresh request; null means no search text.
     */
    public String searchTxt = null;
    
    /** list type for Work order List */
    public static enum ListType {
    	//Hospitality List
    	WOHospitalityAssignedList, WOHospitalityUnAssignedList, DefaultWOList;
    }

	/**
	 * Registers the room callback before the view is returned, so the room is known before
	 * onActivityCreated builds the controller; the cast means the fragment must be hosted by
	 * WOMainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View w = inflater.inflate(R.layout.wo_item_list, container, false);
		
		((WOMainActivity)getActivity()).passVal(new FragmentCommunicator() {
			
			@Override
			public void passData(String param_roomSelected) {
				Log.d("PARAM_ROOMSELECTED", param_roomSelected);
				roomCode = param_roomSelected; 
			}
		});
		
		return w;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The controller needs its observer and room code set before the first GetWOList request
		// below.
		mDataController = new WODataController();
		mDataController.observer = this;
		((WODataController) mDataController).setRoomCode(roomCode);
		/*
		 * if not eam Hospitality then no segmented list
		 */
		if(!Flags.IS_EAM_HOSPITALITY_EDITION)
		{
			((RadioGroup)getView().findViewById(R.id.WOHospitalityLists)).setVisibility(View.GONE);
		}else
		{
			RadioGroup radioGroup = (RadioGroup)getView().findViewById(R.id.WOHospitalityLists);
			
			SegmentedControlButton workOrderAssignedList = (SegmentedControlButton)radioGroup.findViewById(R.id.WOHospitalityAssignedList);
			workOrderAssignedList.setText(EAMGenericUtility.getString(R.string.str_my_work_order));
			workOrderAssignedList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing first empties the rows and resets the page to 1, so the newly
					// chosen list type starts fresh; getCurrentListType reads the checked button
					// when the load is issued.
					clearWOList();
					GetWOList();
				}
			});
			
			SegmentedControlButton workOrderUnAssignedList = (SegmentedControlButton)radioGroup.findViewById(R.id.WOHospitalityUnAssignedList);
			workOrderUnAssignedList.setText(EAMGenericUtility.getString(R.string.str_unassigned_work_order));
			workOrderUnAssignedList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearWOList();
					GetWOList();
				}
			});
		}
		/* get Work Order List on View create */
		GetWOList();

		/* Set list view item click listener */
		setControlEvents();
	}
	/** Set list view item click listener  */
	private void setControlEvents()
	{
		// Attaches the listeners after the first load has been requested; it also caches the
		// pull-to-refresh view in the field.
		wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvWOList);

		listview_custom woHospitalityListView =  wopulltoRefreshList.getRefreshableView();
		
		wopulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {

		    @Override
		    public void onRefresh(PullToRefreshBase<listview_custom> refreshView) {
		    		    	
		                  // Shows progress and stamps the pull header with the current date and
		                  // time before the rows are cleared and refreshWOList is called from page
		                  // 1.
		                  EAMPhoneUtility.currentActivity.showHideProgress(true);
		                  String label = DateUtils.formatDateTime(EAMPhoneUtility.getSharedContext(), System.currentTimeMillis(),
		                                  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		                  refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				clearWOList();
				/* Refresh List View logic code */
				Variables.REC_POS_WO_EQUIP = 1;
				((WODataController) mDataController).refreshWOList(searchTxt ,getCurrentListType());
		    }
		});
		// A tap stores position - 1 as the selected index to skip the header row (tapping position
		// 3 stores 2), while setModel receives the unadjusted position together with the list's
		// grid data.
		woHospitalityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Clears the session's selected activity and sets the menu and edit flags before
				// the menu opens.
				EAMPhoneUtility.getEamSession().activitySelected="";
				Flags.WO_ENAB_MENU = true;
				Flags.WO_EDIT = true;

				listview_custom listView = (listview_custom)parent;			
				listView.setList_sel_indx(position - 1);		
				listView.refreshList();
				
				((WODataController)mDataController).setModel(listView.gridData, position);
				
				showMenu();
			}
		});
		// The more button calls GetWOList without clearing the rows or resetting
		// Variables.REC_POS_WO_EQUIP, unlike the refresh and segment paths.
		woHospitalityListView.getBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetWOList();
			}
		});
	}
	
	/** get list of Work order */
	public void GetWOList()
	{
		// A position of 0 is treated as unset and raised to 1; any other value is kept, so
		// repeated calls go on from the stored position.
		if (Variables.REC_POS_WO_EQUIP == 0)
			Variables.REC_POS_WO_EQUIP = 1;
		((WODataController) mDataController).getWorkOrderList(searchTxt,getCurrentListType());
	}
	
	/** Setup EAM list view */
	public void ShowWOList(EAMGridData gridData) {
		// On the first call it creates a WOListAdapter over the list view's list. On later calls
		// the header wraps that adapter, so it is unwrapped to copy the controller's assigned-to
		// flag and then refreshed.
		wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvWOList);	
		
		listview_custom woHospitalityListView =  wopulltoRefreshList.getRefreshableView();
		woHospitalityListView.setGridData(gridData);
		ListAdapter listAdapter = woHospitalityListView.getAdapter();
		
		Boolean isWOListByAssignedTo = ((WODataController)mDataController).isWOListByAssignedTo();
		if (listAdapter == null) {
			WOListAdapter woListAdapter = new WOListAdapter(
					(EAMPhoneBaseActivity) getActivity(), woHospitalityListView.getList());

			woListAdapter.isWOListByAssignedTo = isWOListByAssignedTo;
			
			woHospitalityListView.setAdapter(woListAdapter);
		} else {
			/* the list view wraps the adapter because of its header */
			WOListAdapter adapter = (WOListAdapter)((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
			adapter.isWOListByAssignedTo = isWOListByAssignedTo;

			woHospitalityListView.refreshList();
		}	
		
		// The more button is shown only when the grid data reports moreData.
		woHospitalityListView.setBtnVisibility(gridData.moreData);
		
		if (woHospitalityListView != null) {
			// If a selection survives the reload (index not -1), the menu flag is set again and
			// the list scrolls back to that row; onRefreshComplete then stops the pull indicator.
			if (woHospitalityListView.getList_sel_indx() != -1)
				Flags.WO_ENAB_MENU = true;

			woHospitalityListView.refreshList();
			woHospitalityListView.invalidate();

			if (woHospitalityListView.getList_sel_indx() != -1)
				woHospitalityListView.setSelection(woHospitalityListView.getList_sel_indx());
			wopulltoRefreshList.onRefreshComplete();
		}

	}
	
	/** Clear Work order List */
	public void clearWOList() {
		// Hides the more button, sets the selection to -1, resets the page to 1 and empties the
		// backing list if there is one, then redraws.
		wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvWOList);	

		listview_custom woHospitalityListView =  wopulltoRefreshList.getRefreshableView();

		woHospitalityListView.setBtnVisibility(false);
		woHospitalityListView.setList_sel_indx(-1);

		Variables.REC_POS_WO_EQUIP = 1;

		if (woHospitalityListView.getList() != null)
			woHospitalityListView.getList().clear();
		
		woHospitalityListView.refreshList();
	}

	/** Force fully refresh WorkOrder list*/
	public void refreshList() {
		// Builds a fresh controller, so nothing from the old one carries over; the observer and
		// room code are set again before the list is cleared and reloaded from page 1.
		mDataController = new WODataController();
		mDataController.observer = this;
		((WODataController) mDataController).setRoomCode(roomCode);
		clearWOList();
		/* Refresh List View logic code */
		Variables.REC_POS_WO_EQUIP = 1;
		((WODataController) mDataController).refreshWOList(searchTxt,getCurrentListType());
	}
	
	/** EAM Notification Handler */
     public void GetWOList(EAMNotificationData eamNotificationData) {
    	 // There are three cases. Rows found are shown. An empty list raises an alert, disables
    	 // the menu and still calls ShowWOList to show the empty list. Null field values skip
    	 // ShowWOList, so the refresh indicator and more button are handled directly. In every
    	 // case the options menu is invalidated and the keyboard hidden.
    	 EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
         // The controller's result is read from the notification under the key "GridData".
         EAMGridData gridData = (EAMGridData)eamNotificationData.userInfo.get("GridData");
         
         if (gridData.fieldValues != null && gridData.fieldValues.size() > 0 ) {
                ShowWOList(gridData);
         } else if (gridData.fieldValues != null && gridData.fieldValues.size() == 0) {
        	 EAMPhoneUtility.getCurrentActivity().showAlertBox(EAMPhoneUtility.getString(R.string.str_no_work_orders_found));
            Flags.WO_ENAB_MENU = false;
            
            ShowWOList(gridData);
         } else {
                //no field values returned: stop refreshing and hide the more button
        	 	wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvWOList);	
        	 	
        	 	Flags.WO_ENAB_MENU = false;
        	 	wopulltoRefreshList.getRefreshableView().setBtnVisibility(false);
        	 	wopulltoRefreshList.onRefreshComplete();
                
        	 EAMPhoneUtility.getCurrentActivity().showAlertBox(EAMPhoneUtility.getString(R.string.str_no_work_orders_found));
         }
         EAMPhoneUtility.getCurrentActivity().invalidateOptionsMenu();
         ((WOMainActivity)EAMPhoneUtility.getCurrentActivity()).hideKeyboard();
     }
     
     /* Get Menu Items based on hospitality/non hospitality edition */

     private ArrayList<CharSequence> getMenuItems(Boolean isHospitality) 
 	{

 		// Builds the labels and the map in step, so the label at dialog position i maps to key
 		// String.valueOf(i). In the hospitality edition "0" is WORKORDER and "1" is WODOCUMENTS;
 		// otherwise both stay empty.
 		mMenuItemsMap = new HashMap<String, String>();
 		int mMenuItemsIndex = 0;
 			ArrayList<CharSequence> menuItems = new ArrayList<CharSequence>();

 			
 			if(Flags.IS_EAM_HOSPITALITY_EDITION == Boolean.TRUE)
 			{
 			mMenuItemsMap.put(String.valueOf(mMenuItemsIndex++), FunctionType.WORKORDER);
 			menuItems.add(EAMPhoneUtility.getString(R.string.str_view_work_order));
 			
 			mMenuItemsMap.put(String.valueOf(mMenuItemsIndex++), FunctionType.WODOCUMENTS);
 			menuItems.add(EAMPhoneUtility.getString(R.string.str_upload_picture));
 			}
 			

    	return menuItems;
    	
 	}
     /* show Menu Items based on hospitality/non hospitality edition */
     private void showMenu() 
     {
    		// With an empty menu no dialog is built, so a tap only selects the row.
    		ArrayList<CharSequence> menuItems = getMenuItems(Flags.IS_EAM_HOSPITALITY_EDITION);
    		CharSequence items[] = new CharSequence[menuItems.size()];
    		
    		if(!menuItems.isEmpty())
    			{
    		
    		// toArray fills the presized array, one label per dialog row.
    		items = menuItems.toArray(items);
     	
     	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setItems(items, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int item) {
            	// The dialog position is passed on and resolved through mMenuItemsMap.
            	onMenuItemSelected(item);
             }
         });
         AlertDialog alert = builder.create();
         alert.show();
     }
     
     }
     
     /* on selection of a Menu Item based on hospitality/non hospitality edition */
     private void onMenuItemSelected(Integer item)
 	{
 		// A position with no mapping gives null, which matches no branch, so nothing opens.
 		String functionType = mMenuItemsMap.get(String.valueOf(item));	
 		
 		if(EAMGenericUtility.isStringEqual(FunctionType.WORKORDER, functionType))
 		{
 			Flags.WO_EDIT = true; 
 			openWORecordView();
 		}	
 		
 		else if(EAMGenericUtility.isStringEqual(FunctionType.CLOSEWO, functionType))
 		{
 			openCloseWORecordView();
 		}
 		else if(EAMGenericUtility.isStringEqual(FunctionType.WODOCUMENTS, functionType))
 		{
 			openUploadPictureRecordView();
 		}

 	}
     
     /* open Work order Details view for hospitality */
     private void openWORecordView()
     {

    		// Opened for a result so that its return can trigger a reload in onActivityResult.
    		Intent intent = new Intent(getActivity(), WORecordViewActivity.class);
     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     		startActivityForResult(intent, REQUEST_CODE_UPDATE_WORK_ORDER);
    }
     
     /* open close Work order Details view */
     private void openCloseWORecordView()
     {

    		Intent intent = new Intent(getActivity(), WOCloseActivity.class);
     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     		startActivityForResult(intent, REQUEST_CODE_UPDATE_WORK_ORDER);
    }
     
     /* open Upload Picture view */
     private void openUploadPictureRecordView()
     {
    		// Started without a result request, so returning from the upload screen never triggers
    		// the reload.
    		Intent intent = new Intent(getActivity(), UploadPictureActivity.class);
     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     		startActivity(intent);
    }
     
     /* Open Google maps */
     private void openMapView(R5EVENTS workOrder)
 	{
 		// getPackageInfo throws when the maps package is absent; the exception is caught and the
 		// flag stays false, which leads to the not-available alert.
 		Boolean isMapInstalled = false;
 		PackageManager pm = getActivity().getPackageManager();
 		try
 		{
 			pm.getPackageInfo("com.google.android.apps.maps", 0);
 			isMapInstalled = true;
 		} catch (Exception e)
 		{
 			e.printStackTrace();
 		}

 		if (isMapInstalled)
 		{
 			// Coordinates take priority: with X 12.5 and Y 77.6 the query becomes
 			// "geo:0,0?q=12.5,77.6". The address is used only when either coordinate is blank, and
 			// an alert is shown when it is blank too.
 			String latitude = null, longitude = null, address = null;
 			if (workOrder.EVT_XCOORDINATE != null)
 				latitude = workOrder.EVT_XCOORDINATE.toString();
 			if (workOrder.EVT_YCOORDINATE != null)
 				longitude = workOrder.EVT_YCOORDINATE.toString();
 			address = workOrder.EVT_ADDRESS;

 			String LocationToSearch = null;
 			if (!EAMGenericUtility.isStringBlank(latitude)
 					&& !EAMGenericUtility.isStringBlank(longitude))
 			{
 				// A geo URI with a 0,0 centre and a q parameter asks the viewer to search for the
 				// given point or text.
 				LocationToSearch = "geo:0,0?q=" + latitude + "," + longitude;
 			} else
 			{
 				if (EAMGenericUtility.isStringBlank(address))
 				{
 					DialogUtility
 							.showAlertDialog(
 									getActivity(),
 									EAMPhoneUtility.getString(R.string.str_no_address_available),
 									EAMPhoneUtility.getString(R.string.str_ok),
 									EAMPhoneUtility.getString(R.string.str_eam_mobile));
 					return;
 				}
 				LocationToSearch = "geo:0,0?q=" + workOrder.EVT_ADDRESS;
 			}
 			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
 					Uri.parse(LocationToSearch));
 			getActivity().startActivity(intent);
 		} else
 		{
 			DialogUtility.showAlertDialog(getActivity(), EAMPhoneUtility
 					.getString(R.string.str_msg_na_gmap), EAMPhoneUtility
 					.getString(R.string.str_ok), EAMPhoneUtility
 					.getString(R.string.str_eam_mobile));
 		}
 	}
     
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) 
     {
     	super.onActivityResult(requestCode, resultCode, data);
 
     	switch (requestCode)
 		{
 		// Reloads only if Flags.IS_REFRESH_LIST is set when the result arrives; it is cleared
 		// first so a later return does not reload again.
 		case REQUEST_CODE_UPDATE_WORK_ORDER: {
 			/* On Closure of Edit page - Refresh Work order list*/
 			if(Flags.IS_REFRESH_LIST == true)
 			{
 				Flags.IS_REFRESH_LIST = false;
 				refreshList();
 			}
 			break;
 		}
 		
 		default:
 			break;
 		}
    }
 
  	/** get type of List */
    private String getCurrentListType() {
    	// Returns the enum's name as a string, for example "WOHospitalityAssignedList" when that
    	// button is checked. A missing radio group (id 0), no checked button (-1) or a
    	// non-hospitality edition all give "DefaultWOList".
    	ListType currentType = ListType.DefaultWOList;
    	
    	if (Flags.IS_EAM_HOSPITALITY_EDITION) {
    		RadioGroup radioGroup = (RadioGroup)getView().findViewById(R.id.WOHospitalityLists);
    		int currentSelectedId = radioGroup == null ? 0 : radioGroup.getCheckedRadioButtonId();
    		
    		if (R.id.WOHospitalityAssignedList == currentSelectedId) {
    			currentType = ListType.WOHospitalityAssignedList;
    		} else if (R.id.WOHospitalityUnAssignedList == currentSelectedId) {
    			currentType = ListType.WOHospitalityUnAssignedList;
    		}
    	}
    	
    	return currentType.name();
    }

}
