/*
 * Holds one debt record as plain fields with getters and setters and no checks, so each field
 * reads as 0 or null until its setter is called. The record has an int idData, string ids for the
 * record and its person, a type, a title, notes, two dates kept as strings, and an amount and an
 * input time kept as longs. HutangSection sums the amount as records are added.
 */
package com.lormevel.pribadiku.ui.hutang.others;

public class HutangObjectHelper {

    private int idData;
    private String idHutang, idPerson, jenisHutang, judul, keterangan ;
    /**
     * nominal and tanggalInput are longs, while the two dates on the next line are kept as strings
     * and are never parsed or checked here.
     */
    private long nominal, tanggalInput;
    private String tanggalHutang, tanggalPelunasan;

    public int getIdData() {
        return idData;
    }

    public String getIdHutang() {
        return idHutang;
    }

    public String getIdPerson() {
        return idPerson;
    }

    public String getJenisHutang() {
        return jenisHutang;
    }

    public String getJudul() {
        return judul;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public long getNominal() {
        return nominal;
    }

    public String getTanggalHutang() {
        return tanggalHutang;
    }

    public long getTanggalInput() {
        return tanggalInput;
    }

    public String getTanggalPelunasan() {
        return tanggalPelunasan;
    }

    public void setIdData(int idData) {
        this.idData = idData;
    }

    public void setIdHutang(String idHutang) {
        this.idHutang = idHutang;
    }

    public void setIdPerson(String idPerson) {
        this.idPerson = idPerson;
    }

    public void setJenisHutang(String jenisHutang) {
        this.jenisHutang = jenisHutang;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    /**
     * HutangSection.addList reads this value once, at insert time, so changing it afterwards does
     * not change that section's total.
     */
    public void setNominal(long nominal) {
        this.nominal = nominal;
    }

    public void setTanggalHutang(String tanggalHutang) {
        this.tanggalHutang = tanggalHutang;
    }

    public void setTanggalInput(long tanggalInput) {
        this.tanggalInput = tanggalInput;
    }

    public void setTanggalPelunasan(String tanggalPelunasan) {
        this.tanggalPelunasan = tanggalPelunasan;
    }
}
