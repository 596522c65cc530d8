package com.lormevel.pribadiku.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.ui.uihelper.sourceneed.SourceNeedListAdapter;
import com.lormevel.pribadiku.viewmodel.VMSourceNeed;

import java.util.ArrayList;

/**
 * Dialog that lists the user's own income sources (CATEGORY_INCOME) or outcome needs
 * (CATEGORY_OUTCOME), adds new ones and deletes them. Changes go through App.app().vmSourceNeed,
 * so the screens that listen to it refresh their spinners as well.
 */
public class CustomDialogHelper {

    private final Context context;
    private final int category;
    private final ArrayList<SourceNeed> listSourceNeed = new ArrayList<>();
    private SourceNeedListAdapter adapter;
    private AlertDialog dialog;
    private EditText etName;
    private TextView tvEmpty;

    /**
     * Adds and deletes both come back through onAddSourceNeed, so each callback reloads the list.
     * The listener is registered only while the dialog shows.
     */
    private final VMSourceNeed.SourceNeedListener listenerSourceNeed = new VMSourceNeed.SourceNeedListener() {
        @Override
        public void onAddSourceNeed(SourceNeed need) {
            refreshList();
        }

        @Override
        public void onDeleteSourceNeed(SourceNeed need) {
            refreshList();
        }

        @Override
        public void onSourceNeedError(String message) {
            ViewHelper.showToast("Gagal menyimpan: " + message);
        }
    };

    public CustomDialogHelper(Context context, int category) {
        this.context = context;
        this.category = category;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.custom_source_need_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_title_source_need_dialog);
        etName = view.findViewById(R.id.et_name_source_need_dialog);
        tvEmpty = view.findViewById(R.id.tv_empty_source_need_dialog);
        if (category == HistoryData.CATEGORY_INCOME) {
            tvTitle.setText("Asal Pemasukan");
            etName.setHint("Asal pemasukan baru");
        } else {
            tvTitle.setText("Keperluan Pengeluaran");
            etName.setHint("Keperluan baru");
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_source_need_dialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SourceNeedListAdapter(listSourceNeed);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btn_add_source_need_dialog).setOnClickListener(v -> addSourceNeed());
        view.findViewById(R.id.btn_close_source_need_dialog).setOnClickListener(v -> dialog.dismiss());

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true)
                .create();
        dialog.setOnDismissListener(d -> App.app().vmSourceNeed.removeListener(listenerSourceNeed));
    }

    /**
     * An empty name is refused on the field.
     */
    private void addSourceNeed() {
        String name = etName.getText().toString().trim();
        if (name.length() == 0) {
            etName.setError("Nama tidak boleh kosong");
            etName.requestFocus();
            return;
        }

        App.app().vmSourceNeed.insertSourceNeed(category, name);
        etName.setText("");
    }

    private void refreshList() {
        listSourceNeed.clear();
        listSourceNeed.addAll(DBQuery.getNeedsOrSource(category));
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(listSourceNeed.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the list from the database and shows the dialog. Showing it again while it is
     * already visible does nothing.
     */
    public void showCustomDialog() {
        if (dialog.isShowing()) {
            return;
        }
        refreshList();
        etName.setText("");
        etName.setError(null);
        App.app().vmSourceNeed.removeListener(listenerSourceNeed);
        App.app().vmSourceNeed.addListener(listenerSourceNeed);
        dialog.show();
    }
}
