/*
 * Holds one budget-plan row as plain mutable fields, each with a getter and setter; nothing here
 * validates or derives a value. Callers fill instances and the adapters read them. The section
 * adapter groups rows by tanggalAnggaran and sums jumlahAnggaran, and the row adapter compares
 * totalPengeluaran against jumlahAnggaran to get a percentage.
 */
package com.lormevel.pribadiku.ui.rencanaanggaran;

public class AnggaranObjectHelper {
    private int id;
    private String idAnggaran;
    private String kategori;
    private long jumlahAnggaran;
    private String keterangan;
    private String tanggalInput;
    /**
     * The section adapter uses this as the grouping key and parses it as yyyy-MM-dd when it draws
     * a section title.
     */
    private String tanggalAnggaran;
    private long totalPengeluaran;
    /**
     * The row adapter shows this as-is in the row's count field.
     */
    private long totalData;


    public int getId() {
        return id;
    }

    public String getIdAnggaran() {
        return idAnggaran;
    }

    public long getJumlahAnggaran() {
        return jumlahAnggaran;
    }

    public String getKategori() {
        return kategori;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getTanggalAnggaran() {
        return tanggalAnggaran;
    }

    public String getTanggalInput() {
        return tanggalInput;
    }

    public long getTotalData() {
        return totalData;
    }

    public long getTotalPengeluaran() {
        return totalPengeluaran;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdAnggaran(String idAnggaran) {
        this.idAnggaran = idAnggaran;
    }

    public void setJumlahAnggaran(long jumlahAnggaran) {
        this.jumlahAnggaran = jumlahAnggaran;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setTanggalAnggaran(String tanggalAnggaran) {
        this.tanggalAnggaran = tanggalAnggaran;
    }

    public void setTanggalInput(String tanggalInput) {
        this.tanggalInput = tanggalInput;
    }

    public void setTotalData(long totalData) {
        this.totalData = totalData;
    }

    public void setTotalPengeluaran(long totalPengeluaran) {
        this.totalPengeluaran = totalPengeluaran;
    }
}
