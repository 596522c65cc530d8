/*
 * Turns a flat list of history rows into one section per distinct tanggal string. Each section is
 * shown as a title above a nested list driven by its own ListRiwayatAdapter. sort builds the
 * sections from listRiwayat, both at construction and in updateList, and getItemCount and
 * onBindViewHolder read only the built sections. Collapse state lives in collapsedSections, keyed
 * by the section's tanggal, so it outlives view recycling. Taps on nested rows are routed by
 * category to a details screen, a monthly summary dialog or nothing.
 */
package com.lormevel.pribadiku.ui.riwayat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.DetailsFragment;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;

import java.util.ArrayList;
import java.util.HashSet;

public class ListRiwayatSectionAdapter extends RecyclerView.Adapter<ListRiwayatSectionAdapter.VHRiwayatSection> {

    private ArrayList<RiwayatObjectHelper> listRiwayat;
    /**
     * Rebuilt in place by sort. Each entry is created with one item, so getList().get(0) in
     * onBindViewHolder always has an element.
     */
    private ArrayList<RiwayatSection> listCategory = new ArrayList<>();
    /**
     * Keys are section tanggal strings. updateList does not clear this set, so a section with the
     * same key stays collapsed after new data arrives.
     */
    private HashSet<String> collapsedSections = new HashSet<>();

    public ListRiwayatSectionAdapter(ArrayList<RiwayatObjectHelper> listRiwayat) {
        this.listRiwayat = listRiwayat;
        sort();
    }

    // groups the items into sections by their date
    private void sort()
    {
        // Sections appear in the order their tanggal is first met, and rows keep their input order
        // inside a section; keys match case-insensitively. If anything throws, for example on a
        // null listRiwayat, the stack trace is printed and listCategory keeps the sections built
        // so far.
        try{
            listCategory.clear();

            for (RiwayatObjectHelper helper : listRiwayat)
            {
                // Both branches open a new section when no match exists; the scan is skipped only
                // while no section exists yet.
                if (listCategory.size() != 0)
                {
                    boolean isRead = false;

                    for (RiwayatSection section : listCategory) {
                        if (section.getBulanTahun().equalsIgnoreCase(helper.getTanggal())){
                            // indexOf returns this same section, so the row is appended to the
                            // first matching section.
                            listCategory.get(listCategory.indexOf(section)).addItem(helper);

                            isRead = true;
                            break;
                        }
                    }

                    if (isRead){
                        continue;
                    }

                    RiwayatSection section = new RiwayatSection(helper.getTanggal());
                    section.addItem(helper);
                    listCategory.add(section);
                }
                else {
                    RiwayatSection section = new RiwayatSection(helper.getTanggal());
                    section.addItem(helper);
                    listCategory.add(section);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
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
    public void onBindViewHolder(@NonNull VHRiwayatSection holder, int position) {
        String judul;

        // The first row's category decides the title, so a section of monthly summary rows gets
        // the fixed title "Riwayat Bulanan".
        if (listCategory.get(position).getList().get(0).getCategory().equalsIgnoreCase("bulanan"))
        {
            judul = "Riwayat Bulanan";
        }
        else {
            // For other sections the key must be in yyyy-MM-dd form; it is shown as year, full
            // month name and day.
            judul = DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(listCategory.get(position).getBulanTahun(),
                    "yyyy-MM-dd"),
                    "yyyy MMMM dd");
        }

        // Set the section title

        holder.sectionTitle.setText(judul);
        // Collapse state is kept per section and applied to the nested list on every bind.
        final String sectionKey = listCategory.get(position).getBulanTahun();
        holder.itemRecyclerView.setVisibility(collapsedSections.contains(sectionKey) ? View.GONE : View.VISIBLE);
        holder.sectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expanded is read before the toggle. A tap on a shown list adds the key and hides
                // the list, and a tap on a hidden one removes the key and shows it.
                boolean expanded = !collapsedSections.contains(sectionKey);
                if (expanded) {
                    collapsedSections.add(sectionKey);
                } else {
                    collapsedSections.remove(sectionKey);
                }
                holder.itemRecyclerView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            }
        });

        // Set up the RecyclerView for items
        ListRiwayatAdapter adapter = new ListRiwayatAdapter(listCategory.get(position).getList());
        // A new nested adapter is built on each bind, so its rows always match the section now at
        // this position.
        holder.itemRecyclerView.setAdapter(adapter);

        // The listener is set right after setAdapter, before RecyclerView binds and lays out the
        // nested rows, so each row receives it in bind.
        adapter.setOnItemClickListener(new ListRiwayatAdapter.setOnItemClickListener() {
            @Override
            public void onItemCLickListener(ListRiwayatAdapter.VHRiwayat holder, RiwayatObjectHelper helper, int position) {
                // Rows with category "ads" ignore taps; categories not named below also do
                // nothing.
                if (helper.getCategory().equalsIgnoreCase("ads"))
                {
                    return;
                }

                if (helper.getCategory().equalsIgnoreCase("semua") ||
                        helper.getCategory().equalsIgnoreCase("pemasukan") ||
                        helper.getCategory().equalsIgnoreCase("pengeluaran") ||
                        helper.getCategory().equalsIgnoreCase("dompet")) {
                    // The whole row object is handed to DetailsFragment.start.
                    DetailsFragment.start(helper);
                }
                else if (helper.getCategory().equalsIgnoreCase("bulanan")) {
                    // The dialog title is the month as short month name and year. The body shows
                    // the income total from jenis and the expense total from nominal, both
                    // formatted as rupiah.
                    Helper.showDialog(holder.itemView.getContext(),
                            DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(helper.getJudul(), "yyyy-MM"), "MMM yyyy"),
                            "Pemasukan : " + CurrencyHelper.convertToRupiah(helper.getJenis()) + "\n" +
                                    "Pengeluaran : " + CurrencyHelper.convertToRupiah(helper.getNominal()));
                }
            }
        });
    }

    @NonNull
    @Override
    public VHRiwayatSection onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.riwayat_section_item, parent, false);

        return new VHRiwayatSection(view);
    }

    /**
     * Replaces the source list, regroups it and redraws every section, since their count and
     * contents may all change.
     */
    public void updateList(ArrayList<RiwayatObjectHelper> listRiwayat)
    {
        this.listRiwayat = listRiwayat;
        sort();
        notifyDataSetChanged();
    }

    public static class VHRiwayatSection extends RecyclerView.ViewHolder {

        TextView sectionTitle;
        RecyclerView itemRecyclerView;

        public VHRiwayatSection(@NonNull View itemView) {
            super(itemView);

            sectionTitle = (TextView) itemView.findViewById(R.id.tv_section_title);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);

            // Each section gets its own LinearLayoutManager, since one layout manager serves one
            // RecyclerView; by default it lays the items out vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            itemRecyclerView.setLayoutManager(layoutManager);
        }
    }
}
