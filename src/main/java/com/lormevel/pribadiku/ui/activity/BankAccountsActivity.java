/*
 * Screen listing the user's bank accounts in a grid, with their summed balance at the top and a
 * final tile for adding a new account. The list is loaded from DBQuery once, when the screen is
 * built. Later adds, updates and deletes reach the adapter through a listener registered on the
 * shared vmBankAccount in onCreate and removed in onDestroy. The adapter's callbacks open the form
 * dialog or a delete confirmation, and a confirmed delete goes to the view model, whose callback
 * then updates the grid.
 */
package com.lormevel.pribadiku.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.ui.adapters.AdapterBankAccount;
import com.lormevel.pribadiku.ui.dialog.DialogBankAccountForm;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;

public class BankAccountsActivity extends AppCompatActivity {

    /**
     * Id given to the placeholder BankAccount appended as the add tile, marking it apart from real
     * accounts.
     */
    public static final String CATEGORY_BUTTON_ADD_NEW = "add";
    private AdapterBankAccount adapterBankAccount;
    private DialogBankAccountForm formDialog;
    private RecyclerView rvBankAccounts;
    private AdmobHelper admobHelper;
    private TextView tvTotalBalance;

    /**
     * Only asks the view model to delete; the toast and the removal from the grid happen later in
     * listenerBankAccount.onDeleteBankAccount.
     */
    private void deleteBankAccount(BankAccount bankAccount) {
        App.app().vmBankAccount.deleteBankAccount(bankAccount);
    }

    private void initViews() {
        setTitle(R.string.balance_money);
        admobHelper = new AdmobHelper(this);
        // BANNER
        admobHelper.loadAdsBanner(R.id.adView_bank_account,
                getString(R.string.bank_account_activity_banner));
        // RECYCLER VIEW
        rvBankAccounts = findViewById(R.id.rv_bank_account_balance);
        rvBankAccounts.setHasFixedSize(true);
        // The column count is set here and recomputed on configuration changes.
        refreshGridLayoutManager();
        // TEXT VIEW
        tvTotalBalance = findViewById(R.id.tv_total_balance);

        // Must follow the tvTotalBalance lookup, since refreshGridBC writes the total into it.
        refreshGridBC();
    }

    private void observeData() {
        App.app().vmBankAccount.addBankAccountListener(listenerBankAccount);
    }

    /**
     * Builds the adapter on first call, loads every account from the database, writes the total
     * and appends the add tile. Example: balances 150000 and 50000 give 200000, shown through
     * CurrencyHelper; a zero total shows the rp_ text instead.
     */
    private void refreshGridBC() {
        if (adapterBankAccount == null) {
            adapterBankAccount = new AdapterBankAccount(
                    new AdapterBankAccount.BankAccountListener() {
                        @Override
                        public void onAddBankAccountClicked() {
                            formDialog.show(null);
                        }

                        @Override
                        public void onDeletedBankAccount(BankAccount bankAccount, int pos) {
                            // Accounts with the default id cannot be deleted; the tap is ignored.
                            if (!bankAccount.isDefaultId()) {
                                try {
                                    String message = "Jika Rekening terhapus, " +
                                            "maka semua aktifitas rekening ini akan terhapus. Anda yakin untuk menghapus " +
                                            bankAccount.getName() + "?";

                                    // Any positive balance swaps the general warning for one
                                    // saying the account still holds money.
                                    if (bankAccount.getTotalBalance() > 0L) {
                                        message = "Rekening " + bankAccount.getName() + " berisi saldo.\n" +
                                                "Apakah anda yakin akan menghapus rekening " + bankAccount.getName() + "?";
                                    }

                                    // Deletion runs only from the dialog's confirm action.
                                    DialogHelper.ConfirmationDialog dialogDelete =
                                            new DialogHelper.ConfirmationDialog(
                                                    BankAccountsActivity.this, () -> deleteBankAccount(bankAccount));
                                    dialogDelete.show(getString(R.string.delete_bank_account),
                                            message, getString(R.string.cancel), getString(R.string.delete));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onUpdateBankAccount(BankAccount bankAccount, int pos) {
                            // The default account cannot be edited; tapping it shows its name and
                            // balance in rupiah instead.
                            if (!bankAccount.isDefaultId()) {
                                formDialog.show(bankAccount);
                            } else {
                                showToast(bankAccount.getName() + " " + bankAccount.getTotalBalanceAsRupiah());
                            }
                        }
                    });
        }
        adapterBankAccount.addAll(DBQuery.getAllBankAccounts());
        long totalSaldo = 0;
        // sum total saldo
        for (BankAccount bankAccount : adapterBankAccount.getList()) {
            totalSaldo += bankAccount.getTotalBalance();
        }
        // show total saldo on top
        if (totalSaldo == 0L) {
            tvTotalBalance.setText(R.string.rp_);
        } else {
            tvTotalBalance.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalSaldo)));
        }
        // Added last, so the add tile sits after every account in the grid.
        BankAccount addBCButton = new BankAccount();
        addBCButton.setIdBankAccount(CATEGORY_BUTTON_ADD_NEW);
        adapterBankAccount.add(addBCButton);
        adapterBankAccount.notifyDataSetChanged();
        if (rvBankAccounts != null) {
            rvBankAccounts.setAdapter(adapterBankAccount);
            Utils.LoggingError("refreshGridRekening", "set adapter");
        }
    }

    private void refreshGridLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                Utils.calculateNoOfColumns(this, 180.0F));
        rvBankAccounts.setLayoutManager(gridLayoutManager);
    }

    /**
     * Callbacks from the shared view model that keep the grid in step after it was first filled.
     * They use adapterBankAccount, which initViews creates before observeData registers this
     * listener.
     */
    private final VMBankAccount.BankAccountListener listenerBankAccount =
            new VMBankAccount.BankAccountListener() {
                @Override
                public void onAddBankAccount(BankAccount bankAccount) {
                    adapterBankAccount.add(bankAccount);
                }

                @Override
                public void onBankAccountError(String errorMessage) {
                }

                @Override
                public void onDeleteBankAccount(BankAccount bankAccount) {
                    showToast("Rekening " + bankAccount.getName() + " berhasil dihapus");
                    adapterBankAccount.remove(bankAccount);
                }

                @Override
                public void onUpdateBankAccount(BankAccount bankAccount) {
                    adapterBankAccount.update(bankAccount);
                }
            };

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout manager so a rotation or size change gets a fresh column count.
        refreshGridLayoutManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_accounts_view);
        // hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        // Created after initViews; the adapter only reaches formDialog when a tile is tapped, so
        // it is set by then.
        formDialog = new DialogBankAccountForm(this);
        observeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the back arrow in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the view model stops calling into this destroyed screen.
        App.app().vmBankAccount.removeBankAccountListener(listenerBankAccount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item goes back
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
