/*
 * Shows a dialog that lists backup entries from a GDriveListAdapter, or a placeholder view when
 * the adapter is empty. Each call inflates a fresh layout and builds a new dialog, so nothing is
 * reused between calls.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.gdrive.GDriveListAdapter;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

public class DialogRestoreGDrive {
    private Activity activity;
    private final LayoutInflater inflater;

    public DialogRestoreGDrive(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void showRestoreList(GDriveListAdapter listAdapter) {
        LinearLayout tvNoFile;
        View contentView = inflater.inflate(R.layout.backup_gdrive_list, null);
        RecyclerView listView = contentView.findViewById(R.id.listView_gdrive);
        // use a linear layout manager
        listView.setLayoutManager(new LinearLayoutManager(activity));

        tvNoFile = contentView.findViewById(R.id.view_no_file_backups);

        // The count is read once; an empty adapter is never attached, so items added to it later
        // will not appear in this dialog.
        if (listAdapter.getItemCount() == 0) {
            listView.setVisibility(View.GONE);
            tvNoFile.setVisibility(View.VISIBLE);
        } else {
            tvNoFile.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(listAdapter);
        }
        new DialogHelper.CustomDialog(activity, contentView).show();
    }


}
