/*
 * Shows a form dialog that either creates a new bank account record or edits an existing one.
 * show(bc) registers a listener on the shared bank account view model, sets the title and, in edit
 * mode, fills the fields. Save checks the required fields and asks for confirmation. It then
 * either builds a new BankAccount or changes the existing one, and passes it to the view model.
 * The view model answers through the listener, which opens an info dialog whose confirm action
 * closes the form. The field bc is shared by show, save and the insert and update methods, and
 * null means add mode.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.ViewHelper;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;

public class DialogBankAccountForm implements View.OnClickListener {
    private final Context context;
    private DialogHelper.CustomDialog customDialog;
    private EditText etBankName, etAccountNumber, etOwnerName, etNumberATM, etDesc;
    private TextView textTitleDialog;
    /**
     * Copies of the field text taken when Save is pressed; insert and update read these rather
     * than the EditTexts, so they use the values that were checked.
     */
    private String bankName, accountNumber, ownerName, numberATM, desc;
    /**
     * Null selects add mode. It is set by show and also by insertNewBankAccount, so after an
     * insert a later Save on the same instance takes the update path.
     */
    private BankAccount bc;
    /**
     * Each callback opens a non-cancelable info dialog, and the form is dismissed only when the
     * user acknowledges it.
     */
    private final VMBankAccount.BankAccountListener listenerBankAccount = new VMBankAccount.BankAccountListener() {
        @Override
        public void onAddBankAccount(BankAccount model) {
            new DialogHelper.InfoDialog(MainActivity.main(), () -> {
                ViewHelper.showToast("Berhasil menambahkan " + model.getName());
                // Only the add path also asks the main activity's ad helper to load a full-screen
                // ad, using the id held in a string resource.
                MainActivity.main().admobHelper.initializeAdFullscreen(getContext().getString(R.string.rekening_baru_full_ads));
                customDialog.dismiss();
            }).setCancelable(false).setTitle(App.app().getString(R.string.success)).show("Rekening Baru berhasil ditambahkan");
        }

        @Override
        public void onUpdateBankAccount(BankAccount model) {
            new DialogHelper.InfoDialog(MainActivity.main(), () -> {
                ViewHelper.showToast("Berhasil update " + model.getName());
                customDialog.dismiss();
            }).setCancelable(false).setTitle(getContext().getString(R.string.update_success)).show("Rekening berhasil di update");
        }

        // Delete events are ignored because this form never deletes.
        @Override
        public void onDeleteBankAccount(BankAccount model) {
        }

        @Override
        public void onBankAccountError(String errMessage) {
            new DialogHelper.InfoDialog(MainActivity.main(), () -> {
                ViewHelper.showToast(errMessage);
                customDialog.dismiss();
            }).setCancelable(false).setTitle(getContext().getString(R.string.failed)).show(errMessage);
        }
    };

    public DialogBankAccountForm(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Resets text and error markers on all five fields, but leaves bc alone, so in edit mode a
     * later Save still updates the same record.
     */
    private void clear() {
        etAccountNumber.setText("");
        etAccountNumber.setError(null);
        etNumberATM.setText("");
        etNumberATM.setError(null);
        etOwnerName.setText("");
        etOwnerName.setError(null);
        etBankName.setText("");
        etBankName.setError(null);
        etDesc.setText("");
        etDesc.setError(null);
        Toast.makeText(getContext(), R.string.clear_fields, Toast.LENGTH_SHORT).show();
    }

    private void dismiss() {
        // The listener is unregistered only on the close button path; the listener callbacks
        // dismiss customDialog directly.
        App.app().vmBankAccount.removeBankAccountListener(listenerBankAccount);
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    private void initViews() {
        // The view is inflated once with no parent and wrapped in a single CustomDialog that every
        // show call reuses.
        View view = View.inflate(getContext(), R.layout.bank_account_dialog_view, null);
        textTitleDialog = view.findViewById(R.id.tv_title_bc_dialog);
        etBankName = view.findViewById(R.id.et_bank_name_bc_dialog);
        etAccountNumber = view.findViewById(R.id.et_account_number_bc_dialog);
        etOwnerName = view.findViewById(R.id.et_owner_name_bc_dialog);
        etNumberATM = view.findViewById(R.id.et_number_atm_bc_dialog);
        etDesc = view.findViewById(R.id.et_desc_bc_dialog);
        view.findViewById(R.id.btn_clear_bc_dialog).setOnClickListener(this);
        view.findViewById(R.id.btn_save_bc_dialog).setOnClickListener(this);
        view.findViewById(R.id.btn_close_bc_dialog).setOnClickListener(this);
        customDialog = new DialogHelper.CustomDialog(getContext(), view);
    }

    private void insertNewBankAccount() {
        // One timestamp feeds both the generated ID and timeAdded, so the two agree.
        long currentTime = System.currentTimeMillis();
        bc = new BankAccount()
                .setName(bankName)
                .setIdBankAccount(BankAccount.createNewBankID(App.USER_DATA.getUsername(), currentTime))
                .setAccountNumber(accountNumber)
                .setOwnerName(ownerName)
                .setNumberATM(numberATM)
                .setDesc(desc)
                .setTimeAdded(currentTime)
                .setUsername(App.USER_DATA.getUsername());
        App.app().vmBankAccount.insertBankAccount(bc);
    }

    private void save() {
        // All five fields are read before validation, so the checks and the later insert or update
        // see the same values.
        bankName = etBankName.getText().toString();
        accountNumber = etAccountNumber.getText().toString();
        ownerName = etOwnerName.getText().toString();
        numberATM = etNumberATM.getText().toString();
        desc = etDesc.getText().toString();
        // Checks run in order: bank name, then account number, then owner name. The first empty
        // one gets focus and an error, and the method returns, so only one error shows at a time.
        // ATM number and description may be empty, and a blank string of spaces passes.
        if (bankName.length() == 0) {
            etBankName.requestFocus();
            etBankName.setError(getContext().getString(R.string.cannot_empty));
            return;
        }
        if (accountNumber.length() == 0) {
            etAccountNumber.requestFocus();
            etAccountNumber.setError(getContext().getString(R.string.cannot_empty));
            return;
        }
        if (ownerName.length() == 0) {
            etOwnerName.requestFocus();
            etOwnerName.setError(getContext().getString(R.string.cannot_empty));
            return;
        }

        // Insert or update runs only from the confirmation's positive action; cancelling leaves
        // the form open with its text intact.
        if (bc == null) {
            DialogHelper.ConfirmationDialog dialog = new DialogHelper.ConfirmationDialog(getContext(), this::insertNewBankAccount);
            dialog.setCancelable(false);
            dialog.show("Tambah Rekening?", "Apakah Anda yakin menambahkan Rekening Baru?", "Batal", "Tambahkan");
        } else {
            DialogHelper.ConfirmationDialog dialog = new DialogHelper.ConfirmationDialog(getContext(), this::updateBankAccount);
            dialog.setCancelable(false);
            dialog.show("Update Rekening?", "Apakah Anda yakin mengubah data Rekening " + bc.getName() + "?", App.app().getString(R.string.cancel), context.getString(R.string.save));
        }
    }

    private void updateBankAccount() {
        // Changes the object that was passed to show in place, then hands that same object to the
        // view model.
        bc.setName(bankName).setAccountNumber(accountNumber).setOwnerName(ownerName).setNumberATM(numberATM).setDesc(desc);
        App.app().vmBankAccount.updateBankAccount(bc);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the three buttons are ignored.
        int id = v.getId();
        if (id == R.id.btn_clear_bc_dialog) {
            clear();
        } else if (id == R.id.btn_save_bc_dialog) {
            save();
        } else if (id == R.id.btn_close_bc_dialog) {
            dismiss();
        }
    }

    public void show(BankAccount bc) {
        // Registration here is undone only by dismiss() on the close button.
        App.app().vmBankAccount.addBankAccountListener(listenerBankAccount);
        this.bc = bc;
        // In add mode the fields are not cleared, so text from an earlier use of this instance
        // remains.
        if (bc == null) {
            textTitleDialog.setText(R.string.add_bank_account);
        } else {
            textTitleDialog.setText(R.string.update_account);
            etBankName.setText(bc.getName());
            etOwnerName.setText(bc.getOwnerName());
            etAccountNumber.setText(bc.getAccountNumber());
            etNumberATM.setText(bc.getNumberATM());
            etDesc.setText(bc.getDesc());
        }
        customDialog.show();
    }

}
