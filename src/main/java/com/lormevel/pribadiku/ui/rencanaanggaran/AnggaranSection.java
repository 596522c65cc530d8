/*
 * Collects the budget rows that share one tanggalAnggaran and keeps a running sum of their planned
 * amounts for the section header.
 */
package com.lormevel.pribadiku.ui.rencanaanggaran;

import java.util.ArrayList;

public class AnggaranSection {
    private ArrayList<AnggaranObjectHelper> list = new ArrayList<>();
    public int total = 0;
    private String bulanTahun;

    public AnggaranSection(String bulanTahun) {
        this.bulanTahun = bulanTahun;
    }

    public void addList(AnggaranObjectHelper anggaranObjectHelper){
        list.add(anggaranObjectHelper);
        // The compound += narrows each long amount into the int total, and the total is only ever
        // added to.
        total+=anggaranObjectHelper.getJumlahAnggaran();
    }

    public String getBulanTahun() {
        return bulanTahun;
    }

    public ArrayList<AnggaranObjectHelper> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
