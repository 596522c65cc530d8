/*
 * Lists bank accounts in a RecyclerView, where an entry whose id equals "add" in any case is drawn
 * as an add-new tile instead of an account row. Account rows show the name and rupiah balance.
 * Tapping a row reports an update, and the delete button, hidden for the default account, reports
 * a deletion; both pass the holder's current position. The tile shows a toast and then reports an
 * add request. The adapter owns its list: add, remove and update send per-item notifications,
 * while addAll and clearAll change the list with no notification, so the caller has to refresh the
 * view after them.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.BankAccount;

import java.util.ArrayList;

public class AdapterBankAccount extends RecyclerView.Adapter<AdapterBankAccount.VHBankAccount>{
    private ArrayList<BankAccount> listBankAccount = new ArrayList<>();
    /**
     * Used by every click handler and never null-checked before use.
     */
    private final BankAccountListener listener;

    @Override
    public void onBindViewHolder(@NonNull VHBankAccount holder, int position) {
        final BankAccount account = listBankAccount.get(position);

        // Case-insensitive, so ADD or Add also becomes the add-new tile.
        if (account.getIdBankAccount().equalsIgnoreCase("add")){
            // Both layouts get their visibility on every bind because holders are reused: a holder
            // that last showed the tile may now show an account, and the reverse.
            holder.bankAccountLayout.setVisibility(View.GONE);
            holder.addNewLayout.setVisibility(View.VISIBLE);
            holder.addNewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(view.getContext(), R.string.add_bank_account, Toast.LENGTH_SHORT).show();
                    listener.onAddBankAccountClicked();
                }
            });
        }else{
            holder.bankAccountLayout.setVisibility(View.VISIBLE);
            holder.addNewLayout.setVisibility(View.GONE);
            holder.nameText.setText(account.getName());
            holder.balanceText.setText(account.getTotalBalanceAsRupiah());
            if (account.isDefaultId()){
                holder.deleteButton.setVisibility(View.GONE);
            }else{
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it reflects moves since binding;
                        // RecyclerView gives NO_POSITION (-1) if the holder is no longer bound.
                        listener.onDeletedBankAccount(account, holder.getBindingAdapterPosition());
                    }
                });
            }

            holder.bankAccountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUpdateBankAccount(account, holder.getBindingAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public VHBankAccount onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_accounts_item, parent, false);
        return new VHBankAccount(v);
    }

    public AdapterBankAccount(BankAccountListener listener){
        this.listener = listener;
    }

    public void add(BankAccount account){
        listBankAccount.add(account);
        // After adding, the new item's index is size minus one, e.g. a list of 3 becomes 4 and
        // index 3 is announced.
        notifyItemInserted(listBankAccount.size()-1);
    }

    public void addAll(ArrayList<BankAccount> list){
        // Replaces the whole contents; until the caller sends a notify, the view keeps showing the
        // old rows.
        listBankAccount.clear();
        listBankAccount.addAll(list);
    }

    public void clearAll(){
        listBankAccount.clear();
    }

    @Override
    public int getItemCount() {
        return listBankAccount.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever earlier items are removed.
        return position;
    }




    public static class VHBankAccount extends RecyclerView.ViewHolder {
        RelativeLayout bankAccountLayout;
        TextView nameText, balanceText;
        ImageButton deleteButton;
        LinearLayout addNewLayout;

        VHBankAccount(View bankAccountView) {
            super(bankAccountView);
            bankAccountLayout = bankAccountView.findViewById(R.id.rl_bank_account_view);
            nameText = bankAccountView.findViewById(R.id.tv_bank_account_name_item);
            balanceText = bankAccountView.findViewById(R.id.tv_bank_account_balance_item);
            deleteButton = bankAccountView.findViewById(R.id.btn_delete_bank_account_item);
            addNewLayout = bankAccountView.findViewById(R.id.add_new_bank_account_view);

        }
    }

    public ArrayList<BankAccount> getList() {
        return listBankAccount;
    }

    public void remove(BankAccount account) {
        // Removes only the first entry whose id matches ignoring case; if none matches, the list
        // and the view are left untouched.
        for (int i = 0; i < listBankAccount.size(); i++) {
            if (account.getIdBankAccount().equalsIgnoreCase(listBankAccount.get(i).getIdBankAccount())){
                listBankAccount.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void update(BankAccount bankAccount) {
        for (int i = 0; i < listBankAccount.size(); i++) {
            // Swaps in the new object at the first id match and redraws just that row; the old
            // object is no longer held.
            if (bankAccount.getIdBankAccount().equalsIgnoreCase(listBankAccount.get(i).getIdBankAccount())){
                listBankAccount.set(i, bankAccount);
                notifyItemChanged(i);
                break;
            }
        }
    }

     public interface BankAccountListener {
        void onUpdateBankAccount(BankAccount account, int position);
        void onDeletedBankAccount(BankAccount account, int position);
        void onAddBankAccountClicked();
    }
}
