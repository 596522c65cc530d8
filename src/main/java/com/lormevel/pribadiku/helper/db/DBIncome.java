/*
 * Reads and writes income records in tbl_pemasukan for the signed-in user through the shared
 * App.app().dbLocalHelper, building each SQL statement as text with every string value passed
 * through escape. The list readers and getByID join tbl_image for an attached file name and path,
 * map each row into an Income the same way, and attach the matching BankAccount from a list loaded
 * by DBQuery.getAllBankAccounts. Writes keep a mirror row in the wallet table in step: insert and
 * update call DBQuery.addWallet or updateWallet with a WalletInOut built from the same Income, and
 * delete removes the tbl_dompet row and the image stored under the income's id.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.WalletInOut;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBIncome {
    private static final String TAG = "DBIncome";

    // Doubles single quotes so a value cannot break out of an SQL string literal
    private static String escape(String value) {
        // String.valueOf turns null into the text "null", so a null field is written or matched as
        // that word rather than as SQL NULL; for example it's becomes it''s inside the quotes.
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Runs three deletes in order: the income row, the wallet row whose id_dompet equals the
     * income id, then the image via DBQuery.deleteImage. The connection auto-commits each
     * statement, so if a later step throws, the earlier deletions already stand and the
     * SQLException reaches the caller.
     */
    public void delete(String id) throws SQLException {
        String localQuery = "DELETE FROM tbl_pemasukan WHERE id_pemasukan = '" + escape(id) + "'";
        String localItem = "DELETE FROM tbl_dompet WHERE id_dompet = '" + escape(id) + "'";
        App.app().dbLocalHelper.executeQuery(localQuery);
        App.app().dbLocalHelper.executeQuery(localItem);
        DBQuery.deleteImage(id);
    }


    /**
     * Searches the current user's incomes for a keyword: title, origin, type, amount and
     * description match when they contain it anywhere, while the date column is compared without
     * wildcards and so matches only when the keyword equals the whole stored date text. Results
     * come newest input first; any exception is printed and the rows mapped so far are returned,
     * so the result is never null.
     */
    public ArrayList<Income> find(String words) {
        ArrayList<Income> arrayList = new ArrayList<>();
        try {
            ArrayList<BankAccount> accounts = DBQuery.getAllBankAccounts();
            String keyword = escape(words);
            // LEFT JOIN keeps incomes with no image, whose filename and full_path come back null,
            // and repeats an income once per matching tbl_image row. For keyword gaji the title
            // clause becomes like '%gaji%', which SQLite's LIKE matches case-insensitively for
            // ASCII, so a title Gaji Bulanan is found.
            String command = "SELECT a.*, b.filename, b.full_path FROM tbl_pemasukan a LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data WHERE " +
                    "a.username ='" + escape(App.USER_DATA.getUsername()) + "' and (" +
                    "a.judul_pemasukan like '%" + keyword + "%' or " +
                    "a.tanggal_pemasukan like'" + keyword + "' or " +
                    "a.asal_pemasukan like '%" + keyword + "%' or " +
                    "a.jenis_pemasukan like '%" + keyword + "%'or " +
                    "a.jumlah_pemasukan like '%" + keyword + "%' or " +
                    "a.keterangan like '%" + keyword + "%') " +
                    "ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(command);

            // Records the built statement, keyword included, under this class's tag.
            Utils.LoggingError(TAG, "getListIncome : " + command);

            if (resultSet != null) {
                while (resultSet.next()) {
                    Income income = new Income();
                    income.setIdIncome(resultSet.getString("id_pemasukan"))
                            .setTitle(resultSet.getString("judul_pemasukan"))
                            .setDate(resultSet.getString("tanggal_pemasukan"))
                            .setOriginIncome(resultSet.getString("asal_pemasukan"))
                            .setType(resultSet.getString("jenis_pemasukan"))
                            .setAmount(resultSet.getLong("jumlah_pemasukan"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setIdBankAccount(resultSet.getString("id_rekening"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));
                    // Links the account by a case-insensitive linear scan over the preloaded list
                    // and stops at the first match; an income whose id_rekening is null or matches
                    // no account keeps no BankAccount.
                    for (BankAccount account : accounts)
                        if (account.getIdBankAccount().equalsIgnoreCase(income.getIdBankAccount())) {
                            income.setBankAccount(account);
                            break;
                        }
                    arrayList.add(income);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    /**
     * Same mapping as find without the keyword filter: every income of App.USER_DATA's username,
     * newest tgl_input first.
     */
    public ArrayList<Income> getAllData() {
        ArrayList<Income> arrayList = new ArrayList<>();
        try {
            ArrayList<BankAccount> accounts = DBQuery.getAllBankAccounts();

            String command = "SELECT a.*, b.filename, b.full_path FROM tbl_pemasukan a LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data WHERE " +
                    "a.username ='" + escape(App.USER_DATA.getUsername()) + "'  ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(command);

            Utils.LoggingError(TAG, "getListIncome : " + command);

            if (resultSet != null) {
                while (resultSet.next()) {
                    Income income = new Income();
                    income.setIdIncome(resultSet.getString("id_pemasukan"))
                            .setTitle(resultSet.getString("judul_pemasukan"))
                            .setDate(resultSet.getString("tanggal_pemasukan"))
                            .setOriginIncome(resultSet.getString("asal_pemasukan"))
                            .setType(resultSet.getString("jenis_pemasukan"))
                            .setAmount(resultSet.getLong("jumlah_pemasukan"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setIdBankAccount(resultSet.getString("id_rekening"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));
                    for (BankAccount account : accounts)
                        if (account.getIdBankAccount().equalsIgnoreCase(income.getIdBankAccount())) {
                            income.setBankAccount(account);
                            break;
                        }
                    arrayList.add(income);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Filters the user's incomes by a tanggal_pemasukan range and, when asal is non-empty, by
     * exact origin; an empty asal drops that filter, and a null asal throws inside the try and
     * yields an empty list.
     */
    public ArrayList<Income> getAllDataCustom(String asal, String tglAwal, String tglAkhir) {
        ArrayList<Income> arrayList = new ArrayList<>();
        try {
            ArrayList<BankAccount> accounts = DBQuery.getAllBankAccounts();
            String category = "";
            // Insert and update store the origin lowercased, and SQLite's = compares text
            // case-sensitively by default, so asal must be passed in lower case to match.
            if (asal.length() > 0) {
                category = " AND a.asal_pemasukan ='" + escape(asal) + "'";
            }
            // BETWEEN compares the stored date text with both bounds inclusively as strings, so
            // the bounds must use the same text format as the stored dates; rows are ordered by
            // SQLite's date() of that column, newest first, not by input time.
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(
                    "SELECT a.*, b.filename, b.full_path FROM tbl_pemasukan a LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data  " +
                            "WHERE a.username = '" + escape(App.USER_DATA.getUsername()) + "' " +
                            " AND (a.tanggal_pemasukan BETWEEN '" + escape(tglAwal) + "' AND '" + escape(tglAkhir) + "') " + category +
                            " order by date(a.tanggal_pemasukan) desc");

            if (resultSet != null) {
                while (resultSet.next()) {
                    Income income = new Income();
                    income.setIdIncome(resultSet.getString("id_pemasukan"))
                            .setTitle(resultSet.getString("judul_pemasukan"))
                            .setDate(resultSet.getString("tanggal_pemasukan"))
                            .setOriginIncome(resultSet.getString("asal_pemasukan"))
                            .setType(resultSet.getString("jenis_pemasukan"))
                            .setAmount(resultSet.getLong("jumlah_pemasukan"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setIdBankAccount(resultSet.getString("id_rekening"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));
                    for (BankAccount account : accounts)
                        if (account.getIdBankAccount().equalsIgnoreCase(income.getIdBankAccount())) {
                            income.setBankAccount(account);
                            break;
                        }
                    arrayList.add(income);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    /**
     * INNER JOIN returns only incomes with at least one tbl_image row, one entry per image, newest
     * input first.
     */
    public ArrayList<Income> getAllDataWithImages() {
        ArrayList<Income> arrayList = new ArrayList<>();
        try {
            ArrayList<BankAccount> accounts = DBQuery.getAllBankAccounts();
            String command = "SELECT a.*, b.filename, b.full_path FROM tbl_pemasukan a INNER JOIN tbl_image b ON a.id_pemasukan = b.id_data WHERE " +
                    "a.username ='" + escape(App.USER_DATA.getUsername()) + "'  ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(command);

            Utils.LoggingError(TAG, "getListIncome : " + command);

            if (resultSet != null) {
                while (resultSet.next()) {
                    Income income = new Income();
                    income.setIdIncome(resultSet.getString("id_pemasukan"))
                            .setTitle(resultSet.getString("judul_pemasukan"))
                            .setDate(resultSet.getString("tanggal_pemasukan"))
                            .setOriginIncome(resultSet.getString("asal_pemasukan"))
                            .setType(resultSet.getString("jenis_pemasukan"))
                            .setAmount(resultSet.getLong("jumlah_pemasukan"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setIdBankAccount(resultSet.getString("id_rekening"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));
                    for (BankAccount account : accounts)
                        if (account.getIdBankAccount().equalsIgnoreCase(income.getIdBankAccount())) {
                            income.setBankAccount(account);
                            break;
                        }
                    arrayList.add(income);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    /**
     * Looks up one income by id without the username filter the list methods use, returning null
     * when no row exists; unlike them it lets SQLException reach the caller. If the id has several
     * image rows, only the first row's file is used.
     */
    public Income getByID(String id) throws SQLException {
        Income income = null;
        ArrayList<BankAccount> accounts = DBQuery.getAllBankAccounts();
        String command = "SELECT a.*, b.filename, b.full_path FROM tbl_pemasukan a LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data WHERE a.id_pemasukan ='" + escape(id) + "'";
        ResultSet resultSet = App.app().dbLocalHelper.executeQuery(command);

        Utils.LoggingError(TAG, "getIncome : " + command);

        if ((resultSet != null) && (resultSet.first())) {
            income = new Income();
            income.setIdIncome(resultSet.getString("id_pemasukan"))
                    .setTitle(resultSet.getString("judul_pemasukan"))
                    .setDate(resultSet.getString("tanggal_pemasukan"))
                    .setOriginIncome(resultSet.getString("asal_pemasukan"))
                    .setType(resultSet.getString("jenis_pemasukan"))
                    .setAmount(resultSet.getLong("jumlah_pemasukan"))
                    .setDesc(resultSet.getString("keterangan"))
                    .setInputDate(resultSet.getLong("tgl_input"))
                    .setIdBankAccount(resultSet.getString("id_rekening"))
                    .setUsername(resultSet.getString("username"))
                    .setFileName(resultSet.getString("filename"))
                    .setFullPath(resultSet.getString("full_path"));
            for (BankAccount account : accounts)
                if (account.getIdBankAccount().equalsIgnoreCase(income.getIdBankAccount())) {
                    income.setBankAccount(account);
                    break;
                }
        }

        return income;
    }


    /**
     * Inserts the income, then its mirror wallet row via DBQuery.addWallet, and returns obj
     * unchanged. Origin and type are stored lowercased, so a null origin or type throws
     * NullPointerException before anything runs. The amount goes in as an unquoted number and the
     * input time as quoted text, matching the INTEGER and TEXT columns.
     */
    public Income insert(Income obj) throws SQLException {
        String command = "INSERT INTO tbl_pemasukan (id_pemasukan,judul_pemasukan, tanggal_pemasukan," +
                "asal_pemasukan,jenis_pemasukan,jumlah_pemasukan,keterangan,tgl_input,username,id_rekening)" +
                "VALUES ('"
                + escape(obj.getIdIncome()) + "','"
                + escape(obj.getTitle()) + "','"
                + escape(obj.getDate()) + "','"
                + escape(obj.getOriginIncome().toLowerCase()) + "','"
                + escape(obj.getType().toLowerCase()) + "',"
                + obj.getAmount() + ",'"
                + escape(obj.getDesc()) + "','"
                + obj.getInputDate() + "','"
                + escape(obj.getUsername()) + "','"
                + escape(obj.getIdBankAccount()) + "')";

        Utils.LoggingError(TAG, "addIncome : " + command);
        // The wallet row is added only after this statement succeeds; with auto-commit, a failure
        // in addWallet leaves the income row in place.
        App.app().dbLocalHelper.executeQuery(command);
        DBQuery.addWallet(new WalletInOut(obj));
        return obj;
    }


    /**
     * Rewrites every editable column of the row matching obj's id, leaving the id and username
     * untouched, then updates the wallet mirror with the same values.
     */
    public Income update(Income obj, File oldFile) throws SQLException {
        String command = "update tbl_pemasukan set judul_pemasukan ='" + escape(obj.getTitle()) + "', " +
                "tanggal_pemasukan = '" + escape(obj.getDate()) + "'," +
                "asal_pemasukan = '" + escape(obj.getOriginIncome().toLowerCase()) + "'," +
                "jenis_pemasukan = '" + escape(obj.getType().toLowerCase()) + "'," +
                "jumlah_pemasukan = " + obj.getAmount() + "," +
                "keterangan = '" + escape(obj.getDesc()) + "'," +
                "tgl_input ='" + obj.getInputDate() + "'," +
                "id_rekening = '" + escape(obj.getIdBankAccount()) + "' " +
                "where id_pemasukan ='" + escape(obj.getIdIncome()) + "'";
        App.app().dbLocalHelper.executeQuery(command);
        // Logged after execution, so a statement that throws is never logged.
        Utils.LoggingError(TAG, "updateIncome : " + command);
        DBQuery.updateWallet(new WalletInOut(obj));
        return obj;

    }

}
