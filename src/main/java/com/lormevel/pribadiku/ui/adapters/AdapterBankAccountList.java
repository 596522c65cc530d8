/*
 * Shows a read-only list of bank accounts with name and rupiah balance, and on tap shows a short
 * toast with the same two values. Only one toast is tracked, so each tap cancels the previous one
 * before showing the next.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.BankAccount;

import java.util.ArrayList;

public class AdapterBankAccountList extends RecyclerView.Adapter<AdapterBankAccountList.ViewHolder>{
    /**
     * Kept as the caller's own list, not a copy; changes made through that reference appear only
     * after the caller sends a notify.
     */
    private ArrayList<BankAccount> list;
    private Toast toast;

    public AdapterBankAccountList(ArrayList<BankAccount> list){
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BankAccount account = list.get(position);
        holder.balanceText.setText(account.getTotalBalanceAsRupiah());
        holder.nameText.setText(account.getName());

        // The account is captured at bind time, so the toast shows the values from the last bind
        // of this row.
        holder.itemView.setOnClickListener(view -> showToast(view.getContext(), account));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_list_item, parent, false);
        return new ViewHolder(view);
    }

    private void showToast(Context context, BankAccount bankAccount){
        // Cancelling first stops rapid taps on several rows from queuing toasts one after another.
        if (toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(context, bankAccount.getName()+" "+bankAccount.getTotalBalanceAsRupiah(), Toast.LENGTH_SHORT);
        toast.show();
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, balanceText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_bank_name_item);
            balanceText = itemView.findViewById(R.id.tv_total_balance_bank_item);

        }
    }
}
