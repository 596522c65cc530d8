/*
 * Provides the settings screen: a notification switch and time, a password-lock switch with its
 * dialog, a link to backup and restore, and a full data reset. Notification settings live in the
 * app's preferences helper, and the alarm is restarted whenever a time is picked. The password
 * switch reads and writes the show column of tbl_keamanan for the current username through the
 * local database helper. All buttons share one click handler that dispatches on view id.
 * isPasswordFirstLaunch separates the restoring of the password switch in initViews from a change
 * made by the user.
 */
package com.lormevel.pribadiku.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.ui.dialog.DialogPasswordSettings;
import com.lormevel.pribadiku.ui.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

import java.sql.ResultSet;
import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Created on first use and kept, so its time listener is registered only once.
     */
    private DateTimePickerDialog dateTimePickerDialog;
    private Toast toast;
    /**
     * True until initViews has restored the password switch. While it is true, turning the switch
     * on does not open the password dialog.
     */
    private boolean isPasswordFirstLaunch = true;
    private TextView tvTimeNotification;
    DialogPasswordSettings passwordDialog;

    private void dialogNotificationTimeShow(){

        if(dateTimePickerDialog == null) {
            dateTimePickerDialog = new DateTimePickerDialog(this);
            // The picked time is saved first, so getAlarmCalendar reads the new value before the
            // alarm is restarted with it.
            dateTimePickerDialog.setTimeListener((hour, minute, time) -> {

                //set Time all layout
                App.app().preferencesHelper.setAlarmTime(time);
                tvTimeNotification.setText(time);
                Calendar alarmCalendar = App.app().preferencesHelper.getAlarmCalendar();
                App.app().alarmHelper.start(alarmCalendar);
            });
        }

        String alarmTime = App.app().preferencesHelper.getAlarmTime();
        // Expects the stored time as hour and minute separated by a colon, so 07:30 opens the
        // picker at 7 and 30. A value without a colon, or with non-numeric parts, throws here.
        String[] time = alarmTime.split(":");
        int hours = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        dateTimePickerDialog.showTimePicker(hours,minute);
    }

    private void dialogShowPassword(){

        // Reused across openings, like the time picker.
        if(passwordDialog == null) {
            passwordDialog = new DialogPasswordSettings(this);
        }
        passwordDialog.show();
    }

    private void initViews(){
        //=== Ads Banner ===
        AdmobHelper admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_settings, getString(R.string.settings_activity_banner));

        SwitchCompat switch_notification = findViewById(R.id.switch_notification_settings);
        // The preference is saved on every change. Because this listener is set before setChecked
        // below, restoring the saved value also writes it back.
        switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                App.app().preferencesHelper.setActiveNotification(isChecked);
            }
        });
        boolean isActive = App.app().preferencesHelper.getActiveNotification();
        switch_notification.setChecked(isActive);


        findViewById(R.id.btn_notification_time).setOnClickListener(this);
        tvTimeNotification = findViewById(R.id.tv_notification_time);
        tvTimeNotification.setText(App.app().preferencesHelper.getAlarmTime());


        //=== Setup Password Checker ===
        SwitchCompat switch_password = findViewById(R.id.switch_password_settings);

        switch_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPassword(isChecked);
            }
        });
        findViewById(R.id.btn_password_settings)
                .setOnClickListener(this);
        // Restoring a checked state fires the listener above while isPasswordFirstLaunch is still
        // true. The stored value is therefore rewritten without opening the dialog.
        switch_password.setChecked(isPasswordChecked());
        // An unchecked restore fires no change, so the flag is cleared here as well.
        isPasswordFirstLaunch = false;

        //=== Backup and restore ===
        findViewById(R.id.btn_backup_restore_settings)
                .setOnClickListener(this);

        //=== Reset all data ===
        findViewById(R.id.btn_reset_settings)
                .setOnClickListener(this);

    }

    // Escapes single quotes for use inside an SQL string literal
    private static String escapeSql(String value){
        // For example, a'b becomes a''b. A null value stays null, and string concatenation then
        // turns it into the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private boolean isPasswordChecked(){

        boolean isChecked = false;
        try{

            // Finds the current user's row by username, placed inside a quoted literal built with
            // escapeSql.
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery
                    ("select * from tbl_keamanan"
                            + " where username ='" + escapeSql(App.USER_DATA.getUsername()) + "'");

            if(resultSet != null){

                // Only the first row is read. A null result set or any exception leaves the answer
                // false, so the switch then starts unchecked.
                resultSet.first();
                isChecked = (resultSet.getInt("show") == 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isChecked;
    }

    private void confirmResetData(){

        // The reset runs only from this dialog's positive button.
        DialogHelper.ConfirmationDialog confirmationDialog =
                new DialogHelper.ConfirmationDialog(this, new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveListener() {
                        resetData();
                    }
                });
        confirmationDialog.show("Perhatian!", "Data yang akan terhapus termasuk data Pemasukan, Dompet, Pengeluaran, Asal Pemasukan (Custom), Keperluan (Custom), Rencana Anggaran. Jika data sudah terhapus maka tidak bisa dikembalikan lagi.\n\nApakah anda yakin untuk mengosongkan semua data?"
                , "Batal", "Reset");

    }

    private void resetData(){

        try {

            // The view model does the clearing. If it throws, the catch below shows a toast and no
            // success dialog appears.
            App.app().vmBackupRestore.resetData();
            DialogHelper.InfoDialog infoDialog = new DialogHelper.InfoDialog(this, new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {

                    // Confirming the success dialog calls notifyRestoreSuccess, the same notice
                    // that a restore sends.
                    App.app().vmBackupRestore.notifyRestoreSuccess();
                }
            });
            infoDialog.setTitle("Success!").show("Semua data anda berhasil di kosongkan!");
        }catch (Exception e){
            e.printStackTrace();
            showToast("Gagal mengosongkan data");
        }
    }

    private void setPassword(boolean isChecked){
        try {
            // Writes 1 or 0 into the show column for the current user. A database failure is only
            // printed, and the dialog logic below still runs.
            App.app().dbLocalHelper.executeQuery("update tbl_keamanan set show = "
                    + (isChecked ? "1" : "0") + " where username ='" + escapeSql(App.USER_DATA.getUsername()) + "'");
        }catch (Exception e){e.printStackTrace();}

        // The first change comes from restoring the saved state, not from the user
        if(isChecked && !isPasswordFirstLaunch){
            dialogShowPassword();
        }
        // Cleared on every call and after the restore, so any change by the user that turns the
        // switch on opens the dialog.
        isPasswordFirstLaunch = false;
    }

    private void showToast(String message){

        // Cancels the previous toast so repeated messages replace each other instead of queuing.
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_view);

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Defines & shows an Up Button in ActionBar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {

        // One handler serves all four buttons; any other id does nothing.
        final int id = v.getId();

        if(id == R.id.btn_notification_time){
            dialogNotificationTimeShow();
        }else if(id == R.id.btn_password_settings){
            dialogShowPassword();
        }else if(id == R.id.btn_backup_restore_settings){

            startActivity(new Intent(this, BackupActivity.class));
        }else if(id == R.id.btn_reset_settings){
            confirmResetData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any options item, such as the Up button enabled above, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
