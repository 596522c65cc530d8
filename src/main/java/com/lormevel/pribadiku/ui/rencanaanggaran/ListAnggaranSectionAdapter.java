/*
 * Groups a flat list of budget rows into sections by tanggalAnggaran. Each section is shown as a
 * collapsible header with its total, above a nested ListAnggaranAdapter for its rows. sort
 * rebuilds the sections from listAnggaran and must run after every change to that list; the
 * constructor, updateListAnggaran and deleteAnggaran each call it before the view refreshes.
 * Tapping a row opens RencanaAnggaranDialog for that row's id. Long-pressing asks for
 * confirmation, then deletes from the local database and the list and broadcasts a budget-plan
 * refresh.
 */
package com.lormevel.pribadiku.ui.rencanaanggaran;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;

import java.util.ArrayList;

public class ListAnggaranSectionAdapter extends RecyclerView.Adapter<ListAnggaranSectionAdapter.VHAnggaranSection> {

    private ArrayList<AnggaranObjectHelper> listAnggaran = new ArrayList<>();
    private ArrayList<AnggaranSection> listCategory = new ArrayList<>();

    public ListAnggaranSectionAdapter(ArrayList<AnggaranObjectHelper> listAnggaran) {
        // The list is kept by reference, so deleteAnggaran also removes the row from the caller's
        // list.
        this.listAnggaran = listAnggaran;
        sort();
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Deletes from tbl_rencana_anggaran the row with this id and also every row with the same
     * lowercased category and plan date, but removes only the entry at position from the in-memory
     * list. position indexes the full listAnggaran, not a section. If the query fails or the
     * position is out of range, the exception is printed and none of the later steps run.
     */
    final void deleteAnggaran(Context itemView, int position) {

        try {
            App.app().dbLocalHelper.executeQuery("delete from tbl_rencana_anggaran where id_anggaran = '" + escapeSql(listAnggaran.get(position).getIdAnggaran()) + "' or ("+
                    "category='"+escapeSql(listAnggaran.get(position).getKategori().toLowerCase())+"' and tanggal_rencana ='"+escapeSql(listAnggaran.get(position).getTanggalAnggaran())+"')");
            Toast.makeText(itemView, "Anggaran " + listAnggaran.get(position).getKategori() + " berhasil terhapus", Toast.LENGTH_LONG).show();
            listAnggaran.remove(position);
            sort();
            // A full refresh is needed because removing one row can shrink or remove a section and
            // shift every section after it.
            notifyDataSetChanged();
            BroadcastHelper.refreshBudgetPlan(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds sections in the order each date first appears, comparing dates case-insensitively,
     * and keeps rows in list order inside each section. For example, dates A, B, A give sections
     * [A: rows 1 and 3] and [B: row 2]. Every row searches all existing sections, so the cost
     * grows with rows times sections.
     */
    private void sort() {
        listCategory.clear();
        for (AnggaranObjectHelper h : listAnggaran) {
            boolean isExist = false;
            AnggaranSection anggaranSection = null;
            // The first row always opens a section, since there is nothing to search yet.
            if (listCategory.size() == 0) {
                anggaranSection = new AnggaranSection(h.getTanggalAnggaran());
            } else {
                for (int i = 0; i < listCategory.size(); i++) {
                    if (listCategory.get(i).getBulanTahun().equalsIgnoreCase(h.getTanggalAnggaran())) {
                        isExist = true;
                        listCategory.get(i).addList(h);
                        break;
                    }
                }
                if (!isExist) anggaranSection = new AnggaranSection(h.getTanggalAnggaran());
            }
            // anggaranSection is non-null only when a new section was created; a row that joined
            // an existing section was already added inside the loop.
            if (anggaranSection != null) {
                anggaranSection.addList(h);
                listCategory.add(anggaranSection);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VHAnggaranSection holder, int position) {
        // bulanTahun holds a yyyy-MM-dd date string and is displayed as the year followed by the
        // month name.
        holder.titleView.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(listCategory.get(position).getBulanTahun(), "yyyy-MM-dd"), "yyyy MMMM"));
        holder.totalView.setText("Jumlah Anggaran : " + CurrencyHelper.convertToRupiah(String.valueOf(listCategory.get(position).getTotal())));
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the nested list, and the total follows the list's visibility, so a
                // collapsed section shows only its title.
                holder.recyclerView.setVisibility(holder.recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                holder.totalView.setVisibility(holder.recyclerView.getVisibility());
            }
        });

        // A fresh nested adapter is built on every bind, so the rows always reflect this section's
        // list as of the last sort.
        final ListAnggaranAdapter listAnggaranAdapter = new ListAnggaranAdapter(holder.recyclerView.getContext(), listCategory.get(position).getList());
        holder.recyclerView.setAdapter(listAnggaranAdapter);
        listAnggaranAdapter.setListener(new ListAnggaranAdapter.Listeners() {
            @Override
            public void onCLickListener(ListAnggaranAdapter.VHAnggaran itemHolder, AnggaranObjectHelper data, int itemPosition) {
                // Opens RencanaAnggaranDialog with dataAnggaran set to "update" and the row's
                // numeric id as idAnggaran.
                holder.recyclerView.getContext().startActivity(new Intent(holder.recyclerView.getContext(), RencanaAnggaranDialog.class).putExtra("dataAnggaran", "update").putExtra("idAnggaran", data.getId()));
            }

            @Override
            public boolean onLongCLickListener(ListAnggaranAdapter.VHAnggaran itemHolder, final AnggaranObjectHelper data, final int itemPosition) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(holder.recyclerView.getContext(), 5);
                builder2.setTitle("Hapus Anggaran");
                builder2.setMessage("Apakah anda yakin akan menghapus rencana anggaran " + Helper.toTitle(data.getKategori()) + "?");
                builder2.setNegativeButton("Batalkan", null);
                builder2.setPositiveButton("Hapus Anggaran", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // itemPosition is relative to the section, deleteAnggaran works on the full list
                        deleteAnggaran(holder.itemView.getContext(), listAnggaran.indexOf(data));
                    }
                });
                builder2.show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

    }

    @NonNull
    @Override
    public VHAnggaranSection onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.anggaran_section_item, parent, false);
        return new VHAnggaranSection(view);
    }

    /**
     * Swaps in a new list, regroups it into sections and redraws all of them.
     */
    public void updateListAnggaran(ArrayList<AnggaranObjectHelper> listAnggaran) {
        this.listAnggaran = listAnggaran;
        sort();
        notifyDataSetChanged();
    }

    static class VHAnggaranSection extends RecyclerView.ViewHolder {
        TextView titleView, totalView;
        RecyclerView recyclerView;

        VHAnggaranSection(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
            totalView = itemView.findViewById(R.id.tv_section_total);
            recyclerView = itemView.findViewById(R.id.item_recycler_view);
            // Each section's nested list gets its own vertical layout manager, set once when the
            // holder is created.
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(manager);
        }
    }
}
