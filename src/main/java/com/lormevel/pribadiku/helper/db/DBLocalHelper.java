/*
 * Opens and serves an SQLite database through the SQLDroid JDBC driver. The database is either a
 * given existing file or a named asset copied into the internal-storage database folder when that
 * file is absent; both constructors then register the driver and open a connection. All queries go
 * through one Connection that getConnection reopens on demand with auto-commit on, so each
 * statement commits by itself. createAllTable applies the schema and later column migrations in a
 * fixed order, while backUpDBToFile and unregisterDatabase copy the file and release the
 * connection.
 */
package com.lormevel.pribadiku.helper.db;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class DBLocalHelper {


    private static final String TAG_DBLocalHelper = "DBLocalHelper";
    /**
     * Driver class loaded by reflection; the connection URL is the prefix below followed by the
     * database file's absolute path.
     */
    private static final String SQLDROID_CLASSNAME = "org.sqldroid.SQLDroidDriver";
    private static final String JDBC_SQLDROID = "jdbc:sqldroid:";
    /**
     * Single shared connection, created lazily and recreated by getConnection whenever it is null
     * or closed.
     */
    private Connection conn;
    private Context mContext;
    private String dbNameFromAssets;
    private File DBDefaultDir;
    private File DBFile;
    private String DB_URL;
    private Properties prop;
    private CopyFromAssets copyFromAssets;

    /**
     * Uses an existing database file at the given path. If the file is absent it only logs and
     * shows a toast, leaving the context, file and connection null, so later queries on this
     * instance fail.
     */
    public DBLocalHelper(Context context, File file) {
        if (file.exists()) {
            mContext = context;
            setDBFile(file.getPath());
            registerDriver();
        } else {
            Utils.LoggingError(TAG_DBLocalHelper, "File Database not exists");
            Toast.makeText(context, "Database tidak valid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: dbNameFromAssets must be set before setDBFile builds the default path from
     * it, checkingDB needs DBFile and copyFromAssets, and registerDriver needs DBFile to build
     * DB_URL.
     */
    public DBLocalHelper(Context context, String dbName) {
        mContext = context;
        dbNameFromAssets = dbName;
        copyFromAssets = new CopyFromAssets(mContext);
        Log.d(TAG_DBLocalHelper, "Classname : " + mContext.getClass().getSimpleName());
        setDBFile(null);
        checkingDB();
        registerDriver();
    }

    private void checkingDB() {
        // Copies from assets only when the target file is missing, so an existing database is
        // never overwritten; copy failures are printed and the driver is still registered against
        // the path.
        if (DBFile != null && !DBFile.exists()) {
            try {
                copyDBToDirectories();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void copyDBToDirectories() {
        copyFromAssets.copyAsset(dbNameFromAssets, DBFile);
    }


    /**
     * Properties are rebuilt on every reopen; auto-commit means no statement waits for an explicit
     * commit.
     */
    private void getConnection() throws SQLException {
        if (conn == null || conn.isClosed()) {
            prop = new Properties();
            prop.setProperty("enable_shared_cache", "true");
            prop.setProperty("enable_load_extension", "true");
            conn = DriverManager.getConnection(DB_URL, prop);
            conn.setAutoCommit(true);
        }
    }

    /**
     * Deregisters a fresh driver instance, registers another, then builds the URL and opens the
     * connection. Every failure is only printed, leaving conn null; the next executeQuery calls
     * getConnection again with the same URL.
     */
    private void registerDriver() {
        try {
            DriverManager.deregisterDriver((Driver) Class.forName(SQLDROID_CLASSNAME).newInstance());
            DriverManager.registerDriver((Driver) Class.forName(SQLDROID_CLASSNAME).newInstance());

            DB_URL = JDBC_SQLDROID + DBFile.getAbsolutePath();
            getConnection();
        } catch (SQLException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null input selects the default path, the folder from FileHelper.makeDirInternalStorage
     * plus "/" plus the asset name, so asset data.db maps to that folder's data.db; any other
     * input is used as the path. The folder call runs in both cases.
     */
    private void setDBFile(String input) {
        DBDefaultDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/database", null);
        String validFile = (input == null ? DBDefaultDir.toString() + "/" + dbNameFromAssets : input);
        DBFile = new File(validFile);
    }


    /**
     * Copies the database file byte for byte into dir/name, creating dir if needed and overwriting
     * an existing file of that name; returns false only on IOException.
     */
    public boolean backUpDBToFile(File dir, String name) {
        if (!dir.exists()) dir.mkdirs();
        File destDb = new File(dir.toString() + "/" + name);
        try (FileInputStream fis = new FileInputStream(getDBFile());
             FileOutputStream fos = new FileOutputStream(destDb)) {
            FileChannel src = fis.getChannel();

            FileChannel dst = fos.getChannel();
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();
            Utils.LoggingError("backUpDBToFile", "Db Exported");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the shared connection but keeps the reference; getConnection sees isClosed and opens
     * a new one on the next query.
     */
    public void closeConnection() {
        if (conn != null) {
            try {
                conn.close();
                conn.clearWarnings();
                Log.d(TAG_DBLocalHelper, "isClosed ? " + conn.isClosed());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs each schema statement on its own and logs and skips any that fail, so it can run
     * against a database of any earlier layout: existing tables make CREATE fail, existing columns
     * make ALTER fail, and the UPDATEs touch only rows still holding NULL or older values. Order
     * matters, because each ALTER must add a column before the UPDATE that fills it.
     */
    public void createAllTable() {
        ArrayList<String> queries = new ArrayList<>();

        queries.add("CREATE TABLE \"tbl_custom_category\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `name` TEXT, `username` TEXT, `added_time` TEXT )");
        queries.add("CREATE TABLE `tbl_data` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` BLOB )");
        queries.add("CREATE TABLE \"tbl_dompet\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `id_dompet` TEXT UNIQUE, `tanggal_dompet` TEXT, `jumlah_dompet` INTEGER, `status` TEXT, `tgl_input` TEXT, `asal_dompet` TEXT, `username` TEXT, `keterangan` TEXT, `tujuan_dompet` TEXT )");
        queries.add("CREATE TABLE `tbl_image` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `filename` TEXT, `id_data` TEXT, `full_path` TEXT )");
        queries.add("CREATE TABLE \"tbl_log\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `type` TEXT, `id_data` TEXT, `username` TEXT )");
        queries.add("CREATE TABLE \"tbl_pemasukan\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `id_pemasukan` TEXT UNIQUE, `judul_pemasukan` TEXT, `tanggal_pemasukan` TEXT, `asal_pemasukan` TEXT, `jenis_pemasukan` TEXT, `jumlah_pemasukan` INTEGER, `keterangan` TEXT, `tgl_input` TEXT, `username` TEXT )");
        queries.add("CREATE TABLE \"tbl_pengeluaran\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_pengeluaran` TEXT UNIQUE, `judul_pengeluaran` TEXT, `tanggal_pengeluaran` TEXT, `keperluan` TEXT, `jumlah_pengeluaran` INTEGER, `jenis_pembayaran` TEXT, `keterangan_pengeluaran` TEXT, `tgl_input_pengeluaran` TEXT, `username` TEXT )");
        queries.add("CREATE TABLE `tbl_testing` ( `test` INTEGER PRIMARY KEY AUTOINCREMENT )");

        queries.add("CREATE TABLE `tbl_rekening` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_rekening` TEXT UNIQUE, `nama_bank` TEXT, `no_rekening` TEXT, `nama_pemilik` TEXT, `no_atm` TEXT, `keterangan_rekening` TEXT, `time_added` TEXT, `username` TEXT )");
        // On a fresh database tbl_pemasukan is created above without id_rekening, so this ALTER
        // adds it and the next statement sets rekening_utama on transfer incomes lacking an
        // account.
        queries.add("ALTER TABLE tbl_pemasukan ADD id_rekening TEXT");
        queries.add("Update tbl_pemasukan set id_rekening ='rekening_utama' where jenis_pemasukan='transfer' and (id_rekening is NULL or id_rekening='pemasukan')");
        queries.add("ALTER TABLE tbl_dompet ADD tujuan_dompet TEXT");
        queries.add("Update tbl_dompet set tujuan_dompet ='tunai', asal_dompet='rekening_utama' where asal_dompet='dompet_tunai' and tujuan_dompet is NULL");
        queries.add("Update tbl_dompet set tujuan_dompet ='tunai' where asal_dompet='pemasukan' and status='tunai' and tujuan_dompet is NULL");
        queries.add("Update tbl_dompet set tujuan_dompet ='rekening_utama' where ((asal_dompet='pemasukan' and status='saldo') or asal_dompet='dompet_saldo') and tujuan_dompet is NULL ");
        // Must follow the previous update, which still needs asal_dompet='dompet_saldo' to find
        // those rows; swapping them would leave their tujuan_dompet NULL.
        queries.add("Update tbl_dompet set asal_dompet ='tunai' where asal_dompet='dompet_saldo'");
        queries.add("ALTER TABLE tbl_pengeluaran ADD id_rekening TEXT");
        queries.add("Update tbl_pengeluaran set id_rekening ='tunai' where jenis_pembayaran='tunai' and id_rekening is NULL");
        queries.add("Update tbl_pengeluaran set id_rekening ='rekening_utama' where jenis_pembayaran='transfer' and id_rekening is NULL");

        queries.add("CREATE TABLE \"tbl_rencana_anggaran\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `tanggal_rencana` TEXT, `total_rencana` INTEGER, `tanggal_input` TEXT, `keterangan` TEXT, `username` TEXT )");
        queries.add("ALTER TABLE tbl_custom_category ADD id_custom_category TEXT");
        queries.add("ALTER TABLE tbl_rencana_anggaran ADD id_anggaran TEXT");

        queries.add("CREATE TABLE \"tbl_keamanan\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `username` TEXT UNIQUE, `password` TEXT, `recovery` TEXT, `hint` TEXT, `data_updated` TEXT, `show` INTEGER DEFAULT 0 )");

        queries.add("CREATE TABLE \"tbl_hutang\" (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`id_hutang`\tTEXT UNIQUE,\n" +
                "\t`judul_hutang`\tTEXT,\n" +
                "\t`id_person`\tTEXT,\n" +
                "\t`tgl_hutang`\tTEXT,\n" +
                "\t`jenis_hutang`\tTEXT,\n" +
                "\t`nominal_hutang`\tINTEGER,\n" +
                "\t`keterangan`\tTEXT,\n" +
                "\t`tgl_input`\tTEXT,\n" +
                "\t`tgl_target_pelunasan`\tTEXT,\n" +
                "\t`username`\tTEXT\n" +
                ")");
        queries.add("CREATE TABLE \"tbl_hutang_person\" (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`id_person`\tTEXT UNIQUE,\n" +
                "\t`nama_lengkap`\tTEXT,\n" +
                "\t`keterangan`\tTEXT,\n" +
                "\t`username`\tTEXT,\n" +
                "\t`tgl_input`\tTEXT\n" +
                ")");
        queries.add("CREATE TABLE `tbl_hutang_lunas` (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`id_lunas`\tTEXT UNIQUE,\n" +
                "\t`id_hutang`\tTEXT,\n" +
                "\t`keterangan`\tTEXT,\n" +
                "\t`tgl_pembayaran`\tTEXT,\n" +
                "\t`nominal_pembayaran`\tINTEGER,\n" +
                "\t`tgl_input`\tTEXT,\n" +
                "\t`username`\tTEXT\n" +
                ")");

        for (String query : queries) {
            try {
                executeQuery(query);
            } catch (Exception e) {
                Utils.LoggingError("createAllTable", "error : " + e.getMessage());
            }
        }
    }


    /**
     * Logs the query with the owning context's class name, ensures a connection and executes it.
     * Returns the ResultSet for a SELECT, whose Statement stays open with it, or null for a
     * statement without a result set, whose Statement is closed here; inserts, updates and deletes
     * therefore return null.
     */
    public ResultSet executeQuery(String query) throws SQLException {
        Utils.LoggingError("executeQuery", "className : " + mContext.getClass().getSimpleName() + "\n" +
                "query : " + query);
        getConnection();
        ResultSet resultSet = null;
        Statement statement = conn.createStatement();
        if (statement.execute(query)) resultSet = statement.getResultSet();
        else statement.close();
        return resultSet;
    }


    /**
     * Prepares but does not run the statement; the caller binds parameters, executes and closes
     * the returned PreparedStatement.
     */
    public PreparedStatement executeQueryData(String query) throws SQLException {
        Utils.LoggingError("executeQuery", "className : " + mContext.getClass().getSimpleName() + "\n" +
                "query : " + query);
        getConnection();
        return conn.prepareStatement(query);
    }


    public File getDBFile() {
        return DBFile;
    }

    /**
     * True only when a path is set and no file exists there; a null DBFile, as left by the file
     * constructor on a missing file, reports false.
     */
    public boolean isDBFileMissing() {
        return !(DBFile == null || DBFile.exists());
    }

    /**
     * Closes the connection first, then deregisters a new driver instance; SQL and reflection
     * failures are only printed.
     */
    public void unregisterDatabase() {
        try {
            closeConnection();
            DriverManager.deregisterDriver((Driver) Class.forName(SQLDROID_CLASSNAME).newInstance());
        } catch (SQLException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
