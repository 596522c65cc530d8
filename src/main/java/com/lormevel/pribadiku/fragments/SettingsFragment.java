/*
 * Builds the settings screen from an XML preference layout and wires each preference to its
 * action: opening the backup screen, wiping the current user's data, scheduling a daily reminder
 * time, and turning a password lock on or changing its password. onCreatePreferences inflates the
 * preferences and then calls initViews, which looks them up and attaches listeners. The password
 * dialog's views are kept in fields so the fragment's shared onClick can read them. All database
 * work goes through App.app().dbLocalHelper and is keyed by the current username in App.USER_DATA.
 */
package com.lormevel.pribadiku.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AlarmReceiver;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CryptographicHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.DialogHelper.ConfirmationDialog;
import com.lormevel.pribadiku.uihelper.DialogHelper.DialogListener;
import com.lormevel.pribadiku.uihelper.DialogHelper.InfoDialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

public class SettingsFragment extends PreferenceFragmentCompat implements View.OnClickListener {

    /**
     * Kept as a field because its summary and enabled state are changed later from inside
     * listeners.
     */
    private PreferenceScreen timeNotif;
    private SwitchPreference switchPassword;
    private PreferenceScreen passwordPrefScreen;

    /**
     * Prefilled into the password dialog. It holds this default until loadPasswordData replaces it
     * with the stored password, and simpanKataSandi updates it after that.
     */
    private String passwordString = "123456";

    /**
     * The last toast shown, kept so showToast can cancel it before showing the next one.
     */
    private Toast toast;

    /**
     * These dialog views are reassigned each time katasandiDialog inflates a new layout, so
     * onClick always works on the most recently opened dialog.
     */
    private EditText editTextKataSandi;
    private EditText editTextUlangiKataSandi;
    private ImageButton btn_passwordRecovery;
    private TextView tv_passwordRecovery;
    private LinearLayout view_passwordRecovery;

