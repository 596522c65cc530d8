/*
 * Holds one income record as five plain String fields with getters and setters and no checks. The
 * amount and both dates are stored as text in whatever form they are given. Implementing
 * Serializable lets the whole record, all five fields included, go through Java serialization.
 */
package com.lormevel.pribadiku.ui.pemasukan;

import java.io.Serializable;

public class PemasukanObject implements Serializable {
    private String asalPemasukan;
    /**
     * The amount is kept as text and no number format is enforced here.
     */
    private String nominalPemasukan;
    private String tanggalPemasukan;
    private String judul;
    private String tanggalInput;


    public String getAsalPemasukan() {
        return asalPemasukan;
    }

    public String getJudul() {
        return judul;
    }

    public String getNominalPemasukan() {
        return nominalPemasukan;
    }

    public String getTanggalInput() {
        return tanggalInput;
    }

    public String getTanggalPemasukan() {
        return tanggalPemasukan;
    }


    public void setAsalPemasukan(String asalPemasukan) {
        this.asalPemasukan = asalPemasukan;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setNominalPemasukan(String nominalPemasukan) {
        this.nominalPemasukan = nominalPemasukan;
    }

    public void setTanggalInput(String tanggalInput) {
        this.tanggalInput = tanggalInput;
    }

    public void setTanggalPemasukan(String tanggalPemasukan) {
        this.tanggalPemasukan = tanggalPemasukan;
    }
}
