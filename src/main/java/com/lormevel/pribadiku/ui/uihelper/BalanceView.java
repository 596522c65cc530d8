/*
 * Binds a screen section that has a total-balance row and a horizontal list of bank accounts.
 * Accounts are loaded from the database on construction and again each time showHorizontalListView
 * is called. showTotalBalance sums the cached list, so it reflects the most recent load rather
 * than querying again. Tapping the total row opens BankAccountsActivity.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.ui.activity.BankAccountsActivity;
import com.lormevel.pribadiku.ui.adapters.AdapterBankAccountList;

import java.util.ArrayList;

public class BalanceView implements View.OnClickListener {

    /**
     * The same list feeds the adapter and the total, so both stay consistent after each reload.
     */
    private final ArrayList<BankAccount> listBankAccounts = new ArrayList<>();
    private RecyclerView rvBalance;

    private TextView tvTotalBalance;

    private AdapterBankAccountList bankAccountListAdapter;

    public BalanceView(View view) {
        init(view);
    }

    private void init(View view) {

        view.findViewById(R.id.ll_view_total_balance).setOnClickListener(this);
        tvTotalBalance = view.findViewById(R.id.tv_total_balance);
        rvBalance = view.findViewById(R.id.rv_balance_bank_accounts);
        rvBalance.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        rvBalance.setLayoutManager(mLayoutManager);

        // Loads the accounts at construction time; the total text is not set until
        // showTotalBalance is called.
        showHorizontalListView();


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_view_total_balance:
                Intent i = new Intent(v.getContext(), BankAccountsActivity.class);
                v.getContext().startActivity(i);
                break;
        }
    }

    public void showHorizontalListView() {

        // The list is cleared first, so repeated reloads replace the accounts instead of appending
        // duplicates.
        listBankAccounts.clear();
        listBankAccounts.addAll(DBQuery.getAllBankAccounts());

        // A new adapter is created and attached on every reload.
        bankAccountListAdapter = new AdapterBankAccountList(listBankAccounts);
        bankAccountListAdapter.notifyDataSetChanged();
        rvBalance.setAdapter(bankAccountListAdapter);
        rvBalance.invalidate();
    }

    public void showTotalBalance() {

        // Summed as a long; for example balances 150000 and 50000 give 200000, which is formatted
        // by CurrencyHelper.
        long balance = 0;
        for (BankAccount bankAccount : listBankAccounts)
            balance += bankAccount.getTotalBalance();
        // A zero total, which also covers an empty list, shows the rp_ string resource instead of
        // a formatted amount.
        if (balance == 0)
            tvTotalBalance.setText(R.string.rp_);
        else
            tvTotalBalance.setText(CurrencyHelper.convertToRupiah(String.valueOf(balance)));
    }
}
