/*
 * Shows the comments attached to the session's current work order and lets the user add, edit,
 * save, reset and delete them through a CommentController. The fragment registers itself as the
 * controller's observer and starts a load by setting the controller's code and calling
 * getComments. Public handlers that take EAMNotificationData (ShowList, AssignSecurity,
 * DeleteCommentsSuccessful, ShowMsg, Failure) then update the screen. Toolbar buttons switch
 * between list mode and edit mode through setVisibilityCommentText, and the controller's mAddMode
 * flag decides whether Save adds or updates. The row last clicked is stored in the shared session,
 * and Edit, Save and Delete act on it.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.CommentController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.adapter.CommentListAdapter;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.custom.listview_custom;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;

import java.util.List;
import java.util.Locale;

public class CommentsFragment extends EAMBaseFragment {
	private EAMBaseActivity mAct;
	/**
	 * The "No Comments" placeholder panel; ShowCommentList hides it when rows arrive, and New
	 * hides it when an empty comment is started.
	 */
	private View mNoRecordsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.comments, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAct = (EAMBaseActivity) getActivity();
		// A new controller is made for each view creation, and its observer is set before
		// getComment so the load's results reach this fragment's handlers.
		mDataController = new CommentController();
		((CommentController) mDataController).observer = this;

		((CommentController) mDataController).mbWOComment = true;

		/* Pull data */
		getComment();
		/* Setup texts */
		setupTexts(view);
		/* Setup events */
		setEvents();

		/* Set Headers */
		setVisibleHeader();

		// Starts with the placeholder visible until ShowCommentList decides whether there are rows
		// to show.
		mNoRecordsView = view.findViewById(R.id.rlNoRecords);
		mNoRecordsView.setVisibility(View.VISIBLE);


	}

	@Override
	public void onDestroyView() {
		// Clears the flag that onViewCreated and sendDataRVFrgmnt set before loading.
		super.onDestroyView();
		((CommentController) mDataController).mbWOComment = false;

	}

	/**
	 * Takes the work order code EVT_CODE from the session's current event and stores it as the
	 * controller's mCode before requesting comments with "*". It then returns the screen to list
	 * mode by hiding the editor.
	 */
	public void getComment() {
		String woNumber = EAMUtility.getEamSession().getR5Events().EVT_CODE;
		((CommentController) mDataController).mCode = woNumber;
		((CommentController) mDataController).getComments("*");
		setVisibilityCommentText(false);

	}

	@Override
	public void sendDataRVFrgmnt(String[] mFieldValue) {
		/* Reload comments */
		((CommentController) mDataController).mbWOComment = true;
		// The flag is set again here because getComment itself does not set it.
		getComment();
	}

	/**
	 * Only the first element is checked: when its ADD_CODE is blank, the whole list is treated as
	 * empty. For example, one R5ADDETAILS with ADD_CODE "" leaves the placeholder visible, the
	 * adapter null and the divider height 0.
	 */
	public void ShowCommentList(List<Object> data) {
		listview_custom comtList = (listview_custom) getView().findViewById(R.id.lvCommentList);
		comtList.setBtnVisibility(false);
		if (data.size() > 0) {
			mNoRecordsView.setVisibility(View.GONE);
			comtList.setDividerHeight(1);
			R5ADDETAILS item = (R5ADDETAILS) data.get(0);
			if (!EAMGenericUtility.isStringBlank(item.ADD_CODE)) {
				CommentListAdapter adapter = new CommentListAdapter(mAct, data);
				comtList.setAdapter(adapter);
			} else {
				mNoRecordsView.setVisibility(View.VISIBLE);
				comtList.setAdapter(null);
				comtList.setDividerHeight(0);
			}
		} else {
			mNoRecordsView.setVisibility(View.VISIBLE);
			comtList.setAdapter(null);
			comtList.setDividerHeight(0);
		}

	}

	private void setVisibleHeader() {
		RelativeLayout ok = (RelativeLayout) getView().findViewById(R.id.rlPageTitle);
		ok.setVisibility(View.VISIBLE);
	}

	private void enableDisableSaveReset(Boolean enableDisable) {
		((ImageButton) getView().findViewById(R.id.ibSave)).setEnabled(enableDisable);
		((ImageButton) getView().findViewById(R.id.ibReset)).setEnabled(enableDisable);
	}

	private void enableDisableAdd(Boolean enableDisable) {
		((ImageButton) getView().findViewById(R.id.ibNew)).setEnabled(enableDisable);
	}

	private void enableDisableEdit(Boolean enableDisable) {
		((ImageButton) getView().findViewById(R.id.ibEdit)).setEnabled(enableDisable);
	}
	

	/**
	 * Delete can be enabled only in DisconnectedMode; in ConnectedMode it is forced off whatever
	 * the argument, and in any other mode the button is left as it is.
	 */
	private void enableDisableDelete(Boolean enableDisable) {

		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
			((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(enableDisable);
		} else if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
			((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(false);
		}
	}


	/**
	 * true shows the editor in place of the list, focuses it, forces the soft keyboard and marks
	 * the session record as changed. false restores the list, clears focus, hides the editor and
	 * hides the keyboard. The title text is the same in both cases.
	 */
	public void setVisibilityCommentText(Boolean showEtComm) {
		View comtList = getView().findViewById(R.id.lvCommentList);
		TextView textView = (TextView) getView().findViewById(R.id.tvCommentTitle);
		EditText etComment = (EditText) getView().findViewById(R.id.etComment);

		if (showEtComm) {
			textView.setText(EAMGenericUtility.getString("Comments"));
			comtList.setVisibility(View.GONE);
			etComment.setVisibility(View.VISIBLE);
			etComment.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
			// Setting this flag is what makes a later New click show the record-changed dialog
			// instead of opening a fresh editor.
			EAMUtility.getEamSession().setisRecordChanged(true);
		} else {
			textView.setText(EAMGenericUtility.getString("Comments"));
			comtList.setVisibility(View.VISIBLE);
			etComment.clearFocus();
			etComment.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
		}
	}

	private void setupTexts(View view) {
		EAMGenericUtility.setLableText(view, R.id.tvCommentTitle, "Comments");
		EAMGenericUtility.setLableText(view, R.id.tvNoRecords, "No Comments");
	}

	/**
	 * Uses getView(), so it must run after the view exists, as onViewCreated ensures.
	 */
	private void setEvents() {
		((listview_custom) getView().findViewById(R.id.lvCommentList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listview_custom localListView = (listview_custom) parent;
				localListView.setList_sel_indx(position);
				localListView.refreshList();
				// The clicked row is put into the session, where the Edit, Save and Delete
				// handlers read it.
				R5ADDETAILS r5AddDetails = (R5ADDETAILS) parent.getItemAtPosition(position);
				((EAMBaseActivity) getActivity()).getApp().getEamSession().setR5AddDetails(r5AddDetails);
				
				// Lowercasing with Locale.US keeps the "html" test independent of the device's
				// locale rules. Such comments can never be edited here; in disconnected mode they
				// can still be deleted.
				if(r5AddDetails.ADD_TEXT.toLowerCase(Locale.US).contains("html")){
					if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
						enableDisableEdit(false);
					}else if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
						enableDisableEdit(false);
						enableDisableDelete(true);
					}
				}else{
					enableDisableEdit(true);
					enableDisableDelete(true);
				}
				
			}
		});

		final EditText etComment = (EditText) getView().findViewById(R.id.etComment);
		etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches to edit mode and losing focus returns to list mode, so
				// the editor and the list never show together.
				setVisibilityCommentText(hasFocus);
			}
		});

		((ImageButton) getView().findViewById(R.id.ibEdit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommentController) mDataController).displayMsg = true;
				// displayMsg is true only while canUpdate runs and is reset once it passes.
				boolean res = ((CommentController) mDataController).canUpdate(null);
				if (res) {
					((CommentController) mDataController).displayMsg = false;
					enableDisableSaveReset(true);
					enableDisableAdd(false);
					((CommentController) mDataController).mAddMode = false;
					setVisibilityCommentText(true);
					if (((EAMBaseActivity) getActivity()).getApp().getEamSession().getR5AddDetails() != null) {
						R5ADDETAILS r5AddDetails = ((EAMBaseActivity) getActivity()).getApp().getEamSession().getR5AddDetails();
						EditText editText = (EditText) getView().findViewById(R.id.etComment);
						editText.setText(r5AddDetails.ADD_TEXT);
						editText.requestFocus();
						// Places the cursor after the existing text so typing appends to it.
						editText.setSelection(editText.getText().length());
					}
				}
			}
		});

		((ImageButton) getView().findViewById(R.id.ibNew)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommentController) mDataController).displayMsg = true;
				((CommentController) mDataController).displayMsg = false;
				enableDisableSaveReset(true);
				enableDisableEdit(false);
				((CommentController) mDataController).mAddMode = true;
				// mAddMode is already true here. If the dialog's Yes is chosen, onDialogYESClick
				// clears the changed flag and clicks New again, which then takes the else branch.
				if (EAMUtility.getEamSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					mNoRecordsView.setVisibility(View.GONE);
					setVisibilityCommentText(true);
					EditText editText = (EditText) getView().findViewById(R.id.etComment);
					editText.setText("");
					// A brand-new comment has no stored record, so Delete stays off.
					enableDisableDelete(false);
				}
			}
		});
		
		((ImageButton) getView().findViewById(R.id.ibReset)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText) getView().findViewById(R.id.etComment);
				editText.setText("");
				enableDisableSaveReset(false);
				enableDisableEdit(false);
				enableDisableAdd(true);
				// Reloading comments also returns the screen to list mode and resets the button
				// states through ShowList.
				getComment();
			}
		});

		((ImageButton) getView().findViewById(R.id.ibSave)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txtComment = null;
				/* Check access */
				boolean res = ((CommentController) mDataController).canUpdate(null);
				if (res) {
					if (etComment.getText() != null) {
						txtComment = etComment.getText().toString();
						txtComment.replace("\n", "");
					}
					// Text that is blank after trimming shows an alert and keeps the editor open,
					// with the buttons unchanged.
					if (!EAMGenericUtility.isStringBlank(txtComment.trim())) {
						enableDisableSaveReset(false);
						enableDisableEdit(false);
						enableDisableAdd(true);

						// In add mode the comment is created under the current work order code;
						// otherwise the session's selected comment is updated with the new text.
						if (((CommentController) mDataController).mAddMode && (txtComment != null)) {
							((CommentController) mDataController).addComment(EAMUtility.getEamSession().getR5Events().EVT_CODE, txtComment);
						} else if (!((CommentController) mDataController).mAddMode && (txtComment != null)) {
							R5ADDETAILS r5AddDetails = EAMUtility.getEamSession().getR5AddDetails();
							((CommentController) mDataController).updateComment(r5AddDetails, txtComment);
						}

						// Cleared before leaving edit mode so a later New opens directly without
						// the record-changed dialog.
						EAMUtility.getEamSession().setisRecordChanged(false);
						setVisibilityCommentText(false);
					}else{
						EAMUtility.currentActivity.showAlertBox(EAMGenericUtility.getString("Please enter a comment."));
					}
				}
			}
		});

		((ImageButton) getView().findViewById(R.id.ibDelete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens in ConnectedMode. In DisconnectedMode the controller's
				// mbJTAuthIsDelete decides between deleting the selected comment and showing a
				// permission alert.
				if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
					if (((CommentController) mDataController).mbJTAuthIsDelete) {
						R5ADDETAILS r5AddDetails = EAMUtility.getEamSession().getR5AddDetails();
						((CommentController) mDataController).deleteComment(r5AddDetails);
					}else{
						EAMUtility.currentActivity.showAlertBox(EAMGenericUtility.getString("You don't have permission to perform this function"));
					}
				}
			}
		});

	}

	/**
	 * Reads the loaded rows from the "CommentList" key. Only New follows the controller's
	 * canInsert; Save, Reset, Edit and Delete stay off until a row is clicked or editing starts.
	 */
	public void ShowList(EAMNotificationData data) {
		List<Object> commentList = (List<Object>) data.userInfo.get("CommentList");
		EAMUtility.getEamSession().setisRecordChanged(false);
		Boolean canAdd = ((CommentController) mDataController).canInsert(null);
		enableDisableSaveReset(false);
		enableDisableAdd(canAdd);
		enableDisableEdit(false);
		ShowCommentList(commentList);
		enableDisableDelete(false);
	}

	public void AssignSecurity(EAMNotificationData data) {
		Boolean canUpdate = (Boolean) data.userInfo.get("canUpdate");
		EAMUtility.getEamSession().setisRecordChanged(false);
		listview_custom comtList = (listview_custom) getView().findViewById(R.id.lvCommentList);
		// A disabled list takes no row clicks, so Edit and Delete cannot be turned on through
		// selection.
		comtList.setEnabled(canUpdate);

	}

	public void DeleteCommentsSuccessful(EAMNotificationData data) {
		EAMUtility.currentActivity.showHideProgress(false);
		
		String mSuccessMessage = EAMGenericUtility.getString("Record was successfully deleted.");
		ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
		// The deleted row is no longer selectable, so Delete is turned off before the reload.
		ibDelete.setEnabled(false);
		showNotification(mSuccessMessage);
		getComment();
	}

	@Override
	public void ShowMsg(EAMNotificationData data) {
		String objMsg = (String) data.userInfo.get("MSG");
		EAMUtility.currentActivity.showAlertBox(objMsg);
	}

	public void Failure(EAMNotificationData data) {
		EAMUtility.currentActivity.showHideProgress(false);
		
		// The controller puts the failure text under the "fault" key.
		String objMsg = (String) data.userInfo.get("fault");
		EAMUtility.currentActivity.showAlertBox(objMsg);
	}

	
	@Override
	public void onDialogYESClick() {
		// The flag is cleared first so the simulated New click takes the fresh-editor branch
		// instead of reopening this dialog.
		EAMUtility.getEamSession().setisRecordChanged(false);
		((CommentController) mDataController).mAddMode = true;
		((ImageButton) getView().findViewById(R.id.ibNew)).performClick();
	}

	/**
	 * Keeps the editor contents but sets mAddMode to false, so a later Save updates the selected
	 * comment instead of adding one.
	 */
	@Override
	public void onDialogNOClick() {
		((CommentController) mDataController).mAddMode = false;
	}

}
