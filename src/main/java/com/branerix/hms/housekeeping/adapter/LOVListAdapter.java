/*
 * Shows list-of-values rows, each a String array whose first two entries are a code and a
 * description, with optional extra fields and a check mark. The LOVData passed in drives both the
 * extras and the mark. lovFields and lovFieldsVisible are semicolon-separated lists whose
 * positions line up with the row array, and lovDefaultValuesList decides which rows get the mark.
 * getView re-parses these lists on every call, rebuilds the extra-field area through addField, and
 * then sets the mark's visibility.
 */
package com.branerix.hms.housekeeping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.List;

public class LOVListAdapter extends ArrayAdapter<String[]> {

    private final List<String[]> mList;
    private final HMSBaseActivity mActivity;
    /**
     * Assigned from mList at the start of each getView and then used to read the row; both names
     * refer to the same list.
     */
    private List<String[]> mVal = null;
    /**
     * May be null, in which case no extra fields are added and no row gets the check mark.
     */
    private LOVData mLovData;

    public LOVListAdapter(final HMSBaseActivity mActivity, List<String[]> mList, LOVData lovData) {
        super(mActivity, R.layout.lov_list_row, mList);
        this.mList = mList;
        this.mActivity = mActivity;
        this.mLovData = lovData;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        mVal = mList;

        String[] strLovFields = null;
        String[] strLovVisibleFlag = null;

        if(mLovData != null) {
            if (mLovData.lovFields != null) {
                // Both lists are split only when lovFields is non-null, and lovFieldsVisible is
                // split at the same time, so it must be non-null whenever lovFields is.
                strLovFields = mLovData.lovFields.split(";");
                strLovVisibleFlag = mLovData.lovFieldsVisible.split(";");
            }
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.lov_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            viewHolder.lladdlfld = (LinearLayout) convertView.findViewById(R.id.llAddlfld);
            viewHolder.ivSel = (ImageView) convertView.findViewById(R.id.ivSel);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvCode.setText(mVal.get(position)[0]);
        holder.tvDesc.setText(mVal.get(position)[1]);

        if (strLovVisibleFlag != null) {
            // Indexes 0 and 1 are always the code and description, so extra fields start at index
            // 2. Example: lovFields "Code;Desc;Floor;Wing" with visibility "+;+;+;-" adds only
            // "Floor:" followed by row[2]; index 3 is skipped because its flag is not "+".
            if(strLovVisibleFlag.length > 2) {
                /* Additional/Extra field display area */
                if (holder.lladdlfld.getChildCount() > 0) {
                    holder.lladdlfld.removeViews(0, holder.lladdlfld.getChildCount());
                }
                for (int i = 2; i < strLovVisibleFlag.length; i++) {
                    if (strLovVisibleFlag[i].equals("+")) {
                        addField(holder.lladdlfld, strLovFields[i], mVal.get(position)[i]);
                    }
                }
            }
        }

        // The mark shows only if every default entry passes. A non-blank entry passes if it equals
        // the row value at the same index or is the literal "continue", and the first blank or
        // differing entry ends the loop with false. Example: defaults {"101","continue"} mark row
        // {"101","Single"} but not {"102","Single"}. A null or empty list leaves the mark hidden.
        // Because the indexes are shared, each row needs at least as many entries as there are
        // defaults.
        Boolean imgdisp = false;
        if (mLovData != null) {
            if (mLovData.lovDefaultValuesList != null && mLovData.lovDefaultValuesList.length > 0) {
                for (int i = 0; i < mLovData.lovDefaultValuesList.length; i++) {
                    if (!GenericUtility.isStringBlank(mLovData.lovDefaultValuesList[i]) &&
                            mLovData.lovDefaultValuesList[i].equals(mVal.get(position)[i])) {
                        imgdisp = true;
                    } else if (!GenericUtility.isStringBlank(mLovData.lovDefaultValuesList[i]) &&
                            mLovData.lovDefaultValuesList[i].equals("continue")) {
                        imgdisp = true;
                    } else {
                        imgdisp = false;
                        break;
                    }
                }
            }
        }

        if (imgdisp) {
            holder.ivSel.setVisibility(View.VISIBLE);
        } else {
            holder.ivSel.setVisibility(View.GONE);
        }
        // Set on every bind so that each row, new or reused, has the same bordered background.
        convertView.setBackgroundResource(R.drawable.rectangle_border_list_even);
        return convertView;
    }

    /**
     * Builds one LinearLayout, horizontal by the platform default, holding a "field:" label and
     * its value, both inflated from R.layout.txtview, and appends it to the given layout. Margins
     * are in pixels: 15 to the left of the label, 20 to the left of the value, and 2 below each.
     */
    private void addField(LinearLayout layout, String field, String value) {
        LayoutInflater inf = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lparam;
        LinearLayout.LayoutParams txtviewparams;

        LinearLayout llField = new LinearLayout(mActivity);
        TextView tv = (TextView) inf.inflate(R.layout.txtview, null);

        lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.leftMargin = 15;
        lparam.bottomMargin = 2;
        tv.setLayoutParams(lparam);
        tv.setText(field + ":");
        llField.addView(tv);

        tv = (TextView) inf.inflate(R.layout.txtview, null);

        txtviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtviewparams.leftMargin = 20;
        txtviewparams.bottomMargin = 2;
        tv.setLayoutParams(txtviewparams);
        tv.setText(value);
        llField.addView(tv);

        layout.addView(llField);
    }
    /*
      static class
     */
    protected static class ViewHolder {
        protected TextView tvCode;
        protected TextView tvDesc;
        protected LinearLayout lladdlfld;
        protected ImageView ivSel;
    }
}
