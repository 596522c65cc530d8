/*
 * Plain data holder for one debt record: string ids linking it to a debt and a person, a type, a
 * title and a note, a whole-number amount, the debt and repayment dates kept as strings, and an
 * input time kept as a long. Setters store values as given, with no checks or parsing.
 */
package com.lormevel.pribadiku.ui.activity.hutang.others;

public class HutangObjectHelper
{
    /**
     * nominal is the value HutangSection.addList adds to its running total; tanggalInput is a
     * number, unlike the two string dates below.
     */
    private long nominal, tanggalInput;
    private int idData;
    /**
     * Fields left unset stay null, and the numeric fields stay 0, so readers must allow for
     * missing values.
     */
    private String idHutang, idPerson, jenisHutang, judul, keterangan,
            tanggalHutang, tanggalPelunasan;

    public int getIdData()
    {
        return idData;
    }

    public String getIdHutang()
    {
        return idHutang;
    }

    public String getIdPerson()
    {
        return idPerson;
    }

    public String getJenisHutang()
    {
        return jenisHutang;
    }

    public String getJudul()
    {
        return judul;
    }

    public String getKeterangan()
    {
        return keterangan;
    }

    public long getNominal()
    {
        return nominal;
    }

    public String getTanggalHutang()
    {
        return tanggalHutang;
    }

    public long getTanggalInput()
    {
        return tanggalInput;
    }

    public String getTanggalPelunasan()
    {
        return tanggalPelunasan;
    }

    public void setIdData(int id_data)
    {
        this.idData = id_data;
    }

    public void setIdHutang(String id_hutang)
    {
        this.idHutang = id_hutang;
    }

    public void setIdPerson(String id_person)
    {
        this.idPerson = id_person;
    }

    public void setJenisHutang(String jenis_hutang)
    {
        this.jenisHutang = jenis_hutang;
    }

    public void setJudul(String judul)
    {
        this.judul = judul;
    }

    public void setKeterangan(String keterangan)
    {
        this.keterangan = keterangan;
    }

    public void setNominal(long nominal)
    {
        this.nominal = nominal;
    }

    public void setTanggalHutang(String tanggal_hutang)
    {
        this.tanggalHutang = tanggal_hutang;
    }

    public void setTanggalInput(long tanggal_input)
    {
        this.tanggalInput = tanggal_input;
    }

    public void setTanggalPelunasan(String tanggal_pelunasan)
    {
        this.tanggalPelunasan = tanggal_pelunasan;
    }
}
