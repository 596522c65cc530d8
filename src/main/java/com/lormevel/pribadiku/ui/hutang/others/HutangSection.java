/*
 * Groups HutangObjectHelper records under one tanggalHutang string and keeps a running sum of
 * their nominal amounts.
 */
package com.lormevel.pribadiku.ui.hutang.others;

import java.util.ArrayList;

public class HutangSection{

    private ArrayList<HutangObjectHelper> list = new ArrayList<>();
    private String tanggalHutang;
    private long totalHutang = 0;

    public HutangSection(String tanggalHutang) {
        this.tanggalHutang = tanggalHutang;
    }

    /**
     * The total grows only here, so records changed or removed later through the list from getList
     * leave totalHutang unchanged.
     */
    public void addList(HutangObjectHelper hutangObjectHelper){
        list.add(hutangObjectHelper);
        totalHutang += hutangObjectHelper.getNominal();
    }

    public ArrayList<HutangObjectHelper> getList() {
        return list;
    }

    public String getTanggalHutang() {
        return tanggalHutang;
    }

    public long getTotalHutang() {
        return totalHutang;
    }
}
