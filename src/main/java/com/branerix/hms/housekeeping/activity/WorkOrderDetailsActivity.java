/*
 * Shows one work order in a form, either loaded for editing or started fresh for a room, and sends
 * it back through WorkOrderDetailsController. onCreate reads the intent extras and picks the mode:
 * an empty selected code means add, and the controller is asked for default values; otherwise it
 * is asked for the stored work order. refreshDetail receives either result, builds mWorkorder and
 * fills the form, and the submit button validates the form, copies it into mWorkorder and calls
 * the controller's sync or add request. The shared state is mWorkorder, isUpdateRecord and the two
 * date calendars. Spinners show code descriptions while the model stores codes, so the two session
 * maps translate in both directions.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.controller.WorkOrderDetailsController;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.Workorder;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The controller lives in the inherited mDataController field and is cast to
 * WorkOrderDetailsController wherever a work-order request is made.
 */
public class WorkOrderDetailsActivity extends HMSBaseActivity {

	public static int WODETAIL_UPDATED_CODE = 5;
	public static int WODETAIL_ADD_CODE = 6;

	/**
	 * Static, so it outlives this instance; onCreate resets it, and it is set to true only when
	 * the user answers Yes after a successful add.
	 */
	public static boolean refreshWOList = false;

	/**
	 * Stays null until refreshDetail runs; the date validation, the LOV result handler and submit
	 * all dereference it, so they rely on a controller result having arrived.
	 */
	private Workorder mWorkorder = null;

	/**
	 * Filled from the PARAM_SHOW_DOCS extra in onCreate.
	 */
	public Boolean shouldShowDocs = false;
	/**
	 * Chooses sync versus add on submit and relaxes the start-date rule in validation; it flips
	 * from false to true when an added work order is reopened for documents.
	 */
	private Boolean isUpdateRecord = false;

	/**
	 * The date pickers write into these calendars and submit formats them, so a calendar always
	 * holds the last picked or loaded date even when its text field shows something else.
	 */
	private final Calendar startDateCalendar = Calendar.getInstance(TimeZone.getDefault());
	private final Calendar endDateCalendar = Calendar.getInstance(TimeZone.getDefault());

	/**
	 * Field initializers run during construction, before onCreate, so the session must already
	 * hold its code lists when this activity is created.
	 */
	private final ArrayList<String> workOrderCodesCategory = Utility.getSession().getCodesCategory();
	private final HashMap<String, List<String>> woCodesMap = Utility.getSession().getCodesMap();
	private final HashMap<String, String> woCodesVsDescMap = Utility.getSession().getCodesVsDescriptionMap();
	private final HashMap<String, String> woDescVsCodesMap = Utility.getSession().getDescriptionVsCodesMap();

