/*
 * Fills a list of work orders for the room details screen, one row per item showing its code,
 * description and reason, and highlights the row whose code equals the hosting
 * RoomDetailsActivity's mWorkOrderSelected. getView reuses recycled rows through a ViewHolder
 * stored in the view tag, and getCount reads the same list handed to the superclass. The adapter
 * must be built with a RoomDetailsActivity, since getView casts the activity to that type.
 */
package com.branerix.hms.housekeeping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.activity.RoomDetailsActivity;
import com.branerix.hms.housekeeping.model.Workorder;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.List;

public class WorkOrderListAdapter extends ArrayAdapter<Workorder> {

	/**
	 * Holds the row's three TextViews so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView tvWorkOrderNumber;
		TextView tvWorkOrderDescription;
		TextView tvWorkOrderReason;
	}

	private final List<Workorder> mWorkorderList;
	private final HMSBaseActivity mActivity;

	public WorkOrderListAdapter(HMSBaseActivity activity, List<Workorder> pWOList)
	{
		super(activity, R.layout.room_list_row, pWOList);
		// Only the list reference is kept, so getCount and getView read the caller's list directly
		// and changes to it show once the adapter is notified.
		this.mWorkorderList = pWOList;
		this.mActivity 	= activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
        ViewHolder holder;
        // A row is inflated only when the list gives no recycled view; otherwise the holder saved
        // by setTag is reused.
        if(rowView == null)
        {
			LayoutInflater inflaterWO = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflaterWO.inflate(R.layout.room_details_section_wolist_row, null);

			holder = new ViewHolder();
			holder.tvWorkOrderNumber = (TextView)rowView.findViewById(R.id.tvWorkOrderNumber);
			holder.tvWorkOrderDescription = (TextView)rowView.findViewById(R.id.tvWorkOrderDescription);
			holder.tvWorkOrderReason = (TextView)rowView.findViewById(R.id.tvWorkOrderReason);
			rowView.setTag(holder);
        } else {
        	holder = (ViewHolder)rowView.getTag();
        }

    	// Texts are cleared first because a recycled row still shows the previous item, and a
    	// blank field below leaves the view untouched.
    	holder.tvWorkOrderNumber.setText("");
    	holder.tvWorkOrderDescription.setText("");
    	holder.tvWorkOrderReason.setText("");
		Workorder workOrder = mWorkorderList.get(position);
		if(!GenericUtility.isStringBlank(workOrder.getCode())) holder.tvWorkOrderNumber.setText(workOrder.getCode());
		if(!GenericUtility.isStringBlank(workOrder.getWorkOrderDesc())) holder.tvWorkOrderDescription.setText(workOrder.getWorkOrderDesc());
		if(!GenericUtility.isStringBlank(workOrder.getReason())) holder.tvWorkOrderReason.setText(workOrder.getReason());
		String mWorkOrderSelected = ((RoomDetailsActivity) mActivity).mWorkOrderSelected;
		// A blank selection highlights no row; equals is exact and case sensitive, so a selection
		// of "WO100" matches code "WO100" but not "wo100".
		if(!GenericUtility.isStringBlank(mWorkOrderSelected) && mWorkOrderSelected.equals(workOrder.getCode())){
			rowView.setSelected(true);
			rowView.setPressed(true);

        	// Both branches set the background and every text color so a recycled row never keeps
        	// the other state's colors.
        	rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilited));
        	int textColor = mActivity.getResources().getColor(R.color.listViewTextSelected);
        	holder.tvWorkOrderNumber.setTextColor(textColor);
        	holder.tvWorkOrderDescription.setTextColor(textColor);
        	holder.tvWorkOrderReason.setTextColor(textColor);
		} else {
        	rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        	int textColor = mActivity.getResources().getColor(R.color.listViewText);
        	holder.tvWorkOrderDescription.setTextColor(textColor);
        	holder.tvWorkOrderReason.setTextColor(textColor);
			// When unselected, the number stands out in blueText while description and reason use
			// the normal list text color.
			holder.tvWorkOrderNumber.setTextColor(mActivity.getResources().getColor(R.color.blueText));
		}

        return rowView;
	}

	@Override
	public int getCount()
	{
		return mWorkorderList.size();
	}

}
