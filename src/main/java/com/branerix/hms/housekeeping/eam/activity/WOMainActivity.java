package com.branerix.hms.housekeeping.eam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.fragments.WOListFragment;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Work order list of the room in the "PARAM_ROOMSELECTED" extra, with a search box and a menu
 * item that adds a work order for the room.
 */
public class WOMainActivity extends EAMPhoneBaseActivity {

	private static final int REQUEST_CODE_ADD_WORK_ORDER = 24;
	/**
	 * True stops work order fragments hosted here from loading a record by themselves.
	 */
	public boolean mBGetWODef = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_main);
		setTitle(EAMGenericUtility.getString(R.string.str_work_order));

		final SearchView svSearch = (SearchView) findViewById(R.id.svSearch);
		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				refreshWOlist(query);
				svSearch.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// An emptied box lists all the room's work orders again.
				if (newText.length() == 0 && getWOListFragment().searchTxt != null) {
					getWOListFragment().searchTxt = null;
					refreshWOlist(null);
				}
				return false;
			}
		});
	}

	/**
	 * The list fragment registers here while its view is created and gets the room at once.
	 */
	public void passVal(FragmentCommunicator communicator) {
		communicator.passData(getIntent().getStringExtra("PARAM_ROOMSELECTED"));
	}

	/**
	 * Reloads the list from the first record. A work order code becomes the search text, so the
	 * list shows that work order.
	 */
	public void refreshWOlist(String woCode) {
		if (woCode != null)
			getWOListFragment().searchTxt = woCode;
		getWOListFragment().refreshList();
	}

	public void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	private WOListFragment getWOListFragment() {
		return (WOListFragment) getFragmentManager().findFragmentById(R.id.wolistFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(EAMGenericUtility.getString(R.string.str_new))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The only item adds a work order for this room.
		Intent intent = new Intent(this, WODialogActivity.class);
		intent.putExtra("PARAM_ROOMSELECTED", getIntent().getStringExtra("PARAM_ROOMSELECTED"));
		startActivityForResult(intent, REQUEST_CODE_ADD_WORK_ORDER);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A saved work order sets the flag; it is cleared so the list reloads once.
		if (requestCode == REQUEST_CODE_ADD_WORK_ORDER && Flags.IS_REFRESH_LIST) {
			Flags.IS_REFRESH_LIST = false;
			refreshWOlist(null);
		}
	}
}
