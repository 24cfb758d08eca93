/*
 * Base fragment for EAM screens that holds a data controller and an optional RecordView, and
 * routes record-view events between them: field changes, LOV and picker clicks, error display and
 * reloads. While started, it watches the layout of the fragmentRoot view and hides fragmentHeader
 * when that area becomes wide and short. It also shows the Yes/No record-changed dialog, whose
 * buttons call onDialogYESClick and onDialogNOClick for subclasses to override, and offers message
 * and notification helpers.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ScrollView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMBaseController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.UIcls.UISection;
import com.branerix.hms.housekeeping.eam.custom.RecordView;
import com.branerix.hms.housekeeping.eam.custom.notificationControl;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.DialogUtility.RecordChangeAlertDialogListener;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class EAMBaseFragment extends Fragment implements RecordChangeAlertDialogListener {

	/**
	 * Subclasses assign this; the refresh, field-change, LOV and picker handlers call it without a
	 * null check.
	 */
	public EAMBaseController mDataController = null;
	/**
	 * Set by renderRecordView and used by the refresh, error, LOV and picker handlers.
	 */
	protected RecordView mRecordView = null;
	private OnGlobalLayoutListener layoutListener = null;
	/**
	 * Set to this in showRecordChangeAlertDialog before the dialog is built, and the dialog's
	 * buttons call through it.
	 */
	private RecordChangeAlertDialogListener mListener = null;
	/**
	 * The target that notify passes to EAMUtility.notify.
	 */
	public Object observer;

	@Override
	public void onStart() {
		super.onStart();
		// Kept in a field so onStop removes the same listener instance that was registered here.
		layoutListener = new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				View frmntView = getView().findViewById(R.id.fragmentRoot);

				if (frmntView != null) {
					float height = frmntView.getHeight();
					float width = frmntView.getWidth();
					// Float division means a zero height gives an infinite ratio, which counts as
					// squeezed. With zero width and zero height the ratio is NaN, every comparison
					// fails and the layout counts as normal.
					float ratio = width / height;

					Logger.log("Fragment Size change", "height:" + height + "/ratio:" + ratio);
					// For example, 1280x600 gives a ratio of about 2.13 with a height under 720,
					// so the header is hidden; 1280x800 gives 1.6, so it is shown.
					if ((ratio > 2.0) && (height < 720)) {
						/* Fragment get squeezed */
						onFragmentResize(true);

					} else {
						/* Fragment resize to normal */
						onFragmentResize(false);
					}
				}
			}
		};

		// Registered only when the layout has a fragmentRoot view; otherwise no resize handling
		// happens.
		View frmntView = getView().findViewById(R.id.fragmentRoot);
		if (frmntView != null) {
			ViewTreeObserver obs = frmntView.getViewTreeObserver();
			obs.addOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log("Fragment", "Fragment Stop");
		View frmntView = getView().findViewById(R.id.fragmentRoot);
		if ((frmntView != null) && (layoutListener != null)) {
			ViewTreeObserver obs = frmntView.getViewTreeObserver();
			// Removal stops layout callbacks from reaching this fragment after it has stopped.
			obs.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	public void onFragmentResize(Boolean isContracted) {
		/*
		 * Resize fragment to adjust to available width.
		 */
		View fragmentHeader = getView().findViewById(R.id.fragmentHeader);
		if (fragmentHeader != null) {
			// A header that is GONE gives its space back to the content; layouts without a
			// fragmentHeader are left untouched.
			int visibility = isContracted ? View.GONE : View.VISIBLE;
			fragmentHeader.setVisibility(visibility);
		}
	}

	/**
	 * A default no-op; CommentsFragment overrides it to reload its list.
	 */
	public void sendDataRVFrgmnt(String[] mFieldValue) {

	}

	public void renderRecordView(List<UISection> sections, int fragmentLayoutID) {
		// When the id is not found in the activity, nothing is rendered and mRecordView keeps its
		// earlier value.
		RecordView rv = (RecordView) getActivity().findViewById(fragmentLayoutID);
		if (rv != null) {
			mRecordView = rv;
			rv.renderUI(sections);
			// The observer is set after rendering, so the view's events come back to this
			// fragment.
			rv.observer = this;
		}
	}

	public void renderRecordView(List<UISection> sections, RecordView recordView) {

		if (recordView != null) {
			mRecordView = recordView;
			recordView.renderUI(sections);
			recordView.observer = this;
		}

	}

	/**
	 * Reload the current record view with the new data the data controller has.
	 * 
	 * @param data
	 */
	public void refreshRecordView(EAMNotificationData data) {
		if (mRecordView != null) {
			// Does nothing until a record view has been rendered; it pulls fresh data, screen
			// config and the special field map from the controller.
			mRecordView.reloadData(mDataController.getRecordData(), mDataController.getScreenConfig(), mDataController.getSpecialFieldMap());
		}
	}

	/**
	 * Show error for one or more records
	 * 
	 * @param data
	 */
	public void showRecordViewError(EAMNotificationData data) {
		if (mRecordView != null) {
			boolean bScrolled = false;
			// Set Error flag for fields and display message.
			Set<Entry<String, Object>> entries = data.userInfo.entrySet();
			Iterator<Entry<String, Object>> iterator = entries.iterator();

			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();

				View errView = mRecordView.showError(entry.getKey(), (String) entry.getValue());

				if (errView != null && !bScrolled) {
					int top = errView.getTop();
					ViewParent scroller = errView.getParent();
					// Sums getTop up the parent chain to get the field's offset inside the nearest
					// ScrollView. For example, a field at top 40 inside a section at 300 gives a
					// scroll target of 340.
					while ((scroller != null && !((scroller instanceof android.widget.ScrollView)))) {
						top += ((View) scroller).getTop();
						scroller = scroller.getParent();
					}

					ScrollView sv = null;
					if ((scroller != null)) {
						if (scroller instanceof android.widget.ScrollView) {
							sv = (ScrollView) scroller;
						}
					}

					if (sv != null) {
						Rect scrollBounds = new Rect();
						sv.getHitRect(scrollBounds);
						// Scrolls only when the error field is not already at least partly
						// visible.
						if (!errView.getLocalVisibleRect(scrollBounds)) {
							sv.smoothScrollTo(0, top);
						}
					}
					// Set even when no ScrollView encloses the field, so later errors never cause
					// scrolling.
					bScrolled = true;
				}
			}
		}
	}

	/**
	 * Update fieldvalue when user has changed the field data.
	 * 
	 * @param data
	 */
	public void recordViewFieldValueChange(EAMNotificationData data) {
		Set<Entry<String, Object>> entries = data.userInfo.entrySet();
		Iterator<Entry<String, Object>> iterator = entries.iterator();

		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			// Each value is the field's new values as a String array, passed to the controller
			// unchanged.
			mDataController.updateFieldValue(entry.getKey(), (String[]) entry.getValue());
		}
	}

	/**
	 * Show LOV View when user has clicked on it.
	 * 
	 * @param data
	 */
	public void recordViewLOVClick(EAMNotificationData data) {
		Set<Entry<String, Object>> entries = data.userInfo.entrySet();
		Iterator<Entry<String, Object>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			// Only the LOVNAME entry is used; the loop stops at the first match and ignores the
			// other keys.
			if (entry.getKey().equals("LOVNAME")) {
				String lovName = (String) entry.getValue();
				EAMLOVData lovDS = mDataController.getLOVDataSource(lovName);

				if (mRecordView != null) {
					mRecordView.showLOV(lovDS);
				}
				break;
			}
		}
	}

	/**
	 * Show Picker View when user has clicked on it.
	 * 
	 * @param data
	 */

	public void recordViewPICKERClick(EAMNotificationData data) {
		String pickerName = (String) data.userInfo.get("PICKERNAME");
		String pickerTitle = (String) data.userInfo.get("PICKERTITLE");
		View cntrlView = (View) data.userInfo.get("VIEW");
		// The controller's picker map supplies the grid rows under "GridData" and the current
		// selection under "SelectedValue".
		HashMap<String, Object> map = mDataController.getPickerData(pickerName);
		GridData gridData = (GridData) map.get("GridData");
		String[] selectedValue = (String[]) map.get("SelectedValue");
		mRecordView.showPicker(gridData, pickerName, pickerTitle, cntrlView, selectedValue);
	}

	public void showRecordChangeAlertDialog() {
		String messageString = EAMGenericUtility.getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
		String categoryString = EAMGenericUtility.getString("EAM Mobile");
		String btnYesString = EAMGenericUtility.getString("Yes");
		String btnNoString = EAMGenericUtility.getString("No");
		mListener = this;
		// The texts go through getString before display, and the dialog is shown on the current
		// activity.
		showAlertDialogForRecordChange(EAMUtility.currentActivity, messageString, btnYesString, btnNoString, categoryString);
	}

	public void showAlertDialogForRecordChange(Activity activity, String messageString, String btnYesString, String btnNoString, String titleString) {
		AlertDialog alertDialogBox = new AlertDialog.Builder(activity).create();
		alertDialogBox.setMessage(messageString);
		alertDialogBox.setTitle(titleString);
		alertDialogBox.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialogBox.setButton(android.app.AlertDialog.BUTTON_POSITIVE, btnYesString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// mListener is set by showRecordChangeAlertDialog, so the chosen button reaches
				// the fragment that asked.
				mListener.onDialogYESClick();
			}
		});

		alertDialogBox.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, btnNoString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mListener.onDialogNOClick();
			}
		});
		alertDialogBox.show();
	}

	/**
	 * A default no-op for subclasses to override when Yes is chosen.
	 */
	@Override
	public void onDialogYESClick() {
		
	}

	/**
	 * A default no-op for subclasses to override when No is chosen.
	 */
	@Override
	public void onDialogNOClick() {
		
	}

	public void notify(HashMap<String, Object> userInfo, Enum event) {
		EAMUtility.notify(this.observer, userInfo, event);
	}

	public void showNotification(String message) {
		// A new notificationControl is made for each message.
		new notificationControl().showNotification(this, message);
	}

	/**
	 * Show Message to the user using Alert Dialog Box
	 * @param data
	 */
	
	public void ShowMsg(EAMNotificationData data) {
		// The controller puts the message text under the "MSG" key.
		String objMsg = (String) data.userInfo.get("MSG");
		EAMUtility.currentActivity.showAlertBox(objMsg);
	}

}
