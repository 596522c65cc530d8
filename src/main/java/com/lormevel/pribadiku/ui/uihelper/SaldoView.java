/*
 * Fills a horizontal RecyclerView with all bank accounts loaded from the database. It can be bound
 * to an activity or to a view; init looks up the list in whichever was given, sets the layout and
 * loads the first data, and refreshBankAccounts can be called again later to reload.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.ui.adapters.AdapterBankAccountList;

import java.util.ArrayList;

public class SaldoView {

    private RecyclerView mRecyclerView;
    private final ArrayList<BankAccount> listBankAccounts = new ArrayList<>();
    private AdapterBankAccountList mAdapter;
    private Activity activity;
    private View view;

    public SaldoView(Activity activity) {
        this.activity = activity;
        init();
    }

    public SaldoView(View view) {
        this.view = view;
        init();
    }

    private void init(){
        // Find the recycler view
        if (view != null){
            // The view, when set, takes precedence over the activity; the layout must contain
            // rv_balance_bank_accounts, or the null result makes setHasFixedSize throw a
            // NullPointerException.
            mRecyclerView = view.findViewById(R.id.rv_balance_bank_accounts);
        }else{
            mRecyclerView = activity.findViewById(R.id.rv_balance_bank_accounts);
        }
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager ;

        // Set the layout manager
        if (view != null){
            layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL,false);
        }else{
            layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        }
        mRecyclerView.setLayoutManager(layoutManager);
        refreshBankAccounts();
    }

    public BankAccount getCash(){
        return null;
    }

    /**
     * Runs the query on the calling thread. The list is cleared and refilled in place, and the
     * adapter, created only on the first call with this list, is then notified to redraw.
     */
    public void refreshBankAccounts() {
        listBankAccounts.clear();
        listBankAccounts.addAll(DBQuery.getAllBankAccounts());

        // Initialize a new adapter with the list
        if (mAdapter == null) {
            mAdapter = new AdapterBankAccountList(listBankAccounts);
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
    }



}
