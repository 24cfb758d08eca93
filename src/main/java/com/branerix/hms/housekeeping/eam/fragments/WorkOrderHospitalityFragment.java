/*
 * Drives a work order form for a selected room code: it reads the room code from the fragment
 * arguments and builds a WorkOrderHospitalityDataController, in work request mode when Flags.WR is
 * set. It then renders the configured record view and asks the controller for either default
 * values or an existing record, depending on the hosting activity and Flags.WO_EDIT. The
 * controller reports back through callback methods such as GetDefWorkOrder, GetWorkOrder,
 * AddWorkOrder, SyncWorkOrder, Failure and CheckConfirm, which refresh the view, enable buttons by
 * insert or update rights and show dialogs. Saving goes through saveButtonPressed, which may first
 * open an e-signature dialog whose eSigOkPressed callback fills the signature fields and re-enters
 * the save. The global Flags and the session's current R5EVENTS record are shared state that
 * changes as records are loaded and saved.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.WorkOrderHospitalityDataController;
import com.branerix.hms.housekeeping.eam.UIcls.UserDefinedFields;
import com.branerix.hms.housekeeping.eam.activity.EAMPhoneBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the data controller's observer and as the handler the e-signature dialog calls on OK;
 * mDataController, mIsESignature, mIsESignatureDone and mWorkOrderLocation are inherited rather
 * than declared here.
 */
public class WorkOrderHospitalityFragment extends WOFragment  implements ESignatureDialogFragment.OkPressedHandler {
    /** Room Code. */
    private String roomCode;
    /**
     * The hosting activity.
     */
    private EAMPhoneBaseActivity mAct;

    /**
     * Runs before onViewCreated, so roomCode is set before the controller exists; the fragment
     * needs an arguments bundle, and a missing PARAM_ROOMSELECTED entry leaves roomCode null,
     * which onViewCreated then skips.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*Bundle to get the arguments */
        Bundle args = getArguments();
        /*Get the room code associated with the selected Item*/
        roomCode = args.getString("PARAM_ROOMSELECTED");
        View ret = inflater.inflate(R.layout.wo, container, false);
        // The save and reset buttons are wired on the freshly inflated view, because getView()
        // still returns null until this method returns.
        setControlEvents(ret);
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mAct is assigned only here, so the callbacks and dialogs below that use it depend on
        // onViewCreated having run first.
        mAct = (EAMPhoneBaseActivity) getActivity();
        // In work request mode the controller is built with the work request screen code and true;
        // otherwise the no-argument constructor is used. Every later cast to
        // WorkOrderHospitalityDataController relies on this assignment.
        if (!Flags.WR)
            mDataController = new WorkOrderHospitalityDataController();
        else
            mDataController = new WorkOrderHospitalityDataController(
                    EAMConstants.CFS_CODE_WORKREQUEST, true);
        // Registering this fragment as observer is what routes the controller's results to
        // GetWorkOrder, GetDefWorkOrder, Failure and the other callbacks below.
        mDataController.observer = this;

