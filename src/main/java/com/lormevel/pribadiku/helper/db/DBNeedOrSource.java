/*
 * Stores, lists and removes the current user's custom income-source and expense-need names in
 * tbl_custom_category through raw SQL sent to App.app().dbLocalHelper. The int category selects
 * which stored type string a row carries, and insert builds the row id from username, category
 * name and the entered name. Text values pass through escape before being placed in the SQL.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.SourceNeed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBNeedOrSource {

    /**
     * Removes the row whose id matches the given object's id and returns that same object
     * unchanged, so callers can drop it from their own lists; a database error propagates as
     * SQLException.
     */
    public SourceNeed delete(SourceNeed sourceNeed) throws SQLException {
        String query = "delete from tbl_custom_category where " +
                "id_custom_category ='" + escape(sourceNeed.getId()) + "'";
        App.app().dbLocalHelper.executeQuery(query);

        return sourceNeed;
    }

    /**
     * Returns the current user's entries for one category sorted by name; an unknown category
     * leaves type empty and returns an empty list without querying, and any exception is printed
     * and yields whatever was read so far.
     */
    public ArrayList<SourceNeed> getAllData(int category) {
        ArrayList<SourceNeed> list = new ArrayList<>();
        try {
            String type = "";
            if (category == HistoryData.CATEGORY_INCOME) {
                type = "asal_pemasukan";
            } else if (category == HistoryData.CATEGORY_OUTCOME) {
                type = "keperluan_pengeluaran";
            }

            if (type.length() > 0) {
                // GROUP BY added_time keeps one row per timestamp, so two entries inserted in the
                // same millisecond come back as one.
                String query = "SELECT * FROM tbl_custom_category WHERE category ='" + type + "' AND username ='" + escape(App.USER_DATA.getUsername()) + "' GROUP BY added_time order by name asc";
                ResultSet rs = App.app().dbLocalHelper.executeQuery(query);
                if (rs != null) {
                    while (rs.next()) {
                        SourceNeed data = new SourceNeed()
                                .setId(rs.getString("id_custom_category"))
                                .setName(rs.getString("name"))
                                .setType(rs.getString("category"))
                                .setAddedTimeMillis(rs.getLong("added_time"))
                                .setCategory(category);
                        list.add(data);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes one entry and returns it built from the same values; name must be non-null because it
     * is lowercased, and SQL errors propagate.
     */
    public SourceNeed insert(int category, String name) throws SQLException {
        String type = "";
        if (category == HistoryData.CATEGORY_INCOME) {
            type = "asal_pemasukan";
        } else if (category == HistoryData.CATEGORY_OUTCOME) {
            type = "keperluan_pengeluaran";
        }

        String categoryName = HistoryData.getCategoryName(category);
        String username = App.USER_DATA.getUsername();
        // For example, username ana and name "Gas Bill" give ana_<category name>_gas_bill, so
        // names differing only by case or by space versus underscore map to the same id.
        String id = username + "_" + categoryName + "_" + name.toLowerCase().replace(" ", "_");
        long timeNow = System.currentTimeMillis();
        String query = "INSERT INTO tbl_custom_category (id_custom_category,category,name,username,added_time)VALUES ('"
                + escape(id) + "','" + type + "','" + escape(name) + "','" + escape(username) + "','" + timeNow + "')";

        App.app().dbLocalHelper.executeQuery(query);

        return new SourceNeed()
                .setId(id)
                .setCategory(category)
                .setName(name)
                .setAddedTimeMillis(timeNow)
                .setType(type);
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
