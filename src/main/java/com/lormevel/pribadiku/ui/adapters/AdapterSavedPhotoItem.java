/*
 * Shows saved record photos in a grid, each cell with its category label, loaded by Glide from the
 * record's image path. updateAll replaces the list and redraws every cell. Tapping a photo hands
 * the listener the whole list together with the tapped cell's current position.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.HistoryData;

import java.util.ArrayList;

public class AdapterSavedPhotoItem extends RecyclerView.Adapter<AdapterSavedPhotoItem.GridItemViewHolder> {
    /**
     * Owned by the adapter; updateAll fills it with references taken from the caller's list.
     */
    private final ArrayList<HistoryData> listData = new ArrayList<>();
    private final ListenerOnImageClicked listener;

    public interface ListenerOnImageClicked {
        void onClickImageItem(ArrayList<HistoryData> listData, int position);
    }

    public static class GridItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvType;

        GridItemViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_saved_photo_item);
            tvType = itemView.findViewById(R.id.tv_type_photo_item);
        }
    }

    @NonNull
    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_photo_item, parent, false);
        return new GridItemViewHolder(itemView);
    }

    public AdapterSavedPhotoItem(ListenerOnImageClicked listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GridItemViewHolder holder, int position) {
        final HistoryData data = listData.get(position);
        // Glide cancels any earlier load into the same view before it starts, so a recycled cell
        // does not show a stale image; a failed load shows the gallery icon.
        Glide.with(holder.itemView.getContext())
                .load(data.getImageFullPath())
                .error(R.drawable.ic_menu_gallery)
                .into(holder.ivPhoto);
        holder.tvType.setText(HistoryData.getCategoryName(data.getCategory()));
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time and is RecyclerView.NO_POSITION if the cell is
                // waiting to be removed.
                listener.onClickImageItem(listData, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public void updateAll(ArrayList<HistoryData> list) {
        listData.clear();
        // An empty list leaves the grid empty after the redraw below.
        if (list.size() > 0) listData.addAll(list);
        notifyDataSetChanged();
    }
}
