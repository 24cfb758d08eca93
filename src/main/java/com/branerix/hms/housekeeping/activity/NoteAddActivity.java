/*
 * Lets the user write a new guest note, pick its category and submit it through a NoteController,
 * then returns a reload signal to the screen that opened it. The reservation stay id comes in as
 * an intent extra and is stamped onto the note. The note also gets the logged-in property code and
 * fixed source and flag values. The category is picked in LOVActivity: the picker's input is put
 * in the session, and the chosen text and code come back through onActivityResult. The activity
 * registers itself as the controller's observer, and addSuccessful closes the screen with
 * RESULT_OK. Leaving with input present opens a dialog to save, discard or keep editing.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.controller.NoteController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.Note;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

public class NoteAddActivity extends HMSBaseActivity {
	/**
	 * Category code from the picker; stays empty until a pick returns and is sent as it stands on
	 * submit.
	 */
	private String noteCategoryCode = "";
	private TextView tvLFCategoryVal;
	/**
	 * Stays the empty string when the intent has no extras; Bundle.getString gives null if extras
	 * exist without this key.
	 */
	private String mReservationStayId = "";
	private Button btnSubmitNotes;
	/**
	 * Request code under which the list screen starts this activity.
	 */
	public static int NOTE_ADD_UPDATED_CODE = 119;
	/**
	 * Extra key set to "TRUE" on a successful add; the list screen reloads when it sees it.
	 */
	public static String NOTE_RELOAD_LIST = "NOTE_RELOAD_LIST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_add);
		GenericUtility.setActionBarProp(this, true);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mReservationStayId = extras.getString("PARAM_RESERVATIONSELECTED");

		}
		setUpControls();
		mDataController = new NoteController();
		// Registers this activity as the controller's observer, so controller results can reach
		// the public callback methods below.
		mDataController.observer = this;
	}

	/**
	 * Only the Up button is handled. With input present it shows the dialog and returns false,
	 * leaving the dialog's buttons to decide whether the screen closes.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!recordModified()) {
				finish();
				return true;

			} else {

				showAlertDialogWithYesAndNoButton(NoteAddActivity.this, getResources().getString(R.string.str_show_yes_or_no_confirmation_messages),
						getResources().getString(R.string.app_name));
			}
		}

		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for any other request code are ignored.
		if (requestCode == LOVActivity.LOV_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// LOV_DATA carries the key the picker was opened with, and LOV_RESULT the chosen
				// display text and code.
				updateFieldValue(data.getStringExtra("LOV_DATA"), data.getStringArrayExtra("LOV_RESULT"));

			} else {
				Logger.log("LOV Result", "NOT OK");
			}
		}
	}

	/**
	 * The picker gets its input from the session rather than from intent extras, so the data must
	 * be stored before the activity starts.
	 */
	private void showLOVActivity(LOVData lovData) {
		Utility.getSession().setLovData(lovData);
		Intent returnIntent = new Intent(this, LOVActivity.class);
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(returnIntent, LOVActivity.LOV_REQUEST_CODE);
	}

	void setUpControls() {
		btnSubmitNotes = (Button) findViewById(R.id.tvNoteSubmitButton);
		setUpLOV();
		btnSubmitNotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitAction();

			}
		});

	}

	/**
	 * Only the note text is required; an empty category sends an empty code and description. The
	 * progress indicator stays up until a controller callback hides it.
	 */
	void submitAction() {
		EditText tvLFDescriptionEditText = (EditText) findViewById(R.id.tvNotesVal);
		TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);
		if (GenericUtility.isStringBlank(tvLFDescriptionEditText.getText().toString())) {

			showAlertBox(getResources().getString(R.string.str_fields_marked_are_required));

		} else {
			showHideProgress(true);
			Note note = populateValuesForNote(new Note());
			NoteController controller = (NoteController) mDataController;
			// The result arrives later through addSuccessful, not as a return value.
			controller.addNotesWS(note);

		}

	}

	private void setUpLOV() {

		View.OnClickListener lovListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryLOV();
			}
		};

		LinearLayout llLFDepartment = (LinearLayout) findViewById(R.id.llCategoryGroup);

		llLFDepartment.setOnClickListener(lovListener);

	}

	/**
	 * The current category text is passed along with the "Category" key, and updateFieldValue
	 * matches the result against that same key.
	 */
	private void showCategoryLOV() {
		tvLFCategoryVal = (TextView) findViewById(R.id.tvCategoryValue);
		String lovKey = "Category";
		LOVData lovData = ((NoteController) mDataController).getLOVDataSource(lovKey, tvLFCategoryVal.getText().toString(), "", "");

		showLOVActivity(lovData);

	}

	/**
	 * result[0] is the display text and result[1] the code, so the array needs at least two
	 * entries; results for other keys are ignored.
	 */
	private void updateFieldValue(String lovKey, String result[]) {

		if ("Category".equals(lovKey)) {
			updateCategoryLOVValue(result[0]);
			noteCategoryCode = result[1];
		}

	}

	private void updateCategoryLOVValue(String result) {
		TextView tvLFCategoryVal = (TextView) findViewById(R.id.tvCategoryValue);
		tvLFCategoryVal.setText(result);

	}

	/**
	 * Copies the form into the given note. Source is fixed to housekeeping, the housekeeping print
	 * flag is "true" and every other display flag is "false". The flags are strings, not booleans.
	 */
	private Note populateValuesForNote(Note mNote) {
		EditText tvItemNameEditText = (EditText) findViewById(R.id.tvNotesVal);
		TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);
		mNote.setNote(tvItemNameEditText.getText().toString());
		mNote.setCategoryCodeDesc(tvCategoryValue.getText().toString());
		mNote.setCategoryCode(noteCategoryCode);
		mNote.setPrintOnHousekeeping("true");
		mNote.setPrivateNote("false");
		mNote.setPrintOnConfirmation("false");
		mNote.setDisplayOnCheckIn("false");
		mNote.setSource("HSKP");
		mNote.setSourceDesc("Housekeeper");
		mNote.setReservationStayID(mReservationStayId);
		// Needs a logged-in session, because the property code is read from the login details.
		mNote.setPropertyCode(Utility.getSession().getLoginDetails().getProperty());
		mNote.setDisplayOnCheckOut("false");
		mNote.setDisplayOnReservationRetrieval("false");
		return mNote;
	}

	/**
	 * NOTE_OPERATION tells the caller what happened; the NOTE_RELOAD_LIST value "TRUE" is what
	 * makes the list screen fetch again.
	 */
	public void addSuccessful(NotificationData data) {
		showHideProgress(false);
		Intent returnIntent = new Intent();
		returnIntent.putExtra(
				"NOTE_OPERATION",
				"NOTE_ADD_OPERATION");
		returnIntent.putExtra(NOTE_RELOAD_LIST,"TRUE");
		setResult(RESULT_OK, returnIntent);
		finish();


	}

	public void refreshDetail(NotificationData data) {
		showHideProgress(false);

		data.userInfo.get("lfDetail");

	}
	
	 /**
	  * No discards the note and closes the screen. Yes runs submitAction, which still checks the
	  * text and closes only through addSuccessful. Cancel keeps editing.
	  */
	 public void showAlertDialogWithYesAndNoButton(Context context, String message, String title) {
			AlertDialog alertDialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 
			builder.setMessage(message);
			builder.setTitle(title);
		 
			builder.setIcon(android.R.drawable.ic_dialog_alert);    
			builder.setNegativeButton(getResources().getString(R.string.str_no),
					new DialogInterface.OnClickListener() {
		 
						public void onClick(DialogInterface dialog,int which) {
							finish();
							dialog.dismiss();
						}
					});
		 
			builder.setPositiveButton(getResources().getString(R.string.str_yes),
					new DialogInterface.OnClickListener() {
		 
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							submitAction();
						}
					});
		 
			builder.setNeutralButton(getResources().getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
		 
						public void onClick(DialogInterface dialog,int which) {
							
							dialog.dismiss();
						}
					});
			
			alertDialog=builder.create();
			alertDialog.show();
	 
		}

		
		/**
		 * The form counts as modified if either the note text or the category text is non-blank;
		 * only both blank lets Up close at once.
		 */
		public boolean recordModified(){
			
			EditText tvItemNameEditText = (EditText) findViewById(R.id.tvNotesVal);
			TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);
			
			
			String desc = tvItemNameEditText.getText().toString();
			String categoryDesc = tvCategoryValue.getText().toString();
			if(GenericUtility.isStringBlank(desc) && GenericUtility.isStringBlank(categoryDesc)){
				return  false;
			}
			return true;
		}
}
