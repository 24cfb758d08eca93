package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.fragments.WorkOrderHospitalityFragment;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Shows the work order form for the session's work order (set by the list before it starts this
 * screen). The form tells its host apart by class name and loads the work order here.
 */
public class WORecordViewActivity extends SingleFragmentActivity {

	@Override
	public String getActivityTitle() {
		return EAMGenericUtility.getString(R.string.str_view_work_order);
	}

	@Override
	public Fragment onCreateFragment() {
		// The form reads the room from its arguments, so they must not be null. They are the
		// intent's extras ("PARAM_ROOMSELECTED"), or empty when the screen got none.
		Bundle args = getIntent().getExtras();
		WorkOrderHospitalityFragment woFrag = new WorkOrderHospitalityFragment();
		woFrag.setArguments(args != null ? args : new Bundle());
		return woFrag;
	}
}
