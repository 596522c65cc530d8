/*
 * Builds a modal dialog where the user types a new password twice, and can reveal and copy a
 * recovery code derived from the signed-in username. The constructor inflates
 * password_update_views and sends every button to this object's onClick, which routes by view id
 * to toggling the recovery panel, copying the code, validating and saving, or dismissing.
 * savePassword checks the input before saveNewPassword writes the database row and reports the
 * result in an info dialog. One Toast reference is kept so a new message replaces the previous one
 * instead of queuing behind it.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CryptographicHelper;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

public class DialogPasswordSettings implements View.OnClickListener {
    /**
     * Created at the end of the layout setup in initViews and used by show() and the cancel
     * button; it is not null once the constructor returns.
     */
    DialogHelper.CustomDialog customDialog;
    private ImageButton btn_passwordRecovery;
    private final Context context;
    private EditText etPassword, etPasswordReinput;
    private LinearLayout view_passwordRecovery;
    private TextView tv_passwordRecovery;
    /**
     * Its starting value is put into the first field by initViews, and saveNewPassword overwrites
     * it before running the query, so it holds the new value even when the update fails.
     */
    private String passwordString = "123456";
    private Toast toast;

    public DialogPasswordSettings(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Copies the text already shown in tv_passwordRecovery rather than computing it again; if the
     * clipboard service comes back null, nothing is copied and a failure toast is shown.
     */
    private void copyPasswordRecovery() {
        final String TAG = "Password Recovery";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(TAG, tv_passwordRecovery.getText().toString());
        String notif;
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            notif = "Password Recovery copied";
        } else
            notif = "Failed to " + "copy " + "password Recovery";
        showToast(notif);
    }

    /**
     * Inflates with a null parent, then wires all four buttons to this listener.
     * App.USER_DATA.getUsername() must be non-null here, or toLowerCase throws and construction
     * fails.
     */
    private void initViews() {
        View layoutView = View.inflate(context, R.layout.password_update_views, null);
        etPassword = layoutView.findViewById(R.id.et_password);
        etPasswordReinput = layoutView.findViewById(R.id.et_password_reinput);
        btn_passwordRecovery = layoutView.findViewById(R.id.btn_password_recovery);
        tv_passwordRecovery = layoutView.findViewById(R.id.tv_password_recovery);
        view_passwordRecovery = layoutView.findViewById(R.id.view_password_recovery);
        etPassword.setText(passwordString);
        customDialog = new DialogHelper.CustomDialog(context, layoutView);

        btn_passwordRecovery.setOnClickListener(this);
        layoutView.findViewById(R.id.btn_batal_password).setOnClickListener(this);
        layoutView.findViewById(R.id.btn_simpan_password).setOnClickListener(this);
        layoutView.findViewById(R.id.btn_copy_password_recovery).setOnClickListener(this);

        // The username is lowercased before hashing, so "Budi" and "budi" both give the same
        // recovery code.
        tv_passwordRecovery.setText(CryptographicHelper.md5(App.USER_DATA.getUsername().toLowerCase()));
    }

    /**
     * Exceptions from the query are caught and logged, and a failure dialog is shown instead; on
     * both paths, confirming the dialog clears only the repeat field.
     */
    private void saveNewPassword(String password) {
        passwordString = password;
        try {
            // quotes are doubled so the values stay inside their SQL string literals
            App.app().dbLocalHelper.executeQuery("update tbl_keamanan set password = '" + password.replace("'", "''") + "' where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
            new DialogHelper.InfoDialog(context, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    etPasswordReinput.setText("");
                }
            }).setCancelable(true).setTitle("Kata Sandi Tersimpan").show("Kata Sandi anda telah berhasil diganti.");
        } catch (Exception ex) {
            ex.printStackTrace();
            new DialogHelper.InfoDialog(context, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    etPasswordReinput.setText("");
                }
            }).setCancelable(true).setTitle("Gagal diganti!").show("Kata Sandi gagal diganti.");
        }
    }

    /**
     * Checks run in order: empty, shorter than 6 chars, matching repeat, otherwise mismatch. For
     * example "abc" gives the too-short dialog and refocuses the first field, while "abcdef" with
     * repeat "abcdeg" gives the mismatch dialog and focuses the repeat field. Empty is tested
     * first so it gets its own message rather than the too-short one.
     */
    private void savePassword() {
        String password = etPassword.getText().toString();
        String passwordReinput = etPasswordReinput.getText().toString();
        if (password.length() == 0) {
            new DialogHelper.InfoDialog(context, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    etPassword.requestFocus();
                }
            })
                    .setTitle("Atur Kata Sandi")
                    .show("Kata sandi tidak boleh kosong");
        } else if (password.length() < 6) {
            new DialogHelper.InfoDialog(context, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    etPassword.requestFocus();
                }
            })
                    .setTitle("Atur Kata Sandi")
                    .show("Kata sandi setidaknya harus 6 karakter");
        } else if (password.equals(passwordReinput)) {
            saveNewPassword(password);
        } else {
            new DialogHelper.InfoDialog(context, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    etPasswordReinput.requestFocus();
                }
            })
                    .setTitle("Kata Sandi Tidak Cocok")
                    .show("Ulangi kata sandi kembali");
        }
    }

    private void showRecoveryPassword() {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is expanded; the
        // arrow icon is switched to match each state.
        if (view_passwordRecovery.getVisibility() == View.VISIBLE) {
            view_passwordRecovery.setVisibility(View.GONE);
            btn_passwordRecovery.setImageResource(R.drawable.ic_arrow_drop_down);
        } else {
            view_passwordRecovery.setVisibility(View.VISIBLE);
            btn_passwordRecovery.setImageResource(R.drawable.ic_arrow_drop_up_black);
        }
    }

    private void showToast(String text) {
        // Cancelling the earlier toast keeps repeated taps from stacking several messages.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.btn_password_recovery:
                showRecoveryPassword();
                break;
            case R.id.btn_copy_password_recovery:
                copyPasswordRecovery();
                break;
            case R.id.btn_simpan_password:
                savePassword();
                break;
            case R.id.btn_batal_password:
                customDialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void show() {
        // The isShowing guard keeps repeated calls from showing the same dialog twice.
        if (!customDialog.isShowing()) customDialog.show();
    }
}
