/*
 * Plain data holder for one history row, read by both adapters and handed whole to
 * DetailsFragment.start. Every field is a String except tanggalInput, and implementing
 * Serializable lets Java serialization write instances.
 */
package com.lormevel.pribadiku.ui.riwayat;

import java.io.Serializable;

public class RiwayatObjectHelper implements Serializable {
    private String asalKeperluan;
    /**
     * Epoch milliseconds, formatted as the entry time in the row header.
     */
    private long tanggalInput;
    /**
     * Selects rendering and tap handling. The values tested, case-insensitively, are bulanan,
     * pengeluaran, dompet, ads, semua and pemasukan.
     */
    private String category;
    private String id;
    private String idRekening;
    private String imageFileName;
    private String imageFullPath;
    /**
     * The payment kind, tunai or transfer, for expense rows; for bulanan rows it holds the income
     * total passed to convertToRupiah.
     */
    private String jenis;
    /**
     * The row title; for bulanan rows it is a yyyy-MM month.
     */
    private String judul;
    private String keterangan;
    /**
     * An amount string passed to convertToRupiah; for bulanan rows it is the expense total.
     */
    private String nominal;
    /**
     * A yyyy-MM-dd date for dated entries, and the key ListRiwayatSectionAdapter groups rows by.
     */
    private String tanggal;

    public String getAsalKeperluan() {
        return asalKeperluan;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getIdRekening() {
        return idRekening;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImageFullPath() {
        return imageFullPath;
    }

    public String getJenis() {
        return jenis;
    }

    public String getJudul() {
        return judul;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getNominal() {
        return nominal;
    }

    public String getTanggal() {
        return tanggal;
    }

    public long getTanggalInput() {
        return tanggalInput;
    }

    public void setAsalKeperluan(String asalKeperluan) {
        this.asalKeperluan = asalKeperluan;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdRekening(String idRekening) {
        this.idRekening = idRekening;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageFullPath(String imageFullPath) {
        this.imageFullPath = imageFullPath;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public void setTanggalInput(long tanggalInput) {
        this.tanggalInput = tanggalInput;
    }
}
