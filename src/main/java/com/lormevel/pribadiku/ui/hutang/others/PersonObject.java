/*
 * Holds one person entry: an int idData, string idPerson, full name and notes, and a long input
 * time. Fields start as 0 or null and are read and written only through the plain getters and
 * setters, with no checks or defaults.
 */
package com.lormevel.pribadiku.ui.hutang.others;

public class PersonObject {

    private int idData;
    private String idPerson, namaLengkap, keterangan;
    private long tanggalInput;

    public int getIdData() {
        return idData;
    }

    public String getIdPerson() {
        return idPerson;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getNamaLengkap() {
        return namaLengkap;
    }

    public long getTanggalInput() {
        return tanggalInput;
    }

    public void setIdData(int idData) {
        this.idData = idData;
    }

    public void setIdPerson(String idPerson) {
        this.idPerson = idPerson;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setNamaLengkap(String namaLengkap) {
        this.namaLengkap = namaLengkap;
    }

    public void setTanggalInput(long tanggalInput) {
        this.tanggalInput = tanggalInput;
    }
}