	// Code lists by category position: WO status, release room status, room service type, department
	private final List<String> workOrderStatus = woCodesMap.get(workOrderCodesCategory.get(0));
	private final List<String> housekeepingReleaseRoomStatus = woCodesMap.get(workOrderCodesCategory.get(1));
	private final List<String> housekeepingRoomServiceStatus = woCodesMap.get(workOrderCodesCategory.get(2));
	/**
	 * Reading category 3 needs at least four categories in the session list; with fewer,
	 * construction throws IndexOutOfBoundsException.
	 */
	private final List<String> departmentList = woCodesMap.get(workOrderCodesCategory.get(3));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_order_detail_record);

		// The controller and its observer are set before any request is made, so the results of
		// the requests started below reach this activity.
		mDataController = new WorkOrderDetailsController();
		mDataController.observer = this;

		refreshWOList = false;

		// Views are wired before the intent is read, because both populate paths change labels,
		// listeners and spinners created here.
		setUpControls();

		GenericUtility.setActionBarProp(this, true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String selectedWoCode = extras.getString("PARAM_WO_SELECTED");
			shouldShowDocs = extras.getBoolean("PARAM_SHOW_DOCS");

			// An empty code selects add mode, using the room passed by the caller; if there are no
			// extras at all, neither branch runs and no request is made.
			if (selectedWoCode.equals("")) {
				isUpdateRecord = false;
				String roomCode = extras.getString("PARAM_ROOMSELECTED");
				String roomDesc = extras.getString("PARAM_ROOM_DESC_SELECTED");
				populateDefaultSetupForAdd(roomCode, roomDesc);
			} else {
				isUpdateRecord = true;
				getWorkOrderDetails(selectedWoCode);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}

	private void setUpControls() {

		// Touching anywhere on the scroll view hides the keyboard; returning false leaves the
		// touch unconsumed so scrolling still works.
		findViewById(R.id.svEditWOMainView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		setUpRequiredTextLabels();
		setUpDatePickers();
		setUpSpinners();

		((Button) findViewById(R.id.tvWOSubmitButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitWorkOrder();
			}
		});

	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binder = null;
		// The keyboard is hidden only when some view has focus and a window token, since
		// hideSoftInputFromWindow needs that token.
		if (getCurrentFocus() != null) {
			binder = getCurrentFocus().getWindowToken();
		}

		if (binder != null) {
			inputManager.hideSoftInputFromWindow(binder, 0);
		}
	}

	/**
	 * Status, description and both dates always get the red asterisk; the reason label gets it
	 * only in add mode, in populateDefaultSetupForAdd.
	 */
	private void setUpRequiredTextLabels() {
		TextView woDescLabel = (TextView) findViewById(R.id.tvWODesc);
		TextView woStartDateLabel = (TextView) findViewById(R.id.tvWOStartDate);
		TextView woPlannedEndDateLabel = (TextView) findViewById(R.id.tvWOPlannedEndDate);
		TextView woStatusLabel = (TextView) findViewById(R.id.tvWOStatus);

		setRequiredFieldsLabel(woDescLabel);
		setRequiredFieldsLabel(woStartDateLabel);
		setRequiredFieldsLabel(woPlannedEndDateLabel);
		setRequiredFieldsLabel(woStatusLabel);
	}


	private void setUpDatePickers() {
		final TextView endDateTextView = (TextView) findViewById(R.id.tvWOPlannedEndDateVal);
		final TextView startDateTextView = (TextView) findViewById(R.id.tvWOStartDateVal);

		configureDatePicker(endDateTextView, endDateCalendar);
		configureDatePicker(startDateTextView, startDateCalendar);
	}

	/**
	 * Each picker opens on its calendar's current date and writes the chosen day back into that
	 * same calendar object, so submit later reads the same calendar. The listener's month is
	 * zero-based like Calendar.MONTH, so March arrives as 2 and is stored unchanged.
	 */
	private void configureDatePicker(final TextView textView, final Calendar calendar) {
		textView.setOnClickListener(new View.OnClickListener() {
			// This holds the same Calendar instance, not a copy, so changes made here are visible
			// in the startDateCalendar or endDateCalendar field.
			final Calendar aCalendar = calendar;

			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener aDateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						aCalendar.set(Calendar.YEAR, year);
						aCalendar.set(Calendar.MONTH, monthOfYear);
						aCalendar.set(Calendar.DATE, dayOfMonth);


						textView.setText(GenericUtility.formatDateDefault(aCalendar.getTime())	);
					}
				};


				DatePickerDialog datePicker = new DatePickerDialog(WorkOrderDetailsActivity.this,
						aDateListener,
						aCalendar.get(Calendar.YEAR),
						aCalendar.get(Calendar.MONTH),
						aCalendar.get(Calendar.DATE) );

				// Clear empties the text and resets the calendar to the current moment; the empty
				// text then makes validation reject the form until a date is picked again.
				datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText("");
						aCalendar.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
					}
				});

				datePicker.show();
			}
		});
	}

	/**
	 * Appends a space and an asterisk and colours only the last character: for "Status" the text
	 * becomes "Status *", length 8, and the span covers index 7 to 8. Each call adds another
	 * asterisk, so each label is passed here once per mode.
	 */
	private void setRequiredFieldsLabel(TextView label) {
		String labelText = label.getText().toString();
		SpannableStringBuilder spBuilder = new SpannableStringBuilder();
		spBuilder.append(labelText);

		spBuilder.append(" *");
		spBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.inforRed1)), spBuilder.length() - 1,
				spBuilder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		label.setText(spBuilder);
	}

	/**
	 * Focus is cleared first so a focused field cannot pull the view back down; the scroll is
	 * posted so it runs after the pending layout pass.
	 */
	private void scrollToTop() {
		View view = this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}

		final ScrollView mainWOScrollView = (ScrollView) findViewById(R.id.svEditWOMainView);
		mainWOScrollView.post(new Runnable() {
			@Override
			public void run() {
				mainWOScrollView.smoothScrollTo(0, 0);
			}
		});
	}

	/**
	 * The list data goes to LOVActivity through the session rather than the intent; the chosen row
	 * returns in onActivityResult under LOV_REQUEST_CODE.
	 */
	private void showLOVActivity(LOVData woLOVData) {
		Utility.getSession().setLovData(woLOVData);
		Intent iWo = new Intent(this, LOVActivity.class);
		iWo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(iWo,
				LOVActivity.LOV_REQUEST_CODE);
	}

	/**
	 * The reason code currently on screen is handed to the controller before it builds the list
	 * data for "Work Order Reason".
	 */
	private void showStatusLOV() {

		TextView tvWOReason = (TextView) findViewById(R.id.tvWOReasonVal);
		((WorkOrderDetailsController) mDataController).default_LOV_WO_Reason = tvWOReason
				.getText().toString();

		LOVData woLOVData = mDataController.getLOVDataSource("Work Order Reason");
		showLOVActivity(woLOVData);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the LOV request is handled here; results from the documents panel request reach
		// this method but cause no action.
		if (requestCode == LOVActivity.LOV_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String resultString = data.getStringExtra("LOV_DATA");
				String[] resultArray = data.getStringArrayExtra("LOV_RESULT");
				updateFieldValue(resultString, resultArray);

			} else {
				Logger.log("LOV Result", "NOT OK");
			}
		}
	}

	/**
	 * The result array is read by position: 0 is the reason code, 1 its description and 3 its
	 * category. A category of "OOO" sets outOfOrder to "true" and outOfInventory to "false", "OOI"
	 * does the reverse, and any other category sets both to "false".
	 */
	private void updateFieldValue(String strActionID, String[] resultArray) {
		if ("Work Order Reason".equals(strActionID)) {
			TextView tvWOReason = (TextView) findViewById(R.id.tvWOReasonVal);
			tvWOReason.setText(resultArray[0]);

			TextView tvWOReasonDesc = (TextView) findViewById(R.id.tvWOReasonDescVal);
			tvWOReasonDesc.setText(resultArray[1]);

			String lStrAlphaReason = resultArray[3];
			mWorkorder.setOutOfOrder((lStrAlphaReason.equals("OOO") ? "true"
					: "false"));
			mWorkorder
					.setOutOfInventory((lStrAlphaReason.equals("OOI") ? "true"
							: "false"));
		}
	}

	/**
	 * Each spinner gets its own code list and its own label, which takes focus whenever a
	 * selection is made.
	 */
	private void setUpSpinners() {
		final Spinner housekpDept = (Spinner) findViewById(R.id.spWODepartmentVal);
		final Spinner housekpWOStatus = (Spinner) findViewById(R.id.spWOReleaseRoomStatusVal);
		final Spinner housekpServiceType = (Spinner) findViewById(R.id.spWOReleaseServiceTypeVal);
		final Spinner woStatus = (Spinner) findViewById(R.id.spWOStatusVal);

		TextView spWODepartmentText = (TextView) findViewById(R.id.tvWODepartment);
		TextView spWOStatusText = (TextView) findViewById(R.id.tvWOReleaseRoomStatus);
		TextView spWOServiceTypeText =  (TextView) findViewById(R.id.tvWOReleaseServiceType);
		TextView spWOWOStatus = (TextView) findViewById(R.id.tvWOStatus);

		configureSpinner(housekpDept, departmentList, spWODepartmentText);
		configureSpinner(woStatus, workOrderStatus, spWOWOStatus);
		configureSpinner(housekpServiceType, housekeepingRoomServiceStatus, spWOServiceTypeText);
		configureSpinner(housekpWOStatus, housekeepingReleaseRoomStatus, spWOStatusText);
	}

	private void setSpinnerLabelFocusable(TextView spinnerLabel) {
		spinnerLabel.setFocusable(true);
		spinnerLabel.setFocusableInTouchMode(true);
	}

	private void focusOnSpinnerLabel(TextView spinnerLabel) {
		View view = this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
		spinnerLabel.requestFocus();
	}


	/**
	 * The label is made focusable so focus can be moved onto it, away from any text field.
	 * onItemSelected also fires for the first layout and for setSelection calls, so populating the
	 * form moves focus as well.
	 */
	private void configureSpinner(Spinner spinner, List<String> spinnerArray, final TextView textView) {
		setSpinnerLabelFocusable(textView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				focusOnSpinnerLabel(textView);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				focusOnSpinnerLabel(textView);
			}
		});
	}

	private void getWorkOrderDetails(String woCode) {
		// The progress indicator stays up until the controller's answer reaches refreshDetail.
		showHideProgress(true);
		((WorkOrderDetailsController) mDataController).getWorkOrderDetails(woCode);
	}

	/**
	 * The controller's payload holds either "wodetail", a full Workorder for editing, or
	 * "defaultWodetail", a map of default values for a new one; if it holds neither, only the
	 * progress indicator is hidden.
	 */
	public void refreshDetail(NotificationData note) {
		showHideProgress(false);

		if (note.userInfo.get("wodetail") != null) {

			mWorkorder = (Workorder) note.userInfo.get("wodetail");

			populateDataForUpdateWorkOrder(mWorkorder);
		} else if (note.userInfo.get("defaultWodetail") != null) {

			// Only the listed defaults are copied into a new Workorder; every other field keeps
			// whatever a fresh Workorder holds until submit fills it from the form.
			HashMap<String, String> defaultWodetail = (HashMap<String, String>) note.userInfo.get("defaultWodetail");

			mWorkorder = new Workorder();

			mWorkorder.setHotelDate((String) defaultWodetail.get("hotelDate"));
			mWorkorder.setAutoComplete((String) defaultWodetail.get("autoComplete"));
			mWorkorder.setMinor((String) defaultWodetail.get("minor"));
			mWorkorder.setServiceType((String) defaultWodetail.get("serviceType"));
			mWorkorder.setRoomStatus((String) defaultWodetail.get("roomStatus"));
			mWorkorder.setOutOfOrder((String) defaultWodetail.get("outOfOrder"));
			mWorkorder.setUrgentWorkOrder((String) defaultWodetail.get("urgentWorkOrder"));
			mWorkorder.setStatus((String) defaultWodetail.get("status"));
			mWorkorder.setStartDate((String) defaultWodetail.get("startDate"));
			mWorkorder.setOutOfInventory((String) defaultWodetail.get("outOfInventory"));
			mWorkorder.setSuiteComponent((String) defaultWodetail.get("suiteComponent"));

			populateDataForDefaultWorkOrder();

		}

	}

	/**
	 * Puts the form into edit mode: it shows and inflates the code row, removes the reason LOV
	 * row, greys the reason label and clears the reason listeners so the reason cannot be changed.
	 * Runs both after loading and after a successful add is reopened.
	 */
	private void populateDataForUpdateWorkOrder(Workorder result) {

		mWorkorder = result;

		LinearLayout woCodeRow = (LinearLayout) findViewById(R.id.llWOCodeRow);
		if (woCodeRow != null) {
			woCodeRow.setVisibility(View.VISIBLE);
			LayoutInflater woCodeInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View woCodeRowView = woCodeInflator.inflate(R.layout.work_order_code_row, null);
			woCodeRow.addView(woCodeRowView);
		}

		LinearLayout mainReasonRow = (LinearLayout) findViewById(R.id.llReasonRowGroup);
		LinearLayout reasonLOVRow	= (LinearLayout) findViewById(R.id.llReasonLOV);
		mainReasonRow.removeView(reasonLOVRow);

		TextView tvWOReason = (TextView) findViewById(R.id.tvWOReason);
		tvWOReason.setTextColor(getResources().getColor(R.color.inforGray3));

		TextView tvWOCode = (TextView) findViewById(R.id.tvWOCodeVal);
		tvWOCode.setText(GenericUtility.blankIfNull(mWorkorder.getCode()));

		EditText etWODesc = (EditText) findViewById(R.id.etWODesc);
		etWODesc.setText(GenericUtility.blankIfNull(mWorkorder.getWorkOrderDesc()));

		EditText etNote = (EditText) findViewById(R.id.etWONoteVal);
		etNote.setText(GenericUtility.blankIfNull(mWorkorder.getNote()));

		TextView tvRoomCode = (TextView) findViewById(R.id.tvWORoomVal);
		tvRoomCode.setText(GenericUtility.blankIfNull(mWorkorder.getRoomCode()));

		TextView tvRoomDesc = (TextView) findViewById(R.id.tvWORoomDescVal);
		tvRoomDesc.setText(GenericUtility.blankIfNull(mWorkorder.getRoomDesc()));

		TextView tvWOReasonVal = (TextView) findViewById(R.id.tvWOReasonVal);
		TextView tvWOReasonDescVal = (TextView) findViewById(R.id.tvWOReasonDescVal);

		TextView tvWOStatus = (TextView) findViewById(R.id.tvWOStatus);
		tvWOStatus.setTextColor(getResources().getColor(R.color.blackText));

		TableRow trWOReason = (TableRow) findViewById(R.id.tr5);
		trWOReason.setOnClickListener(null);
		tvWOReasonVal.setOnClickListener(null);
		tvWOReasonDescVal.setOnClickListener(null);

		ImageView reasonLOVImage = (ImageView) findViewById(R.id.ivShowReasonLOV);
		if (reasonLOVImage != null) {
			reasonLOVImage.setOnClickListener(null);
		}

		tvWOReasonVal.setText(GenericUtility.blankIfNull(mWorkorder.getReason()));
		tvWOReasonDescVal.setText(GenericUtility.blankIfNull(mWorkorder.getReasonDesc()));

		EditText tvWOStartDate = (EditText) findViewById(R.id.tvWOStartDateVal);
		// The stored date is copied into the calendar as well as the text, so the picker opens on
		// it and submit sends it back unchanged unless a new day is picked.
		Date startDate = GenericUtility.ISODateStringToDate(mWorkorder.getStartDate(), "DATE");
		startDateCalendar.setTime(startDate);

		tvWOStartDate.setText(GenericUtility.formatDateDefault(startDateCalendar.getTime()));

		EditText tvWOEndDate = (EditText) findViewById(R.id.tvWOPlannedEndDateVal);
		Date endDate = GenericUtility.ISODateStringToDate(mWorkorder.getPlannedEndDate(), "DATE");
		endDateCalendar.setTime(endDate);

		tvWOEndDate.setText(GenericUtility.formatDateDefault(endDateCalendar.getTime()));

		Switch tvWOMinor = (Switch) findViewById(R.id.swWOMinorVal);
		tvWOMinor.setChecked(GenericUtility.blankIfNull(mWorkorder.getMinor()).equalsIgnoreCase("true"));


		Switch tvWOUrgent = (Switch) findViewById(R.id.swWOUrgentVal);
		tvWOUrgent.setChecked(GenericUtility.blankIfNull(mWorkorder.getUrgentWorkOrder()).equalsIgnoreCase("true"));

		Switch tvWOComplete = (Switch) findViewById(R.id.swWOAutoCompleteVal);
		tvWOComplete.setChecked(GenericUtility.blankIfNull(mWorkorder.getAutoComplete()).equalsIgnoreCase("true"));

		final Spinner housekpWOStatus = (Spinner) findViewById(R.id.spWOStatusVal);
		// The stored code is turned into its description and then into a spinner position. An
		// unknown code maps to null, indexOf(null) returns -1, and the spinner falls back to
		// position 0.
		String woStatusCode = GenericUtility.blankIfNull(mWorkorder.getWorkOrderStatus());
		String woStatusDesc = woCodesVsDescMap.get(woStatusCode);
		int woStatusIndex = workOrderStatus.indexOf(woStatusDesc);
		housekpWOStatus.setSelection(woStatusIndex != -1 ? woStatusIndex : 0);
		// Unlike add mode, the status spinner stays editable when updating.
		housekpWOStatus.setEnabled(true);

		final Spinner housekpDept = (Spinner) findViewById(R.id.spWODepartmentVal);
		String departmentCode = GenericUtility.blankIfNull(mWorkorder.getDepartment());
		String departmentDesc = woCodesVsDescMap.get(departmentCode);
		int departmentIndex = departmentList.indexOf(departmentDesc);
		housekpDept.setSelection(departmentIndex != -1 ? departmentIndex : 0);

		final Spinner housekpRoomStatus = (Spinner) findViewById(R.id.spWOReleaseRoomStatusVal);
		String roomStatusCode = GenericUtility.blankIfNull(mWorkorder.getRoomStatus());
		String roomStatusDesc = woCodesVsDescMap.get(roomStatusCode);
		int roomStatusIndex = housekeepingReleaseRoomStatus.indexOf(roomStatusDesc);
		housekpRoomStatus.setSelection(roomStatusIndex != -1 ? roomStatusIndex : 0);

		final Spinner housekpServiceType = (Spinner) findViewById(R.id.spWOReleaseServiceTypeVal);
		String serviceTypeCode = GenericUtility.blankIfNull(mWorkorder.getServiceType());
		String serviceTypeDesc = woCodesVsDescMap.get(serviceTypeCode);
		int serviceTypeIndex = housekeepingRoomServiceStatus.indexOf(serviceTypeDesc);
		housekpServiceType.setSelection(serviceTypeIndex != -1 ? serviceTypeIndex : 0);

		// The documents row is wired only in edit mode, because the documents panel needs the work
		// order's code.
		View.OnClickListener workOrderDocListener = new View.OnClickListener() {
			public void onClick(View v) {
				showDocumentsPanel();
			}
		};

		TextView tvWODocument = (TextView) findViewById(R.id.tvWODocument);
		tvWODocument.setTextColor(getResources().getColor(R.color.blackText));
		TableRow trWODocuments = (TableRow) findViewById(R.id.tr14);
		ImageView ivDocuments = (ImageView) findViewById(R.id.ivShowDocumentLOV);

		trWODocuments.setOnClickListener(workOrderDocListener);
		ivDocuments.setOnClickListener(workOrderDocListener);

		scrollToTop();
	}

	/**
	 * Sets up add mode: the reason becomes required and opens the reason list from the row, both
	 * text fields and the icon. The status label is greyed to match the status spinner, which is
	 * disabled once defaults arrive. The defaults request then comes back through refreshDetail.
	 */
	private void populateDefaultSetupForAdd(String roomCode, String roomDesc) {

		TextView tvWOReason = (TextView) findViewById(R.id.tvWOReason);
		setRequiredFieldsLabel(tvWOReason);

		TextView tvWOStatus = (TextView) findViewById(R.id.tvWOStatus);
		tvWOStatus.setTextColor(getResources().getColor(R.color.inforGray3));

		TextView tvRoomCode = (TextView) findViewById(R.id.tvWORoomVal);
		tvRoomCode.setText(roomCode);

		TextView tvRoomDesc = (TextView) findViewById(R.id.tvWORoomDescVal);
		tvRoomDesc.setText(roomDesc);

		View.OnClickListener reasonListener = new View.OnClickListener() {
			public void onClick(View v) {
				showStatusLOV();
			}
		};
		TableRow trWOReason = (TableRow) findViewById(R.id.tr5);
		trWOReason.setOnClickListener(reasonListener);

		TextView tvWOReasonVal = (TextView) findViewById(R.id.tvWOReasonVal);
		tvWOReasonVal.setOnClickListener(reasonListener);
		TextView tvWOReasonDescVal = (TextView) findViewById(R.id.tvWOReasonDescVal);
		tvWOReasonDescVal.setOnClickListener(reasonListener);
		ImageView reasonLOVImage = (ImageView) findViewById(R.id.ivShowReasonLOV);
		reasonLOVImage.setOnClickListener(reasonListener);

		showHideProgress(true);
		((WorkOrderDetailsController) mDataController).getWorkOrderDefaultDetails();
	}

	/**
	 * Opens the documents panel for this work order and room; both fields are read directly from
	 * mWorkorder, so it must already hold a code.
	 */
	private void showDocumentsPanel() {
		Intent iDocs = new Intent(this, DocumentsPanelActivity.class);
		iDocs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iDocs.putExtra("PARAM_WO_SELECTED", ((Workorder) mWorkorder).code);
		iDocs.putExtra("PARAM_ROOMSELECTED", ((Workorder) mWorkorder).roomCode);
		startActivityForResult(iDocs, DocumentsPanelActivity.DOCUMENTS_PANEL_CODE);
	}

	private void showAddDocumentPanel() {
		Intent iDocs = new Intent(this, DocumentsPanelActivity.class);
		iDocs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iDocs.putExtra("PARAM_WO_SELECTED", ((Workorder) mWorkorder).code);
		iDocs.putExtra("PARAM_ROOMSELECTED", ((Workorder) mWorkorder).roomCode);

		// The same request as showDocumentsPanel, plus an operation extra that asks the panel to
		// open its add view.
		iDocs.putExtra("DOC_OPERATION", "PARAM_DOC_SHOW_ADD"); 
		startActivityForResult(iDocs, DocumentsPanelActivity.DOCUMENTS_PANEL_CODE);
	}

	private void submitWorkOrder() {

		// Nothing is sent and no progress is shown unless validation passes; the validation method
		// shows its own alert on failure.
		if (validationOfInputFields()) {
			showHideProgress(true);
			if (isUpdateRecord) {
				updateWorkOrderModel();
				((WorkOrderDetailsController) mDataController).syncWorkorderWS(mWorkorder);
			} else {
				createAddWorkOrderModel();
				((WorkOrderDetailsController) mDataController).addWorkorderWS(mWorkorder);
			}
		}

	}

	/**
	 * Copies every editable field into mWorkorder, and is shared by update and add. Dates are
	 * written as yyyy-MM-dd with Locale.US, so the digits do not depend on the device locale. Each
	 * spinner description is mapped back to its code, and a description missing from the map
	 * stores null.
	 */
	private void updateWorkOrderModel() {

		mWorkorder.setProperty(Utility.getSession().getLoginDetails()
				.getProperty());

		EditText woDesc = (EditText) findViewById(R.id.etWODesc);
		mWorkorder.setWorkOrderDesc(woDesc.getText().toString());

		EditText woNote = (EditText) findViewById(R.id.etWONoteVal);
		mWorkorder.setNote(woNote.getText().toString());

		SimpleDateFormat resultDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		mWorkorder.setStartDate(resultDateFormat.format(startDateCalendar.getTime()));		

		mWorkorder.setPlannedEndDate(resultDateFormat.format(endDateCalendar.getTime()));


		Switch isMinor = (Switch) findViewById(R.id.swWOMinorVal);
		mWorkorder.setMinor(isMinor.isChecked() ? "true" : "false");

		Switch isUrgent = (Switch) findViewById(R.id.swWOUrgentVal);
		mWorkorder.setUrgentWorkOrder(isUrgent.isChecked() ? "true" : "false");

		Switch isAutoComplete = (Switch) findViewById(R.id.swWOAutoCompleteVal);
		mWorkorder.setAutoComplete(isAutoComplete.isChecked() ? "true" : "false");

		final Spinner woSpinnerStatus = (Spinner) findViewById(R.id.spWOStatusVal);
		String woStatus = woSpinnerStatus.getSelectedItem().toString();
		String woStatusCode = woDescVsCodesMap.get(woStatus);
		mWorkorder.setWorkOrderStatus(woStatusCode);

		final Spinner woDept = (Spinner) findViewById(R.id.spWODepartmentVal);
		String woDepartment = woDept.getSelectedItem().toString();
		String woDepartmentCode = woDescVsCodesMap.get(woDepartment);
		mWorkorder.setDepartment(woDepartmentCode);

		final Spinner woRoomStatusSpinner = (Spinner) findViewById(R.id.spWOReleaseRoomStatusVal);
		String woRoomStatus = woRoomStatusSpinner.getSelectedItem().toString();
		String woRoomStatusCode = woDescVsCodesMap.get(woRoomStatus);
		mWorkorder.setRoomStatus(woRoomStatusCode);

		final Spinner woServiceTypeSpinner = (Spinner) findViewById(R.id.spWOReleaseServiceTypeVal);
		String woServiceType = woServiceTypeSpinner.getSelectedItem().toString();
		String woServiceTypeCode = woDescVsCodesMap.get(woServiceType);
		mWorkorder.setServiceType(woServiceTypeCode);


	}

	/**
	 * Clears the code first, then runs the shared copy, then adds what only a new work order
	 * sends: room, reason, an update count of "0" and an original end date equal to the planned
	 * end date.
	 */
	private void createAddWorkOrderModel() {

		mWorkorder.setCode("");

		updateWorkOrderModel();

		TextView tvRoomCode = (TextView) findViewById(R.id.tvWORoomVal);
		TextView tvRoomDesc = (TextView) findViewById(R.id.tvWORoomDescVal);
		mWorkorder.setRoomCode(tvRoomCode.getText().toString());
		mWorkorder.setRoomDesc(tvRoomDesc.getText().toString());

		TextView tvWOReason = (TextView) findViewById(R.id.tvWOReasonVal);
		TextView tvWOReasonDesc = (TextView) findViewById(R.id.tvWOReasonDescVal);
		mWorkorder.setReason(tvWOReason.getText().toString());
		mWorkorder.setReasonDesc(tvWOReasonDesc.getText().toString());

		mWorkorder.setUpdateCount("0");
		mWorkorder.setOriginalEndDate(mWorkorder.getPlannedEndDate());

		mWorkorder.setPerson("");

		mWorkorder.setOutOfOrder(mWorkorder.getOutOfOrder());
		mWorkorder.setOutOfInventory(mWorkorder.getOutOfInventory());

	}

	/**
	 * After a successful add, the dialog asks whether to add a picture. Yes keeps the activity
	 * open in edit mode with the code returned in the payload and opens the add-document panel. No
	 * returns WO_ADD_OPERATION to the caller and finishes.
	 */
	public void addSuccessful(NotificationData obj) {
		showHideProgress(false);
		final NotificationData note = obj;

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getResources().getString(R.string.str_add_picture));				
		alertDialog.setTitle("HMS Housekeeper");

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);


		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						dialog.cancel();					

						// Both flags must be set before repopulating, so that a later submit syncs
						// instead of adding again.
						isUpdateRecord = true;
						refreshWOList = true;

						mWorkorder.setCode((String) note.userInfo.get("code"));
						populateDataForUpdateWorkOrder(mWorkorder);		

						showAddDocumentPanel();

					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();		
						Intent returnIntent = new Intent();
						returnIntent.putExtra("WO_OPERATION",
								"WO_ADD_OPERATION");
						WorkOrderDetailsActivity.this.setResult(RESULT_OK,
								returnIntent);
						WorkOrderDetailsActivity.this.finish();
					}
				});

		alertDialog.show();

	}

	/**
	 * Returns WO_UPDATE_OPERATION to the caller and closes, so the caller can tell an edit from an
	 * add.
	 */
	public void updateSuccessful(NotificationData note) {
		showHideProgress(false);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("WO_OPERATION", "WO_UPDATE_OPERATION");
		setResult(RESULT_OK, returnIntent);
		finish();
	}


	/**
	 * Checks run in order and the first failure shows an alert and returns false: blank required
	 * fields, unreadable dates, an out-of-inventory reason in add mode, then the date rules. Only
	 * a form that passes every check returns true.
	 */
	private Boolean validationOfInputFields() {

		TextView tvWOEndDate = (TextView) findViewById(R.id.tvWOPlannedEndDateVal);
		TextView tvWOStartDate = (TextView) findViewById(R.id.tvWOStartDateVal);
		EditText woDesc = (EditText) findViewById(R.id.etWODesc);
		TextView tvWOReason = (TextView) findViewById(R.id.tvWOReasonVal);
		TextView tvWOReasonDesc = (TextView) findViewById(R.id.tvWOReasonDescVal);

		String startDateStr = tvWOStartDate.getText().toString().trim();
		String endDateStr = tvWOEndDate.getText().toString().trim();
		String woDescStr = woDesc.getText().toString().trim();
		String reasonStr = tvWOReason.getText().toString().trim();
		String reasonDescStr = tvWOReasonDesc.getText().toString().trim();

		DateFormat resultDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, GenericUtility.getDefaultLocale());
		// The hotel date is parsed with this fixed pattern, separately from the screen fields,
		// because it comes from the work order model.
		SimpleDateFormat hotelDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		try {
			// testing blank input case first
			if (GenericUtility.isStringBlank(woDescStr)
					|| GenericUtility.isStringBlank(reasonStr)
					|| GenericUtility.isStringBlank(reasonDescStr)
					|| GenericUtility.isStringBlank(startDateStr)
					|| GenericUtility.isStringBlank(endDateStr)) {
				DialogUtility.showAlertDialog(this, getResources().getString(R.string.str_fields_marked_are_required),
						getResources().getString(R.string.str_ok), "HMS Housekeeper");
				return false;
			}


			String hotelDateStr = GenericUtility.blankIfNull(mWorkorder
					.getHotelDate());

			// Screen dates are read in the medium date style of the locale they are shown in (the
			// device's at start-up); the hotel date uses the stored year-month-day pattern.
			Date startDate = resultDateFormat.parse(tvWOStartDate.getText().toString());
			Date plannedEndDate = resultDateFormat.parse(tvWOEndDate.getText().toString());
			Date hotelDate = hotelDateFormat.parse(hotelDateStr);


			// The reason description is compared, ignoring case, with the localized
			// out-of-inventory text, and it blocks only new work orders.
			if (reasonDescStr
					.equalsIgnoreCase(getResources().getString(R.string.str_out_of_inventory))
					&& !isUpdateRecord) {
				DialogUtility
				.showAlertDialog(
						this,
						getResources()
						.getString(
								R.string.str_Reason_category_is_Out_of_Inventory_Out_of_Inventory_work_orders_are_not_allowed_),
								getResources().getString(R.string.str_ok),
								"HMS Housekeeper");
				return false;
			}


			// Dates carry no time of day, so equals() matches the same calendar day. When editing, a
			// start date before the hotel date is accepted, but the end-date check still applies.
			if (hotelDate.before(startDate) || hotelDate.equals(startDate) || isUpdateRecord) {

				if (startDate.before(plannedEndDate) || startDate.equals(plannedEndDate)) {
					Log.d("true", "correct");
				} else {
					DialogUtility
					.showAlertDialog(
							this,
							getResources()
							.getString(
									R.string.str_Planned_End_Date_must_be_on_or_after_Start_Date),
									getResources().getString(R.string.str_ok),
									"HMS Housekeeper");
					return false;
				}

			} else {
				if (!isUpdateRecord) {
					DialogUtility
					.showAlertDialog(
							this,
							getResources().getString(R.string.str_Start_Date_must_be_on_or_after_Hotel_Date_),
									getResources().getString(R.string.str_ok),
									"HMS Housekeeper");
					return false;
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
			// Dates that cannot be read cannot be checked, so nothing is sent.
			return false;
		}

		return true;
	}

	/**
	 * Fills add mode from the defaults: the service type and room status spinners are preselected,
	 * the start date is set to the hotel date, and the status spinner is set to the default status
	 * and disabled.
	 */
	private void populateDataForDefaultWorkOrder() {
		String serviceTypeCode = ((Workorder) mWorkorder).serviceType;
		Spinner housekpServiceType = (Spinner) findViewById(R.id.spWOReleaseServiceTypeVal);
		String serviceTypeDesc = woCodesVsDescMap.get(serviceTypeCode);
		int serviceTypeIndex = housekeepingRoomServiceStatus.indexOf(serviceTypeDesc);
		housekpServiceType.setSelection(serviceTypeIndex != -1 ? serviceTypeIndex : 0);

		Spinner housekpRoomStatus =	(Spinner) findViewById(R.id.spWOReleaseRoomStatusVal);
		String roomStatusCode = ((Workorder) mWorkorder).roomStatus;
		String roomStatusDesc = woCodesVsDescMap.get(roomStatusCode);
		int roomStatusIndex = housekeepingReleaseRoomStatus.indexOf(roomStatusDesc);
		housekpRoomStatus.setSelection(roomStatusIndex != -1 ? roomStatusIndex : 0);

		EditText tvWOStartDate = (EditText) findViewById(R.id.tvWOStartDateVal);
		Date hotelDate = GenericUtility.ISODateStringToDate(mWorkorder.getHotelDate(), "DATE");
		// The hotel date is copied into the start calendar, so submit sends it unless the user
		// picks another day.
		startDateCalendar.setTime(hotelDate);

		tvWOStartDate.setText(GenericUtility.formatDateDefault(startDateCalendar.getTime()));

		Spinner woStatus = (Spinner) findViewById(R.id.spWOStatusVal);
		String woStatusCode = ((Workorder) mWorkorder).status;
		String woStatusDesc = woCodesVsDescMap.get(woStatusCode);
		int woStatusIndex = workOrderStatus.indexOf(woStatusDesc);
		woStatus.setSelection(woStatusIndex != -1 ? woStatusIndex : 0);
		woStatus.setEnabled(false);

		Bundle extras = getIntent().getExtras();

		String strFrontDeskStatus = extras.getString("PARAMETER_FRONT_DESK_STATUS");
		String arrivalGuestStatus = extras.getString("ARRIVAL_GUEST_STATUS");

		Switch tvWOMinor = (Switch) findViewById(R.id.swWOMinorVal);
		// The minor switch is forced on when the caller passes an OCCP or MRH front desk status or
		// a CONFIRMED arrival status; otherwise it follows the default's minor value.
		if ( ("OCCP".equals(strFrontDeskStatus) || "MRH".equals(strFrontDeskStatus) || "CONFIRMED".equals(arrivalGuestStatus)) ) {
			tvWOMinor.setChecked(true);
		} else {
			tvWOMinor.setChecked(GenericUtility.blankIfNull(mWorkorder.getMinor()).equalsIgnoreCase("true"));
		}

		Switch tvWOUrgent = ((Switch) findViewById(R.id.swWOUrgentVal));
		tvWOUrgent.setChecked(GenericUtility.blankIfNull(mWorkorder.getUrgentWorkOrder()).equalsIgnoreCase("true"));

		Switch tvWOComplete = ((Switch) findViewById(R.id.swWOAutoCompleteVal));
		tvWOComplete.setChecked(GenericUtility.blankIfNull(mWorkorder.getAutoComplete()).equalsIgnoreCase("true"));

		// Clearing the description last leaves it empty even if anything set above had filled it,
		// so the user must type one before validation passes.
		scrollToTop();

		((EditText) findViewById(R.id.etWODesc)).setText("");
	}
}
