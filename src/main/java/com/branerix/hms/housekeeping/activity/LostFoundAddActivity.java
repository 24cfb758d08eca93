package com.branerix.hms.housekeeping.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.controller.LOVController;
import com.branerix.hms.housekeeping.controller.LostFoundDataController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents the view to add a Lost and Found entry. The UI consists of main data and
 * extra data sections. The Extra Data section is either corresponding to the Lost or the Found
 * details depending upon which of the "Add Lost Item/Add Found Item" button is selected. This is
 * a controlling class for the view.
 * <p>
 * Not thread-safe.
 * 
 */
public class LostFoundAddActivity extends HMSBaseActivity {
	
	public static int	LFADD_UPDATED_CODE = 9;
	public static String LF_RELOAD_LIST="LF_RELOAD_LIST";
	
	//UI elements
	private Button btnAddLostItems;
	private Button btnAddFoundItems;
	private Button btnSubmit;
	
	//Current state holders.
	private String 	lostFoundType = "LOST"; // Default type
	/**
	 * Holds the LOV key, not the shown text, and is what gets submitted as the item type. It is ""
	 * until a type is picked, and resetItemDetails clears both the displayed type and this code.
	 */
	private String 	lostFoundItemTypeCode = "";					  // For item type.
	private String 	room = null;
	
	//Date objects
	private final Calendar dateCalendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Checkout date of the CHKOUT row last chosen in refreshList, used to compare later rows
     * against it.
     */
    private Date checkoutDate;
    private String guestCurrentStatus;
	LOVController lovDataController;
	
