/*
 * Shows one row per document from three parallel lists (descriptions, file types and codes), keeps
 * the code in the row but hidden, and highlights the description of the row whose index matches
 * the stored selection. The constructor hooks the HorizontalListView's item-selected callback to
 * setSelection. setSelection stores the index, redraws the rows through notifyDataSetChanged and
 * moves the list view's own selection. The adapter's count comes from the code list, so the
 * description and file-type lists must be at least that long.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.custom.HorizontalListView;

import java.util.ArrayList;

public class DocumentListAdapter extends ArrayAdapter <String> {

	private final EAMBaseActivity context;
	private final ArrayList<String> values; 
	private final ArrayList<String> fileType; 
	private final ArrayList<String> docCode; 
	/**
	 * -1 means no row is selected: getView compares each position with this value, and no position
	 * equals -1.
	 */
	private Integer mList_sel_indx = -1;
	public void setList_sel_indx(Integer mList_sel_indx) {
		this.mList_sel_indx = mList_sel_indx;
		notifyDataSetChanged();
	}
	private ArrayList<View> views;
	private HorizontalListView mListView;
	/**
	 * The three lists are read with the same position, so their entries must line up by index.
	 */
	public DocumentListAdapter(EAMBaseActivity context, ArrayList<String> values, ArrayList<String> docCodeList, ArrayList<String> fileType, HorizontalListView mListView) {
		super(context,R.layout.documents_list_row,docCodeList);

		this.context = context;	    
	    this.values=values;
		this.fileType = fileType;
	   	this.docCode = docCodeList;	   
	   	this.mListView = mListView;	   	
	   	// Runs once here, so choosing an item in the list view updates the highlight from then on.
	   	addEvent();
	   	
	}
	public void setSelection(Integer position) {
		setList_sel_indx (position);		
		mListView.setSelection(position);				
	}	
	
	private void addEvent() {
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
				setSelection(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Passing -1 clears the highlight on every row.
				setSelection(-1);
			}
		});		
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// A new list is made on each call, so it only ever holds the row built last.
		views = new ArrayList<View>();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// A new row is inflated on every call and rowView is ignored, so a highlight from an earlier
	// row can never carry over.
	View rowView1 = inflater.inflate(R.layout.documents_list_row, null);

	TextView textView_DocDesc = (TextView) rowView1.findViewById(R.id.docdesc);
	TextView textView_DocTitle = (TextView) rowView1.findViewById(R.id.Textviewtitle);
	TextView textView_DocCode = (TextView) rowView1.findViewById(R.id.docCode);
	textView_DocDesc.setText(values.get(position));
	textView_DocTitle.setText(fileType.get(position));
	textView_DocCode.setText(docCode.get(position));
	textView_DocCode.setVisibility(View.GONE);
	views.add(rowView1);
	if (position == mList_sel_indx) {				
		try {		    
		    textView_DocDesc.setBackgroundResource(R.drawable.rounded_corner_all_hilited);
		} catch (Exception e) {
			
		}
	}
	return rowView1;
}	
}
