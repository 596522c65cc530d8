/*
 * Fills a numbered report table from history records, one row per record with its title, date,
 * source or need, payment type, bank, description and amount. The category decides which fields
 * fill the source, payment and bank columns. Income and outcome rows read the linked income or
 * outcome record. Other rows read the attached wallet transfer and fall back to the record's own
 * fields when there is none. The list given to the constructor is kept by reference and read on
 * each bind.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;

import java.util.ArrayList;

public class AdapterReportList extends RecyclerView.Adapter<AdapterReportList.VHReportItem> {
    private final ArrayList<HistoryData> list;

    public static class VHReportItem extends RecyclerView.ViewHolder {
        public TextView tvNumber, tvTitle, tvDate, tvSourceNeed;
        public TextView tvPaymentType, tvBankName, tvDesc, tvTotalAmount;

        public VHReportItem(@NonNull View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number_report_item);
            tvTitle = itemView.findViewById(R.id.tv_title_report_item);
            tvDate = itemView.findViewById(R.id.tv_date_report_item);
            tvSourceNeed = itemView.findViewById(R.id.tv_source_need_report_item);
            tvPaymentType = itemView.findViewById(R.id.tv_payment_type_report_item);
            tvBankName = itemView.findViewById(R.id.tv_bank_name_report_item);
            tvDesc = itemView.findViewById(R.id.tv_desc_report_item);
            tvTotalAmount = itemView.findViewById(R.id.tv_total_amount_report_item);
        }
    }

    @NonNull
    @Override
    public AdapterReportList.VHReportItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_item_data, parent, false);
        return new VHReportItem(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterReportList.VHReportItem item, int position) {
        final HistoryData data = list.get(position);
        // The row number is one-based.
        item.tvNumber.setText(String.valueOf(position + 1));
        item.tvTitle.setText(data.getTitle());
        item.tvDate.setText(data.getDate());
        // Income and outcome rows take the bank name from the linked record. When that record is
        // null, the bank column is left empty on this bind.
        if (data.getCategory() == HistoryData.CATEGORY_INCOME || data.getCategory() == HistoryData.CATEGORY_OUTCOME) {
            item.tvSourceNeed.setText(data.getOriginOrNeed());
            item.tvPaymentType.setText(data.getType());
            // Cleared first because a recycled holder may still show the bank name of the row it
            // last held.
            item.tvBankName.setText("");
            if (data.getCategory() == HistoryData.CATEGORY_INCOME) {
                Income income = data.getIncome();
                if (income != null) {
                    item.tvBankName.setText(income.getBankAccount().getName());
                }
            } else if (data.getCategory() == HistoryData.CATEGORY_OUTCOME) {
                Outcome outcome = data.getOutcome();
                if (outcome != null) {
                    item.tvBankName.setText(outcome.getBankAccount().getName());
                }
            }
        } else {
            // Every category other than income and outcome lands here.
            WalletInOut wallet = data.getWallet();
            if (wallet == null) {
                item.tvSourceNeed.setText(data.getOriginOrNeed());
                item.tvPaymentType.setText(data.getType());
                // Without a wallet record, the bank column shows the raw bank account id instead
                // of an account name.
                item.tvBankName.setText(data.getIdBankAccount());
            } else {
                // With a wallet, the columns show its status name, the origin account as payment
                // type and the destination account as bank.
                item.tvSourceNeed.setText(wallet.getStatusName());
                item.tvPaymentType.setText(wallet.getOriginAccount().getName());
                item.tvBankName.setText(wallet.getDestinationAccount().getName());
            }
        }
        item.tvDesc.setText(data.getDesc());
        item.tvTotalAmount.setText(CurrencyHelper.convertToRupiah(data.getAmount()));
    }

    public AdapterReportList(ArrayList<HistoryData> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
