/*
 * RecyclerView adapter that lists a user's custom names within one category, each with a numbered
 * label and a delete button. Deleting asks for confirmation, removes the matching row from
 * tbl_custom_category for the current user, category and name, then removes the entry from the
 * list and refreshes the view.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;

import java.util.ArrayList;

public class CustomCategoryAdapter extends RecyclerView.Adapter<CustomCategoryAdapter.VHCustomCategory> {
    /**
     * The caller's list, stored by reference and changed in place on delete, so the caller's
     * reference sees the removal.
     */
    ArrayList<String> mList;
    String category;

    public CustomCategoryAdapter(String category, ArrayList<String> arr) {
        this.category = category;
        this.mList = arr;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when an item is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final VHCustomCategory holder, final int position) {
        holder.textName.setText(mList.get(position));
        // Shows a 1-based number, e.g. position 0 is labelled 1.
        holder.textNumber.setText((position + 1) + ".");
        // The position is captured when the row is bound; notifyDataSetChanged after a delete
        // rebinds rows so their listeners get the shifted positions.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(holder.itemView.getContext(),
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setTitle("Hapus Kategori");
                dialog.setMessage("Apakah anda yakin akan menghapus " + mList.get(position).toUpperCase() + "?");
                dialog.setCancelable(false);
                dialog.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // sqlEscapeString wraps each value in single quotes and doubles any
                            // quote inside, so names with apostrophes still match.
                            App.app().dbLocalHelper.executeQuery("delete from tbl_custom_category where username =" +
                                    DatabaseUtils.sqlEscapeString(App.USER_DATA.getUsername()) + " and category =" +
                                    DatabaseUtils.sqlEscapeString(category) + " and name =" +
                                    DatabaseUtils.sqlEscapeString(mList.get(position)));
                            // The toast reads the name before remove, which shifts later entries
                            // down by one.
                            Toast.makeText(holder.itemView.getContext(), mList.get(position) + " Terhapus", Toast.LENGTH_SHORT).show();
                            // The list and views change only after the delete query returns
                            // without throwing; on failure the entry stays and an error toast is
                            // shown.
                            mList.remove(position);
                            notifyItemRemoved(position);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(holder.itemView.getContext(), "Gagal Terhapus", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("Batalkan", null);

                dialog.show();
            }
        });
    }

    @NonNull
    @Override
    public VHCustomCategory onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pemasukan_asal_list_item, viewGroup, false);
        return (new VHCustomCategory(view));
    }

    public static class VHCustomCategory extends RecyclerView.ViewHolder {
        private TextView textNumber, textName;
        private ImageButton btnDelete;

        public VHCustomCategory(@NonNull View itemView) {
            super(itemView);
            textNumber = itemView.findViewById(R.id.text_no_asal_pemasukan_item);
            textName = itemView.findViewById(R.id.text_nama_asal_pemasukan_item);
            btnDelete = itemView.findViewById(R.id.btn_delete_asal_pemasukan_item);
        }
    }
}
