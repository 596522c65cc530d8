/*
 * Stores and reads the app's settings and time-based gates in two SharedPreferences stores: the
 * default store holds the account, notification, dialog, interval, review and ad-timing values,
 * and a private "reward" store holds reward grants and the backup flag. Most gates keep
 * epoch-millisecond timestamps written by one method and compared against
 * System.currentTimeMillis() by another. For example, setShowAds(tag) records now and
 * isShowAds(tag, minutes) later checks how long ago that was. Setters mix apply() (asynchronous)
 * and commit() (synchronous).
 */
package com.lormevel.pribadiku.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PreferencesHelper {

    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesReward;


    public PreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "reward" is kept apart from the default store, so resetPreferences() does not clear
        // grants or the backup flag.
        sharedPreferencesReward = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            }
        });
    }

    public void addGrantedTime(int key) {
        // Stores an expiry five minutes from now under "grant_<key>", which
        // getGrantedAdsTimeInMinutes and isGrantedRewarded read back.
        sharedPreferencesReward.edit().putLong("grant_" + key, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)).apply();
    }

    public String getAccountName() {
        return sharedPreferences.getString("accountName", null);
    }

    public boolean getActiveNotification() {
        return sharedPreferences.getBoolean("enablenotif", true);
    }

    public Calendar getAlarmCalendar() {
        // Builds the next occurrence of the stored "HH:mm" time from today's date and the current
        // seconds. If that moment has already passed today, the result moves to tomorrow. A stored
        // value without a colon or with non-numeric parts makes the split or parse throw.
        Calendar calendar = Calendar.getInstance();
        String alarmTime = getAlarmTime();
        String[] time = alarmTime.split(":");
        int hour = Integer.parseInt(time[0]);
        int min = Integer.parseInt(time[1]);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        return calendar;
    }

    public String getAlarmTime() {
        return sharedPreferences.getString("timenotif", "19:30");
    }


    public long getCurrentStateAds(int key) {
        return sharedPreferences.getLong("free_" + key, 0);
    }

    public boolean getDialogPinjaman() {
        return sharedPreferences.getBoolean("dialog_pinjaman", true);
    }

    public boolean getDialogPiutang() {
        return sharedPreferences.getBoolean("dialog_piutang", true);
    }

    /**
     * Remaining whole minutes until the grant expiry, truncated. For example, 4 min 30 s left
     * gives 4. A missing or expired grant gives 0.
     */
    public int getGrantedAdsTimeInMinutes(int key) {
        long grantTime = sharedPreferencesReward.getLong("grant_" + key, 0);
        int minutesGrantedAds = 0;
        if (grantTime > 0 && grantTime > System.currentTimeMillis()) {
            minutesGrantedAds = (int) TimeUnit.MILLISECONDS.toMinutes(grantTime - System.currentTimeMillis());
        }

        return minutesGrantedAds;
    }

    public String getStandarIntervall(String tag, String defaultVal) {
        return sharedPreferences.getString(tag + "_standar", defaultVal);
    }


    public String getTipeInterval(String tag, String defaultVal) {
        return sharedPreferences.getString(tag + "_type", defaultVal);
    }
    public boolean isBackupOldDir() {
        return sharedPreferencesReward.getBoolean("isBakcupOldDir", false);
    }

    /**
     * Returns the stored "ulasan" flag when it is set. Otherwise it returns false at most once per
     * day: if the last "timed_rating" is more than a day old (or absent, since 0 gives a huge
     * difference), it stamps now and returns false. Within the following day it returns true.
     */
    public boolean isBeriUlasan() {
        boolean ulasan = sharedPreferences.getBoolean("ulasan", false);
        if (!ulasan) {
            long ti = System.currentTimeMillis() - sharedPreferences.getLong("timed_rating", 0L);
            if (ti > TimeUnit.DAYS.toMillis(1)) {
                sharedPreferences.edit().putLong("timed_rating", System.currentTimeMillis()).apply();
                ulasan = false;
            }
            else {
                ulasan = true;
            }
        }
        return ulasan;
    }

    public boolean isFreshInstall() {
        return sharedPreferences.getBoolean("freshinstall", true);
    }

    /**
     * True only when a grant exists and its stored expiry is already in the past. An absent grant
     * (0) gives false.
     */
    public boolean isGrantedRewarded(int key) {
        long grantTime = sharedPreferencesReward.getLong("grant_" + key, 0);
        if (grantTime > 0) {
            return grantTime < System.currentTimeMillis();
        }
        else {
            return false;
        }

    }

    /**
     * Reads the "free_<key>" timestamp. It returns false when nothing is stored, and otherwise
     * true only while that timestamp lies in the future.
     */
    public boolean isHideAds(int key) {


        long timeMillis = getCurrentStateAds(key);


        if (timeMillis == 0 && timeMillis < System.currentTimeMillis()) {
            return false;
        }
        else {
            return (timeMillis - System.currentTimeMillis()) > 0;
        }

    }

    /**
     * True while the stored "REFRESH_LIMIT" time is at least one whole minute ahead of now. Less
     * than a minute left truncates to 0 and gives false.
     */
    public boolean isRewarded() {
        boolean _return = false;
        long rewardedTime = sharedPreferencesReward.getLong("REFRESH_LIMIT", 0L);
        if (rewardedTime > 0) {
            long val = TimeUnit.MILLISECONDS.toMinutes(rewardedTime - System.currentTimeMillis());
            Utils.LoggingError("isRewarded", "rewardedTime : " + rewardedTime);
            Utils.LoggingError("isRewarded", "val : " + val);
            _return = val > 0;
        }

        return _return;


    }

    /**
     * Gate used with setShowAds(tag): true if the tag was never stamped (0) or was stamped at
     * least `minut` minutes ago. For example, stamped 12 minutes ago with minut 10 gives true, and
     * 8 minutes ago gives false. A negative stored value gives false.
     */
    public boolean isShowAds(String tag, int minut) {
        long timeMillis = sharedPreferences.getLong(tag, 0);

        if (timeMillis > 0) {
            long val = System.currentTimeMillis() - timeMillis;
            return TimeUnit.MILLISECONDS.toMinutes(val) >= minut;
        }
        else if (timeMillis == 0) {
            return true;
        }

        return false;
    }

    public boolean isShowAdsOnResume() {
        return sharedPreferences.getBoolean("on_resume", false);
    }

    /**
     * Clears only the default store; the "reward" store is left untouched.
     */
    public void resetPreferences() {
        SharedPreferences.Editor editStorage = sharedPreferences.edit();
        editStorage.clear();
        editStorage.apply();
    }

    public void setAccountName(String accountName) {
        sharedPreferences.edit().putString("accountName", accountName).apply();
    }

    public void setActiveNotification(boolean b) {
        sharedPreferences.edit().putBoolean("enablenotif", b).commit();
    }

    public void setAlarmTime(String alarmTime) {
        sharedPreferences.edit().putString("timenotif", alarmTime).commit();
    }

    public void setBackupOldDir(boolean backupOldDir) {
        sharedPreferencesReward.edit().putBoolean("isBakcupOldDir", backupOldDir).commit();
    }

    public void setBeriUlasan(boolean ulasan) {
        sharedPreferences.edit().putBoolean("ulasan", ulasan).apply();
    }

    public void setFreshInstall(boolean b) {
        sharedPreferences.edit().putBoolean("freshinstall", b).apply();
    }

    /**
     * Stamps the current time under the raw tag name, which restarts the isShowAds wait for that
     * tag.
     */
    public void setShowAds(String tag) {
        sharedPreferences.edit().putLong(tag, System.currentTimeMillis()).apply();
    }

    public void setShowPinjaman(boolean b) {
        sharedPreferences.edit().putBoolean("dialog_pinjaman", b).apply();
    }

    public void setShowPiutang(boolean b) {
        sharedPreferences.edit().putBoolean("dialog_piutang", b).apply();
    }

    public void setStandarInterval(String tag, String value) {
        sharedPreferences.edit().putString(tag + "_standar", value).apply();
    }

    public void setTipeInterval(String tag, String value) {
        sharedPreferences.edit().putString(tag + "_type", value).apply();
    }

    public void showAdsOnResume(boolean b) {
        sharedPreferences.edit().putBoolean("on_resume", b).commit();
    }
}
