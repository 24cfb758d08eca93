package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment;

/**
 * Screen that shows one fragment under the action bar title, both given by the subclass.
 */
public abstract class SingleFragmentActivity extends EAMPhoneBaseActivity {

	public abstract String getActivityTitle();

	public abstract Fragment onCreateFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment);
		setTitle(getActivityTitle());
		// After a restart the fragment manager brings the fragment back itself.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.flFragmentContainer, onCreateFragment()).commit();
	}

	/**
	 * Once the fragment's view is made, hands it the session's work order, which the list
	 * selected before starting this screen (the documents fragment loads its list from it).
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		EAMBaseFragment fragment = (EAMBaseFragment) getFragmentManager().findFragmentById(R.id.flFragmentContainer);
		fragment.sendDataRVFrgmnt(new String[] { getApp().getEamSession().getR5Events().EVT_CODE });
	}
}
