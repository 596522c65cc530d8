/*
 * Reads and writes bank accounts in tbl_rekening through prepared statements from App's local
 * database helper. Reads are limited to the current user and come back as lists headed by fixed
 * entries: a main bank account always, plus a cash account from getAllData. Each account's balance
 * is filled in per row through Helper.getJumlahRekening. Writes throw SQLException to the caller,
 * while the read path catches every exception and returns whatever it has built so far.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBBankAccount {

    private final static String TAG = "DBBankAccount";

    /**
     * The order is the cash entry, then the main bank entry, then the user's stored accounts.
     */
    public ArrayList<BankAccount> getAllData() {
        ArrayList<BankAccount> itemBank = new ArrayList<>();
        itemBank.add(BankAccount.addCashAccount());
        itemBank.addAll(getAllDataWithoutCash());
        return itemBank;
    }

    /**
     * The main bank entry is added before the query. If the query throws, for example when
     * USER_DATA is null, the list holds only that entry, or the rows read before the failure.
     */
    public ArrayList<BankAccount> getAllDataWithoutCash() {
        ArrayList<BankAccount> itemBank = new ArrayList<>();
        try {

            itemBank.add(BankAccount.addMainBankAccount());
            String query = "Select * from tbl_rekening where username = ?";
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
            statement.setString(1, App.USER_DATA.getUsername());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet != null) {
                while (resultSet.next()) {

                    final BankAccount data = new BankAccount();
                    data.setIdBankAccount(resultSet.getString("id_rekening"));
                    // Both ids are set from id_rekening, so the account id and the data id are
                    // always equal.
                    data.setIdData(resultSet.getString("id_rekening"));

                    data.setName(resultSet.getString("nama_bank"));
                    data.setOwnerName(resultSet.getString("nama_pemilik"));
                    data.setAccountNumber(resultSet.getString("no_rekening"));
                    data.setNumberATM(resultSet.getString("no_atm"));
                    data.setDesc(resultSet.getString("keterangan_rekening"));
                    data.setTimeAdded(resultSet.getLong("time_added"));
                    data.setUsername(resultSet.getString("username"));
                    // The balance comes from a separate Helper.getJumlahRekening call for each
                    // account id, so the number of lookups grows with the number of accounts.
                    data.setTotalBalance(Helper.getJumlahRekening(data.getIdBankAccount()));
                    itemBank.add(data);
                }
                resultSet.close();
            }
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemBank;
    }

    /**
     * Returns the same object it was given. The username is taken from data and not from
     * USER_DATA, and time_added is bound as the decimal text of the long.
     */
    public BankAccount insert(BankAccount data) throws SQLException {
        String query = "INSERT INTO  tbl_rekening (id_rekening,nama_bank,no_rekening,nama_pemilik,no_atm,keterangan_rekening,time_added,username) VALUES(?,?,?,?,?,?,?,?)";

        PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
        statement.setString(1, data.getIdBankAccount());
        statement.setString(2, data.getName());
        statement.setString(3, data.getAccountNumber());
        statement.setString(4, data.getOwnerName());
        statement.setString(5, data.getNumberATM());
        statement.setString(6, data.getDesc());
        statement.setString(7, String.valueOf(data.getTimeAdded()));
        statement.setString(8, data.getUsername());
        statement.execute();
        statement.close();
        Utils.LoggingError(TAG, "addBankAccount : " + query);
        return data;
    }

    /**
     * Changes only the five descriptive columns of the row with this id; time_added and username
     * stay as they were. If no id matches, nothing changes and no error is raised.
     */
    public BankAccount update(BankAccount data) throws SQLException {
        String query = "UPDATE tbl_rekening "
                + " SET nama_bank = ?, "
                + "no_rekening = ?, "
                + "nama_pemilik = ?, "
                + "no_atm = ?, "
                + "keterangan_rekening = ? "
                + " WHERE id_rekening = ?";
        PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
        statement.setString(1, data.getName());
        statement.setString(2, data.getAccountNumber());
        statement.setString(3, data.getOwnerName());
        statement.setString(4, data.getNumberATM());
        statement.setString(5, data.getDesc());
        statement.setString(6, data.getIdBankAccount());
        statement.execute();
        statement.close();
        return data;
    }

    /**
     * Matches on id_rekening alone, with no username filter.
     */
    public void delete(BankAccount data) throws SQLException {
        String query = "DELETE FROM tbl_rekening WHERE id_rekening = ?";
        PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
        statement.setString(1, data.getIdBankAccount());
        statement.execute();
        statement.close();
    }

}
