/*
 * Binds each note of the caller's list to a note_list_row view for a list screen. getView inflates
 * a row only when no recycled view is passed in, keeps its three TextViews in a ViewHolder stored
 * as the view's tag, and then fills them from the note at that position.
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
import com.branerix.hms.housekeeping.model.Note;

import java.util.List;

/**
 * Guest notes of a stay: category, source and note text per row.
 */
public class NoteListAdapter extends ArrayAdapter<Note> {

    /**
     * The same list object is passed to ArrayAdapter; getView and getCount both read it directly.
     */
    private final List<Note> mNoteList;
    private final HMSBaseActivity mActivity;

    public NoteListAdapter(HMSBaseActivity activity, List<Note> mNoteList) {
        super(activity, R.layout.note_list_row, mNoteList);
        this.mNoteList = mNoteList;
        this.mActivity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // Only a new row is inflated and looked up by id; a recycled convertView already carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.note_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tvNoteCategory);
            viewHolder.tvSource = (TextView) convertView.findViewById(R.id.tvNoteSource);
            viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNoteText);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Note note = mNoteList.get(position);

        // All three texts are set on every call, because a recycled row still shows the previous
        // note.
        holder.tvCategory.setText(note.getCategoryCodeDesc());
        holder.tvSource.setText(note.getSourceDesc());
        holder.tvNote.setText(note.getNote());

        return convertView;
    }

    @Override
    public int getCount() {
        return mNoteList.size();
    }

    /*
      static class
     */
    protected static class ViewHolder {
        protected TextView tvCategory;
        protected TextView tvSource;
        protected TextView tvNote;
    }
}
