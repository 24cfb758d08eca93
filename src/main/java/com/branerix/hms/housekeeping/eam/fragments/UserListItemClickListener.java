/*
 * Moves the fragment's map to the user in the nearby-users list that was tapped. The list position
 * indexes mUserLogData, which setSubListViewAdapter sets to the same list it gives the adapter, so
 * rows and entries line up.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;

class UserListItemClickListener implements AdapterView.OnItemClickListener 
{
	final WOMapFrgment fragment;
	
	UserListItemClickListener(WOMapFrgment fragment){
		this.fragment = fragment;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) 
	{
		R5LBSDATA logData = fragment.mUserLogData.get(position);
		
		LatLng pnt = new LatLng(logData.LBS_LATITUDE,logData.LBS_LONGITUDE);	
		
		// The center update is applied at once with moveCamera, and then only the zoom to level 15
		// is animated. The user's point stays in the middle while the view zooms.
		CameraUpdate center=
                CameraUpdateFactory.newLatLng(pnt);
        CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);

        fragment.mMap.moveCamera(center);
        fragment.mMap.animateCamera(zoom);
		
	}
	
}
