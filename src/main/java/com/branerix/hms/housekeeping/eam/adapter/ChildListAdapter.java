/*
 * Builds card rows from string arrays in one of two modes, chosen on each call by whether field
 * labels or a title were set. In labelled mode, element 0 of each array is the header value,
 * prefixed by the title, and later elements are values paired with the labels by index. In custom
 * mode, element 0 may name a header colour. Each element from index 2 on is a JSON object whose
 * value, type, label and IS_HEADER flag decide whether it joins the header or becomes a
 * label/value line. The selected index and the header-only flag, set through methods that refresh
 * the list, control highlighting and whether the detail lines are shown.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildListAdapter extends ArrayAdapter<String[]>
{
	/**
	 * The same list the superclass was given; rows read their arrays from it by position.
	 */
	private List<String[]> mVal = null;
	private String[] mFieldLabels = null;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private Integer mList_sel_indx = -1;
	private boolean mShowHeaderOnly = false;
	/**
	 * Zero or less puts no limit on the labelled fields shown.
	 */
	private int mVisibleFieldCount = 0;
	private String mTitle;
	
	public ChildListAdapter(Context context, List<String[]> values) {
		super(context,R.layout.activity_list_row, values);
		mVal = values;
	}
	
	/**
	 * Refreshes the list, so the highlight moves to the new row at once.
	 */
	public void setList_sel_indx(Integer indx) {
		mList_sel_indx = indx;
		notifyDataSetChanged();
	}
	
	public void setShowHeaderOnly(Boolean val) {
		mShowHeaderOnly = val;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// Custom mode applies only when no labels are set and the title is blank; otherwise the
		// labelled layout is used.
		if (mFieldLabels == null && EAMGenericUtility.isStringBlank(mTitle)) {
			try {
				view = getCustomView(position);
			} catch (JSONException e) {
				// A malformed or incomplete JSON field aborts the whole row, the exception is
				// printed and an empty view stands in for the row.
				e.printStackTrace();
				view = new View(getContext());
			}
			
			return view;
		}
		
		// Neither mode reuses convertView: each call inflates a new row.
		view = getView(position);
		
		return view;
	}
	
	private View getView(int position)
	{
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v= vi.inflate(R.layout.activity_list_row, null);

		TextView headerTxt = (TextView) v.findViewById(R.id.tvActivity);
		headerTxt.setSingleLine(true);
		// Example: title "WO " and element 0 "1001" give the header "  WO 1001" once the two
		// leading spaces are added.
		String hdrVal = mTitle + mVal.get(position)[0];
		headerTxt.setText("  " + hdrVal);
		headerTxt.setTextColor(Color.WHITE);
		// The selected row gets the highlighted drawable. In header-only mode all corners are
		// rounded, since no detail block hangs below the header.
		if (position == mList_sel_indx)
		{
			int resId = R.drawable.rounded_corner_top_hilited; 
			if (mShowHeaderOnly)
				resId = R.drawable.rounded_corner_all_hilited;
			
			headerTxt.setBackgroundResource(resId);
		}
		else
		{
			int resId = R.drawable.rounded_corner_top;
			if (mShowHeaderOnly)
				resId = R.drawable.rounded_corner_all;
			
			headerTxt.setBackgroundResource(resId);
		}

		
		LinearLayout llAddFields = (LinearLayout) v.findViewById(R.id.llAddlfld);
		// Aligns the detail block's visibility with the flag: gone when only the header is shown,
		// visible otherwise.
		if ( (llAddFields.getVisibility() == View.VISIBLE && mShowHeaderOnly) || 
	         (llAddFields.getVisibility() == View.GONE && !mShowHeaderOnly)) {
		        int newVisibility = View.GONE;
			if (!mShowHeaderOnly)
				newVisibility = View.VISIBLE;
			
			llAddFields.setVisibility(newVisibility);
		}

		String[] tmpLabels = mFieldLabels;
		if (llAddFields.getVisibility() == View.VISIBLE && tmpLabels != null && tmpLabels.length > 1) {
			
			// Example: five labels with a visible count of 3 give visibleCount 4, so the loop
			// shows labels 1 to 3. Index 0 belongs to the header and is never listed.
			int visibleCount = tmpLabels.length;
			if (mVisibleFieldCount > 0 && visibleCount > mVisibleFieldCount)
				visibleCount = mVisibleFieldCount + 1;
			
			for (int j = 1; j < visibleCount; j++) {
				// A label containing the translated Start Date text gets its value reformatted as
				// a date before it is added.
				if(tmpLabels[j].contains(EAMGenericUtility.getString("Start Date")))
				{
					String f_value = mVal.get(position)[j];
					f_value = EAMGenericUtility.getDateFormat(f_value);
					this.addField(vi, llAddFields, tmpLabels[j], f_value);
					continue;
				}

				this.addField(vi, llAddFields, tmpLabels[j], mVal.get(position)[j]);
			}
		}
		
		return v;
	}

	private View getCustomView(int position) throws JSONException{
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v= vi.inflate(R.layout.activity_list_row, null);
		
		// Holds the row's own array: element 0 may name a header colour, element 1 is not read
		// here, and elements from 2 on are JSON field descriptors.
		String[] tmpLabels = mVal.get(position);
		
		String separator = "";
		StringBuilder bldrHeader = new StringBuilder();
		LinearLayout llAddFields = (LinearLayout) v.findViewById(R.id.llAddlfld);
		if ( (llAddFields.getVisibility() == View.VISIBLE && mShowHeaderOnly) || 
		         (llAddFields.getVisibility() == View.GONE && !mShowHeaderOnly)) {
		        int newVisibility = View.GONE;
			if (!mShowHeaderOnly)
				newVisibility = View.VISIBLE;
			
			llAddFields.setVisibility(newVisibility);
		}
		
		String listTitle = tmpLabels[0];
		for(int i = 2; i < tmpLabels.length; i++)
		{
			// A string that is not valid JSON, or one without IS_HEADER, throws JSONException,
			// which the public getView catches for the whole row.
			JSONObject lblJson = new JSONObject(tmpLabels[i]);
			String value = lblJson.optString("value");
			String type = lblJson.optString("type");
			String lbl = EAMGenericUtility.getString(lblJson.optString("lbl"));
			
			String f_value = getFieldValue(value, type);

			boolean bIsHeader = lblJson.getBoolean("IS_HEADER");
			if(bIsHeader)
			{
				if(!EAMGenericUtility.isStringBlank(f_value))
				{
					// Non-blank header values are joined with " : ", so WO-1 and Open give WO-1 :
					// Open. A blank value adds neither text nor separator.
					bldrHeader.append(separator).append(f_value);
					separator = " : ";
				}
			}
			else
			{
				//add data for child card list
				if(llAddFields.getVisibility() == View.VISIBLE)
				{
					// Non-header fields become label/value lines only while the detail block is
					// visible, so header-only rows skip them.
					this.addField(vi, llAddFields, lbl, f_value);
				}
			}
		}
		
		TextView headerTxt = (TextView) v.findViewById(R.id.tvActivity);
		headerTxt.setSingleLine(true);
		String hdrVal = bldrHeader.toString();
		headerTxt.setText(hdrVal);
		headerTxt.setTextColor(Color.WHITE);
		if (position == mList_sel_indx)
		{
			int resId = R.drawable.rounded_corner_top_hilited; 
			if (mShowHeaderOnly)
				resId = R.drawable.rounded_corner_all_hilited;
			
			headerTxt.setBackgroundResource(resId);
		}
		else
		{
			int resId = R.drawable.rounded_corner_top;
			if (mShowHeaderOnly)
				resId = R.drawable.rounded_corner_all;
			
			headerTxt.setBackgroundResource(resId);
		}
		
		//use the list title as header colour when it is a valid colour
		if(!EAMGenericUtility.isStringBlank(listTitle))
		{
			try
			{
				// A valid colour such as #FF0000 replaces the rounded drawable set above with a
				// flat colour. Any other text throws IllegalArgumentException, and the drawable
				// stays.
				headerTxt.setBackgroundColor(Color.parseColor(listTitle));
			}
			catch(IllegalArgumentException e)
			{
				//not a colour, keep the default background
			}
		}
		
		//check for current selected item and highlight
		if (position == mList_sel_indx)
		{
			LinearLayout outer_list = (LinearLayout)v.findViewById(R.id.llChildcardlist);
			// The red border drawable is looked up by name through the current activity's
			// resources and applied to the outer card of the selected row only.
			int res= EAMUtility.currentActivity.getResources().getIdentifier
					("@drawable/rectangle_border_rounded_red",null, EAMUtility.currentActivity.getPackageName());
			Drawable drawable = EAMUtility.currentActivity.getResources().getDrawable(res);
			outer_list.setBackgroundDrawable(drawable); 
		}

		return v;
	}
	
	/**
	 * Appends one line to the detail block, with the label plus a colon on the left and the value
	 * on the right.
	 */
	private void addField(LayoutInflater vi, LinearLayout addLyot, String f1, String f2)
	{
		LinearLayout ll1 = new LinearLayout(this.getContext());
		android.widget.LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT,1.0f);
		ll1.setLayoutParams(layoutParams1);
		
		TextView label = (TextView)vi.inflate(R.layout.txtview, null);
		label.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,1.0f);
		layoutParams.leftMargin = 15;
		// Zero width with weights 2 and 3 gives the label two fifths of the line's width and the
		// value three fifths.
		layoutParams.width=0;
		layoutParams.weight=2.0f;
		label.setLayoutParams(layoutParams);
		label.setText(f1+":");
		ll1.addView(label);
		
		TextView valueLbl = (TextView)vi.inflate(R.layout.txtview, null);
		android.widget.LinearLayout.LayoutParams layoutParams1_1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,1.0f);
		layoutParams1_1.width=0;
		layoutParams1_1.weight=3.0f;
		layoutParams1_1.leftMargin = 5;
		valueLbl.setLayoutParams(layoutParams1_1);
		valueLbl.setText(f2);
		valueLbl.setGravity(Gravity.LEFT);
		ll1.addView(valueLbl);
		
		addLyot.addView(ll1);
	}
	
	private String getFieldValue(String value, String type)
	{
		// Blank values are returned unchanged, so no parsing is tried on them.
		if(EAMGenericUtility.isStringBlank(value))
			return value;
		
		String f_val = value;
		if("DATE".equalsIgnoreCase(type))
		{
			f_val = EAMGenericUtility.getDateFormat(value);
		}
		else if("NUMBER".equalsIgnoreCase(type))
		{
			// Example: "3.14159" becomes "3.14" and "2" becomes "2.00", rounded half up to two
			// places.
			f_val = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		else if("INT".equalsIgnoreCase(type))
		{
			BigDecimal dec = new BigDecimal(value);
			// Example: "2.5" rounds half up to "3".
			dec = dec.setScale(0, BigDecimal.ROUND_HALF_UP);
			f_val = dec.toPlainString();
		}
		else if("BOOL".equalsIgnoreCase(type))
		{
			//check for true or + values for boolean
			if("true".equalsIgnoreCase(value) || "+".equalsIgnoreCase(value))
				f_val = "Yes";
			else
				f_val = "No";
		}
		
		// Any type other than DATE, NUMBER, INT or BOOL, matched ignoring case, leaves the value
		// as given. For BOOL, only true in any case or a plus sign gives Yes; anything else gives
		// No.
		return f_val;
	}
	
	
	/**
	 * Unlike the selection setters, this and the next two setters do not refresh the list, so
	 * changes show on the next redraw. Setting labels also switches getView to the labelled mode.
	 */
	public void setFieldLabels(String[] tmp)
	{
		mFieldLabels = tmp;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setVisibleFieldCount(int cnt) {
		mVisibleFieldCount = cnt;
	}
}
