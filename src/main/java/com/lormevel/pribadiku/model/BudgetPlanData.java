/*
 * Holds one budget plan entry: a category, the budget date as text, a description, ids, the
 * owner's username and several long totals. Fields are read through getters and set through
 * setters that return the same object, so a plan can be filled in one chained expression. toString
 * prints every field, which helps when logging.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class BudgetPlanData implements Serializable {

    /**
     * dateBudget is kept as text, while dateInput below is a long; the two are never converted
     * into each other here.
     */
    private String category, dateBudget,desc,idBudget, username;
    /**
     * The int id is separate from the String idBudget, and each has its own setter.
     */
    private int id;
    /**
     * The budget totals are long, but BudgetSection adds totalBudget into an int field, so values
     * there are narrowed by its compound assignment.
     */
    private long totalOutcome, totalBudget, dateInput, totalData;

    public String getCategory() {
        return category;
    }

    public String getDateBudget() {
        return dateBudget;
    }

    public long getDateInput() {
        return dateInput;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getIdBudget() {
        return idBudget;
    }

    public long getTotalBudget() {
        return totalBudget;
    }

    public long getTotalData() {
        return totalData;
    }

    public long getTotalOutcome() {
        return totalOutcome;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Every setter stores the value unchanged, with no checks for null or range, and returns this
     * for chaining.
     */
    public BudgetPlanData setCategory(String category) {
        this.category = category;
        return this;
    }

    public BudgetPlanData setDateBudget(String dateBudget) {
        this.dateBudget = dateBudget;
        return this;
    }

    public BudgetPlanData setDateInput(long dateInput) {
        this.dateInput = dateInput;
        return this;
    }

    public BudgetPlanData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public BudgetPlanData setId(int id) {
        this.id = id;
        return this;
    }

    public BudgetPlanData setIdBudget(String idBudget) {
        this.idBudget = idBudget;
        return this;
    }

    public BudgetPlanData setTotalBudget(long totalBudget) {
        this.totalBudget = totalBudget;
        return this;
    }

    public BudgetPlanData setTotalData(long totalData) {
        this.totalData = totalData;
        return this;
    }

    public BudgetPlanData setTotalOutcome(long totalOutcome) {
        this.totalOutcome = totalOutcome;
        return this;
    }

    public BudgetPlanData setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    public String toString() {
        return "BudgetPlanData{" +
                "id=" + id +
                ", category='" + category + '\'' +
                ", totalOutcome=" + totalOutcome +
                ", totalBudget=" + totalBudget +
                ", dateBudget='" + dateBudget + '\'' +
                ", dateInput=" + dateInput +
                ", desc='" + desc + '\'' +
                ", totalData=" + totalData +
                ", idBudget='" + idBudget + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
