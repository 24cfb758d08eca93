/*
 * Draws each row of a summary grid as cells across one line, one cell per label, using the label
 * as the key into the row's map. Column widths come from a parallel array of weight strings, so
 * colWidth must hold a parseable number for every label shown. An optional visible count caps how
 * many leading columns appear. A selected index, refreshed through setSelectedIndex, colours that
 * row and turns its text white.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildSummaryListAdapter extends ArrayAdapter<HashMap> 
{

    private final EAMBaseActivity mActivity;
    /**
     * Rows are read from this list, not the superclass's copy; getCount and getItem both go
     * through it.
     */
    private ArrayList<HashMap> mapList;
    private String [] mLabels;
    
    private String [] colWidth;
    /**
     * -1 means no row is selected.
     */
    private int selectedItem;
    
    //view count
    private int mVisibleFieldCount = 0;

    public ChildSummaryListAdapter(EAMBaseActivity context, ArrayList<HashMap> listData, 
            String [] labels, String[] colWidth)
    {
        super(context, R.layout.grid_summary_list_row, listData);
        this.mapList = listData;
        mActivity = context;
        mLabels = labels;
        this.colWidth = colWidth;
        this.selectedItem = -1;
    }
    
    
    @Override
    public int getCount() {
        return mapList.size();
    }
    
    @Override
    public HashMap getItem(int position) {
        return mapList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    public void setSelectedIndex(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }
    
    public int getSelectedPosition() {
        return selectedItem;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = (LayoutInflater)this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; convertView is not reused.
        View mView = inflater.inflate(R.layout.grid_summary_list_row, null);
        
        LinearLayout linearLayout = (LinearLayout)mView.findViewById(R.id.llAddlfld);
        linearLayout.setBackgroundColor(Color.WHITE);
        
        // With one label or none, no cells are drawn and the row is left empty.
        if(mLabels != null && mLabels.length > 1)
        {
            HashMap<String,String> item = mapList.get(position);
            
            int visibleCount = mLabels.length;
            // Example: five labels with a visible count of 3 show columns 0 to 2. Unlike the child
            // list, index 0 is a cell here.
            if (mVisibleFieldCount > 0 && visibleCount > mVisibleFieldCount)
                visibleCount = mVisibleFieldCount;
            
            for(int j = 0; j < visibleCount; j++)
            {
                String cellValue = item.get(mLabels[j]);
                // Labels containing Date have their map value reformatted as a date; both branches
                // then add the cell the same way.
                if(mLabels[j].contains("Date"))
                {
                    cellValue = EAMGenericUtility.getDateFormat(cellValue);
                    addField(inflater, linearLayout, mLabels[j], cellValue, colWidth[j], position);
                }
                else
                {
                    addField(inflater, linearLayout, mLabels[j], cellValue, colWidth[j], position);
                }
            }
        }
        
        //check for selected row
        if(this.selectedItem != -1 && position == selectedItem)
        {
            // The selected row and its cell strip take the list selector colour, and addField
            // turns their text white; other rows are white.
            mView.setBackgroundResource(R.color.listselector);
            linearLayout.setBackgroundResource(R.color.listselector);
        }
        else
        {
            mView.setBackgroundResource(R.color.white);
        }
        
        return mView;
    }
    
    private void addField(LayoutInflater vi, LinearLayout addLyot, String f1, String f2, String weight, int position)
    {
        // The weight string must parse as a float, or Float.parseFloat throws
        // NumberFormatException. Weights "1" and "2" give the second column twice the width of the
        // first.
        Float wLayout = Float.parseFloat(weight);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,wLayout);
        
        TextView cellLabel  = (TextView)vi.inflate(R.layout.txtview, null);

        layoutParams.width=0;
        layoutParams.leftMargin = 12;
        // Keeps the cell unfocusable, so it does not take focus from the list row.
        cellLabel.setFocusable(false);
        cellLabel.setLayoutParams(layoutParams);
        cellLabel.setText(f2);
        cellLabel.setGravity(Gravity.LEFT);
        
        //check for selected row
        if(this.selectedItem != -1 && position == selectedItem)
        {
            cellLabel.setTextColor(Color.WHITE);
        }
        
        addLyot.addView(cellLabel);
    }
    
    /**
     * @param mapList the mapList to set
     */
    public void setList(ArrayList<HashMap> mapList) {
        // Replaces the backing list without refreshing; the new rows show after
        // notifyDataSetChanged or the next redraw.
        this.mapList = mapList;
    }

    /**
     * @param count: when count > 0 then use it as Max count while displaying fields
     */
    public void setVisibleFieldCount(int count) {
        this.mVisibleFieldCount = count;
    }
    /**
     * @return the count
     */
    public int getVisibleFieldCount() {
        return mVisibleFieldCount;
    }
}
