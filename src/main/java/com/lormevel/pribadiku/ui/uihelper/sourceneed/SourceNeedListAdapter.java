/*
 * Shows a numbered list of SourceNeed entries in a RecyclerView, with a delete button on each row.
 * onCreateViewHolder inflates a row, and the view holder looks up its three views once.
 * onBindViewHolder fills those views from the list and wires the button to a confirmation dialog.
 * A confirmed delete goes to the app-wide vmSourceNeed view model; the adapter never edits its own
 * list, so whoever owns that list must update it and notify the adapter.
 */
package com.lormevel.pribadiku.ui.uihelper.sourceneed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.SourceNeed;

import java.util.ArrayList;

public class SourceNeedListAdapter extends RecyclerView.Adapter<SourceNeedListAdapter.VHCustomCategory> {

    /**
     * This is the caller's list itself, not a copy, so changes made to it show up here once the
     * adapter is notified.
     */
    private final ArrayList<SourceNeed> mList;

    @NonNull
    @Override
    public VHCustomCategory onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pemasukan_asal_list_item, parent, false);
        return new VHCustomCategory(view);
    }

    public SourceNeedListAdapter(ArrayList<SourceNeed> list) {
        this.mList = list;
    }

    @Override
    public void onBindViewHolder(@NonNull VHCustomCategory holder, int position) {
        SourceNeed sourceNeed = mList.get(position);
        holder.textName.setText(sourceNeed.getName());
        // Numbering is one-based: the item at position 0 shows "1." and position 4 shows "5.".
        holder.textNumber.setText((position + 1) + ".");
        // The lambda keeps the item read at bind time, and a recycled holder gets a new listener
        // when it is rebound, so the button always acts on the item last bound to this row.
        holder.btnDelete.setOnClickListener(v -> {
            new AlertDialog.Builder(holder.itemView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Hapus Kategori")
                    .setMessage("Apakah anda yakin akan menghapus " + sourceNeed.getName().toUpperCase() + "?")
                    .setCancelable(false)
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.app().vmSourceNeed.deleteSourceNeed(sourceNeed);
                        }
                    })
                    .setNegativeButton("Batalkan", null)
                    .show();
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class VHCustomCategory extends RecyclerView.ViewHolder {

        private final TextView textNumber;
        private final TextView textName;
        private final ImageButton btnDelete;

        public VHCustomCategory(@NonNull View itemView) {
            super(itemView);
            textNumber = itemView.findViewById(R.id.text_no_asal_pemasukan_item);
            textName = itemView.findViewById(R.id.text_nama_asal_pemasukan_item);
            btnDelete = itemView.findViewById(R.id.btn_delete_asal_pemasukan_item);
        }
    }
}
