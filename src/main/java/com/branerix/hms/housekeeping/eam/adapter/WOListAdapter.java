/*
 * Renders work-order rows whose values are not taken from the adapter's list. They come from the
 * EAMGridData held by the parent listview_custom, read by column name and row position, while the
 * list given to the constructor only sets the row count. Each row shows the number, description,
 * object, job type, priority as a looked-up description, and the target date, drawn in red when it
 * falls on today. A pin shows when coordinates or an address exist, and colours switch on whether
 * the position is the list's selected index.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.custom.listview_custom;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.util.Date;
import java.util.List;

public class WOListAdapter extends ArrayAdapter<String[]> {

	public Boolean isWOListByAssignedTo = false;
	private final EAMBaseActivity mActivity;

	public WOListAdapter(EAMBaseActivity aContext, List<String[]> aList) {
		super(aContext, R.layout.wo_list_row, aList);		
		mActivity = aContext;
	}

	protected static class ViewHolder {

		protected TextView tvWONum;
		protected TextView tvWODesc;
		protected TextView tvEquipmentType;
		protected TextView tvType;
		protected TextView tvPriorityType;
		protected TextView tvAssignedTo;
		protected TextView tvScheduledStartDate;
		protected ImageView ivPin;
	}


	public View getView(int position, View convertView, ViewGroup parent) {	
		// Rows are reused: a holder is built only for newly inflated views and kept as the row's
		// tag.
		View row = convertView;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.wo_list_row, null);

			final ViewHolder holderMain = new ViewHolder();
			holderMain.tvEquipmentType = (TextView) row.findViewById(R.id.tvEquipmentType);
			holderMain.tvPriorityType = (TextView) row.findViewById(R.id.tvPriorityType);
			holderMain.tvType = (TextView) row.findViewById(R.id.tvType);
			holderMain.tvWONum = (TextView) row.findViewById(R.id.tvWONum);
			holderMain.tvWODesc = (TextView) row.findViewById(R.id.tvWODesc);
			holderMain.ivPin = (ImageView) row.findViewById(R.id.ivPin);
			holderMain.tvScheduledStartDate = (TextView) row.findViewById(R.id.tvScheduledStartDate);
			row.setTag(holderMain);			
		}
		// The parent must be a listview_custom or this cast throws. position indexes both the
		// adapter and its gridData, so the two must hold the same rows.
		listview_custom lv = (listview_custom) parent;
		final EAMGridData gridData = lv.gridData;
				
		final ViewHolder holder = (ViewHolder) row.getTag();
		holder.tvWONum.setText(gridData.getFieldAsString("EVT_CODE", position));
		holder.tvWODesc.setText(gridData.getFieldAsString("EVT_DESC", position));
		holder.tvEquipmentType.setText(gridData.getFieldAsString("EVT_OBJECT", position));
		holder.tvType.setText(gridData.getFieldAsString("EVT_JOBTYPE_DESC", position));				
		holder.tvPriorityType.setText(gridData.getFieldAsString("EVT_PRIORITY", position));
				
		// compareTo is 0 only when the target Date equals the date-only value for today exactly,
		// and only then is the date drawn in red.
		final Date dt = gridData.getFieldAsDate("EVT_TARGET", position);
		holder.tvScheduledStartDate.setText(EAMGenericUtility.getDt_Str(dt));
		Date curdt = EAMGenericUtility.currentDateOnly();	
				
		if (dt != null && dt.compareTo(curdt) == 0)
		{
			holder.tvScheduledStartDate.setTextColor(EAMUtility.getResources().getColor(R.color.inforRed1));
		} else {
			holder.tvScheduledStartDate.setTextColor(EAMUtility.getResources().getColor( R.color.listViewText));
		}
		// The date is only ever made visible here, under both flags. Otherwise its visibility
		// stays as the layout or a reused row left it.
		if(Flags.ISPHONEAPP && Flags.IS_EAM_HOSPITALITY_EDITION )
		{
			holder.tvScheduledStartDate.setVisibility(View.VISIBLE);
		}
		String strAddr = gridData.getFieldAsString("EVT_ADDRESS", position);
		String strEsriX = gridData.getFieldAsString("EVT_XCOORDINATE", position);
		String strEsriY = gridData.getFieldAsString("EVT_YCOORDINATE", position);
		String strLat = gridData.getFieldAsString("EVT_LATITUDE", position);
		String strLng = gridData.getFieldAsString("EVT_LONGITUDE", position);
		
		// Zero stands for "no value": a pair that is not numeric keeps 0 and is treated as
		// missing.
		Double lat=(double) 0, lng =(double) 0 , esriX = (double) 0, esriY = (double) 0;
		
		if ((EAMGenericUtility.isNumber(strLat)) && (EAMGenericUtility.isNumber (strLng)))
		{
			lat = Double.parseDouble(strLat);
			lng = Double.parseDouble(strLng);
		}
		if ((EAMGenericUtility.isNumber(strEsriX)) && (EAMGenericUtility.isNumber (strEsriY)))
		{
			esriX = Double.parseDouble(strEsriX);
			esriY = Double.parseDouble(strEsriY);
		}

		// Both parts must be non-zero. Example: lat 0 with lng 12.5 does not count, so the check
		// falls through to the other coordinates and then to the address.
		if (lat !=0 && lng !=0)
		{
			holder.ivPin.setVisibility(View.VISIBLE);
		}
		else if (esriX !=0 && esriY !=0)
		{
			holder.ivPin.setVisibility(View.VISIBLE);
		}
		else
		{
			// The literal "anyType{}" is treated the same as a blank address.
			if ((!EAMGenericUtility.isStringBlank(strAddr))
					&& (!strAddr.equals("anyType{}"))) {
				holder.ivPin.setVisibility(View.VISIBLE);
			} else {
				holder.ivPin.setVisibility(View.GONE);
			}
		}
		
		// When present, the raw priority code set on this view earlier is replaced by its
		// description from the JBPR code lookup.
		String priority = gridData.getFieldAsString("EVT_PRIORITY", position);
		if (!EAMGenericUtility.isStringBlank(priority)
				&& !priority.contains("anyType{}")) {
			holder.tvPriorityType.setVisibility(View.VISIBLE);
			String desc = EAMGenericUtility.getUCodeDesc("JBPR", priority);
			holder.tvPriorityType.setText(desc);
			holder.tvPriorityType.setBackgroundColor(EAMUtility.getResources().getColor(R.color.inforGray7));
		} else {
			holder.tvPriorityType.setVisibility(View.GONE);
		}
		
		// Priority text is white whether or not the label is visible.
		holder.tvPriorityType.setTextColor(Color.parseColor("#FFFFFF"));

		if (isWOListByAssignedTo) {
		}
		if (row != null) {
			
			// Both branches set every colour except a due-today date, which keeps the colour set
			// above, because recycled rows would otherwise keep another row's selected or
			// unselected styling.
			if (lv != null && position == lv.getList_sel_indx()) {
				// The selected row is the one whose position equals the list's stored selection
				// index.
				row.setSelected(true);				
				row.setPressed(true);
				holder.ivPin.setColorFilter(Color.WHITE);
				row.setBackgroundColor(EAMUtility.getResources().getColor( R.color.listViewCellHilited));
				int clr = EAMUtility.getResources().getColor( R.color.listViewTextSelected);
				holder.tvWONum.setTextColor(clr);
				holder.tvWODesc.setTextColor(clr);
				holder.tvEquipmentType.setTextColor(clr);
				holder.tvType.setTextColor(clr);
				if (dt == null || dt.compareTo(curdt) != 0)
					holder.tvScheduledStartDate.setTextColor(clr);
			} else {
				// Unselected rows tint the pin blue, undoing the white filter a reused selected
				// row may carry.
				holder.ivPin.setColorFilter(EAMUtility.getResources().getColor( R.color.inforBlue1));
				row.setBackgroundColor(EAMUtility.getResources().getColor( R.color.white));				
				int clr = EAMUtility.getResources().getColor( R.color.listViewText);
				holder.tvWONum.setTextColor(EAMUtility.getResources().getColor( R.color.listViewTextTitle));
				holder.tvWODesc.setTextColor(clr);
				holder.tvEquipmentType.setTextColor(clr);
				holder.tvType.setTextColor(clr);
				if (dt == null || dt.compareTo(curdt) != 0)
					holder.tvScheduledStartDate.setTextColor(clr);
			}
		}
		
		return row;
	}
	
}
