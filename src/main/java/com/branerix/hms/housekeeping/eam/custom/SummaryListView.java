/*
 * A LinearLayout compound view that inflates a list layout with a header row and shows rows of
 * HashMap items through a ChildSummaryListAdapter. Callers set field labels, optional column
 * widths, a visible column count and the item list, then call loadListViewData. That method fills
 * in default widths, builds the headers once, and either creates the adapter or updates the
 * existing one. The selection index is held both in list_sel_indx and in the adapter, and
 * getSelectionIndex reads it back from the adapter. refresh tears down and re-inflates the layout
 * so headers are rebuilt on the next load, while mAdapter is kept.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.adapter.ChildSummaryListAdapter;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class SummaryListView extends LinearLayout 
{
	/**
	 * Last known selection index, where -1 means none.
	 */
	private Integer list_sel_indx = -1;
	protected ArrayAdapter<HashMap> mAdapter;
        /**
         * Set once the header views have been added so loadListViewData builds them only once;
         * refresh resets it.
         */
        public boolean mHeaderDone = false;
        public ListView lvActivityList = null;
	private ArrayList<HashMap> ListItm = null;
	private String[] fieldLabels = null;
	private String[] mColWidth = null;
	/**
	 * Caps how many leading columns are shown; 0, or a value not below the label count, shows
	 * every label.
	 */
	private int visibleFieldCount=0;

        private String title;
        
        
        
        public SummaryListView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            
           initView();
          }
        
        /**
         * Called from the constructor and from refresh, so after a refresh lvActivityList points
         * to a newly inflated ListView.
         */
        private void initView()
        {
                String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(inflaterService);
                View v = inflater.inflate(R.layout.grid_summary_item_list, null);
                this.addView(v);
                ListItm = null;
                lvActivityList = (ListView) findViewById(R.id.listview);
        }
        
	/**
	 * When no column widths were given, fieldLabels must already be set, because its length sizes
	 * the default widths.
	 */
	public void loadListViewData()
	{
		lvActivityList.setVisibility(View.VISIBLE);
		
                // Without explicit widths, every visible column gets weight "1"; for example, 5
                // labels with a visible count of 3 give {"1","1","1"}, so the columns share the
                // row equally.
                if (mColWidth == null){
                    int tempCount;
                    tempCount = fieldLabels.length;
				
                    if (visibleFieldCount>0 && fieldLabels.length>visibleFieldCount)
                        tempCount=visibleFieldCount;

                    String[] mWidth = new String[tempCount];
                    for (int i = 0; i < tempCount; i++) {
                            mWidth[i] = "1";
                    }
                    setColWidth(mWidth);
                }
				
                if (mHeaderDone==false){
                    createListHeaders();
                    mHeaderDone = true;		
                }
						
                // The first call builds the adapter from the current items, labels and widths,
                // while later calls hand the new list to the existing adapter.
                if (mAdapter == null){
                         mAdapter = new ChildSummaryListAdapter(EAMUtility.currentActivity, ListItm, fieldLabels,mColWidth);
                         lvActivityList.setAdapter(mAdapter);
                }else{
                       ((ChildSummaryListAdapter) mAdapter).setList(ListItm);
                       // After refresh the ListView is newly inflated and has no adapter, so the
                       // kept adapter must be attached again.
                       if (lvActivityList.getAdapter() != mAdapter)
                           lvActivityList.setAdapter(mAdapter);
                       refreshList();
                }
                ((ChildSummaryListAdapter) mAdapter).setVisibleFieldCount(this.visibleFieldCount);
	}
	
	public void setAdapter(ArrayAdapter<HashMap> adapter)
	{
		if(mAdapter != null)
		{
			mAdapter=adapter;
		}
		refreshList();
	}
	
        /**
         * Needs mAdapter to exist; after notifying the adapter, it also scrolls to the last row.
         */
        public void refreshList()
        {
            mAdapter.notifyDataSetChanged();
            scrollListViewToBottom();
        }
        
        /**
         * Clears the items and the header flag so the next loadListViewData rebuilds the headers
         * on the fresh layout; mAdapter, the labels and the widths are kept.
         */
        public void refresh()
        {
            ListItm=null;
            // This removes every child view, including the inflated layout, and then inflates it again.
            removeAllViewsInLayout();
            initView();
            mHeaderDone = false;
            this.requestLayout();
        }
        
        
	/**
	 * An index of -1 only updates the stored index and leaves the adapter's selection as it is;
	 * clearSelection resets both.
	 */
	public void setSelection(int index)
	{
		list_sel_indx = index;
		if(index != -1)
		{
			((ChildSummaryListAdapter) mAdapter).setSelectedIndex(index);
		}
	}
	
	
	public void clearSelection()
	{
		list_sel_indx = -1;
		if(mAdapter != null)
		((ChildSummaryListAdapter) mAdapter).setSelectedIndex(list_sel_indx);
	}
	
	/**
	 * Overwrites the stored index with the adapter's position, so the adapter's value wins.
	 */
	public Integer getSelectionIndex()
	{
		list_sel_indx = ((ChildSummaryListAdapter)mAdapter).getSelectedPosition();
		return list_sel_indx;
	}
	
	/**
	 * Adds one TextView per visible label to the listheaders container, and adds nothing when
	 * there are fewer than two labels. mColWidth must hold at least as many entries as there are
	 * visible columns.
	 */
	private void createListHeaders()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.listheaders);
		ll.setVisibility(View.VISIBLE);
		LinearLayout ll2 = new LinearLayout(getContext());
		ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1));
                int tempCount;
                
                    if (fieldLabels != null && fieldLabels.length > 1) {
                        tempCount = fieldLabels.length;
				
                        if (visibleFieldCount>0 && fieldLabels.length>visibleFieldCount)
                                tempCount=visibleFieldCount;
			TextView header = null;
			for (int i = 0; i < tempCount; i++) {
				
                                    Float mWidth = Float.parseFloat(mColWidth[i]);
                                    LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, mWidth );
                                    
				   header = (TextView) inflate( getContext(),R.layout.txtview, null);
				   header.setPadding(10, 2, 10, 2);
				   lp.weight=Float.parseFloat(mColWidth[i]);
			       // A width of 0 with a weight lets the weights split the row; for example,
			       // widths {"1","2"} give the second header two thirds of the width.
			       lp.width = 0; 
			       // A 1-pixel left margin separates adjacent headers.
			       if( i > 0){
			    	   lp.leftMargin = 1;}
			    	   header.setLayoutParams(lp);
			    	   header.setText(fieldLabels[i]);	
					   header.setTextColor(Color.WHITE);
					   header.setBackgroundColor(EAMUtility.getResources().getColor(R.color.darkgray));
					   ll.addView(header);
					   
                        }
                    }
			
	}
	
	
	private void scrollListViewToBottom() {
		// Posting defers the selection until the ListView has handled the data change; with an
		// empty adapter the index passed is -1.
		lvActivityList.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				lvActivityList.setSelection(mAdapter.getCount() - 1);

			}
		});
	}
    

        public ArrayList<HashMap> getListItems() {

            return ListItm;
        }  


        public  String getTitle() {

            return title;
        }  

        public  String[] getfieldLabels()
        {
            return fieldLabels;
        }
        
        /**
         * Each entry is parsed as a float and used as a layout weight, one per visible column.
         */
        public void setColWidth(String[] mColWidth) {
            this.mColWidth = mColWidth;
        }
        
        /**
         * Takes effect at the next loadListViewData; headers that are already built change only
         * after refresh.
         */
        public void setColumnVisibilityCount(int count){
            visibleFieldCount=count;
        }

        public void setListItems(ArrayList<HashMap> list) {
            ListItm=list;
        }
        
        public void setList_sel_indx(Integer id) {
            list_sel_indx=id;
        }
        
        public void setTitle(String t) {
            title=t;
        }   
        
        public void setfieldLabels(String[] f)
        {
            fieldLabels=f;
        }
}
