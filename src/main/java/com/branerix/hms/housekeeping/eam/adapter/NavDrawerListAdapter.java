/*
 * Builds navigation drawer rows from NavDrawerItem data: an icon, text resolved through
 * EAMGenericUtility.getString, an optional tag and an enabled state. Disabled items are shown
 * greyed out and get a click listener that only logs.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.custom.NavDrawerItem;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {
	
	Context mContext;
	int layoutResourceId;
	ArrayList<NavDrawerItem> data = null;
	
	public NavDrawerListAdapter(Context context, int layoutResourceId, ArrayList<NavDrawerItem> data) {
		
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;	
		this.mContext = context;
		this.data = data;		
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so no state carries between rows. The context
		// must be an Activity for this cast, and passing parent with attachToRoot false applies
		// the parent's layout params.
		View row = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
		
		ImageView imgIcon = (ImageView) row.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) row.findViewById(R.id.tvName);
		TextView tvTag = (TextView) row.findViewById(R.id.tvTag);
		final NavDrawerItem item = data.get(position);
		final String textName = EAMGenericUtility.getString(item.text);
		
		imgIcon.setImageResource(item.icon);		
		tvName.setText(textName);
		imgIcon.setEnabled(item.enabled);
		tvName.setEnabled(item.enabled);
		// Enabled items get white text and disabled items grey, in addition to the enabled flag on
		// the views.
		tvName.setTextColor(item.enabled ? EAMUtility.getResources().getColor(R.color.white) : EAMUtility.getResources().getColor(R.color.inforGray3));
		
		// The tag label is hidden when the tag is blank.
		if (EAMGenericUtility.isStringBlank(item.tag) == true) {        
			tvTag.setVisibility(View.GONE);
	    } else {
	    	tvTag.setVisibility(View.VISIBLE);
	    	tvTag.setText(item.tag);
	    }
		
		// A disabled row handles the tap itself with a listener that only logs. A clickable row
		// consumes the touch, so the list's item-click handling is not reached.
		if (!item.enabled) {
			row.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					Logger.log(textName, "Clicked but disabled");
				}
			});
		}
		
		return row;
	}
}
