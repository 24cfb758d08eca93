/*
 * Binds Document records to rows of the documents panel, each showing a thumbnail and a
 * description, and highlights the row whose ID equals DocumentsPanelActivity's mDocumentSelected.
 * Rows are recycled through a ViewHolder kept in the view tag. Every bind first resets the icon
 * and text, then fills them from the document at that position. When the document's file exists on
 * disk, ThumbnailImageLoader is asked to draw it. The adapter reads the caller's list directly, so
 * changes to that list appear once the adapter is notified.
 */
package com.branerix.hms.housekeeping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.DocumentsPanelActivity;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.model.Document;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.ThumbnailImageLoader;

import java.io.File;
import java.util.List;

public class DocumentsPanelAdapter extends ArrayAdapter<Document> {

    /**
     * Shared with the ArrayAdapter superclass and read by position in getView and getCount.
     */
    private final List<Document> mDocumentsList;
    private final HMSBaseActivity mActivity;
    /**
     * Created once per adapter from the activity's base context and reused for every row.
     */
    private final ThumbnailImageLoader thumbnailImageLoader;

    public DocumentsPanelAdapter(HMSBaseActivity activity, List<Document> mDocumentList ) {
        super(activity, R.layout.documents_panel_row, mDocumentList);
        this.mDocumentsList = mDocumentList;
        this.mActivity = activity;
        thumbnailImageLoader = new ThumbnailImageLoader(activity.getBaseContext());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflation and view lookup happen only when no recycled row is offered; later binds reach
        // the views through the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.documents_panel_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDocumentImage = (ImageView) rowView.findViewById(R.id.tvDocumentImage);
            viewHolder.tvDocumentDescription = (TextView) rowView.findViewById(R.id.tvDocumentDescription);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // Recycled rows still show the previous document, so icon and text are reset before
        // filling; otherwise a document without a description or file would inherit stale values.
        holder.tvDocumentImage.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_file));
        holder.tvDocumentDescription.setText("");

        Document document = mDocumentsList.get(position);


        // Document description
        if(!GenericUtility.isStringBlank(document.getDocDesc())) {
            holder.tvDocumentDescription.setText(document.getDocDesc());
        }
        // Document Image
        if(!GenericUtility.isStringBlank(document.getFilename())) {
            String fileName = document.getFilename();
            // A filename that cannot be resolved to an absolute path, or that points to a file
            // missing from disk, keeps the generic file icon.
            fileName = GenericUtility.getFileAbsolutePath(fileName);
            if (fileName != null) {
                File checkFile = new File(fileName);
                if (checkFile.exists()) {
                    loadBitmap(fileName, holder.tvDocumentImage);
                }
            }
        }

        // Requires the hosting activity to be a DocumentsPanelActivity or the cast throws
        // ClassCastException; the value read is that activity's selected document ID, compared
        // exactly with this row's getDocID().
        String mTaskSelected = ((DocumentsPanelActivity)mActivity).mDocumentSelected;
        if(!GenericUtility.isStringBlank(mTaskSelected) && mTaskSelected.equals(document.getDocID())) {
            rowView.setSelected(true);
            rowView.setPressed(true);
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilited));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewTextSelected);
            holder.tvDocumentDescription.setTextColor(selectedColor);
        }
        else {
            // Unselected rows are set to white with the normal text color, since a recycled view
            // may have been highlighted for a different document.
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewText);
            holder.tvDocumentDescription.setTextColor(selectedColor);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return mDocumentsList.size();
    }

    /*
        Static class
    */
    private static class ViewHolder  {
        TextView tvDocumentDescription;
        ImageView tvDocumentImage;
    }

    public void loadBitmap(String url, ImageView imageView) {

        thumbnailImageLoader.loadImage(url, imageView);
    }

}
