/*
 * Keeps the monthly budget plans in tbl_rencana_anggaran and compares each plan with the expenses
 * in tbl_pengeluaran. getAllData lists every plan of the current user, each with the sum and count
 * of that user's expenses in the same year-month whose keperluan equals the plan's category.
 * insert is guarded by isDuplicate and by a NOT EXISTS check in the statement itself, update
 * rewrites a row by id, and delete also removes other rows with the same category and date. Most
 * lookups filter on App.USER_DATA's username, so a user must be loaded before these calls.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BudgetPlanData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBBudgetPlan {
    private final static String TAG = "DBBudgetPlan";

    public ArrayList<BudgetPlanData> getAllData() {

        ArrayList<BudgetPlanData> listData = new ArrayList<>();
        // strftime('%Y-%m') keeps only the year and month, so an expense on any day of the plan's
        // month is counted. The rows are ordered newest plan date first.
        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData("select *,(select sum(jumlah_pengeluaran) as jml_pengeluaran FROM tbl_pengeluaran "
                    + "where username = ? "
                    + "   and strftime('%Y-%m', tanggal_pengeluaran) = strftime('%Y-%m', a.tanggal_rencana) and keperluan = a.category) as jml_pengeluaran,"
                    + "(select count(*) as jml_data FROM tbl_pengeluaran "
                    + "where username = ? "
                    + "   and strftime('%Y-%m', tanggal_pengeluaran) = strftime('%Y-%m', a.tanggal_rencana) and keperluan = a.category) as jml_data "
                    + ", id_anggaran from tbl_rencana_anggaran a where username = ? "
                    + " order by a.tanggal_rencana desc")) {
            // All three placeholders take the same username: two for the subqueries and one for
            // the outer filter.
            statement.setString(1, App.USER_DATA.getUsername());
            statement.setString(2, App.USER_DATA.getUsername());
            statement.setString(3, App.USER_DATA.getUsername());
            ResultSet rs = statement.executeQuery();
            if (rs != null)
                while (rs.next()) {
                    final BudgetPlanData data = new BudgetPlanData()
                            .setId(rs.getInt("id"))
                            .setIdBudget(rs.getString("id_anggaran"))
                            .setCategory(rs.getString("category").toLowerCase())
                            .setDateBudget(rs.getString("tanggal_rencana"))
                            .setDateInput(rs.getLong("tanggal_input"))
                            .setDesc(rs.getString("keterangan"))
                            .setTotalBudget(rs.getLong("total_rencana"))
                            .setTotalOutcome(rs.getLong("jml_pengeluaran"))
                            .setTotalData(rs.getLong("jml_data"))
                            .setUsername(rs.getString("username"));

                    listData.add(data);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**
     * There are two guards, isDuplicate and the statement's NOT EXISTS. Both guards filter by
     * username. When NOT EXISTS matches, no row is inserted and an error is thrown.
     */
    public BudgetPlanData insert(BudgetPlanData data) throws Exception {
        // isDuplicate compares the lowercased category with the current user, while the NOT EXISTS
        // clause compares the category exactly as given with data's own username, so the two
        // checks can differ.
        if (isDuplicate(data)) {
            throw new Exception(App.app().getString(R.string.duplicated_budget_plan_message));
        }

        // INSERT ... SELECT with WHERE NOT EXISTS runs the duplicate check and the insert as one
        // statement.
        String query = "INSERT INTO tbl_rencana_anggaran (id_anggaran,category, tanggal_rencana, total_rencana, tanggal_input,"
                + "keterangan, username) "
                + " SELECT ?,?,?,?,?,?,? "
                + "WHERE NOT EXISTS (SELECT 1 FROM tbl_rencana_anggaran WHERE category=? AND tanggal_rencana =? AND username = ?)";
        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query)) {
            statement.setString(1, data.getIdBudget());
            statement.setString(2, data.getCategory());
            statement.setString(3, data.getDateBudget());
            statement.setLong(4, data.getTotalBudget());
            // tanggal_input is bound as the text of the long and is read back by getAllData with
            // getLong.
            statement.setString(5, String.valueOf(data.getDateInput()));
            statement.setString(6, data.getDesc());
            statement.setString(7, data.getUsername());
            statement.setString(8, data.getCategory());
            statement.setString(9, data.getDateBudget());
            statement.setString(10, data.getUsername());
            // executeUpdate returns 0 when the NOT EXISTS clause filtered the row out.
            if (statement.executeUpdate() == 0) {
                throw new Exception(App.app().getString(R.string.duplicated_budget_plan_message));
            }
        }
        Utils.LoggingError(TAG, "addBudgetPlan : " + query);

        return data;
    }

    /**
     * Rewrites the row with this id_anggaran without calling isDuplicate; username is left
     * unchanged.
     */
    public BudgetPlanData update(BudgetPlanData data) throws SQLException {
        String query = "UPDATE tbl_rencana_anggaran "
                + " SET  category = ?,"
                + "tanggal_rencana = ?,"
                + "total_rencana = ?, "
                + "tanggal_input = ?,"
                + "keterangan = ? "
                + " WHERE id_anggaran = ?";

        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query)) {
            statement.setString(1, data.getCategory());
            statement.setString(2, data.getDateBudget());
            statement.setLong(3, data.getTotalBudget());
            statement.setString(4, String.valueOf(data.getDateInput()));
            statement.setString(5, data.getDesc());
            statement.setString(6, data.getIdBudget());
            statement.execute();
        }
        return data;
    }

    /**
     * Deletes the row with this id and also every row of the current user with the same lowercased
     * category and date, so more than one row can go.
     */
    public BudgetPlanData delete(BudgetPlanData data) throws SQLException {
        String query = "delete from tbl_rencana_anggaran where id_anggaran = ? or "
                + "(lower(category) = ? and tanggal_rencana = ? and username = ?)";
        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query)) {
            statement.setString(1, data.getIdBudget());
            // Lowercasing the argument matches lower(category) in the SQL, so stored
            // capitalisation does not matter; a null category throws before the delete runs.
            statement.setString(2, data.getCategory().toLowerCase());
            statement.setString(3, data.getDateBudget());
            statement.setString(4, App.USER_DATA.getUsername());
            statement.execute();
        }
        Utils.LoggingError(TAG, "deleteBudgetPlan : " + query);
        return data;
    }

    /**
     * True when a row of the current user has the same lowercased category and date. A query
     * failure returns false.
     */
    public boolean isDuplicate(BudgetPlanData data) {
        try (PreparedStatement statement = App.app().dbLocalHelper.executeQueryData("select count(*) as count "
                    + "from tbl_rencana_anggaran where lower(category) = ? and tanggal_rencana = ? and username = ?")) {
            statement.setString(1, data.getCategory().toLowerCase());
            statement.setString(2, data.getDateBudget());
            statement.setString(3, App.USER_DATA.getUsername());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet != null) {
                // count(*) always returns exactly one row, so only its value decides the result.
                if (resultSet.next()) {
                    if (resultSet.getInt("count") > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
