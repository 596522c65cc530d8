/*
 * Holds one grouping key and the rows under it; ListRiwayatSectionAdapter creates each with a
 * first row and shows getList through a nested adapter.
 */
package com.lormevel.pribadiku.ui.riwayat;

import java.util.ArrayList;

class RiwayatSection {

    private String bulanTahun;
    /**
     * Returned by reference, so the nested adapter reads this same list.
     */
    private ArrayList<RiwayatObjectHelper> list = new ArrayList<>();

    public RiwayatSection(String bulanTahun){
        this.bulanTahun = bulanTahun;
    }

    void addItem(RiwayatObjectHelper helper){
        list.add(helper);
    }

    String getBulanTahun() {
        return bulanTahun;
    }

    public ArrayList<RiwayatObjectHelper> getList() {
        return list;
    }
}
