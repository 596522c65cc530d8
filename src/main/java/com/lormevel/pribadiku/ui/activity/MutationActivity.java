/*
 * Records a money movement between the wallet and a bank account, or between two bank accounts,
 * with a date, a description and an optional photo. The category spinner picks one of three flows
 * (positions 0, 1 and 2) and sets the origin, destination and status strings, and refreshData
 * shows the balance on each side and keeps totalDestination current. The add button runs
 * addMutation, which checks the amount against those balances and asks for confirmation before
 * saveMutation builds a WalletInOut and passes it, with the photo file, to the app-wide
 * vmMutation. The result comes back through listenerMutation, which is registered in onCreate and
 * removed in onDestroy; it shows a success dialog, then opens the details screen and clears the
 * form.
 */
package com.lormevel.pribadiku.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.ui.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.PickImageHelper;
import com.lormevel.pribadiku.ui.uihelper.SpinnerListBankAccounts;
import com.lormevel.pribadiku.viewmodel.VMMutation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MutationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MutationActivity";

    private TextView tvBankAccountTitle;
    private TextView tvCashName;
    private TextView tvMutationTitle;
    private TextView tvTotalOrigin;
    private TextView tvTotalDestination;
    private Spinner spinnerCategory;
    private TextView tvDesc;
    private SpinnerListBankAccounts spinnerAccountList;
    private SpinnerListBankAccounts spinnerDestinationAccountList;
    private LinearLayout vDestinationAccount;
    private EditText tvDateMutation;
    private EditText  etTotalAmount;
    private EditText  etDesc;

    public View vButtonsImage;
    public Button btnAddImage;
    public Button btnDeleteImage;
    public Button btnUpdateImage;
    private ImageView btnImage;

    private AdmobHelper admobHelper;
    private PickImageHelper pickImageHelper;
    private File fileImage;

    /**
     * Balance of the destination side as last computed by refreshData: the wallet total for
     * categories 0 and 1, or the destination account's balance for category 2. addMutation checks
     * deposits against it, so it is only as current as the last refreshData call.
     */
    private long totalDestination = 0;
    /**
     * Parsed from the input by addMutation and read again by saveMutation after confirmation; the
     * field is not read a second time when the user confirms.
     */
    private long totalAmount = 0;
    private String dateMutation = "";
    private String desc = "";
    /**
     * Status written to the record: "tunai" for category 0 and "saldo" for categories 1 and 2, as
     * saveMutation sets again before saving.
     */
    private String typeMutation = "";
    /**
     * Each holds an account id or the literal "tunai" for the wallet side. The category listener
     * sets both on every change, and saveMutation overwrites them for the chosen category, except
     * originMutation in category 1, which keeps the "tunai" the listener set.
     */
    private String destinationMutation = "tunai";
    private String originMutation = "rekening_utama";


    /**
     * Created on the first tap on the date field and reused after that.
     */
    private DateTimePickerDialog dateTimePickerDialog;

    public MutationActivity() {}

    /**
     * Checks run in this order: zero amount, then the wallet total for deposits, then the source
     * balance for withdrawals and transfers, then the same-account check for transfers. The first
     * check that fails shows a dialog and stops. Passing every check only opens a confirmation,
     * and nothing is saved until the user accepts it.
     */
    private void addMutation() {
        // An empty field counts as zero, so it is stopped by the zero check and never reaches the
        // currency parser.
        if (etTotalAmount.getText().toString().equalsIgnoreCase("")) {
            totalAmount = 0;
        } else {
            totalAmount = CurrencyHelper.convertRupiahToNumber(etTotalAmount.getText().toString());
        }
        dateMutation = tvDateMutation.getText().toString();
        desc = etDesc.getText().toString();
        BankAccount account = spinnerAccountList.getSelectedItem();

        String title = "Gagal Transfer";
        String message = "";

        // Categories above 2 return with no message, while 0, 1 and 2 each get their own title and
        // text.
        if (totalAmount == 0) {
            if (spinnerCategory.getSelectedItemPosition() == 0) {
                title = "Gagal Ambil Saldo";
                message = "Tidak dapat mengambil Saldo Rekening Rp. 0";
            } else if (spinnerCategory.getSelectedItemPosition() == 1) {
                title = "Gagal Simpan Saldo";
                message = "Tidak dapat menyimpan tunai ke Rekening Rp. 0";
            } else if (spinnerCategory.getSelectedItemPosition() == 2) {
                title = "Gagal Transfer";
                message = "Tidak dapat mengirim sebesar Rp. 0";
            } else {
                return;
            }
            Helper.showDialog(this, title, message);
            return;
        }

        // Category 1 moves wallet money into an account, so the wallet total in totalDestination
        // must cover the amount. For example, a wallet of 40000 with an amount of 50000 stops
        // here.
        if (spinnerCategory.getSelectedItemPosition() == 1) {
            if (totalDestination < totalAmount) {
                title = "Gagal Simpan Saldo";
                message = "Pastikan dompet anda melebihi jumlah yang akan anda simpan";
                Helper.showDialog(this, title, message);
                return;
            }
        }
        // Categories 0 and 2 both draw from the source account. With a balance of 30000, an amount
        // of 50000 stops here.
        if (spinnerCategory.getSelectedItemPosition() == 0) {
            if (account.getTotalBalance() < totalAmount) {
                title = "Gagal Ambil Saldo";
                message = "Pastikan anda mempunyai sisa Saldo Rekening yang cukup";
                Helper.showDialog(MutationActivity.this, title, message);
                return;
            }
        }
        if (spinnerCategory.getSelectedItemPosition() == 2) {
            if (account.getTotalBalance() < totalAmount) {
                Helper.showDialog(this, title, "Pastikan anda mempunyai sisa Saldo Rekening yang cukup");
                return;
            }
        }
        // Compares the two account ids exactly and refuses a transfer from an account to itself.
        if (spinnerCategory.getSelectedItemPosition() == 2) {
            if (spinnerAccountList.getSelectedItem().getIdBankAccount().equals(spinnerDestinationAccountList.getSelectedItem().getIdBankAccount())) {
                Helper.showDialog(this, "Gagal Transfer", "Tidak dapat transfer dengan rekening yang sama");
                return;
            }
        }

        // The formatted amount and a question mark are appended to this text below; for a transfer
        // it names both accounts in upper case.
        String messageConfirm = "";
        if (spinnerCategory.getSelectedItemPosition() == 0) {
            messageConfirm = "Apakah Anda yakin akan mengambil Saldo Rekening ke Dompet sebesar ";
        } else if (spinnerCategory.getSelectedItemPosition() == 1) {
            messageConfirm = "Apakah Anda yakin akan menyimpan Dompet anda ke Rekening sebesar ";
        } else if (spinnerCategory.getSelectedItemPosition() == 2) {
            BankAccount destinationAccount = spinnerDestinationAccountList.getSelectedItem();
            messageConfirm = "Apakah Anda yakin akan Transfer Dari " + account.getName().toUpperCase() + " ke " + destinationAccount.getName().toUpperCase() + " sebesar ";
        }

        // For positions 0, 1 and 2 the title index is always 1, because the ternary uses the
        // position only when it is above 2. saveMutation runs only from the confirm action.
        new DialogHelper.ConfirmationDialog(this,
                () -> {
                    saveMutation();
                })
                .show(App.paymentType[spinnerCategory.getSelectedItemPosition() > 2 ? spinnerCategory.getSelectedItemPosition() : 1],
                        messageConfirm + CurrencyHelper.convertToRupiah(String.valueOf(totalAmount)) + "?",
                        getString(android.R.string.cancel), getString(android.R.string.ok));

    }

    /**
     * Binds the views, routes clicks to onClick and builds the two account spinners and the
     * category spinner. Every spinner callback ends in refreshData, so the balances update
     * whenever a selection changes.
     */
    private void initViews() {
        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_mutation, getString(R.string.mutation_activity_banner));

        tvBankAccountTitle = findViewById(R.id.tv_bank_account_title);
        tvCashName = findViewById(R.id.tv_cash_name);
        tvMutationTitle = findViewById(R.id.tv_mutation_title);
        tvTotalOrigin = findViewById(R.id.tv_total_origin_mutation);
        tvTotalDestination = findViewById(R.id.tv_total_destination_mutation);
        vDestinationAccount = findViewById(R.id.view_destination_account);
        spinnerCategory = findViewById(R.id.spinner_category_mutation);
        tvDesc = findViewById(R.id.tv_desc_mutation);
        etTotalAmount = findViewById(R.id.et_total_amount_mutation);

        vButtonsImage = findViewById(R.id.v_buttons_for_photo_mutation);
        btnAddImage = findViewById(R.id.btn_add_photo_mutation);
        btnUpdateImage = findViewById(R.id.btn_update_photo_mutation);
        btnDeleteImage = findViewById(R.id.btn_delete_photo_mutation);
        btnAddImage.setOnClickListener(this);
        btnUpdateImage.setOnClickListener(this);
        btnDeleteImage.setOnClickListener(this);
        btnImage = findViewById(R.id.btn_camera_mutation);
        btnImage.setOnClickListener(this);

        tvDateMutation = findViewById(R.id.tv_date_mutation);
        tvDateMutation.setOnClickListener(this);
        etDesc = findViewById(R.id.et_desc_mutation);
        Spinner spinnerSourceTransaction = findViewById(R.id.spinner_account_mutation);
        Spinner spinnerDestinationTransaction = findViewById(R.id.spinner_destination_account);
        findViewById(R.id.btn_add_new_bank_account_mutation).setOnClickListener(this);

        // Both account spinners call refreshData on selection, which recomputes the balance labels
        // for the current category.
        spinnerAccountList = new SpinnerListBankAccounts(spinnerSourceTransaction, new SpinnerListBankAccounts.SpinnerItemBankListener() {
            @Override
            public void onSelectedItemListener(BankAccount selectedBankAccount) {
                refreshData();

            }
        });
        spinnerDestinationAccountList = new SpinnerListBankAccounts(spinnerDestinationTransaction, new SpinnerListBankAccounts.SpinnerItemBankListener() {
            @Override
            public void onSelectedItemListener(BankAccount selectedBankAccount) {
                refreshData();

            }
        });

        etDesc.setFilters(Helper.inputFilters);
        // The date field starts at today in yyyy-MM-dd form; the date picker later replaces it
        // with the value its listener passes as dateToDB.
        tvDateMutation.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

        // Create an ArrayAdapter using the mutation categories and a checked list item layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.list_item_checked, App.categoryMutation);
        spinnerCategory.setAdapter(adapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // origin is dereferenced in every branch without a check, so a source account must
                // be selected when this fires.
                BankAccount origin = spinnerAccountList.getSelectedItem();
                // Position 0 moves money from the account to the wallet: the origin is the account
                // id and the destination is "tunai".
                if (position == 0) {
                    vDestinationAccount.setVisibility(View.GONE);
                    destinationMutation = "tunai";
                    originMutation = origin.getIdBankAccount();
                    tvMutationTitle.setText(R.string.cash_withdrawals);
                    typeMutation = "tunai";
                    tvDesc.setText(R.string.cash_withdrawals_message);
                } else if (position == 1) {
                    // Position 1 is the reverse: the wallet ("tunai") is the origin and the
                    // selected account is the destination.
                    vDestinationAccount.setVisibility(View.GONE);
                    destinationMutation = origin.getIdBankAccount();
                    originMutation = "tunai";

                    tvMutationTitle.setText(R.string.save_cash_into_accounts);
                    typeMutation = "saldo";
                    tvDesc.setText(R.string.save_to_bank_account_message);
                } else if (position == 2) {
                    // Position 2 shows the destination picker and moves money between two account
                    // ids. The later assignments to typeMutation and tvDesc replace the earlier
                    // ones, leaving "saldo" and the transfer details text.
                    BankAccount destination = spinnerDestinationAccountList.getSelectedItem();

                    vDestinationAccount.setVisibility(View.VISIBLE);
                    destinationMutation = destination.getIdBankAccount();
                    originMutation = origin.getIdBankAccount();
                    typeMutation = "tunai";
                    tvDesc.setText(R.string.cash_withdrawals_message);

                    tvMutationTitle.setText(R.string.transfer_between_accounts);
                    typeMutation = "saldo";
                    tvDesc.setText(R.string.transfer_between_accounts_details);
                }
                refreshData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Only beforeTextChanged and afterTextChanged are passed to the CurrencyWatcher bound to
        // the same field; onTextChanged is not.
        CurrencyWatcher cw = new CurrencyWatcher(etTotalAmount);
        etTotalAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cw.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cw.afterTextChanged(s);
            }
        });

        tvMutationTitle.setText(R.string.cash_withdrawals);

        findViewById(R.id.btn_bersihkan_dompet).setOnClickListener(this);
        findViewById(R.id.btn_tambahkan_dompet).setOnClickListener(this);
    }

    /**
     * Registers listenerMutation on the app-wide vmMutation so save results reach this screen;
     * onDestroy removes the same listener.
     */
    private void observeData() {
        App.app().vmMutation.addMutationListener(listenerMutation);
    }

    /**
     * Ignores calls that arrive before initViews has assigned spinnerAccountList.
     */
    private void refreshData() {
        if (spinnerAccountList == null) return;

        BankAccount origin;
        // Categories 0 and 1 compare the source account with the wallet, so the right-hand label
        // shows the cash name and totalDestination comes from Helper.getJmlDompet.
        if (spinnerCategory.getSelectedItemPosition() < 2) {
            if (spinnerAccountList.getSelectedItem() != null) {
                String totalBalanceBankAccount = spinnerAccountList.getSelectedItem().getName() + " :";
                tvBankAccountTitle.setText(totalBalanceBankAccount);
            }
            tvCashName.setText(R.string.cash_);
            origin = spinnerAccountList.getSelectedItem();
            totalDestination = Helper.getJmlDompet();
        } else {
            // For a transfer, the right-hand label names the destination account and
            // totalDestination becomes that account's balance from Helper.getJumlahRekening.
            if (spinnerDestinationAccountList.getSelectedItem() != null) {
                String totalBalanceBankAccount = spinnerDestinationAccountList.getSelectedItem().getName() + " :";
                tvCashName.setText(totalBalanceBankAccount);
            }

            if (spinnerAccountList.getSelectedItem() != null) {
                String totalBalanceBankAccount = spinnerAccountList.getSelectedItem().getName() + " :";
                tvBankAccountTitle.setText(totalBalanceBankAccount);
            }

            origin = spinnerAccountList.getSelectedItem();
            totalDestination = Helper.getJumlahRekening(spinnerDestinationAccountList.getSelectedItem().getIdBankAccount());
        }


        // Both totals are shown in rupiah. origin must not be null here, because its balance is
        // read without a check.
        tvTotalOrigin.setText(origin.getTotalBalanceAsRupiah());
        tvTotalDestination.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalDestination)));
    }

    /**
     * isSilent suppresses the toast; the silent form runs after a successful save and the other
     * from the clear button. Unlike the delete-photo button, this drops the photo reference
     * without calling DBQuery.deleteByFile.
     */
    private void reset(boolean isSilent) {
        etTotalAmount.setText("");
        etTotalAmount.setError(null);
        tvDateMutation.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        etDesc.setText("");
        if (!isSilent) {
            Toast.makeText(this, R.string.clear_fields, Toast.LENGTH_SHORT).show();
        }

        this.fileImage = null;
        refreshImage();
    }

    /**
     * Sets the status and account ids again from the current spinners, then resolves the ids to
     * BankAccount objects. totalAmount, dateMutation and desc are the values addMutation read
     * before the confirmation.
     */
    private void saveMutation() {
        BankAccount source = spinnerAccountList.getSelectedItem();

        if (spinnerCategory.getSelectedItemPosition() == 0) {
            typeMutation = "tunai";
            destinationMutation = "tunai";
            originMutation = source.getIdBankAccount();
        } else if (spinnerCategory.getSelectedItemPosition() == 1) {
            typeMutation = "saldo";
            destinationMutation = source.getIdBankAccount();
        } else if (spinnerCategory.getSelectedItemPosition() == 2) {
            typeMutation = "saldo";
            destinationMutation = spinnerDestinationAccountList.getSelectedItem().getIdBankAccount();
            originMutation = source.getIdBankAccount();
        }

        // One timestamp serves as both the suffix of idWallet (username, then "_dompet_", then the
        // millis) and the input date, so the two always match.
        long id = Calendar.getInstance().getTimeInMillis();
        String idWallet = App.USER_DATA.getUsername() + "_dompet_" + id;
        WalletInOut walletInOut = new WalletInOut()
                .setIdWallet(idWallet)
                .setAmount(totalAmount)
                .setStatus(typeMutation)
                .setDate(dateMutation)
                .setUsername(App.USER_DATA.getUsername())
                .setDesc(desc)
                .setOriginBankAccount(originMutation)
                .setInputDate(id)
                .setDestinationBankAccount(destinationMutation);

        // Ids are matched case-insensitively and the first match wins. The "tunai" side finds no
        // account unless one has that id, so that side's account is not set here.
        ArrayList<BankAccount> bankAccountList = DBQuery.getBankAccounts();
        for (BankAccount bankAccount : bankAccountList) {
            if (bankAccount.getIdBankAccount().equalsIgnoreCase(originMutation)) {
                walletInOut.setOriginAccount(bankAccount);
                break;
            }
        }
        for (BankAccount bankAccount : bankAccountList) {
            if (bankAccount.getIdBankAccount().equalsIgnoreCase(destinationMutation)) {
                walletInOut.setDestinationAccount(bankAccount);
                break;
            }
        }
        // The outcome is reported through listenerMutation's callbacks, not through a return
        // value.
        App.app().vmMutation.insertMutation(walletInOut, fileImage);
    }


    /**
     * pickImageHelper is built before initViews so the photo buttons can use it. observeData runs
     * after the views exist, and the soft keyboard starts hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mutation_view);

        pickImageHelper = new PickImageHelper(this, listenerPickImage);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        observeData();

        setTitle(R.string.mutation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the up arrow is enabled; no menu is inflated here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters from vmMutation and from both spinner helpers so no callback reaches this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.app().vmMutation.removeMutationListener(listenerMutation);
        spinnerAccountList.removeListeners();
        spinnerDestinationAccountList.removeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any item, which in practice means the up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives save outcomes from vmMutation while this activity is registered.
     */
    private final VMMutation.MutationListener listenerMutation = new VMMutation.MutationListener() {

        // Status "tunai" names the origin account, and status "saldo" with origin "tunai" names
        // the destination account. Any other origin names both accounts. An unknown status gives a
        // generic text, and a "saldo" record with a null origin gives an empty string.
        private String getMessageStatus(WalletInOut walletInOut) {
            String message;
            String amountStr = CurrencyHelper.convertToRupiah(String.valueOf(walletInOut.getAmount()));
            if (walletInOut.getStatus().equalsIgnoreCase("tunai")) {
                message = "Tarik Tunai " + walletInOut.getOriginAccount().getName() + " Sebesar " + amountStr;
            } else if (walletInOut.getStatus().equalsIgnoreCase("saldo")) {
                if (walletInOut.getOrigin() == null) return "";

                if (walletInOut.getOrigin().equalsIgnoreCase("tunai")) {
                    message = "Setor Tunai " + walletInOut.getDestinationAccount().getName() + " Sebesar " + amountStr;
                } else {
                    message = "Transfer dari " + walletInOut.getOriginAccount().getName() +
                            " ke " + walletInOut.getDestinationAccount().getName() + " Sebesar " + amountStr;
                }
            } else {
                message = "Transaksi Berhasil!";
            }
            return message;
        }

        @Override
        public void onAddMutation(final WalletInOut walletInOut) {

            // The success dialog shows this text. Only its positive action shows the toast, starts
            // the fullscreen ad load, opens DetailsActivity with the record and silently clears
            // the form.
            final String message = getMessageStatus(walletInOut);

            DialogHelper.InfoDialog infoDialog = new DialogHelper.InfoDialog(MutationActivity.this,
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            Toast.makeText(MutationActivity.this, message, Toast.LENGTH_SHORT).show();
                            admobHelper.initializeAdFullscreen(getString(R.string.dompet_full_ads));
                            HistoryData historyData = new HistoryData(walletInOut);
                            DetailsActivity.start(MutationActivity.this, historyData);
                            reset(true);
                        }
                    });
            infoDialog.setTitle(getString(R.string.success)).setCancelable(true).show(message);

        }

        @Override
        public void onDeleteMutation(WalletInOut walletInOut) {
        }

        // The message from vmMutation is not shown; the toast always uses the fixed string
        // resource.
        @Override
        public void onMutationError(String message) {
            Toast.makeText(MutationActivity.this, getString(R.string.failed_to_save_mutation_message), Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onClick(View v) {
        // Routes each click registered in initViews by view id.
        int id = v.getId();

        if (id == R.id.tv_date_mutation) {
            if (dateTimePickerDialog == null) {
                dateTimePickerDialog = new DateTimePickerDialog(this);
                // Writes the picker's dateToDB value straight into the field that addMutation
                // later reads.
                dateTimePickerDialog.setDateListener((calendar, year, monthOfYear, dayOfMonth, dateToDB) -> {
                    tvDateMutation.setText(dateToDB);
                });
            }

            dateTimePickerDialog.showDatePicker();
        } else if (id == R.id.btn_add_new_bank_account_mutation) {
            Intent intent = new Intent(this, BankAccountsActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_camera_mutation || id == R.id.btn_add_photo_mutation || id == R.id.btn_update_photo_mutation) {
            // With no photo attached, or to replace it, this offers camera or gallery. With a photo
            // attached, the thumbnail opens the preview for that file instead.
            if (fileImage == null || id == R.id.btn_update_photo_mutation) {
                AlertDialog.Builder options = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                options.setTitle(R.string.add_photo);
                options.setItems(new String[]{getString(R.string.from_camera), getString(R.string.from_gallery), getString(R.string.cancel)},
                        (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    pickImageHelper.pickFromCamera();
                                    break;

                                case 1:
                                    pickImageHelper.pickFromGallery();
                                    break;

                                case 2:
                                    dialog.dismiss();
                                    break;
                            }
                        });
                options.show();
            } else {
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                // The preview receives the flag value 1 and the file's path string.
                intent.putExtra("foto_intent", 1);
                intent.putExtra("foto_name", fileImage.toString());

                startActivity(intent);
            }
        } else if (id == R.id.btn_delete_photo_mutation) {
            // The reference is cleared only when the delete reports success, so a failed delete
            // leaves the photo on screen.
            if (DBQuery.deleteByFile(fileImage)) {
                fileImage = null;
                refreshImage();
            }
        } else if (id == R.id.btn_bersihkan_dompet) {
            reset(false);
        } else if (id == R.id.btn_tambahkan_dompet) {
            addMutation();
        }
    }

    /**
     * A picked file replaces any current one and updates the thumbnail. Errors are shown in an
     * info dialog and leave fileImage unchanged.
     */
    private final PickImageHelper.PickImageListener listenerPickImage = new PickImageHelper.PickImageListener() {
        @Override
        public void onImagePicked(File file) {
            fileImage = file;
            refreshImage();
        }

        @Override
        public void onImagePickedError(String message) {
            new DialogHelper.InfoDialog(MutationActivity.this, null).show(message);
        }
    };

    /**
     * Shows the photo decoded at about 300 by 300 and reveals the update and delete buttons. A
     * null, missing or undecodable file falls back to the gallery icon, with only the add button
     * visible.
     */
    public void refreshImage() {
        if (fileImage != null && fileImage.exists()) {
            Bitmap bitmap = ScalingUtilities.decodeSampledBitmapFromFile(fileImage.getPath(), 300, 300);
            if (bitmap != null) {
                btnAddImage.setVisibility(View.GONE);
                btnImage.setImageBitmap(bitmap);
                vButtonsImage.setVisibility(View.VISIBLE);
                return;
            }
        }

        btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
        btnAddImage.setVisibility(View.VISIBLE);
        vButtonsImage.setVisibility(View.GONE);
    }
}
