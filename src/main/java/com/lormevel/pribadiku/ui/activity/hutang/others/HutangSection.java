/*
 * Groups debt records under one date label and keeps a running sum of their nominal amounts.
 */
package com.lormevel.pribadiku.ui.activity.hutang.others;

import java.util.ArrayList;

public class HutangSection
{
    private String tanggalHutang;
    private ArrayList<HutangObjectHelper> list = new ArrayList<>();
    private long totalHutang = 0;

    public HutangSection(String tanggal)
    {
        this.tanggalHutang = tanggal;
    }

    public void addList(HutangObjectHelper objectHelper)
    {
        this.list.add(objectHelper);
        // The total is updated only here; records added straight into the list returned by getList
        // do not change it.
        totalHutang = totalHutang + objectHelper.getNominal();
    }

    public ArrayList<HutangObjectHelper> getList()
    {
        return list;
    }

    public String getTanggalHutang()
    {
        return tanggalHutang;
    }

    public long getTotalHutang()
    {
        return totalHutang;
    }
}
