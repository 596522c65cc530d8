/*
 * Describes one account, either a cash wallet, a main bank account or a user-added one, with the
 * owner's username, numbers, name and a balance held as a plain long. The two static factories
 * build the reserved cash and main accounts from the logged-in user in App.USER_DATA and read
 * their balances from Helper, so App.USER_DATA must be set before either is called. isDefaultId
 * tells these reserved accounts apart from added ones, whose ids come from createNewBankID. Every
 * setter returns the same instance, so an account is built as one chain of calls.
 */
package com.lormevel.pribadiku.model;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;

import java.io.Serializable;

public class BankAccount implements Serializable {

    /**
     * Reserved id for the cash account; it is used both as idData and as idBankAccount, and
     * Income.CASH shares the same value.
     */
    public static final String STATIC_CASH = "tunai";
    /**
     * Reserved id for the main account, used the same way as STATIC_CASH and passed to Helper when
     * that account's balance is read.
     */
    public static final String STATIC_MAIN_ACCOUNT = "rekening_utama";

    private String accountNumber, desc, idBankAccount, idData, name, numberATM, ownerName;
    private long timeAdded, totalBalance;
    private String username;

    /**
     * Both account numbers are set to the same fixed digits and desc to an empty string, while
     * timeAdded stays 0 because it is never set here.
     */
    public static BankAccount addCashAccount() {
        return new BankAccount()
                .setIdData(STATIC_CASH)
                .setIdBankAccount(STATIC_CASH)
                .setUsername(App.USER_DATA.getUsername())
                .setAccountNumber("1234567890")
                .setOwnerName(App.USER_DATA.getFullName())
                .setNumberATM("1234567890")
                .setDesc("")
                .setName("Dompet")
                .setTotalBalance(Helper.getJmlDompet());
    }

    /**
     * Built like addCashAccount, but its balance is looked up by passing this account's own
     * reserved id to Helper.
     */
    public static BankAccount addMainBankAccount() {
        return new BankAccount()
                .setIdData(STATIC_MAIN_ACCOUNT)
                .setIdBankAccount(STATIC_MAIN_ACCOUNT)
                .setUsername(App.USER_DATA.getUsername())
                .setAccountNumber("1234567890")
                .setOwnerName(App.USER_DATA.getFullName())
                .setNumberATM("1234567890")
                .setDesc("")
                .setName("Rekening Utama")
                .setTotalBalance(Helper.getJumlahRekening(STATIC_MAIN_ACCOUNT));
    }

    /**
     * Joins the prefix, the account and the millis with underscores, so account "bca" with millis
     * 1000 gives "rek_bca_1000". Nothing checks the result for uniqueness.
     */
    public static String createNewBankID(String account, long millis) {
        return "rek_" + account + "_" + millis;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDesc() {
        return desc;
    }

    public String getIdBankAccount() {
        return idBankAccount;
    }

    public String getIdData() {
        return idData;
    }

    public String getName() {
        return name;
    }

    public String getNumberATM() {
        return numberATM;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public long getTimeAdded() {
        return timeAdded;
    }

    public long getTotalBalance() {
        return totalBalance;
    }

    /**
     * The balance is first turned into its decimal string, so 25000 reaches CurrencyHelper as
     * "25000"; any formatting comes from that helper.
     */
    public String getTotalBalanceAsRupiah() {
        return CurrencyHelper.convertToRupiah(String.valueOf(totalBalance));
    }

    public String getUsername() {
        return username;
    }

    /**
     * A null id also counts as default. The match ignores case, so "TUNAI" and "Rekening_Utama"
     * return true, while an id from createNewBankID such as "rek_bca_1000" returns false.
     */
    public boolean isDefaultId() {
        return idBankAccount == null || idBankAccount.equalsIgnoreCase(STATIC_CASH) || idBankAccount.equalsIgnoreCase(STATIC_MAIN_ACCOUNT);
    }

    /**
     * Returns this so that calls chain, as the two factories above do.
     */
    public BankAccount setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }

    public BankAccount setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public BankAccount setIdBankAccount(String idBankAccount) {
        this.idBankAccount = idBankAccount;
        return this;
    }

    public BankAccount setIdData(String idData) {
        this.idData = idData;
        return this;
    }

    public BankAccount setName(String name) {
        this.name = name;
        return this;
    }

    public BankAccount setNumberATM(String numberATM) {
        this.numberATM = numberATM;
        return this;
    }

    public BankAccount setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    public BankAccount setTimeAdded(long timeAdded) {
        this.timeAdded = timeAdded;
        return this;
    }

    public BankAccount setTotalBalance(long totalBalance) {
        this.totalBalance = totalBalance;
        return this;
    }

    public BankAccount setUsername(String username) {
        this.username = username;
        return this;
    }
}
