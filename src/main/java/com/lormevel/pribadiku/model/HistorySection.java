/*
 * Groups history rows under one month-and-year label, keeping them in the order they are added.
 */
package com.lormevel.pribadiku.model;

import java.util.ArrayList;

public class HistorySection {

    /**
     * getList returns this same list, so changes made through it show up in the section.
     */
    private ArrayList<HistoryData> list;
    private String monthYear;

    public HistorySection(String monthYear){
        this.list = new ArrayList<>();
        this.monthYear = monthYear;
    }

    public void addList(HistoryData item){
        this.list.add(item);
    }

    public ArrayList<HistoryData> getList() {
        return list;
    }

    public String getMonthYear() {
        return monthYear;
    }
}
