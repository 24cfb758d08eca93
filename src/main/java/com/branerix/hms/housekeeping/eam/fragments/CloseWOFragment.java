/*
 * Shows a work order on a close-work-order screen and saves it, with an optional e-signature step
 * in the save. onViewCreated builds a WODataController for the close-work-order screen config,
 * makes this fragment its observer, renders the record view and loads the session's current work
 * order. Save calls saveButtonPressed, which may stop and open an e-signature dialog;
 * eSigOkPressed copies the signature into the record and calls saveButtonPressed again, which then
 * skips the signature check because isESignatureDone is set. The methods taking
 * EAMNotificationData read values from its userInfo map: SyncWorkOrder marks the record saved and
 * reloads it unless its EVT_RSTATUS is "C", and GetWorkOrder reports the save, sets the button
 * state from update rights and derives the location used in the closing check.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.FragmentManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.WODataController;
import com.branerix.hms.housekeeping.eam.activity.EAMPhoneBaseActivity;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.HashMap;

/**
 * A fragment containing a close work order view. 
 * 
 */
public class CloseWOFragment extends EAMBaseFragment implements ESignatureDialogFragment.OkPressedHandler{
	/**
	 * Set in onViewCreated before the first load; getWorkOrder reads the session's current work
	 * order through it, so reset and sendDataRVFrgmnt rely on the view having been created.
	 */
	private EAMPhoneBaseActivity mAct;

    /**
     * Null until AddMarker receives coordinates; it is passed to validateWorkOrderLocation when a
     * work order whose EVT_RSTATUS is "C" is saved.
     */
    private Location mWorkOrderLocation;

	/**
	 * True once eSigOkPressed has accepted a complete signature, which lets saveButtonPressed skip
	 * the signature check on the rerun; SyncWorkOrder clears it after a save.
	 */
	private Boolean isESignatureDone = false;
	/**
	 * True while saveButtonPressed is waiting on the e-signature dialog; while it is true no
	 * validation or database write happens.
	 */
	private Boolean isESignature = false;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching to container, because the system adds the returned view
		// itself.
		View rootView = inflater.inflate(R.layout.close_wo, container, false);
		
		// Buttons are wired on the inflated root here, since getView() only returns this view
		// after onCreateView has finished.
		this.setControlEvents(rootView);
		
		return rootView;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		mAct = (EAMPhoneBaseActivity) getActivity();
		
		//intializing data controller
		mDataController = new WODataController(EAMConstants.CFS_CODE_CLOSEWORKORDER,true);
		// Registers this fragment as the controller's observer before any load is started.
		mDataController.observer = this;
		try {
			// A failure to load or render the screen config is only logged; the work order is
			// still requested below.
			mDataController.loadScreenConfig(null);
			this.renderRecordView(mDataController.getScreenConfig(),R.id.llCloseWORecordView);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		
		//Geting work order
		this.getWorkOrder();
	}

