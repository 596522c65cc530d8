package com.lormevel.pribadiku.model;

import java.io.Serializable;

/**
 * Describes one income record: amount, title, dates, origin, the type of payment, the owning
 * account and an attached file. The constructor gives the amount, dates, title, origin and type
 * defaults, while ids, account, desc, file fields and username stay null until set. Setters return
 * the same object for chaining, and buildIdIncome forms ids from an id and a username.
 */
public class Income implements Serializable {

    /**
     * An alias of the cash account's reserved id, so a cash income's type has the same value as
     * that account's id.
     */
    public static final String CASH = BankAccount.STATIC_CASH;
    public static final String TRANSFER = "transfer";
    /**
     * The linked account object and idBankAccount are set separately, and neither setter updates
     * the other.
     */
    private BankAccount bankAccount;
    private String idIncome, desc, fileName, fullPath, idBankAccount, username,
            date, originIncome, title, type;
    private long amount, inputDate;


    /**
     * Amount and inputDate start at 0, title, date and origin start empty rather than null, and
     * type starts as cash.
     */
    public Income() {
        this.amount = 0L;
        this.title = "";
        this.date = "";
        this.inputDate = 0L;
        this.originIncome = "";
        this.type = CASH;
    }

    public Income setIdIncome(String idIncome) {
        this.idIncome = idIncome;
        return this;
    }

    /**
     * Only builds an id and sets nothing. Example: id "42" for "user1" gives
     * "user1_pemasukan_42".
     */
    public static String buildIdIncome(String id, String username) {
        return username + "_pemasukan_" + id;
    }


    /**
     * HistoryData turns this long into the string it stores as its own amount.
     */
    public long getAmount() {
        return amount;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getIdBankAccount() {
        return idBankAccount;
    }

    public String getIdIncome() {
        return idIncome;
    }

    public long getInputDate() {
        return inputDate;
    }

    public String getOriginIncome() {
        return originIncome;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public Income setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public Income setBankAccount(BankAccount bankAccount) {
        this.bankAccount = bankAccount;
        return this;
    }

    public Income setDate(String date) {
        this.date = date;
        return this;
    }

    public Income setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public Income setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Income setFullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public Income setIdBankAccount(String idBankAccount) {
        this.idBankAccount = idBankAccount;
        return this;
    }

    public Income setInputDate(long inputDate) {
        this.inputDate = inputDate;
        return this;
    }

    public Income setOriginIncome(String originIncome) {
        this.originIncome = originIncome;
        return this;
    }

    public Income setTitle(String title) {
        this.title = title;
        return this;
    }

    public Income setType(String type) {
        this.type = type;
        return this;
    }

    public Income setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    public String toString() {
        return "Income{" +
                "idIncome='" + idIncome + '\'' +
                ", idBankAccount='" + idBankAccount + '\'' +
                ", amount=" + amount +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", inputDate=" + inputDate +
                ", originIncome='" + originIncome + '\'' +
                ", type='" + type + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", desc='" + desc + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
