/*
 * Binds a Spinner to the bank accounts read from the database and keeps it current. The
 * constructor installs a selection listener that caches the chosen account and passes it to an
 * optional callback. It then loads the data, selects the first row, and registers with the
 * app-wide bank-account view model so that any add, delete or update reloads the list. The adapter
 * is created once over the same list object, so each reload only refills that list and notifies.
 * Call removeListeners when the spinner goes away to undo the registration made in the
 * constructor.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;

import java.util.ArrayList;
import java.util.List;

public class SpinnerListBankAccounts {
    private BankAccount selectedBank;
    private final ArrayList<BankAccount> listBankAccounts = new ArrayList<>();
    private ArrayAdapter<BankAccount> spinnerAdapterBankList;
    private final Spinner spinner;

    public interface SpinnerItemBankListener{
        void onSelectedItemListener(BankAccount item);
    }
    public SpinnerListBankAccounts (Spinner spinner, SpinnerItemBankListener itemListener){
        this.spinner = spinner;
        spinner.setSelected(true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cached account comes from the adapter's current selection, so
                // getSelectedItem returns whatever the spinner last reported.
                selectedBank = (BankAccount) parent.getSelectedItem();
                if (itemListener != null)
                    itemListener.onSelectedItemListener(selectedBank);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Must run before setSelection(0) because it creates and attaches the adapter; the first
        // load needs at least one account, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        loadSpinnerData();
        spinner.setSelection(0);
        // listenerBankAccounts is a field initializer, so it is already non-null here even though
        // it is declared below the constructor.
        App.app().vmBankAccount.addBankAccountListener(listenerBankAccounts);
    }

    public BankAccount getSelectedItem(){
        return this.selectedBank;
    }

    /**
     * Refills the shared list in place rather than replacing it, because the adapter keeps a
     * reference to this exact list; swapping in a new list would leave the adapter showing stale
     * rows.
     */
    public void loadSpinnerData(){
        listBankAccounts.clear();
        listBankAccounts.addAll(DBQuery.getBankAccounts());
        if (spinnerAdapterBankList == null) {
            // Seeds the selection only on the first load; later reloads keep the previous
            // reference until the spinner reports a selection again.
            selectedBank = listBankAccounts.get(0);
            spinnerAdapterBankList = new SpinnerAdapterBankList(spinner.getContext(), listBankAccounts);
            spinner.setAdapter(spinnerAdapterBankList);
        }
        spinnerAdapterBankList.notifyDataSetChanged();
    }

    public void removeListeners(){
        App.app().vmBankAccount.removeBankAccountListener(listenerBankAccounts);
    }

    /**
     * Every data change, whatever the account, triggers a full reload from the database rather
     * than a targeted edit of the list.
     */
    private final VMBankAccount.BankAccountListener listenerBankAccounts = new VMBankAccount.BankAccountListener() {
        @Override
        public void onAddBankAccount(BankAccount bank) {
            loadSpinnerData();
        }

        @Override
        public void onDeleteBankAccount(BankAccount bank) {
            loadSpinnerData();
        }

        @Override
        public void onUpdateBankAccount(BankAccount bank) {
            loadSpinnerData();
        }

        // Errors are ignored here, so the spinner keeps its last loaded contents.
        @Override
        public void onBankAccountError(String error) {
        }
    };

    /**
     * Uses the same checked-row layout and the same rowView for both the closed spinner and its
     * drop-down.
     */
    public static class SpinnerAdapterBankList extends ArrayAdapter<BankAccount> {
        public SpinnerAdapterBankList(Context context, List<BankAccount> list) {
            super(context, R.layout.list_item_checked, list);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {// This view shows the selected item in the spinner itself.
            return rowView(convertView, parent, position);
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {// This view is for the pop up view which shows all the list of spinner item.
            return rowView(convertView, parent, position);
        }

        /**
         * Inflates a row only when no recycled view is given, and caches the CheckedTextView in
         * the view's tag so recycled rows skip findViewById.
         */
        private View rowView(View convertView, ViewGroup parent, int position) {
            final BankAccount item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflate the custom row layout from your XML.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_checked, parent, false);
                // get the reference of the CheckedTextView

                viewHolder.checkedText = convertView.findViewById(R.id.text1);
                // store the holder with the view.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // set the item name as the row text

            if (item != null) {
                // A null item leaves a recycled row showing the text it had before.
                viewHolder.checkedText.setText(item.getName());
            }
            return convertView;
        }

        // view lookup cache stored in tag
        private static class ViewHolder {
            CheckedTextView checkedText;
        }
    }
}
