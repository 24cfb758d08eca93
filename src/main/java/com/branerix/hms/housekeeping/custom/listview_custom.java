/*
 * A ListView that keeps a footer inflated from R.layout.download_button and gathers grid rows,
 * batch by batch, into its own GridData. Each constructor calls createLoadMoreButton, which
 * inflates the layout, adds it as a footer unless one already exists, and then finds the footer's
 * button. setGridData starts the GridData on its first call and appends rows on later calls, while
 * refreshList tells the ArrayAdapter underneath to redraw. The getters expose the rows, the field
 * names and the footer button to callers.
 */
package com.branerix.hms.housekeeping.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.model.GridData;

import java.util.List;

public class listview_custom extends ListView {
    public GridData gridData;
    private LayoutInflater inflator;
    private View layout;
    private Button btn;
    /**
     * Holds whatever index callers store through setList_sel_indx; it starts at -1 until one is
     * set.
     */
    private Integer list_sel_indx = (-1);
    public listview_custom(Context context) {
        super(context);
        createLoadMoreButton();
    }

    public listview_custom(Context context,  AttributeSet attrs) {
        super(context, attrs);
        createLoadMoreButton();
    }

    public listview_custom(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createLoadMoreButton();
    }

    /**
     * Returns null until setGridData has run; after that it returns the gathered row list itself,
     * so a caller's changes show in the list.
     */
    public List<String[]> getList() {
    	if(gridData==null)
    		return null;
        return gridData.fieldValues;
    }
    /**
     * Throws NullPointerException if setGridData has not been called yet.
     */
    public int getPosOfFieldinList(String fldName)
    {
    	return gridData.getIndex(fldName);
    }
    /**
     * The first call builds a new GridData; each later call appends its rows and overwrites the
     * paging position, the moreData flag and the session, but keeps the first field names. For
     * example, two batches of 100 rows leave 200 rows.
     */
    public void setGridData(GridData grdData) {

        if(gridData==null){
            gridData = new GridData ();
            // Only the row references are copied, so the String arrays are shared with grdData.
            for (int i =0 ; i < grdData.fieldValues.size (); i++) {
                gridData.fieldValues.add (grdData.fieldValues.get (i) );
            }
            // Field names, position, moreData and session are taken from the first batch only when
            // it carries field names.
            if (grdData.fieldName != null) {
                gridData.fieldName = new String [grdData.fieldName.length];
                for (int k = 0; k < grdData.fieldName.length; k++) {
                    gridData.fieldName [k] = grdData.fieldName [k];
                }
                gridData.currentPosition = grdData.currentPosition;

                gridData.moreData = grdData.moreData;
                gridData.session = grdData.session;
            }
        }
        else{
            for(int k = 0; k < grdData.fieldValues.size(); k++) {
                gridData.fieldValues.add(grdData.fieldValues.get(k) );
            }
            gridData.currentPosition = grdData.currentPosition;

            gridData.moreData = grdData.moreData;
            gridData.session = grdData.session;
        }
    }

    /**
     * Throws NullPointerException before setGridData has run.
     */
    public String[] getListfldName() {
        return gridData.fieldName;
    }
    public void setBtnVisibility(Boolean btnVisiblity)
    {
        // The Boolean is unboxed, so a null argument throws. GONE also frees the footer's space in
        // the list.
        if (btnVisiblity) {
        	btn.setVisibility(View.VISIBLE);

		} else {
			btn.setVisibility(View.GONE);
		}
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    private void createLoadMoreButton() {
        inflator = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because addFooterView attaches it.
        layout = inflator.inflate(R.layout.download_button, null);
        addLoadMoreButton();
        // The button is looked up only after the footer has been added, so btn is set by the end
        // of every constructor.
        btn = (Button)layout.findViewById(R.id.btndownload);

    }

    private void addLoadMoreButton() {
        // This check keeps repeated calls from stacking a second footer.
        if (this.getFooterViewsCount() > 0) {
            return;
        }

        this.addFooterView(layout);
    }

	public void refreshList(){
	    ListAdapter adapter = this.getAdapter();
	    if(adapter!=null){
	        // Once a footer exists, getAdapter returns a HeaderViewListAdapter around the adapter
	        // that was set. The change must be sent to that wrapped adapter; other adapter types
	        // are not refreshed.
	        if(adapter instanceof HeaderViewListAdapter) {
	            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
	        }
	        if(adapter instanceof ArrayAdapter){
	            ((ArrayAdapter)adapter).notifyDataSetChanged();
	        }
	    }
	}
	/**
	 * This is the footer's button, so callers can attach the load-more click handling here.
	 */
	public Button getBtn() {
		return btn;
	}

	public Integer getList_sel_indx() {
		return list_sel_indx;
	}

	public void setList_sel_indx(Integer list_sel_indx) {
		this.list_sel_indx = list_sel_indx;
	}
}
