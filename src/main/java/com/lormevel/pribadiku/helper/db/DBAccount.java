/*
 * Keeps the login data as a single byte blob in tbl_data: login clears the table and inserts the
 * new blob, and logout clears it and resets the preferences.
 */
package com.lormevel.pribadiku.helper.db;

import com.lormevel.pribadiku.App;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBAccount {

    public void login(byte[] blob) throws SQLException {
        // Clearing the table first leaves at most the one new row after the insert.
        App.app().dbLocalHelper.executeQuery("delete from tbl_data");

        String query = "insert into tbl_data (data) VALUES (?)";

        try (PreparedStatement pre = App.app().dbLocalHelper.executeQueryData(query)) {
            pre.setBytes(1, blob);
            pre.execute();
        }
    }

    public void logout() throws SQLException {
        App.app().dbLocalHelper.executeQuery("delete from tbl_data");
        App.app().preferencesHelper.resetPreferences();
    }
}
