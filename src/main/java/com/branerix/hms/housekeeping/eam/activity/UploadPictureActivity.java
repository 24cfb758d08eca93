/*
 * Hosts a DocumentsFragment for uploading a picture, titled from a string resource and tied to the
 * event held in the current EAM session.
 */
package com.branerix.hms.housekeeping.eam.activity;

import android.app.Fragment;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.fragments.DocumentsFragment;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;

public class UploadPictureActivity extends SingleFragmentActivity {

	@Override
	public String getActivityTitle() {
		return EAMGenericUtility.getString(R.string.str_upload_picture);
	}

	@Override
	public Fragment onCreateFragment() {
		R5EVENTS mEvt = EAMPhoneUtility.getEamSession().getR5Events();
		DocumentsFragment docsFrag = new DocumentsFragment();
		// The fragment gets the session event's code as its work order number, read at the moment
		// the fragment is created.
		docsFrag.mWONum = mEvt.EVT_CODE;
		return docsFrag;
	}
	

}
