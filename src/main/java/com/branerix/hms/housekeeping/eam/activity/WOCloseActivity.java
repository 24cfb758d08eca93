/*
 * Hosts a CloseWOFragment for closing a work order, with its title taken from a string resource.
 */
package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.fragments.CloseWOFragment;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

public class WOCloseActivity  extends SingleFragmentActivity{
	
	@Override
	public String getActivityTitle() {
		return EAMGenericUtility.getString(R.string.str_close_work_order);
	}

	@Override
	public Fragment onCreateFragment() {
		CloseWOFragment cwoFrag = new CloseWOFragment();
		// The shared flags are set before the fragment is returned: the work order close mode is
		// switched on and the WR mode is cleared.
		Flags.WR = false;
		Flags.WO_CLOSE = true;
		return cwoFrag;
	}
	
}
