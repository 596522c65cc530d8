/*
 * Shows the budget plans of one month section as numbered rows. Each row has its category, budget
 * limit, amount spent, record count and a colored progress bar for the share of the budget spent.
 * updateSection supplies the section, replaces the whole list and redraws every row; until then
 * the list is empty. A row tap goes to the Listeners callback with the holder, the row's data and
 * its current adapter position.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.model.BudgetSection;

public class AdapterListBudget extends RecyclerView.Adapter<AdapterListBudget.VHBudget> {
    private Listeners listener;
    /**
     * Null until updateSection is first called; getItemCount returns 0 while it is null, so
     * onBindViewHolder never runs before a section arrives.
     */
    private BudgetSection budgetSection;

    public AdapterListBudget() {
    }

    public static class VHBudget extends RecyclerView.ViewHolder {
        public TextView tvBudget, tvTotalBudget, tvTotalOutcome, tvNumberBudget, tvPercent, tvTotalData;
        public ProgressBar progressbar;

        public VHBudget(@NonNull View itemView) {
            super(itemView);
            tvNumberBudget = itemView.findViewById(R.id.tv_number_budget_item);
            tvBudget = itemView.findViewById(R.id.tv_category_budget_item);
            tvPercent = itemView.findViewById(R.id.tv_percent_budget_item);
            tvTotalBudget = itemView.findViewById(R.id.tv_maximum_budget_item);
            tvTotalOutcome = itemView.findViewById(R.id.tv_outcome_budget_item);
            tvTotalData = itemView.findViewById(R.id.tv_total_data_budget_item);
            progressbar = itemView.findViewById(R.id.progressbar_budget_item);
        }
    }

    @NonNull
    @Override
    public AdapterListBudget.VHBudget onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.budget_plan_list_item, parent, false);
        return new VHBudget(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterListBudget.VHBudget holder, int position) {
        final BudgetPlanData data = budgetSection.getList().get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it stays right after the list shifts; setListener must have been called before
                // any row is tapped.
                listener.onCLickListener(holder, data, holder.getBindingAdapterPosition());
            }
        });
        // The label is one-based, so position 0 shows "1. ".
        holder.tvNumberBudget.setText((position + 1) + ". ");
        holder.tvBudget.setText(Helper.toTitle(data.getCategory()));
        holder.tvTotalBudget.setText(CurrencyHelper.convertToRupiah(String.valueOf(data.getTotalBudget())));
        holder.tvTotalOutcome.setText(CurrencyHelper.convertToRupiah(String.valueOf(data.getTotalOutcome())));
        // Spent share as a whole percent, truncated by the int cast: 750000 spent of 1000000 gives
        // 75.0, then 75. The float cast keeps the division fractional. A budget of 0 with spending
        // above 0 gives an infinite quotient, which casts to Integer.MAX_VALUE and so takes the
        // red branch.
        double v = data.getTotalOutcome() / (float) data.getTotalBudget() * 100;
        int persen = (int) v;
        holder.tvPercent.setText(persen + "%");
        holder.tvTotalData.setText(String.valueOf(data.getTotalData()));

        // Thresholds are checked from the top, so each percent picks one color: above 95 is red
        // with the bar pinned full, above 70 pink, above 50 yellow, above 30 blue, anything else
        // green. The 75 from the example above lands in pink.
        int res = R.drawable.progressbar_green;
        if (persen > 95) {
            holder.progressbar.setProgress(100);
            res = R.drawable.progressbar_red;
        } else if (persen > 70) {
            holder.progressbar.setProgress(persen);
            res = R.drawable.progressbar_pink;
        } else if (persen > 50) {
            res = R.drawable.progressbar_yellow;
            holder.progressbar.setProgress(persen);
        } else if (persen > 30) {
            res = R.drawable.progressbar_blue;
            holder.progressbar.setProgress(persen);
        } else {
            holder.progressbar.setProgress(persen);
        }
        // The drawable is set on every bind because a recycled holder still carries the previous
        // row's color.
        holder.progressbar.setProgressDrawable(holder.itemView.getContext().getResources().getDrawable(res));
    }

    @Override
    public int getItemCount() {
        if (budgetSection == null) return 0;
        return budgetSection.getList().size();
    }

    public void setListener(Listeners listener) {
        this.listener = listener;
    }

    public interface Listeners {
        void onCLickListener(@NonNull VHBudget holder, BudgetPlanData data, int position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the shown section and redraws all rows; the month adapter calls this each time one
     * of its rows binds.
     */
    public void updateSection(BudgetSection budgetSection) {
        this.budgetSection = budgetSection;
        notifyDataSetChanged();
    }
}
