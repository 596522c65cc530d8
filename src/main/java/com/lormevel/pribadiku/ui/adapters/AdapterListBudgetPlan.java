/*
 * Groups budget plans into month sections and shows each section as a collapsible row that holds
 * its own nested list of plans. updateList copies the given plans and sort regroups them into
 * listSection. Binding then hands each section to an AdapterListBudget kept on the holder. Taps on
 * a nested plan reach BudgetPlanAdapterListener with the plan, the section's position and the
 * plan's position within its section.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.model.BudgetSection;

import java.util.ArrayList;

public class AdapterListBudgetPlan extends RecyclerView.Adapter<AdapterListBudgetPlan.VHBudgetPlan> {
    private static final String TAG = "AdapterListBudgetPlan";
    /**
     * Flat list of the plans last passed to updateList; sort rebuilds listSection from it.
     */
    private final ArrayList<BudgetPlanData> listBudget = new ArrayList<>();
    /**
     * One entry per distinct month value, in order of first appearance; this is the list the
     * RecyclerView shows.
     */
    private final ArrayList<BudgetSection> listSection = new ArrayList<>();
    private final BudgetPlanAdapterListener listener;

    public static class VHBudgetPlan extends RecyclerView.ViewHolder {
        TextView tvSectionTitle, tvSectionTotal;
        RecyclerView itemRecyclerView;
        AdapterListBudget budgetAdapter;

        VHBudgetPlan(View itemView) {
            super(itemView);
            tvSectionTitle = itemView.findViewById(R.id.tv_section_title);
            tvSectionTotal = itemView.findViewById(R.id.tv_section_total);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
        }
    }

    @NonNull
    @Override
    public VHBudgetPlan onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.budget_plan_section_item, parent, false);
        return new VHBudgetPlan(itemView);
    }

    public AdapterListBudgetPlan(BudgetPlanAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHBudgetPlan holder, int position) {
        // The section's month key is parsed with the pattern yyyy-MM-dd and shown as the year
        // followed by the full month name.
        holder.tvSectionTitle.setText(DateTimeHelper.convertFormatDate(
                DateTimeHelper.convertStringToDate(listSection.get(position).getMonthYear(), "yyyy-MM-dd" ),
                "yyyy MMMM"
        ));
        String total = CurrencyHelper.convertToRupiah(String.valueOf(listSection.get(position).getTotal()));
        String totalBudget = App.app().getString(R.string.total_budget_is_, total);
        holder.tvSectionTotal.setText(totalBudget);
        // Both views are made visible on each bind because a recycled holder may still be
        // collapsed from an earlier tap.
        holder.itemRecyclerView.setVisibility(View.VISIBLE);
        holder.tvSectionTotal.setVisibility(View.VISIBLE);


        holder.tvSectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title toggles the nested list and the total together, so the two
                // always share one visibility.
                boolean shown = holder.itemRecyclerView.getVisibility() == View.VISIBLE;
                int show = shown ? View.GONE : View.VISIBLE;
                holder.itemRecyclerView.setVisibility(show);
                holder.tvSectionTotal.setVisibility(show);
            }
        });

        // The nested adapter and its listener are built once per holder and kept through
        // recycling; later binds only swap the section it shows.
        if (holder.budgetAdapter == null) {
            holder.budgetAdapter = new AdapterListBudget();
            holder.itemRecyclerView.setAdapter(holder.budgetAdapter);
            holder.budgetAdapter.setListener(new AdapterListBudget.Listeners() {
                @Override
                public void onCLickListener(AdapterListBudget.VHBudget budgetHolder, BudgetPlanData data, int position) {
                    // The section position is read from the outer holder at tap time, while
                    // position comes from the nested adapter.
                    listener.onItemClicked(data, holder.getBindingAdapterPosition(), position);
                }
            });
        }
        holder.budgetAdapter.updateSection(listSection.get(position));
    }

    @Override
    public int getItemCount() {
        return listSection.size();
    }

    /**
     * Groups listBudget by date budget, matching it case-insensitively against each existing
     * section's month. Plans with dates A, B, A give section A with the first and third plans and
     * section B with the second, and each section keeps its plans in input order. Each plan scans
     * every section, so the cost grows with plans times sections.
     */
    private void sort() {
        listSection.clear();
        for (BudgetPlanData data : listBudget) {
            boolean alreadyInSection = false;
            for (BudgetSection section : listSection) {
                if (section.getMonthYear().equalsIgnoreCase(data.getDateBudget())) {
                    section.addList(data);
                    alreadyInSection = true;
                    break;
                }
            }
            if (!alreadyInSection) {
                BudgetSection budgetSection = new BudgetSection(data.getDateBudget());
                budgetSection.addList(data);
                listSection.add(budgetSection);
            }
        }
    }

    /**
     * Copies the references in list into this adapter's own list, so later changes to the caller's
     * list do not show until the next call.
     */
    public void updateList(ArrayList<BudgetPlanData> list) {
        listBudget.clear();
        listBudget.addAll(list);
        sort();
        notifyDataSetChanged();
    }

    public interface BudgetPlanAdapterListener {
        void onItemClicked(BudgetPlanData clickedItem, int sectionPosition, int itemPosition);
    }
}
