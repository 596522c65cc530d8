/*
 * Groups history entries into titled sections and shows each section as a row holding its own
 * nested list. The filter code picks the grouping key: the input time formatted as a full day
 * label, the data date read as yyyy-MM-dd and reformatted the same way, or the value of
 * getOriginOrNeed(). Sections appear in the order their key is first met, and entries keep their
 * list order inside each section. Each section row can be collapsed by tapping its title. Tapping
 * an entry either opens DetailsActivity or, for monthly summary entries, shows a dialog of two
 * rupiah amounts. The constructor and updateList both rebuild the sections, but only updateList
 * notifies the view.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.HistorySection;
import com.lormevel.pribadiku.ui.activity.DetailsActivity;
import com.lormevel.pribadiku.ui.dialog.DialogSortHistory;
import com.lormevel.pribadiku.ui.fragments.HistoryFragment;

import java.util.ArrayList;
import java.util.Date;

public class AdapterHistorySectionList extends RecyclerView.Adapter<AdapterHistorySectionList.VHRiwayatSection>{
    private ArrayList<HistoryData> list;
    /**
     * Rebuilt by the three grouping methods; every section they create starts with one entry, so
     * no section is ever empty.
     */
    private ArrayList<HistorySection> listCategory = new ArrayList<>();

    public AdapterHistorySectionList(ArrayList<HistoryData> list, int filterCode){
            this.list = list;
            // With an unknown filter code no grouping runs, so listCategory stays empty and
            // nothing is shown.
            if(filterCode == DialogSortHistory.INPUT_DATE)
                sortByDate();
            else if(filterCode == DialogSortHistory.DATE_DATA)
                sortByDataDate();
            else if(filterCode == DialogSortHistory.INPUT_CATEGORY)
                sortByCategory();
    }

    @Override
    public void onBindViewHolder(@NonNull VHRiwayatSection holder, int position) {
        // get(0) relies on sections never being empty, which the grouping methods guarantee; the
        // first entry alone decides the title.
        HistorySection section = listCategory.get(position);
        // category 4 marks the monthly summary entries
        if(section.getList().get(0).getCategory() == HistoryFragment.HISTORY_MONTHLY)
            holder.titleText.setText("Riwayat Bulanan");
        else
            holder.titleText.setText(section.getMonthYear());
        // Reset on every bind because holders are reused; otherwise a section collapsed earlier
        // would appear collapsed at another position.
        holder.itemRecyclerView.setVisibility(View.VISIBLE);

        holder.titleText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean nowViewVisible = holder.itemRecyclerView.getVisibility() == View.VISIBLE;
                holder.itemRecyclerView.setVisibility( nowViewVisible ? View.GONE : View.VISIBLE );
            }
        });

        // A new inner adapter is made on each bind, so nested lists never share state between
        // sections.
        AdapterListHistory adapterListHistory = new AdapterListHistory(section.getList());
        holder.itemRecyclerView.setAdapter(adapterListHistory);
        adapterListHistory.setOnItemClickListener(new AdapterListHistory.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterListHistory.VHListHistory viewHolder, HistoryData historyData, int itemPosition)
            {
                // Income, outcome and mutation entries open the details screen, monthly entries
                // show a dialog, and any other category does nothing.
                if(historyData.getCategory() == HistoryData.CATEGORY_INCOME ||
                    historyData.getCategory() == HistoryData.CATEGORY_OUTCOME ||
                    historyData.getCategory() == HistoryData.CATEGORY_MUTATION)
                    DetailsActivity.start(holder.itemView.getContext(), historyData);
                else if(historyData.getCategory() == HistoryFragment.HISTORY_MONTHLY)
                {
                    Date date = DateTimeHelper.convertStringToDate(historyData.getTitle(), "yyyy-MM");
                    String monthLabel = DateTimeHelper.convertFormatDate(date, "MMM yyyy");
                    // The monthly entry's title is parsed as yyyy-MM for the dialog heading, and
                    // the dialog lists getType() under Pemasukan and getAmount() under
                    // Pengeluaran, both formatted as rupiah.
                    Helper.showDialog(viewHolder.itemView.getContext(), monthLabel,
                            "Pemasukan : "+CurrencyHelper.convertToRupiah(historyData.getType())
                                    +"\nPengeluaran : "+CurrencyHelper.convertToRupiah(historyData.getAmount()));
                }
            }
        });
    }

    @NonNull
    @Override
    public VHRiwayatSection onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_section_item, parent, false);
        return new VHRiwayatSection(v);
    }

    /**
     * Holds the section title and the nested list that a tap on the title shows or hides.
     */
    public static class VHRiwayatSection extends RecyclerView.ViewHolder{
        TextView titleText;
        RecyclerView itemRecyclerView;
        public VHRiwayatSection(@NonNull View itemView){
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_section_title);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
            // Set once per holder, since the nested RecyclerView keeps its layout manager across
            // rebinds.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            itemRecyclerView.setLayoutManager(layoutManager);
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

    public void updateList(ArrayList<HistoryData> list, int filterCode){
        this.list = list;
        // With an unknown code the old sections are kept, while list already points at the new
        // data.
        if(filterCode == DialogSortHistory.INPUT_DATE)
            sortByDate();
        else if(filterCode == DialogSortHistory.DATE_DATA)
            sortByDataDate();
        else if(filterCode == DialogSortHistory.INPUT_CATEGORY)
            sortByCategory();
        // Notifies the whole list because the rebuild may add, remove or reorder sections.
        notifyDataSetChanged();
    }


    /**
     * Each entry's input time in milliseconds is formatted as EEEE, dd MMMM yyyy, so entries from
     * the same calendar day share one section.
     */
    private void sortByDate(){
        try
        {
            // Cleared first so a rebuild does not append to sections from an earlier run.
            listCategory.clear();

            String dateCategory;
            // tmp is 1 when the inner loop found a matching section and 0 otherwise; the loop
            // always runs and resets it, because this branch is reached only when listCategory is
            // non-empty.
            int tmp = 0;
            for (HistoryData data : list)
            {
                dateCategory = DateTimeHelper.convertMilisToDate(data.getInputDate(), "EEEE, dd MMMM yyyy");
                Utils.LoggingError("dateCategory", "date : "+ dateCategory);
                if(listCategory.size() != 0)
                {
                    for (HistorySection section : listCategory){
                        // Keys match ignoring case; e.g. keys A, B, A give section A with the
                        // first and third entries, then section B with the second.
                        if(section.getMonthYear().equalsIgnoreCase(dateCategory)){
                            tmp = 1;
                            listCategory.get(listCategory.indexOf(section)).addList(data);
                            break;
                        }
                        // Reached only when this section did not match, so a full pass without a
                        // break leaves tmp at 0.
                        tmp = 0;
                    }

                    if(tmp == 0){
                        HistorySection section = new HistorySection(dateCategory);
                        section.addList(data);
                        listCategory.add(section);
                    }
                }
                else
                {
                    // The first entry always opens a new section, the same as the no-match branch
                    // above.
                    HistorySection section = new HistorySection(dateCategory);
                    section.addList(data);
                    listCategory.add(section);
                }
            }
        }catch (Exception e){
            // Any exception stops the loop; the sections built so far stay, and later entries are
            // left out.
            e.printStackTrace();
        }
    }

    private void sortByDataDate(){
        try
        {
            listCategory.clear();

            String dateCategory;
            int tmp = 0;
            for (HistoryData data : list)
            {
                // getDate() is read as yyyy-MM-dd and turned into the same day label used for
                // input dates, so both groupings produce titles in one format.
                dateCategory = DateTimeHelper.convertMilisToDate(DateTimeHelper.convertStringToDate(data.getDate(), "yyyy-MM-dd").getTime(), "EEEE, dd MMMM yyyy");
                Utils.LoggingError("dateCategory", "date : "+ dateCategory);
                if(listCategory.size() != 0)
                {
                    for (HistorySection section : listCategory){
                        if(section.getMonthYear().equalsIgnoreCase(dateCategory)){
                            tmp = 1;
                            listCategory.get(listCategory.indexOf(section)).addList(data);
                            break;
                        }
                        tmp = 0;
                    }

                    if(tmp == 0){
                        HistorySection section = new HistorySection(dateCategory);
                        section.addList(data);
                        listCategory.add(section);
                    }
                }
                else
                {
                    HistorySection section = new HistorySection(dateCategory);
                    section.addList(data);
                    listCategory.add(section);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void  sortByCategory(){
        try
        {
            listCategory.clear();

            String dateCategory;
            int tmp = 0;
            for (HistoryData data : list)
            {
                // The key here is the getOriginOrNeed() value, stored in the section's monthYear
                // field even though it is not a date.
                dateCategory = data.getOriginOrNeed();
                Utils.LoggingError("dateCategory", "date : "+ dateCategory);

                if(listCategory.size() != 0)
                {
                    for (HistorySection section : listCategory){
                        if(section.getMonthYear().equalsIgnoreCase(dateCategory)){
                            tmp = 1;
                            listCategory.get(listCategory.indexOf(section)).addList(data);
                            break;
                        }
                        tmp = 0;
                    }

                    if(tmp == 0){
                        HistorySection section = new HistorySection(dateCategory);
                        section.addList(data);
                        listCategory.add(section);
                    }
                }
                else
                {
                    HistorySection section = new HistorySection(dateCategory);
                    section.addList(data);
                    listCategory.add(section);
                }
            }
        }catch (Exception e){
            // As in the other groupings, an exception leaves only the sections built up to the
            // failing entry.
            e.printStackTrace();
        }
    }
}
