/*
 * Toggles the nearby-users panel of a WOMapFrgment between visible and gone, swapping the button's
 * icon between R.drawable.up and R.drawable.down to match.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.view.View;
import android.widget.ImageButton;

import com.branerix.hms.housekeeping.R;

class ShowHideClickListener implements View.OnClickListener 
{
	final ImageButton ibShowHide;
	final WOMapFrgment fragment;
	
	ShowHideClickListener(WOMapFrgment fragment,ImageButton ibShowHide){
		this.fragment = fragment;
		this.ibShowHide = ibShowHide;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so a tap from that
		// state shows the panel.
		if(fragment.mllSubListBackView.getVisibility() == View.VISIBLE)
		{
			fragment.mllSubListBackView.setVisibility(View.GONE);
			ibShowHide.setImageResource(R.drawable.up);
			
		}else{
			fragment.mllSubListBackView.setVisibility(View.VISIBLE);
			ibShowHide.setImageResource(R.drawable.down);
		}
	}	
	
}
