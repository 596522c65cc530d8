/*
 * Process-wide setup and shared state for the app: when the process is created it stores itself in
 * a static instance, builds the preferences, notification, alarm and local database helpers, and
 * creates one of each of the eight view models, all exposed as public fields reached through
 * app(). It also holds shared constants, such as storage directory names, the date pattern, image
 * size, payment types and mutation categories. A static routine restarts the app by scheduling its
 * launch activity with AlarmManager and then killing the process.
 */
package com.lormevel.pribadiku;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDex;

import com.lormevel.pribadiku.helper.AlarmHelper;
import com.lormevel.pribadiku.helper.NotificationCustom;
import com.lormevel.pribadiku.helper.PreferencesHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBLocalHelper;
import com.lormevel.pribadiku.model.UserData;
import com.lormevel.pribadiku.viewmodel.VMBackupRestore;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;
import com.lormevel.pribadiku.viewmodel.VMBudgetPlan;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMMutation;
import com.lormevel.pribadiku.viewmodel.VMOutcome;
import com.lormevel.pribadiku.viewmodel.VMPhoto;
import com.lormevel.pribadiku.viewmodel.VMSourceNeed;

public class App extends Application {

    public static final String DirUserDataName = "datauser";
    public static final String DirParents = "KeuanganPribadi";
    public static final String DirDatabase = "database";
    public static final String DirBackUp = "backup";
    public static final String DirExport = "export";
    public static final String DirImage = "imageKeuangan";
    public static final String DirGraph = "grafik";
    /**
     * Dates formatted with this pattern come out as a four-digit year, two-digit month and
     * two-digit day joined by hyphens.
     */
    public static final String STANDARD_DATE_FORMAT = "yyyy-MM-dd";
    public static final int imageWidth = 300;
    public static final int imageHeight = 300;
    public static final String[] paymentType = new String[]{"tunai", "transfer"};
    public static final String[] categoryMutation = new String[]{"Tarik Tunai", "Simpan Ke Rekening", "Transfer Antar Rekening"};
    /**
     * Not final, but it is read once in onCreate, so reassigning it later does not change the
     * helper already built there.
     */
    public static String DB_LOCAL = "keuangan.db";
    /**
     * Starts null, and nothing in this class assigns it.
     */
    public static UserData USER_DATA = null;
    public PreferencesHelper preferencesHelper;
    public DBLocalHelper dbLocalHelper;
    public NotificationCustom notification;
    public AlarmHelper alarmHelper;
    public VMIncome vmIncome;
    public VMOutcome vmOutcome;
    public VMMutation vmMutation;
    public VMBudgetPlan vmBudgetPlan;
    public VMSourceNeed vmSourceNeed;
    public VMBankAccount vmBankAccount;
    public VMBackupRestore vmBackupRestore;
    public VMPhoto vmPhoto;
    private static App instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate or
        // any other app code runs.
        MultiDex.install(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App app() {
        return instance;
    }

    /**
     * Restarts by wrapping the launcher intent in a PendingIntent, arming a one-shot alarm 100 ms
     * ahead, then calling System.exit(0) so the alarm relaunches a fresh process. A null activity,
     * package manager or launch intent only logs an error and leaves the process running.
     */
    public static void doRestart(Activity c) {
        try {
            if (c != null) {
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A fixed request code, so every call targets the same PendingIntent slot.
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent;
                        // From Android 12 (S) a PendingIntent must state its mutability, so that
                        // branch passes FLAG_MUTABLE; the older branch uses FLAG_CANCEL_CURRENT to
                        // replace any earlier intent in this slot.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_MUTABLE);
                        else
                            mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        // If the alarm service is missing, the process still exits below but no
                        // relaunch is scheduled.
                        if (mgr != null)
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        // Must come after the alarm is set, or the process dies before the
                        // relaunch is armed.
                        System.exit(0);
                    } else
                        Utils.LoggingError("isDoRestart", "Was not able to restart application, mStartActivity null");
                } else
                    Utils.LoggingError("isDoRestart", "Was not able to restart application, PM null");
            } else
                Utils.LoggingError("isDoRestart", "Was not able to restart application, Context null");
        } catch (Exception ex) {
            Utils.LoggingError("isDoRestart", "Was not able to restart application");
            Utils.LoggingError("isDoRestart", ex.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers and view models are built, so app() returns this object from
        // here on.
        instance = this;
        preferencesHelper = new PreferencesHelper(this);
        notification = new NotificationCustom(this);
        alarmHelper = new AlarmHelper(this);
        dbLocalHelper = new DBLocalHelper(this, DB_LOCAL);
        // NewInstanceFactory only calls the no-argument constructor and ties the result to no
        // ViewModelStore, so these view models live as long as the process.
        vmIncome = new ViewModelProvider.NewInstanceFactory().create(VMIncome.class);
        vmOutcome = new ViewModelProvider.NewInstanceFactory().create(VMOutcome.class);
        vmMutation = new ViewModelProvider.NewInstanceFactory().create(VMMutation.class);
        vmPhoto = new ViewModelProvider.NewInstanceFactory().create(VMPhoto.class);
        vmBudgetPlan = new ViewModelProvider.NewInstanceFactory().create(VMBudgetPlan.class);
        vmSourceNeed = new ViewModelProvider.NewInstanceFactory().create(VMSourceNeed.class);
        vmBankAccount = new ViewModelProvider.NewInstanceFactory().create(VMBankAccount.class);
        vmBackupRestore = new ViewModelProvider.NewInstanceFactory().create(VMBackupRestore.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform does not call onTerminate on production devices, so this observer removal
        // runs only in emulated processes.
        vmIncome.removeObservers();
        vmOutcome.removeObservers();
        vmMutation.removeObservers();
        vmBudgetPlan.removeObservers();
        vmSourceNeed.removeObservers();
        vmBankAccount.removeObservers();
        vmBackupRestore.removeObservers();
        vmPhoto.removeObservers();
    }
}
