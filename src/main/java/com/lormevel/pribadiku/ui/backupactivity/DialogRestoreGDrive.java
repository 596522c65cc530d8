/*
 * Shows a dialog listing Google Drive backups from a prepared adapter. The list layout is
 * inflated, and the adapter's item count decides between the RecyclerView and a placeholder view.
 * The view is then wrapped in DialogHelper.CustomDialog and shown.
 */
package com.lormevel.pribadiku.ui.backupactivity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.gdrive.GDriveListAdapter;
import com.lormevel.pribadiku.uihelper.DialogHelper;

public class DialogRestoreGDrive {
    private Activity activity;
    private final LayoutInflater inflater;

    public DialogRestoreGDrive(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void showRestoreList(final GDriveListAdapter listAdapter) {
        // Inflated without a parent because the view becomes the dialog's whole content.
        View mView = inflater.inflate(R.layout.backup_gdrive_list, null);

        RecyclerView listView = (RecyclerView) mView.findViewById(R.id.listView_gdrive);
        listView.setLayoutManager(new LinearLayoutManager(activity));

        LinearLayout textViewTidakAda = (LinearLayout) mView.findViewById(R.id.textview_tidak_ada_file);
        // With zero items the adapter is never attached and only the placeholder shows; otherwise
        // the placeholder is hidden.
        if (listAdapter.getItemCount() == 0) {
            listView.setVisibility(View.GONE);
            textViewTidakAda.setVisibility(View.VISIBLE);
        } else {
            textViewTidakAda.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(listAdapter);
        }


        DialogHelper.CustomDialog dialog = new DialogHelper.CustomDialog(activity, mView);
        dialog.show();
    }
}
