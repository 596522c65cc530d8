/*
 * Guards entry with a password dialog for the current user. checkingPassword reads that user's
 * tbl_keamanan row. When its show column is 1, it keeps the stored username and password and shows
 * the dialog; otherwise it inserts a row if none existed and calls onPasswordSuccess at once. In
 * the dialog, the sign-in button waits one second and starts CheckPasswordTask, which compares the
 * typed text with the stored password and either reports success or shows an error. A second
 * control logs out to the login page, and a third shows forgot-password info.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;

import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;

/**
 * Serves as the click listener for all three controls in its layout, telling them apart by view id
 * in onClick.
 */
public class DialogPassword implements View.OnClickListener {
    private Context context;
    private DialogHelper.CustomDialog customDialog;
    private EditText editTextKataSandi;
    private String username;
    /**
     * Loaded by checkingPassword; it stays null if no row was read, and then no typed text can
     * match.
     */
    private String password;
    private final PasswordDialogListener listener;


    /**
     * Membuat object baru kelas DialogPassword
     *
     * @param listener Class yang mengimplementasikan interface kelas
     */
    public DialogPassword(Context context, PasswordDialogListener listener) {
        this.context = context;
        this.listener = listener;
        // The dialog is built here but only appears when show() is called.
        initViews();
    }

    /**
     * Menginisiasi variabel view-view yang digunakan
     */
    private void initViews() {
        View view = View.inflate(context, R.layout.password_show_layout, null);
        TextView tvUsername = view.findViewById(R.id.tv_username_password_splash);
        editTextKataSandi = view.findViewById(R.id.edittext_password_splash);
        final View btnSignIn = view.findViewById(R.id.btn_masuk_password_splash);
        final View tvSignIn = view.findViewById(R.id.tv_sign_in_password_splash);
        final View tvForgotPassword = view.findViewById(R.id.tv_forgot_password);
        btnSignIn.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);

        tvUsername.setText(App.USER_DATA.getFullName());

        customDialog = new DialogHelper.CustomDialog(context, view);
        customDialog.setCancelable(false);


    }

    /**
     * Menggandakan tanda kutip tunggal agar nilai aman disisipkan ke dalam literal SQL
     */
    private static String escapeSql(String value) {
        // Doubling quotes turns ab'c into ab''c, so the value stays inside the single-quoted
        // literal; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Decides whether the password dialog is needed. A row with show equal to 1 shows the dialog
     * and returns without notifying the listener. Any other outcome, including no row or a caught
     * exception, falls through to onPasswordSuccess.
     */
    public void checkingPassword() {
        ResultSet result = null;
        boolean exists = false;
        try {
            result = App.app().dbLocalHelper.executeQuery("select * from tbl_keamanan where username ='" + escapeSql(App.USER_DATA.getUsername()) + "'");
            Utils.LoggingError("coba", "rs !=null " + (result != null));
            if (result != null) {
                Utils.LoggingError("coba", "rs.first() " + result.first());
                // first() is false when the query returned no row for this user.
                if (result.first()) {
                    exists = true;
                    username = result.getString("username");
                    password = result.getString("password");

                    Utils.LoggingError("coba", "coba username " + username);

                    if (result.getInt("show") == 1) {
                        show();
                        // The finally block still closes the result set before this return takes
                        // effect.
                        return;
                    }
                }
            }
            // A missing row is created with show set to 0, so later calls for this user skip the
            // dialog while that value stays 0.
            if (!exists) App.app().dbLocalHelper.executeQuery("insert into tbl_keamanan (username,password,recovery,hint,data_updated,show) VALUES('"
                    + escapeSql(App.USER_DATA.getUsername()) + "','123456','','','" + System.currentTimeMillis() + "',0)");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        listener.onPasswordSuccess();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_masuk_password_splash:
                final String kataSandi = editTextKataSandi.getText().toString();
                // The Handler binds to the calling thread's looper, so the task starts one second
                // later on the UI thread.
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Passes the password loaded by checkingPassword. The typed text was
                        // captured at click time, so edits during the delay are not seen.
                        new CheckPasswordTask(DialogPassword.this, kataSandi, password).start();
                    }
                };
                handler.postDelayed(runnable, 1000);
                break;

            case R.id.tv_sign_in_password_splash:
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Sign In");
                builder.setMessage("Apakah anda yakin ingin masuk menggunakan akun lain dan keluar sebagai " + App.USER_DATA.getFullName() + "?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming removes the saved user file, clears tbl_data and resets
                        // preferences before calling loginPage. A database or preference error is
                        // printed and the logout still proceeds.
                        FileHelper.deleteObjectFile("datauser");
                        try {
                            App.app().dbLocalHelper.executeQuery("delete from tbl_data");
                            App.app().preferencesHelper.resetPreferences();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        listener.loginPage();
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            case R.id.tv_forgot_password:
                DialogHelper.InfoDialog infoDialog = new DialogHelper.InfoDialog(context, null);
                infoDialog.setTitle("Info Password");
                infoDialog.show(context.getString(R.string.forgot_password_confirmation));
                break;
        }
    }

    public void show() {
        customDialog.show();
    }

    /**
     * Interface yang digunakan untuk mengatur interaksi class DialogPassword
     */
    public interface PasswordDialogListener {
        void onPasswordSuccess();

        void loginPage();

        void onPasswordFailed(String error);
    }

    /**
     * Holds the dialog through a WeakReference, so the task does not keep it reachable. Each
     * callback reaches the context, listener and edit text through wr.
     */
    private static class CheckPasswordTask extends AsyncTaskHelper {
        private final String kataSandi;
        private final String password;
        private boolean isResult = false;
        private WeakReference<DialogPassword> wr;
        private DialogHelper.WaitDialog waitDialog;

        CheckPasswordTask(DialogPassword dp, String kataSandi, String password) {
            this.kataSandi = kataSandi;
            this.password = password;
            wr = new WeakReference<DialogPassword>(dp);
        }

        @Override
        public void doInBackground() {
            super.doInBackground();
            // Uses an exact, case-sensitive comparison; a null stored password gives false.
            isResult = kataSandi.equals(password);
        }

        @Override
        public void onFinished() {
            super.onFinished();
            // The wait dialog created in onPrepare is closed before the result is reported.
            if (waitDialog != null) {
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
            }
            if (isResult) {
                wr.get().listener.onPasswordSuccess();
            } else {
                // On a mismatch, the error dialog's button returns focus to the password field so
                // the user can retype.
                Helper.showDialog(wr.get().context, "Kata Sandi Salah", "Masukkan kata sandi anda dengan tepat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wr.get().editTextKataSandi.requestFocus();
                    }
                });
            }
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
            // A non-cancelable wait dialog titled with the confirmation_password string is shown
            // while the check runs.
            waitDialog = new DialogHelper.WaitDialog(wr.get().context);
            waitDialog.setCancelable(false);
            waitDialog.setTitle(wr.get().context.getString(R.string.confirmation_password));
            waitDialog.show();
        }
    }


}
