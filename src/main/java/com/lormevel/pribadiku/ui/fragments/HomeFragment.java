/*
 * Shows income and outcome totals for a chosen month next to a balance view, with buttons that
 * open the app's other screens. onCreateView builds the BalanceView first, then the menu and the
 * footer; the footer sets the current month and year and fills in the totals. month and year are
 * shared by showTotalBalance, the month-year picker and the monthly preview button. Listeners on
 * the income, outcome, mutation, bank-account and backup view models refresh both the balance list
 * and the totals whenever stored data changes.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.activity.BudgetPlanActivity;
import com.lormevel.pribadiku.ui.activity.IncomeActivity;
import com.lormevel.pribadiku.ui.activity.MonthlyPreviewActivity;
import com.lormevel.pribadiku.ui.activity.MutationActivity;
import com.lormevel.pribadiku.ui.activity.OutcomeActivity;
import com.lormevel.pribadiku.ui.activity.PhotoSavedActivity;
import com.lormevel.pribadiku.ui.activity.ReportActivity;
import com.lormevel.pribadiku.ui.activity.SearchDataActivity;
import com.lormevel.pribadiku.ui.uihelper.BalanceView;
import com.lormevel.pribadiku.ui.uihelper.MonthYearPickerDialog;
import com.lormevel.pribadiku.viewmodel.VMBackupRestore;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMMutation;
import com.lormevel.pribadiku.viewmodel.VMOutcome;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment implements View.OnClickListener {
  public static final String REFRESH_LIMIT = "REFRESH_LIMIT";
  private TextView tvTotalIncome;
  private TextView tvTotalOutcome;
  private Button btnMonthYear;
  /**
   * Two-digit month text such as "03", kept as a string because the DBQuery totals and
   * MonthlyPreviewActivity.start take it in that form; year is numeric.
   */
  private String month;
  private int year;
  /**
   * Created in onCreateView before initFooterBalance runs, because showTotalBalance calls it.
   */
  private BalanceView balanceView;

  private void initFooterBalance(View rootView) {
    btnMonthYear = rootView.findViewById(R.id.btn_header_month_year);
    rootView.findViewById(R.id.btn_see_details_monthly_preview).setOnClickListener(this);
    tvTotalIncome = rootView.findViewById(R.id.text_total_pemasukan_main);
    tvTotalOutcome = rootView.findViewById(R.id.text_total_pengeluaran_main);
    // Month name taken from the "in" locale's symbols; Calendar.MONTH is zero-based, which matches
    // the array index, so March reads index 2.
    String dateText = new DateFormatSymbols(new Locale("in")).getMonths()[Calendar.getInstance().get(Calendar.MONTH)] + " " + Calendar.getInstance().get(Calendar.YEAR);
    btnMonthYear.setText(dateText);
    // The "MM" pattern zero-pads, so March gives "03", the same form the picker handler produces.
    month = DateTimeHelper.getDateNowCustomString("MM");
    year = Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy"));
    btnMonthYear.setOnClickListener(this);
    showTotalBalance();
  }

  private void observeData() {
    App.app().vmIncome.addIncomeListener(listenerIncome);
    App.app().vmOutcome.addOutcomeListener(listenerOutcome);
    App.app().vmMutation.addMutationListener(listenerMutation);
    App.app().vmBankAccount.addBankAccountListener(listenerBankAccount);
    App.app().vmBackupRestore.addListener(listenerBackupRestore);
  }

  private void setUpMenu(View root) {
    root.findViewById(R.id.btn_income_home).setOnClickListener(this);
    root.findViewById(R.id.btn_mutation_home).setOnClickListener(this);
    root.findViewById(R.id.btn_outcome_home).setOnClickListener(this);
    root.findViewById(R.id.btn_report_home).setOnClickListener(this);
    root.findViewById(R.id.btn_budget_plan_home).setOnClickListener(this);
    root.findViewById(R.id.btn_saved_photos_home).setOnClickListener(this);
    root.findViewById(R.id.btn_search_home).setOnClickListener(this);
    root.findViewById(R.id.btn_share_app_home).setOnClickListener(this);
  }

  /**
   * Reads stored income and outcome totals for the selected year and month, formats them through
   * CurrencyHelper and prefixes the outcome with a minus sign. The balance view's own total is
   * refreshed by a call that takes no month or year.
   */
  private void showTotalBalance() {
    long dbIncome = DBQuery.getTotalIncome(String.valueOf(year), month);
    long dbOutcome = DBQuery.getTotalOutcome(String.valueOf(year), month);
    tvTotalIncome.setText(CurrencyHelper.convertToRupiah(String.valueOf(dbIncome)));
    tvTotalOutcome.setText("-" + CurrencyHelper.convertToRupiah(String.valueOf(dbOutcome)));
    balanceView.showTotalBalance();
  }

  /**
   * Each income change refreshes the balance view's horizontal list and the month totals; income
   * errors are ignored.
   */
  private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
    @Override
    public void onAddIncome(Income incomeData) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onUpdateIncome(Income incomeData) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onDeleteIncome(Income incomeData) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onIncomeError(String message) {

    }
  };

  /**
   * Outcome changes get the same double refresh as income changes.
   */
  private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
    @Override
    public void onAddOutcome(Outcome outcome) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onUpdateOutcome(Outcome outcome) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onDeleteOutcome(Outcome outcome) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onOutcomeError(String message) {

    }
  };

  private final VMMutation.MutationListener listenerMutation = new VMMutation.MutationListener() {
    @Override
    public void onAddMutation(WalletInOut wallet) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onDeleteMutation(WalletInOut wallet) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onMutationError(String message) {

    }
  };

  /**
   * Bank account changes also refresh both the list and the month totals, even though the totals
   * come from the income and outcome queries.
   */
  private final VMBankAccount.BankAccountListener listenerBankAccount = new VMBankAccount.BankAccountListener() {
    @Override
    public void onAddBankAccount(BankAccount data) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onUpdateBankAccount(BankAccount data) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onDeleteBankAccount(BankAccount data) {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onBankAccountError(String message) {

    }
  };

  /**
   * Backup and restore reload both the list and the totals from storage.
   */
  private final VMBackupRestore.BackupRestoreListener listenerBackupRestore = new VMBackupRestore.BackupRestoreListener() {

    @Override
    public void onBackupSuccess() {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }

    @Override
    public void onRestoreSuccess() {
      balanceView.showHorizontalListView();
      showTotalBalance();
    }
  };

  @Override
  public void onClick(View v) {
    // The Intent and share calls below need a context, so clicks that arrive while the fragment is
    // detached do nothing.
    if (getContext() == null) return;
    if (v.getId() == R.id.btn_income_home) {
      startActivity(new Intent(getContext(), IncomeActivity.class));
    } else if (v.getId() == R.id.btn_mutation_home) {
      startActivity(new Intent(getContext(), MutationActivity.class));
    } else if (v.getId() == R.id.btn_outcome_home) {
      startActivity(new Intent(getContext(), OutcomeActivity.class));
    } else if (v.getId() == R.id.btn_share_app_home) {
      // The share text is built from the app name and a fixed store address.
      String shareBody = "Aplikasi " + getString(R.string.app_name) + "\n\nhttps://play.google.com/store/apps/details?id=com.lormevel.pribadiku";
      Utils.shareText(getContext(), "Share Aplikasi ini...", shareBody);
    } else if (v.getId() == R.id.btn_report_home) {
      startActivity(new Intent(getContext(), ReportActivity.class));
    } else if (v.getId() == R.id.btn_budget_plan_home) {
      startActivity(new Intent(getContext(), BudgetPlanActivity.class));
    } else if (v.getId() == R.id.btn_saved_photos_home) {
      startActivity(new Intent(getContext(), PhotoSavedActivity.class));
    } else if (v.getId() == R.id.btn_header_month_year) {
      MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog(getContext());
      pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

          // The picker's month is used as 1-based here: month 3 reads index 2 of the month names
          // and becomes "03" below, while 10 and above stay unpadded, e.g. "10".
          String date = new DateFormatSymbols(new Locale("in")).getMonths()[month - 1] + " " + year;
          btnMonthYear.setText(date);
          String monthStr = month <= 9 ? "0" + month : String.valueOf(month);
          HomeFragment.this.month = monthStr;
          HomeFragment.this.year = year;
          // Only the totals reload after a pick; the balance view's list is not refreshed for the
          // new month.
          showTotalBalance();
        }
      });

      pickerDialog.show();
    } else if (v.getId() == R.id.btn_see_details_monthly_preview) {
      // Passes the month and year currently selected, so the preview opens on whatever the picker
      // last set, or on the current month.
      MonthlyPreviewActivity.start(getContext(), year, month);
    } else if (v.getId() == R.id.btn_search_home) {
      startActivity(new Intent(getContext(), SearchDataActivity.class));
    }

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.home_view, container, false);
    balanceView = new BalanceView(root);

    setUpMenu(root);
    initFooterBalance(root);
    // The listeners are registered after the first fill and removed in onDestroyView.
    observeData();

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getContext() == null) return;
    App.app().vmIncome.removeIncomeListener(listenerIncome);
    App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
    App.app().vmMutation.removeMutationListener(listenerMutation);
    App.app().vmBankAccount.removeBankAccountListener(listenerBankAccount);
    App.app().vmBackupRestore.removeListener(listenerBackupRestore);
  }
}
