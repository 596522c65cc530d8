/*
 * Shows the budget plans whose date falls in a chosen month and year, together with their summed
 * amount, and keeps that view in step with later changes. initViews sets the current month, builds
 * the list and creates the dialog; observeData then registers a listener on the app-wide
 * VMBudgetPlan, and onDestroy removes it. Adds and updates reload everything from DBQuery through
 * refreshListBudget, while deletes only drop the item from the in-memory list and recount. Picking
 * a month in MonthYearPickerDialog replaces month and year and reloads the list.
 */
package com.lormevel.pribadiku.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.ui.adapters.AdapterListBudgetPlan;
import com.lormevel.pribadiku.ui.dialog.DialogBudgetPlan;
import com.lormevel.pribadiku.ui.uihelper.MonthYearPickerDialog;
import com.lormevel.pribadiku.viewmodel.VMBudgetPlan;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the budget plans of the picked month, keeps a running total and refreshes both when the
 * shared VMBudgetPlan reports an add, update or delete.
 */
public class BudgetPlanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Sum of getTotalBudget over listBudget. It is reset to zero and recomputed on every refresh,
     * so no amount carries over from a previously shown month.
     */
    private long totalBudget = 0;
    private final ArrayList<BudgetPlanData> listBudget = new ArrayList<>();
    private AdapterListBudgetPlan adapterListBudgetPlan;
    private AdmobHelper admobHelper;
    private DialogBudgetPlan dialogBudgetPlan;
    private RecyclerView rvBudgetPlan;
    private TextView tvMonthYear, tvTotalBudget;
    private LinearLayout tvNoData;
    /**
     * A two-digit, zero-padded string such as "03", so that it matches the year-month prefix test
     * in refreshListBudget.
     */
    private String month;
    private int year;

    /**
     * Kept in a field so the same instance that observeData registers can be passed to
     * removeListener in onDestroy.
     */
    private final VMBudgetPlan.BudgetPlanListener listenerBudgetPlan = new VMBudgetPlan.BudgetPlanListener() {
        @Override
        public void onAddBudgetPlan(BudgetPlanData budgetPlanData) {
            refreshListBudget();
            // A full-screen ad is initialized after each successful add, not after updates or
            // deletes.
            admobHelper.initializeAdFullscreen(getString(R.string.budget_plan_full_ads));
        }

        @Override
        public void onBudgetPlanError(String errMsg) {
            Helper.showDialog(BudgetPlanActivity.this, App.app().getString(R.string.failed), errMsg, null);
        }

        @Override
        public void onDeleteBudgetPlan(BudgetPlanData budgetPlanData) {
            // remove(Object) matches by equals, so the deleted plan must equal one held in
            // listBudget. Otherwise the list stays unchanged and only the total is recounted.
            listBudget.remove(budgetPlanData);
            adapterListBudgetPlan.updateList(listBudget);
            refreshTotalBudget();
        }

        @Override
        public void onUpdateBudgetPlan(BudgetPlanData budgetPlanData) {
            refreshListBudget();
        }
    };

    private void initViews() {
        LinearLayoutManager layoutManager;
        ImageView ivNoData = findViewById(R.id.iv_no_data);
        int sourceNoData = Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_money;
        ivNoData.setImageResource(sourceNoData);

        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_budget_plan, getString(R.string.budget_plan_activity_banner));

        tvMonthYear = findViewById(R.id.tv_month_year_budget);
        tvNoData = findViewById(R.id.tv_no_data_budget);
        tvTotalBudget = findViewById(R.id.tv_total_budget);

        rvBudgetPlan = findViewById(R.id.rv_budget_plan);
        rvBudgetPlan.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        rvBudgetPlan.setLayoutManager(layoutManager);

        // Month and year start at the current date. They change only through the picker in
        // onClick.
        month = DateTimeHelper.getDateNowCustomString("MM");
        year = Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy"));

        // Uses Indonesian ("in") month names. The array is zero-based, so month "03" reads index
        // 2, the third month.
        String monthNow = new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month) - 1];
        String date = monthNow + " " + year;
        tvMonthYear.setText(date);
        tvMonthYear.setOnClickListener(this);

        // This runs before dialogBudgetPlan is assigned. That works because the item-click
        // listener reads the dialog only when an item is tapped.
        refreshListBudget();  // initialData
        dialogBudgetPlan = new DialogBudgetPlan(this);
    }

    private void observeData() {
        App.app().vmBudgetPlan.addListenerBudgetPlan(listenerBudgetPlan);
    }

    private void refreshListBudget() {
        try {
            // Cleared before the query, so if loading fails the list may be left partly filled.
            // refreshTotalBudget still recounts from whatever it holds.
            listBudget.clear();
            // Only the plans of the month and year shown above the list.
            for (BudgetPlanData budgetPlanData : DBQuery.getBudgetPlans()) {
                // For year Y and month "03", the prefix is "Y-03". Only plans whose getDateBudget
                // string starts with it are kept.
                if (budgetPlanData.getDateBudget().startsWith(year + "-" + month)) listBudget.add(budgetPlanData);
            }
            // This total is overwritten by the same sum in refreshTotalBudget, which runs at the
            // end of this method.
            totalBudget = 0L;
            for (BudgetPlanData budgetPlanData : listBudget) {
                totalBudget +=  budgetPlanData.getTotalBudget();
            }
        } catch (Exception err) {
            err.printStackTrace();
            Helper.showDialog(BudgetPlanActivity.this, App.app().getString(R.string.failed), err.getMessage(), null);
        }

        // The adapter is created and attached only on the first call. Later calls just push the
        // new list into it.
        if (adapterListBudgetPlan == null) {
            adapterListBudgetPlan = new AdapterListBudgetPlan(new AdapterListBudgetPlan.BudgetPlanAdapterListener() {
                @Override
                public void onItemClicked(BudgetPlanData data, int position, int id) {
                    dialogBudgetPlan.show(data);
                }
            });
            rvBudgetPlan.setAdapter(adapterListBudgetPlan);
        }

        refreshTotalBudget();
        adapterListBudgetPlan.updateList(listBudget);
    }

    private void refreshTotalBudget() {
        totalBudget = 0L;
        for (BudgetPlanData budgetPlanData : listBudget) {
            totalBudget +=  budgetPlanData.getTotalBudget();
        }
        // An empty list hides both the total and the RecyclerView and shows the no-data view
        // instead.
        if (listBudget.size() > 0) {
            tvTotalBudget.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            rvBudgetPlan.setVisibility(View.VISIBLE);
            // The total is turned into a string and formatted as rupiah before it is put into the
            // total_budget_rp_is text.
            String message = App.app().getString(R.string.total_budget_rp_is,
                    CurrencyHelper.convertToRupiah(String.valueOf(totalBudget)));
            tvTotalBudget.setText(message);
        } else {
            tvTotalBudget.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            rvBudgetPlan.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_month_year_budget) {
            MonthYearPickerDialog datePickerDialog = new MonthYearPickerDialog(this);
            datePickerDialog.setListener((datePicker, year1, month1, dayOfMonth) -> {
                // month1 is used as 1-based, since the name lookup below subtracts 1. Padding
                // turns 3 into "03" and leaves 12 as "12".
                month = month1 <= 9 ? "0" + month1 : String.valueOf(month1);
                year = year1;

                String monthNow = new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month) - 1];
                String date = monthNow + " " + this.year;
                tvMonthYear.setText(date);
                refreshListBudget();
            });
            datePickerDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_plan_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        observeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anggaran_menu, menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that vmBudgetPlan stops calling back into this destroyed activity.
        App.app().vmBudgetPlan.removeListener(listenerBudgetPlan);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add_budget_plan) {
            // Passes null, where item clicks pass the tapped plan.
            dialogBudgetPlan.show(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
