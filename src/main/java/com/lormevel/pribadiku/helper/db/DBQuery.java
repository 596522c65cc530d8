/*
 * Static facade over the app's local database. Most methods forward to one of the per-table helper
 * instances held in the static fields. Image bookkeeping, monthly aggregates, merged history lists
 * and the per-user reset are instead built here as SQL and run through App.app().dbLocalHelper.
 * Every string spliced into SQL here goes through escape first; the one bound parameter is the
 * image-prefix delete in resetData. Methods that read App.USER_DATA need a user set there before
 * they run. The aggregate and history builders catch exceptions, print the stack trace and return
 * an empty list or zero instead of throwing.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.model.EntryData;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.model.WalletInOut;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds only static members, so nothing is instantiated. The helpers below are created once, when
 * the class loads, and are shared by every call.
 */
public class DBQuery {

    private static final String TAG = "DBQuery";
    /**
     * One shared helper per table. Each forwarding method reaches its table only through these
     * fields, so any state a helper keeps is common to all callers.
     */
    private static final DBAccount dbAccount = new DBAccount();
    private static final DBIncome dbIncome = new DBIncome();
    private static final DBOutcome dbOutcome = new DBOutcome();
    private static final DBWallet dbWallet = new DBWallet();
    private static final DBBankAccount dbBankAccount = new DBBankAccount();
    private static final DBNeedOrSource dbNeedOrSource = new DBNeedOrSource();
    private static final DBBudgetPlan dbBudgetPlan = new DBBudgetPlan();

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escape(String value) {
        // Example: O'Brien becomes O''Brien, which SQL reads back as one quote inside '...'. Null
        // stays null, and Java concatenation then writes it into the query as the bare text null.
        return value == null ? null : value.replace("'", "''");
    }

    public static ArrayList<Income> getListIncome() {
        return dbIncome.getAllData();
    }

    public static ArrayList<Outcome> getListOutcome() {
        return dbOutcome.getAllData();
    }

    public static ArrayList<WalletInOut> getListWalletInOut() {
        return dbWallet.getAllData();
    }

    /**
     * The no-argument overloads above return every row. These three-argument overloads hand the
     * filter value and both date bounds unchanged to the helper's getAllDataCustom, which decides
     * how empty or null bounds behave.
     */
    public static ArrayList<Income> getListIncome(String origin, String datestart, String datetodate) {
        return dbIncome.getAllDataCustom(origin, datestart, datetodate);
    }

    public static ArrayList<Outcome> getListOutcome(String need, String datestart, String datetodate) {
        return dbOutcome.getAllDataCustom(need, datestart, datetodate);
    }

    public static ArrayList<WalletInOut> getListWalletInOut(String accountId, String datestart, String datetodate) {
        return dbWallet.getAllDataCustom(accountId, datestart, datetodate);
    }

    public static BankAccount addBankAccount(BankAccount bankAccount) throws SQLException {
        return dbBankAccount.insert(bankAccount);
    }

    public static BudgetPlanData addBudgetPlan(BudgetPlanData data) throws Exception {
        return dbBudgetPlan.insert(data);
    }

