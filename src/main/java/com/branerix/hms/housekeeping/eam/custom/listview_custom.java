/*
 * ListView that adds an inflated download button as a footer when constructed and keeps grid data
 * across loads in gridData. setGridData appends each new batch of rows and copies the paging
 * fields. getList, getPosOfFieldinList and getListfldName read from gridData. refreshList tells
 * the underlying ArrayAdapter that rows changed.
 */
package com.branerix.hms.housekeeping.eam.custom;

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
import com.branerix.hms.housekeeping.eam.services.EAMGridData;

import java.util.List;

public class listview_custom extends ListView {
    private Button btn;
    /**
     * -1 until setList_sel_indx is called, which this class never does itself.
     */
    private Integer list_sel_indx = -1;

    private LayoutInflater inflator;
    private View layout;

    public EAMGridData gridData;

    public listview_custom(Context arg0) {
        super(arg0);
        createLoadMoreButton();
    }

    public listview_custom(Context arg0, AttributeSet attrs) {
        super(arg0, attrs);
        createLoadMoreButton();
    }

    public listview_custom(Context arg0, AttributeSet attrs, int defStyle) {
        super(arg0, attrs, defStyle);
        createLoadMoreButton();

    }

    /**
     * Returns null before the first setGridData call. Otherwise it returns gridData's own row
     * list, so callers see later appends.
     */
    public List<String[]> getList() {
        if (gridData == null)
            return null;
        return gridData.fieldValues;
    }

    /**
     * setGridData must have run first, since gridData is used here without a null check.
     */
    public int getPosOfFieldinList(String FieldName) {
        return gridData.getIndex(FieldName);
    }

    /*
     * Appends new grid data to the list's data
     */
    public void setGridData(EAMGridData newData) {
        // The first call makes a new EAMGridData and copies the row references. The field-name
        // array is copied element by element. The paging fields are copied only when newData has
        // field names.
        if (gridData == null) {
            gridData = new EAMGridData();
            for (int i = 0; i < newData.fieldValues.size(); i++) {
                gridData.fieldValues.add(newData.fieldValues.get(i));
            }
            if (newData.fieldName != null) {
                gridData.fieldName = new String[newData.fieldName.length];
                for (int j = 0; j < newData.fieldName.length; j++)
                    gridData.fieldName[j] = newData.fieldName[j];
                gridData.currentPosition = newData.currentPosition;
                gridData.moreData = newData.moreData;
                gridData.session = newData.session;
            }
        } else {
            // Later calls append rows and overwrite currentPosition, moreData and session, but
            // keep the first field names. For example, 20 rows followed by 15 more gives 35 rows.
            for (int i = 0; i < newData.fieldValues.size(); i++) {
                gridData.fieldValues.add(newData.fieldValues.get(i));
            }
            gridData.currentPosition = newData.currentPosition;
            gridData.moreData = newData.moreData;
            gridData.session = newData.session;
        }
    }

    public String[] getListfldName() {
        return gridData.fieldName;
    }

    /**
     * GONE also frees the space the button took in the footer.
     */
    public void setBtnVisibility(Boolean visible) {
        if (visible)
            btn.setVisibility(View.VISIBLE);
        else
            btn.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

    }

    /**
     * The button layout is inflated without a parent and added as a footer in the constructor, so
     * it is in place before any adapter is set.
     */
    private void createLoadMoreButton() {

        inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflator.inflate(R.layout.download_button, null);
        addLoadMoreButton();
        btn = (Button) layout.findViewById(R.id.btndownload);


    }

    private void addLoadMoreButton() {
        // This guard keeps the footer from being added a second time.
        if (getFooterViewsCount() > 0)
            return;
        addFooterView(layout);
    }

    public void refreshList() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            // Because a footer exists, ListView wraps the adapter in a HeaderViewListAdapter, so
            // it is unwrapped first. Only an ArrayAdapter is notified.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof ArrayAdapter) {
                ((ArrayAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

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
