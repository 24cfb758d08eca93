/*
 * Lists lost-and-found cases, each row showing "name - description", a date and the contact's full
 * name. The case whose ID matches LostFoundActivity's mLostFoundSelected is highlighted. lfType
 * chooses which date is shown: "LOST" uses the date lost and any other value uses the date found.
 * Rows are recycled through a ViewHolder in the view tag, cleared, and then filled from the case
 * at that position.
 */
package com.branerix.hms.housekeeping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.activity.LostFoundActivity;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class LostFoundListAdapter extends ArrayAdapter<LostAndFound> {

    // Public and compared exactly, case-sensitively, with "LOST" on every getView; it must be
    // non-null, or that equals call throws NullPointerException.
    public String lfType;
    private final List<LostAndFound> mLostAndFoundList;
    private final HMSBaseActivity mActivity;

    public LostFoundListAdapter(HMSBaseActivity activity, List<LostAndFound> mLostAndFoundList ,String lfType) {
        super(activity, R.layout.lost_found_list_row, mLostAndFoundList);
        this.mLostAndFoundList = mLostAndFoundList;
        this.mActivity = activity;
        this.lfType = lfType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // New rows are inflated and their three text views cached in a ViewHolder only when no
        // recycled row is offered.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.lost_found_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvLostFoundItemNameAndDesc = (TextView) rowView.findViewById(R.id.tvLostFoundItemNameDesc);
            viewHolder.tvLostFoundDate = (TextView) rowView.findViewById(R.id.tvLostFoundDate);
            viewHolder.tvLostFoundContactFullName = (TextView) rowView.findViewById(R.id.tvLostFoundContact);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // All three texts are cleared before filling because a recycled row still shows the
        // previous case.
        holder.tvLostFoundItemNameAndDesc.setText("");
        holder.tvLostFoundDate.setText("");
        holder.tvLostFoundContactFullName.setText("");

        LostAndFound lostAndFound = mLostAndFoundList.get(position);

        // Nulls become empty strings, so the separators always appear: item "Wallet" with no
        // description gives "Wallet - ", and a case with no contact names gives a single space.
        String itemNameAndDesc = GenericUtility.blankIfNull(lostAndFound.getItemName()) + " - " + GenericUtility.blankIfNull(lostAndFound.getItemDesc());
        String firstNameAndLastName= GenericUtility.blankIfNull(lostAndFound.getContactFirstName()) + " "
                + GenericUtility.blankIfNull(lostAndFound.getContactLastName());

        String lfdate = "";
        if(this.lfType.equals("LOST"))
            lfdate = GenericUtility.blankIfNull(lostAndFound.getDateLost());
        else
            lfdate = GenericUtility.blankIfNull(lostAndFound.getDateFound());

        // Only a non-empty date is converted to local display form with the "DATE" format kind; an
        // empty date is shown as empty text.
        if(!lfdate.equalsIgnoreCase("")) {
            lfdate = GenericUtility.ISODateStringToLocalString(lfdate,"DATE");
        }

        // ITEM Attributes
        holder.tvLostFoundItemNameAndDesc.setText(itemNameAndDesc);
        holder.tvLostFoundDate.setText(lfdate);
        holder.tvLostFoundContactFullName.setText(firstNameAndLastName);

        // If LostFoundCase is Selected
        String mLostFoundSelected = ((LostFoundActivity)mActivity).mLostFoundSelected;
        if(!GenericUtility.isStringBlank(mLostFoundSelected) && mLostFoundSelected.equals(lostAndFound.getItemId())) {
            rowView.setSelected(true);
            rowView.setPressed(true);
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilited));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewTextSelected);
            holder.tvLostFoundItemNameAndDesc.setTextColor(selectedColor);
            holder.tvLostFoundDate.setTextColor(selectedColor);
            holder.tvLostFoundContactFullName.setTextColor(selectedColor);
        }
        else {
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewText);
            holder.tvLostFoundItemNameAndDesc.setTextColor(selectedColor);
            holder.tvLostFoundDate.setTextColor(selectedColor);
            holder.tvLostFoundContactFullName.setTextColor(selectedColor);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if (mLostAndFoundList == null)
            return 0;
        return mLostAndFoundList.size();
    }

    /*
        Static class
    */
    private static class ViewHolder  {
        TextView tvLostFoundItemNameAndDesc;
        TextView tvLostFoundDate;
        TextView tvLostFoundContactFullName;
    }
}
