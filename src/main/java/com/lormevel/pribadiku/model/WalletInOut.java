/*
 * Holds one money movement (amount, date text, description, owner, status, and where it came from
 * and went to) and classifies it from the origin and destination strings. It is built either empty
 * and filled through chained setters, each returning this, or from an Income record. The three
 * is... predicates and getStatusName read only origin, destination and status, each compared
 * case-insensitively with the constants below. A record built from an Income therefore answers
 * false to every predicate.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class WalletInOut implements Serializable {
    public static final String TYPE_INCOME = "pemasukan"; // bank account origin or dest usually have this value
    public static final String STATUS_CASH = "tunai"; // Examples : for withdraw or tarik tunai
    public static final String STATUS_BALANCE = "saldo"; // Examples :  transfer baik ke rekening sendiri maupun ke orang lain, isi saldo/setor tunai
    private long amount;
    /**
     * origin and destination are plain strings holding either a bank account id or one of the
     * marker constants above. The classification methods below depend only on these two fields.
     */
    private String date, desc, username, destination, origin;
    /**
     * Kept apart from the origin and destination strings; setting one pair never updates the
     * other.
     */
    private BankAccount originAccount, destinationAccount;
    private String status; // tunai, and saldo
    private String fileName;
    private long inputDate;
    private String fullPath;
    private String idWallet;

    public WalletInOut() {
    }

    public WalletInOut(Income income) {
        // Any Income type other than "tunai" in any letter case maps to the balance status.
        String _status = income.getType().equalsIgnoreCase(STATUS_CASH) ?
                STATUS_CASH : STATUS_BALANCE;
        // Origin is fixed to the income marker and destination to the income's bank account id.
        // This makes isCashWithdraw and isTransferToAnotherBankAccount return false, and
        // isSaveCashToBankAccount too, since the origin is not "tunai".
        this.setIdWallet(income.getIdIncome())
                .setAmount(income.getAmount())
                .setStatus(_status)
                .setDate(income.getDate())
                .setUsername(income.getUsername())
                .setDesc(income.getDesc())
                .setOriginBankAccount(TYPE_INCOME)
                .setInputDate(income.getInputDate())
                .setDestinationBankAccount(income.getIdBankAccount());
    }

    public long getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getDestination() {
        return destination;
    }

    public BankAccount getDestinationAccount() {
        return destinationAccount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getIdWallet() {
        return idWallet;
    }

    public long getInputDate() {
        return inputDate;
    }

    public String getOrigin() {
        return origin;
    }

    public BankAccount getOriginAccount() {
        return originAccount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The label is chosen by status first, then by origin for balance records; null or unknown
     * values give an empty string. Example: status "SALDO" with origin "Tunai" gives "Setor
     * Tunai", while the same status with origin "pemasukan" falls through to "Transfer Antar
     * Rekening".
     */
    public String getStatusName() {
        if (status == null)
            return "";
        else if (status.equalsIgnoreCase(STATUS_CASH))
            return "Tarik Tunai";
        else if (status.equalsIgnoreCase(STATUS_BALANCE)) {
            if (origin == null) return "";

            if (origin.equalsIgnoreCase(STATUS_CASH))
                return "Setor Tunai";
            return "Transfer Antar Rekening";
        }
        return "";
    }

    public String getUsername() {
        return username;
    }

    /**
     * True only when money goes to cash from a source other than the income marker, e.g. origin
     * "acc1" and destination "tunai". The destination test rules out the other two predicates, so
     * at most one of the three is true.
     */
    public boolean isCashWithdraw() {
        if (destination != null && origin != null &&
                destination.equalsIgnoreCase(STATUS_CASH)
                && !origin.equalsIgnoreCase(TYPE_INCOME))
            return true;

        return false;
    }

    public boolean isSaveCashToBankAccount() {
        return destination != null && origin != null &&
                !destination.equalsIgnoreCase(STATUS_CASH)
                && origin.equalsIgnoreCase(STATUS_CASH);
    }

    /**
     * Requires neither end to be cash and the origin not to be the income marker; a null on either
     * side gives false.
     */
    public boolean isTransferToAnotherBankAccount() {
        return destination != null && origin != null &&
                !destination.equalsIgnoreCase(STATUS_CASH)
                && !origin.equalsIgnoreCase(STATUS_CASH)
                && !origin.equalsIgnoreCase(TYPE_INCOME);
    }

    public WalletInOut setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public WalletInOut setDate(String date) {
        this.date = date;
        return this;
    }

    public WalletInOut setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public WalletInOut setDestinationAccount(BankAccount destinationAccount) {
        this.destinationAccount = destinationAccount;
        return this;
    }

    /**
     * Sets the destination string, not destinationAccount.
     */
    public WalletInOut setDestinationBankAccount(String destination) {
        this.destination = destination;
        return this;
    }

    public WalletInOut setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public WalletInOut setFullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public WalletInOut setIdWallet(String idWallet) {
        this.idWallet = idWallet;
        return this;
    }

    public WalletInOut setInputDate(long inputDate) {
        this.inputDate = inputDate;
        return this;
    }

    public WalletInOut setOriginAccount(BankAccount originAccount) {
        this.originAccount = originAccount;
        return this;
    }

    public WalletInOut setOriginBankAccount(String origin) {
        this.origin = origin;
        return this;
    }

    public WalletInOut setStatus(String status) {
        this.status = status;
        return this;
    }

    public WalletInOut setUsername(String username) {
        this.username = username;
        return this;
    }
}
