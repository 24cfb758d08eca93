/*
 * Drives the phone work-order form. It inflates the form, picks a WODataController for work orders
 * or, when Flags.WR is set, for work requests, and loads either a default record or an existing
 * one depending on the hosting activity and Flags.WO_EDIT. The Save and Reset buttons lead through
 * saveButtonPressed, which checks rights and fields, may open an ESignatureDialogFragment whose
 * eSigOkPressed callback re-enters the save, and then asks the controller to add or update.
 * Handler methods taking EAMNotificationData react to results by changing the shared static Flags,
 * showing alerts, enabling buttons by permission and refreshing the record view, while
 * mIsESignature and mIsESignatureDone carry the signature state between save passes.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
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
import com.branerix.hms.housekeeping.eam.Controller.WODataController;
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
 * Implements OkPressedHandler so the signature dialog created in saveButtonPressed can hand the
 * entered values back through eSigOkPressed.
 */
public class EAMPhoneWOFragment extends WOFragment implements ESignatureDialogFragment.OkPressedHandler{

	/**
	 * Hosting activity, cast once in onViewCreated; the reload, comment and alert paths read the
	 * session through it, so they rely on onViewCreated having run first.
	 */
	private EAMPhoneBaseActivity mAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.wo, container, false);
	
		// Listeners are attached here, before onViewCreated creates mDataController; they only
		// read the controller when clicked, so this order works because clicks arrive after the
		// view is created.
		setControlEvents(rootView);

		return rootView;

	}

	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{		
		mAct = (EAMPhoneBaseActivity)getActivity();		
		
		// Flags.WR selects the work-request controller, built with the work-request code and a
		// true flag; otherwise the plain work-order controller is used.
		if (!Flags.WR){
			mDataController = new WODataController();
		}
		else
		{
			mDataController = new WODataController(EAMConstants.CFS_CODE_WORKREQUEST,true);
		}

		// The fragment becomes the controller's observer before any load is requested below, so
		// results of those loads can reach the handler methods of this class.
		mDataController.observer = this;

		// A failure while loading the screen configuration or rendering the layout is only logged,
		// and the record load below still runs.
		try {
		mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);		

		renderRecordView(mDataController.getScreenConfig(),R.id.llWORecordView);

		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}

		// Check to see if we're coming from the WODialog activity or the
		// side-menu.
		
		// If we're coming from the main menu and the "just selected item" flag
		// is false, go ahead and check for either an add mode or an edit mode.
		if (mAct.getClass().toString().contains("WOMainActivity") && !((WOMainActivity) getActivity()).mBGetWODef) {
			// In add mode the default record is requested; in edit mode the record whose code is
			// held in the session is reloaded.
			if (!Flags.WO_EDIT) {

				getWorkOrderDef();

			} else if (Flags.WO_EDIT) {

				getWorkOrder();
			}
		}
		
		// From the WO Dialog activity the default work order is loaded.
		else if (mAct.getClass().toString().contains("WODialogActivity")) {
		
			getWorkOrderDef();											   
		}
		
		else if (mAct.getClass().toString().contains("WORecordViewActivity")) {
					
			getWorkOrder();			
			
		}

		// Asks the main activity to rebuild its options menu once the mode has been settled.
		if (mAct.getClass().toString().contains("WOMainActivity")) {
			((WOMainActivity) mAct).invalidateOptionsMenu();
		}


	}
    
    @Override
    public void onDestroyView() {
      super.onDestroyView();
    }
	
	@Override
	public void setHeader() {

		// Header text comes from the R5EVENTS held in the session.
		R5EVENTS r5Events = EAMPhoneUtility.getEamSession().getR5Events();

		LinearLayout llHeader = (LinearLayout) getView().findViewById(
				R.id.llHeader);
		llHeader.setVisibility(View.VISIBLE);

		TextView tvWONum = (TextView) llHeader.findViewById(R.id.tvWONum);
		tvWONum.setText(r5Events.EVT_CODE);

		TextView tvWODesc = (TextView) llHeader.findViewById(R.id.tvWODesc);
		tvWODesc.setText(r5Events.EVT_DESC);

		TextView tvAddDesc = (TextView) llHeader.findViewById(R.id.tvAddrDesc);
		// An address that is blank or contains the text null is shown as empty; the contains check
		// only runs when the blank check fails, through the short-circuit or.
		if ((EAMGenericUtility.isStringBlank(r5Events.EVT_ADDRESS ))||(r5Events.EVT_ADDRESS.contains("null"))) {
			tvAddDesc.setText("");
		} else {
			tvAddDesc.setText(r5Events.EVT_ADDRESS );

		}

		// Coordinates are shown and a marker added only when both are non-null and non-zero; the
		// null checks come first so the zero comparisons, which unbox the values, never see null.
		// For example X 51.5 with Y -0.1 takes this branch, while X 51.5 with Y 0 falls through to
		// the address branches.
		if ((((WODataController) mDataController).mEvt_XCoordinate != null)
				&& (((WODataController) mDataController).mEvt_YCoordinate != null)
				&& (((WODataController) mDataController).mEvt_XCoordinate != 0)
				&& (((WODataController) mDataController).mEvt_YCoordinate != 0)) {
			TextView tvAdd = (TextView) llHeader.findViewById(R.id.tvAddr);
			
			if (tvAdd != null) {
				tvAdd.setVisibility(View.VISIBLE);
			}

			Address address = new Address(EAMGenericUtility.getDefaultLocale());
			// The X coordinate is used as latitude and the Y coordinate as longitude, both for the
			// Address and for the labels below.
			address.setLatitude(((WODataController) mDataController).mEvt_XCoordinate);
			address.setLongitude(((WODataController) mDataController).mEvt_YCoordinate);

			TextView tvLatitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);

			tvLatitude.setVisibility(View.VISIBLE);
			String lastString = EAMPhoneUtility
					.getString(R.string.str_latitude);

			tvLatitude.setText(lastString + " : "
					+ ((WODataController) mDataController).mEvt_XCoordinate);

			TextView tvLongitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			tvLongitude.setVisibility(View.VISIBLE);
			String string1 = EAMPhoneUtility.getString(R.string.str_longitude);

			tvLongitude.setText(string1 + " : "
					+ ((WODataController) mDataController).mEvt_YCoordinate);

			
			// The marker data travels as a map holding the Address under WOLatLon and the raw
			// address text under WOAddr.
			HashMap<String, Object> hashmap = new HashMap<String, Object>();

			hashmap.put("WOLatLon", address);
			hashmap.put("WOAddr", r5Events.EVT_ADDRESS);

			
			EAMNotificationData notifData = new EAMNotificationData();
			notifData.userInfo = hashmap;
			
			AddMarker(notifData);

		} else if (!EAMGenericUtility.isStringBlank(r5Events.EVT_ADDRESS) &&
				!r5Events.EVT_ADDRESS.contains("anyType{}") ) {

			// Without usable coordinates, a non-blank address that is not the anyType{}
			// placeholder is handed to the controller, which places the marker from the address
			// text.
			TextView tvAdd = (TextView) llHeader.findViewById(R.id.tvAddr);
			if (tvAdd != null) {
				tvAdd.setVisibility(View.VISIBLE);
			}
			((WODataController) mDataController)
					.setWOMarker(r5Events.EVT_ADDRESS);
		}
		else if ((((WODataController) mDataController).mEvt_XCoordinate == null 
				&& ((WODataController) mDataController).mEvt_YCoordinate == null)
				|| (((WODataController) mDataController).mEvt_XCoordinate != null
				&& ((WODataController) mDataController).mEvt_YCoordinate != null
				&& ((WODataController) mDataController).mEvt_XCoordinate == 0 
				&& ((WODataController) mDataController).mEvt_YCoordinate == 0) ||
				EAMGenericUtility.isStringBlank(r5Events.EVT_ADDRESS)||
				 (r5Events.EVT_ADDRESS.contains("anyType{}"))) {

			// Reached when neither earlier branch applies, for example both coordinates null and
			// the address blank; the address, latitude and longitude labels are then hidden, each
			// null-checked in case the layout lacks it.
			TextView tvAdd = (TextView) llHeader.findViewById(R.id.tvAddr);
			if (tvAdd != null) {
				tvAdd.setVisibility(View.GONE);
			}
			
			TextView tvLatitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			if (tvLatitude != null) {
				tvLatitude.setVisibility(View.GONE);
			}
			
			
			TextView tvLongitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			if (tvLongitude != null) {
				tvLongitude.setVisibility(View.GONE);
			}
		}



	}

	@Override
	protected void setControlEvents(View rootView) {

		// Each new view starts with no signature pending.
		mIsESignature = false;

		ImageButton ibSave = (ImageButton) rootView.findViewById(R.id.ibSave);

		ibSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				
					saveButtonPressed();
				
				
			}
		});


		ImageButton ibReset = (ImageButton) rootView
				.findViewById(R.id.ibReset);

		ibReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reset discards edits by reloading: the saved record in edit mode, the default
				// record in add mode.
				getWorkOrder();
				
			}
		});


	}

	/**
	 * Save runs in this order: permission, field validation, the e-signature decision, then
	 * add or update. A signature dialog stops the save here. eSigOkPressed calls back into this
	 * method with mIsESignatureDone set, so the second pass skips the dialog.
	 */
	@Override
	protected void saveButtonPressed() {

		// Without insert rights for an add, or update rights for an edit, the save stops silently.
		if (Flags.WO_EDIT ? !((WODataController) mDataController).canUpdate(null)
				: !((WODataController) mDataController).canInsert(null))
			return;
		// Invalid fields end the save here, before the close flag is cleared, any status is
		// compared or any dialog opens.
		if (mDataController.validateFields()) {

			((WODataController) mDataController).mRecordValue.isCloseWorkOrder = false;
			
			// In add mode the previous status is a dash, so any real status counts as a change; a
			// new record with status R compares R against the dash and goes on to the e-signature
			// check with the dash as previous status.
			String strPrevstatus = Flags.WO_EDIT
					? ((WODataController) mDataController).prevStatusCode : "-";
			String strStatus = ((WODataController) mDataController).mRecordValue.EVT_STATUS;
			String strObject = ((WODataController) mDataController).mRecordValue.EVT_OBJECT;
			// An unchanged status, or a signature already accepted by eSigOkPressed, needs no
			// signature.
			if (EAMGenericUtility.isStringEqual(strStatus, strPrevstatus)
					|| mIsESignatureDone) {
				mIsESignature = false;
			} else {
				if (((WODataController) mDataController)
						.checkESignatureRequired(
								"EVNT",
								strPrevstatus, strStatus, strObject)) {
					// Setting mIsESignature stops this pass before the add or update below; the
					// save resumes only when the dialog reports back.
					mIsESignature = true;
					String strInstallValue = ((WODataController) mDataController)
							.getFAAMODInstallValue();
					FragmentManager qMgr = getFragmentManager();
					ESignatureDialogFragment esignDialog = new ESignatureDialogFragment(
							this);
					esignDialog.show(qMgr, "");
					// The dialog's certificate option is turned on only when the install value is
					// exactly ON.
					if (EAMGenericUtility.isStringEqual(strInstallValue, "ON")) {
						esignDialog.isEnableCert = true;
					} else {
						esignDialog.isEnableCert = false;
					}
				} else {
					mIsESignature = false;
				}
			}

			if (!mIsESignature) {

				if (!Flags.WR) {

					if (Flags.WO_EDIT) {

						// An edit whose system status is C is updated only when
						// validateWorkOrderLocation accepts mWorkOrderLocation; any other status
						// updates directly.
						if (!EAMGenericUtility
								.isStringEqual(
										((WODataController) mDataController).mRecordValue.EVT_RSTATUS,
										"C")
								|| (((WODataController) mDataController)
										.validateWorkOrderLocation(
												mWorkOrderLocation,
												getActivity()))) {
							((WODataController) mDataController)
									.updateWorkOrder();
						}
					} else if (!Flags.WO_EDIT) {
						((WODataController) mDataController).addWorkOrder();

					}

				} else if (Flags.WR) {

					// The work-request branch validates the fields a second time before making the
					// same add or update choice.
					if (mDataController.validateFields()) {

						if (Flags.WO_EDIT) {

							
							if (!EAMGenericUtility.isStringEqual(((WODataController)mDataController).mRecordValue.EVT_RSTATUS,"C") ||
							(((WODataController) mDataController).validateWorkOrderLocation(mWorkOrderLocation,getActivity())))
							{
							((WODataController) mDataController)
									.updateWorkOrder();
							}

						} else if (!Flags.WO_EDIT) {
							((WODataController) mDataController).addWorkOrder();

						}
					}
				}

			}
		}
	}

	@Override
	public void getWorkOrderwWONum(String woNum)
	{
		((WODataController) mDataController).getWorkOrder(woNum);
	}
	
	@Override
	public void getWorkOrderDef() {
		// Add mode is set before the request, so a later Reset or save treats the form as a new
		// record.
		Flags.WO_EDIT = false;
		((WODataController) mDataController).getWorkOrderDefault();

	}

	@Override
	public void getWorkOrder() {
		// In edit mode the code comes from the session's R5EVENTS, reached through the activity's
		// app.
		if (Flags.WO_EDIT) {
			getWorkOrderwWONum(mAct.getApp().getEamSession().getR5Events().EVT_CODE);
		} else {
			getWorkOrderDef();

		}
		// After either load the soft keyboard is kept hidden.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void AddWorkOrder(EAMNotificationData notifData) {

		// A completed add clears the signature state so the next status change asks again, marks
		// the record unchanged, and sets mIsSaved so GetWorkOrder shows the saved message once.
		mIsESignatureDone = false;
		
		EAMPhoneUtility.getEamSession().setisRecordChanged(false);

		((WODataController) mDataController).mIsSaved = true;
		Flags.IS_REFRESH_LIST = true;		
		// The form switches to edit mode, so later saves update the new record rather than add
		// another.
		Flags.WO_EDIT = true;
		Flags.WO_ENAB_MENU = true;
		// Advances the shared record position by one after each add.
		Variables.REC_POS_WO_EQUIP = (Variables.REC_POS_WO_EQUIP + 1);

		// The new code is read from the controller's record and reloaded, so the form shows the
		// stored values of the record just created.
		String strWoNum = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		getWorkOrderwWONum(strWoNum);
		
	}

	@Override
	public void SyncWorkOrder(EAMNotificationData notifData) {

		// Same steps as AddWorkOrder for an update, but edit mode, the menu flag and the record
		// position are left as they are.
		mIsESignatureDone = false;
		
		EAMPhoneUtility.getEamSession().setisRecordChanged(false);

		((WODataController) mDataController).mIsSaved = true;
		Flags.IS_REFRESH_LIST = true;
		
		String strWoNum = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		getWorkOrderwWONum(strWoNum);

	}

	// Handle the WOData Controller's notification carrying the default
	// work order.
	@Override
	public void GetDefWorkOrder(EAMNotificationData notifData) {

		// The keyboard is hidden only when the host is the main activity, the only class cast
		// here.
		if (mAct.getClass().toString().contains("WOMainActivity")) {

			((WOMainActivity) getActivity()).hideKeyboard();
		}
		// Add-mode security runs before the record view is refreshed.
		enforceSecurityInAddMode();

		try {
			
			refreshRecordView(notifData);

		} catch (Exception ex) {

			Logger.printStackTrace(ex);
		}

	}

	@Override
	public void enforceSecurityInAddMode() {

		// Save and Reset are both enabled only when the controller grants insert rights.
		Boolean isDisabled = !((WODataController) mDataController)
				.canInsert(null);

		ImageButton ibSave = (ImageButton) getView().findViewById(
				R.id.ibSave);
		ibSave.setEnabled(!isDisabled);

		ImageButton ibReset = (ImageButton) getView().findViewById(
				R.id.ibReset);
		ibReset.setEnabled(!isDisabled);
	}

	@Override
	public void GetWorkOrder(EAMNotificationData notifData) {

		// A freshly loaded record counts as unchanged.
		EAMPhoneUtility.getEamSession().setisRecordChanged(false);

		String recordName = EAMGenericUtility
				.getString(R.string.str_work_order);
		String Code = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		String param1 = recordName;
		String param2 = Code;
		String[] alertParams = { param1, param2 };
		String msg = EAMGenericUtility
				.getString(R.string.str_param1_param2_was_saved_successfully);
		msg = EAMGenericUtility.parseMessage(msg, alertParams);

		if (!Flags.WR) {
			if (mAct.getClass().toString().contains("WOMainActivity")) {
				((WOMainActivity) getActivity()).hideKeyboard();

			}

			// mIsSaved is consumed here, so the alert shows only for the load that follows a save,
			// not for a Reset or a plain open.
			if (((WODataController) mDataController).mIsSaved) {
				((WODataController) mDataController).mIsSaved = false;

				EAMPhoneUtility.getCurrentActivity().showAlertBox(msg,
						false);
			}
		} else if (Flags.WR) {
			// Work requests show ShowCustomAlert instead, which adds the offer to upload pictures.
			if (((WODataController) mDataController).mIsSaved) {
				((WODataController) mDataController).mIsSaved = false;

				String strWoRequest = ((WODataController) mDataController).mRecordValue.EVT_CODE;

				ShowCustomAlert(strWoRequest, false);
			}

		}

		ImageButton sbSave = (ImageButton) getView().findViewById(R.id.ibSave);
		ImageButton ibReset = (ImageButton) getView()
				.findViewById(R.id.ibReset);

		// After an edit load, both buttons follow update rights rather than insert rights.
		if (!((WODataController) mDataController).canUpdate(null)) {

			sbSave.setEnabled(false);
			ibReset.setEnabled(false);

		} else {

			sbSave.setEnabled(true);
			ibReset.setEnabled(true);
		}

		if (mAct.getClass().toString().contains("WOMainActivity")) {
			((WOMainActivity) mAct).invalidateOptionsMenu();
			((WOMainActivity) getActivity()).hideKeyboard();
		}

		try {
			refreshRecordView(notifData);

		} catch (Exception ex) {

			Logger.printStackTrace(ex);
		}

	}

	@Override
	public void ShowMsg(EAMNotificationData notifData) {
		// The message text is read from the MSG key of the notification's map.
		String msg = (String) notifData.userInfo.get("MSG");
		EAMPhoneUtility.getCurrentActivity().showAlertBox(msg);		
	}

	@Override
	public void AddComment(EAMNotificationData notifData) {

		// The request code comes from the session singleton; edit mode and the menu flag are set
		// before the dialog, and passing true makes its No button reload the record.
		String strWoRequest = EAMSessionData.getInstance().getR5Events().EVT_CODE;

		Flags.WO_EDIT = true;
		Flags.WO_ENAB_MENU = true;
		ShowCustomAlert(strWoRequest, true);

	}

	/**
	 * The Yes button opens documents in the form's place, only when the record has a non-blank
	 * code.
	 */
	@Override
	public void ShowCustomAlert(String strWoRequest,
			final Boolean pAddComment) {
		// The success text names the record by the controller's code, while the upload question
		// uses the strWoRequest passed in; both go into one message.
		String recordName = EAMGenericUtility
				.getString(R.string.str_work_request);
		String Code = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		String param1 = recordName;
		String param2 = Code;
		String[] alertParams = { param1, param2 };
		String msg = EAMGenericUtility
				.getString(R.string.str_param1_param2_was_saved_successfully);
		msg = EAMGenericUtility.parseMessage(msg, alertParams);

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		String DlgMsg = EAMPhoneUtility.getString(R.string.str_work_request)
				 + " " + strWoRequest
				+ " "
				+ EAMPhoneUtility
						.getString(R.string.str_would_you_like_to_upload_the_picture);
		dialog.setMessage(msg + "\n" + DlgMsg);
		dialog.setTitle(EAMPhoneUtility.getString(R.string.str_eam_mobile));

		// setting the icon for the dialog
		dialog.setIcon(android.R.drawable.ic_dialog_alert);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						EAMGenericUtility.getString(R.string.str_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// for viewing Attachments

								// Go direct to DocumentsFragment from the
								// "Alert"
								DocumentsFragment DocFrag = new DocumentsFragment();

								if (((R5EVENTS) mDataController.getRecordData()) != null &&
										!EAMGenericUtility.isStringBlank(((R5EVENTS) mDataController.getRecordData()).EVT_CODE)) {
									DocFrag.mWONum = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
									showInFormsPlace(DocFrag);
								}

							}
						});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						EAMGenericUtility.getString(R.string.str_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Only the comment path reloads the record on No, by the session's
								// code; after a save the form stays as it was loaded.
								if (pAddComment) {
									
									String woNum = mAct.getApp().getEamSession().getR5Events().EVT_CODE;
									getWorkOrderwWONum(woNum);
									
								}

							}
						});

		dialog.show();
	}

	@Override
	public void Failure(EAMNotificationData fData) {
		
		// A failed request clears the accepted signature so a retry asks again, stops the progress
		// indicator and shows the text stored under fault.
		mIsESignatureDone =false;
		
		EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
		String ErrorMsg = (String) fData.userInfo.get("fault");
		EAMPhoneUtility.getCurrentActivity().showAlertBox(ErrorMsg);

	}

	@Override
	public void showConfirmationMSG(EAMNotificationData data) {

		// Yes and No both mark the equipment question as answered through mbSkpeqpMEC and store
		// the answer as the text true or false in EVT_REPLACE_MEC before updating again; Cancel
		// only closes, leaving the record unsaved.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EAMPhoneUtility.getCurrentActivity());
		builder.setTitle(EAMPhoneUtility.getString(R.string.str_eam_mobile));
		builder.setMessage(EAMPhoneUtility
				.getString(R.string.str_the_previous_equipment_exists_on_the_equipment_page_for_the_selected_work_order_do_you_want_to_replace_the_equipment_on_this_page_as_well));
		// Not cancelable, so back or an outside touch cannot close it and one of the three buttons
		// must be chosen.
		builder.setCancelable(false);

		builder.setPositiveButton(
				EAMPhoneUtility.getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						((WODataController) mDataController).mbSkpeqpMEC = true;

						((R5EVENTS) ((WODataController) mDataController)
								.getRecordData()).EVT_REPLACE_MEC = String
								.valueOf(true);

						((WODataController) mDataController).updateWorkOrder();

					}
				});

		builder.setNegativeButton(
				EAMPhoneUtility.getString(R.string.str_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						((WODataController) mDataController).mbSkpeqpMEC = true;

						((R5EVENTS) ((WODataController) mDataController)
								.getRecordData()).EVT_REPLACE_MEC = String
								.valueOf(false);

						((WODataController) mDataController).updateWorkOrder();

					}
				});
		builder.setNeutralButton(
				EAMPhoneUtility.getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();

	}

	@Override
	public void showCustomFieldConfirmationMessage(
			final EAMNotificationData pData) {
		
		// Yes keeps the new class, replaces the custom fields with the list under NEW_CUSTOMFIELDS
		// and runs GetDefWorkOrder to refresh; No restores the class kept under OLDCLASS.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EAMPhoneUtility.getCurrentActivity());
		builder.setTitle(EAMPhoneUtility.getString(R.string.str_eam_mobile));
		builder.setMessage(EAMPhoneUtility.getString(R.string.str_modifying_or_clearing_the_class_will_delete_class_specific_custom_fields_continue));
		builder.setCancelable(false);

		builder.setPositiveButton(
				EAMPhoneUtility.getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						((R5EVENTS) ((WODataController) mDataController)
								.getRecordData()).EVT_CUSTOMFIELDS = (ArrayList) pData.userInfo .get("NEW_CUSTOMFIELDS");
						GetDefWorkOrder(pData);

					}
				});

		builder.setNegativeButton(
				EAMPhoneUtility.getString(R.string.str_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						R5EVENTS localEvent = ((R5EVENTS) ((WODataController) mDataController)
								.getRecordData());
						localEvent.EVT_CLASS = (String) localEvent.additionalFields.get("OLDCLASS");
						dialog.dismiss();
						
						// The view is refreshed with the restored class before the OLDCLASS entry
						// is removed from additionalFields.
						refreshRecordView(pData);
						localEvent.additionalFields.remove("OLDCLASS");
					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	@Override
	public void CheckConfirm(EAMNotificationData notiData) {

		// The fault text is put as a yes-or-no question; Yes marks the checklist as confirmed and
		// runs the whole save again, starting over at the permission check.
		String ErrorMsg = (String) notiData.userInfo.get("fault");
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(EAMPhoneUtility.getString(R.string.str_eam_mobile));

		builder.setMessage(ErrorMsg);
		builder.setCancelable(false);

		builder.setPositiveButton(
				EAMPhoneUtility.getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						((R5EVENTS)mDataController.getRecordData()).EVT_CONFIRMCHECKLIST = "confirmed";
						dialog.dismiss();
						saveButtonPressed();

					}
				});

		builder.setNegativeButton(
				EAMPhoneUtility.getString(R.string.str_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	/**
	 * Each named key must map to a non-null value, since toString is called on it; the external
	 * date is set from currentOrgDate at the moment OK is pressed.
	 */
	@Override
	public void eSigOkPressed(HashMap<String, Object> sigAttributes)
	{
		((WODataController) mDataController).mRecordValue.EVT_ESUSER = sigAttributes.get(
				"etUser").toString();
		((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD = sigAttributes.get(
				"etPassword").toString();
		((WODataController) mDataController).mRecordValue.EVT_ESTYPE = sigAttributes.get(
				"etSigType").toString();
		((WODataController) mDataController).mRecordValue.EVT_EXTERNALDATE = EAMGenericUtility
				.currentOrgDate();
		// The certificate choice arrives as text and counts only when it equals true.
		String boolIsEnableCert = sigAttributes.get("isEnableCert").toString();

		if (EAMGenericUtility.isStringEqual(boolIsEnableCert, "true")) {

			((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = sigAttributes
					.get("etCerNum").toString();
			((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = sigAttributes
					.get("etCertType").toString();

			// With certificates on, the signature counts as done only when certificate number,
			// certificate type and signature type are all non-blank; user and password are not
			// checked on this path.
			if (EAMGenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM)
					|| EAMGenericUtility
							.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE)
					|| EAMGenericUtility
							.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE)) {
				mIsESignatureDone = false;
			} else {
				mIsESignatureDone = true;
			}

		} else {
			((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = null;
			((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = null;

			// Without certificates the certificate fields are cleared, and user, password and
			// signature type must all be non-blank.
			if (EAMGenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESUSER)
					|| EAMGenericUtility
							.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD)
					|| EAMGenericUtility
							.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE)) {
				mIsESignatureDone = false;
			} else {
				mIsESignatureDone = true;
			}
		}
		// The save runs again either way; when the check failed, mIsESignatureDone stays false, so
		// a changed status that still needs a signature reopens the dialog, as with a certificate
		// number left blank.
		saveButtonPressed();
	}
	
}
