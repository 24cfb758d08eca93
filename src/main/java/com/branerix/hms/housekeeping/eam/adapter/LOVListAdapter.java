/*
 * Renders list-of-values rows, where each row is a String[] of column values, and takes its field
 * layout from the session's LOVData. lovFields and lovFieldsVisible are semicolon-separated lists
 * that line up with a row's columns, and "+" marks a column as shown. Column 0 is always shown,
 * and column 1 is shown as the description unless the row has one value or exactly one column is
 * marked. Marked columns from index 2 on are added below as name and value lines. A selection mark
 * appears when the row matches the session's default values.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.LOVData;

import java.util.List;

public class LOVListAdapter extends ArrayAdapter<String[]> {

	private final EAMBaseActivity mActivity;
	private final List<String[]> mList;
	private List<String[]> mVal = null;
	private LOVData lovData = null;

	public LOVListAdapter(EAMBaseActivity activity, List<String[]> aList) {
		super(activity, R.layout.lov_list_row, aList);
		mList = aList;
		mActivity = activity;
	}

	protected static class ViewHolder {
		protected TextView tvCode;
		protected TextView tvDesc;
		protected ImageView ivSel;
		protected LinearLayout lladdlfld;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String[] lovfields = null;
		String[] lovfieldsdesc = null;
		mVal = mList;
		// Read again from the session on every call, so a change there shows on the next redraw.
		lovData = mActivity.getApp().getSession().getLovData();
		
		
		if (lovData != null)
		{
			if(lovData.lovFields != null)
			{
				// lovFieldsVisible is split only when lovFields is non-null, and the two arrays
				// are then indexed together by column.
				lovfields = lovData.lovFields.split(";");
				lovfieldsdesc= lovData.lovFieldsVisible.split(";");
			}
		}

		// Row views are reused: the holder is built once per inflated view and stored as its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lov_list_row, null);
			final ViewHolder holderMain = new ViewHolder();

			holderMain.tvCode = (TextView) convertView
					.findViewById(R.id.tvCode);
			holderMain.tvDesc = (TextView) convertView
					.findViewById(R.id.tvDesc);
			holderMain.lladdlfld = (LinearLayout) convertView
					.findViewById(R.id.llAddlfld);
			holderMain.ivSel = (ImageView) convertView.findViewById(R.id.ivSel);
			
			convertView.setTag(holderMain);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// Example: with lovFieldsVisible "+;-" only one "+" is counted, so only column 0 is shown
		// even when the row has two values.
		if (mVal.get(position).length == 1 || isOnlyOneVisibleField(lovfieldsdesc))
		{
			
		{
			holder.tvCode.setText(mVal.get(position)[0]);
			holder.tvDesc.setVisibility(View.GONE);
		}
		} else {
			holder.tvCode.setText(mVal.get(position)[0]);
			holder.tvDesc.setText(mVal.get(position)[1]);
			holder.tvDesc.setVisibility(View.VISIBLE);

		}

		if(lovfieldsdesc != null)
		{
			// The old lines are removed first because a reused view still holds the extra lines
			// added for an earlier row.
			if (lovfieldsdesc.length > 2) {
				if(holder.lladdlfld.getChildCount() > 0)
				{
					holder.lladdlfld.removeViews(0, holder.lladdlfld.getChildCount());
				}
				// Example: lovFieldsVisible "+;+;-;+" adds one line, named lovfields[3], with the
				// row's value at index 3.
				for (int j = 2; j < lovfieldsdesc.length; j++) {
					 if (lovfieldsdesc[j].equals("+")) {
					addField(holder.lladdlfld,
							lovfields[j],
							mVal.get(position)[j]);					
					}
				}
			}
		}
		
		// Each default is compared with the row value at the same index. "continue" accepts any
		// value, while a blank or mismatched default stops the loop with false. Example: defaults
		// ["A","continue"] select the row ["A","X"] but not ["B","X"]. An empty or null default
		// list leaves the row unselected.
		Boolean isSelected = false;
		if (lovData != null)
		{
			if ((lovData.lovDefaultValuesList != null)
					&& (lovData.lovDefaultValuesList.length > 0)) {
				for (int i = 0; i < lovData.lovDefaultValuesList.length; i++) {
					if (!EAMGenericUtility
							.isStringBlank(lovData.lovDefaultValuesList[i])
							&& lovData.lovDefaultValuesList[i].equals(mVal
									.get(position)[i])) {
						isSelected = true;
					}else if(!EAMGenericUtility
							.isStringBlank(lovData.lovDefaultValuesList[i])
							&& lovData.lovDefaultValuesList[i].equals("continue"))
					{
						isSelected = true;
					}
					else {
						isSelected = false;
						break;
					}
				}
			}
		}

		if (isSelected) {
			holder.ivSel.setVisibility(View.VISIBLE);
		} else {
			holder.ivSel.setVisibility(View.GONE);
		}
		// Every row gets the same border background.
		convertView.setBackgroundResource(R.drawable.rectangle_border_list_even);
		return convertView;
	}
	

	/**
	 * True only when exactly one entry is "+"; null or zero or several marks give false.
	 */
	private Boolean isOnlyOneVisibleField(String[] lovfieldsdesc) {
		Boolean returnval = false;
		
		if(lovfieldsdesc != null)
		{
			int count =0;
			for(int i=0; i < lovfieldsdesc.length; i++)
			{
				if(lovfieldsdesc[i].equals("+"))
				{
					count++;
				}			
			}
			
			if(count ==1)
			{
				returnval = true;
			}
		}
		
		return returnval;
	}

	/**
	 * The new LinearLayout uses the default horizontal orientation, so the "name:" label and the
	 * value sit side by side, with left margins of 15 and 20 pixels.
	 */
	private void addField(LinearLayout llAddlfld, String name, String value) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout linearLayout = new LinearLayout(mActivity);

		TextView textView = (TextView) inflater.inflate(
					R.layout.txtview, null);
		
		LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsName.leftMargin = 15;		
		paramsName.bottomMargin = 2;
		
		textView.setLayoutParams(paramsName);
		textView.setText(name + ":");
		linearLayout.addView(textView);

		TextView textView1 = (TextView) inflater.inflate(
				R.layout.txtview, null);
		LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsValue.leftMargin = 20;	
		paramsValue.bottomMargin = 2;
		textView1.setLayoutParams(paramsValue);
		textView1.setText(value);
		linearLayout.addView(textView1);

		llAddlfld.addView(linearLayout);
	}

}
