/*
 * Reads and writes rows of tbl_dompet for the signed-in user by building SQL text and running it
 * through App.app().dbLocalHelper, with every quoted text value passed through escapeSql. The four
 * list queries and getByID share one row mapping. Each row becomes a WalletInOut that also carries
 * the joined tbl_image file name and path. Its origin and destination ids are then resolved
 * against the account list from DBQuery.getAllBankAccounts, which is fetched once per call before
 * the query. Every method except insert catches its exceptions, prints them, and returns false,
 * null or the rows gathered so far.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.WalletInOut;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBWallet {
    /**
     * Log tag given to Utils.LoggingError together with each executed query text.
     */
    private static final String TAG = "DBWallet";

    // Doubles single quotes so free text can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // For example Bob's becomes Bob''s, which the database reads back as Bob's. A null value
        // stays null, and string concatenation then writes the four letters null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Both statements use the same id and run in order. If the first throws, the second never
     * runs. A true result means neither statement threw, not that any row existed.
     */
    public boolean delete(String idWallet) {
        String query = "DELETE FROM tbl_dompet  WHERE id_dompet= '" + escapeSql(idWallet) + "'";
        String queryDeleteDuplicateWallet = "DELETE FROM tbl_pemasukan  WHERE id_pemasukan= '" + escapeSql(idWallet) + "'";
        try {
            App.app().dbLocalHelper.executeQuery(query);
            App.app().dbLocalHelper.executeQuery(queryDeleteDuplicateWallet);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Searches the user's rows for param. tanggal_dompet is compared with LIKE without added
     * wildcards, so it matches only a whole equal date unless param itself holds % or _.
     * jumlah_dompet and keterangan match param anywhere through %param%. For example, param 500
     * also matches a description such as paid 1500, but a date only if it equals 500. The three
     * tests sit in one parenthesised group, so the username and pemasukan filters apply to each of
     * them.
     */
    public ArrayList<WalletInOut> find(String param) {
        ArrayList<WalletInOut> results = new ArrayList<>();
        try {
            // Loaded before the query and reused for every row; an exception here skips the query
            // and yields an empty list.
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            String query = "SELECT a.*, b.filename, b.full_path " +
                    "FROM tbl_dompet a " +
                    "LEFT JOIN tbl_image b " +
                    "ON a.id_dompet = b.id_data " +
                    "WHERE a.asal_dompet !='pemasukan' " +
                    "AND a.username  ='" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                    "and (a.tanggal_dompet like'" + escapeSql(param) + "' or a.jumlah_dompet like '%" + escapeSql(param) + "%' or a.keterangan like '%" + escapeSql(param) + "%')" +
                    "ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getWalletInOut : " + query);

            // A null result set is handled like an empty one, and the empty list is returned.
            if (resultSet != null) {
                while (resultSet.next()) {
                    WalletInOut walletInOut = new WalletInOut()
                            .setIdWallet(resultSet.getString("id_dompet"))
                            .setStatus(resultSet.getString("status"))
                            .setDate(resultSet.getString("tanggal_dompet"))
                            .setOriginBankAccount(resultSet.getString("asal_dompet"))
                            .setDestinationBankAccount(resultSet.getString("tujuan_dompet"))
                            .setAmount(resultSet.getLong("jumlah_dompet"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));

                    // Linear scan for the first account whose id equals getOrigin() ignoring case.
                    // With no match, the origin account is left unset. An account with a null id
                    // throws here, which ends the loop and returns the rows collected so far.
                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getOrigin())){
                            walletInOut.setOriginAccount(bankAccount);
                            break;
                        }
                    }

                    // A separate scan of the same list for getDestination(), so each row costs up
                    // to two full passes over the accounts.
                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getDestination())){
                            walletInOut.setDestinationAccount(bankAccount);
                            break;
                        }
                    }

                    results.add(walletInOut);

                }
            }
        } catch (Exception e) {
            // Any failure, including one partway through the rows, is only printed, so callers
            // cannot tell an error from a short or empty result.
            e.printStackTrace();
        }
        return results;
    }


    /**
     * Same mapping as find but without the text filter, newest tgl_input first. The LEFT JOIN
     * keeps wallets that have no image, giving them null filename and full_path. It repeats a
     * wallet once for each matching tbl_image row.
     */
    public ArrayList<WalletInOut> getAllData() {
        ArrayList<WalletInOut> results = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            String query = "SELECT a.*, b.filename, b.full_path " +
                    "FROM tbl_dompet a " +
                    "LEFT JOIN tbl_image b " +
                    "ON a.id_dompet = b.id_data " +
                    "WHERE a.asal_dompet !='pemasukan' " +
                    "AND a.username  ='" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                    "ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getWalletInOut : " + query);

            if (resultSet != null) {
                while (resultSet.next()) {
                    WalletInOut walletInOut = new WalletInOut()
                            .setIdWallet(resultSet.getString("id_dompet"))
                            .setStatus(resultSet.getString("status"))
                            .setDate(resultSet.getString("tanggal_dompet"))
                            .setOriginBankAccount(resultSet.getString("asal_dompet"))
                            .setDestinationBankAccount(resultSet.getString("tujuan_dompet"))
                            .setAmount(resultSet.getLong("jumlah_dompet"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getOrigin())){
                            walletInOut.setOriginAccount(bankAccount);
                            break;
                        }
                    }

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getDestination())){
                            walletInOut.setDestinationAccount(bankAccount);
                            break;
                        }
                    }

                    results.add(walletInOut);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * An empty accountId disables the account filter. A null one throws at length(), which is
     * caught and gives an empty list. BETWEEN includes both end dates and compares tanggal_dompet
     * as stored text, so it follows calendar order only when both sides use the same fixed-width
     * year-month-day form.
     */
    public ArrayList<WalletInOut> getAllDataCustom(String accountId, String startDate, String endDate) {
        ArrayList<WalletInOut> results = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            // Keeps rows where the account is on either side, e.g. accountId A1 keeps both a
            // transfer from A1 and one into A1. The clause is appended after the date range, so it
            // is ANDed with the other filters.
            String accountParam = accountId.length() > 0 ? " AND (a.asal_dompet ='" + escapeSql(accountId) + "' OR a.tujuan_dompet ='" + escapeSql(accountId) + "')" : "";
            // Sorted by date(tanggal_dompet) rather than by tgl_input as the other lists are, so
            // rows on the same day come back in no defined order.
            String query = "SELECT a.*, b.filename, b.full_path " +
                    " FROM tbl_dompet a " +
                    "LEFT JOIN tbl_image b " +
                    "ON a.id_dompet = b.id_data " +
                    "   WHERE a.username = '" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                    " AND a.asal_dompet !='pemasukan' " +
                    " AND (a.tanggal_dompet BETWEEN '" + escapeSql(startDate) + "' AND '" + escapeSql(endDate) + "') " + accountParam +

                    " order by date(a.tanggal_dompet) desc";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getListWalletInOut : " + query);

            if (resultSet != null) {
                while (resultSet.next()) {
                    WalletInOut walletInOut = new WalletInOut()
                            .setIdWallet(resultSet.getString("id_dompet"))
                            .setStatus(resultSet.getString("status"))
                            .setDate(resultSet.getString("tanggal_dompet"))
                            .setOriginBankAccount(resultSet.getString("asal_dompet"))
                            .setDestinationBankAccount(resultSet.getString("tujuan_dompet"))
                            .setAmount(resultSet.getLong("jumlah_dompet"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getOrigin())){
                            walletInOut.setOriginAccount(bankAccount);
                            break;
                        }
                    }

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getDestination())){
                            walletInOut.setDestinationAccount(bankAccount);
                            break;
                        }
                    }

                    results.add(walletInOut);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Same as getAllData but with an INNER JOIN. Only wallets having at least one tbl_image row
     * are returned, one entry per image.
     */
    public ArrayList<WalletInOut> getAllDataWithImages() {
        ArrayList<WalletInOut> results = new ArrayList<>();
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            String query = "SELECT a.*, b.filename, b.full_path " +
                    "FROM tbl_dompet a " +
                    "INNER JOIN tbl_image b " +
                    "ON a.id_dompet = b.id_data " +
                    "WHERE a.asal_dompet !='pemasukan' " +
                    "AND a.username  ='" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                    "ORDER BY a.tgl_input desc ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getWalletInOut : " + query);

            if (resultSet != null) {
                while (resultSet.next()) {
                    WalletInOut walletInOut = new WalletInOut()
                            .setIdWallet(resultSet.getString("id_dompet"))
                            .setStatus(resultSet.getString("status"))
                            .setDate(resultSet.getString("tanggal_dompet"))
                            .setOriginBankAccount(resultSet.getString("asal_dompet"))
                            .setDestinationBankAccount(resultSet.getString("tujuan_dompet"))
                            .setAmount(resultSet.getLong("jumlah_dompet"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getOrigin())){
                            walletInOut.setOriginAccount(bankAccount);
                            break;
                        }
                    }

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getDestination())){
                            walletInOut.setDestinationAccount(bankAccount);
                            break;
                        }
                    }

                    results.add(walletInOut);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }




    /**
     * Looks up by id alone, with no username or pemasukan filter. It maps only the first row even
     * when several images join to it. Null means no row, a null result set, or an exception.
     */
    public WalletInOut getByID(String idWallet) {
        try {
            ArrayList<BankAccount> bankAccounts = DBQuery.getAllBankAccounts();
            // b.* brings every tbl_image column, but the mapping below reads only filename and
            // full_path.
            String query = "SELECT a.*, b.* from tbl_dompet a " +
                    "LEFT JOIN tbl_image b " +
                    "ON a.id_dompet = b.id_data " +
                    "where a.id_dompet  ='" + escapeSql(idWallet) + "'";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            Utils.LoggingError(TAG, "getWalletInOut : " + query);


            if (resultSet != null) {
                // first() moves to the first row and returns false when the result is empty.
                if (resultSet.first()) {
                    WalletInOut walletInOut = new WalletInOut()
                            .setIdWallet(resultSet.getString("id_dompet"))
                            .setStatus(resultSet.getString("status"))
                            .setDate(resultSet.getString("tanggal_dompet"))
                            .setOriginBankAccount(resultSet.getString("asal_dompet"))
                            .setDestinationBankAccount(resultSet.getString("tujuan_dompet"))
                            .setAmount(resultSet.getLong("jumlah_dompet"))
                            .setDesc(resultSet.getString("keterangan"))
                            .setInputDate(resultSet.getLong("tgl_input"))
                            .setUsername(resultSet.getString("username"))
                            .setFileName(resultSet.getString("filename"))
                            .setFullPath(resultSet.getString("full_path"));

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getOrigin())){
                            walletInOut.setOriginAccount(bankAccount);
                            break;
                        }
                    }

                    for (BankAccount bankAccount:bankAccounts){
                        if (bankAccount.getIdBankAccount().equalsIgnoreCase(walletInOut.getDestination())){
                            walletInOut.setDestinationAccount(bankAccount);
                            break;
                        }
                    }


                    return walletInOut;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Nothing here catches, so any exception from executeQuery reaches the caller. The same param
     * object is returned unchanged. username is taken from param rather than App.USER_DATA.
     * jumlah_dompet is written unquoted as a number while tgl_input is quoted.
     */
    public WalletInOut insert(WalletInOut param) throws SQLException {
        String queryAddWallet = "INSERT INTO tbl_dompet(id_dompet, tanggal_dompet, jumlah_dompet,status,tgl_input,asal_dompet,username,keterangan,tujuan_dompet) " +
                "VALUES ('" + escapeSql(param.getIdWallet()) + "','" + escapeSql(param.getDate()) + "'," + param.getAmount() + ",'" + escapeSql(param.getStatus()) + "','" + param.getInputDate() + "','" + escapeSql(param.getOrigin()) + "','" + escapeSql(param.getUsername()) + "','" + escapeSql(param.getDesc()) + "','" + escapeSql(param.getDestination()) + "')";
        App.app().dbLocalHelper.executeQuery(queryAddWallet);
        Utils.LoggingError(TAG, "addWallet : " + queryAddWallet);
        return param;
    }

    /**
     * Rewrites every column except id_dompet and username for the row with param's id. True only
     * means the statement did not throw, so an id that matches no row still returns true.
     */
    public boolean update(WalletInOut param) {
        try {
            final String queryString = "update tbl_dompet " +
                    "set tanggal_dompet ='" + escapeSql(param.getDate()) + "' , jumlah_dompet = " + param.getAmount() + ", " +
                    "status = '" + escapeSql(param.getStatus()) + "', tgl_input = '" + param.getInputDate() + "', " +
                    "asal_dompet = '" + escapeSql(param.getOrigin()) + "', keterangan = '" + escapeSql(param.getDesc()) + "', " +
                    "tujuan_dompet =  '" + escapeSql(param.getDestination()) + "' where id_dompet ='" + escapeSql(param.getIdWallet()) + "'";
            App.app().dbLocalHelper.executeQuery(queryString);
            Utils.LoggingError(TAG, "updateWallet : " + queryString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
