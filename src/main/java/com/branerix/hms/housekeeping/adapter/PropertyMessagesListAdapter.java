/*
 * Binds property messages from the caller's list to property_message_list_row views, reusing
 * recycled rows through a ViewHolder tag. Each call sets every view's text, typeface, visibility
 * and colour from the message at that position. The highlight reads the activity's public
 * mPropertyMessageSelected each time a row is bound, so a row drawn before the selection changes
 * keeps its old colours until it is bound again.
 */
package com.branerix.hms.housekeeping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.PropertyMessagesListActivity;
import com.branerix.hms.housekeeping.model.PropertyMessage;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.List;

/**
 * Property messages: topic (bold while unread), department, start date, New/Updated mark and an
 * Urgent mark per row. The row whose message ID equals the screen's mPropertyMessageSelected is
 * highlighted.
 */
public class PropertyMessagesListAdapter extends ArrayAdapter<PropertyMessage> {

    /**
     * The list handed to ArrayAdapter; getView and getCount read it directly.
     */
    private final List<PropertyMessage> mPropertyMessageList;
    private final PropertyMessagesListActivity mActivity;

    public PropertyMessagesListAdapter(PropertyMessagesListActivity activity, List<PropertyMessage> mPropertyMessageList) {
        super(activity, R.layout.property_message_list_row, mPropertyMessageList);
        this.mPropertyMessageList = mPropertyMessageList;
        this.mActivity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        // Inflation and the findViewById lookups run only for a new row; a recycled row is reused
        // with its stored holder.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.property_message_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTopic = (TextView) rowView.findViewById(R.id.tvPropertyMessageTopic);
            viewHolder.tvDepartment = (TextView) rowView.findViewById(R.id.tvPropertyMessageDepartment);
            viewHolder.tvStartDate = (TextView) rowView.findViewById(R.id.tvPropertyMessageStartDate);
            viewHolder.tvNewStatus = (TextView) rowView.findViewById(R.id.tvPropertyMessageNewStatus);
            viewHolder.tvUrgent = (TextView) rowView.findViewById(R.id.tvPropertyMessageUrgent);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();

        PropertyMessage propertyMessage = mPropertyMessageList.get(position);

        holder.tvTopic.setText(propertyMessage.getTopic());
        // Both typefaces are set explicitly, because a recycled row may still be bold from an
        // unread message.
        holder.tvTopic.setTypeface(null, propertyMessage.getMessageStatusRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.tvDepartment.setText(GenericUtility.blankIfNull(propertyMessage.getDepartmentDesc()));

        // A null date becomes "" and is shown blank instead of being converted; any other value is
        // turned into a local date-only string.
        String startDate = GenericUtility.blankIfNull(propertyMessage.getStartDate());
        if (!startDate.equalsIgnoreCase("")) {
            startDate = GenericUtility.ISODateStringToLocalString(startDate, "DATE");
        }
        holder.tvStartDate.setText(startDate);

        // New takes priority over Updated, as on the detail screen.
        if (propertyMessage.getNew()) {
            holder.tvNewStatus.setText(R.string.str_new);
            holder.tvNewStatus.setVisibility(View.VISIBLE);
        } else if (propertyMessage.getUpdated()) {
            holder.tvNewStatus.setText(R.string.str_updated);
            holder.tvNewStatus.setVisibility(View.VISIBLE);
        } else {
            // The mark is hidden when neither flag is set, which clears a mark left on a recycled
            // row.
            holder.tvNewStatus.setVisibility(View.GONE);
        }
        holder.tvUrgent.setVisibility(propertyMessage.getUrgent() ? View.VISIBLE : View.GONE);

        String mPropertyMessageSelected = mActivity.mPropertyMessageSelected;
        // With no selection (blank), no row is highlighted; a message whose ID does not equal the
        // selection is drawn in the normal colours.
        if (!GenericUtility.isStringBlank(mPropertyMessageSelected) && mPropertyMessageSelected.equals(propertyMessage.getMessageID())) {
            // Both branches set the background and the topic, department and date colours, so a
            // recycled row that was highlighted is reset. The New/Updated and Urgent marks keep
            // the colours from their layout.
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilited));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewTextSelected);
            holder.tvTopic.setTextColor(selectedColor);
            holder.tvDepartment.setTextColor(selectedColor);
            holder.tvStartDate.setTextColor(selectedColor);
        } else {
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            int textColor = mActivity.getResources().getColor(R.color.listViewText);
            holder.tvTopic.setTextColor(textColor);
            holder.tvDepartment.setTextColor(textColor);
            holder.tvStartDate.setTextColor(textColor);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return mPropertyMessageList.size();
    }

    /*
        Static class
    */
    private static class ViewHolder {
        TextView tvTopic;
        TextView tvDepartment;
        TextView tvStartDate;
        TextView tvNewStatus;
        TextView tvUrgent;
    }
}
