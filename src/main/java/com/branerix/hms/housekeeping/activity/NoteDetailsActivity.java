/*
 * Shows an existing note for editing and sends the changes through a NoteController. The launching
 * intent gives the comment id and the note from the list. The activity then asks the controller
 * for the note's details, and refreshDetail merges the fetched values into mNote before filling
 * the form. Submitting builds a new Note from the form, takes the category code, source, stay id
 * and update count from mNote, and calls syncNotesWS. updateSuccessful then returns RESULT_OK with
 * an update marker. Categories are picked through LOVActivity via the session, and leaving with
 * changes opens a save, discard or keep-editing dialog.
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

import java.util.HashMap;

public class NoteDetailsActivity extends HMSBaseActivity {

	private Button btnSubmitEditNotes;
	public static int NOTE_DETAIL_CODE = 120;
	/**
	 * Baseline for change checks and the source of the fields that are not on the form; it must be
	 * non-null, because recordModified and populateValuesForNote read it directly.
	 */
	private Note mNote;
	/**
	 * Empty until the picker returns; while empty, a submit keeps mNote's category code.
	 */
	private String noteCategoryCode = "";
	private TextView tvLFCategoryVal;
	/**
	 * Sent to getNoteDetail and set on the updated note so the edit targets the same comment.
	 */
	private String mCommentsID = "";
	private String mReservationStayId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_details);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mCommentsID = extras.getString("PARAMETER_NOTES_COMMENT_ID");
			// Deserialized copy of the list row that was tapped.
			mNote = (Note) getIntent().getSerializableExtra("PARAMETER_NOTES_DETAIL");

		}
		GenericUtility.setActionBarProp(this, true);
		setUpControls();
		mDataController = new NoteController();
		mDataController.observer = this;
		// The form stays empty until the fetched details arrive in refreshDetail.
		getNoteDetails(mCommentsID);

	}

	void getNoteDetails(String commentID) {
		// Hidden again in refreshDetail or updateSuccessful.
		showHideProgress(true);
		((NoteController) mDataController).getNoteDetail(commentID);
	}

	/**
	 * Any difference in the text counts as a change. If the text matches, two blank category
	 * descriptions count as unchanged, and otherwise the descriptions are compared. Example: the
	 * same text with "VIP" on screen against "" stored returns true.
	 */
	public boolean recordModified() {

		EditText tvLFDescriptionEditText = (EditText) findViewById(R.id.tvItemNameVal);
		TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);

		String desc = tvLFDescriptionEditText.getText().toString();
		String categoryDesc = tvCategoryValue.getText().toString();
		if (!desc.equals(mNote.note)) {
			return true;
		} else {

			if ((GenericUtility.isStringBlank(mNote.categoryCodeDesc) && GenericUtility.isStringBlank(categoryDesc))) {
				return false;
			} else {
				if (!categoryDesc.equals(mNote.categoryCodeDesc)) {
					return true;
				}

			}

		}
		return false;

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A changed form opens the dialog and returns false; the dialog decides whether to
			// close.
			if (recordModified()) {
				showAlertDialogWithYesAndNoButton(NoteDetailsActivity.this, getResources().getString(R.string.str_show_yes_or_no_confirmation_messages),
						getResources().getString(R.string.app_name));

			} else {

				finish();
				return true;
			}
		}

		return false;
	}

	private void setReturnValue() {

		Intent i = new Intent();
		setResult(RESULT_OK, i);
	}

	void setUpControls() {
		setUpLOV();
		btnSubmitEditNotes = (Button) findViewById(R.id.tvNoteDetailsSubmitButton);
		btnSubmitEditNotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitAction();

			}
		});

	}

	/**
	 * No input check is made before sending; the result comes back through updateSuccessful.
	 */
	void submitAction() {

		showHideProgress(true);
		Note note = populateValuesForNote(new Note());
		NoteController controller = (NoteController) mDataController;
		controller.syncNotesWS(note);

	}

	/**
	 * The parameter shadows the field, so mNote here is the new note and this.mNote is the loaded
	 * one.
	 */
	private Note populateValuesForNote(Note mNote) {
		EditText tvItemNameEditText = (EditText) findViewById(R.id.tvItemNameVal);
		TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);
		mNote.setNote(tvItemNameEditText.getText().toString());
		mNote.setCategoryCodeDesc(tvCategoryValue.getText().toString());
		// Example: with no pick the loaded code is kept; after picking a category whose code is
		// "VIP", "VIP" is sent instead.
		if (noteCategoryCode.isEmpty()) {
			mNote.setCategoryCode(this.mNote.categoryCode);
		} else {
			mNote.setCategoryCode(noteCategoryCode);
		}
		mNote.setPrintOnHousekeeping("true");
		mNote.setPrivateNote("false");
		mNote.setPrintOnConfirmation("false");
		mNote.setDisplayOnCheckIn("false");
		mNote.setSource(this.mNote.source);
		mNote.setSourceDesc(this.mNote.sourceDesc);
		mNote.setReservationStayID(this.mNote.reservationStayID);
		mNote.setPropertyCode(Utility.getSession().getLoginDetails().getProperty());
		mNote.setCommentID(mCommentsID);
		// Update count and source come from the loaded note, which populateDataFromGetNote
		// refreshes from the fetch.
		mNote.setUpdateCount(this.mNote.updateCount);
		return mNote;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOVActivity.LOV_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				updateFieldValue(data.getStringExtra("LOV_DATA"), data.getStringArrayExtra("LOV_RESULT"));

			} else {
				Logger.log("LOV Result", "NOT OK");
			}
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

	private void showCategoryLOV() {
		tvLFCategoryVal = (TextView) findViewById(R.id.tvCategoryValue);
		String lovKey = "Category";
		LOVData lovData = ((NoteController) mDataController).getLOVDataSource(lovKey, tvLFCategoryVal.getText().toString(), "", "");

		showLOVActivity(lovData);

	}

	/**
	 * result[0] is the display text and result[1] the code; other keys are ignored.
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
	 * The picker gets its input from the session, so it is stored before the activity starts.
	 */
	private void showLOVActivity(LOVData lovData) {
		Utility.getSession().setLovData(lovData);
		Intent returnIntent = new Intent(this, LOVActivity.class);
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(returnIntent, LOVActivity.LOV_REQUEST_CODE);
	}
	
	 /**
	  * Only a NoteDetail entry fills the form; otherwise the form is left as it was.
	  */
	 public void refreshDetail(NotificationData data) {
			showHideProgress(false);
			if (data.userInfo.get("NoteDetail") != null) {
				  populateDataFromGetNote((Note) data.userInfo.get("NoteDetail"));
				
			} else {
				if (data.userInfo.get("defaultWodetail") != null) {
					HashMap<String, Object> data1 = (HashMap<String, Object>) data.userInfo.get("defaultWodetail");
					
					
				}
			}

		 }

	 /**
	  * Merges the fetch into mNote: the flags, category code, stay id, source and update count
	  * come from the fetch. mNote keeps its own text and category description. The form shows the
	  * fetched text, but mNote's category description and source description.
	  */
	 private Note populateDataFromGetNote(Note note) {
			mNote.updateCount =note.updateCount;
			mNote.privateNote =note.privateNote;
			mNote.printOnHousekeeping =note.printOnHousekeeping;
			mNote.displayOnCheckIn =note.displayOnCheckIn;
			mNote.printOnConfirmation =note.printOnConfirmation;
			mNote.categoryCode =note.categoryCode;
			mNote.reservationStayID =note.reservationStayID;
			mNote.source =note.source;
			mNote.sourceDesc =note.sourceDesc;

			EditText tvItemNameEditText = (EditText) findViewById(R.id.tvItemNameVal);
			TextView tvCategoryValue = (TextView) findViewById(R.id.tvCategoryValue);
			TextView tvSourceValue = (TextView) findViewById(R.id.tvSourceValueVal);
			// The source is shown for display only and cannot be edited.
			tvSourceValue.setEnabled(false);
			tvItemNameEditText.setText(note.getNote());
			tvCategoryValue.setText(mNote.getCategoryCodeDesc());
			tvSourceValue.setText(mNote.getSourceDesc());

			
	
			return note;
		}
	    
	    /**
	     * Records the new text and picked code in mNote, then closes with NOTE_UPDATE_OPERATION,
	     * which makes the list screen reload.
	     */
	    public void updateSuccessful(NotificationData data) {
			showHideProgress(false);
			EditText tvItemNameEditText = (EditText) findViewById(R.id.tvItemNameVal);

		    mNote.note = tvItemNameEditText.getText().toString();
		    mNote.categoryCode = noteCategoryCode;
			Intent returnIntent = new Intent();
			returnIntent
					.putExtra(
							"NOTE_OPERATION",
							"NOTE_UPDATE_OPERATION");

			setResult(RESULT_OK, returnIntent);
			finish();

		}
	    
	    
	    /**
	     * Three choices: No closes without saving, Yes sends the form, and Cancel keeps editing.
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
							// The screen closes only when updateSuccessful runs, not right after
							// the dialog.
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
}