	private void setControlEvents(View viewRoot)
    {
        ImageButton imageButtonSave = (ImageButton) viewRoot.findViewById(R.id.ibSave);
        imageButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	isESignature = false;
            	saveButtonPressed();

            }
		});
        
        ImageButton ibRest = (ImageButton) viewRoot.findViewById(R.id.ibReset);
        ibRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	// Reset discards unsaved edits by reloading the session's current work order.
            	getWorkOrder();
            }
        });
    }
	
	/**
	 * saves Data into database when user clicks on Save button
	 */
	private void saveButtonPressed() {
		
		//setting Close WO value
		((WODataController)mDataController).mRecordValue.isCloseWorkOrder = true;
		
		//Getting previous and current status codes
		String prevCode = ((WODataController)mDataController).prevStatusCode;
		// The signature check runs only when the status differs from the previous one and no
		// signature has been accepted yet; for example prevCode "A" and EVT_STATUS "B" with
		// isESignatureDone false reach checkESignatureRequired, while an unchanged status goes
		// straight to validation.
		String curStatusCode = ((WODataController)mDataController).mRecordValue.EVT_STATUS;
		String curObjectCode = ((WODataController)mDataController).mRecordValue.EVT_OBJECT;

        //Checking for E-Signature required or not
		if(!curStatusCode.equals(prevCode) && !isESignatureDone){
			//if true, then showing eSignature dialog
			if(((WODataController)mDataController).checkESignatureRequired("EVNT", prevCode, curStatusCode, curObjectCode)){
				// Marks the save as pending, so the validation block below is skipped and the save
				// resumes from eSigOkPressed.
				this.isESignature = true;
				String strESignEnable = ((WODataController)mDataController).getFAAMODInstallValue();
				FragmentManager fm = getFragmentManager() ;
	            ESignatureDialogFragment eSignDialog = new ESignatureDialogFragment(this);
	            eSignDialog.show(fm, "");
	            // Certificate fields are requested only when getFAAMODInstallValue returns exactly
	            // "ON".
	            if(strESignEnable.equals("ON"))
	            	eSignDialog.isEnableCert = true;
	            else
	            	eSignDialog.isEnableCert = false;
			}else{
				this.isESignature = false;
			}
		}else{
			this.isESignature = false;
		}
		
		// checking for all validations then updating WO values
		if (!this.isESignature && mDataController.validateFields()){
			
			//checking for WO at location or not. 
			if(!((WODataController)mDataController).mRecordValue.EVT_RSTATUS.equals("C") || ((WODataController)mDataController)
					.validateWorkOrderLocation(mWorkOrderLocation,this.getActivity())){
				
				// Reached when EVT_RSTATUS is not "C", or when it is "C" and
				// validateWorkOrderLocation accepts mWorkOrderLocation. A non-blank close comment
				// then goes to saveComment; otherwise updateWorkOrder runs.
				if(!EAMGenericUtility.isStringBlank(((R5EVENTS)mDataController.getRecordData()).EVT_CLOSECOMMENT)){
					//saving close comment into database
					((WODataController)mDataController).saveComment();
				}else{
					//updating WO status into database
					((WODataController)mDataController).updateWorkOrder();
				}
			}
		}
		
 	}
	
	@Override
	public void sendDataRVFrgmnt(String[] data) {
		// The data passed in is not used; the call only reloads the current work order.
		getWorkOrder();
	}
	
	/**
	 * getting Work Order from database and showing on Screen
	 */
	public void getWorkOrder(){
		//calling main method
		getWorkOrderwWONum(mAct.getApp().getEamSession().getR5Events().EVT_CODE);
		// The soft keyboard is hidden after each load request.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * @param woNum is work order
	 * 
	 * Getting Work Order from database and showing into screen based on woNum
	 */
	public void getWorkOrderwWONum(String woNum){
	
		((WODataController)mDataController).getWorkOrder(woNum);
	
	}
	
	/**
	 * @param evtDetails is Object of R5EVENTS
	 */
	public void getWorkOrderLocation(R5EVENTS evtDetails){
		// Both coordinates must be present and non-zero (magnitude above 0.000001). A zero value
		// falls through to the address lookup instead of placing a marker.
		if(evtDetails.EVT_XCOORDINATE != null && evtDetails.EVT_YCOORDINATE != null &&
				(Math.abs(evtDetails.EVT_XCOORDINATE.doubleValue()) > 0.000001) && (Math.abs(evtDetails.EVT_YCOORDINATE.doubleValue()) > 0.000001)){
    		// EVT_XCOORDINATE is used as latitude and EVT_YCOORDINATE as longitude; the Address
    		// only carries the pair in the userInfo shape that AddMarker reads under "WOLatLon".
    		Address workOrderLatLon = new Address(EAMGenericUtility.getDefaultLocale());
            workOrderLatLon.setLatitude(evtDetails.EVT_XCOORDINATE.doubleValue());
            workOrderLatLon.setLongitude(evtDetails.EVT_YCOORDINATE.doubleValue());
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put("WOLatLon", workOrderLatLon);
            userInfo.put("WOAddr", evtDetails.EVT_ADDRESS);
            EAMNotificationData notificationData = new EAMNotificationData();
            notificationData.userInfo = userInfo;
            AddMarker(notificationData);
    	}else if(!EAMGenericUtility.isStringBlank(evtDetails.EVT_ADDRESS)){
    		((WODataController)mDataController).setWOMarker(evtDetails.EVT_ADDRESS);
    	}
	}
	
	/**
	 * @param notificationData
	 * setting data from Notification data
	 */
    public void AddMarker(EAMNotificationData notificationData) 
    { 
        // Only the "WOLatLon" entry is read here, not "WOAddr"; when it is absent,
        // mWorkOrderLocation keeps its earlier value.
        Address workOrderLocation = (Address) notificationData.userInfo.get("WOLatLon");
 
        if (workOrderLocation != null) {
            // The provider name is only a label; the Location just holds the pair for
            // validateWorkOrderLocation.
            mWorkOrderLocation = new Location("WorkOrder"); 
            mWorkOrderLocation.setLatitude(workOrderLocation.getLatitude());
            mWorkOrderLocation.setLongitude(workOrderLocation.getLongitude());
        }
    }
    
    /**
	 * @param notificationData
	 * 
	 * Load work order from database into screen based on EVT_CODE
	 * 
	 */
    public void SyncWorkOrder(EAMNotificationData notificationData) {
    	//setting is e-signature
    	this.isESignatureDone = false;
    	
    	// Clears the session's record-changed flag before the status is checked.
    	EAMPhoneUtility.getEamSession().setisRecordChanged(false);
    	
    	//getting EVT_CODE
		String woCode = ((R5EVENTS)mDataController.getRecordData()).EVT_CODE;
		
		//setting isSave to true, to show validation later
		((WODataController)mDataController).mIsSaved = true;
		
		// A blank EVT_RSTATUS matches neither branch, so nothing is reloaded and no flag is set.
		if(!EAMGenericUtility.isStringBlank(((R5EVENTS)mDataController.getRecordData()).EVT_RSTATUS) &&
				!((R5EVENTS)mDataController.getRecordData()).EVT_RSTATUS.equals("C")){
			//getting work order again
			getWorkOrderwWONum(woCode);

		}else if(!EAMGenericUtility.isStringBlank(((R5EVENTS)mDataController.getRecordData()).EVT_RSTATUS) &&
				((R5EVENTS)mDataController.getRecordData()).EVT_RSTATUS.equals("C")){
			
			// A closed work order is not reloaded; instead these static flags turn off editing and
			// the menu and request a list refresh.
			Flags.WO_EDIT = false;
			Flags.WO_ENAB_MENU = false;
			Flags.IS_REFRESH_LIST = true;
		}
		
    }
    

    /**
   	 * @param notificationData
   	 * getting work Order from Notification data
   	 */
    public void GetWorkOrder(EAMNotificationData notificationData) {
    	//checking for isSave
    	if(((WODataController)mDataController).mIsSaved){
    		((WODataController)mDataController).mIsSaved = false;
    		
    		//alert message
    		String woCode = ((R5EVENTS)mDataController.getRecordData()).EVT_CODE;
    		// mIsSaved, set in SyncWorkOrder, turns this one load into a save confirmation and is
    		// cleared above, so later loads show no message.
    		String msg = EAMGenericUtility.parseMessage(EAMGenericUtility.getString(R.string.str_param1_param2_was_saved_successfully), new String[]
    				{EAMGenericUtility.getString(R.string.str_work_order),woCode});
    		EAMPhoneUtility.getCurrentActivity().showAlertBox(msg,false);
    	}
    	
    	ImageButton saveButton = (ImageButton) getView().findViewById(R.id.ibSave);
    	ImageButton resetButton = (ImageButton) getView().findViewById(R.id.ibReset);
    	
    	//Checking for update privileges
    	if(!((WODataController)mDataController).canUpdate(null)){
    		
    		// Without update rights both Save and Reset are disabled; with them both are enabled
    		// again.
    		saveButton.setEnabled(false);
    		resetButton.setEnabled(false);
    	}else{
    		saveButton.setEnabled(true);
    		resetButton.setEnabled(true);
    	}

    	// Location is derived from the session's R5EVENTS rather than from the controller's record
    	// data.
    	getWorkOrderLocation(mAct.getApp().getEamSession().getR5Events());

    }

    @Override
    public void ShowMsg(EAMNotificationData notificationData){
    	// Expects the message text under "MSG" in userInfo.
    	String message = (String) notificationData.userInfo.get("MSG");
    	EAMPhoneUtility.getCurrentActivity().showAlertBox(message);
	}
	
	public void Failure(EAMNotificationData notificationData){
		// Hides the progress indicator before showing the text stored under "fault".
		EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
		String fault = (String)notificationData.userInfo.get("fault");
    	EAMPhoneUtility.getCurrentActivity().showAlertBox(fault);
	}
	
	public void AddComment(EAMNotificationData notificationData){
		
		// The code comes from the EAMSessionData singleton rather than from the controller's
		// record.
		String woCode = EAMSessionData.getInstance().getR5Events().EVT_CODE;
		String alertMsg = EAMGenericUtility.parseMessage(EAMGenericUtility.getString(R.string.str_param1_param2_was_saved_successfully), new String[]
				{EAMGenericUtility.getString(R.string.str_work_order),woCode});
    	// Shown through showNotification, unlike the alert box that GetWorkOrder uses.
    	this.showNotification(alertMsg);
	}

	/* (non-Javadoc)
	 * @see com.branerix.hms.housekeeping.eam.fragments.ESignatureDialogFragment.OkPressedHandler#eSigOkPressed(java.util.HashMap)
	 */
	@Override
	public void eSigOkPressed(HashMap<String, Object> map) {
		
		//Setting ESignature values into record value
		((WODataController)mDataController).mRecordValue.EVT_ESUSER = map.get("etUser").toString();
        ((WODataController)mDataController).mRecordValue.EVT_ESPASSWORD = map.get("etPassword").toString();
        ((WODataController)mDataController).mRecordValue.EVT_ESTYPE = map.get("etSigType").toString();
        ((WODataController)mDataController).mRecordValue.EVT_EXTERNALDATE = EAMGenericUtility.currentOrgDate();
        
        // isEnableCert is compared as text, so only a value whose toString is "true" takes the
        // certificate path.
        if(map.get("isEnableCert").toString().equals("true")){
        	((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM = map.get("etCerNum").toString();
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE = map.get("etCertType").toString();
            
            // With certificates, a complete signature needs certificate number, certificate type
            // and signature type; user and password are not checked on this path.
            if(!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM) &&
            		!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE) &&
            		!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESTYPE)){
            	
            	this.isESignatureDone = true;
            }else{
            	this.isESignatureDone = false;
            }
        	
        }else{
        	((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM = null;
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE = null;
            
            // Without certificates the old certificate fields are nulled above, and a complete
            // signature needs user, password and signature type.
            if(!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESUSER) &&
            		!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESPASSWORD) &&
            		!EAMGenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESTYPE)){
            	
            	this.isESignatureDone = true;
            }else{
            	this.isESignatureDone = false;
            }
        }
        
        // Reruns the save; if the signature was incomplete, isESignatureDone stays false, so the
        // check runs again and can reopen the dialog.
        this.saveButtonPressed();
	}
	

}