        /*if room Code is not of nullType*/
        if(roomCode != null){
            ((WorkOrderHospitalityDataController)mDataController).setRoomCode(roomCode);
        }
        // The room code is handed to the controller before the screen configuration is loaded and
        // before any record is fetched; a failure while loading or rendering is only logged, and
        // the record load below still runs.
        try {
            this.mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrderHospitality);
            this.renderRecordView(
                    this.mDataController.getScreenConfig(),
                    R.id.llWORecordView);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        // The host is recognised by the text of its class name. In WOMainActivity the load runs
        // only while mBGetWODef is false: add mode fetches defaults and edit mode fetches the
        // session's work order. WODialogActivity always starts from defaults, and
        // WORecordViewActivity goes through getWorkOrder, which again picks defaults or the record
        // by Flags.WO_EDIT.
        if (mAct.getClass().toString().contains("WOMainActivity")
                && !((WOMainActivity)getActivity()).mBGetWODef) {
            if (!Flags.WO_EDIT) {
                getWorkOrderDef();
            } else if (Flags.WO_EDIT) {
                getWorkOrder();
            }
        } else if (mAct.getClass().toString()
                .contains("WODialogActivity")) {

            getWorkOrderDef();

        }else if(mAct.getClass().toString().contains("WORecordViewActivity")){
            getWorkOrder();
        }
		/*---------------------------------
		 * Refresh the options menu
		 * --------------------------------- */
        if(mAct.getClass().toString().contains("WOMainActivity")){
            ((WOMainActivity) mAct).invalidateOptionsMenu();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the work order number, description, address and coordinates in the header.
     */
    @Override
    public void setHeader() {
        // The header texts come from the session's R5EVENTS record, while the coordinates come
        // from the controller's evt_xcoordinate and evt_ycoordinate fields.
        LinearLayout section = (LinearLayout) getView().findViewById(
                R.id.llHeader);
        section.setVisibility(View.VISIBLE);

        R5EVENTS data = EAMPhoneUtility.getEamSession().getR5Events();

        TextView MaintenanceWOLabel = (TextView) section
                .findViewById(R.id.tvWONum);
        String woCode = data.EVT_CODE;
        MaintenanceWOLabel.setText(woCode);

        TextView WODescriptionLabel = (TextView) section
                .findViewById(R.id.tvWODesc);
        String woDesc = data.EVT_DESC;
        WODescriptionLabel.setText(woDesc);

        TextView WOAdressLabel = (TextView) section
                .findViewById(R.id.tvAddrDesc);
        // A blank address, or one containing the text null, is shown as empty; the marker logic
        // below tests for blankness and anyType{} instead, so an address such as "null, null" is
        // hidden here but can still reach setWOMarker.
        if (EAMGenericUtility.isStringBlank((data.EVT_ADDRESS))
                || data.EVT_ADDRESS.contains("null")) {
            WOAdressLabel.setText("");
        } else {
            WOAdressLabel.setText(data.EVT_ADDRESS);
        }

        // With both coordinates present there are three outcomes: both non-zero shows latitude and
        // longitude labels and adds a marker from them; otherwise a usable address (non-blank,
        // without anyType{}) shows the address label and lets the controller place the marker from
        // the address text; otherwise the address, latitude and longitude labels are hidden.
        if (((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate != null && ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate != null) {

            // A coordinate of exactly 0.0 counts as missing, so a point lying on latitude 0 or
            // longitude 0 falls through to the address path.
            if ((((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate != 0.0)
                    && (((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate != 0.0)) {
                //right image
                TextView addressLabel = (TextView) section
                        .findViewById(R.id.tvAddr);
                if (addressLabel != null) {
                    addressLabel.setVisibility(View.VISIBLE);
                }
                //Populate Latitude and longitude values
                Address addr = new Address(EAMGenericUtility.getDefaultLocale());
                addr.setLatitude(((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate);
                addr.setLongitude(((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate);

                TextView EquipmentParentWOLabel = (TextView) section
                        .findViewById(R.id.tvLatitude);
                EquipmentParentWOLabel.setVisibility(View.VISIBLE);
                String eqParWo = EAMPhoneUtility
                        .getString(R.string.str_latitude)
                        + " : " + ((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate;
                EquipmentParentWOLabel.setText(eqParWo);

                EquipmentParentWOLabel = (TextView) section
                        .findViewById(R.id.tvLongitude);
                EquipmentParentWOLabel.setVisibility(View.VISIBLE);
                eqParWo = EAMPhoneUtility.getString(R.string.str_longitude)
                        + " : " + ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate;
                EquipmentParentWOLabel.setText(eqParWo);

                //create extra user info and add marker
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put("WOLatLon", addr);
                userInfo.put("WOAddr", data.EVT_ADDRESS);
                EAMNotificationData data1 = new EAMNotificationData();
                data1.userInfo = userInfo;

                AddMarker(data1);
            }
            else if (!EAMGenericUtility.isStringBlank(data.EVT_ADDRESS) && !data.EVT_ADDRESS.contains("anyType{}")) {
                TextView addressLabel = (TextView) section
                        .findViewById(R.id.tvAddr);
                if (addressLabel != null) {
                    addressLabel.setVisibility(View.VISIBLE);
                }
                ((WorkOrderHospitalityDataController)mDataController).setWOMarker(data.EVT_ADDRESS);
            } else if (((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate == null || ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate == null ||
                    ((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate == 0.0 || ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate == 0.0 ||
                    (EAMGenericUtility.isStringBlank(data.EVT_ADDRESS) || data.EVT_ADDRESS.contains("anyType{}"))) {
                // By this point at least one coordinate is 0.0 and the address was rejected, so
                // the condition above holds and this branch runs whenever the two before it do
                // not.
                TextView addressLabel = (TextView) section
                        .findViewById(R.id.tvAddr);
                if (addressLabel != null) {
                    addressLabel.setVisibility(View.GONE);
                }

                TextView lblLatitude = (TextView) section
                        .findViewById(R.id.tvLatitude);

                if (lblLatitude != null) {
                    lblLatitude.setVisibility(View.GONE);
                }

                TextView lblLongitude = (TextView) section
                        .findViewById(R.id.tvLongitude);

                if (lblLongitude != null) {
                    lblLongitude.setVisibility(View.GONE);
                }


            }
        }
        else if (((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate == null || ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate == null ||
                ((WorkOrderHospitalityDataController)mDataController).evt_xcoordinate == 0.0 || ((WorkOrderHospitalityDataController)mDataController).evt_ycoordinate == 0.0) {
            // Reached when at least one coordinate is null, so only the address can place the
            // marker; the same blank and anyType{} test decides between showing the address label
            // and hiding all three labels.
            if (!EAMGenericUtility.isStringBlank(data.EVT_ADDRESS) && !data.EVT_ADDRESS.contains("anyType{}"))
                {
                TextView addressLabel = (TextView) section
                        .findViewById(R.id.tvAddr);
                if (addressLabel != null) {
                    addressLabel.setVisibility(View.VISIBLE);
                }
                ((WorkOrderHospitalityDataController)mDataController).setWOMarker(data.EVT_ADDRESS);
            }
            else {
                TextView addressLabel = (TextView) section
                        .findViewById(R.id.tvAddr);
                if (addressLabel != null) {
                    addressLabel.setVisibility(View.GONE);
                }

                TextView lblLatitude = (TextView) section
                        .findViewById(R.id.tvLatitude);

                if (lblLatitude != null) {
                    lblLatitude.setVisibility(View.GONE);
                }

                TextView lblLongitude = (TextView) section
                        .findViewById(R.id.tvLongitude);

                if (lblLongitude != null) {
                    lblLongitude.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void setControlEvents(View view) {
        // Called from onCreateView, so every freshly built view starts with no signature pending.
        // Save runs saveButtonPressed; reset discards edits by reloading through getWorkOrder,
        // which refetches the record in edit mode or the defaults in add mode.
        this.mIsESignature = false;
        ImageButton saveButton = (ImageButton) view
                .findViewById(R.id.ibSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonPressed();
            }
        });

        ImageButton resetButton = (ImageButton) view
                .findViewById(R.id.ibReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkOrder();
            }
        });

    }

    /**
     * Validates and saves the form, adding in add mode and updating in edit mode. When the status
     * changes and the controller requires an electronic signature, nothing is saved here; the
     * dialog opens and eSigOkPressed calls this method again. Lacking the needed right, the method
     * returns silently.
     */
    @Override
    protected void saveButtonPressed() {
        // An add needs insert rights and an edit needs update rights.
        if (Flags.WO_EDIT ? !((WorkOrderHospitalityDataController)mDataController).canUpdate(null)
                : !((WorkOrderHospitalityDataController)mDataController).canInsert(null))
            return;
        // Nothing is saved or prompted when the controller's field validation fails.
        if (mDataController.validateFields()) {

            ((WorkOrderHospitalityDataController)mDataController).mRecordValue.isCloseWorkOrder = false;
            // In add mode the previous status stays "-", so any real status differs from it and
            // the signature check always runs; in edit mode the controller's prevStatusCode is
            // compared, so an unchanged status skips the check.
            String prevStatusCode = "-";
            if (Flags.WO_EDIT)
                prevStatusCode = ((WorkOrderHospitalityDataController)mDataController).prevStatusCode;
            String curStatusCode = ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_STATUS;
            String evtClass = ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_OBJECT;
            // mIsESignatureDone skips the check once a signature has been accepted, which lets the
            // re-entry from eSigOkPressed go straight to saving. curStatusCode is dereferenced
            // here, so EVT_STATUS is expected to be set.
            if ((!curStatusCode.equals(prevStatusCode))
                    && (!mIsESignatureDone)) {

                // The check is keyed by the entity EVNT, the previous and current status and the
                // EVT_OBJECT value; when it answers true, mIsESignature stays true and the save
                // block below is skipped.
                if (((WorkOrderHospitalityDataController)mDataController).checkESignatureRequired("EVNT",
                        prevStatusCode, curStatusCode, evtClass)) {
                    mIsESignature = true;
                    String FAAMODInstallValue = ((WorkOrderHospitalityDataController)mDataController)
                            .getFAAMODInstallValue();
                    FragmentManager fragmentManager = getFragmentManager();
                    ESignatureDialogFragment dFragment = new ESignatureDialogFragment(
                            this);
                    dFragment.show(fragmentManager, "");
                    // The controller's install value switches the certificate fields of the
                    // dialog: exactly ON enables them and any other value disables them.
                    if (EAMGenericUtility.isStringEqual(FAAMODInstallValue,
                            "ON"))
                        dFragment.isEnableCert = true;
                    else
                        dFragment.isEnableCert = false;
                } else
                    mIsESignature = false;
            } else
                mIsESignature = false;
            // Without a pending signature the save depends on mode: WR mode runs validation once
            // more before saving, add mode calls addWorkOrder, and edit mode calls
            // updateWorkOrder.
            if (!mIsESignature) {
                if (!Flags.WR) {
                    if (Flags.WO_EDIT) {
                        // An edit whose EVT_RSTATUS is C must also pass validateWorkOrderLocation
                        // against mWorkOrderLocation; when that check fails, the update is not
                        // sent.
                        if(EAMGenericUtility.isStringEqual(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_RSTATUS, "C"))
                        {
                            if(((WorkOrderHospitalityDataController)mDataController).validateWorkOrderLocation(
                                    mWorkOrderLocation, getActivity()))
                            {
                                ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();
                            }
                        } else{
                            ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();
                        }
                    } else if (!Flags.WO_EDIT) {
                        ((WorkOrderHospitalityDataController)mDataController).addWorkOrder();
                    }
                } else if (Flags.WR) {
                    if (mDataController.validateFields()) {
                        if (Flags.WO_EDIT) {
                            if(EAMGenericUtility.isStringEqual(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_RSTATUS, "C"))
                            {
                                if(((WorkOrderHospitalityDataController)mDataController).validateWorkOrderLocation(
                                        mWorkOrderLocation, getActivity()))
                                {
                                    ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();
                                }
                            } else{
                                ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();
                            }
                        } else if (!Flags.WO_EDIT) {
                            ((WorkOrderHospitalityDataController)mDataController).addWorkOrder();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches a specific work order by its code through the controller.
     */
    @Override
    public void getWorkOrderwWONum(String workOrderNumber) {
        ((WorkOrderHospitalityDataController)mDataController).getWorkOrder(workOrderNumber);

    }

    @Override
    public void getWorkOrderDef() {

        // Clears Flags.WO_EDIT before the fetch, so a later save takes the add path and reset
        // keeps reloading defaults.
        Flags.WO_EDIT = false;
        ((WorkOrderHospitalityDataController)mDataController).getWorkOrderDefault();
    }

    @Override
    public void getWorkOrder() {
        // Edit mode refetches the session's current work order by its EVT_CODE; add mode reloads
        // defaults.
        if (Flags.WO_EDIT)
            getWorkOrderwWONum(mAct.getApp().getEamSession()
                    .getR5Events().EVT_CODE);
        else
            getWorkOrderDef();
        // The soft keyboard is hidden after the request is made, whichever branch ran.
        getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void AddWorkOrder(EAMNotificationData data) {
        // Callback after a successful add: it clears signature and changed state and marks the
        // record saved, so GetWorkOrder shows the saved message once. It also switches to edit
        // mode, so the next save updates, and reloads the new record by the code the controller
        // now holds.
        mIsESignatureDone = false;
        EAMPhoneUtility.getEamSession().setisRecordChanged(false);
        ((WorkOrderHospitalityDataController)this.mDataController).isSaved = true;
        Flags.IS_REFRESH_LIST = true;
        Flags.WO_EDIT = true;
        Flags.WO_ENAB_MENU = true;
        // REC_POS_WO_EQUIP grows by one for each successful add; SyncWorkOrder leaves it
        // unchanged.
        Variables.REC_POS_WO_EQUIP += 1;
        getWorkOrderwWONum(((R5EVENTS) this.mDataController
                .getRecordData()).EVT_CODE);

    }

    @Override
    public void SyncWorkOrder(EAMNotificationData data) {
        // Same steps as AddWorkOrder except that the mode, the menu flag and REC_POS_WO_EQUIP are
        // left as they are.
        mIsESignatureDone = false;
        EAMPhoneUtility.getEamSession().setisRecordChanged(false);
        ((WorkOrderHospitalityDataController)this.mDataController).isSaved = true;
        Flags.IS_REFRESH_LIST = true;
        getWorkOrderwWONum(((R5EVENTS)mDataController
                .getRecordData()).EVT_CODE);
    }

    @Override
    public void GetDefWorkOrder(EAMNotificationData data) {

        // Callback when default values arrive; the buttons follow insert rights before the view is
        // refreshed, and a refresh failure is only logged. It is also reused to re-render after
        // custom fields change.
        if (mAct.getClass().toString().contains("WOMainActivity")) {
            ((WOMainActivity) getActivity()).hideKeyboard();
        }
        enforceSecurityInAddMode();
        try {
            this.refreshRecordView(data);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void enforceSecurityInAddMode() {
        /*---------------------------------
		 * enable save and reset only if insert is allowed
		 * --------------------------------- */
        Boolean canIns = ((WorkOrderHospitalityDataController)mDataController).canInsert(null);
        ImageButton saveButton = (ImageButton) getView().findViewById(
                R.id.ibSave);
        saveButton.setEnabled(canIns);

        ImageButton resetButton = (ImageButton) getView().findViewById(
                R.id.ibReset);
        resetButton.setEnabled(canIns);
    }

    /**
     * Loads the Values when the Work Order is clicked.
     *
     * @param data
     *            the notification data of the loaded work order
     */

    @Override
    public void GetWorkOrder(EAMNotificationData data) {
        // The changed flag is cleared first, so the freshly loaded record starts as unmodified.
        EAMSessionData eamSession = EAMPhoneUtility.getEamSession();
        eamSession.setisRecordChanged(false);

        // The saved message is built up front from the controller's record code, although it is
        // shown only when isSaved is set.
        String woCode = ((R5EVENTS) this.mDataController.getRecordData()).EVT_CODE;
        String[] groups = {
                EAMGenericUtility.getString(R.string.str_work_order), woCode };
        String msg = EAMGenericUtility
                .parseMessage(
                        EAMGenericUtility
                                .getString(R.string.str_param1_param2_was_saved_successfully),
                        groups);
        // isSaved is consumed here: it is cleared before any message, so a later load of the same
        // record shows nothing. Outside WR mode a plain alert is shown; in WR mode ShowCustomAlert
        // shows the saved alert and then offers a picture upload.
        if (!Flags.WR) {
            if (mAct.getClass().toString().contains("WOMainActivity")) {
                ((WOMainActivity) getActivity()).hideKeyboard();
            }
            if (((WorkOrderHospitalityDataController)mDataController).isSaved) {
                ((WorkOrderHospitalityDataController)mDataController).isSaved = false;

                /** Dialog Box to inform the user that wo is saved */
                EAMPhoneUtility.getCurrentActivity().showAlertBox(msg,
                        Boolean.FALSE);
            }
        } else {
            if (((WorkOrderHospitalityDataController)mDataController).isSaved) {
                ((WorkOrderHospitalityDataController)mDataController).isSaved = false;
                ShowCustomAlert(
                        ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_CODE,
                        false);
            }
        }
        ImageButton saveButton = (ImageButton) getView().findViewById(
                R.id.ibSave);
        ImageButton resetButton = (ImageButton) getView().findViewById(
                R.id.ibReset);
        // In edit mode both buttons follow update rights instead; for example canUpdate false
        // disables save and reset even though they were enabled while adding.
        if (!((WorkOrderHospitalityDataController)mDataController).canUpdate(null)) {
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
            resetButton.setEnabled(true);
        }

        // The options menu is rebuilt once the record is loaded, and the keyboard hidden, only for
        // the WOMainActivity host.
        if (mAct.getClass().toString().contains("WOMainActivity")) {
            ((WOMainActivity)mAct).invalidateOptionsMenu();
            ((WOMainActivity) getActivity()).hideKeyboard();
        }

        try {
            this.refreshRecordView(data);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void ShowMsg(EAMNotificationData data) {
        // The text to show is carried in the notification under the MSG key.
        String msg = (String) data.userInfo.get("MSG");
        EAMPhoneUtility.getCurrentActivity().showAlertBox(msg);
    }

    @Override
    public void AddComment(EAMNotificationData data) {
        // Treats the session's current work order as saved in edit mode and offers the picture
        // upload; passing true makes a No answer reload the record.
        String sdata = EAMSessionData.getInstance().getR5Events().EVT_CODE;
        Flags.WO_EDIT = true;
        Flags.WO_ENAB_MENU = true;
        ShowCustomAlert(sdata, true);
    }

    /**
     * Load Custom Alert Box asking whether to upload a picture or not
     *
     * @param sdata the work request code
     * @param vAddComment whether to reload the work order when the user declines
     */
    @Override
    public void ShowCustomAlert(final String sdata, final Boolean vAddComment) {

        // Both the saved alert and the upload question are shown; the code in the saved message
        // comes from the controller's record, while the question text uses sdata.
        String[] groups = {
                EAMGenericUtility.getString(R.string.str_work_order),
                ((R5EVENTS) this.mDataController.getRecordData()).EVT_CODE };
        String msg = EAMGenericUtility
                .parseMessage(
                        EAMGenericUtility
                                .getString(R.string.str_param1_param2_was_saved_successfully),
                        groups);
        /** Dialog Box to inform the user that wo is saved */
        EAMPhoneUtility.getCurrentActivity().showAlertBox(msg,
                Boolean.FALSE);

        // The dialog is built from getActivity(), so the fragment must still be attached when this
        // runs.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(EAMPhoneUtility
                .getString(R.string.str_work_request)
                + " "
                + sdata
                + " "
                + EAMPhoneUtility
                .getString(R.string.str_would_you_like_to_upload_the_picture));
        alertDialog.setTitle(EAMPhoneUtility
                .getString(R.string.str_eam_mobile));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        // if User selects yes, load the DocumentsFragment to upload a picture
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EAMGenericUtility
                        .getString(R.string.str_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The documents screen takes the form's place, only when the record has a
                        // non-blank code; otherwise the dialog just closes.
                        DocumentsFragment dcFragment = new DocumentsFragment();
                        if ((R5EVENTS) mDataController
                                .getRecordData() != null
                                && !EAMGenericUtility
                                .isStringBlank(((R5EVENTS) mDataController
                                        .getRecordData()).EVT_CODE)) {
                            //Check if entity number is not null before loading the fragment
                            dcFragment.mWONum = ((R5EVENTS) mDataController
                                    .getRecordData()).EVT_CODE;
                            showInFormsPlace(dcFragment);
                        }
                    }
                });

        // if User selects no, reload the work order when requested
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, EAMGenericUtility
                        .getString(R.string.str_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Only callers that pass true, such as AddComment, get a reload on No; the
                        // work request save from GetWorkOrder passes false, so No just closes the
                        // dialog.
                        if (vAddComment) {
                            String sdata;
                            sdata = mAct.getApp().getEamSession().getR5Events().EVT_CODE;
                            getWorkOrderwWONum(sdata);
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    public void Failure(EAMNotificationData data) {
        // Clears mIsESignatureDone so the next save asks for a signature again, hides the progress
        // indicator and shows the text stored under fault.
        mIsESignatureDone = false;
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        String err = (String) data.userInfo.get("fault");
        EAMPhoneUtility.getCurrentActivity().showAlertBox(err);
    }

    @Override
    public void showConfirmationMSG(EAMNotificationData data) {
        // setCancelable(false) forces one of three buttons: Yes and No both set mbSkpeqpMEC and
        // store the answer as the text true or false in EVT_REPLACE_MEC before updating again,
        // while Cancel closes without saving.
        Context context = EAMPhoneUtility.getCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        /** set title */
        alertDialogBuilder.setTitle(EAMPhoneUtility
                .getString(R.string.str_eam_mobile));

        /** set dialog message */
        alertDialogBuilder
                .setMessage(
                        EAMPhoneUtility
                                .getString(R.string.str_the_previous_equipment_exists_on_the_equipment_page_for_the_selected_work_order_do_you_want_to_replace_the_equipment_on_this_page_as_well))
                .setCancelable(false)
                .setPositiveButton(EAMPhoneUtility.getString(R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ((WorkOrderHospitalityDataController)mDataController).mbSkpeqpMEC = true;
                                ((R5EVENTS)((WorkOrderHospitalityDataController)mDataController).getRecordData()).EVT_REPLACE_MEC = String.valueOf(true);
                                ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();

                            }
                        })
                .setNegativeButton(EAMPhoneUtility.getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ((WorkOrderHospitalityDataController)mDataController).mbSkpeqpMEC = true;
                                ((R5EVENTS)((WorkOrderHospitalityDataController)mDataController).getRecordData()).EVT_REPLACE_MEC = String.valueOf(false);
                                ((WorkOrderHospitalityDataController)mDataController).updateWorkOrder();

                            }
                        })
                .setNeutralButton(EAMPhoneUtility.getString(R.string.str_cancel),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        /** create alert dialog */
        AlertDialog alertDialog = alertDialogBuilder.create();

		/* show alert */
        alertDialog.show();

    }

    @Override
    public void showCustomFieldConfirmationMessage( final EAMNotificationData pData)
    {
        // Asks before a class change that would drop class-specific custom fields; the dialog
        // cannot be dismissed without choosing Yes or No.
        Context context = EAMPhoneUtility.getCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

 		/* set title */
        alertDialogBuilder.setTitle(EAMPhoneUtility
                .getString(R.string.str_eam_mobile));

 		/* set dialog message */
        alertDialogBuilder
                .setMessage(
                        EAMPhoneUtility
                                .getString(R.string.str_modifying_or_clearing_the_class_will_delete_class_specific_custom_fields_continue))
                .setCancelable(false)
                .setPositiveButton(EAMPhoneUtility.getString(R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes applies the NEW_CUSTOMFIELDS list from the notification to
                                // the record and re-renders through GetDefWorkOrder, which also
                                // resets the buttons to insert rights.
                                R5EVENTS recordData =
                                        (R5EVENTS)((WorkOrderHospitalityDataController)mDataController).getRecordData();
                                recordData.EVT_CUSTOMFIELDS = (ArrayList) pData.userInfo.get("NEW_CUSTOMFIELDS");
                                GetDefWorkOrder(pData);
                            }
                        })
                .setNegativeButton(EAMPhoneUtility.getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                R5EVENTS recordData =
                                        (R5EVENTS) ((WorkOrderHospitalityDataController) mDataController).getRecordData();
                                // No restores the class saved under OLDCLASS, re-renders the view,
                                // and only afterwards removes the OLDCLASS entry from
                                // additionalFields.
                                recordData.EVT_CLASS = (String) recordData.additionalFields.get("OLDCLASS");
                                dialog.dismiss();
                                refreshRecordView(pData);

                                recordData.additionalFields.remove("OLDCLASS");
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    @Override
    public void CheckConfirm(EAMNotificationData data) {
        // Shows the controller's fault text as a yes/no question: Yes marks EVT_CONFIRMCHECKLIST
        // as confirmed and runs the whole save again, including rights, validation and signature
        // checks, while No leaves the record unsaved.
        String msg = (String) data.userInfo.get("fault");

        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(EAMPhoneUtility.getString(R.string.str_eam_mobile));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                EAMPhoneUtility.getString(R.string.str_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((R5EVENTS)mDataController
                                .getRecordData()).EVT_CONFIRMCHECKLIST = "confirmed";
                        dialog.dismiss();
                        saveButtonPressed();
                    }
                })
                .setNegativeButton(
                        EAMPhoneUtility.getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Called when the e-signature dialog is confirmed.
     *
     * @param vResMap
     */
    @Override
    public void eSigOkPressed(HashMap<String, Object> vResMap) {

        ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESUSER = vResMap
                .get("etUser").toString();
        ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESPASSWORD = vResMap
                .get("etPassword").toString();
        ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESTYPE = vResMap.get(
                "etSigType").toString();

        ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_EXTERNALDATE = EAMGenericUtility
                .currentOrgDate();
        // The dialog reports certificate mode as text, so only the exact string true turns it on.
        // With certificates, signing counts as done when certificate number, certificate type and
        // signature type are all non-blank; without them the certificate fields are cleared and
        // user, password and signature type must be non-blank. For example an empty password
        // without certificates leaves mIsESignatureDone false.
        boolean isEnableCert = EAMGenericUtility.isStringEqual(vResMap.get(
                "isEnableCert").toString(), "true");
        if (isEnableCert) {
            ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTNUM = vResMap
                    .get("etCerNum").toString();
            ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTTYPE = vResMap
                    .get("etCertType").toString();
            if (EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTNUM)
                    || EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTTYPE)
                    || EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESTYPE))
                mIsESignatureDone = false;
            else
                mIsESignatureDone = true;
        } else {
            ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTNUM = null;
            ((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESCERTTYPE = null;
            if (EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESUSER)
                    || EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESPASSWORD)
                    || EAMGenericUtility
                    .isStringBlank(((WorkOrderHospitalityDataController)mDataController).mRecordValue.EVT_ESTYPE))
                mIsESignatureDone = false;
            else
                mIsESignatureDone = true;
        }
        // Re-enters the save: with mIsESignatureDone true the signature check is skipped and the
        // record is written; otherwise the status check runs again and the dialog reopens when a
        // signature is still required.
        saveButtonPressed();
    }

}
