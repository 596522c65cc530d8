/*
 * Groups a list of debts into one section per debt date and shows each section as a row. Each row
 * has the date, the section total, and a nested RecyclerView backed by `ListHutangAdapter`.
 * Grouping runs once, in the constructor, so later changes to the list are not reflected unless a
 * new adapter is built. Tapping a section title collapses or expands its nested list and total.
 */
package com.lormevel.pribadiku.ui.hutang.hutanglist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.ui.hutang.others.HutangObjectHelper;
import com.lormevel.pribadiku.ui.hutang.others.HutangSection;

import java.util.ArrayList;

public class ListHutangSectionAdapter extends RecyclerView.Adapter<ListHutangSectionAdapter.VHHutangSection> {

    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();
    /**
     * Sections in the order their date first appears in `listHutang`.
     */
    private ArrayList<HutangSection> listCategory = new ArrayList<>();
    private SectionListener listener;

    /**
     * The caller's list is used by reference, and `sort` groups it immediately.
     */
    public ListHutangSectionAdapter(ArrayList<HutangObjectHelper> listHutang) {
        this.listHutang = listHutang;
        sort();
    }

    private void deleteAnggaran(int pos) {
    }

    /**
     * Groups items by `getTanggalHutang()` while keeping first-appearance order. For example,
     * dates A, B, A give sections [A: items 1 and 3, B: item 2].
     */
    private void sort() {
        listCategory.clear();
        for (HutangObjectHelper hutang : listHutang) {
            HutangSection category;
            // The first item always starts a new section, since there is nothing to match yet.
            if (listCategory.size() == 0) {
                category = new HutangSection(hutang.getTanggalHutang());
            } else {
                boolean isNotFound = false;
                for (int i = 0; i < listCategory.size(); i++) {
                    // Dates are compared ignoring case; a matching item joins the existing
                    // section.
                    if (listCategory.get(i).getTanggalHutang().equalsIgnoreCase(hutang.getTanggalHutang())) {
                        listCategory.get(i).addList(hutang);
                        // The flag is set true when a matching section is found, despite its name.
                        isNotFound = true;
                    }
                }
                // A matched item is already in its section, so it skips creating a new one.
                if (isNotFound) {
                    continue;
                }
                category = new HutangSection(hutang.getTanggalHutang());
            }
            category.addList(hutang);
            listCategory.add(category);
        }
    }

    @Override
    public int getItemCount() {
        // Counts sections, not individual debts.
        return listCategory.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VHHutangSection holder, int position) {

        holder.sectionTitle.setText(listCategory.get(position).getTanggalHutang());
        String total = "Jumlah Hutang : " + CurrencyHelper.convertToRupiah(String.valueOf(listCategory.get(position).getTotalHutang()));
        holder.sectionTotal.setText(total);
        // Both views are made visible on each bind because holders are recycled; otherwise a
        // section collapsed earlier would stay collapsed when its holder shows another date.
        holder.itemRecyclerView.setVisibility(View.VISIBLE);
        holder.sectionTotal.setVisibility(View.VISIBLE);
        holder.sectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the nested list's current visibility, so the first tap after a
                // bind collapses the section.
                final boolean isExpanded = holder.itemRecyclerView.getVisibility() == View.VISIBLE;
                holder.itemRecyclerView.setVisibility(isExpanded?View.GONE:View.VISIBLE);
                holder.sectionTotal.setVisibility(isExpanded?View.GONE:View.VISIBLE);
            }
        });
        // Each bind creates a new inner adapter over the section's own item list.
        ListHutangAdapter itemAdapter = new ListHutangAdapter(holder.itemRecyclerView.getContext(), listCategory.get(position).getList());
        holder.itemRecyclerView.setAdapter(itemAdapter);
        // Both callbacks do nothing; returning false from the long-click leaves the press
        // unconsumed.
        itemAdapter.setListener(new ListHutangAdapter.Listeners() {
            @Override
            public void onCLickListener(ListHutangAdapter.VHHutang holder, HutangObjectHelper hutang, int pos) {
            }

            @Override
            public boolean onLongCLickListener(ListHutangAdapter.VHHutang holder, HutangObjectHelper hutang, int pos) {
                return false;
            }
        });
    }

    @NonNull
    @Override
    public VHHutangSection onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anggaran_section_item, parent, false);
        return new VHHutangSection(view);
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    public interface SectionListener {
        void onDeletedHutang(HutangObjectHelper hutang);
    }

    public static class VHHutangSection extends RecyclerView.ViewHolder {

        /**
         * Package-private so that `onBindViewHolder` can reach the views directly.
         */
        RecyclerView itemRecyclerView;
        TextView sectionTitle, sectionTotal;

        public VHHutangSection(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.tv_section_title);
            sectionTotal = itemView.findViewById(R.id.tv_section_total);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
            // Each nested RecyclerView gets its own layout manager, since a RecyclerView lays out
            // nothing without one.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            itemRecyclerView.setLayoutManager(layoutManager);
        }
    }
}
