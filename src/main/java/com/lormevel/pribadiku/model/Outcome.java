/*
 * Describes one expense record: amount, title, need, date, payment type, the owning account, an
 * attached file and the owner's username. Unlike Income, the constructor sets no defaults, so
 * every string is null and every number 0 until set through the chaining setters. buildDefaultId
 * builds an id from the input time and the username, and HistoryData reads these fields to form a
 * history row.
 */
package com.lormevel.pribadiku.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Outcome implements Serializable {

    /**
     * The account object and idBankAccount below are stored separately, and neither setter keeps
     * them in step.
     */
    private BankAccount bankAccount;
    private String idOutcome, idBankAccount, title, need, date, paymentType, desc,
            fileName, fullPath, username;
    /**
     * inputTime is copied into HistoryData's inputDate when a history row is built from this
     * expense.
     */
    private long amount, inputTime;

    public Outcome() {
    }

    /**
     * Builds an id from the given values only. Input time 1000 for "user1" gives
     * "user1_pengeluaran_1000", so two expenses by one user at the same millisecond get the same
     * id.
     */
    public static String buildDefaultId(long inputTime, String username){
        return username + "_pengeluaran_" + inputTime;
    }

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

    public String getIdOutcome() {
        return idOutcome;
    }

    public long getInputTime() {
        return inputTime;
    }

    public String getNeed() {
        return need;
    }

    /**
     * Copied into HistoryData's type field when a history row is built.
     */
    public String getPaymentType() {
        return paymentType;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public Outcome setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public Outcome setBankAccount(BankAccount bankAccount) {
        this.bankAccount = bankAccount;
        return this;
    }

    public Outcome setDate(String date) {
        this.date = date;
        return this;
    }

    public Outcome setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public Outcome setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Outcome setFullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public Outcome setIdBankAccount(String idBankAccount) {
        this.idBankAccount = idBankAccount;
        return this;
    }

    public Outcome setIdOutcome(String idOutcome) {
        this.idOutcome = idOutcome;
        return this;
    }

    public Outcome setInputTime(long inputTime) {
        this.inputTime = inputTime;
        return this;
    }

    public Outcome setNeed(String need) {
        this.need = need;
        return this;
    }

    public Outcome setPaymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public Outcome setTitle(String title) {
        this.title = title;
        return this;
    }

    public Outcome setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override @NonNull
    public String toString() {
        return "Outcome{" +
                "idOutcome='" + idOutcome + '\'' +
                ", idBankAccount='" + idBankAccount + '\'' +
                ", title='" + title + '\'' +
                ", need='" + need + '\'' +
                ", amount=" + amount +
                ", date='" + date + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", desc='" + desc + '\'' +
                ", inputTime=" + inputTime +
                ", username='" + username + '\'' +
                '}';
    }
}