    /**
     * Replaces rather than adds. Earlier rows for id_data are removed before the insert, so a
     * successful call leaves that id_data with just the new row. The category int is stored as the
     * name HistoryData.getCategoryName returns for it.
     */
    public static boolean addImage(int category, String id_data, File file) {
        // A file that does not exist skips both delete and insert and yields false.
        if (file.exists()) {
            try {
                String categ = HistoryData.getCategoryName(category);
                // The boolean from deleteImage is only logged. A failed delete does not stop the
                // insert from being attempted.
                Utils.LoggingError(TAG, "deleteImage : " + deleteImage(id_data));
                String query = "INSERT INTO tbl_image (category,filename,id_data,full_path)VALUES ('" + escape(categ) + "','" + escape(file.getName()) + "','" + escape(id_data) + "','" + escape(file.getPath()) + "')";
                Utils.LoggingError(TAG, "addImage  : " + query);
                // If this throws, the method prints the trace and returns false, but the earlier
                // delete may already have removed the old row.
                App.app().dbLocalHelper.executeQuery(query);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static Income addIncome(Income model) throws SQLException {
        return dbIncome.insert(model);
    }

    public static SourceNeed addNeedsOrSource(int type, String value) throws SQLException {
        return dbNeedOrSource.insert(type, value);
    }

    public static Outcome addOutcome(Outcome model) throws SQLException {
        return dbOutcome.insert(model);
    }

    public static WalletInOut addWallet(WalletInOut wallet) throws SQLException {
        return dbWallet.insert(wallet);
    }

    /**
     * Returns the same object it was given, after the helper deletes it.
     */
    public static BankAccount deleteBankAccount(BankAccount data) throws SQLException {
        dbBankAccount.delete(data);
        return data;
    }

    public static BudgetPlanData deleteBudgetPlan(BudgetPlanData data) throws SQLException {
        return dbBudgetPlan.delete(data);
    }

    /**
     * The row is removed before the file. The result is file.delete()'s, so true means the file
     * itself is gone. A null or missing file returns false without running any query.
     */
    public static boolean deleteByFile(File file) {
        if (file != null && file.exists()) {
            try {
                String query = "delete from tbl_image where filename ='" + escape(file.getName()) + "'";
                App.app().dbLocalHelper.executeQuery(query);
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true once the delete runs, even when no row matched. It returns false only when
     * executing throws.
     */
    public static boolean deleteImage(String id_data) {
        try {
            String query = "delete from tbl_image where id_data ='" + escape(id_data) + "'";
            App.app().dbLocalHelper.executeQuery(query);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteIncome(String id) throws SQLException {
        dbIncome.delete(id);
    }

    public static SourceNeed deleteNeedOrSource(SourceNeed data) throws SQLException {
        return dbNeedOrSource.delete(data);
    }

    public static void deleteOutcome(String id) throws SQLException {
        dbOutcome.delete(id);
    }

    /**
     * Unlike the other deletes, this reports the helper's boolean and declares no SQLException.
     */
    public static boolean deleteWallet(String id) {
        return dbWallet.delete(id);
    }

    public static ArrayList<Income> findIncome(String keyword) {
        return dbIncome.find(keyword);
    }

    public static ArrayList<Outcome> findOutcome(String keyword) {
        return dbOutcome.find(keyword);
    }

    public static ArrayList<WalletInOut> findWalletInOut(String keyword) {
        return dbWallet.find(keyword);
    }

    public static ArrayList<BankAccount> getAllBankAccounts() {
        return dbBankAccount.getAllData();
    }

    /**
     * Differs from getAllBankAccounts only in calling the helper's getAllDataWithoutCash query.
     */
    public static ArrayList<BankAccount> getBankAccounts() {
        return dbBankAccount.getAllDataWithoutCash();
    }

    public static ArrayList<BudgetPlanData> getBudgetPlans() {
        return dbBudgetPlan.getAllData();
    }

    /**
     * Groups one month of tbl_pemasukan rows for userid by asal_pemasukan, ignoring case, and
     * orders ascending by sum. year and month are joined with '-' and compared with
     * strftime('%Y-%m'), whose month is zero-padded. So month must be passed as 03, not 3: 3
     * builds a string that never matches and yields an empty list.
     */
    public static ArrayList<EntryData> getEntryDataIncome(String userid, String month, String year) {
        ArrayList<EntryData> arrayList = new ArrayList<>();
        String query = "select asal_pemasukan,sum(jumlah_pemasukan) as jml, count(*) as count from tbl_pemasukan where username = '" + escape(userid) + "' " +
                "   and strftime('%Y-%m', tanggal_pemasukan) = '" + escape(year) + '-' + escape(month) + "'" +
                " " +
                " group by upper(asal_pemasukan) order by jml";
        try {
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            // A null result set leaves the list empty, and so does an exception.
            if (resultSet != null) {
                while (resultSet.next()) {
                    // jml is read as an int. Because grouping uses upper(), the label is whichever
                    // spelling SQLite returns for the group, with underscores shown as spaces.
                    EntryData data = new EntryData()
                            .setCount(resultSet.getInt("count"))
                            .setTotal(resultSet.getInt("jml"))
                            .setLabel(resultSet.getString("asal_pemasukan").replace("_", " "));
                    arrayList.add(data);
                    Utils.LoggingError(TAG, "getEntryDataIncome : " + data.toString());
                }
            } // if(resultSet != null) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Same grouping, padding rule and label handling as getEntryDataIncome, but over
     * tbl_pengeluaran by keperluan.
     */
    public static ArrayList<EntryData> getEntryDataOutcome(String userid, String month, String year) {
        ArrayList<EntryData> arrayList = new ArrayList<>();
        String query = "select keperluan,sum(jumlah_pengeluaran) as jml, count(*) as count from tbl_pengeluaran where username = '" + escape(userid) + "' " +
                "   and strftime('%Y-%m', tanggal_pengeluaran) = '" + escape(year) + '-' + escape(month) + "'" +
                " group by upper(keperluan)  order by jml";
        try {
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            if (resultSet != null) {
                while (resultSet.next()) {
                    EntryData data = new EntryData()
                            .setCount(resultSet.getInt("count"))
                            .setTotal(resultSet.getInt("jml"))
                            .setLabel(resultSet.getString("keperluan").replace("_", " "));
                    arrayList.add(data);
                    Utils.LoggingError(TAG, "getEntryDataIncome : " + data.toString());
                }
            } // if(resultSet != null) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Builds one row per month carrying both sums. Each inner select totals one table by month and
     * pads the other column with 0. UNION stacks the two, and the outer GROUP BY bulan adds them,
     * so a month with only income still appears with 0 outcome. Year-month strings sort as text in
     * date order, so desc gives newest first.
     */
    public static ArrayList<HistoryData> getHistoryListMonthly(int category) {
        ArrayList<HistoryData> arrayList = new ArrayList<>();
        String queryHistory = "SELECT bulan," +
                "sum(jumlah_pemasukan) as jumlah_pemasukan, sum(jumlah_pengeluaran) as jumlah_pengeluaran " +
                "FROM (" +
                "    SELECT strftime('%Y-%m',I.tanggal_pemasukan) AS bulan" +
                "         , sum(I.jumlah_pemasukan) AS jumlah_pemasukan" +
                "         , 0 AS jumlah_pengeluaran " +
                "      FROM tbl_pemasukan I " +
                "     WHERE I.username ='" + escape(App.USER_DATA.getUsername()) + "' " +
                "    GROUP BY strftime('%Y-%m',I.tanggal_pemasukan)" +
                "    UNION" +
                "    SELECT strftime('%Y-%m',O.tanggal_pengeluaran) AS bulan" +
                "         , 0 AS jumlah_pemasukan" +
                "         , sum(O.jumlah_pengeluaran) AS jumlah_pengeluaran " +
                "      FROM tbl_pengeluaran O " +
                "     WHERE O.username ='" + escape(App.USER_DATA.getUsername()) + "' " +
                "    GROUP BY strftime('%Y-%m',O.tanggal_pengeluaran)" +
                "    ) tbl GROUP BY bulan order by bulan desc ";
        try {
            ResultSet result = App.app().dbLocalHelper.executeQuery(queryHistory);
            if (result != null) {
                while (result.next()) {
                    // Layout of each row: the month goes in title and fixed labels in date and
                    // originOrNeed. The outcome sum goes in amount and the income sum in type.
                    // Callers read the figures from those setters.
                    arrayList.add(new HistoryData().setCategory(category)
                            .setTitle(result.getString("bulan"))
                            .setDate("Pemasukan")
                            .setOriginOrNeed("Pengeluaran")
                            .setAmount(result.getString("jumlah_pengeluaran"))
                            .setType(result.getString("jumlah_pemasukan"))
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public static Income getIncome(String idIncome) throws SQLException {
        return dbIncome.getByID(idIncome);
    }

    /**
     * category picks the sources: 0 gives all three, 1 income, 2 outcome, 3 wallet mutations. Any
     * other value returns an empty list. All three lists are loaded from the database whatever the
     * category.
     */
    public static ArrayList<HistoryData> getListHistoryData(int category) {
        ArrayList<HistoryData> arrayList = new ArrayList<>();
        ArrayList<Income> incomeList = getListIncome();
        if (category == 0 || category == 1) {
            if (incomeList.size() > 0) {
                for (Income income : incomeList) {
                    Utils.LoggingError(TAG, "getListHistoryData income : " + income.toString());
                    HistoryData historyData = new HistoryData(income);
                    arrayList.add(historyData);
                }
            }
        } //if (category == 0 || category == 1) {
        ArrayList<Outcome> outcomes = getListOutcome();
        if (category == 0 || category == 2) {
            if (outcomes.size() > 0) {
                for (Outcome outcome : outcomes) {
                    Utils.LoggingError(TAG, "getListHistoryData outcome : " + outcome.toString());
                    HistoryData historyData = new HistoryData(outcome);
                    arrayList.add(historyData);
                }
            }
        } //if (category == 0 || category == 2) {
        ArrayList<WalletInOut> mutations = getListWalletInOut();
        if (category == 0 || category == 3) {
            if (mutations.size() > 0) {
                for (WalletInOut inOut : mutations) {
                    Utils.LoggingError(TAG, "getListHistoryData mutation : " + inOut.toString());
                    HistoryData historyData = new HistoryData(inOut);
                    arrayList.add(historyData);
                }
            }
        } //if (category == 0 || category == 3) {
        // Newest first, by descending string comparison of getInputDate. String.valueOf turns a
        // null date into the text null instead of throwing.
        Collections.sort(arrayList, (d1, d2) -> String.valueOf(d2.getInputDate()).compareTo(String.valueOf(d1.getInputDate())));
        return arrayList;
    }

    /**
     * Has no category filter, always merging all three image-bearing lists. Any exception is
     * caught and whatever was collected before it is returned unsorted.
     */
    public static ArrayList<HistoryData> getListImagesHistory() {
        ArrayList<HistoryData> arrayList = new ArrayList<>();
        try {
            ArrayList<Income> incomes = DBQuery.getListIncomeWithImageOnly();
            if (incomes.size() > 0) {
                for (Income data : incomes) {
                    HistoryData hdData = new HistoryData(data);
                    arrayList.add(hdData);
                }
            }
            ArrayList<Outcome> outcomes = DBQuery.getListOutcomeWithImageOnly();
            if (outcomes.size() > 0) {
                for (Outcome data : outcomes) {
                    HistoryData hdData = new HistoryData(data);
                    arrayList.add(hdData);
                }
            }
            ArrayList<WalletInOut> inouts = DBQuery.getListWalletInOutWithImageOnly();
            if (inouts.size() > 0) {
                for (WalletInOut data : inouts) {
                    HistoryData hdData = new HistoryData(data);
                    arrayList.add(hdData);
                }
            }
            if (arrayList.size() > 0)
                Collections.sort(arrayList, (d1, d2) -> String.valueOf(d2.getInputDate()).compareTo(String.valueOf(d1.getInputDate())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public static ArrayList<Income> getListIncomeWithImageOnly() {
        return dbIncome.getAllDataWithImages();
    }

    public static ArrayList<Outcome> getListOutcomeWithImageOnly() {
        return dbOutcome.getAllDataWithImages();
    }

    public static ArrayList<WalletInOut> getListWalletInOutWithImageOnly() {
        return dbWallet.getAllDataWithImages();
    }

    public static ArrayList<SourceNeed> getNeedsOrSource(int type) {
        return dbNeedOrSource.getAllData(type);
    }

    public static Outcome getOutcome(String idOutcome) {
        return dbOutcome.getByID(idOutcome);
    }

    /**
     * COALESCE turns the NULL sum of a month with no rows into 0, so the single result row always
     * carries a number. The initial 0 is also what an error returns. year and month follow the
     * zero-padded rule of getEntryDataIncome.
     */
    public static long getTotalIncome(String year, String month) {
        long totalIncome = 0;
        try {
            String query = " SELECT COALESCE(sum(jumlah_pemasukan), 0) AS total_income FROM tbl_pemasukan where username = '" + escape(App.USER_DATA.getUsername())
                    + "' " +
                    "   and strftime('%Y-%m', tanggal_pemasukan) = '" + escape(year) + '-' + escape(month) + "' ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            if (resultSet != null) {
                // Reads the single aggregate row. If first() reports no row, the total stays 0.
                if (resultSet.first())
                    totalIncome = resultSet.getLong("total_income");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalIncome;
    }

    public static long getTotalOutcome(String year, String month) {
        long totalOutcome = 0;
        try {
            // Same shape as getTotalIncome.
            String query = "SELECT COALESCE(sum(jumlah_pengeluaran), 0) AS total_outcome " +
                    " FROM tbl_pengeluaran where username = '" + escape(App.USER_DATA.getUsername()) + "' " +
                    "  and strftime('%Y-%m', tanggal_pengeluaran) = '" + escape(year) + '-' + escape(month) + "' ";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            if (resultSet != null) {
                if (resultSet.first())
                    totalOutcome = resultSet.getLong("total_outcome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalOutcome;
    }

    public static WalletInOut getWalletInOut(String id) {
        return dbWallet.getByID(id);
    }

    public static void login(byte[] bytes) throws SQLException {
         dbAccount.login(bytes);
    }

    /**
     * The locally saved user object file goes first. Its deletion result is only logged, so a
     * failed delete does not prevent the account helper's logout.
     */
    public static void logout() throws SQLException {
        boolean del = FileHelper.deleteObjectFile("datauser");
        Utils.LoggingError("AccountFragment", "deleteObjectFile : " + del);
        dbAccount.logout();
    }

    /**
     * Clears every table listed here for the current user. Each statement runs on its own, so an
     * SQLException partway stops the remaining deletes while the earlier tables stay cleared.
     */
    public static void resetData() throws SQLException {
        // Escaped once for the literal-based deletes. The prepared delete below binds the raw name
        // instead, since binding needs no quoting.
        String username = escape(App.USER_DATA.getUsername());
        App.app().dbLocalHelper.executeQuery("delete from tbl_pengeluaran where username ='" + username + "'");
        App.app().dbLocalHelper.executeQuery("delete from tbl_pemasukan where username ='" + username + "'");
        App.app().dbLocalHelper.executeQuery("delete from tbl_dompet where username ='" + username + "'");
        // Image rows carry no username column. Their id_data starts with the username and "_", so
        // only rows with that prefix go, not those of a user whose name contains this one.
        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData("delete from tbl_image where instr(id_data, ?) = 1")) {
            // The trailing underscore is part of the bound prefix. For user abc, id_data abc_7 has
            // instr position 1 and is deleted, while abcd_7 is not.
            statement.setString(1, App.USER_DATA.getUsername() + "_");
            statement.execute();
        }
        App.app().dbLocalHelper.executeQuery("delete from tbl_custom_category where username ='" + username + "'");
        App.app().dbLocalHelper.executeQuery("delete from tbl_rekening where username ='" + username + "'");
        App.app().dbLocalHelper.executeQuery("delete from tbl_rencana_anggaran where username ='" + username + "'");
    }

    public static BankAccount updateBankAccount(BankAccount bankAccount) throws SQLException {
        return dbBankAccount.update(bankAccount);
    }

    public static BudgetPlanData updateBudgetPlan(BudgetPlanData data) throws SQLException {
        return dbBudgetPlan.update(data);
    }

    /**
     * The image file goes to the helper together with the model; this method adds no image
     * handling of its own.
     */
    public static Income updateIncome(Income model, File imagefile) throws SQLException {
        return dbIncome.update(model, imagefile);
    }

    public static Outcome updateOutCome(Outcome model) throws SQLException {
        return dbOutcome.update(model);
    }

    public static boolean updateWallet(WalletInOut wallet) {
        return dbWallet.update(wallet);
    }

}