    /**
     * Runs after the preference hierarchy is inflated, since every findPreference call here
     * depends on it.
     */
    private void initViews(){
        CheckBoxPreference enableNotif = (CheckBoxPreference) findPreference("enablenotif");
        timeNotif = (PreferenceScreen) findPreference("timenotif");

        PreferenceScreen btnBackupData = (PreferenceScreen) findPreference("backupgdrive");
        PreferenceScreen btnResetAll = (PreferenceScreen) findPreference("resetsemua");

        if (btnBackupData != null){
            btnBackupData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity.main().addFragment(new BackupFragment());
                    return true;
                }
            });
        }

        // Asks for confirmation first, and the deletes run only when the user presses "Reset".
        if (btnResetAll != null){
            btnResetAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            resetSettings();
                        }

                        private void resetSettings(){
                            try {
                                // Quotes in the username are doubled to keep it inside the SQL
                                // literal, so O'Neil is sent as 'O''Neil'. The statements run in
                                // order, and if one throws, the rest are skipped and the failure
                                // toast is shown.
                                App.app().dbLocalHelper.executeQuery("delete from tbl_pengeluaran where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                App.app().dbLocalHelper.executeQuery("delete from tbl_pemasukan where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                App.app().dbLocalHelper.executeQuery("delete from tbl_dompet where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                // id_data starts with the username and "_"; a user whose name contains this one keeps its images.
                                try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData("delete from tbl_image where instr(id_data, ?) = 1")) {
                                    statement.setString(1, App.USER_DATA.getUsername() + "_");
                                    statement.execute();
                                }
                                App.app().dbLocalHelper.executeQuery("delete from tbl_custom_category where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                App.app().dbLocalHelper.executeQuery("delete from tbl_rekening where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                App.app().dbLocalHelper.executeQuery("delete from tbl_rencana_anggaran where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "'");
                                //broadcast refresh to all screens once confirmed
                                new InfoDialog(getContext(), new DialogListener() {
                                    @Override
                                    public void onPositiveListener() {
                                        // The fragment may already be detached when the user
                                        // closes the dialog, so it refreshes the other screens
                                        // only while an activity is still attached.
                                        if (getActivity() == null) return;
                                        BroadcastHelper.refreshAll(getContext());

                                    }
                                }).setTitle("Success!").show("Semua data anda berhasil di kosongkan!");
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Gagal mengosongkan data", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show("Perhatian!", "Data yang akan terhapus termasuk data Pemasukan, Dompet, Pengeluaran, Asal Pemasukan (Custom), Keperluan (Custom), Rencana Anggaran. Jika data sudah terhapus maka tidak bisa dikembalikan lagi.\n" +
                                    "\n" +
                                    "Apakah anda yakin untuk mengosongkan semua data?",
                            "Batal",
                            "Reset");
                    return true;
                }
            });

        }

        timeNotif.setSummary("Jam " + App.app().preferencesHelper.getAlarmNotif());

        // The time preference is enabled only while notifications are checked. Returning true lets
        // the checkbox store its new value.
        if(enableNotif != null)
            enableNotif.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    timeNotif.setEnabled((Boolean) newValue);
                    return true;
                }
            });


        timeNotif.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Created on the first click and then reused, so the listener is set up once per
            // fragment instance.
            DateTimePickerDialog timePickerDialog;
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if(timePickerDialog == null){
                    timePickerDialog = new DateTimePickerDialog(getContext());
                    timePickerDialog.setTimeListener(new DateTimePickerDialog.TimePickerListener() {
                        @Override
                        public void onTimeConfirmed(int hourOfDay, int minute, String title) {
                            timeNotif.setSummary(title);
                            // The confirmed title is saved as the alarm setting, and it is split
                            // on ':' on the next click, so it must keep an hour:minute form.
                            App.app().preferencesHelper.setAlarmNotif(title);

                            Calendar alarmCalendar = Calendar.getInstance();
                            alarmCalendar.set(Calendar.MINUTE, minute);
                            alarmCalendar.set(Calendar.HOUR, hourOfDay);
                            alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            alarmCalendar.set(Calendar.AM_PM, Calendar.AM);
                            // If the computed time is already before now, one day is added so the
                            // alarm is scheduled for the next occurrence.
                            if (alarmCalendar.before(Calendar.getInstance())){
                                alarmCalendar.add(Calendar.DATE, 1);
                            }

                            Utils.LoggingError("alarmCalendar", "Calendar : " + alarmCalendar.getTime().toString());

                            AlarmReceiver.setAlarm(getActivity(), alarmCalendar);

                        }
                    });
                }
                // Reopens the picker at the stored time. For example, "07:30" gives hour 7 and
                // minute 30. A value without a colon would make splitedTime[1] throw.
                String[] splitedTime = App.app().preferencesHelper.getAlarmNotif().split(":");
                int hour = Integer.parseInt(splitedTime[0]);
                int minute = Integer.parseInt(splitedTime[1]);
                timePickerDialog.showTimePicker(hour, minute);
                return true;
            }
        });

        //password screen
        switchPassword = (SwitchPreference) findPreference("switchpasswordkey");
        passwordPrefScreen = (PreferenceScreen) findPreference("screenpasswordkey");

        // firstLoad is cleared here, and the change listener is attached only after
        // loadPasswordData has set the switch, so the password dialog opens whenever the user
        // turns the switch on.
        firstLoad = false;
        loadPasswordData();
        // Runs after loadPasswordData so the password screen's enabled state matches the stored
        // flag instead of the XML default.
        passwordPrefScreen.setEnabled(switchPassword.isChecked());

        switchPassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean aktif = (boolean) newValue;

                passwordPrefScreen.setEnabled(aktif);
                try{
                    // Saves the flag as 1 or 0 for this user. A failed update is only printed, and
                    // the switch still changes because the listener returns true.
                    App.app().dbLocalHelper.executeQuery("update tbl_keamanan set show = " + (aktif ? "1" : "0")+ " where username ='"+ App.USER_DATA.getUsername().replace("'", "''") +"'");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(aktif && !firstLoad) {
                    katasandiDialog();
                }

                firstLoad = false;
                return true;
            }
        });

        passwordPrefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                katasandiDialog();
                return true;
            }
        });

    }

    /**
     * Inflates a fresh layout on every call. The save and recovery buttons go to this fragment's
     * onClick, and only Cancel dismisses the dialog here.
     */
    private void katasandiDialog(){
        View view = View.inflate(getContext(), R.layout.password_update_layout, null);

        editTextKataSandi = view.findViewById(R.id.edittext_kata_sandi);
        editTextUlangiKataSandi = view.findViewById(R.id.edittext_ulangi_kata_sandi);
        Button btnBatal = view.findViewById(R.id.btn_batal_password);
        Button btnSimpan = view.findViewById(R.id.btn_simpan_password);
        btn_passwordRecovery = view.findViewById(R.id.btn_password_recovery);
        ImageButton btn_copyPasswordRecovery = view.findViewById(R.id.btn_copy_password_recovery);
        tv_passwordRecovery = view.findViewById(R.id.tv_password_recovery);
        view_passwordRecovery = view.findViewById(R.id.view_password_recovery);

        // Shows the current password in the first field. The confirmation field starts empty, so
        // the user has to retype it to save.
        editTextKataSandi.setText(passwordString);
        final DialogHelper.CustomDialog dialog = new DialogHelper.CustomDialog(getContext(), view);
        btn_passwordRecovery.setOnClickListener(this);
        btn_copyPasswordRecovery.setOnClickListener(this);
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSimpan.setOnClickListener(this);

        // The recovery text is derived from the lowercased username, so "Admin" and "admin" show
        // the same value.
        tv_passwordRecovery.setText(
                CryptographicHelper.md5(App.USER_DATA.getUsername().toLowerCase()));
        dialog.show();
    }

    /**
     * Reads this user's row from tbl_keamanan. It sets the switch from the "show" column, where 1
     * means checked, and takes the stored password. A null result or any exception leaves both the
     * switch and passwordString as they were.
     */
    private void loadPasswordData(){
        try{
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery("select * from tbl_keamanan where username ='"+ App.USER_DATA.getUsername().replace("'", "''") +"'");
            if (resultSet != null) {
                resultSet.first();
                boolean requiredPassword = resultSet.getInt("show") == 1;

                switchPassword.setChecked(requiredPassword);

                passwordString = resultSet.getString("password");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the previous toast keeps quick repeated taps from queueing several messages.
     */
    private void showToast(String msg){
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * passwordString is set before the update runs, so it holds the new value even when the update
     * throws. Either way, the info dialog's action clears the confirmation field.
     */
    private void simpanKataSandi(String katasandi){
        passwordString = katasandi;
        try{
            // escape quotes so the password stays inside the SQL string literal
            App.app().dbLocalHelper.executeQuery("update tbl_keamanan set password = '"+ katasandi.replace("'", "''") +"' where username ='"+ App.USER_DATA.getUsername().replace("'", "''") +"'");
            new InfoDialog(getContext(), new DialogListener() {
                @Override
                public void onPositiveListener() {
                    editTextUlangiKataSandi.setText("");
                }
            })
                    .setCancelable(true)
                    .setTitle("Kata Sandi Tersimpan")
                    .show("Kata Sandi anda telah berhasil diganti.");
        }catch (Exception e){
            e.printStackTrace();
            new InfoDialog(getContext(), new DialogListener() {
                @Override
                public void onPositiveListener() {
                    editTextUlangiKataSandi.setText("");
                }
            })
                    .setCancelable(true)
                    .setTitle("Gagal diganti!")
                    .show("Kata Sandi gagal diganti.");
        }
    }

    /**
     * Starts true but is set to false in initViews before the switch listener is attached.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Must come before initViews, which looks up preferences from this hierarchy.
        setPreferencesFromResource(R.xml.settings_layout, s);

        initViews();
        // Sets the activity title only while the fragment is attached.
        if (getActivity() != null) getActivity().setTitle(R.string.pengaturan);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_copy_password_recovery:
                if (getActivity() == null) return;
                // getSystemService can return null, so the message reports whether the copy
                // happened.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Password Recovery", tv_passwordRecovery.getText().toString());
                String msg;
                if(clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    msg = "Password Recovery copied";
                }
                else msg = "Failed to copy password Recovery";
                showToast(msg);
                break;
            // Toggles the recovery panel and swaps the arrow icon to match: down when hidden, up
            // when shown.
            case R.id.btn_password_recovery:
                if(view_passwordRecovery.getVisibility() == View.VISIBLE){
                    view_passwordRecovery.setVisibility(View.GONE);
                    btn_passwordRecovery.setImageResource(R.drawable.ic_arrow_drop_down);
                }
                else{
                    view_passwordRecovery.setVisibility(View.VISIBLE);
                    btn_passwordRecovery.setImageResource(R.drawable.ic_arrow_drop_up_black);
                }
                break;
            case R.id.btn_simpan_password:
                String katasandi = editTextKataSandi.getText().toString();
                String ulangiKatasandi = editTextUlangiKataSandi.getText().toString();

                // The checks run in order, so an empty entry gets its own message before the
                // length rule. For example, "abc12" (5 characters) is rejected, and "abc123" is
                // saved only if the confirmation field also reads "abc123".
                if(katasandi.length() == 0){
                    new InfoDialog(getContext(), new DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            editTextKataSandi.requestFocus();
                        }
                    })
                            .setTitle("Atur Kata Sandi")
                            .show("Kata sandi tidak boleh kosong");
                }else if(katasandi.length() < 6){
                    new InfoDialog(getContext(), new DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            editTextKataSandi.requestFocus();
                        }
                    }).setTitle("Atur Kata Sandi")
                            .show("Kata sandi setidaknya harus 6 karakter");
                }else{
                    if(katasandi.equals(ulangiKatasandi)){
                        simpanKataSandi(katasandi);
                    }else{
                        new InfoDialog(getContext(), new DialogListener() {
                            @Override
                            public void onPositiveListener() {
                                editTextUlangiKataSandi.requestFocus();
                            }
                        }).setTitle("Kata Sandi Tidak Cocok")
                                .show("Ulangi kata sandi kembali");
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Gives the preference list a white background before the superclass finishes setting up
        // the view.
        view.setBackgroundResource(android.R.color.white);
        super.onViewCreated(view, savedInstanceState);
    }
}
