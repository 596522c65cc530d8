/*
 * Runs a screen for entering a new expense or editing a stored one, and it keeps one field,
 * outcome, as its mode flag: null means add and non-null means edit. onCreate wires the views,
 * loads the stored outcome when the intent asks for it, and then registers listeners with the
 * app-wide view models; onDestroy removes them. The save menu item runs checkField, which
 * validates the form and the balance, asks for confirmation, and then calls addingOutcome or
 * updateOutcome. The view model reports the result back through listenerOutcome, which shows a
 * dialog and finishes the screen. The photo buttons and the picker share fileImage, and both the
 * insert and the update receive it.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.ui.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.ui.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.PickImageHelper;
import com.lormevel.pribadiku.ui.uihelper.SaldoView;
import com.lormevel.pribadiku.ui.uihelper.SpinnerListBankAccounts;
import com.lormevel.pribadiku.ui.uihelper.sourceneed.SpinnerAdapterSourceNeed;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;
import com.lormevel.pribadiku.viewmodel.VMOutcome;
import com.lormevel.pribadiku.viewmodel.VMSourceNeed;

import java.io.File;
import java.util.ArrayList;

/**
 * Every clickable control on the form registers this activity as its listener, and onClick tells
 * them apart by view id.
 */
public class OutcomeActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * vButtonsImage holds the update and delete photo buttons. refreshImage shows it only when an
     * image was decoded, and otherwise shows btnAddImage instead.
     */
    public Button btnAddImage, btnUpdateImage, btnDeleteImage;
    public View vButtonsImage;
    /**
     * Only the most recent toast is kept, so that showToast can cancel it before showing the next
     * one.
     */
    private Toast toast;
    /**
     * Null while adding. getIntentData sets it in edit mode, addingOutcome sets it while building
     * a new record, and reset and a failed add set it back to null. checkField and refreshTitle
     * choose their path by it.
     */
    private Outcome outcome;
    private EditText etTitle, etAmount, etDesc;
    private TextView tvDate;
    /**
     * Created on the first tap on the date field and reused after that, so the date listener is
     * attached only once.
     */
    private DateTimePickerDialog dateTimePickerDialog;
    private SaldoView saldoView;
    private Spinner spinnerPaymentType, spinnerNeed;
    private ImageButton btnImage;
    private LinearLayout viewBankAccount;
    private CustomDialogHelper customDialogHelper;
    private SpinnerAdapterSourceNeed adapterNeedList;
    private SourceNeed selectedNeed;
    private PickImageHelper pickImageHelper;
    /**
     * The image attached to the outcome. It is set by the picker or by the stored full path,
     * cleared by deletePhoto and reset, and passed to both insert and update.
     */
    private File fileImage;
    private SpinnerListBankAccounts spinnerListBankAccount;
    private AdmobHelper admobHelper;

    /**
     * Receives results from the shared outcome view model. It is registered in observeData and
     * removed in onDestroy, so it only acts while this screen exists.
     */
    private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
        @Override
        public void onAddOutcome(Outcome data) {
            // The dialog cannot be cancelled, so these steps run only after the user confirms it.
            // DetailsActivity is started with the saved data before finish, so the user lands on
            // the details of the new record. The message joins the success text, the amount as
            // rupiah, " untuk " and the need name.
            new DialogHelper.InfoDialog(OutcomeActivity.this, () -> {
                showToast(getString(R.string.data_saved));
                admobHelper.initializeAdFullscreen(getString(R.string.pengeluaran_full_ads));
                Helper.giveReview(OutcomeActivity.this);
                DetailsActivity.start(OutcomeActivity.this, new HistoryData(data));
                finish();
            })
                    .setCancelable(false)
                    .setTitle(getString(R.string.success))
                    .show(
                            getString(R.string.add_outcome_success_message) +
                                    CurrencyHelper.convertToRupiah(String.valueOf(data.getAmount())) +
                                    " untuk " +
                                    data.getNeed()
                    );
        }

        @Override
        public void onUpdateOutcome(Outcome data) {
            // After an update the user must press OK. The fullscreen ad is initialised and the
            // screen then closes, returning to whatever opened it.
            new AlertDialog.Builder(OutcomeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setCancelable(false)
                    .setTitle(R.string.update_success)
                    .setMessage(R.string.update_success_desc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        admobHelper.initializeAdFullscreen(getString(R.string.edit_full_ads));
                        finish();
                    }).show();
        }

        // This screen takes no action on delete or error events from the outcome view model.
        @Override
        public void onDeleteOutcome(Outcome data) {

        }

        @Override
        public void onOutcomeError(String message) {

        }
    };

    /**
     * A need added or deleted anywhere, including through the custom dialog opened from this
     * screen, reloads the need spinner. selectedNeed then follows the new list.
     */
    private final VMSourceNeed.SourceNeedListener listenerSourceNeed = new VMSourceNeed.SourceNeedListener() {
        @Override
        public void onAddSourceNeed(SourceNeed sourceNeed) {
            refreshNeedOutcome();
        }

        @Override
        public void onDeleteSourceNeed(SourceNeed sourceNeed) {
            refreshNeedOutcome();
        }

        @Override
        public void onSourceNeedError(String message) {

        }
    };

    /**
     * Any add, update or delete of a bank account redraws the balance view.
     */
    private final VMBankAccount.BankAccountListener listenerBankAccount = new VMBankAccount.BankAccountListener() {
        @Override
        public void onAddBankAccount(BankAccount account) {
            saldoView.refreshBankAccounts();
        }

        @Override
        public void onUpdateBankAccount(BankAccount account) {
            saldoView.refreshBankAccounts();
        }

        @Override
        public void onDeleteBankAccount(BankAccount account) {
            saldoView.refreshBankAccounts();
        }

        @Override
        public void onBankAccountError(String message) {

        }
    };

    /**
     * A picked file replaces the current image and is shown at once. A pick error is shown in an
     * info dialog and leaves fileImage unchanged.
     */
    private final PickImageHelper.PickImageListener listenerPickImage = new PickImageHelper.PickImageListener() {
        @Override
        public void onImagePicked(File file) {
            fileImage = file;
            refreshImage(fileImage);
        }

        @Override
        public void onImagePickedError(String message) {
            new DialogHelper.InfoDialog(OutcomeActivity.this, null)
                    .show(message);
        }
    };

    /**
     * The backing list for the need spinner. refreshNeedOutcome clears and refills it in place
     * rather than replacing it, and the adapter is built from it only once.
     */
    private final ArrayList<SourceNeed> listSourceNeed = new ArrayList<>();

    /**
     * With an image attached, this opens the preview screen and passes the flag 1 and the file
     * path. Without one, it goes straight to the camera and gallery chooser.
     */
    private void addPhoto() {
        if (fileImage != null) {
            Intent i = new Intent(this, PhotoPreviewActivity.class);
            i.putExtra("foto_intent", 1);
            i.putExtra("foto_name", fileImage.toString());
            startActivity(i);
        } else {
            updatePhoto();
        }
    }

    /**
     * Builds a fresh Outcome from the form. The id and the input time come from the same
     * timestamp, so a record saved at time t by user u gets buildDefaultId(t, u) and inputTime t.
     */
    private void addingOutcome() {
        try {

            outcome = new Outcome();

            // selectedNeed follows the need spinner: its listener and each refresh of the list set it. checkField lets this run
            // only when listSourceNeed has entries. If the list was still empty, the exception is
            // caught below and a failure toast is shown.
            String need = selectedNeed.getName();
            // An empty title falls back to the need name, so a blank title with the need "Makan"
            // is saved with the title "Makan".
            if (etTitle.getText().toString().length() == 0) {
                outcome.setTitle(need);
            } else {
                outcome.setTitle(etTitle.getText().toString());
            }

            long time = System.currentTimeMillis();
            outcome.setNeed(need)
                    .setUsername(App.USER_DATA.getUsername())
                    .setIdOutcome(Outcome.buildDefaultId(time, App.USER_DATA.getUsername()))
                    .setInputTime(time)
                    .setDate(tvDate.getText().toString())
                    .setPaymentType(spinnerPaymentType.getSelectedItem().toString().toLowerCase())
                    .setDesc(etDesc.getText().toString())
                    .setAmount(CurrencyHelper.convertRupiahToNumber(etAmount.getText().toString()));

            // The selected account is read whatever the payment type is, but it is only used when
            // the type is transfer.
            BankAccount selectedBankAccount = spinnerListBankAccount.getSelectedItem();

            // This first pass by spinner position also sets the bank row's visibility. The text
            // check below then runs anyway and decides the stored id.
            if (spinnerPaymentType.getSelectedItemPosition() == 0) {
                viewBankAccount.setVisibility(View.GONE);
                outcome.setIdBankAccount("tunai");
            } else if (spinnerPaymentType.getSelectedItemPosition() == 1) {
                viewBankAccount.setVisibility(View.VISIBLE);
                outcome.setIdBankAccount(selectedBankAccount.getIdBankAccount());
            }

            // This check decides the final id. Only a payment type that lowercases to "transfer"
            // stores the selected account's id; any other type stores "tunai".
            if (outcome.getPaymentType().equalsIgnoreCase("transfer")) {
                outcome.setIdBankAccount(selectedBankAccount.getIdBankAccount());
            } else {
                outcome.setIdBankAccount("tunai");
            }

            // Success comes back asynchronously through listenerOutcome.onAddOutcome, which closes
            // the screen.
            App.app().vmOutcome.insertOutcome(outcome, fileImage);

        } catch (Exception e) {
            e.printStackTrace();
            outcome = null;
            showToast(getString(R.string.failed_to_save_outcome));
        }
    }

    /**
     * Deletes the photo only after confirmation. On success both the field and the preview are
     * cleared. If DBQuery.deleteByFile reports failure, fileImage and the preview stay as they
     * were.
     */
    private void deletePhoto() {
        new DialogHelper.ConfirmationDialog(OutcomeActivity.this, () -> {
            boolean isSuccess = DBQuery.deleteByFile(fileImage);
            if (isSuccess) {
                showToast(getString(R.string.photo_deleted_success));
                fileImage = null;
                refreshImage(null);
            } else {
                showToast(getString(R.string.failed_delete_photo));
            }
        })
                .show(
                        getString(R.string.delete_photo_),
                        getString(R.string.delete_photo_confirmation),
                        getString(R.string.cancel),
                        getString(R.string.delete)
                );
    }

    /**
     * Edit mode starts only when the "category" extra equals CATEGORY_OUTCOME; a missing extra
     * reads as 0. This must run after initViews, because refreshOutcomeView writes into the views
     * and searches listSourceNeed.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            int category = intent.getIntExtra("category", 0);
            String id = intent.getStringExtra("id");

            if (category == HistoryData.CATEGORY_OUTCOME) {
                outcome = DBQuery.getOutcome(id);
                refreshOutcomeView();
                refreshTitle();
            }
        }
    }

    /**
     * Finds and wires every view, fills the need and payment type spinners, sets the default date
     * and formats the amount. The order matters: the spinners have to be found before they are
     * filled.
     */
    private void initViews() {
        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_outcome, getString(R.string.outcome_activity_banner));

        customDialogHelper = new CustomDialogHelper(this, HistoryData.CATEGORY_OUTCOME);
        saldoView = new SaldoView(this);
        etTitle = findViewById(R.id.et_title_outcome);
        spinnerNeed = findViewById(R.id.spinner_need_outcome);
        etAmount = findViewById(R.id.et_amount_outcome);
        tvDate = findViewById(R.id.tv_date_outcome);
        tvDate.setOnClickListener(this);

        spinnerPaymentType = findViewById(R.id.spinner_payment_type_outcome);

        findViewById(R.id.btn_add_need_outcome).setOnClickListener(this);

        vButtonsImage = findViewById(R.id.v_buttons_for_photo_outcome);
        btnAddImage = findViewById(R.id.btn_add_photo_outcome);
        btnUpdateImage = findViewById(R.id.btn_update_photo_outcome);
        btnDeleteImage = findViewById(R.id.btn_delete_photo_outcome);
        btnAddImage.setOnClickListener(this);
        btnUpdateImage.setOnClickListener(this);
        btnDeleteImage.setOnClickListener(this);
        btnImage = findViewById(R.id.btn_camera_outcome);
        btnImage.setOnClickListener(this);
        etDesc = findViewById(R.id.et_desc_outcome);

        viewBankAccount = findViewById(R.id.ll_choose_bank_account_view);
        Spinner spinnerBankAccount = findViewById(R.id.spinner_bank_account_outcome);
        findViewById(R.id.btn_add_new_bank_account_outcome).setOnClickListener(this);

        // Wraps the bank account spinner. Its listeners are removed in onDestroy.
        spinnerListBankAccount = new SpinnerListBankAccounts(spinnerBankAccount, null);

        // The watcher is not attached directly. The TextWatcher below forwards only
        // beforeTextChanged and afterTextChanged to it.
        CurrencyWatcher currencyWatcher = new CurrencyWatcher(etAmount);

        // Needs spinnerNeed to be assigned already, because the adapter is set on it here.
        refreshNeedOutcome();

        etTitle.setFilters(Helper.inputFilters);
        etDesc.setFilters(Helper.inputFilters);

        // A new entry defaults to today in yyyy-MM-dd form. The date picker result later
        // overwrites it.
        tvDate.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

        spinnerNeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedNeed = (SourceNeed) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 hides the bank account row and position 1 shows it. Any other position leaves
        // the visibility as it was.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.list_item_checked, App.paymentType
        );
        spinnerPaymentType.setAdapter(adapter);
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        viewBankAccount.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewBankAccount.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currencyWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currencyWatcher.afterTextChanged(s);
            }
        });

        // Draws the balances once at start. listenerBankAccount keeps them current after that.
        saldoView.refreshBankAccounts();

    }

    /**
     * Called last in onCreate, so callbacks can only arrive once the views and any edit data are
     * in place.
     */
    private void observeData() {
        App.app().vmOutcome.addOutcomeListener(listenerOutcome);
        App.app().vmSourceNeed.addListener(listenerSourceNeed);
        App.app().vmBankAccount.addBankAccountListener(listenerBankAccount);
    }

    /**
     * Reloads the outcome needs from the database. The adapter is created on the first call only;
     * later calls just notify it. selectedNeed is re-read from the spinner, so it is null when the
     * list is empty.
     */
    private void refreshNeedOutcome() {
        listSourceNeed.clear();
        listSourceNeed.addAll(DBQuery.getNeedsOrSource(HistoryData.CATEGORY_OUTCOME));

        if (adapterNeedList == null) {
            adapterNeedList = new SpinnerAdapterSourceNeed(this, listSourceNeed);
            spinnerNeed.setAdapter(adapterNeedList);
        }
        adapterNeedList.notifyDataSetChanged();
        selectedNeed = (SourceNeed) spinnerNeed.getSelectedItem();
    }

    /**
     * Copies the stored outcome into the form. The amount is shown as rupiah text, which
     * CurrencyHelper turns back into a number on save.
     */
    private void refreshOutcomeView() {
        etTitle.setText(outcome.getTitle());
        etAmount.setText(CurrencyHelper.convertToRupiah(String.valueOf(outcome.getAmount())));
        etDesc.setText(outcome.getDesc());
        tvDate.setText(outcome.getDate());

        spinnerNeed.setSelected(true);

        int pos = 0;
        for (int i = 0; i < listSourceNeed.size(); i++) {
            SourceNeed sourceNeed = listSourceNeed.get(i);
            // Matching is a case-insensitive test on the whole name. If nothing matches, the first
            // entry at position 0 is kept.
            if (sourceNeed.getName().equalsIgnoreCase(outcome.getNeed())) {
                pos = i;
                Utils.LoggingError("posAsal", "i : " + sourceNeed);
                Utils.LoggingError("posAsal", "getAsalKeperluan : " + outcome.getNeed());
                break;
            }
        }
        Utils.LoggingError("posAsal", "pos : " + pos);

        spinnerNeed.setSelection(pos);
        spinnerPaymentType.setSelected(true);
        // A stored payment type of "tunai", in any case, selects position 0. Every other value
        // selects position 1.
        if (outcome.getPaymentType().equalsIgnoreCase("tunai")) {
            spinnerPaymentType.setSelection(0);
        } else {
            spinnerPaymentType.setSelection(1);
        }

        // A record with no full path gets no image. A path whose file is missing still sets
        // fileImage, and refreshImage then shows the placeholder.
        fileImage = outcome.getFullPath() != null ? new File(outcome.getFullPath()) : null;

        refreshImage(fileImage);

    }

    /**
     * Cancelling the previous toast keeps rapid messages from queuing up one after another.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same form-to-record mapping as addingOutcome, but it changes the loaded outcome in place,
     * keeps its id and sets inputTime to now. It runs only from checkField's edit path, where
     * outcome is non-null.
     */
    private void updateOutcome() {
        String need = selectedNeed.getName();
        if (etTitle.getText().toString().length() == 0) {
            outcome.setTitle(need);
        } else {
            outcome.setTitle(etTitle.getText().toString());
        }

        long time = System.currentTimeMillis();
        outcome.setNeed(need)
                .setUsername(App.USER_DATA.getUsername())
                .setInputTime(time)
                .setDate(tvDate.getText().toString())
                .setPaymentType(spinnerPaymentType.getSelectedItem().toString().toLowerCase())
                .setDesc(etDesc.getText().toString())
                .setAmount(CurrencyHelper.convertRupiahToNumber(etAmount.getText().toString()));

        BankAccount selectedBankAccount = spinnerListBankAccount.getSelectedItem();

        if (spinnerPaymentType.getSelectedItemPosition() == 0) {
            viewBankAccount.setVisibility(View.GONE);
            outcome.setIdBankAccount("tunai");
        } else if (spinnerPaymentType.getSelectedItemPosition() == 1) {
            viewBankAccount.setVisibility(View.VISIBLE);
            outcome.setIdBankAccount(selectedBankAccount.getIdBankAccount());
        }

        // As in addingOutcome, this text check overrides the position-based step, so "transfer"
        // stores the account id and anything else stores "tunai".
        if (outcome.getPaymentType().equalsIgnoreCase("transfer")) {
            outcome.setIdBankAccount(selectedBankAccount.getIdBankAccount());
        } else {
            outcome.setIdBankAccount("tunai");
        }

        // The result arrives through listenerOutcome.onUpdateOutcome.
        App.app().vmOutcome.updateOutcome(outcome, fileImage);

    }

    /**
     * Offers camera, gallery or cancel. The chosen file comes back through listenerPickImage.
     */
    private void updatePhoto() {
        new AlertDialog.Builder(OutcomeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.add_photo)
                .setItems(
                        new String[]{
                                getString(R.string.from_camera),
                                getString(R.string.from_gallery),
                                getString(R.string.cancel)
                        },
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
                        })
                .show();
    }

    /**
     * Checks run in order and the first one that fails stops the save: an amount that converts to
     * 0, then an empty date, then an empty need list, which also opens the need dialog. Only then
     * is the balance checked.
     */
    public void checkField() {
        long amount_long = CurrencyHelper.convertRupiahToNumber(etAmount.getText().toString());

        if (amount_long == 0) {
            etAmount.setError(getString(R.string.cannot_empty));
            etAmount.requestFocus();
        } else if (tvDate.getText().toString().length() == 0) {
            tvDate.setError(getString(R.string.cannot_empty));
            tvDate.requestFocus();
        } else if (listSourceNeed.size() == 0) {
            showToast("Tambahkan Keperluan Pengeluaran");
            customDialogHelper.showCustomDialog();
        } else {
            String pesan = "";
            boolean error = false;

            BankAccount selectedBankAccount = spinnerListBankAccount.getSelectedItem();
            // Cash payments are checked against the cash account that BankAccount.addCashAccount
            // returns.
            BankAccount cashBankAccount = BankAccount.addCashAccount();

            if (spinnerPaymentType.getSelectedItemPosition() == 0) {
                // In edit mode the amount already recorded on the same account is added back
                // before comparing. For example, with a cash balance of 50000, editing a 30000
                // cash outcome to 70000 passes because 50000 + 30000 is at least 70000. The same
                // 70000 as a new entry fails.
                long recorded = outcome != null && "tunai".equals(outcome.getIdBankAccount()) ? outcome.getAmount() : 0;
                if (cashBankAccount.getTotalBalance() + recorded < amount_long) {
                    pesan = "Pastikan Dompet anda mencukupi";
                    error = true;
                }
            } else if (spinnerPaymentType.getSelectedItemPosition() == 1) {
                // Same rule for transfers. The stored amount is added back only when the outcome's
                // account id equals the selected account's id, so moving an outcome to another
                // account checks that account's full amount.
                long recorded = outcome != null && selectedBankAccount.getIdBankAccount().equals(outcome.getIdBankAccount()) ? outcome.getAmount() : 0;
                if (selectedBankAccount.getTotalBalance() + recorded < amount_long) {
                    pesan = "Pastikan Saldo Rekening anda mencukupi";
                    error = true;
                }
            }

            // A balance failure shows a warning dialog. Otherwise the user confirms, and the null
            // check on outcome sends the save to add or update.
            if (error) {
                Helper.showDialog(OutcomeActivity.this, "Perhatian!", pesan);
            } else {
                if (outcome == null) {

                    new DialogHelper.ConfirmationDialog(this, this::addingOutcome)
                            .show("Tambah Pengeluaran",
                            "Apakah Anda yakin akan menambahkan pengeluaran sebesar "
                                    +
                                    CurrencyHelper.convertToRupiah(String.valueOf(amount_long))
                                    +
                                    "?",
                            "Batal", "OK");

                } else {

                    new DialogHelper.ConfirmationDialog(this, this::updateOutcome)
                            .show(
                                    "Update Pengeluaran",
                            "Apakah Anda yakin akan mengubah pengeluaran ini?",
                                    "Batal",
                                    "OK"
                            );
                }
            }
        }
    }

    /**
     * The date picker writes its formatted result straight into tvDate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_outcome:
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(this);
                    dateTimePickerDialog.setDateListener((datePicker, year, month, day, result) -> tvDate.setText(result));
                }
                dateTimePickerDialog.showDatePicker();
                break;
            case R.id.btn_add_new_bank_account_outcome:
                startActivity(new Intent(this, BankAccountsActivity.class));
                break;
            case R.id.btn_add_need_outcome:
                customDialogHelper.showCustomDialog();
                break;
            // The image button and the add photo button share one path, so tapping an attached
            // image opens the preview.
            case R.id.btn_camera_outcome:
            case R.id.btn_add_photo_outcome:
                addPhoto();
                break;
            case R.id.btn_update_photo_outcome:
                updatePhoto();
                break;
            case R.id.btn_delete_photo_outcome:
                deletePhoto();
                break;
        }
    }

    /**
     * pickImageHelper must exist before any photo click. initViews has to run before
     * getIntentData, which fills the views, and observeData runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outcome_view);
        pickImageHelper = new PickImageHelper(this, listenerPickImage);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        getIntentData();
        observeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_input, menu);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Sets the title again once the action bar exists, reflecting whether outcome was loaded.
        refreshTitle();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The view models belong to the app and outlive this activity, so the listeners are removed
     * here to stop callbacks into a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
        App.app().vmSourceNeed.removeListener(listenerSourceNeed);
        App.app().vmBankAccount.removeBankAccountListener(listenerBankAccount);

        spinnerListBankAccount.removeListeners();
    }

    /**
     * Clear resets the form with a toast, and save starts validation. Any other item, including
     * the up arrow, goes back and then defers to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_input_clear) {
            reset(false);
            return true;
        } else if (item.getItemId() == R.id.action_input_save) {
            checkField();
            return true;
        }
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes a downsampled preview, with 300 by 300 as the requested size. A null file, a missing
     * file or a failed decode all fall back to the gallery placeholder and the add button.
     */
    public void refreshImage(File fileForImage) {
        Bitmap scaledBitmap = null;

        if (fileForImage != null) {
            if (fileForImage.exists()) {
                scaledBitmap = ScalingUtilities.decodeSampledBitmapFromFile(fileForImage.getPath(), 300, 300);
            }
        }

        if (scaledBitmap != null) {
            btnAddImage.setVisibility(View.GONE);
            btnImage.setImageBitmap(scaledBitmap);
            vButtonsImage.setVisibility(View.VISIBLE);
        } else {
            btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
            btnAddImage.setVisibility(View.VISIBLE);
            vButtonsImage.setVisibility(View.GONE);
        }
    }

    /**
     * The title follows the mode: new outcome when outcome is null, update outcome otherwise.
     */
    public void refreshTitle() {
        setTitle(outcome == null ? R.string.new_outcome : R.string.update_outcome);
    }

    /**
     * The "cleared" toast shows only when silent is false. Clearing outcome switches the next
     * save to add mode. fileImage is dropped without deleting the file.
     */
    public void reset(boolean silent) {
        etTitle.setText("");
        etTitle.setError(null);
        // Selecting position 0 fires the need spinner's listener, which moves selectedNeed back to
        // the first need.
        spinnerNeed.setSelection(0);
        etAmount.setText("");
        etAmount.setError(null);
        tvDate.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        tvDate.setError(null);
        spinnerPaymentType.setSelection(0);
        etDesc.setText("");
        etDesc.setError(null);
        outcome = null;
        refreshTitle();
        if (!silent) {
            showToast("Semua kolom dibersihkan");
        }
        // The image is dropped from the form only. The file on disk is left in place.
        fileImage = null;
        refreshImage(null);
    }

}
