/*
 * Renders a legend as a RecyclerView list that mixes section headers and icon rows from one flat
 * list of LegendItem. getItemViewType returns each item's own type. onCreateViewHolder inflates a
 * header layout for type 0 and an item layout for every other type, and onBindViewHolder tells the
 * two apart by holder class. Item icons are looked up by drawable name at bind time and tinted
 * with the item's color resource.
 */
package com.branerix.hms.housekeeping.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.LegendItem;

import java.util.List;

public class LegendIconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LegendItem> sectionItemList;
    /**
     * Used only for its package name when resolving drawable names to resource IDs.
     */
    private Context context;

    public LegendIconListAdapter(Context context, List<LegendItem> sectionItemList) {
        this.context = context;
        this.sectionItemList = sectionItemList;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is passed straight through, so a type of 0 yields a header and any other
        // value, such as 1 or 2, yields a normal icon row.
        return sectionItemList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 0 is a section header
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.legend_item_section_header, parent, false);
            return new SectionHeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.legend_item_row, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LegendItem legendItem = sectionItemList.get(position);
        // The holder's class, not the position, decides how to bind; this stays consistent with
        // onCreateViewHolder because both follow getItemViewType for the same position.
        if (holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) holder).titleTextView.setText(legendItem.getTitle());
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).contentTextView.setText(legendItem.getContent());
            setImageByName(((ItemViewHolder) holder).iconImageView, legendItem.getContentIcon(), legendItem.getIconColor());
        }
    }

    @Override
    public int getItemCount() {
        return sectionItemList.size();
    }

    /**
     * Resolves imageName to a drawable ID inside this app's package. getIdentifier returns 0 when
     * no drawable has that name, and then a fallback icon with a fixed tint is shown and an error
     * is logged. color is a color resource ID, not an ARGB value, because it goes through
     * ResourcesCompat.getColor. SRC_IN keeps the icon's shape and fills its pixels with that
     * color.
     */
    private void setImageByName(ImageView imageView, String imageName, int color) {
        if (imageView != null && imageName != null && !imageName.isEmpty()) {
            Resources res = Utility.getResources();
            int resourceId = res.getIdentifier(imageName, "drawable", context.getPackageName());
            if (resourceId != 0) {
                imageView.setImageResource(resourceId);
                imageView.setColorFilter(ResourcesCompat.getColor(Utility.getResources(), color, null), PorterDuff.Mode.SRC_IN);
            } else {
                Log.e("ImageViewHelper", "Image not found for name: " + imageName);
                imageView.setImageResource(R.drawable.ic_username);
                imageView.setColorFilter(ResourcesCompat.getColor(Utility.getResources(), R.color.inforCyan1, null), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // A null view or an empty name only logs an error; the view keeps whatever image it
            // already had.
            Log.e("ImageViewHelper", "Invalid parameters: ImageView or imageName is null/empty");
        }
    }

    // ViewHolder for section headers
    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        public SectionHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.section_title);
        }
    }

    // ViewHolder for normal items
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contentTextView;
        ImageView iconImageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            contentTextView = itemView.findViewById(R.id.item_content);
            iconImageView = itemView.findViewById(R.id.legendIcon);
        }
    }
}
