/*
 * Displays Document records as rows of a thumbnail and a description on the lost-and-found detail
 * screen. getView reuses recycled rows through a ViewHolder stored in the view tag and resets both
 * views. It then fills the description and hands an existing local file to ThumbnailImageLoader.
 * Finally it colors the row by whether the document ID matches the hosting activity's
 * mDocumentSelected field. The list passed in is shared with ArrayAdapter and read by position, so
 * callers change the data through that list and then notify the adapter.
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

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.activity.LostFoundDetailActivity;
import com.branerix.hms.housekeeping.model.Document;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.ThumbnailImageLoader;

import java.io.File;
import java.util.List;

public class DocumentsGridAdapter extends ArrayAdapter<Document> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView and getCount read it directly by
     * position.
     */
    private final List<Document> mDocumentsList;
    private final HMSBaseActivity mActivity;
    /**
     * One loader per adapter, built from the activity's base context and used for every row's
     * thumbnail.
     */
    private final ThumbnailImageLoader thumbnailImageLoader;

    public DocumentsGridAdapter(HMSBaseActivity activity, List<Document> mDocumentList) {
        super(activity, R.layout.documents_panel_row, mDocumentList);
        this.mDocumentsList = mDocumentList;
        this.mActivity = activity;
        thumbnailImageLoader = new ThumbnailImageLoader(activity.getBaseContext());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in a ViewHolder tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.documents_lost_found_row, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDocumentImage = (ImageView) rowView.findViewById(R.id.tvDocumentImage);
            viewHolder.tvDocumentDescription = (TextView) rowView.findViewById(R.id.tvDocumentDescription);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // Reset to the generic file icon and empty text first because a recycled row still shows
        // its previous document; without this, a document with no file would keep another
        // document's thumbnail or description.
        holder.tvDocumentImage.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_file));
        holder.tvDocumentDescription.setText("");

        Document document = mDocumentsList.get(position);

        // Document description
        if (!GenericUtility.isStringBlank(document.getDocDesc())) {
            holder.tvDocumentDescription.setText(document.getDocDesc());
        }
        // Document Image
        if (!GenericUtility.isStringBlank(document.getFilename())) {
            String fileName = document.getFilename();
            // The stored filename is resolved to an absolute path; a null result or a file missing
            // from disk leaves the generic icon in place.
            fileName = GenericUtility.getFileAbsolutePath(fileName);
            if (fileName != null) {
                File checkFile = new File(fileName);
                if (checkFile.exists()) {
                    FileProvider.getUriForFile(GenericUtility.getApplicationContext(),
                            "com.branerix.hms.housekeeping.fileprovider", checkFile);
                    loadBitmap(fileName, holder.tvDocumentImage);
                }
            }
        }

        // The hosting activity must be a LostFoundDetailActivity or this cast throws
        // ClassCastException. A row is highlighted only when the selection is non-blank and equal
        // to the document's ID, so a selection of "D7" highlights just the row whose getDocID() is
        // "D7".
        String mDocumentSelected = ((LostFoundDetailActivity) mActivity).mDocumentSelected;
        if (!GenericUtility.isStringBlank(mDocumentSelected) && mDocumentSelected.equals(document.getDocID())) {
            rowView.setSelected(true);
            rowView.setPressed(true);
            rowView.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilited));
            int selectedColor = mActivity.getResources().getColor(R.color.listViewTextSelected);
            holder.tvDocumentDescription.setTextColor(selectedColor);
        } else {
            // Unselected rows get a white background and the normal text color, because a recycled
            // row may still carry the highlight from an earlier bind.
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
    private static class ViewHolder {
        TextView tvDocumentDescription;
        ImageView tvDocumentImage;
    }

    public void loadBitmap(String url, ImageView imageView) {
        thumbnailImageLoader.loadImage(url, imageView);
    }
}
