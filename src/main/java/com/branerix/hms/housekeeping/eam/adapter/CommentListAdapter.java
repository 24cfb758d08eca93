/*
 * Shows comment records in a list. Plain text goes in a text view; blank content, or content
 * containing html, goes in a web view. A web view consumes touches, so a touch listener watches
 * for a tap without movement and replays it as an item click on the parent list, which must be a
 * listview_custom. The selected row comes from that parent's getList_sel_indx and is highlighted,
 * including the web view's own background. Row views are recycled through a view holder kept in
 * the tag.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.custom.listview_custom;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends ArrayAdapter<Object> 
{

    /**
     * Items are cast to R5ADDETAILS when drawn, so every entry must be of that type.
     */
    private List<Object> mList;
    private final EAMBaseActivity mActivity;


    public CommentListAdapter(EAMBaseActivity context, List<Object> listData)
    {
        super(context, R.layout.lov_list_row, listData);
        this.mList = listData;
        mActivity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View view = convertView;

        // Only a fresh row is inflated and given a holder; a recycled convertView reuses the one
        // in its tag.
        if(view == null){
            LayoutInflater mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.comments_list_row, null);

            ViewHolder viewHolder = new ViewHolder();
            
            viewHolder.tvCommentDesc = (TextView) view.findViewById(R.id.tvCommentDesc);
            viewHolder.tvCreatedBy = (TextView) view.findViewById(R.id.tvCreatedBy);
            viewHolder.wvCommentDesc = (WebView) view.findViewById(R.id.wvCommentDesc);
            
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        R5ADDETAILS addDetailsInstance = (R5ADDETAILS) mList.get(position);
        
            // Blank text also goes to the web view, and any text whose lowercase form contains
            // html is rendered as HTML rather than shown raw.
            if(EAMGenericUtility.isStringBlank(addDetailsInstance.ADD_TEXT) || 
                    addDetailsInstance.ADD_TEXT.toLowerCase(Locale.US).contains("html")) {
                viewHolder.wvCommentDesc.loadDataWithBaseURL("", addDetailsInstance.ADD_TEXT, "text/html", "utf-8", null);
                viewHolder.wvCommentDesc.setVisibility(View.VISIBLE);
                
                // forward taps on the web view to the list as item clicks
                viewHolder.wvCommentDesc.setOnTouchListener(new View.OnTouchListener() {
                    
                    // Set on press and cleared on any move, so only a press and release without
                    // dragging counts as a tap. Each bind sets a new listener, replacing the one
                    // left from the row's previous position.
                    Boolean shouldClick = false;
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            Logger.log("CLICK", "DOWN");
                            shouldClick = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            shouldClick = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            Logger.log("CLICK", "UP, should click:" + (shouldClick?"YES":"NO"));
                            // Replays the click on the parent with a freshly built view for this
                            // position and its id, then on the web view itself.
                            if (shouldClick) {
                                ((listview_custom)parent).performItemClick(
                                        ((listview_custom) parent).getAdapter().getView(position, null, (listview_custom) parent),
                                                position,
                                                ((listview_custom) parent).getItemIdAtPosition(position));
                                v.performClick();
                            }
                            break;
                        }
                        // Returning false leaves the event unconsumed, so the web view still
                        // handles it as well.
                        return false;
                    }
                });
                
                // Hides the text view so only one of the two shows; the other branch does the
                // reverse.
                viewHolder.tvCommentDesc.setVisibility(View.GONE);
            } else {

                viewHolder.tvCommentDesc.setText(addDetailsInstance.ADD_TEXT);
                viewHolder.wvCommentDesc.setVisibility(View.GONE);
                viewHolder.tvCommentDesc.setVisibility(View.VISIBLE);
            }
        
        // Example: user ABC gives Created: ABC [formatted creation time], with the Created label
        // translated.
        String createdBy = EAMGenericUtility.getString("Created") + ": " + addDetailsInstance.ADD_USER + " [" + EAMGenericUtility.getDtTime_Str(addDetailsInstance.ADD_CREATED) + "]";
        viewHolder.tvCreatedBy.setText(createdBy);
        
        if (view != null) {
            // Highlighting follows the parent's selected index, and the cast requires the parent
            // to be a listview_custom.
            if (position == ((listview_custom) parent).getList_sel_indx()) {
                view.setSelected(true);
                view.setPressed(true);
                view.setBackgroundColor(EAMUtility.getResources().getColor(R.color.listViewCellHilited));
                // The web view paints its own background, so it is recoloured to match the row
                // only when it is the one shown.
                if(addDetailsInstance.ADD_TEXT != null && addDetailsInstance.ADD_TEXT.toLowerCase(Locale.US).contains("html")) {
                    viewHolder.wvCommentDesc.setBackgroundColor(EAMUtility.getResources().getColor(R.color.listViewCellHilited));
                }
            } else {
                view.setBackgroundColor(Color.WHITE);
                if(addDetailsInstance.ADD_TEXT != null && addDetailsInstance.ADD_TEXT.toLowerCase(Locale.US).contains("html")) {
                    viewHolder.wvCommentDesc.setBackgroundColor(Color.WHITE);
                }
            }
        }
        
        return view;
    }
    
    /**
     * Caches the row's three child views for reuse with recycled rows.
     */
    protected static class ViewHolder {
        protected TextView tvCommentDesc;
        protected TextView tvCreatedBy;
        protected WebView wvCommentDesc;
    }
}
