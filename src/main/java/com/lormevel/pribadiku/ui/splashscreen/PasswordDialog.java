/*
 * Decides at startup whether the current user must enter a password, and shows a non-cancelable
 * dialog for it when needed. checkingPassword reads the user's row from tbl_keamanan; when its
 * show flag is 1 it opens the dialog, and otherwise it reports success to the listener at once.
 * The dialog's button hands the typed text and the stored password to a background task, whose
 * result reaches the listener on the main thread. The other two links either wipe the stored user
 * data and route to the login page, or show a help message.
 */
package com.lormevel.pribadiku.ui.splashscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CryptographicHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.uihelper.DialogHelper;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;

public class PasswordDialog implements View.OnClickListener {
    private Context context;
    private EditText editTextKataSandi;
    /**
     * Stored password loaded by checkingPassword; stays null until a matching row is read, and is
     * what the background task compares against.
     */
    private String password;
    private String username;
    private DialogHelper.CustomDialog customDialog;
    private final PasswordDialogListener listener;

    public PasswordDialog(Context context, PasswordDialogListener listener) {
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View layout = View.inflate(context, R.layout.password_show_layout, null);
        TextView tvUsername = layout.findViewById(R.id.tv_username_password_splash);
        editTextKataSandi = layout.findViewById(R.id.edittext_password_splash);
        layout.findViewById(R.id.btn_masuk_password_splash).setOnClickListener(this);
        layout.findViewById(R.id.tv_sign_in_password_splash).setOnClickListener(this);
        layout.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        tvUsername.setText(App.USER_DATA.getFullName());
        customDialog = new DialogHelper.CustomDialog(context, layout);
        customDialog.setCancelable(false);
    }

    /**
     * Call this before the user can press the dialog's button, since it fills password. Only the
     * show == 1 path leaves the listener uncalled; a missing row, any other flag value or a thrown
     * exception all end in onPasswordSuccess.
     */
    public void checkingPassword() {
        try {
            // Single quotes in the username are doubled so the literal stays closed, e.g. O'Neil
            // becomes O''Neil.
            ResultSet rs = App.app().dbLocalHelper.executeQuery("select * from tbl_keamanan where username =" +
                    "'" + App.USER_DATA.getUsername().replace("'", "''") + "'");
            Utils.LoggingError("coba", "rs !=null " + (rs != null));
            boolean exists = false;
            if (rs != null) {
                try {
                    Utils.LoggingError("coba", "rs.first() " + rs.first());
                    // first() moves to the first row and returns false on an empty result, so
                    // calling it again after the log line gives the same answer.
                    if (rs.first()) {
                        exists = true;
                        this.username = rs.getString("username");
                        this.password = rs.getString("password");
                        Utils.LoggingError("coba", "coba username " + username);
                        int show = rs.getInt("show");
                        if (show == 1) {
                            show();
                            // Returning here skips onPasswordSuccess; the finally block still
                            // closes the result set.
                            return;
                        }
                    }
                } finally {
                    rs.close();
                }
            }
            // A first run for this user creates the row with show set to 0, so later runs find it
            // and skip the dialog.
            if (!exists) {
                App.app().dbLocalHelper.executeQuery("insert into tbl_keamanan (username,password,recovery,hint,data_updated,show) " +
                        "VALUES('" + App.USER_DATA.getUsername().replace("'", "''") + "'," +
                        "'" + 123456 + "'," +
                        "'','','" + System.currentTimeMillis() + "',0)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onPasswordSuccess();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_masuk_password_splash) {
            // The text is read at click time, so edits made during the one-second delay are not
            // what gets checked.
            final String inputPassword = editTextKataSandi.getText().toString();
            // Starts the check 1000 ms after the click; the task's progress spinner only appears
            // once it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckPasswordTask(PasswordDialog.this, inputPassword, PasswordDialog.this.password)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 1000);
        } else if (id == R.id.tv_sign_in_password_splash) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setTitle("Sign In");
            dialog.setMessage("Apakah anda yakin ingin masuk menggunakan akun lain dan keluar sebagai " +
                    App.USER_DATA.getFullName() + "?");
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Local data is removed before loginPage is called; a database failure is only
                    // printed, and the dialog still closes and navigates.
                    FileHelper.deleteObjectFile("datauser");
                    try {
                        App.app().dbLocalHelper.executeQuery("delete from tbl_data");
                        App.app().preferencesHelper.resetPreferences();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                    listener.loginPage();
                }
            }).setNegativeButton(android.R.string.cancel, null);
            dialog.show();
        } else if (id == R.id.tv_forgot_password) {
            DialogHelper.InfoDialog infoDialog = new DialogHelper.InfoDialog(context, null);
            infoDialog.setTitle("Info Password");
            infoDialog.show(context.getString(R.string.forgot_password_confirmation));
        }
    }

    public void show() {
        customDialog.show();
    }

    /**
     * Holds the outer dialog through a WeakReference and reaches its private listener, context and
     * field through wr.get() in the main-thread callbacks.
     */
    private static class CheckPasswordTask extends AsyncTask<Void, Void, Boolean> {
        private final String kataSandi;
        private String passwordmd5;
        private final String password;
        private ProgressDialog progressDialog;
        private WeakReference<PasswordDialog> wr;

        CheckPasswordTask(PasswordDialog passwordDialog, String kataSandi, String password) {
            this.kataSandi = kataSandi;
            this.password = password;
            this.wr = new WeakReference<>(passwordDialog);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Accepts the typed text when it equals the stored password, else when it equals the
            // md5 helper's result for the lower-cased username. If no stored password was loaded,
            // equals(null) is false and only the second comparison can succeed.
            passwordmd5 = CryptographicHelper.md5(App.USER_DATA.getUsername().toLowerCase());
            if (kataSandi.equals(password)) {
                return true;
            } else {
                return kataSandi.equals(passwordmd5);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the spinner opened in onPreExecute before reporting either outcome.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result) {
                wr.get().listener.onPasswordSuccess();
            } else {
                Helper.showDialog(wr.get().context, "Kata Sandi Salah",
                        "Masukkan kata sandi anda dengan tepat", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming the error dialog puts focus back on the password
                                // field for another attempt.
                                wr.get().editTextKataSandi.requestFocus();
                            }
                        });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(wr.get().context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Konfirmasi Password");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Callbacks for the dialog's outcomes: onPasswordSuccess comes from checkingPassword or a
     * correct entry, loginPage from the confirmed account switch.
     */
    public interface PasswordDialogListener {
        void onPasswordSuccess();

        void loginPage();

        void onPasswordFailed(String msg);
    }
}
