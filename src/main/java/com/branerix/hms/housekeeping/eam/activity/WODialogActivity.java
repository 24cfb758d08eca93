package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Adds a work order for the room in the "PARAM_ROOMSELECTED" extra. The form loads the defaults
 * in this host and, for a work request, can swap itself for the documents screen.
 */
public class WODialogActivity extends WORecordViewActivity {

	@Override
	public String getActivityTitle() {
		return EAMGenericUtility.getString(R.string.str_work_order);
	}

	public void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.flFragmentContainer, fragment).commit();
	}
}
