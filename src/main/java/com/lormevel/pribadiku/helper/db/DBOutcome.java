/*
 * Reads and writes the current user's expense records in tbl_pengeluaran through raw SQL sent to
 * App.app().dbLocalHelper, escaping text values before they enter the query. Every read first
 * loads all bank accounts from DBQuery, runs a query joined to tbl_image for an attached file name
 * and path, maps each row into an Outcome the same way, and then attaches the bank account whose
 * id matches the row's id_rekening. Read methods catch every exception, print it and return what
 * was gathered, while insert, update and delete pass SQLException to the caller. Delete also asks
 * DBQuery to remove the record's image.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.Outcome;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBOutcome {

    private static final String TAG = "DBOutcome";


    /**
     * The row is deleted before the image, so if the first statement throws, deleteImage is never
     * reached and the image entry stays.
     */
    public void delete(String idOutcome) throws SQLException {
        String query = "DELETE FROM tbl_pengeluaran" +
                " WHERE id_pengeluaran = " + "'" + escape(idOutcome) + "'";

        App.app().dbLocalHelper.executeQuery(query);

        DBQuery.deleteImage(idOutcome);
    }

    /**
     * Matches the keyword as a substring in title, need, payment type, amount and description, but
     * as a whole LIKE pattern against the date, so a partial date finds nothing unless it contains
     * its own wildcards; results are newest input first.
     */
    public ArrayList<Outcome> find(String keyword) {
        ArrayList<Outcome> list = new ArrayList<>();
        try {
            // Loaded once before the query so each row's account can be looked up in memory rather
            // than with a query per row.
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();

            String safeKeyword = escape(keyword);
            String query = "SELECT a.*, b.filename, b.full_path FROM tbl_pengeluaran a " +
                    "LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data " +
                    "where a.username  ='" + escape(App.USER_DATA.getUsername()) + "' and" +
                    " (a.judul_pengeluaran like '%" + safeKeyword + "%'" +
                    " or a.tanggal_pengeluaran like'" + safeKeyword + "'" +
                    " or a.keperluan like '%" + safeKeyword + "%' " +
                    "or a.jenis_pembayaran like '%" + safeKeyword + "%'" +
                    "or a.jumlah_pengeluaran like '%" + safeKeyword + "%' " +
                    "or a.keterangan_pengeluaran like '%" + safeKeyword + "%')" +
                    "ORDER BY a.tgl_input_pengeluaran desc  ";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getIncome : " + query);
            if (rs != null) {

                while (rs.next()) {

                    Outcome data = new Outcome()
                            .setIdOutcome(rs.getString("id_pengeluaran"))
                            .setTitle(rs.getString("judul_pengeluaran"))
                            .setDate(rs.getString("tanggal_pengeluaran"))
                            .setNeed(rs.getString("keperluan"))
                            .setPaymentType(rs.getString("jenis_pembayaran"))
                            .setAmount(rs.getLong("jumlah_pengeluaran"))
                            .setDesc(rs.getString("keterangan_pengeluaran"))
                            .setInputTime(rs.getLong("tgl_input_pengeluaran"))
                            .setIdBankAccount(rs.getString("id_rekening"))
                            .setUsername(rs.getString("username"))
                            .setFileName(rs.getString("filename"))
                            .setFullPath(rs.getString("full_path"));

                    // Linear scan with a case-insensitive id comparison; the first match wins, and
                    // a row whose account id matches none, or is null, keeps no bank account.
                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(data.getIdBankAccount())) {
                            data.setBankAccount(bankAccount);
                            break;
                        }
                    }

                    list.add(data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every expense of the current user, newest input first; because of the LEFT JOIN,
     * records without an image are kept with null file name and path, and a record with several
     * image rows appears once per image.
     */
    public ArrayList<Outcome> getAllData() {
        ArrayList<Outcome> list = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            String query = "SELECT a.*, b.filename, b.full_path FROM tbl_pengeluaran a " +
                    "LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data " +
                    "where a.username  ='" + escape(App.USER_DATA.getUsername()) + "' " +
                    "ORDER BY a.tgl_input_pengeluaran desc  ";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getIncome : " + query);
            if (rs != null) {

                while (rs.next()) {

                    Outcome data = new Outcome()
                            .setIdOutcome(rs.getString("id_pengeluaran"))
                            .setTitle(rs.getString("judul_pengeluaran"))
                            .setDate(rs.getString("tanggal_pengeluaran"))
                            .setNeed(rs.getString("keperluan"))
                            .setPaymentType(rs.getString("jenis_pembayaran"))
                            .setAmount(rs.getLong("jumlah_pengeluaran"))
                            .setDesc(rs.getString("keterangan_pengeluaran"))
                            .setInputTime(rs.getLong("tgl_input_pengeluaran"))
                            .setIdBankAccount(rs.getString("id_rekening"))
                            .setUsername(rs.getString("username"))
                            .setFileName(rs.getString("filename"))
                            .setFullPath(rs.getString("full_path"));

                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(data.getIdBankAccount())) {
                            data.setBankAccount(bankAccount);
                            break;
                        }
                    }

                    list.add(data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Filters the current user's expenses by date range and optionally by need, ordering by the
     * date column parsed with date(), newest first.
     */
    public ArrayList<Outcome> getAllDataCustom(String need, String startDate, String endDate) {
        ArrayList<Outcome> list = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            // An empty need adds no filter; a null need throws NullPointerException here, which
            // the catch below turns into an empty list.
            String filterBy = need.length() > 0 ? " AND lower(a.keperluan) ='" + escape(need) + "'" : "";
            // BETWEEN compares the stored date strings and includes both ends, so the range works
            // only when dates are stored in a format that sorts like the calendar.
            String query = "SELECT a.*, b.filename, b.full_path FROM tbl_pengeluaran a LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data WHERE " +
                    "(a.tanggal_pengeluaran BETWEEN '" + escape(startDate) + "' AND '" + escape(endDate) + "') " +
                    " AND a.username = '" + escape(App.USER_DATA.getUsername()) + "' " +
                    " AND (a.tanggal_pengeluaran BETWEEN '" + escape(startDate) + "' AND '" + escape(endDate) + "') " +
                    filterBy +
                    " order by date(a.tanggal_pengeluaran) desc";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getIncome : " + query);
            if (rs != null) {

                while (rs.next()) {

                    Outcome data = new Outcome()
                            .setIdOutcome(rs.getString("id_pengeluaran"))
                            .setTitle(rs.getString("judul_pengeluaran"))
                            .setDate(rs.getString("tanggal_pengeluaran"))
                            .setNeed(rs.getString("keperluan"))
                            .setPaymentType(rs.getString("jenis_pembayaran"))
                            .setAmount(rs.getLong("jumlah_pengeluaran"))
                            .setDesc(rs.getString("keterangan_pengeluaran"))
                            .setInputTime(rs.getLong("tgl_input_pengeluaran"))
                            .setIdBankAccount(rs.getString("id_rekening"))
                            .setUsername(rs.getString("username"))
                            .setFileName(rs.getString("filename"))
                            .setFullPath(rs.getString("full_path"));

                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(data.getIdBankAccount())) {
                            data.setBankAccount(bankAccount);
                            break;
                        }
                    }
                    list.add(data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as getAllData, but the INNER JOIN drops every expense that has no matching
     * tbl_image row, leaving only records with an attached file.
     */
    public ArrayList<Outcome> getAllDataWithImages() {
        ArrayList<Outcome> list = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();

            String query = "SELECT a.*, b.filename, b.full_path FROM tbl_pengeluaran a " +
                    "INNER JOIN tbl_image b ON a.id_pengeluaran = b.id_data " +
                    "where a.username  ='" + escape(App.USER_DATA.getUsername()) + "' " +
                    "ORDER BY a.tgl_input_pengeluaran desc  ";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getIncome : " + query);
            if (rs != null) {

                while (rs.next()) {

                    Outcome data = new Outcome()
                            .setIdOutcome(rs.getString("id_pengeluaran"))
                            .setTitle(rs.getString("judul_pengeluaran"))
                            .setDate(rs.getString("tanggal_pengeluaran"))
                            .setNeed(rs.getString("keperluan"))
                            .setPaymentType(rs.getString("jenis_pembayaran"))
                            .setAmount(rs.getLong("jumlah_pengeluaran"))
                            .setDesc(rs.getString("keterangan_pengeluaran"))
                            .setInputTime(rs.getLong("tgl_input_pengeluaran"))
                            .setIdBankAccount(rs.getString("id_rekening"))
                            .setUsername(rs.getString("username"))
                            .setFileName(rs.getString("filename"))
                            .setFullPath(rs.getString("full_path"));

                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(data.getIdBankAccount())) {
                            data.setBankAccount(bankAccount);
                            break;
                        }
                    }

                    list.add(data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Looks up one expense by id regardless of user and returns null when no row matches or the
     * query fails.
     */
    public Outcome getByID(String id) {
        Outcome data = null;
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            String query = "SELECT a.*, b.* FROM tbl_pengeluaran a LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data where a.id_pengeluaran  ='" + escape(id) + "'";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getIncome : " + query);
            if (rs != null) {

                // Only the first joined row is mapped, so when an expense has several image rows
                // just one file name and path is returned.
                if (rs.first()) {

                    data = new Outcome()
                            .setIdOutcome(rs.getString("id_pengeluaran"))
                            .setTitle(rs.getString("judul_pengeluaran"))
                            .setDate(rs.getString("tanggal_pengeluaran"))
                            .setNeed(rs.getString("keperluan"))
                            .setPaymentType(rs.getString("jenis_pembayaran"))
                            .setAmount(rs.getLong("jumlah_pengeluaran"))
                            .setDesc(rs.getString("keterangan_pengeluaran"))
                            .setInputTime(rs.getLong("tgl_input_pengeluaran"))
                            .setIdBankAccount(rs.getString("id_rekening"))
                            .setUsername(rs.getString("username"))
                            .setFileName(rs.getString("filename"))
                            .setFullPath(rs.getString("full_path"));

                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(data.getIdBankAccount())) {
                            data.setBankAccount(bankAccount);
                            break;
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Writes the given record and returns it unchanged; need and payment type must be non-null
     * since they are lowercased before escaping, and database errors propagate.
     */
    public Outcome insert(Outcome data) throws SQLException {

        String query = "INSERT INTO " +
                "tbl_pengeluaran" +
                "(id_pengeluaran,judul_pengeluaran, tanggal_pengeluaran,keperluan,jumlah_pengeluaran,jenis_pembayaran,keterangan_pengeluaran,tgl_input_pengeluaran,username,id_rekening)" +
                "VALUES " +
                "('" + escape(data.getIdOutcome()) + "','" + escape(data.getTitle()) + "','" + escape(data.getDate()) + "','" + escape(data.getNeed().toLowerCase()) + "'," + data.getAmount() + ",'" + escape(data.getPaymentType().toLowerCase()) + "','" + escape(data.getDesc()) + "','" + data.getInputTime() + "','" + escape(data.getUsername()) + "','" + escape(data.getIdBankAccount()) + "')";
        Utils.LoggingError(TAG, "addOutcome : " + query);
        App.app().dbLocalHelper.executeQuery(query);
        return data;
    }

    /**
     * Overwrites every editable column of the row with the given id; username is not set, so the
     * record stays with its owner. Need and payment type go in as given here, without the
     * lowercasing insert applies.
     */
    public Outcome update(Outcome data) throws SQLException {
        String query = "UPDATE tbl_pengeluaran SET" +
                "  judul_pengeluaran =" +
                "'" + escape(data.getTitle()) + "'" +
                " , " + "tanggal_pengeluaran= '" + escape(data.getDate()) + "'," +
                " keperluan = " + "'" + escape(data.getNeed()) + "'," +
                " jumlah_pengeluaran = " + data.getAmount() + ", " +
                "tgl_input_pengeluaran = " + "'" + data.getInputTime() + "', " +
                "jenis_pembayaran =  " + "'" + escape(data.getPaymentType()) + "', " +
                "keterangan_pengeluaran = " + "'" + escape(data.getDesc()) + "', " +
                " id_rekening =  " + "'" + escape(data.getIdBankAccount()) + "'" +
                " where id_pengeluaran ='" + escape(data.getIdOutcome()) + "'";
        Utils.LoggingError(TAG, "updateOutCome  : " + query);
        App.app().dbLocalHelper.executeQuery(query);
        return data;
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escape(String value) {
        // A null value comes back as null, and string concatenation then writes it into the query
        // as the four letters null inside quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
