package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.fragments.WOListFragment;
import com.branerix.hms.housekeeping.eam.fragments.WOMapFrgment;
import com.branerix.hms.housekeeping.eam.fragments.WorkOrderHospitalityFragment;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Work order list of the room in the "PARAM_ROOMSELECTED" extra, with a search box. Its menu
 * shows, over the list, the form of a new work order for the room or the map of the listed work
 * orders; Back returns to the list.
 */
public class WOMainActivity extends EAMPhoneBaseActivity {

	private static final int MENU_NEW = 1;
	private static final int MENU_MAP = 2;
	/**
	 * True stops work order fragments hosted here from loading a record by themselves.
	 */
	public boolean mBGetWODef = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_main);
		setTitle(EAMGenericUtility.getString(R.string.str_work_order));
		// A new list has no work order selected yet.
		Flags.WO_ENAB_MENU = false;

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

		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Back on the list: a work order saved meanwhile sets the flag, which is cleared
				// so the list reloads once.
				if (getShownFragment() == null && Flags.IS_REFRESH_LIST) {
					Flags.IS_REFRESH_LIST = false;
					refreshWOlist(null);
				}
				invalidateOptionsMenu();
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

	/**
	 * The form or map shown over the list, or null while the list shows.
	 */
	private Fragment getShownFragment() {
		return getFragmentManager().findFragmentById(R.id.flWOContent);
	}

	private void show(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.flWOContent, fragment).addToBackStack(null).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_NEW, Menu.NONE, EAMGenericUtility.getString(R.string.str_new))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, MENU_MAP, Menu.NONE, EAMGenericUtility.getString("Map"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * New is offered except while a new work order is being entered (the form shows with
	 * WO_EDIT off); the map is offered on the list once a work order is selected (WO_ENAB_MENU).
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment shown = getShownFragment();
		menu.findItem(MENU_NEW).setVisible(!(shown instanceof WorkOrderHospitalityFragment) || Flags.WO_EDIT);
		menu.findItem(MENU_MAP).setVisible(shown == null).setEnabled(Flags.WO_ENAB_MENU);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_NEW) {
			// The form loads the defaults of a new work order for the room when WO_EDIT is off.
			Flags.WO_EDIT = false;
			Bundle args = new Bundle();
			args.putString("PARAM_ROOMSELECTED", getIntent().getStringExtra("PARAM_ROOMSELECTED"));
			WorkOrderHospitalityFragment woFrag = new WorkOrderHospitalityFragment();
			woFrag.setArguments(args);
			show(woFrag);
			return true;
		} else if (item.getItemId() == MENU_MAP) {
			show(new WOMapFrgment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
