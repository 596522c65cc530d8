/*
 * Opens a SQLite database through the SQLDroid JDBC driver and offers raw SQL execution, schema
 * creation and file backup on top of it. One constructor uses an existing database file; the other
 * builds a path in a fixed folder and first copies the database from the app assets when no file
 * is there. Both then register the driver and open one shared connection, which each query method
 * reopens on demand when it is null or closed. The ResultSet and PreparedStatement handed out are
 * left to callers to close, and unregisterDatabase closes the connection and removes the driver.
 */
package com.lormevel.pribadiku.helper.database;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.Closeable;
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
	private Context mContext;
	private Connection conn;
	private static final String SQLDROID_CLASSNAME = "org.sqldroid.SQLDroidDriver";
	private static final String JDBC_SQLDROID = "jdbc:sqldroid:";
	private File DBDefaultDir;
	private String DB_URL;
	private Properties prop;
	private String dbNameFromAssets;
	private File DBFile;
	private CopyFromAssets copyFromAssets;
	/**
	 * Static, so every helper in the process shares one driver object; register and deregister
	 * then always act on the same instance.
	 */
	private static Driver sqldroidDriver;

	/**
	 * Synchronized so that two threads making the first call at the same time still create only
	 * one driver instance.
	 */
	private static synchronized Driver getRegisteredDriver() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (sqldroidDriver == null) {
			sqldroidDriver = (Driver) Class.forName(SQLDROID_CLASSNAME).newInstance();
		}
		return sqldroidDriver;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the file is missing, only an error log and a toast follow: mContext, DBFile and the
	 * connection stay unset and no driver is registered.
	 */
	public DBLocalHelper(Context mContext, File dbFile) {
		if (dbFile.exists()) {
			this.mContext = mContext;
			setDBFile(dbFile.getPath());
			registerDriver();
		} else {
			Utils.LoggingError(TAG_DBLocalHelper, "File Database not exists");
			Toast.makeText(mContext, "Database tidak valid", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Order matters here: setDBFile(null) needs dbNameFromAssets to build the default path,
	 * checkingDB needs both DBFile and copyFromAssets, and registerDriver needs DBFile to build
	 * the URL.
	 */
	public DBLocalHelper(Context context, String dbNameFromAssets) {
		this.mContext = context;
		this.dbNameFromAssets = dbNameFromAssets;
		copyFromAssets = new CopyFromAssets(context);
		Log.d(TAG_DBLocalHelper, "Classname : " + mContext.getClass().getSimpleName());
		setDBFile(null);
		checkingDB();
		registerDriver();
	}

	private void checkingDB() {
		// Copying happens only when the file is absent, so an existing database holding user data
		// is not replaced by the asset copy.
		if (DBFile != null && !DBFile.exists()) {
			try {
				copyDBToDirectories();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void copyDBToDirectories() {
		copyFromAssets.copyFolder(dbNameFromAssets, DBFile);
	}

	private void getConnection() throws SQLException {
		// A connection that was closed but not set to null also counts as missing, so a later
		// query after closeConnection reconnects instead of failing.
		if (conn == null || conn.isClosed()) {
			prop = new Properties();
			prop.setProperty("enable_shared_cache", "true");
			prop.setProperty("enable_load_extension", "true");
			conn = DriverManager.getConnection(DB_URL, prop);
			conn.setAutoCommit(true);
		}
	}

	/**
	 * Every driver and connection error is caught and printed, so neither constructor throws; if
	 * this fails, conn stays null and the next query call tries to connect again.
	 */
	private void registerDriver() {
		try {
			DriverManager.deregisterDriver(
					getRegisteredDriver()
							);
			DriverManager.registerDriver(
					getRegisteredDriver()
							);

			// For a database file at /data/x/app.db the URL becomes
			// "jdbc:sqldroid:/data/x/app.db".
			DB_URL = JDBC_SQLDROID + DBFile.getAbsolutePath();
			getConnection();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null path the file goes in the default folder under the asset name, e.g. folder D and
	 * name "keuangan.db" give "D/keuangan.db"; the folder is created even when an explicit path is
	 * passed.
	 */
	private void setDBFile(String path) {
		DBDefaultDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/database", null);
		String mPath;
		if (path == null) {
			mPath = DBDefaultDir.toString() + "/" + dbNameFromAssets;
		} else {
			mPath = path;
		}

		this.DBFile = new File(mPath);
	}

	/**
	 * Returns true only when the transfer and both channel closes finish without an IOException;
	 * an existing file with the same backup name is truncated and overwritten.
	 */
	public boolean backUpDBToFile(File targetDir, String backupFileName) {
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		File outFile = new File(targetDir.toString() + "/" + backupFileName);

		boolean status = false;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(getDBFile());
			FileChannel src = inputStream.getChannel();

			outputStream = new FileOutputStream(outFile);
			FileChannel dst = outputStream.getChannel();

			// Copies from position 0 for as many bytes as the source file holds at the moment of
			// the call.
			dst.transferFrom(src, 0, src.size());

			src.close();
			dst.close();
			status = true;
			Utils.LoggingError("backUpDBToFile", "Db Exported");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams are closed whether or not the copy succeeded; after the channels were
			// closed in the try block, these calls do no further work.
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}

		return status;
	}

	public void closeConnection() {
		// conn is kept rather than set to null; getConnection sees isClosed() and opens a new
		// connection on the next query.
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
	 * Statements run strictly in list order: each ALTER TABLE that adds a column comes before the
	 * UPDATEs that fill that column. On a database that already has some tables or columns, those
	 * CREATE and ALTER statements fail and are only logged, while the rest still run, so calling
	 * this again does not stop early.
	 */
	public void createAllTable() {
		ArrayList<String> sqlCommands = new ArrayList<String>();
		sqlCommands.add("CREATE TABLE \"tbl_custom_category\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `name` TEXT, `username` TEXT, `added_time` TEXT )");
		sqlCommands.add("CREATE TABLE `tbl_data` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` BLOB )");
		sqlCommands.add("CREATE TABLE \"tbl_dompet\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `id_dompet` TEXT UNIQUE, `tanggal_dompet` TEXT, `jumlah_dompet` INTEGER, `status` TEXT, `tgl_input` TEXT, `asal_dompet` TEXT, `username` TEXT, `keterangan` TEXT )");
		sqlCommands.add("CREATE TABLE `tbl_image` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `filename` TEXT, `id_data` TEXT, `full_path` TEXT )");
		sqlCommands.add("CREATE TABLE \"tbl_log\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `type` TEXT, `id_data` TEXT, `username` TEXT )");
		sqlCommands.add("CREATE TABLE \"tbl_pemasukan\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, `id_pemasukan` TEXT UNIQUE, `judul_pemasukan` TEXT, `tanggal_pemasukan` TEXT, `asal_pemasukan` TEXT, `jenis_pemasukan` TEXT, `jumlah_pemasukan` INTEGER, `keterangan` TEXT, `tgl_input` TEXT, `username` TEXT )");
		sqlCommands.add("CREATE TABLE \"tbl_pengeluaran\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_pengeluaran` TEXT UNIQUE, `judul_pengeluaran` TEXT, `tanggal_pengeluaran` TEXT, `keperluan` TEXT, `jumlah_pengeluaran` INTEGER, `jenis_pembayaran` TEXT, `keterangan_pengeluaran` TEXT, `tgl_input_pengeluaran` TEXT, `username` TEXT )");
		sqlCommands.add("CREATE TABLE `tbl_testing` ( `test` INTEGER PRIMARY KEY AUTOINCREMENT )");
		sqlCommands.add("CREATE TABLE `tbl_rekening` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_rekening` TEXT UNIQUE, `nama_bank` TEXT, `no_rekening` TEXT, `nama_pemilik` TEXT, `no_atm` TEXT, `keterangan_rekening` TEXT, `time_added` TEXT, `username` TEXT )");
		sqlCommands.add("ALTER TABLE tbl_pemasukan ADD id_rekening TEXT");
		// Example: a transfer income row whose id_rekening is NULL or 'pemasukan' gets
		// 'rekening_utama'; rows already set to another account are left as they are.
		sqlCommands.add("Update tbl_pemasukan set id_rekening ='rekening_utama' where jenis_pemasukan='transfer' and (id_rekening is NULL or id_rekening='pemasukan')");
		sqlCommands.add("ALTER TABLE tbl_dompet ADD tujuan_dompet TEXT");
		sqlCommands.add("Update tbl_dompet set tujuan_dompet ='tunai', asal_dompet='rekening_utama' where asal_dompet='dompet_tunai' and tujuan_dompet is NULL");
		sqlCommands.add("Update tbl_dompet set tujuan_dompet ='tunai' where asal_dompet='pemasukan' and status='tunai' and tujuan_dompet is NULL");
		sqlCommands.add("Update tbl_dompet set asal_dompet ='tunai' where asal_dompet='dompet_saldo'");
		sqlCommands.add("Update tbl_dompet set tujuan_dompet ='rekening_utama' where ((asal_dompet='pemasukan' and status='saldo') or asal_dompet='dompet_saldo') and tujuan_dompet is NULL ");
		sqlCommands.add("ALTER TABLE tbl_pengeluaran ADD id_rekening TEXT");
		sqlCommands.add("Update tbl_pengeluaran set id_rekening ='tunai' where jenis_pembayaran='tunai' and id_rekening is NULL");
		sqlCommands.add("Update tbl_pengeluaran set id_rekening ='rekening_utama' where jenis_pembayaran='transfer' and id_rekening is NULL");
		sqlCommands.add("CREATE TABLE \"tbl_rencana_anggaran\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `category` TEXT, `tanggal_rencana` TEXT, `total_rencana` INTEGER, `tanggal_input` TEXT, `keterangan` TEXT, `username` TEXT )");
		sqlCommands.add("ALTER TABLE tbl_custom_category ADD id_custom_category TEXT");
		sqlCommands.add("ALTER TABLE tbl_rencana_anggaran ADD id_anggaran TEXT");
		sqlCommands.add("CREATE TABLE \"tbl_keamanan\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `username` TEXT UNIQUE, `password` TEXT, `recovery` TEXT, `hint` TEXT, `data_updated` TEXT, `show` INTEGER DEFAULT 0 )");
		sqlCommands.add("CREATE TABLE \"tbl_hutang\" (\n" +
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
		sqlCommands.add("CREATE TABLE \"tbl_hutang_person\" (\n" +
				"\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t`id_person`\tTEXT UNIQUE,\n" +
				"\t`nama_lengkap`\tTEXT,\n" +
				"\t`keterangan`\tTEXT,\n" +
				"\t`username`\tTEXT,\n" +
				"\t`tgl_input`\tTEXT\n" +
				")");
		sqlCommands.add("CREATE TABLE `tbl_hutang_lunas` (\n" +
				"\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t`id_lunas`\tTEXT UNIQUE,\n" +
				"\t`id_hutang`\tTEXT,\n" +
				"\t`keterangan`\tTEXT,\n" +
				"\t`tgl_pembayaran`\tTEXT,\n" +
				"\t`nominal_pembayaran`\tINTEGER,\n" +
				"\t`tgl_input`\tTEXT,\n" +
				"\t`username`\tTEXT\n" +
				")");

		// Each statement runs on its own; failures (e.g. existing tables/columns) are only logged
		for (String query: sqlCommands)  {
			try {
				executeQuery(query);
			} catch (Exception e) {
				Utils.LoggingError("createAllTable", "error : " + e.getMessage());
			}
		}
	}


	/**
	 * Returns the ResultSet only when the statement produced one. DDL and UPDATE return null. When a
	 * ResultSet is returned, the Statement stays open because that ResultSet depends on it.
	 */
	public ResultSet executeQuery(String query) throws SQLException {
		Utils.LoggingError("executeQuery", "className : " + mContext.getClass().getSimpleName() + "\nquery : " + query);
		ResultSet resultSet = null;
		// Connects lazily, so a query issued after closeConnection reopens the shared connection
		// first.
		getConnection();
		Statement stmt = conn.createStatement();
		try {
			if (stmt.execute(query)) {
				resultSet = stmt.getResultSet();
			} else {
				stmt.close();
			}
		} catch (SQLException e) {
			// The caller never gets this statement when execute throws, so it is closed here
			// before the exception is passed on.
			stmt.close();
			throw e;
		}
		return resultSet;
	}


	/**
	 * Returns the statement prepared but not executed; the caller binds any parameters, runs it
	 * and closes it, since this helper keeps no reference to it.
	 */
	public PreparedStatement executeQueryData(String query) throws SQLException
	{
		Utils.LoggingError("executeQuery", "className : " + mContext.getClass().getSimpleName() + "\nquery : " + query);
		getConnection();
		PreparedStatement ps = conn.prepareStatement(query);
		return ps;
	}

	public File getDBFile() {
		return DBFile;
	}

	/**
	 * The driver is static, so removing it from DriverManager affects every helper in the process,
	 * not just this one; the connection is closed first while the driver is still registered.
	 */
	public void unregisterDatabase() {
		try {
			closeConnection();
			DriverManager.deregisterDriver(
					getRegisteredDriver()
							);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
