/*
 * Merges income, outcome and transfer records into one history row so they can be listed together.
 * Each of the three constructors keeps the source object, sets the category constant and copies
 * that source's fields into shared ones: amount as a string, the source or need into originOrNeed,
 * and the payment or status kind into type. getCategoryName maps the category back to a label. The
 * no-argument constructor leaves all fields null or 0 for callers that fill them through the
 * chaining setters.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class HistoryData implements Serializable {

    /**
     * getCategoryName compares against these three values, and each typed constructor sets exactly
     * one of them.
     */
    public static int CATEGORY_INCOME = 1, CATEGORY_OUTCOME = 2, CATEGORY_MUTATION = 3;


    /**
     * amount is stored as text; the typed constructors fill it with String.valueOf, so an amount
     * of 15000 becomes "15000".
     */
    private String amount, date, desc, idBankAccount, idHistory, imageFileName, imageFullPath,
            originOrNeed, title, type, username;
    private int category;
    private long inputDate;

    /**
     * Each typed constructor sets only one of these three, so the other two stay null; the getters
     * show which kind of record a row came from.
     */
    private Outcome outcome;
    private Income income;
    private WalletInOut walletInOut;

    /**
     * Any value other than the three categories, including 0 from the no-argument constructor,
     * returns an empty string. For example, 2 gives "pengeluaran".
     */
    public static String getCategoryName(int category) {
        if (category == CATEGORY_INCOME)
            return "pemasukan";
        else if (category == CATEGORY_OUTCOME)
            return "pengeluaran";
        else if (category == CATEGORY_MUTATION)
            return "mutasi";
        return "";
    }

    /**
     * The income's origin goes into originOrNeed and its type into type.
     */
    public HistoryData(Income income) {
        setIncomeData(income);
        setIdHistory(income.getIdIncome())
                .setCategory(CATEGORY_INCOME)
                .setTitle(income.getTitle())
                .setDate(income.getDate())
                .setOriginOrNeed(income.getOriginIncome())
                .setAmount(String.valueOf(income.getAmount()))
                .setType(income.getType())
                .setIdBankAccount(income.getIdBankAccount())
                .setDesc(income.getDesc())
                .setInputDate(income.getInputDate())
                .setImageFileName(income.getFileName())
                .setImageFullPath(income.getFullPath())
                .setUsername(income.getUsername());
    }

    /**
     * The outcome's need goes into originOrNeed, paymentType into type and inputTime into
     * inputDate.
     */
    public HistoryData(Outcome outcome) {
        setOutcomeData(outcome);
        setIdHistory(outcome.getIdOutcome())
                .setCategory(CATEGORY_OUTCOME)
                .setTitle( outcome.getTitle())
                .setDate(outcome.getDate())
                .setOriginOrNeed(outcome.getNeed())
                .setAmount(String.valueOf(outcome.getAmount()))
                .setType(outcome.getPaymentType())
                .setIdBankAccount(outcome.getIdBankAccount())
                .setDesc(outcome.getDesc())
                .setInputDate(outcome.getInputTime())
                .setImageFileName(outcome.getFileName())
                .setImageFullPath(outcome.getFullPath())
                .setUsername(outcome.getUsername());
    }

    /**
     * No idBankAccount is set for a transfer; its status name becomes the title and the status
     * becomes the type.
     */
    public HistoryData(WalletInOut wallet) {
        setWalletData(wallet);
        setIdHistory(wallet.getIdWallet())
                .setCategory(CATEGORY_MUTATION)
                .setDate(wallet.getDate())
                .setTitle(wallet.getStatusName())
                .setAmount(String.valueOf(wallet.getAmount()))
                .setType(wallet.getStatus())
                .setDesc(wallet.getDesc())
                .setInputDate(wallet.getInputDate())
                .setImageFileName(wallet.getFileName())
                .setImageFullPath(wallet.getFullPath())
                .setUsername(wallet.getUsername());

        // Both getOrigin and getDestination must be non-null here, since replace runs before any
        // check for an attached account.
        String origin = wallet.getOrigin().replace("_", " "),
        destination = wallet.getDestination().replace("_", " ");
        // An attached account's name takes priority over the raw id text. With origin
        // "rekening_utama", no origin account and a destination account named "Dompet", the result
        // is "rekening utama -> Dompet".
        origin = wallet.getOriginAccount() != null ? wallet.getOriginAccount().getName(): origin;
        destination = wallet.getDestinationAccount() != null ? wallet.getDestinationAccount().getName() : destination;

        setOriginOrNeed(  origin + " -> " +  destination);
    }

    /**
     * Leaves every field null or 0, so getCategoryName on this row returns an empty string until
     * setCategory is called.
     */
    public HistoryData() {
    }

    public String getAmount() {
        return amount;
    }

    public int getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getIdBankAccount() {
        return idBankAccount;
    }

    public String getIdHistory() {
        return idHistory;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImageFullPath() {
        return imageFullPath;
    }

    public Income getIncome() {
        return income;
    }

    public long getInputDate() {
        return inputDate;
    }

    public String getOriginOrNeed() {
        return originOrNeed;
    }

    public Outcome getOutcome() {
        return outcome;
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

    /**
     * Returns the transfer record, which is non-null only for rows built from a WalletInOut.
     */
    public WalletInOut getWallet() {
        return walletInOut;
    }

    public HistoryData setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public HistoryData setCategory(int category) {
        this.category = category;
        return this;
    }

    public HistoryData setDate(String date) {
        this.date = date;
        return this;
    }

    public HistoryData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public HistoryData setIdBankAccount(String idBankAccount) {
        this.idBankAccount = idBankAccount;
        return this;
    }

    public HistoryData setIdHistory(String idHistory) {
        this.idHistory = idHistory;
        return this;
    }

    public HistoryData setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
        return this;
    }

    public HistoryData setImageFullPath(String imageFullPath) {
        this.imageFullPath = imageFullPath;
        return this;
    }

    public HistoryData setIncomeData(Income incomeData) {
        this.income = incomeData;
        return this;
    }

    public HistoryData setInputDate(long inputDate) {
        this.inputDate = inputDate;
        return this;
    }

    public HistoryData setOriginOrNeed(String originOrNeed) {
        this.originOrNeed = originOrNeed;
        return this;
    }

    public HistoryData setOutcomeData(Outcome outcomeData) {
        this.outcome = outcomeData;
        return this;
    }

    public HistoryData setTitle(String title) {
        this.title = title;
        return this;
    }

    public HistoryData setType(String type) {
        this.type = type;
        return this;
    }

    public HistoryData setUsername(String username) {
        this.username = username;
        return this;
    }

    public HistoryData setWalletData(WalletInOut wallet) {
        this.walletInOut = wallet;
        return this;
    }
}
