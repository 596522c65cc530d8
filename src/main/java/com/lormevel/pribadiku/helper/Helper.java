/*
 * Gathers app-wide helpers: dialogs, a shared progress spinner, a text input filter, store links,
 * title casing and balance totals computed with SQL on the local database. Most totals go through
 * getTotal or getTotalWithParams. These run a query on App.app().dbLocalHelper and read one column
 * aliased ttl from its first row, returning 0 when there is no row or on any exception. Per-user
 * totals take the username from App.USER_DATA, so it must be set before they are called. The
 * progress dialog lives in one static field that showProgressDialog and dismissProgressDialog
 * share.
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Helper {
    /**
     * Holds the spinner showProgressDialog made, so a later call from another place can dismiss
     * it.
     */
    private static ProgressDialog progressDialog;

    public static InputFilter[] inputFilters = new InputFilter[]{
            new InputFilter() {
                // Returning empty text drops the inserted characters, and returning null keeps
                // them. The drop happens only when the inserted text as a whole occurs within the
                // set of ' and ", so a single typed apostrophe or double quote is rejected.
                public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                    if (src != null) {
                        String stringcannotUse = "'\"";
                        if (stringcannotUse.contains("" + src)) {
                            return "";
                        }
                    }
                    return null;
                }
            }
    };

    public static void showDialog(Context context, String title, String message) {
        // Uses the app's own InfoDialog with no listener, unlike the overloads below, which build
        // a platform AlertDialog with an OK button.
        DialogHelper.InfoDialog dialog = new DialogHelper.InfoDialog(context, null);
        dialog.setTitle(title).show(message);
    }

    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        // Delegates with cancelable false, so the dialog closes only through OK.
        Helper.showDialog(context, title, message, false, onClickListener);
    }

    public static void showDialog(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton("OK", onClickListener);
        builder.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Cash balance: the first sum adds transfers into tunai and subtracts those out of it, and the
     * second sum is cash spending. Example: 50 into tunai, 20 out of it and 10 spent in cash give
     * (50 - 20) - 10 = 20. A sum over no rows is SQL NULL, which getInt reads as 0. Any exception,
     * such as App.USER_DATA being null, gives 0.
     */
    public static long getJmlDompet() {
        try {
            String username = App.USER_DATA.getUsername();
            long masuk = getTotalWithParams("select sum(CASE WHEN asal_dompet ='tunai' THEN -jumlah_dompet else jumlah_dompet END) as ttl from tbl_dompet where (tujuan_dompet='tunai' or asal_dompet='tunai' ) and username=?", username);
            long keluar = getTotalWithParams("select sum(jumlah_pengeluaran) as ttl from tbl_pengeluaran where jenis_pembayaran ='tunai' and id_rekening ='tunai' and username=?", username);
            return masuk - keluar;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static long getJmlHutangDompet() {
        try {
            // The filter keeps only rows whose asal_dompet is hutang_tunai, so the CASE negates
            // every one; rows of 30 and 20 give -50.
            return getTotalWithParams("select sum(CASE WHEN asal_dompet ='hutang_tunai' THEN -jumlah_dompet else jumlah_dompet END) as ttl from tbl_dompet where (tujuan_dompet='tunai' and asal_dompet='hutang_tunai' ) and username=?", App.USER_DATA.getUsername());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Sums every income and spending row with no username filter and reads both with getInt. An
     * empty table reads as 0, so the result is income minus spending, or 0 on failure.
     */
    public static int getJumlahBalance() {
        try {
            StringBuffer query = new StringBuffer();
            query.append("select (select sum(jumlah_pemasukan) from tbl_pemasukan) as total_masuk, ");
            query.append("(select sum(jumlah_pengeluaran) from tbl_pengeluaran ) as total_keluar");
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query.toString());
            if (rs != null) {
                if (rs.first()) {
                    return (rs.getInt("total_masuk") - rs.getInt("total_keluar"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static long getJumlahHutangRekening(String id_rekening) {
        long masukHutang = 0;
        long keluarHutang = 0;
        try {
            String username = App.USER_DATA.getUsername();
            // The six values bind in placeholder order: the CASE sign, the two account checks, the
            // username, then the same two checks again.
            masukHutang = getTotalWithParams("select sum(CASE WHEN asal_dompet=? THEN -jumlah_dompet ELSE jumlah_dompet END) as ttl from tbl_dompet where (tujuan_dompet=? or asal_dompet=?) and username =? and (tujuan_dompet=? or asal_dompet=?)",
                    id_rekening, id_rekening, id_rekening, username, id_rekening, id_rekening);


            keluarHutang = getTotalWithParams("select sum (jumlah_pengeluaran) as ttl from tbl_pengeluaran  where jenis_pembayaran ='transfer' and username =? and id_rekening =?",
                    username, id_rekening);

            return masukHutang - keluarHutang;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * COALESCE turns an empty sum into 0, so the subtraction never yields NULL. The nine values
     * follow the placeholders from left to right. Example: 100 into the account, 40 out of it and
     * 25 spent by transfer from it give (100 - 40) - 25 = 35.
     */
    public static long getJumlahRekening(String id_rekening) {
        try {
            String username = App.USER_DATA.getUsername();
            String query = "select (  " +
                    "(select COALESCE(sum(CASE WHEN asal_dompet=? and username =? THEN -jumlah_dompet ELSE jumlah_dompet END),0) as ttl from tbl_dompet where (tujuan_dompet=? or asal_dompet=?) and username =? and (tujuan_dompet=? or asal_dompet=?) " +
                    " ) -  (select COALESCE(sum(jumlah_pengeluaran),0) as ttl from tbl_pengeluaran " +
                    "                     where jenis_pembayaran ='transfer' and username =? and id_rekening =?   )" +

                    ")as ttl ";
            return getTotalWithParams(query,
                    id_rekening, username, id_rekening, id_rekening, username, id_rekening, id_rekening, username, id_rekening);
        } catch (Exception ex) {
            Utils.LoggingError("getJumlahRekening", "error : " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs the string as given, with no binding, so the query must alias its value as ttl; the
     * value is read with getInt and widened to long.
     */
    public static long getTotal(String query) {
        try {
            Utils.LoggingError("getTotal", "query : " + query);
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            long hasil = 0;
            if (rs != null) {
                if (rs.first()) {
                    hasil = rs.getInt("ttl");
                }
            }

            return hasil;
        } catch (Exception ex) {
            Utils.LoggingError("getTotal", "error : " + ex.getMessage());
            ex.printStackTrace();
        }
        return 0;
    }

    private static long getTotalWithParams(String query, String... params) {
        try {
            Utils.LoggingError("getTotal", "query : " + query);
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
            // JDBC parameters are 1-based, so params[0] fills the first placeholder. More values
            // than placeholders makes setString throw, and 0 is returned.
            for (int i = 0; i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            ResultSet rs = statement.executeQuery();
            long hasil = 0;
            if (rs != null) {
                if (rs.first()) {
                    hasil = rs.getInt("ttl");
                }
            }

            return hasil;
        } catch (Exception ex) {
            Utils.LoggingError("getTotal", "error : " + ex.getMessage());
            ex.printStackTrace();
        }
        return 0;
    }

    public static void giveReview(Activity activity) {
        ReviewAPI reviewAPI = new ReviewAPI(activity);
        reviewAPI.requestReview();
    }

    public static boolean isProVersion() {
        return false;
    }

    public static void showProgressDialog(Activity activity, String message) {
        // Only the latest dialog is tracked in the static field. Since it can't be cancelled,
        // dismissProgressDialog is the way to close it.
        progressDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void startActivityFree(Context context) {
        try {
            // Opens the store listing in whatever handles the web link. If no activity takes it,
            // startActivity throws and the market: scheme is tried, which throws in turn if
            // nothing handles that either.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lormevel.pribadiku")));
        } catch (Exception ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lormevel.pribadiku")));
        }
    }

    public static void startActivityPro(Context context) {
        try {
            // Same fallback as startActivityFree, for the pro package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lormevel.pribadikupro")));
        } catch (Exception ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lormevel.pribadikupro")));
        }
    }

    /**
     * Splits on single spaces and upper-cases the first character of each word. Example: "uang
     * masuk" gives "Uang Masuk". A double or leading space makes an empty word whose substring
     * throws, and the text is then returned unchanged; a null text returns null the same way.
     */
    public static String toTitle(String text) {
        StringBuilder sb = new StringBuilder();

        try {
            String[] arr = text.split(" ");
            int i = 0;
            for (String s : arr) {
                sb.append(s.substring(0, 1).toUpperCase() + s.substring(1));
                if (i < arr.length - 1) {
                    sb.append(" ");
                }
                i++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return text;
        }

        return sb.toString();
    }
}
