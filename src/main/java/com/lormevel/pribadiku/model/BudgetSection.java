/*
 * Groups budget plans under one month-and-year label and keeps a running sum of their totalBudget
 * values as the plans are added.
 */
package com.lormevel.pribadiku.model;

import java.util.ArrayList;

public class BudgetSection {

    private ArrayList<BudgetPlanData> list;
    private String monthYear;
    /**
     * Public and writable from outside, so the sum holds only while every change goes through
     * addList.
     */
    public int total;

    public BudgetSection(String monthYear){
        this.list = new ArrayList<>();
        total = 0;
        this.monthYear = monthYear;
    }

    public void addList(BudgetPlanData item){
        this.list.add(item);
        // Only adding changes the sum. Items put straight into the list from getList are not
        // counted, and nothing ever lowers it.
        total += item.getTotalBudget();
    }

    public ArrayList<BudgetPlanData> getList() {
        return list;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public int getTotal() {
        return total;
    }
}
