/*
 * Fills the rows of a list of location records, each with a heading, a time, a duration text and
 * an icon. The list type fixed at construction picks the mode. For users near a user, a row shows
 * the user name and how long ago the record was taken. For a user log, a row shows the event or
 * object visited and the minutes spent there. Rows are recycled through a view holder kept in the
 * view tag, and the time column is filled in every mode.
 */
package com.branerix.hms.housekeeping.eam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

import java.util.ArrayList;
import java.util.Date;

public class BreadcrumbsSubListAdapter extends ArrayAdapter<R5LBSDATA> {

    /**
     * Caches the row's child views, so a recycled row skips the findViewById lookups.
     */
    protected static class ViewHolder {
        protected TextView tvHeading;
        protected TextView tvTime;
        protected TextView tvMinutesAtLocation;
        protected ImageView ivIcon;
    }

    private EAMBaseActivity mActivity;
    private ArrayList<R5LBSDATA> mDataSource;
    private ListType mListType;

    public enum ListType {
        /**
         * PlotTypeNone matches neither branch in getView, so its rows get only the time text.
         */
        ListTypeUsersNearUser, ListTypeUserLog, PlotTypeNone;
    }

    public BreadcrumbsSubListAdapter(EAMBaseActivity activity, ArrayList<R5LBSDATA> dataSource, ListType listType) {
        super(activity, R.layout.breadcrumbs_sublistview_layout, dataSource);
        mActivity = activity;
        mDataSource = dataSource;
        mListType = listType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.breadcrumbs_sublistview_layout, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvHeading = (TextView) view.findViewById(R.id.tvHeading);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.tvMinutesAtLocation = (TextView) view.findViewById(R.id.tvMinutesAtLocation);
            viewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

            view.setTag(viewHolder);
        }

        R5LBSDATA r5LbsData = mDataSource.get(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (mListType == ListType.ListTypeUsersNearUser) {
            viewHolder.ivIcon.setImageResource(R.drawable.icn_location_point_selected_user);
            // Holds whole minutes elapsed since LBS_DATE: the millisecond gap is divided by 1000
            // and then by 60, with integer truncation.
            long secondsFromLastLocation = (new Date().getTime() - r5LbsData.LBS_DATE.getTime())/1000/60;
            String lastLocation = "";

            // Example: 135 minutes gives 135/60 = 2, shown as 2 Hours Ago; 45 gives 45 Minutes
            // Ago; exactly 60 still falls to the minutes branch.
            if (secondsFromLastLocation > 60) {
                lastLocation = secondsFromLastLocation/60 + " " + EAMGenericUtility.getString("Hours Ago");
                viewHolder.tvMinutesAtLocation.setText(lastLocation);
            } else if (secondsFromLastLocation > 0) {
                lastLocation = secondsFromLastLocation + " " + EAMGenericUtility.getString("Minutes Ago");
                viewHolder.tvMinutesAtLocation.setText(lastLocation);
            } else if (secondsFromLastLocation <= 0) {
                lastLocation = "0" + " " + EAMGenericUtility.getString("Minutes Ago");
                viewHolder.tvMinutesAtLocation.setText(lastLocation);
            }

            if (r5LbsData.LBS_USER != null) {
                viewHolder.tvHeading.setText(r5LbsData.LBS_USER);
            }
        }

        if (mListType == ListType.ListTypeUserLog) {
            // A stay of zero or less clears the text, so a recycled row does not keep an older
            // duration.
            if (r5LbsData.LBS_MINUTES_AT_LOCATION > 0) {
                viewHolder.tvMinutesAtLocation.setText(r5LbsData.LBS_MINUTES_AT_LOCATION.toString() + " " + EAMGenericUtility.getString("Minutes"));
            } else {
                viewHolder.tvMinutesAtLocation.setText( "");
            }

            // The event takes precedence over the object. An event gets the blue icon, otherwise
            // an object gets the green icon, otherwise the heading is cleared and the default
            // breadcrumbs icon is used.
            if (!EAMGenericUtility.isEmptyString(r5LbsData.LBS_EVENT)) {
                viewHolder.tvHeading.setText(r5LbsData.LBS_EVENT);
                viewHolder.ivIcon.setImageResource(R.drawable.icn_location_point_blue);
            } else if (!EAMGenericUtility.isEmptyString(r5LbsData.LBS_OBJECT)) {
                viewHolder.ivIcon.setImageResource(R.drawable.icn_location_point_green);
                viewHolder.tvHeading.setText(r5LbsData.LBS_OBJECT);
            } else {
                viewHolder.tvHeading.setText("");
                viewHolder.ivIcon.setImageResource(R.drawable.ic_button_breadcrumbs);
            }
        }

        // Runs for every list type and formats the record date through the shared utility.
        viewHolder.tvTime.setText(EAMGenericUtility.getTimeString(r5LbsData.LBS_DATE));

        return view;
    }
}
