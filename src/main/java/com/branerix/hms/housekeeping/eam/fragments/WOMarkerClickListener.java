/*
 * Handles taps on the work-order pin: with unsaved changes it shows the fragment's confirm dialog,
 * otherwise it calls getDirection_SelWO_woLatLon on the fragment's controller.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.branerix.hms.housekeeping.eam.Controller.WODataController;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

class WOMarkerClickListener implements GoogleMap.OnMarkerClickListener {

	final WOFragment fragment;

	WOMarkerClickListener(WOFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		if (EAMUtility.getEamSession().isRecordChanged) {

			fragment.showRecordChangeAlertDialog();

			// Returning false keeps the map's default marker handling.
			return false;
		}
		((WODataController) (this.fragment.mDataController))
				.getDirection_SelWO_woLatLon();
		return false;

	}

}
