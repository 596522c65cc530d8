/*
 * Shows a dialog to add, edit or delete a monthly budget plan for an outcome category. show(data)
 * registers listeners on the budget-plan and source-need view models. It then puts the dialog in
 * add mode when data is null, or in edit mode with month and category locked, Delete shown and the
 * fields filled. The Add/Update button checks the month, category, amount and, for new plans, a
 * duplicate query on the local database. It then opens a confirmation that calls insert or update
 * on the view model. Results return through listenerBudgetPlan, which resets and closes; close
 * also unregisters both listeners.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.ui.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.MonthYearPickerDialog;
import com.lormevel.pribadiku.ui.uihelper.sourceneed.SpinnerAdapterSourceNeed;
import com.lormevel.pribadiku.viewmodel.VMBudgetPlan;
import com.lormevel.pribadiku.viewmodel.VMSourceNeed;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DialogBudgetPlan implements View.OnClickListener {
    private final Context context;
    private DialogHelper.CustomDialog dialogBudgetPlan;
    private TextView tvTitle, tvMonthYear;
    /**
     * Holds the title text from the layout so add mode can restore it after edit mode has replaced
     * it.
     */
    private CharSequence titleAdd;
    private EditText etTotalBudget, etDesc;
    private Button btnDelete, btnAddUpdate;
    private Spinner spinnerNeedOutcome;
    private ImageButton btnNeedOutcome;
    /**
     * month is kept as a two-digit string from "01" to "12" and joined with year into
     * "yyyy-MM-01". idBudget is set only in edit mode.
     */
    private String idBudget, category_input, month;
    /**
     * Null selects add mode; this field also decides the confirmation text and whether the
     * duplicate check blocks saving.
     */
    private BudgetPlanData data;
    /**
     * Parsed amount, refreshed on each Add/Update press and filled from the plan in edit mode.
     */
    private long total_budget = 0;
    private CustomDialogHelper dialogCustomNeed;
    /**
     * The same list instance is cleared and refilled, so the spinner adapter built on it keeps
     * seeing current data.
     */
    private final ArrayList<SourceNeed> listCustomNeed = new ArrayList<>();
    private SpinnerAdapterSourceNeed adapterNeedList;
    private SourceNeed selectedNeed;
    private int year;

    public DialogBudgetPlan(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * The ID is username_date_category with a lowercased category. For example, user "u1", month
     * "03" of year yyyy and category "Food" give "u1_yyyy-03-01_food". The local data shadows the
     * field, which stays null in add mode.
     */
    private void addBudgetPlan() {
        String category = selectedNeed.getName().toLowerCase();
        String dateBudget = year + "-" + month + "-01";
        BudgetPlanData data = new BudgetPlanData()
                .setIdBudget(App.USER_DATA.getUsername() + "_" + dateBudget + "_" + category)
                .setCategory(category)
                .setTotalBudget(total_budget)
                .setDateBudget(dateBudget)
                .setDateInput(System.currentTimeMillis())
                .setDesc(etDesc.getText().toString())
                .setUsername(App.USER_DATA.getUsername());
        App.app().vmBudgetPlan.insertBudgetPlan(data);
    }

    /**
     * Which confirmation appears depends on the data field. The positive button runs addBudgetPlan
     * or updateBudget, and the negative button only closes the confirmation.
     */
    private void addUpdateBudget() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        DialogInterface.OnClickListener clickListener;
        if (data == null) {
            builder.setTitle(R.string.add_new_);
            builder.setMessage(R.string.add_new_budget_plan_confirmation);
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addBudgetPlan();
                }
            };
        } else {
            builder.setTitle(R.string.update_budget_plan);
            builder.setMessage(R.string.update_budget_plan_confirmation);
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateBudget();
                }
            };
        }
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void deleteConfirmation() {
        // The message shows the category in title case. The deletion result arrives later through
        // onDeleteBudgetPlan.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.delete_budget_plan)
                .setMessage(App.app().getString(R.string.delete_confirmation_budget_plan, Helper.toTitle(data.getCategory())))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_budget_plan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.app().vmBudgetPlan.deleteBudgetPlan(data);
                    }
                }).show();
    }

    /**
     * Add and update show an info dialog, and delete shows a toast; all three then reset and
     * close. Errors are ignored, so the dialog stays open on failure.
     */
    private final VMBudgetPlan.BudgetPlanListener listenerBudgetPlan = new VMBudgetPlan.BudgetPlanListener() {
        @Override
        public void onAddBudgetPlan(BudgetPlanData budgetPlanData) {
            reset();
            Helper.showDialog(context, context.getString(R.string.success), context.getString(R.string.add_budget_plan_success), null);
            close();
        }

        @Override
        public void onUpdateBudgetPlan(BudgetPlanData budgetPlanData) {
            Helper.showDialog(context, App.app().getString(R.string.success), App.app().getString(R.string.update_success_desc), null);
            reset();
            close();
        }

        @Override
        public void onDeleteBudgetPlan(BudgetPlanData budgetPlanData) {
            Toast.makeText(context, App.app().getString(R.string.delete_budget_plan_success, budgetPlanData.getCategory()), Toast.LENGTH_LONG).show();
            reset();
            close();
        }

        @Override
        public void onBudgetPlanError(String errMessage) {
        }
    };

    private void initViews() {
        View view = View.inflate(context, R.layout.budget_plan_dialog, null);
        tvTitle = view.findViewById(R.id.tv_title_budget_dialog);
        // Captured before any show call changes the title.
        titleAdd = tvTitle.getText();
        tvMonthYear = view.findViewById(R.id.tv_month_add_budget_dialog);
        btnDelete = view.findViewById(R.id.btn_delete_budget_dialog);
        btnDelete.setOnClickListener(this);
        btnNeedOutcome = view.findViewById(R.id.btn_add_need_outcome_budget_plan);
        btnNeedOutcome.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_budget_dialog).setOnClickListener(this);
        btnAddUpdate = view.findViewById(R.id.btn_add_new_budget_dialog);
        btnAddUpdate.setOnClickListener(this);
        etTotalBudget = view.findViewById(R.id.et_total_outcome_budget_dialog);
        etDesc = view.findViewById(R.id.et_desc_budget_dialog);
        spinnerNeedOutcome = view.findViewById(R.id.spinner_need_budget_dialog);
        // The amount text is later parsed back with CurrencyHelper.convertRupiahToNumber when
        // Add/Update is pressed.
        final CurrencyWatcher watcher = new CurrencyWatcher(etTotalBudget);
        etTotalBudget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                watcher.beforeTextChanged(charSequence, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                watcher.afterTextChanged(editable);
            }
        });

        dialogCustomNeed = new CustomDialogHelper(context, HistoryData.CATEGORY_OUTCOME);
        tvMonthYear.setOnClickListener(this);
        spinnerNeedOutcome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedNeed stays null while the category list is empty, and the Add/Update
                // validation catches that case.
                selectedNeed = (SourceNeed) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loading categories before the dialog is built fills the spinner for the first show.
        refreshNeedOutcome();
        dialogBudgetPlan = new DialogHelper.CustomDialog(context, view);
    }

    /**
     * Counts stored plans with the same lowercased category and the same first-of-month date. It
     * returns true only when the count is above zero. A null result set or any exception is
     * treated as not duplicated.
     */
    private boolean isBudgetDuplicated() {
        try {
            // quotes in the category name are doubled so they stay inside the SQL literal
            String query = "select count(*) as count from tbl_rencana_anggaran where category ='"
                    + selectedNeed.getName().toLowerCase().replace("'", "''") + "' and tanggal_rencana ='" + (year + "-" + month + "-01") + "'";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(query);
            if (resultSet != null) {
                try {
                    // COUNT(*) always yields one row, so moving to the first row is enough to read
                    // it.
                    resultSet.first();
                    int count = resultSet.getInt("count");
                    if (count > 0) {
                        return true;
                    }
                } finally {
                    // The result set is closed in finally, even if reading the count throws.
                    resultSet.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads the spinner whenever an outcome category is added or deleted while this dialog is
     * registered.
     */
    private final VMSourceNeed.SourceNeedListener listenerSourceNeed = new VMSourceNeed.SourceNeedListener() {
        @Override
        public void onAddSourceNeed(SourceNeed model) {
            refreshNeedOutcome();
        }

        @Override
        public void onDeleteSourceNeed(SourceNeed model) {
            refreshNeedOutcome();
        }

        @Override
        public void onSourceNeedError(String errMessage) {

        }
    };

    /**
     * The adapter is created on the first call only. Later calls refill the shared list and just
     * notify the adapter.
     */
    private void refreshNeedOutcome() {
        listCustomNeed.clear();
        listCustomNeed.addAll(DBQuery.getNeedsOrSource(HistoryData.CATEGORY_OUTCOME));
        if (adapterNeedList == null) {
            adapterNeedList = new SpinnerAdapterSourceNeed(context, listCustomNeed);
            spinnerNeedOutcome.setAdapter(adapterNeedList);
        }
        adapterNeedList.notifyDataSetChanged();
    }

    /**
     * Clears only the visible text. year, month, data and selectedNeed keep their values, but an
     * empty month label forces a new month pick before the next add.
     */
    private void reset() {
        etDesc.setText("");
        etTotalBudget.setText("");
        tvMonthYear.setText("");
    }

    /**
     * Builds a fresh object under the idBudget captured in show. The category comes from the
     * spinner, which is locked in edit mode, and dateInput is set to the current time.
     */
    private void updateBudget() {
        BudgetPlanData data = new BudgetPlanData()
                .setIdBudget(idBudget)
                .setCategory(selectedNeed.getName().toLowerCase())
                .setTotalBudget(total_budget)
                .setDateBudget(year + "-" + month + "-01")
                .setDateInput(System.currentTimeMillis())
                .setDesc(etDesc.getText().toString())
                .setUsername(App.USER_DATA.getUsername());
        App.app().vmBudgetPlan.updateBudgetPlan(data);
    }

    public void close() {
        // The isShowing guard makes close harmless when the dialog is already gone; both listeners
        // are removed either way.
        if (dialogBudgetPlan != null && dialogBudgetPlan.isShowing()) {
            dialogBudgetPlan.dismiss();
        }
        App.app().vmBudgetPlan.removeListener(listenerBudgetPlan);
        App.app().vmSourceNeed.removeListener(listenerSourceNeed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This check stands apart from the chain below. Its id matches none of the other branches,
        // so only the category dialog opens.
        if (id == R.id.btn_add_need_outcome_budget_plan) {
            dialogCustomNeed.showCustomDialog();
        }
        if (id == R.id.btn_delete_budget_dialog) {
            deleteConfirmation();
        } else if (id == R.id.btn_cancel_budget_dialog) {
            close();
        } else if (id == R.id.btn_add_new_budget_dialog) {
            // The amount is parsed before any check, so total_budget changes even when validation
            // then fails.
            total_budget = CurrencyHelper.convertRupiahToNumber(etTotalBudget.getText().toString());
            // Checks run in order: month chosen, category present, amount non-zero, then
            // duplicate. The first failure shows a dialog and stops.
            if (tvMonthYear.getText().toString().equalsIgnoreCase("")) {
                Helper.showDialog(context, context.getString(R.string.failed), App.app().getString(R.string.select_month_year));
                return;
            }
            if (selectedNeed == null) {
                Helper.showDialog(context, context.getString(R.string.failed), App.app().getString(R.string.add_need_outcome_first));
                return;
            }
            if (total_budget == 0) {
                Helper.showDialog(context, context.getString(R.string.failed), App.app().getString(R.string.cannot_zero_rupiah));
                etTotalBudget.requestFocus();
                return;
            }
            // isBudgetDuplicated runs first, so the query runs in both modes, but it blocks only
            // in add mode. An edited plan may keep its own month and category.
            if (isBudgetDuplicated() && data == null) {
                Helper.showDialog(context, context.getString(R.string.failed), App.app().getString(R.string.duplicated_budget_plan_message));
                return;
            }
            addUpdateBudget();
        } else if (id == tvMonthYear.getId()) {
            MonthYearPickerDialog dialog = new MonthYearPickerDialog(v.getContext());
            dialog.setListener((view, year, month, dayOfMonth) -> {
                // Pads to two digits, so 3 becomes "03" and 10 stays "10". The label indexes
                // getMonths() with month minus one, so 3 picks the third month name in the
                // Indonesian locale.
                DialogBudgetPlan.this.month = month <= 9 ? "0" + month : String.valueOf(month);
                DialogBudgetPlan.this.year = year;
                tvMonthYear.setText(new DateFormatSymbols(new Locale("in")).getMonths()[Integer.valueOf(DialogBudgetPlan.this.month) - 1] + " " + DialogBudgetPlan.this.year);
            });
            dialog.show();
        }
    }

    public void show(BudgetPlanData data) {
        this.data = data;
        // Listeners are added on every show and removed only in close.
        App.app().vmBudgetPlan.addListenerBudgetPlan(listenerBudgetPlan);
        App.app().vmSourceNeed.addListener(listenerSourceNeed);
        if (data == null) {
            btnAddUpdate.setText(R.string.add);
            tvTitle.setText(titleAdd);
            tvMonthYear.setEnabled(true);
            spinnerNeedOutcome.setEnabled(true);
            btnNeedOutcome.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            tvMonthYear.setEnabled(false);
            btnNeedOutcome.setVisibility(View.GONE);
            spinnerNeedOutcome.setEnabled(false);
            category_input = data.getCategory();
            btnAddUpdate.setText(R.string.update);
            tvTitle.setText(R.string.update_budget_plan);
            idBudget = data.getIdBudget();
            // Splits the stored "yyyy-MM-dd" date. The month keeps its zero padding so update and
            // the ID format stay consistent.
            String[] date = data.getDateBudget().split("-");
            year = Integer.parseInt(date[0]);
            month = date[1];
            tvMonthYear.setText(new DateFormatSymbols(new Locale("in")).getMonths()[Integer.valueOf(month) - 1] + " " + year);
            etDesc.setText(data.getDesc());
            total_budget = data.getTotalBudget();
            // The amount is filled as a plain digit string, and the attached watcher handles it
            // like typed text.
            etTotalBudget.setText(String.valueOf(total_budget));
            // Case-insensitive linear search for the stored category. If nothing matches, i ends
            // equal to listCustomNeed.size().
            int i = 0;
            for (; i < listCustomNeed.size(); i++) {
                SourceNeed need = listCustomNeed.get(i);
                if (need.getName().equalsIgnoreCase(category_input)) {
                    break;
                }
            }
            spinnerNeedOutcome.setSelection(i);
        }
        dialogBudgetPlan.show();
    }
}
