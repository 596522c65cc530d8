/*
 * Groups debt records into sections by debt date, showing each section as a header with a total
 * and a nested RecyclerView that uses ListHutangAdapter for the section's records. The grouping is
 * built once in the constructor, so later changes to the list passed in are not regrouped.
 * Sections appear in the order their dates first occur, and records keep their input order within
 * a section. Tapping a section title shows or hides its records and its total together.
 */
package com.lormevel.pribadiku.ui.activity.hutang.hutanglist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.ui.activity.hutang.others.HutangObjectHelper;
import com.lormevel.pribadiku.ui.activity.hutang.others.HutangSection;

import java.util.ArrayList;

public class ListHutangSectionAdapter extends RecyclerView.Adapter<ListHutangSectionAdapter.VHHutangSection> {

    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();
    /**
     * Built from listHutang by sort; one entry per distinct debt date, and it alone drives
     * getItemCount and binding.
     */
    private ArrayList<HutangSection> listCategory = new ArrayList<>();
    private SectionListener listener;

    @NonNull
    @Override
    public VHHutangSection onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.budget_plan_section_item, viewGroup, false);
        return new VHHutangSection(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VHHutangSection holder, final int i) {
        //set section title
        holder.sectionTitle.setText(listCategory.get(i).getTanggalHutang());

        //set total section
        holder.sectionTotal.setText("Jumlah Hutang : " + CurrencyHelper.convertToRupiah(String.valueOf(listCategory.get(i).getTotalHutang())));
        // Holders are recycled, so both views are reset to visible here; otherwise a section could
        // show up collapsed because another section was hidden in the same holder.
        holder.itemRecyclerView.setVisibility(View.VISIBLE);
        holder.sectionTotal.setVisibility(View.VISIBLE);

        //toggle section visibility on title click
        holder.sectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips from the list's current state and applies the same value to the total, so
                // the two always appear or hide together.
                final int hasVisiblity = holder.itemRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                holder.itemRecyclerView.setVisibility(hasVisiblity);
                holder.sectionTotal.setVisibility(hasVisiblity);
            }
        });

        //item adapter
        ListHutangAdapter listHutangAdapter = new ListHutangAdapter(holder.itemRecyclerView.getContext(), listCategory.get(i).getList());
        holder.itemRecyclerView.setAdapter(listHutangAdapter);

        // The row callbacks do nothing; the long click returns false, so the event is not
        // consumed.
        listHutangAdapter.setListener(new ListHutangAdapter.Listeners() {
            @Override
            public void onCLickListener(ListHutangAdapter.VHHutang holder, HutangObjectHelper hutangObjectHelper, int i) {

            }

            @Override
            public boolean onLongCLickListener(ListHutangAdapter.VHHutang holder, HutangObjectHelper hutangObjectHelper, int i) {
                return false;
            }
        });

    }

    private void deleteAnggaran(int i) {

    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListHutangSectionAdapter(ArrayList<HutangObjectHelper> listHutang) {
        this.listHutang = listHutang;
        sort();
    }

    /**
     * Clears the sections first so a repeat call does not duplicate them. Matching is
     * case-insensitive: dates "A", "B", "a" give two sections, A with two records and B with one.
     */
    private void sort() {

        listCategory.clear();

        for (HutangObjectHelper list : listHutang) {
            if (listCategory.size() == 0) {
                HutangSection anggaranSection = new HutangSection(list.getTanggalHutang());
                anggaranSection.addList(list);
                listCategory.add(anggaranSection);
            } else {
                boolean hasSection = false;
                // No early exit is needed, because sections are only created for dates that
                // matched none, so at most one section matches.
                for (int i = 0; i < listCategory.size(); i++) {
                    if (listCategory.get(i).getTanggalHutang().equalsIgnoreCase(list.getTanggalHutang())) {
                        hasSection = true;
                        listCategory.get(i).addList(list);
                    }
                }

                if (!hasSection) {
                    HutangSection anggaranSection = new HutangSection(list.getTanggalHutang());
                    anggaranSection.addList(list);
                    listCategory.add(anggaranSection);
                }
            }
        }
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Each section's nested list gets its linear layout manager once, when the holder is created;
     * rebinding only swaps the adapter.
     */
    public static class VHHutangSection extends RecyclerView.ViewHolder {
        TextView sectionTitle, sectionTotal;
        RecyclerView itemRecyclerView;

        public VHHutangSection(@NonNull View itemView) {
            super(itemView);

            sectionTitle = itemView.findViewById(R.id.tv_section_title);
            sectionTotal = itemView.findViewById(R.id.tv_section_total);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            itemRecyclerView.setLayoutManager(layoutManager);

        }
    }

    public interface SectionListener {
        void onDeletedHutang(HutangObjectHelper hutangObjectHelper);
    }
}
