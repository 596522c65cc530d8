/*
 * Shows past transactions filtered by one of five category tabs, and reloads the list whenever the
 * tab, the sort order or the stored data changes. onCreateView wires the tab buttons, builds the
 * sort dialog and the list, then clicks the "all" tab so a first load runs, and registers
 * listeners on the app-wide view models. Each reload goes through setUpListView, which queries the
 * database off the main thread and hands the rows to a section adapter together with the sort
 * chosen in the dialog. The selected tab lives in categoryHistory, and the listeners are removed
 * again in onDestroyView.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.adapters.AdapterHistorySectionList;
import com.lormevel.pribadiku.ui.dialog.DialogSortHistory;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;
import com.lormevel.pribadiku.viewmodel.VMBackupRestore;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMMutation;
import com.lormevel.pribadiku.viewmodel.VMOutcome;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnClickListener {

  /**
   * Category codes stored in categoryHistory; HISTORY_ALL through HISTORY_MUTATION are passed to
   * DBQuery.getListHistoryData, while HISTORY_MONTHLY goes to DBQuery.getHistoryListMonthly.
   */
  public static final int HISTORY_ALL = 0;
  public static final int HISTORY_INCOME = 1;
  public static final int HISTORY_OUTCOME = 2;
  public static final int HISTORY_MUTATION = 3;
  public static final int HISTORY_MONTHLY = 4;
  /**
   * Rows currently shown; the adapter is built on this same list object, and each finished load
   * clears and refills it rather than assigning a new list.
   */
  private final ArrayList<HistoryData> listData = new ArrayList<>();
  /**
   * Created once by initDialog and kept for the fragment's life; its selected sort is read at the
   * end of every load.
   */
  DialogSortHistory sortHistoryDialog;
  private LinearLayout viewData;
  private LinearLayout viewNoData;
  private RecyclerView rvListHistory;
  private AdapterHistorySectionList listAdapter;
  private TextView btnAll;
  private TextView btnIncome;
  private TextView btnOutcome;
  private TextView btnMonthly;
  private TextView btnMutation;
  private ImageButton btnSort;
  /**
   * Starts at HISTORY_ALL and is changed only by setColorCategory and onClick, just before a
   * reload.
   */
  private int categoryHistory = 0;

  /**
   * Lazy creation keeps a single dialog, so sortDialog can call this again without losing the
   * chosen sort. Picking a sort starts a full reload from the database rather than re-sorting
   * listData in place.
   */
  private void initDialog() {
    if (sortHistoryDialog == null) {
      sortHistoryDialog = new DialogSortHistory(getActivity(), new DialogSortHistory.OnSortHistoryChanged() {
        @Override
        public void onSortChanged(int sort) {
          setUpListView();
        }
      });
    }
  }

  private void initViews(View rootView) {
    btnAll = rootView.findViewById(R.id.btn_all_history);
    btnAll.setOnClickListener(this);
    btnIncome = rootView.findViewById(R.id.btn_income_history);
    btnIncome.setOnClickListener(this);
    btnOutcome = rootView.findViewById(R.id.btn_outcome_history);
    btnOutcome.setOnClickListener(this);
    btnMutation = rootView.findViewById(R.id.btn_mutation_history);
    btnMutation.setOnClickListener(this);
    btnMonthly = rootView.findViewById(R.id.btn_monthly_history);
    btnMonthly.setOnClickListener(this);
    ImageView ivReport = rootView.findViewById(R.id.iv_no_data);
    // The empty-state image depends on Helper.isProVersion.
    ivReport.setImageResource(Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_money);
    btnSort = rootView.findViewById(R.id.btn_sort_history);
    btnSort.setOnClickListener(this);
    // The dialog has to exist before the first load finishes, because onFinished reads its
    // selected sort.
    initDialog();
    viewData = rootView.findViewById(R.id.view_data_history);
    viewNoData = rootView.findViewById(R.id.ll_no_data);
    rvListHistory = rootView.findViewById(R.id.rv_list_history);
    // Fixed size tells RecyclerView that changes to the items don't alter the view's own size.
    rvListHistory.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    rvListHistory.setLayoutManager(linearLayoutManager);
    // Must stay last: the click runs onClick, which sets HISTORY_ALL, highlights the tab and
    // starts the first load, so every view above has to be bound already.
    btnAll.callOnClick();
  }

  /**
   * Each listener reloads the list; they are held in final fields so that the same instances can
   * be removed in onDestroyView.
   */
  private void observeData() {
    App.app().vmIncome.addIncomeListener(listenerIncome);
    App.app().vmOutcome.addOutcomeListener(listenerOutcome);
    App.app().vmMutation.addMutationListener(listenerMutation);
    App.app().vmBackupRestore.addListener(listenerBackupRestore);
  }

  /**
   * Highlights the tab with the given id using the primary colour and white text, resets the other
   * four tabs to white with black text, and records the matching category. An id that matches no
   * tab changes nothing.
   */
  private void setColorCategory(int id) {
    if (id == R.id.btn_all_history) {
      categoryHistory = HISTORY_ALL;
      btnAll.setBackgroundResource(R.color.colorPrimary);
      btnAll.setTextColor(Color.WHITE);
      btnMonthly.setBackgroundColor(Color.WHITE);
      btnMonthly.setTextColor(Color.BLACK);
      btnIncome.setBackgroundColor(Color.WHITE);
      btnIncome.setTextColor(Color.BLACK);
      btnOutcome.setBackgroundColor(Color.WHITE);
      btnOutcome.setTextColor(Color.BLACK);
      btnMutation.setBackgroundColor(Color.WHITE);
      btnMutation.setTextColor(Color.BLACK);
    } else if (id == R.id.btn_income_history) {
      categoryHistory = HISTORY_INCOME;
      btnIncome.setBackgroundResource(R.color.colorPrimary);
      btnIncome.setTextColor(Color.WHITE);
      btnMonthly.setBackgroundColor(Color.WHITE);
      btnMonthly.setTextColor(Color.BLACK);
      btnAll.setBackgroundColor(Color.WHITE);
      btnAll.setTextColor(Color.BLACK);
      btnOutcome.setBackgroundColor(Color.WHITE);
      btnOutcome.setTextColor(Color.BLACK);
      btnMutation.setBackgroundColor(Color.WHITE);
      btnMutation.setTextColor(Color.BLACK);
    } else if (id == R.id.btn_outcome_history) {
      categoryHistory = HISTORY_OUTCOME;
      btnOutcome.setBackgroundResource(R.color.colorPrimary);
      btnOutcome.setTextColor(Color.WHITE);
      btnMonthly.setBackgroundColor(Color.WHITE);
      btnMonthly.setTextColor(Color.BLACK);
      btnIncome.setBackgroundColor(Color.WHITE);
      btnIncome.setTextColor(Color.BLACK);
      btnAll.setBackgroundColor(Color.WHITE);
      btnAll.setTextColor(Color.BLACK);
      btnMutation.setBackgroundColor(Color.WHITE);
      btnMutation.setTextColor(Color.BLACK);
    } else if (id == R.id.btn_mutation_history) {
      categoryHistory = HISTORY_MUTATION;
      btnMutation.setBackgroundResource(R.color.colorPrimary);
      btnMutation.setTextColor(Color.WHITE);
      btnMonthly.setBackgroundColor(Color.WHITE);
      btnMonthly.setTextColor(Color.BLACK);
      btnIncome.setBackgroundColor(Color.WHITE);
      btnIncome.setTextColor(Color.BLACK);
      btnOutcome.setBackgroundColor(Color.WHITE);
      btnOutcome.setTextColor(Color.BLACK);
      btnAll.setBackgroundColor(Color.WHITE);
      btnAll.setTextColor(Color.BLACK);
    } else if (id == R.id.btn_monthly_history) {
      categoryHistory = HISTORY_MONTHLY;
      btnMonthly.setBackgroundResource(R.color.colorPrimary);
      btnMonthly.setTextColor(Color.WHITE);
      btnAll.setBackgroundColor(Color.WHITE);
      btnAll.setTextColor(Color.BLACK);
      btnIncome.setBackgroundColor(Color.WHITE);
      btnIncome.setTextColor(Color.BLACK);
      btnOutcome.setBackgroundColor(Color.WHITE);
      btnOutcome.setTextColor(Color.BLACK);
      btnMutation.setBackgroundColor(Color.WHITE);
      btnMutation.setTextColor(Color.BLACK);
    }
  }

  /**
   * Loads rows on a background task, then updates the views in onFinished. Every call starts a new
   * task, which keeps the categoryHistory of its start and gathers its own rows; they replace
   * listData, the adapter's list, on the main thread.
   */
  private void setUpListView() {
    new AsyncTaskHelper() {
      // Snapshot taken at start: if the user switches tab while this task runs, the task still
      // loads and shows the tab it started for.
      private final int categoryHistory = HistoryFragment.this.categoryHistory;
      // Task-local list filled on the background thread, so the adapter's list is only touched in
      // onFinished.
      private final ArrayList<HistoryData> listData = new ArrayList<>();

      @Override
      public void doInBackground() {
        super.doInBackground();

        if (categoryHistory == HISTORY_ALL || categoryHistory == HISTORY_INCOME
                || categoryHistory == HISTORY_OUTCOME || categoryHistory == HISTORY_MUTATION) {
          // The four plain categories share one query, which takes the category code itself.
          listData.addAll(DBQuery.getListHistoryData(categoryHistory));
        } else if (categoryHistory == HISTORY_MONTHLY) {
          listData.addAll(DBQuery.getHistoryListMonthly(categoryHistory));
          Utils.LoggingError("listSizeRiwayat", "listData : " + listData.size());
        }
      }

      @Override
      public void onFinished() {
        super.onFinished();
        HistoryFragment.this.listData.clear();
        HistoryFragment.this.listData.addAll(listData);
        if (listData.size() > 0) {
          // An empty result shows the no-data layout and hides the list; any row flips them back.
          viewNoData.setVisibility(View.GONE);
          viewData.setVisibility(View.VISIBLE);
        } else {
          viewNoData.setVisibility(View.VISIBLE);
          viewData.setVisibility(View.GONE);
        }

        // The adapter is created on the first finished load of each view and then reused through updateList.
        // The sort is read from the dialog at finish time, so a sort picked during loading
        // applies.
        if (listAdapter == null) {
          listAdapter = new AdapterHistorySectionList(HistoryFragment.this.listData, sortHistoryDialog.getSelectedSort());
          rvListHistory.setAdapter(listAdapter);
        } else {
          listAdapter.updateList(HistoryFragment.this.listData, sortHistoryDialog.getSelectedSort());
        }

        rvListHistory.invalidate();
      }
    }.start();
  }

  /**
   * Ensures the dialog exists before it is shown.
   */
  private void sortDialog() {
    initDialog();
    sortHistoryDialog.show();
  }

  /**
   * Every add, update or delete of an income triggers a full reload of the current tab; income
   * errors are ignored.
   */
  private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
    @Override
    public void onAddIncome(Income income) {
      setUpListView();
    }

    @Override
    public void onUpdateIncome(Income income) {
      setUpListView();
    }

    @Override
    public void onDeleteIncome(Income income) {
      setUpListView();
    }

    @Override
    public void onIncomeError(String message) {

    }
  };

  private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
    @Override
    public void onAddOutcome(Outcome outcome) {
      setUpListView();
    }

    @Override
    public void onUpdateOutcome(Outcome outcome) {
      setUpListView();
    }

    @Override
    public void onDeleteOutcome(Outcome outcome) {
      setUpListView();
    }

    @Override
    public void onOutcomeError(String message) {

    }
  };

  /**
   * Mutations only report add and delete events, and both reload the list.
   */
  private final VMMutation.MutationListener listenerMutation = new VMMutation.MutationListener() {
    @Override
    public void onAddMutation(WalletInOut mutationData) {
      setUpListView();
    }

    @Override
    public void onDeleteMutation(WalletInOut mutationData) {
      setUpListView();
    }

    @Override
    public void onMutationError(String message) {

    }
  };

  /**
   * A backup or restore can change the stored rows, so both reload the list.
   */
  private final VMBackupRestore.BackupRestoreListener listenerBackupRestore = new VMBackupRestore.BackupRestoreListener() {

    @Override
    public void onBackupSuccess() {
      setUpListView();
    }

    @Override
    public void onRestoreSuccess() {
      setUpListView();
    }
  };

  /**
   * A tab click sets the category and the highlight, then falls through to the single reload at
   * the end. The sort button and any other view return early without reloading here; the sort
   * dialog reloads through its own callback.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_all_history) {
      categoryHistory = HISTORY_ALL;
      setColorCategory(R.id.btn_all_history);
    } else if (v.getId() == R.id.btn_monthly_history) {
      categoryHistory = HISTORY_MONTHLY;
      setColorCategory(R.id.btn_monthly_history);
    } else if (v.getId() == R.id.btn_income_history) {
      categoryHistory = HISTORY_INCOME;
      setColorCategory(R.id.btn_income_history);
    } else if (v.getId() == R.id.btn_outcome_history) {
      categoryHistory = HISTORY_OUTCOME;
      setColorCategory(R.id.btn_outcome_history);
    } else if (v.getId() == R.id.btn_mutation_history) {
      categoryHistory = HISTORY_MUTATION;
      setColorCategory(R.id.btn_mutation_history);
    } else if (v.getId() == btnSort.getId()) {
      sortDialog();
      return;
    } else {
      return;
    }
    setUpListView();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.history_view, container, false);

    // initViews already starts the first load, before the listeners are registered.
    initViews(rootView);
    observeData();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the adapter makes the next view's first finished load create a new adapter and
    // attach it to the new RecyclerView, instead of updating one that belonged to the destroyed
    // view.
    listAdapter = null;
    if (getContext() == null) return;
    App.app().vmIncome.removeIncomeListener(listenerIncome);
    App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
    App.app().vmMutation.removeMutationListener(listenerMutation);
    App.app().vmBackupRestore.removeListener(listenerBackupRestore);
  }
}
