/*
 * Shows guest messages as rows of twelve labelled values: topic, text, type, to, from, phone,
 * completed, cancelled, department, reminder date, received date and urgent. getView logs each
 * position it builds, recycles rows through a ViewHolder kept in the view tag, and writes every
 * field from the Message at that position. Because every field is rewritten, no value from a
 * previous row survives recycling. The reminder and received dates are ISO strings converted to
 * local text with the "DATETIME" format kind. The adapter reads the caller's list directly and
 * keeps no selection state.
 */
package com.branerix.hms.housekeeping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.model.Message;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Message> {

    /**
     * Shared with the ArrayAdapter superclass and read by position; it must be non-null, because
     * getCount calls size() on it.
     */
    private final List<Message> mList;
    private final HMSBaseActivity mActivity;

    public MessageListAdapter(final HMSBaseActivity mActivity, List<Message> mList) {
        super(mActivity, R.layout.message_list_row, mList);
        this.mList = mList;
        this.mActivity = mActivity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // Runs on every getView call, which the list makes each time a row is shown or rebound
        // while scrolling.
        Logger.log("Get View", String.valueOf(position));
        // The twelve value views are looked up only when a row is first inflated; later binds
        // reach them through the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTopic = (TextView) convertView.findViewById(R.id.tvTopicValue);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessageValue);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvTypeValue);
            viewHolder.tvTo= (TextView) convertView.findViewById(R.id.tvToValue);
            viewHolder.tvFrom= (TextView) convertView.findViewById(R.id.tvFromValue);
            viewHolder.tvPhone= (TextView) convertView.findViewById(R.id.tvPhoneValue);
            viewHolder.tvCompleted= (TextView) convertView.findViewById(R.id.tvCompletedValue);
            viewHolder.tvCancelled= (TextView) convertView.findViewById(R.id.tvCancelledValue);
            viewHolder.tvDepartment= (TextView) convertView.findViewById(R.id.tvDepartmentValue);
            viewHolder.tvReminderDate= (TextView) convertView.findViewById(R.id.tvReminderDateValue);
            viewHolder.tvReceivedDate= (TextView) convertView.findViewById(R.id.tvReceivedDateValue);
            viewHolder.tvUrgent= (TextView) convertView.findViewById(R.id.tvUrgentValue);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvMessage.setText("");

        Message message = mList.get(position);

        holder.tvTopic.setText(message.getTopic());
        holder.tvMessage.setText(message.getMessage());
        holder.tvType.setText(message.getTypeCode_desc());
        holder.tvTo.setText(message.getToGuest());
        holder.tvFrom.setText(message.getFromGuest());
        holder.tvPhone.setText(message.getPhone());
        // Boolean flags are shown as the literal text "YES" or "NO"; urgent follows the same rule
        // below.
        holder.tvCompleted.setText(message.isCompleted()?"YES":"NO");
        holder.tvCancelled.setText(message.isCancelled()?"YES":"NO");
        holder.tvDepartment.setText(message.getDepartmentCode_Desc());

        /** Reminder Date */
        holder.tvReminderDate.setText(GenericUtility.ISODateStringToLocalString(message.getReminderDate(),"DATETIME"));
        /** Received Date */
        holder.tvReceivedDate.setText(GenericUtility.ISODateStringToLocalString(message.getReceivedDate(),"DATETIME"));

        // This is the last field written, so after this line every view in the row reflects the
        // current message.
        holder.tvUrgent.setText(message.isUrgent()? "YES":"NO");

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /*
      static class
     */
    protected static class ViewHolder {
        protected TextView tvTopic;
        protected TextView tvMessage;
        protected TextView tvType;
        protected TextView tvTo;
        protected TextView tvFrom;
        protected TextView tvPhone;
        protected TextView tvCompleted;
        protected TextView tvCancelled;
        protected TextView tvDepartment;
        protected TextView tvReminderDate;
        protected TextView tvReceivedDate;
        protected TextView tvUrgent;
    }
}
