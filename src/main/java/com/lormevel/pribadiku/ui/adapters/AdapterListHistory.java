/*
 * Shows history records as rows whose colors, sign and field layout depend on the record's
 * category. Monthly summary rows use the record's fields differently from single transactions: the
 * title holds a yyyy-MM month, and both the amount and the type go through the currency formatter.
 * Other rows show outcome amounts in red with a minus sign, mutation amounts unsigned in the light
 * primary color, and any other category with a plus sign. Row taps reach OnItemClickListener
 * through the holder's bind method.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.text.format.DateUtils;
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
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.ui.fragments.HistoryFragment;

import java.util.ArrayList;

public class AdapterListHistory extends RecyclerView.Adapter<AdapterListHistory.VHListHistory> {
    /**
     * Held by reference, not copied, so every count and bind reads the caller's list as it is at
     * that moment.
     */
    private ArrayList<HistoryData> listItems;
    private OnItemClickListener listener;

    public static class VHListHistory extends RecyclerView.ViewHolder {
        private final TextView tvTitle, tvPayType, tvNeedFrom, tvTotalAmount, tvInputDate;
        private final View viewHeaderTitle, view;

        public VHListHistory(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.ll_item_2_history);
            tvTitle = itemView.findViewById(R.id.tv_title_history_item);
            viewHeaderTitle = itemView.findViewById(R.id.ll_background_history_type);
            tvPayType = itemView.findViewById(R.id.tv_type_payment_history_item);
            tvNeedFrom = itemView.findViewById(R.id.tv_need_from_history_item);
            tvTotalAmount = itemView.findViewById(R.id.tv_total_amount_history_item);
            tvInputDate = itemView.findViewById(R.id.tv_input_date_history_item);
        }

        /**
         * The position given here is the bind-time position and is passed back unchanged on tap.
         * The listener reference is also captured at bind time, so setOnItemClickListener has to
         * run before rows bind.
         */
        public void bind(final HistoryData data, final int position, final OnItemClickListener listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(VHListHistory.this, data, position);
                }
            });
        }
    }

    public AdapterListHistory(ArrayList<HistoryData> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @NonNull
    @Override
    public VHListHistory onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent, false);
        return new VHListHistory(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull VHListHistory history, int position) {
        HistoryData data = listItems.get(position);
        history.bind(data, position, listener);
        // Monthly rows put the date text in the title and the formatted month where the input time
        // would normally show; the need and pay type texts turn red.
        if (data.getCategory() == HistoryFragment.HISTORY_MONTHLY) {
            history.viewHeaderTitle.setBackgroundColor(App.app().getResources().getColor(R.color.colorPrimary));
            // The title is parsed as yyyy-MM and shown as a short month name followed by the year.
            String date = DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(data.getTitle(), "yyyy-MM"), "MMM yyyy");
            history.tvInputDate.setText(date);
            history.tvTitle.setText(data.getDate());
            history.tvNeedFrom.setText(data.getOriginOrNeed());
            // In monthly rows the pay type view shows the formatted amount, and the total view
            // shows the type value formatted as currency.
            history.tvPayType.setText(CurrencyHelper.convertToRupiah(data.getAmount()));
            history.tvTotalAmount.setText(CurrencyHelper.convertToRupiah(data.getType()));
            history.tvNeedFrom.setTextColor(App.app().getResources().getColor(R.color.colorRed));
            history.tvPayType.setTextColor(App.app().getResources().getColor(R.color.colorRed));
        } else {
            // Reset to black because category 4 rows paint these texts red and a holder can be
            // rebound with another category.
            history.tvNeedFrom.setTextColor(App.app().getResources().getColor(android.R.color.black));
            history.tvPayType.setTextColor(App.app().getResources().getColor(android.R.color.black));
            history.tvPayType.setText(data.getType());
            // Formatted once, then prefixed by the branch below: "-" for outcome, "+" for the
            // final else, and no sign for mutation.
            String tot = CurrencyHelper.convertToRupiah(data.getAmount());
            if (data.getCategory() == HistoryData.CATEGORY_OUTCOME) {
                history.viewHeaderTitle.setBackgroundColor(App.app().getResources().getColor(R.color.colorRed));
                Utils.LoggingError("JenisPembayaran", data.getType());
                history.tvTotalAmount.setTextColor(App.app().getResources().getColor(R.color.colorRed));
                tot = "-" + tot;
            } else if (data.getCategory() == HistoryData.CATEGORY_MUTATION) {
                history.viewHeaderTitle.setBackgroundColor(App.app().getResources().getColor(R.color.colorPrimaryLight));
                history.tvTotalAmount.setTextColor(App.app().getResources().getColor(R.color.colorPrimaryLight));
                // Mutation rows replace the type text set above with the record's title.
                history.tvPayType.setText(data.getTitle());
            } else {
                tot = "+" + tot;
                history.viewHeaderTitle.setBackgroundColor(App.app().getResources().getColor(R.color.colorPrimaryDark));
                history.tvTotalAmount.setTextColor(App.app().getResources().getColor(R.color.colorPrimaryDark));
            }
            history.tvTitle.setText(Helper.toTitle(data.getTitle()));
            history.tvNeedFrom.setText(Helper.toTitle(data.getOriginOrNeed()));
            // The input date is taken as epoch milliseconds and shown relative to now, for example
            // as a number of minutes or days ago.
            String relativeTime = DateUtils.getRelativeTimeSpanString(data.getInputDate()).toString();
            history.tvInputDate.setText(relativeTime);
            history.tvTotalAmount.setText(tot);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a record that moves to another position gets a different
        // id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView keeps a separate recycled pool per
        // position and a holder is only reused at the same position.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(VHListHistory v, HistoryData data, int position);
    }
}
