/*
 * Lists the guest notes for one reservation stay and opens screens for adding and editing them.
 * The stay id from the intent is passed to getGuestNotes, and refreshList loads the controller's
 * RESULT_DATA into the adapter's backing list. Tapping a row opens the detail screen with the note
 * and its comment id; the add menu opens the add screen with the stay id. When a child screen
 * returns the update marker or the reload flag, the list is fetched again.
 */
package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.adapter.NoteListAdapter;
import com.branerix.hms.housekeeping.controller.NoteController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.Note;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends HMSBaseActivity {
	private NoteListAdapter mNoteListAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place rather than replaced.
	 */
	private List<Note> mNoteList;
	private String mReservationStayId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
		     mReservationStayId = extras.getString("PARAM_RESERVATIONSELECTED");
		
		}
		setupControls();
		GenericUtility.setActionBarProp(this, true);
		mDataController = new NoteController();
		mDataController.observer = this;
		// The progress indicator stays up until refreshList runs.
		getNoteList(mReservationStayId);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_add_notes:
			callAddNotes();

			return true;

		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_notes_menu, menu);
		return true;

	}

	/**
	 * The stay id is passed on so the new note belongs to the same reservation stay.
	 */
	private Boolean callAddNotes() {
		Intent returnIntent = new Intent(this, NoteAddActivity.class);
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		returnIntent.putExtra("PARAM_RESERVATIONSELECTED", mReservationStayId);
		startActivityForResult(returnIntent, NoteAddActivity.NOTE_ADD_UPDATED_CODE);
		return true;

	}

	private void setupControls() {
		mNoteList = new ArrayList<Note>();
		mNoteListAdapter = new NoteListAdapter(this, mNoteList);
		ListView list = (ListView) findViewById(R.id.lvNoteList);

		list.setAdapter(mNoteListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				if (position >= 0) {
					Note mNote = (Note) mNoteList.get(position);
					Intent returnIntent = new Intent(NoteListActivity.this, NoteDetailsActivity.class);
					returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					returnIntent.putExtra("PARAMETER_NOTES_COMMENT_ID", mNote.commentID);
					// The note travels as a Serializable extra, and the detail screen casts it
					// back.
					returnIntent.putExtra("PARAMETER_NOTES_DETAIL", mNote);
					startActivityForResult(returnIntent, NoteDetailsActivity.NOTE_DETAIL_CODE);

				}

			}
		});

		// Shows tvNoRecord whenever the adapter is empty.
		list.setEmptyView(findViewById(R.id.tvNoRecord));
	}

	private void getNoteList(String reservationStayId) {
		showHideProgress(true);
		((NoteController) mDataController).getGuestNotes(reservationStayId);
	}

	/**
	 * Clears and refills the shared list, then notifies the adapter; RESULT_DATA must be a
	 * non-null List of Note.
	 */
	public void refreshList(NotificationData data) {
		showHideProgress(false);
		mNoteList.clear();
		List<Note> mLFDetailsList = (List<Note>) data.userInfo.get("RESULT_DATA");
		mNoteList.addAll(mLFDetailsList);
		mNoteListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// A result without data intent causes no reload. When data is present, NOTE_OPERATION must
		// be set, because it is compared without a null check.
		if (data != null) {
			String noteOperation = data.getStringExtra(
					"NOTE_OPERATION");
			
			// The detail screen's update marker triggers a reload.
			if (noteOperation.equals(
						"NOTE_UPDATE_OPERATION")) {
				getNoteList(mReservationStayId);
			} 
			String relaodList = data.getStringExtra(NoteAddActivity.NOTE_RELOAD_LIST);

			// The add screen returns NOTE_ADD_OPERATION, which the check above does not match, so
			// its reload comes from this flag.
			if (relaodList != null && relaodList.equalsIgnoreCase("TRUE")) {
				getNoteList(mReservationStayId);
			} 
			
		}
	}

		
}