	//Lifecycle methods.
	/**
	 * Called when the activity is first created.
	 */
	@Override 
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lostfound_add_item);
		//Initialize the data controller
		mDataController = new LostFoundDataController(); 
		mDataController.observer = this;
		// Retrieve information passed by intent.
		Bundle extras = this.getIntent().getExtras();
		// When extras exist, the intent values replace both the room and the default "LOST" type.
		// refreshViewForType needs the type to be non-null.
		if (extras != null) {
			room = extras.getString("PARAM_ROOMSELECTED");
			lostFoundType = extras.getString("LOSTFOUNDTYPE");
			
		}
		//Initialize action bar.
		GenericUtility.setActionBarProp(this, true);
		
		//Set up controls.
		setUpControls();
		
		//Set default confirmation number
		getDefaultConfirmationNo();
	}
	
	/** 
	 * Removes focus from any currently focused view.
	 */
	void resetFocus() {
		View v = getCurrentFocus();
		if (v != null) {
			v.clearFocus();
		}
	}
	
	/**
	 * The final refreshViewForType clears all fields and applies defaults, so anything set on the
	 * fields before it is lost.
	 */
	void setUpControls() {
		//Initialize elements.
		btnAddLostItems  = (Button) findViewById(R.id.btnShowLostItems);
		btnAddFoundItems = (Button) findViewById(R.id.btnShowFoundItems);
		btnSubmit		 = (Button) findViewById(R.id.tvLFSubmitButton);
		//Setup currently selected item type
		if ("LOST".equals(lostFoundType)) {
			btnAddLostItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_blue));
			btnAddLostItems.setTextColor(getResources().getColor(R.color.white));
			//Reset
			btnAddFoundItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_white));
			btnAddFoundItems.setTextColor(getResources().getColor(R.color.grayText));
		} else if ("FOUND".equals(lostFoundType)) {
			btnAddFoundItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_blue));
			btnAddFoundItems.setTextColor(getResources().getColor(R.color.white));
			//Reset
			btnAddLostItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_white));
			btnAddLostItems.setTextColor(getResources().getColor(R.color.grayText));
		}
		//Hide keyboard on click of space other than the child views.
		findViewById(R.id.svAddLFDetailsMainView).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				hideKeyboard();
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// after the keyboard is hidden.
				return false;
			}
		});			
		//Add Listeners to controls.
		//Add listener for Found item type activation.
		btnAddFoundItems.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Add click listener.
			 */
			@Override
			public void onClick(View v) {
				lostFoundType = "FOUND";
				getActionBar().setTitle(R.string.str_report_found_item);
				// The calendar is reset to now before refreshViewForType, so the default date
				// shown for the new section is today rather than a date picked in the other
				// section.
				dateCalendar.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime()); //Reset
				btnAddFoundItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_blue));
				btnAddFoundItems.setTextColor(getResources().getColor(R.color.white));
				//Reset
				btnAddLostItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_white));
				btnAddLostItems.setTextColor(getResources().getColor(R.color.grayText));
				refreshViewForType(lostFoundType);
			}
		});
		
		//Add listener for Lost item type activation.
		btnAddLostItems.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Add click listener.
			 */
			@Override
			public void onClick(View v) {
				lostFoundType = "LOST";
				getActionBar().setTitle(R.string.str_report_lost_item); 
				dateCalendar.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime()); // Reset
				btnAddLostItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_blue));
				btnAddLostItems.setTextColor(getResources().getColor(R.color.white));
				//Reset
				btnAddFoundItems.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_white));
				btnAddFoundItems.setTextColor(getResources().getColor(R.color.grayText));
				refreshViewForType(lostFoundType);
			}
		});
		
		//Add listener to submit button.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitAction();
			}
		});
		//Setup required field labels.
		setUpRequiredTextLabels();
		//Setup date pickers.
		setUpDatePickers();
		//Set up LOV                      
		setUpLOV();
		//Add initial view section(Lost or found).
        refreshViewForType(lostFoundType);
        //Find the first field and give focus
        focusOnLabel((TextView)findViewById(R.id.tvItemName));
	}
	
	private void focusOnLabel(TextView text){
    	 // A label is not focusable by default, and in touch mode requestFocus fails unless the
    	 // view is focusable in touch mode, so both flags are set.
    	 text.setFocusable(true);
    	 text.setFocusableInTouchMode(true);
    	 // Clear focus from currently focused view
		 View view = getCurrentFocus();
		 if (view != null) {
		      view.clearFocus();
	     }
		text.requestFocus();
	}
	
	private void hideKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binderToken = null;
		if(getCurrentFocus()!=null){
			 binderToken = getCurrentFocus().getWindowToken();
		}
		// With no focused view there is no window token, and the keyboard is left as it is.
		if(binderToken!=null)
		inputMethodManager.hideSoftInputFromWindow(
		        binderToken, 0);
	}
	
	private void setUpRequiredTextLabels(){
		// Required fields
		 	TextView etMandatoryFieldLabel = (TextView) findViewById(R.id.tvItemName);
		 	TextView etMandatoryFieldLabel1 = (TextView) findViewById(R.id.tvItemDesc);	 	
			setRequiredFieldsLabel(etMandatoryFieldLabel);
			setRequiredFieldsLabel(etMandatoryFieldLabel1);
	}
	
	private void setUpDatePickers(){
		//DatePicker Dialog
        final EditText tvDateFound = (EditText) findViewById(R.id.tvDateFoundVal);
        final EditText tvDateLost = (EditText) findViewById(R.id.tvDateLostVal);
        if(tvDateLost != null) {
			configureDatePicker(tvDateLost, dateCalendar);
        }
        if(tvDateFound != null){
			configureDatePicker(tvDateFound, dateCalendar);
        }
	}
	
	private void setUpLOV() {
		View.OnClickListener confirmationLOVListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmationLOV();
			}
		};
		View.OnClickListener itemTypeLOVListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showItemTypeLOV();
			}
		};
		((LinearLayout) findViewById(R.id.llConfirmationRowGroup)).setOnClickListener(confirmationLOVListener);
		((LinearLayout) findViewById(R.id.llItemTypeRowGroup)).setOnClickListener(itemTypeLOVListener);
	}
	
	private void configureDatePicker(final TextView textView, final Calendar aCalendar) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						aCalendar.set(Calendar.YEAR, year);
						aCalendar.set(Calendar.MONTH, monthOfYear);
						aCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);	
						// The month from the dialog is zero-based, matching Calendar.MONTH, so it
						// is stored without adjustment.
						textView.setText(GenericUtility.formatDateDefault(aCalendar.getTime()));
					}
				};
				DatePickerDialog pickerDialog = new DatePickerDialog(LostFoundAddActivity.this, dateListener,
						aCalendar.get(Calendar.YEAR),
						aCalendar.get(Calendar.MONTH),
						aCalendar.get(Calendar.DAY_OF_MONTH));
				// Clear empties the text but resets the shared calendar to now. A submit after
				// clearing therefore sends today's date rather than an empty one.
				pickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText("");	
						aCalendar.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
					}
				});
				pickerDialog.show();
			}
		});
	}
	
	/**
	 * Appends a red asterisk to the label to mark the field as required.
	 */
	private void setRequiredFieldsLabel(final TextView aTextEdit) {
		String oldText = aTextEdit.getText().toString();
		SpannableStringBuilder aSpannableStringBuilder = new SpannableStringBuilder();
		aSpannableStringBuilder.append(oldText);
		aSpannableStringBuilder.append(" *");
		// The span covers only the last character, so only the asterisk is red. For "Name", the
		// text becomes "Name *" (length 6) and the span is 5..6. Calling this twice adds a second
		// asterisk.
		aSpannableStringBuilder.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.inforRed1)),
				aSpannableStringBuilder.length() - 1,
				aSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		aTextEdit.setText(aSpannableStringBuilder);
	}
	
	private void scrollToTop() {
		View view = getCurrentFocus();
		if (view != null) {
		      view.clearFocus();
	     }
		//scroll to the top
		final ScrollView mainWOScrollView = (ScrollView) findViewById(R.id.svAddLFDetailsMainView);
		// Posted so the scroll runs after the pending layout caused by the section visibility
		// changes.
		mainWOScrollView.post(new Runnable() {
			@Override
			public void run() {
				mainWOScrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	/**
	 * Displays LOV screen.
	 */
	private void showLOVActivity(final LOVData data) {
		// Fire intent
		Utility.getSession().setLovData(data);
		// The LOV data travels through the session, not the intent, so it must be set before the
		// activity starts.
		Intent intent = new Intent(this, LOVActivity.class);
		// CLEAR_TOP finishes any activities above an existing LOVActivity in the task instead of
		// stacking a new copy on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivityForResult(intent,	LOVActivity.LOV_REQUEST_CODE);
	}
	
	/** 
	 * Opens the LOV for selecting a confirmation number.
	 */
	private void showConfirmationLOV() {
		TextView tvLFConfirmationVal = (TextView) findViewById(R.id.tvLFConfirmationVal);
		LostFoundDataController dataController = (LostFoundDataController) mDataController;
		LOVData data = dataController.getLOVDataSource("Confirmation Number", tvLFConfirmationVal.getText().toString(), room,"");
		showLOVActivity(data);
	}
	
	/**
	 * Must run after setUpControls, because refreshViewForType clears the confirmation field;
	 * fetching earlier would let that reset wipe the default. Switching between Lost and Found
	 * later clears the field again without a new fetch.
	 */
	private void getDefaultConfirmationNo(){
		TextView tvLFConfirmationVal = (TextView) findViewById(R.id.tvLFConfirmationVal);
		LostFoundDataController dataController = (LostFoundDataController) mDataController;
		LOVData data = dataController.getLOVDataSource("Confirmation Number", tvLFConfirmationVal.getText().toString(), room,"");
		//Give filters
		data.queryParameters.addFilter("status", "'INHOUSE','CHKOUT'", QueryParameterOperatorType.QueryParameterOperatorIn);
		// The status filter above limits rows to INHOUSE and CHKOUT, the only statuses refreshList
		// acts on. This controller reports back to this activity as its observer.
		lovDataController = new LOVController(data);
		lovDataController.observer = this;
        lovDataController.getLOVGridData("");
	}
	
	private void showItemTypeLOV() {
		TextView tvLFItemTypeVal = (TextView) findViewById(R.id.tvLFItemTypeVal);
		LostFoundDataController dataController = (LostFoundDataController) mDataController;
		LOVData data = dataController.getLOVDataSource("Item Type", tvLFItemTypeVal.getText().toString(), "","");
		showLOVActivity(data);
	}
	
	private void updateConfirmationLOV(final String value) {
		((TextView) findViewById(R.id.tvLFConfirmationVal)).setText(value);
	}
	
	/**
	 * Invoked on completion of selection of the value using the LOV.
	 * 
	 * Updates the displayed item type and stores its code.
	 */
	private void updateItemTypeLOV(final String value, final String key) {
		TextView tvLFItemTypeVal = (TextView) findViewById(R.id.tvLFItemTypeVal);
		this.lostFoundItemTypeCode = key;
		tvLFItemTypeVal.setText(value);
	}
	
	/**
     * Callback from LOVActivity with the result from the user selection.
     * 
     * The result array has the value and the key in that order. The key is
     * only used for the item type and is not displayed on the screen.
     */
    @Override
	protected void onActivityResult(final int requestWhat, final int result,
			final Intent data) {
		if (requestWhat == LOVActivity.LOV_REQUEST_CODE) {
			if (result == RESULT_OK) {
				// The result array holds the value first and the key second; data is read without
				// a null check on RESULT_OK.
				updateFieldValue(data.getStringExtra("LOV_DATA"), 
						data.getStringArrayExtra("LOV_RESULT"));
			} else {
				Logger.log("LOV Result", "NOT OK");
			}
		}
    }
    
	private void updateFieldValue(final String type,final String[] result) {
		if ("Confirmation Number".equals(type)) {
			updateConfirmationLOV(result[0]);
		}
		
		if ("Item Type".equals(type)) {
			// Item Type results need at least two elements; the confirmation number uses only the
			// value.
			updateItemTypeLOV(result[0], result[1]);
		}	
	}
    
	/**
	 * Basic UI display handling to  toggle between add Lost Item and Add Found Item section.
	 * Also resets relevant fields.
	 * @param newType: new type, "LOST" or "FOUND".
	 */
	void refreshViewForType(String newType) {
		//Lost section
		LinearLayout llLostSection = (LinearLayout) findViewById(R.id.llLostSection);
		//Found section
		LinearLayout llFoundSection = (LinearLayout) findViewById(R.id.llFoundSection);
		// Anything other than "LOST" (case ignored) is treated as FOUND.
		if (newType.equalsIgnoreCase("LOST")) {
			llLostSection.setVisibility(LinearLayout.VISIBLE);
			llFoundSection.setVisibility(LinearLayout.GONE);
			populateDefaultValuesForType(newType);
		} else {
			llLostSection.setVisibility(LinearLayout.GONE);
			llFoundSection.setVisibility(LinearLayout.VISIBLE);
			populateDefaultValuesForType(newType);
		}
		// Runs after the defaults are filled, so no field keeps focus from the previous section.
		resetFocus();
	}
	
	/**
	 * Sets up default values for given data type(Lost or Found).
	 * Resets irrespective of data type. Then resets relevant data type section and sets up defaults.
	 * @param dataType: data type(Lost or Found).
	 */
	void populateDefaultValuesForType(String dataType) {
		//Reset all values
		//-- Item Details  --
		resetItemDetails();
		//-- Found Section. --
		resetFoundDetails();
		//-- Lost section. --
		resetLostDetails();
		//Set room for room  field
		((TextView) findViewById(R.id.tvRoomVal)).setText(GenericUtility.blankIfNull(room));
		
		//Set up defaults based on data type.
		Switch swReportedLost = (Switch) findViewById(R.id.swReportedLost);
		Switch swReportedFound = (Switch) findViewById(R.id.swReportedFound);
		// Resets have just cleared both switches and date fields; only the active section gets its
		// switch checked and today's date shown.
		if (dataType.equalsIgnoreCase("LOST")) {
			swReportedLost.setChecked(true);
			swReportedFound.setChecked(false);
			((EditText) findViewById(R.id.tvDateLostVal)).setText(
					GenericUtility.ISODateStringToLocalString(
							new SimpleDateFormat("yyyy-MM-dd"
									, Locale.US).format(dateCalendar.getTime())
									, "DATE"));
		} else {
			swReportedLost.setChecked(false);
			swReportedFound.setChecked(true);
			((EditText) findViewById(R.id.tvDateFoundVal)).setText(
					GenericUtility.ISODateStringToLocalString(
							new SimpleDateFormat("yyyy-MM-dd"
									, Locale.US).format(dateCalendar.getTime())
									, "DATE"));
		} 
		// Also clears focus, so the first edit field does not keep the keyboard open after a type
		// switch.
		scrollToTop();
	}
	
	
	/**
	 * Picks a default confirmation number from grid rows, reading column 0 as the confirmation
	 * number, 3 as arrival date, 4 as status and 5 as checkout date. An INHOUSE row wins outright;
	 * otherwise a CHKOUT row counts only if it arrived on the hotel date or the day before.
	 */
	public void refreshList(final NotificationData aNotificationData) {
		
		showHideProgress(false);
		
		GridData result  = (GridData)aNotificationData.userInfo.get("RESULT_DATA");
		
		SimpleDateFormat forDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	DateFormat formatter = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, GenericUtility.getDefaultLocale());
    	//get hotel date
		String hotelDate = Utility.getSession().getLoginDetails().getHotelDate();
		Date hDate;
		
		TextView txtgetConfirmationNo  =  (TextView)findViewById(R.id.tvLFConfirmationVal);
		// Cleared before the scan, so an empty result, or one where no row qualifies, leaves the
		// field blank.
		txtgetConfirmationNo.setText("");
		
		if ( result.fieldValues.size()>0 ){
			for (int i=0; i < result.fieldValues.size(); i++ ){
				String[] rowData = result.fieldValues.get(i);
				
				String arivalDate = rowData[3];
				String statusData = rowData[4];
				String checkOutDate = rowData[5];
				Date aCheckoutDate = null;
				Date aArrivalDate = null;
				try {
					//here get converted hotelDate
					hDate = simpleDateFormat.parse(hotelDate);
					if(checkOutDate != null && !(checkOutDate.isEmpty())){
						// Checkout text must match the full timestamp pattern, for example
						// "yyyy-MM-dd HH:mm:ss.SSS". A null or empty value leaves aCheckoutDate
						// null.
						aCheckoutDate = forDate.parse(checkOutDate);
					}
					// Arrival is parsed with the MEDIUM date format of GenericUtility's default
					// locale, so the row's arrival text must be in that format to be compared at
					// all.
					aArrivalDate = formatter.parse(arivalDate);
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(hDate);
					// Calendar rolls across month and year bounds, so the first day of a month
					// yields the last day of the previous month.
					cal.add(Calendar.DATE, -1); // go back one day
					Date yesterdayDay = cal.getTime(); //yesterday date after subtracting -1
					
					// The first INHOUSE row returns at once, replacing any CHKOUT number chosen
					// earlier; rows after it are never examined.
					if("INHOUSE".equals(statusData.toUpperCase())){	
						txtgetConfirmationNo.setText(rowData[0]);
						return;
					} else if("CHKOUT".equals(statusData.toUpperCase())){
						// Date.equals compares exact milliseconds. Both sides come from date-only
						// parses at midnight, so equality here means the same calendar day.
						if(aArrivalDate.equals(hDate) || aArrivalDate.equals(yesterdayDay)){
							// The first qualifying CHKOUT row fills the field and records its
							// checkout date and status. A later qualifying row replaces the shown
							// number and recorded date when its checkout is after the recorded one
							// or none is recorded.
							if("".equals(txtgetConfirmationNo.getText())){
								txtgetConfirmationNo.setText(rowData[0]);	
								checkoutDate = aCheckoutDate;
								guestCurrentStatus =  statusData.toUpperCase();
							} else if(aCheckoutDate != null && (checkoutDate == null || aCheckoutDate.after(checkoutDate))){
								txtgetConfirmationNo.setText(rowData[0]);
								checkoutDate = aCheckoutDate;
							}
						
						}
					}
					System.out.println(aCheckoutDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * Resets UI elements of group Item Details.
	 */
	void resetItemDetails() {
		//-- Item Details  --
		TextView tvLFConfirmationVal = (TextView) findViewById(R.id.tvLFConfirmationVal);
		TextView tvLFItemTypeVal = (TextView) findViewById(R.id.tvLFItemTypeVal);
		TextView tvRoomVal = (TextView) findViewById(R.id.tvRoomVal);
		EditText tvItemNameValEditText = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDescValEditText =  (EditText) findViewById(R.id.tvItemDescVal);
		EditText etLFNoteValEditText =   (EditText) findViewById(R.id.etLFNoteVal);
		EditText tvContactLastNameValEditText =  (EditText) findViewById(R.id.tvContactLastNameVal);
		EditText tvContactFirstNameValEditText =  (EditText) findViewById(R.id.tvContactFirstNameVal);
		EditText tvLFPhoneNumberValEditText =  (EditText) findViewById(R.id.tvLFPhoneNumberVal);
		EditText tvLFEmailAddressValEditText = (EditText) findViewById(R.id.tvLFEmailAddressVal);
		//Clear values
		tvLFConfirmationVal.setText("");		
		tvLFItemTypeVal.setText("");
		lostFoundItemTypeCode = "";
		tvRoomVal.setText("");
		tvItemNameValEditText.setText("");
		tvItemDescValEditText.setText("");
		etLFNoteValEditText.setText("");
		tvContactLastNameValEditText.setText("");
		tvContactFirstNameValEditText.setText("");
		tvLFPhoneNumberValEditText.setText("");
		tvLFEmailAddressValEditText.setText("");
	}
	
	/**
	 * Resets UI elements of group Lost Section.
	 */
	void resetLostDetails() {
		//-- Lost section. --
		EditText tvLocationLostVal = (EditText) findViewById(R.id.tvLocationLostVal);
		EditText tvLostByLastName =	(EditText) findViewById(R.id.tvLostByLastNameVal);
		EditText tvLostByFirstName = (EditText) findViewById(R.id.tvLostByFirstNameVal);
		EditText tvRepLostByFirstName = (EditText) findViewById(R.id.tvLFReportedLostByFirstNameVal);
		EditText tvRepLostByLastName = (EditText) findViewById(R.id.tvLFReportedLostByLastNameVal);
		EditText tvDateLost = (EditText) findViewById(R.id.tvDateLostVal);
		Switch swReportedLost = (Switch) findViewById(R.id.swReportedLost);
		//Clear values
		tvLocationLostVal.setText("");
		tvLostByLastName.setText("");
		tvLostByFirstName.setText("");
		tvRepLostByFirstName.setText("");
		tvRepLostByLastName.setText("");
		tvDateLost.setText("");
		swReportedLost.setChecked(false);
	}
	
	/**
	 * Resets UI elements of group Found Section.
	 */
	void resetFoundDetails() {
		//-- Found Section. --
		EditText tvLocationFoundVal = (EditText) findViewById(R.id.tvLocationFoundVal);
		EditText tvFoundByType = (EditText) findViewById(R.id.tvFoundByTypeVal);
		EditText tvFoundByLastName = (EditText) findViewById(R.id.tvFoundByLastNameVal);
		EditText tvFoundByFirstName = (EditText) findViewById(R.id.tvFoundByFirstNameVal);
		EditText tvFoundByLocation = (EditText) findViewById(R.id.tvLFStorageLocationVal);
		EditText tvFoundByControlNumber = (EditText) findViewById(R.id.tvLFControlNumberVal);
		EditText tvFoundByDate = (EditText) findViewById(R.id.tvDateFoundVal);
		Switch swReportedFound = (Switch) findViewById(R.id.swReportedFound);
		//Clear values
		tvLocationFoundVal.setText("");
		tvFoundByType.setText("");
		tvFoundByLastName.setText("");
		tvFoundByFirstName.setText("");
		tvFoundByLocation.setText("");
		tvFoundByControlNumber.setText("");
		tvFoundByDate.setText("");
		swReportedFound.setChecked(false);
	}
	
	/**
	 * Action when submit button is pressed.
	 * Creates the model and calls data controller to submit.
	 */
	void submitAction() {
		// The progress indicator stays up until addSuccessful hides it. No required-field check is
		// made before the submit.
		showHideProgress(true);
		//Create separate model with readable values for sync
		LostAndFound lostAndFound = new LostAndFound();
		// Run on a fresh model first, so every string field becomes "" and property becomes the
		// logged-in property. The steps that follow overwrite only the fields they read from the
		// screen.
		populateDefaultValuesForNull(lostAndFound);
		createModelForSyncForItemDetails(lostAndFound);
		LostAndFound addItem;
		// Only one section is copied into the model. Fields of the other section stay "" from the
		// defaults.
		if(lostFoundType.equalsIgnoreCase("LOST")){
			addItem = createModelForSyncForLostDetails(lostAndFound);
		}else{
			addItem = createModelForSyncForFoundDetails(lostAndFound);	
		}
		((LostFoundDataController)mDataController).addLostFoundWS(addItem);
	}
	
	/**
	 * Replaces null values of the model with defaults.
	 */
	private LostAndFound populateDefaultValuesForNull(LostAndFound lostAndFound){
		//Lost and found Id
		String lostAndFoundIdString = lostAndFound.getItemId();
		if( lostAndFoundIdString == null ){		  
			lostAndFound.setItemId("");
		}
		//Property
		String propertyId = lostAndFound.getProperty();
		// Only property gets a session value; every other null field becomes "".
		if( propertyId == null ){		 
			propertyId = Utility.getSession().getLoginDetails().getProperty();		
			lostAndFound.setProperty(propertyId);
		}
		//Item Name
		String itemNameString = lostAndFound.getItemName();
		if( itemNameString == null ){		  
			lostAndFound.setItemName("");
		}
		//Item Description
		String itemdec = lostAndFound.getItemDesc();
		if( itemdec == null ){		  
			lostAndFound.setItemDesc("");
		}
		//Item Type
		String itemTypeString = lostAndFound.getItemType();
		if( itemTypeString == null ){		  
			lostAndFound.setItemType("");
		}
		//Notes
		String notesString = lostAndFound.getNotes();
		if( notesString == null ){		  
			lostAndFound.setNotes("");
		}		
		//ContactLastName
		String contactLastName = lostAndFound.getContactLastName();
		if( contactLastName == null ){		  
			lostAndFound.setContactLastName("");
		}
		//ContactFirstName
		String contactFirstName = lostAndFound.getContactFirstName();
		if( contactFirstName == null ){		  
			lostAndFound.setContactFirstName("");
		}
		//PMSConfirmation Number
		String PMSConfirmationNumber = lostAndFound.getPmsConfirmationNumber();
		if( PMSConfirmationNumber == null ){		  
			lostAndFound.setPmsConfirmationNumber("");
		}
		//Room
		String roomString = lostAndFound.getRoom();
		if( roomString == null ){		  
			lostAndFound.setRoom("");
		}
		//Phone Number
		String phoneNumber = lostAndFound.getPhoneNumber();
		if( phoneNumber == null ){		  
			lostAndFound.setPhoneNumber("");
		}
		//Email address
		String emailAddress = lostAndFound.getEmailAddress();
		if( emailAddress == null ){		  
			lostAndFound.setEmailAddress("");
		}
		//Reported Lost
		String reportedLostString = lostAndFound.getReportedLost();
		if( reportedLostString == null ){		  
			lostAndFound.setReportedLost("");
		}
		//Date Lost
		String dateLost = lostAndFound.getDateLost();
		if( dateLost == null ){		  
			lostAndFound.setDateLost("");
		}
		//Location Lost
		String locationLost = lostAndFound.getLocationLost();
		if( locationLost == null ){		  
			lostAndFound.setLocationLost("");
		}
		//Lost By Last Name
		String lostByLastName = lostAndFound.getLostByLastName();
		if( lostByLastName == null ){		  
			lostAndFound.setLostByLastName("");
		}
		//Lost By First Name
		String lostByFirstName = lostAndFound.getLostByFirstName();
		if( lostByFirstName == null ){		  
			lostAndFound.setLostByFirstName("");
		}
		//Reported Lost By Last Name
		String repLostByLastName = lostAndFound.getRepLostByLastName();
		if( repLostByLastName == null ){		  
			lostAndFound.setRepLostByLastName("");
		}
		//Reported Lost By First Name
		String repLostByFirstName = lostAndFound.getRepLostByFirstName();
		if( repLostByFirstName == null ){		  
			lostAndFound.setRepLostByFirstName("");
		}
		//Reported Found
		String reportedString = lostAndFound.getReportedFound();
		if( reportedString == null ){		  
			lostAndFound.setReportedFound("");
		}				
		//Date Found
		String dateFound = lostAndFound.getDateFound();
		if( dateFound == null ){		  
			lostAndFound.setDateFound("");
		}
		//Location Found
		String locationFound = lostAndFound.getLocationFound();
		if( locationFound == null ){		  
			lostAndFound.setLocationFound("");
		}
		//Found By Type
		String foundByType = lostAndFound.getFoundByType();
		if( foundByType == null ){		  
			lostAndFound.setFoundByType("");
		}
		//Found By Last Name
		String foundByLastName = lostAndFound.getFoundByLastName();
		if( foundByLastName == null ){		  
			lostAndFound.setFoundByLastName("");
		}
		//Found By First Name
		String foundByFirstName = lostAndFound.getFoundByFirstName();
		if( foundByFirstName == null ){		  
			lostAndFound.setFoundByFirstName("");
		}
		//Storage Location
		String storageLocation = lostAndFound.getStorageLocation();
		if( storageLocation == null ){		  
			lostAndFound.setStorageLocation("");
		}
		//Control Number
		String controlNumber = lostAndFound.getControlNumber();
		if( controlNumber == null ){		  
			lostAndFound.setControlNumber("");
		}
		//Return Status
		String returnStatus = lostAndFound.getReturnStatus();
		if( returnStatus == null ){		  
			lostAndFound.setReturnStatus("");
		}
		//Date Return
		String dateReturn = lostAndFound.getDateReturned();
		if( dateReturn == null ){		  
			lostAndFound.setDateReturned("");
		}
		//Return information
		String returnInformation = lostAndFound.getReturnInformation();
		if( returnInformation == null ){		  
			lostAndFound.setReturnInformation("");
		}
		//Discard Location
		String discardLocation = lostAndFound.getDiscardLocation();
		if( discardLocation == null ){		  
			lostAndFound.setDiscardLocation("");
		}
		//Return Con Last Name
		String returnConLastName = lostAndFound.getReturnConLastName();
		if( returnConLastName == null ){		  
			lostAndFound.setReturnConLastName("");
		}
		//Return Con First Name
		String returnConFirstName = lostAndFound.getReturnConFirstName();
		if( returnConFirstName == null ){		  
			lostAndFound.setReturnConFirstName("");
		}
		//Return Address
		String returnAddress = lostAndFound.getReturnAddress();
		if( returnAddress == null ){		  
			lostAndFound.setReturnAddress("");
		}
		//City
		String city = lostAndFound.getCity();
		if( city == null ){		  
			lostAndFound.setCity("");
		}
		//State Province
		String stateProvince = lostAndFound.getStateProvince();
		if( stateProvince == null ){		  
			lostAndFound.setStateProvince("");
		}
		//Zip
		String zip = lostAndFound.getZip();
		if( zip == null ){		  
			lostAndFound.setZip("");
		}		
		//Country
		String country = lostAndFound.getCountry();
		if( country == null ){		  
			lostAndFound.setCountry("");
		}
		//Update Count
		String updatecount = lostAndFound.getUpdateCount();
		if( updatecount == null ){		  
			lostAndFound.setUpdateCount("");
		}
		return lostAndFound;		
	}
	
	/**
	 * Reads data from the UI and initializes the model for item details.
	 * @return: Lost and found model with common  item details.
	 */
	private LostAndFound createModelForSyncForItemDetails(LostAndFound model) {
		TextView tvLFConfirmationValTextView = (TextView) findViewById(R.id.tvLFConfirmationVal);
		TextView tvRoomValLocationValue = (TextView) findViewById(R.id.tvRoomVal);
		EditText tvItemNameValEditText = (EditText) findViewById(R.id.tvItemNameVal);
		TextView tvLFItemTypeValTextView = (TextView) findViewById(R.id.tvLFItemTypeVal);
		EditText tvItemDescValEditText =  (EditText) findViewById(R.id.tvItemDescVal);
		EditText etLFNoteValEditText =   (EditText) findViewById(R.id.etLFNoteVal);
		EditText tvContactLastNameValEditText =  (EditText) findViewById(R.id.tvContactLastNameVal);
		EditText tvContactFirstNameValEditText =  (EditText) findViewById(R.id.tvContactFirstNameVal);
		EditText tvLFPhoneNumberValEditText =  (EditText) findViewById(R.id.tvLFPhoneNumberVal);
		EditText tvLFEmailAddressValEditText = (EditText) findViewById(R.id.tvLFEmailAddressVal);
		
		model.setPmsConfirmationNumber(tvLFConfirmationValTextView.getText().toString());
		model.setRoom(tvRoomValLocationValue.getText().toString());
		model.setItemName(tvItemNameValEditText.getText().toString());
		// Uses the stored LOV key, not the text of tvLFItemTypeVal.
		model.setItemType(lostFoundItemTypeCode);
		model.setItemDesc(tvItemDescValEditText.getText().toString());
		model.setNotes(etLFNoteValEditText.getText().toString());
		model.setContactLastName(tvContactLastNameValEditText.getText().toString());
		model.setContactFirstName(tvContactFirstNameValEditText.getText().toString());
		model.setPhoneNumber(tvLFPhoneNumberValEditText.getText().toString());
		model.setEmailAddress(tvLFEmailAddressValEditText.getText().toString());
		//Return computed model
		return model;			
	}
	
	/**
	 * Reads data from the UI and initializes the model for Lost details.
	 * @return: Lost and found model with common  item plus lost details.
	 */
	private LostAndFound createModelForSyncForLostDetails(LostAndFound model) {
		LostAndFound local = model;
		EditText tvLocationLostValEditText = (EditText) findViewById(R.id.tvLocationLostVal);
		EditText  tvLostByLastNameValEditText =	(EditText) findViewById(R.id.tvLostByLastNameVal);
		EditText tvLostByFirstNameValEditText = (EditText) findViewById(R.id.tvLostByFirstNameVal);
		EditText tvLFReportedLostByFirstNameValEditText = (EditText) findViewById(R.id.tvLFReportedLostByFirstNameVal);
		EditText tvLFReportedLostByLastNameValEditText = (EditText) findViewById(R.id.tvLFReportedLostByLastNameVal);	
		EditText tvDateLostVal = (EditText) findViewById(R.id.tvDateLostVal);
		Switch swReportedLost = (Switch) findViewById(R.id.swReportedLost);

		local.setLocationLost(tvLocationLostValEditText.getText().toString());
		local.setLostByLastName(tvLostByLastNameValEditText.getText().toString());
		local.setLostByFirstName(tvLostByFirstNameValEditText.getText().toString());
		local.setRepLostByFirstName(tvLFReportedLostByFirstNameValEditText.getText().toString());
		local.setRepLostByLastName(tvLFReportedLostByLastNameValEditText.getText().toString());
		// The date comes from dateCalendar, not from the text field, and is always formatted as
		// yyyy-MM-dd. Both pickers share this one calendar, so the value is whatever was last
		// picked or reset.
		local.setDateLost(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateCalendar.getTime()));
		// Sent as the strings "true" or "false", not as a boolean.
		local.setReportedLost(swReportedLost.isChecked() ? "true" : "false" );
		
		return local;
	}
	
	/**
	 * Reads data from the UI and initializes the model for Found details.
	 * @return: Lost and found model with common  item plus found details.
	 */
	private LostAndFound createModelForSyncForFoundDetails(LostAndFound model) {
		LostAndFound local = model;
		
		EditText tvLocationFoundVal = (EditText) findViewById(R.id.tvLocationFoundVal);
		EditText tvFoundByType = (EditText) findViewById(R.id.tvFoundByTypeVal);
		EditText tvFoundByLastName = (EditText) findViewById(R.id.tvFoundByLastNameVal);
		EditText tvFoundByFirstName = (EditText) findViewById(R.id.tvFoundByFirstNameVal);
		EditText tvFoundByLocation = (EditText) findViewById(R.id.tvLFStorageLocationVal);
		EditText tvFoundByControlNumber = (EditText) findViewById(R.id.tvLFControlNumberVal);
		EditText tvFoundByDate = (EditText) findViewById(R.id.tvDateFoundVal);
		Switch swReportedFound = (Switch) findViewById(R.id.swReportedFound);
		
		local.setLocationFound(tvLocationFoundVal.getText().toString());
		local.setFoundByType(tvFoundByType.getText().toString());
		local.setFoundByLastName(tvFoundByLastName.getText().toString());
		local.setFoundByFirstName(tvFoundByFirstName.getText().toString());
		local.setStorageLocation(tvFoundByLocation.getText().toString());
		local.setControlNumber(tvFoundByControlNumber.getText().toString());
		// Same rule as the lost date: taken from the shared dateCalendar and sent as yyyy-MM-dd
		// regardless of what the text field shows.
		local.setDateFound(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateCalendar.getTime()));
		local.setReportedFound(swReportedFound.isChecked() ? "true" : "false" );
		
		return local;
	}	
	
	
	/**
	 * Called after the item was added; returns to the caller and requests a list reload.
	 */
	public void addSuccessful(NotificationData aNotificationData) {
		showHideProgress(false);
		Intent intent = new Intent();
		intent.putExtra("LF_OPERATION","LF_ADD_OPERATION");
		intent.putExtra(LF_RELOAD_LIST, "TRUE");
		// LF_RELOAD_LIST set to "TRUE" tells the caller to reload its list; LF_OPERATION marks
		// this result as an add.
		setResult(RESULT_OK,intent);
		finish();
	}

	/*
	 * Handles action bar button selection.
	 * Exits by the back button. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		// Returning false lets other handlers process items other than home.
		return false;
	}
		
}
