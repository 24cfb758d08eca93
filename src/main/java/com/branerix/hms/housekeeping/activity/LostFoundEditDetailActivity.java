/*
 * Lets a user edit one section of a lost-and-found record (item, lost, found, or
 * returned/discarded), picked by the title passed in the intent, which chooses the layout, the
 * list pickers, the populate method and the submit mapping. onCreate builds the controls and asks
 * LostFoundDataController for the record; refreshDetail later receives it in a NotificationData
 * and fills the section. List-of-values pickers run in LOVActivity and come back through
 * onActivityResult into updateFieldValue. Submitting copies the controls into the same
 * LostAndFound object and hands it to syncLostFoundWS, and updateSuccessful returns RESULT_OK and
 * closes. The fields lostAndFoundObj, itemTypeCode and dateCalendar are shared by these steps, and
 * lostAndFoundObj stays null until a record has arrived.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.branerix.hms.housekeeping.controller.LostFoundDataController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.model.Permission;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class LostFoundEditDetailActivity extends HMSBaseActivity {
	public static int LFEDITDETAIL_UPDATED_CODE = 8;

	/**
	 * Section title from the intent, compared case-insensitively with four string resources in
	 * onCreate, refreshDetail, setUpLOV and submitAction; it is set only when the intent has
	 * extras.
	 */
	public String sectionTitleForEdit = null;
	/**
	 * Record being edited. It is null until refreshDetail receives one, and submit mutates this
	 * same object in place rather than a copy.
	 */
	public LostAndFound lostAndFoundObj = null;
	/**
	 * Identifier sent to getLostFoundItemDetails to fetch the record.
	 */
	public String itemId = null;
	private Button btnSubmit = null;
	/**
	 * Code of the item type: the loaded record's, then the last one picked from the LOV. The item,
	 * lost and found sections write it into the model on submit, while the on-screen description
	 * is used only for display.
	 */
	private String itemTypeCode = "";
	/**
	 * One calendar shared by the section's date field: populate methods seed it from the stored
	 * date, the picker dialog writes into it, and the createModelForSync methods format it as
	 * yyyy-MM-dd when the field is not blank.
	 */
	private final Calendar dateCalendar = Calendar
			.getInstance(TimeZone.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is set up before any layout is inflated.
		super.onCreate(savedInstanceState);

		// get the title of the section
		Bundle b = getIntent().getExtras();

		if (b != null) {
			// The controller gets this activity as its observer so it has this screen to report
			// fetch and sync results to.
			mDataController = new LostFoundDataController();
			mDataController.observer = this;
			sectionTitleForEdit = b
					.getString("PARAM_LOSTFOUND_EDIT_TITLE");
			itemId = b.getString("PARAM_LOSTFOUND_SELECTED");

			// Exactly one of four layouts is inflated; a title matching none of them leaves no
			// layout, and the view lookups that follow depend on this choice.
			if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_item_details))) {
				setContentView(R.layout.lostfound_item_details_section);
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_lost_details))) {
				setContentView(R.layout.lostfound_lost_details_section);
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_found_details))) {
				setContentView(R.layout.lostfound_found_details_section);
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_returneddiscarded_details))) {
				setContentView(R.layout.lostfound_returned_discarded_details_section);
			}

			// The action bar shows the same title that chose the section.
			getActionBar().setTitle(sectionTitleForEdit);
		}

		// Controls are wired only after setContentView, since every lookup finds views in the
		// chosen layout; the fetch starts afterwards so its result has views to fill.
		setUpControls();
		GenericUtility.setActionBarProp(this, true);
		getLostFoundDetails();

	}

	/**
	 * get the lost and found details for item selected
	 */
	void getLostFoundDetails() {
		// fetch data from server
		showHideProgress(true);
		((LostFoundDataController) mDataController)
				.getLostFoundItemDetails(itemId);
	}

	/**
	 * populate the section with the fetched lost and found details
	 */
	public void refreshDetail(NotificationData notifData) {
		// Progress is hidden even when the notification carries no record.
		showHideProgress(false);
		// get the lost and found details
		if (notifData.userInfo.get("lfDetail") != null) {
			lostAndFoundObj = (LostAndFound) notifData.userInfo
					.get("lfDetail");
			// Seeding the code from the loaded record means a submit without a new item-type pick
			// sends the record's existing type.
			itemTypeCode = GenericUtility.blankIfNull(lostAndFoundObj.getItemType());

			// set the return status & item type desc based on codes
			HashMap<String, String> codesVsDesc = Utility.getSession()
					.getCodesVsDescriptionMap();
			lostAndFoundObj.setReturnStatusDesc(codesVsDesc
					.get(lostAndFoundObj.getReturnStatus()));
			lostAndFoundObj.setItemTypeDesc(codesVsDesc.get(lostAndFoundObj
					.getItemType()));

			// The same title test as in onCreate picks the populate method that matches the
			// inflated layout.
			if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_item_details))) {
				populateItemDetails();
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_lost_details))) {
				populateLostDetails();
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_found_details))) {
				populateFoundDetails();
			} else if (sectionTitleForEdit
					.equalsIgnoreCase(getResources().getString(R.string.str_returneddiscarded_details))) {
				populateReturnedDiscardedDetails();
			}
		}
	}

	/**
	 * initialize UI elements
	 */
	void setUpControls() {
		// Update permission for the screen code OSLFND decides whether the submit button is
		// enabled.
		Permission perm = new Permission();
		Boolean isEnabled = perm.getScreenPermissionUpdate("OSLFND");

		// scrollview touch
		findViewById(R.id.svEditLostFoundDetailsEditView).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						return false;
					}
				});

		// Labels are marked, pickers attached and list handlers set before the record arrives; the
		// handlers only read the record when tapped.
		setUpRequiredTextLabels();
		setUpDatePickers();
		setUpLOV();

		// submit click handler
		btnSubmit = (Button) findViewById(R.id.tvLFSubmitButton);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitAction();
			}
		});

    	// Without update permission the button cannot be pressed, and below it is tinted gray so
    	// it looks disabled.
    	btnSubmit.setEnabled(isEnabled);

		if(!isEnabled) {
			btnSubmit.setBackgroundColor(getResources().getColor(R.color.inforGray9));
		}
	}

	/**
	 * The keyboard is closed through the focused view's window token, so nothing happens when no
	 * view has focus or the token is null.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = LostFoundEditDetailActivity.this.getCurrentFocus();
		if (view != null) {
			IBinder binder = view.getWindowToken();
			if (binder != null) {
				inputManager.hideSoftInputFromWindow(binder, 0);
			}
		}
	}

	/**
	 * Set up text for required fields
	 */
	private void setUpRequiredTextLabels() {
		// label
		TextView tvLabel = null;
		// Item name and item description labels get the red required marker.
		tvLabel = (TextView) findViewById(R.id.tvItemName);
		setRequiredFieldsLabel(tvLabel);
		tvLabel = (TextView) findViewById(R.id.tvItemDesc);
		setRequiredFieldsLabel(tvLabel);
	}

	/**
	 * set up date picker
	 */
	private void setUpDatePickers() {
		final EditText etDateReturned = (EditText) findViewById(R.id.tvLFDateReturnedVal);
		final EditText etDateLost = (EditText) findViewById(R.id.tvDateLostVal);
		final EditText etDateFound = (EditText) findViewById(R.id.tvDateFoundVal);

		// Only the first of the three date fields found in the loaded layout gets a picker, and it
		// is tied to the shared dateCalendar.
		if (etDateReturned != null) {
			configureDatePicker(etDateReturned, dateCalendar);
		} else if (etDateLost != null) {
			configureDatePicker(etDateLost, dateCalendar);
		} else if (etDateFound != null) {
			configureDatePicker(etDateFound, dateCalendar);
		}
	}

	/**
	 * set up LOV handlers
	 */
	private void setUpLOV() {
		// Item details opens two pickers, confirmation number and item type, from tappable row
		// groups.
		if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_item_details))) {
			// confirmation no.
			LinearLayout layout = (LinearLayout) findViewById(R.id.llConfirmationRowGroup);
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					showConfirmationLOV();
				}
			};
			layout.setOnClickListener(listener);

			// item type
			layout = (LinearLayout) findViewById(R.id.llItemTypeRowGroup);
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					showItemTypeLOV();
				}
			};
			layout.setOnClickListener(listener);
		}

		// Found and lost sections attach the item-type picker to a different row id than item
		// details, but all three write their pick to tvLFItemTypeVal.
		if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_found_details))) {
			// item type
			LinearLayout layout = (LinearLayout) findViewById(R.id.llItemTypeDetailsRow);
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					showItemTypeLOV();
				}
			};
			layout.setOnClickListener(listener);
		}

		if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_lost_details))) {
			// item type
			LinearLayout layout = (LinearLayout) findViewById(R.id.llItemTypeDetailsRow);
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					showItemTypeLOV();
				}
			};
			layout.setOnClickListener(listener);
		}

		// Returned/discarded opens pickers for return status, state/province, zip/postal and
		// country.
		if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_returneddiscarded_details))) {
			// return status
			LinearLayout layout = (LinearLayout) findViewById(R.id.llReturnStatusRowGroup);
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					showReturnStatusLOV();
				}
			};
			layout.setOnClickListener(listener);

			// state province
			layout = (LinearLayout) findViewById(R.id.llStateProvinceRowGroup);
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					showStateLOV();
				}
			};
			layout.setOnClickListener(listener);

			// zip
			layout = (LinearLayout) findViewById(R.id.llZipPostalRowGroup);
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					showZipLOV();
				}
			};
			layout.setOnClickListener(listener);

			// country
			layout = (LinearLayout) findViewById(R.id.llCountryRowGroup);
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					showCountryLOV();
				}
			};
			layout.setOnClickListener(listener);
		}
	}

	/**
	 * Attaches a click handler to the date field that opens a DatePickerDialog on the calendar's
	 * current date and writes the chosen day back to both calendar and field.
	 */
	private void configureDatePicker(final TextView label, final Calendar calendar) {
		label.setOnClickListener(new View.OnClickListener() {

			// Holds a reference to the caller's calendar, not a copy, so picks land in the field
			// the submit methods read.
			final Calendar aCalendar = calendar;

			@Override
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year,
							int monthofYear, int dayofMonth) {
						// The picker's month is zero-based like Calendar.MONTH, so it is stored
						// unchanged; the time of day in the calendar is not touched.
						aCalendar.set(Calendar.YEAR, year);
						aCalendar.set(Calendar.MONTH, monthofYear);
						aCalendar.set(Calendar.DAY_OF_MONTH, dayofMonth);
						// The field shows the date through formatDateDefault, while submit formats
						// the calendar itself, so the displayed text is only checked for
						// blankness.
						label.setText(GenericUtility
								.formatDateDefault(aCalendar.getTime()));
					}
				};

				DatePickerDialog dp = new DatePickerDialog(
						LostFoundEditDetailActivity.this, dateListener, aCalendar
								.get(Calendar.YEAR), aCalendar
								.get(Calendar.MONTH), aCalendar
								.get(Calendar.DAY_OF_MONTH));
				// Clear empties the field and resets the calendar to now; because submit looks at
				// the empty text, a cleared field sends an empty date.
				dp.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								label.setText("");
								aCalendar.setTime(Calendar.getInstance(
										TimeZone.getDefault()).getTime());
							}
						});

				dp.show();
			}
		});
	}

	/**
	 * Utility function for marking required field
	 * 
	 * @param label
	 */
	private void setRequiredFieldsLabel(final TextView label) {
		// Appends " *" and colors only the final character, so for a label "Name" the text becomes
		// "Name *" (length 6) with the red span covering index 5 to 6.
		String origText = label.getText().toString();

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(origText);
		ssb.append(" *");
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the asterisk from
		// taking the red color.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.inforRed1)), ssb.length() - 1, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		label.setText(ssb);
	}

	/**
	 * Scroll view to top
	 */
	private void scrollToTop() {

		// Existing focus is cleared before scrolling so a focused child does not hold the scroll
		// position.
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}
		final ScrollView mainWOScrollView = (ScrollView) findViewById(R.id.svEditLostFoundDetailsEditView);
		// Posting runs the scroll on the view's message queue after pending layout work.
		mainWOScrollView.post(new Runnable() {
			@Override
			public void run() {
				mainWOScrollView.smoothScrollTo(0, 0);
			}
		});
	}

	/**
	 * Focus on the supplied label
	 */
	private void focusOnLabel(final TextView labelToFocus) {
		// set focus on label
		labelToFocus.setFocusable(true);
		// A plain label is not focusable by default, so it is made focusable in both modes before
		// requestFocus can take effect.
		labelToFocus.setFocusableInTouchMode(true);

		// Any current focus is dropped first so the request moves focus onto the label.
		View view = getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
		labelToFocus.requestFocus();

	}

	/**
	 * Start the LOV activity based on LOV data
	 * 
	 * @param lovData
	 */
	private void showLOVActivity(LOVData lovData) {
		// The LOV data is passed to LOVActivity through the session rather than intent extras; the
		// pick comes back to onActivityResult under LOV_REQUEST_CODE.
		Utility.getSession().setLovData(lovData);

		Intent lovIntent = new Intent(this, LOVActivity.class);
		// CLEAR_TOP removes any LOVActivity already above this screen instead of stacking another
		// one.
		lovIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(lovIntent, LOVActivity.LOV_REQUEST_CODE);
	}

	/**
	 * Passes the field's current text and the record's room; this reads lostAndFoundObj, so it
	 * needs a loaded record.
	 */
	private void showConfirmationLOV() {
		TextView tv = (TextView) findViewById(R.id.tvLFConfirmationVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("Confirmation Number", tv.getText()
						.toString(), lostAndFoundObj.getRoom(), ""));
	}

	private void showItemTypeLOV() {
		TextView tv = (TextView) findViewById(R.id.tvLFItemTypeVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("Item Type", tv.getText().toString(), "", ""));
	}

	private void showReturnStatusLOV() {
		TextView tv = (TextView) findViewById(R.id.tvReturnStatusVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("Return Status", tv.getText().toString(), "",
						""));
	}

	/**
	 * Passes the record's country code, which a Country pick in updateFieldValue updates first.
	 */
	private void showStateLOV() {
		TextView tv = (TextView) findViewById(R.id.tvStateProvinceVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("State/Province", tv.getText().toString(),
						lostAndFoundObj.getCountry(), ""));

	}

	/**
	 * Passes the record's state code and country code, both of which State/Province and Country
	 * picks update, so later zip lists follow earlier picks.
	 */
	private void showZipLOV() {
		TextView tv = (TextView) findViewById(R.id.tvZipPostalVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("Zip/Postal", tv.getText().toString(),
						lostAndFoundObj.getStateProvinceCode(),
						lostAndFoundObj.getCountry()));
	}

	private void showCountryLOV() {
		TextView tv = (TextView) findViewById(R.id.tvCountryVal);
		showLOVActivity(((LostFoundDataController) mDataController)
				.getLOVDataSource("Country", tv.getText().toString(), "", ""));
	}

	private void updateConfirmationLOV(String value) {
		TextView tv = (TextView) findViewById(R.id.tvLFConfirmationVal);
		tv.setText(value);
	}

	/**
	 * Shows the description while keeping the code apart, because submit writes itemTypeCode into
	 * the model, not the displayed text.
	 */
	private void updateItemTypeLOV(String description, String code) {
		TextView tv = (TextView) findViewById(R.id.tvLFItemTypeVal);
		tv.setText(description);
		itemTypeCode = code;
	}

	private void updateReturnStatusLOV(String value) {
		TextView tv = (TextView) findViewById(R.id.tvReturnStatusVal);
		tv.setText(value);
	}

	private void updateStateLOV(String value) {
		TextView tv = (TextView) findViewById(R.id.tvStateProvinceVal);
		tv.setText(value);
	}

	private void updateZipLOV(String value) {
		TextView tv = (TextView) findViewById(R.id.tvZipPostalVal);
		tv.setText(value);
	}

	private void updateCountryLOV(String value) {
		TextView tv = (TextView) findViewById(R.id.tvCountryVal);
		tv.setText(value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only LOV results are handled; LOV_DATA names which list was shown and LOV_RESULT carries
		// the pick, read by updateFieldValue as description at index 0 and code at index 1.
		if (requestCode == LOVActivity.LOV_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String lovName = intent.getStringExtra("LOV_DATA");
				String sLOVData[] = intent.getStringArrayExtra("LOV_RESULT");
				updateFieldValue(lovName, sLOVData);
			} else {
				// A cancelled or failed pick is only logged and the field keeps its value.
				Logger.log("LOV Result", "NOT OK");
			}
		}
	}

	/**
	 * Utility function for updating field's value based on LOV selected
	 * 
	 * @param lovName
	 * @param sLOVData
	 */
	private void updateFieldValue(final String lovName, final String[] sLOVData) {
		// Routes the pick by list name; names that match no branch change nothing.
		if ("Confirmation Number".equals(lovName)) {
			// Confirmation and zip keep only the displayed text, which the submit methods read
			// back from the field.
			updateConfirmationLOV(sLOVData[0]);
		} else if ("Return Status".equals(lovName)) {
			updateReturnStatusLOV(sLOVData[0]);
			// Return status description and code go straight into the record; submit does not read
			// the return-status field, so this is the only path that changes them.
			lostAndFoundObj.setReturnStatusDesc(sLOVData[0]);
			lostAndFoundObj.setReturnStatus(sLOVData[1]);
		} else if ("Zip/Postal".equals(lovName)) {
			updateZipLOV(sLOVData[0]);
		} else if ("State/Province".equals(lovName)) {
			updateStateLOV(sLOVData[0]);
			// State name and code are stored; the returned/discarded submit also rewrites the name
			// from the field text.
			lostAndFoundObj.setStateProvince(sLOVData[0]);
			lostAndFoundObj.setStateProvinceCode(sLOVData[1]);
		} else if ("Country".equals(lovName)) {
			updateCountryLOV(sLOVData[0]);
			// Country code is stored only here, since submit does not read the country field.
			lostAndFoundObj.setCountryDesc(sLOVData[0]);
			lostAndFoundObj.setCountry(sLOVData[1]);
		} else if ("Item Type".equals(lovName)) {
			// Item type updates both the field and itemTypeCode.
			updateItemTypeLOV(sLOVData[0], sLOVData[1]);
		}
	}

	/**
	 * populate item details section
	 */
	void populateItemDetails() {
		// get reference of views
		TextView tvConfirmationVal = (TextView) findViewById(R.id.tvLFConfirmationVal);
		// Room is a plain TextView, so it is shown but only edited indirectly; submit still copies
		// its text back.
		TextView tvRoom = (TextView) findViewById(R.id.tvRoomVal);
		TextView tvItemType = (TextView) findViewById(R.id.tvLFItemTypeVal);
		EditText tvItemnameVal = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDescVal = (EditText) findViewById(R.id.tvItemDescVal);
		EditText etNoteVal = (EditText) findViewById(R.id.etLFNoteVal);
		EditText tvContactLasnameVal = (EditText) findViewById(R.id.tvContactLastNameVal);
		EditText tvContactFirstNameVal = (EditText) findViewById(R.id.tvContactFirstNameVal);
		EditText tvPhoneNumberVal = (EditText) findViewById(R.id.tvLFPhoneNumberVal);
		EditText tvEmailAddressVal = (EditText) findViewById(R.id.tvLFEmailAddressVal);

		// set values
		tvConfirmationVal.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getPmsConfirmationNumber()));
		// The description, not the code, is displayed; the code lives in itemTypeCode.
		tvItemType.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemTypeDesc()));
		tvRoom.setText(GenericUtility.blankIfNull(lostAndFoundObj.getRoom()));
		tvItemnameVal.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemName()));
		tvItemDescVal.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemDesc()));
		etNoteVal
				.setText(GenericUtility.blankIfNull(lostAndFoundObj.getNotes()));
		tvContactLasnameVal.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getContactLastName()));
		tvContactFirstNameVal.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getContactFirstName()));
		tvPhoneNumberVal.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getPhoneNumber()));
		tvEmailAddressVal.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getEmailAddress()));

		// After filling, focus moves to the item-name label.
		TextView labelToFocus = (TextView) findViewById(R.id.tvItemName);
		focusOnLabel(labelToFocus);
	}

	/**
	 * populate lost details section
	 */
	void populateLostDetails() {
		// get reference of controls
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);
		TextView tvItemType = (TextView) findViewById(R.id.tvLFItemTypeVal);
		EditText etLocationLost = (EditText) findViewById(R.id.tvLocationLostVal);
		EditText etLostByLastName = (EditText) findViewById(R.id.tvLostByLastNameVal);
		EditText etLostByFirstName = (EditText) findViewById(R.id.tvLostByFirstNameVal);
		EditText etReportedLostByFirstName = (EditText) findViewById(R.id.tvLFReportedLostByFirstNameVal);
		EditText etReportedLostByLastName = (EditText) findViewById(R.id.tvLFReportedLostByLastNameVal);
		EditText etDateLost = (EditText) findViewById(R.id.tvDateLostVal);
		Switch swReportedLost = (Switch) findViewById(R.id.swReportedLost);

		// set values
		tvItemName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemName()));
		tvItemDesc.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemDesc()));
		tvItemType.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemTypeDesc()));
		etLocationLost.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getLocationLost()));
		etLostByLastName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getLostByLastName()));
		etLostByFirstName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getLostByFirstName()));
		etReportedLostByFirstName.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getRepLostByFirstName()));
		etReportedLostByLastName.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getRepLostByLastName()));
		// A non-blank stored date is parsed into dateCalendar so the picker opens on it and an
		// untouched field resubmits the same day; a blank one leaves the calendar at its current
		// value and the field empty.
		if (!GenericUtility.isStringBlank(lostAndFoundObj.getDateLost())) {
			Date startDate = GenericUtility.ISODateStringToDate(
					lostAndFoundObj.getDateLost(), "DATE");
			dateCalendar.setTime(startDate);
			etDateLost.setText(GenericUtility.ISODateStringToLocalString(
					lostAndFoundObj.getDateLost(), "DATE"));
		} else {
			etDateLost.setText("");
		}
		// The switch is on only for the exact string "true"; null, blank or any other value leaves
		// it off.
		swReportedLost.setChecked(GenericUtility.blankIfNull(
				lostAndFoundObj.getReportedLost()).equals("true"));

		TextView labelToFocus = (TextView) findViewById(R.id.tvItemName);
		focusOnLabel(labelToFocus);
	}

	/**
	 * populate found details section
	 */
	void populateFoundDetails() {
		// get reference of controls
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);
		TextView tvItemType = (TextView) findViewById(R.id.tvLFItemTypeVal);
		EditText tvFoundLocation = (EditText) findViewById(R.id.tvLocationFoundVal);
		EditText tvFoundByType = (EditText) findViewById(R.id.tvFoundByTypeVal);
		EditText tvFoundByLastName = (EditText) findViewById(R.id.tvFoundByLastNameVal);
		EditText tvFoundByFirstName = (EditText) findViewById(R.id.tvFoundByFirstNameVal);
		EditText tvStorageLocation = (EditText) findViewById(R.id.tvLFStorageLocationVal);
		EditText tvControlNumber = (EditText) findViewById(R.id.tvLFControlNumberVal);
		EditText tvDateFound = (EditText) findViewById(R.id.tvDateFoundVal);
		Switch swReportedFound = (Switch) findViewById(R.id.swReportedFound);

		// set the values
		tvItemName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemName()));
		tvItemDesc.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemDesc()));
		tvItemType.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemTypeDesc()));
		tvFoundLocation.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getLocationFound()));
		tvFoundByType.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getFoundByType()));
		tvFoundByLastName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getFoundByLastName()));
		tvFoundByFirstName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getFoundByFirstName()));
		tvStorageLocation.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getStorageLocation()));
		tvControlNumber.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getControlNumber()));
		// Same date seeding as the lost section, using the found date.
		if (!GenericUtility.isStringBlank(lostAndFoundObj.getDateFound())) {
			Date startDate = GenericUtility.ISODateStringToDate(
					lostAndFoundObj.getDateFound(), "DATE");
			dateCalendar.setTime(startDate);
			tvDateFound.setText(GenericUtility.ISODateStringToLocalString(
					lostAndFoundObj.getDateFound(), "DATE"));
		} else {
			tvDateFound.setText("");
		}
		// Reported-found is on only for the exact string "true".
		swReportedFound.setChecked(GenericUtility.blankIfNull(
				lostAndFoundObj.getReportedFound()).equals("true"));

		TextView labelToFocus = (TextView) findViewById(R.id.tvItemName);
		focusOnLabel(labelToFocus);
	}

	/**
	 * populate returned discarded section
	 */
	void populateReturnedDiscardedDetails() {
		// get reference of controls
		TextView tvReturnStatus = (TextView) findViewById(R.id.tvReturnStatusVal);
		TextView tvState = (TextView) findViewById(R.id.tvStateProvinceVal);
		TextView tvZip = (TextView) findViewById(R.id.tvZipPostalVal);
		TextView tvCountry = (TextView) findViewById(R.id.tvCountryVal);
		EditText tvDateReturned = (EditText) findViewById(R.id.tvLFDateReturnedVal);
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);
		EditText etReturnInformation = (EditText) findViewById(R.id.tvReturnInformationVal);
		EditText tvReturnContactLastName = (EditText) findViewById(R.id.tvReturnContactLastNameVal);
		EditText tvReturnContactFirstName = (EditText) findViewById(R.id.tvReturnContactFirstNameVal);
		EditText etReturnAddress = (EditText) findViewById(R.id.etLFReturnAddressVal);
		EditText tvCity = (EditText) findViewById(R.id.tvLFCityVal);

		// set values
		tvReturnStatus.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getReturnStatusDesc()));
		tvState.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getStateProvince()));
		tvZip.setText(GenericUtility.blankIfNull(lostAndFoundObj.getZip()));
		tvCountry.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getCountryDesc()));
		tvItemName.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemName()));
		tvItemDesc.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getItemDesc()));
		etReturnInformation.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getReturnInformation()));
		tvReturnContactLastName.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getReturnConLastName()));
		tvReturnContactFirstName.setText(GenericUtility
				.blankIfNull(lostAndFoundObj.getReturnConFirstName()));
		etReturnAddress.setText(GenericUtility.blankIfNull(lostAndFoundObj
				.getReturnAddress()));
		tvCity.setText(GenericUtility.blankIfNull(lostAndFoundObj.getCity()));
		// The returned date seeds dateCalendar the same way as the lost and found dates.
		if (!GenericUtility.isStringBlank(lostAndFoundObj.getDateReturned())) {
			Date startDate = GenericUtility.ISODateStringToDate(
					lostAndFoundObj.getDateReturned(), "DATE");
			dateCalendar.setTime(startDate);
			tvDateReturned
					.setText(GenericUtility.ISODateStringToLocalString(
							lostAndFoundObj.getDateReturned(),
							"DATE"));
		} else {
			tvDateReturned.setText("");
		}

		TextView labelToFocus = (TextView) findViewById(R.id.tvItemName);
		focusOnLabel(labelToFocus);
	}

	/**
	 * submit the edited section to the server
	 */
	void submitAction() {
		// Progress stays on until updateSuccessful hides it.
		showHideProgress(true);
		// Returns the same object as lostAndFoundObj, so the defaults and the section's edits
		// change the activity's record even before the sync answers; it needs a record to be
		// loaded.
		LostAndFound lostAndFoundObjForSync = populateDefaultValuesForNull(lostAndFoundObj);

		// fill the model from the section's controls
		if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_item_details))) {
			lostAndFoundObjForSync = (LostAndFound) createModelForSyncForItemDetails(lostAndFoundObjForSync);
		} else if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_lost_details))) {
			lostAndFoundObjForSync = (LostAndFound) createModelForSyncForLostDetails(lostAndFoundObjForSync);
		} else if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_found_details))) {
			lostAndFoundObjForSync = (LostAndFound) createModelForSyncForFoundDetails(lostAndFoundObjForSync);
		} else if (sectionTitleForEdit
				.equalsIgnoreCase(getResources().getString(R.string.str_returneddiscarded_details))) {
			lostAndFoundObjForSync = (LostAndFound) createModelForSyncForReturnDiscardDetails(lostAndFoundObjForSync);
		}

		// call API
		((LostFoundDataController) mDataController)
				.syncLostFoundWS(lostAndFoundObjForSync);

	}

	/**
	 * Replaces each null field in the list with an empty string, except property, which falls back
	 * to the logged-in property; fields that already hold a value, even blank, are kept.
	 */
	private LostAndFound populateDefaultValuesForNull(LostAndFound obj) {
		if (obj.getItemId() == null) {
			obj.setItemId("");
		}

		if (obj.getProperty() == null) {
			obj.setProperty(Utility.getSession().getLoginDetails().getProperty());
		}

		if (obj.getItemName() == null) {
			obj.setItemName("");
		}

		if (obj.getItemDesc() == null) {
			obj.setItemDesc("");
		}

		if (obj.getNotes() == null) {
			obj.setNotes("");
		}

		if (obj.getContactLastName() == null) {
			obj.setContactLastName("");
		}

		if (obj.getContactFirstName() == null) {
			obj.setContactFirstName("");
		}

		if (obj.getPmsConfirmationNumber() == null) {
			obj.setPmsConfirmationNumber("");
		}

		if (obj.getRoom() == null) {
			obj.setRoom("");
		}

		if (obj.getPhoneNumber() == null) {
			obj.setPhoneNumber("");
		}

		if (obj.getEmailAddress() == null) {
			obj.setEmailAddress("");
		}

		if (obj.getReportedLost() == null) {
			obj.setReportedLost("");
		}

		if (obj.getDateLost() == null) {
			obj.setDateLost("");
		}

		if (obj.getLocationLost() == null) {
			obj.setLocationLost("");
		}

		if (obj.getLostByLastName() == null) {
			obj.setLostByLastName("");
		}

		if (obj.getLostByFirstName() == null) {
			obj.setLostByFirstName("");
		}

		if (obj.getRepLostByLastName() == null) {
			obj.setRepLostByLastName("");
		}

		if (obj.getRepLostByFirstName() == null) {
			obj.setRepLostByFirstName("");
		}

		if (obj.getReportedFound() == null) {
			obj.setReportedFound("");
		}

		if (obj.getDateFound() == null) {
			obj.setDateFound("");
		}

		if (obj.getLocationFound() == null) {
			obj.setLocationFound("");
		}

		if (obj.getFoundByType() == null) {
			obj.setFoundByType("");
		}

		if (obj.getFoundByLastName() == null) {
			obj.setFoundByLastName("");
		}

		if (obj.getFoundByFirstName() == null) {
			obj.setFoundByFirstName("");
		}

		if (obj.getStorageLocation() == null) {
			obj.setStorageLocation("");
		}

		if (obj.getControlNumber() == null) {
			obj.setControlNumber("");
		}

		if (obj.getReturnStatus() == null) {
			obj.setReturnStatus("");
		}

		if (obj.getReturnStatusDesc() == null) {
			obj.setReturnStatusDesc("");
		}

		if (obj.getDateReturned() == null) {
			obj.setDateReturned("");
		}

		if (obj.getReturnInformation() == null) {
			obj.setReturnInformation("");
		}

		// Discard location is not edited on any section here, yet it is still defaulted so it is
		// never null.
		if (obj.getDiscardLocation() == null) {
			obj.setDiscardLocation("");
		}

		if (obj.getReturnConLastName() == null) {
			obj.setReturnConLastName("");
		}

		if (obj.getReturnConFirstName() == null) {
			obj.setReturnConFirstName("");
		}

		if (obj.getReturnAddress() == null) {
			obj.setReturnAddress("");
		}

		if (obj.getCity() == null) {
			obj.setCity("");
		}

		if (obj.getStateProvince() == null) {
			obj.setStateProvince("");
		}

		if (obj.getStateProvinceCode() == null) {
			obj.setStateProvinceCode("");
		}

		if (obj.getZip() == null) {
			obj.setZip("");
		}

		if (obj.getCountry() == null) {
			obj.setCountry("");
		}

		if (obj.getCountryDesc() == null) {
			obj.setCountryDesc("");
		}

		// Update count is left as received when present and only blanked when null.
		if (obj.getUpdateCount() == null) {
			obj.setUpdateCount("");
		}

		return obj;
	}

	/**
	 * populate model for sync for item details
	 */
	private LostAndFound createModelForSyncForItemDetails(LostAndFound obj) {
		// get reference of controls
		TextView tvConfirmationVal = (TextView) findViewById(R.id.tvLFConfirmationVal);
		TextView tvRoom = (TextView) findViewById(R.id.tvRoomVal);
		EditText tvItemname = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);
		EditText etNote = (EditText) findViewById(R.id.etLFNoteVal);
		EditText tvContactLastName = (EditText) findViewById(R.id.tvContactLastNameVal);
		EditText tvContactfirstName = (EditText) findViewById(R.id.tvContactFirstNameVal);
		EditText tvPhoneNumber = (EditText) findViewById(R.id.tvLFPhoneNumberVal);
		EditText tvEmailAddress = (EditText) findViewById(R.id.tvLFEmailAddressVal);

		// Every field is taken from its control's text, with the confirmation number as whatever
		// the last pick or load left in the field.
		obj.setPmsConfirmationNumber(tvConfirmationVal.getText().toString());
		obj.setRoom(tvRoom.getText().toString());
		obj.setItemName(tvItemname.getText().toString());
		obj.setItemDesc(tvItemDesc.getText().toString());
		// Item type comes from itemTypeCode, so the shown description never reaches the model.
		obj.setItemType(itemTypeCode);
		obj.setNotes(etNote.getText().toString());
		obj.setContactLastName(tvContactLastName.getText().toString());
		obj.setContactFirstName(tvContactfirstName.getText().toString());
		obj.setPhoneNumber(tvPhoneNumber.getText().toString());
		obj.setEmailAddress(tvEmailAddress.getText().toString());

		return obj;
	}

	/**
	 * populate model for sync for lost details
	 */
	private LostAndFound createModelForSyncForLostDetails(LostAndFound obj) {
		// get reference of controls
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);
		EditText etLocationLost = (EditText) findViewById(R.id.tvLocationLostVal);
		EditText etLostByLastName = (EditText) findViewById(R.id.tvLostByLastNameVal);
		EditText etLostByFirstName = (EditText) findViewById(R.id.tvLostByFirstNameVal);
		EditText etReportedLostByFirstName = (EditText) findViewById(R.id.tvLFReportedLostByFirstNameVal);
		EditText etReportedLostByLastName = (EditText) findViewById(R.id.tvLFReportedLostByLastNameVal);

		EditText etDateLost = (EditText) findViewById(R.id.tvDateLostVal);
		Switch swReportedLost = (Switch) findViewById(R.id.swReportedLost);

		obj.setItemName(tvItemName.getText().toString());
		obj.setItemDesc(tvItemDesc.getText().toString());
		// Item type again comes from the tracked code rather than the displayed description.
		obj.setItemType(itemTypeCode);
		obj.setLocationLost(etLocationLost.getText().toString());
		obj.setLostByLastName(etLostByLastName.getText().toString());
		obj.setLostByFirstName(etLostByFirstName.getText().toString());
		obj.setRepLostByFirstName(etReportedLostByFirstName.getText()
				.toString());
		obj.setRepLostByLastName(etReportedLostByLastName.getText().toString());
		// A blank text field sends an empty date; otherwise the date is taken from dateCalendar.
		obj.setDateLost(GenericUtility.isStringBlank(etDateLost.getText().toString()) ? ""
				: new SimpleDateFormat("yyyy-MM-dd",
				Locale.US).format(dateCalendar.getTime()));
		obj.setReportedLost(swReportedLost.isChecked() ? "true" : "false"); // update
																			// depending
																			// on
																			// checked
																			// state

		return obj;
	}

	/**
	 * populate model for sync for found details
	 */
	private LostAndFound createModelForSyncForFoundDetails(LostAndFound obj) {
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);

		EditText etLocationFound = (EditText) findViewById(R.id.tvLocationFoundVal);
		EditText etFoundByType = (EditText) findViewById(R.id.tvFoundByTypeVal);
		EditText etFoundByLastName = (EditText) findViewById(R.id.tvFoundByLastNameVal);
		EditText etFoundByFirstName = (EditText) findViewById(R.id.tvFoundByFirstNameVal);
		EditText etStorageLocation = (EditText) findViewById(R.id.tvLFStorageLocationVal);
		EditText etControlNumber = (EditText) findViewById(R.id.tvLFControlNumberVal);

		EditText etDateFound = (EditText) findViewById(R.id.tvDateFoundVal);
		Switch swReportedFound = (Switch) findViewById(R.id.swReportedFound);

		obj.setItemName(tvItemName.getText().toString());
		obj.setItemDesc(tvItemDesc.getText().toString());
		// Found details write the item type from itemTypeCode like the item and lost sections.
		obj.setItemType(itemTypeCode);
		obj.setLocationFound(etLocationFound.getText().toString());
		obj.setFoundByType(etFoundByType.getText().toString());
		obj.setFoundByLastName(etFoundByLastName.getText().toString());
		obj.setFoundByFirstName(etFoundByFirstName.getText().toString());
		obj.setStorageLocation(etStorageLocation.getText().toString());
		obj.setControlNumber(etControlNumber.getText().toString());

		// Same rule as the lost date: blank field sends an empty date, else dateCalendar is used.
		obj.setDateFound(GenericUtility.isStringBlank(etDateFound.getText().toString()) ? ""
				: new SimpleDateFormat("yyyy-MM-dd",
				Locale.US).format(dateCalendar.getTime()));
		obj.setReportedFound(swReportedFound.isChecked() ? "true" : "false"); // update
																				// depending
																				// on
																				// checked
																				// state

		return obj;
	}

	/**
	 * populate model for sync for return discard details
	 */
	private LostAndFound createModelForSyncForReturnDiscardDetails(
			LostAndFound obj) {
		// get reference of controls
		TextView tvState = (TextView) findViewById(R.id.tvStateProvinceVal);
		TextView tvZip = (TextView) findViewById(R.id.tvZipPostalVal);
		TextView tvCountry = (TextView) findViewById(R.id.tvCountryVal);

		EditText tvDateReturned = (EditText) findViewById(R.id.tvLFDateReturnedVal);
		EditText tvItemName = (EditText) findViewById(R.id.tvItemNameVal);
		EditText tvItemDesc = (EditText) findViewById(R.id.tvItemDescVal);

		EditText etReturnInformation = (EditText) findViewById(R.id.tvReturnInformationVal);
		EditText tvReturnContactLastName = (EditText) findViewById(R.id.tvReturnContactLastNameVal);
		EditText tvReturnContactFirstName = (EditText) findViewById(R.id.tvReturnContactFirstNameVal);
		EditText etReturnAddress = (EditText) findViewById(R.id.etLFReturnAddressVal);
		EditText tvCity = (EditText) findViewById(R.id.tvLFCityVal);

		// State name and zip are read from the field text; country and return status are not read
		// here and keep what load or updateFieldValue put in the record.
		obj.setStateProvince(tvState.getText().toString());
		obj.setZip(tvZip.getText().toString());
		// Blank returned-date text sends an empty date, otherwise dateCalendar is formatted as
		// yyyy-MM-dd in a fixed US locale.
		obj.setDateReturned(GenericUtility.isStringBlank(tvDateReturned.getText().toString()) ? ""
				: new SimpleDateFormat(
				"yyyy-MM-dd", Locale.US)
				.format(dateCalendar.getTime()));
		// Item type is not set by this section, so the record's existing type is sent.
		obj.setItemName(tvItemName.getText().toString());
		obj.setItemDesc(tvItemDesc.getText().toString());
		obj.setReturnInformation(etReturnInformation.getText().toString());
		obj.setReturnConLastName(tvReturnContactLastName.getText().toString());
		obj.setReturnConFirstName(tvReturnContactFirstName.getText().toString());
		obj.setReturnAddress(etReturnAddress.getText().toString());
		obj.setCity(tvCity.getText().toString());

		return obj;
	}

	/**
	 * update lost and found list success
	 */
	public void updateSuccessful(NotificationData notifData) {
		showHideProgress(false);

		Intent lfIntent = new Intent();
		// The extra LF_OPERATION with LF_UPDATE_OPERATION tells the caller that an update
		// finished, alongside RESULT_OK.
		lfIntent.putExtra("LF_OPERATION", "LF_UPDATE_OPERATION");
		setResult(RESULT_OK, lfIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the screen without setting a result, so the caller gets the
			// default cancelled result.
			finish();
			return true;
		}

		// Other menu items are not handled here.
		return false;
	}
}
