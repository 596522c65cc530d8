/*
 * Lets the user search saved income, outcome and wallet transfer records by text and shows the
 * matches as one list. Text from the action-bar SearchView is stored in searchText. After a pause
 * in typing, or on submit, a posted runnable calls setUpListView. That method queries the three
 * tables on an AsyncTaskHelper, merges and sorts the rows, and hands them to the list adapter. The
 * activity also listens to the app-wide income, outcome and mutation view models, so updates or
 * deletes rerun the current search. Those listeners and any pending runnable are removed again in
 * onDestroy.
 */
package com.lormevel.pribadiku.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.adapters.AdapterHistorySectionList;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMMutation;
import com.lormevel.pribadiku.viewmodel.VMOutcome;
import com.lormevel.pribadiku.ui.dialog.DialogSortHistory;

import java.util.ArrayList;
import java.util.Collections;

public class SearchDataActivity extends AppCompatActivity {

    private ImageView imageView;
    private LinearLayout viewData;
    private LinearLayout tvNoResult;
    private RecyclerView rvResultList;

    private AdapterHistorySectionList listAdapter ;
    /**
     * Holds the rows last shown. Each finished search clears and refills this list in place rather
     * than replacing it, and this same list object is the one given to the adapter.
     */
    private ArrayList<HistoryData> listData = new ArrayList<>();
    private AdmobHelper admobHelper;
    /**
     * The current query, written by the SearchView listener and read by the background search.
     * While it is empty, a search yields no rows.
     */
    private String searchText = "";

    /**
     * Only updates and deletes rerun the search and refresh the empty-state image. Added records
     * and errors leave the screen as it is.
     */
    private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
        @Override
        public void onAddIncome(Income model) {

        }

        @Override
        public void onUpdateIncome(Income model) {
            refreshLimit();
            setUpListView();
        }

        @Override
        public void onDeleteIncome(Income model) {
            refreshLimit();
            setUpListView();
        }

        @Override
        public void onIncomeError(String message) {

        }
    };

    /**
     * Handled like the income listener: updates and deletes rerun the search, and the other
     * callbacks do nothing.
     */
    private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
        @Override
        public void onAddOutcome(Outcome model) {

        }

        @Override
        public void onUpdateOutcome(Outcome model) {

            refreshLimit();
            setUpListView();
        }

        @Override
        public void onDeleteOutcome(Outcome model) {

            refreshLimit();
            setUpListView();
        }

        @Override
        public void onOutcomeError(String message) {

        }
    };

    /**
     * Transfers have no update callback here, so only a delete reruns the search.
     */
    private final VMMutation.MutationListener listenerMutation = new VMMutation.MutationListener() {
        @Override
        public void onAddMutation(WalletInOut walletInOut) {

        }

        @Override
        public void onDeleteMutation(WalletInOut walletInOut) {

            refreshLimit();
            setUpListView();
        }

        @Override
        public void onMutationError(String error) {

        }
    };


    /**
     * Created while the activity is being constructed, so it posts to the looper of the thread
     * that builds the activity. It carries the debounced search.
     */
    private final Handler handler = new Handler();
    /**
     * Shared by the typing debounce and by submit. Because every post is preceded by
     * removeCallbacks, at most one search is pending at a time.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setUpListView();
        }
    };

    //=============== InitView =========================
    private void initViews(){

        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_search,getString(R.string.search_activity_banner));
        tvNoResult = findViewById(R.id.tv_no_result);
        viewData = findViewById(R.id.view_data_search);
        rvResultList = findViewById(R.id.listView_pencarian);
        // A fixed size lets RecyclerView skip resizing itself when only the adapter contents
        // change.
        rvResultList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvResultList.setLayoutManager(layoutManager);

        imageView = findViewById(R.id.iv_tidak_ada_data_cari);

    }

    //============= observeData =======================
    private void observeData(){

        // The listeners are registered with view models held by the App object, so onDestroy must
        // remove each one again.
        App.app().vmIncome.addIncomeListener(listenerIncome);
        App.app().vmOutcome.addOutcomeListener(listenerOutcome);
        App.app().vmMutation.addMutationListener(listenerMutation);
    }

    //=============== onCreate =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_view);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        observeData();

    }

    //=================== onCreateOptionsMenu ==================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.cari_menu, menu);

        //Defines & shows an Up Button in ActionBar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // The SearchView can only be wired after cari_menu is inflated, because the action view
        // exists only from that point.
        refreshActionSearchMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending debounced search so it cannot run after the activity is destroyed, then
        // unregisters from the shared view models.
        handler.removeCallbacks(runnable);
        App.app().vmIncome.removeIncomeListener(listenerIncome);
        App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
        App.app().vmMutation.removeMutationListener(listenerMutation);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A tap on the search item is consumed here. Every other item, including the Up button
        // enabled in onCreateOptionsMenu, falls through to onBackPressed.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }

        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void refreshActionSearchMenu(Menu menu) {

        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // Requires the action_search item to declare a SearchView as its action view; any other
        // view makes this cast fail.
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Debounce: search only after typing pauses
                searchText = newText;
                // Each keystroke cancels the previous pending search and schedules a new one 2000
                // ms later. Typing abc quickly therefore runs a single search for abc, two seconds
                // after the last key.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 2000);

                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submit skips the delay. Any pending search is cancelled and one runs at once,
                // using the text already stored by onQueryTextChange.
                handler.removeCallbacks(runnable);
                handler.post(runnable);

                return false;
            }
        });
    }


    /**
     * Chooses the empty-state image by edition. It is called only from the view-model listeners.
     */
    private void refreshLimit(){

        if (Helper.isProVersion()) {
            imageView.setImageResource(R.drawable.image_uang_pro);
        } else {
            imageView.setImageResource(R.drawable.image_money);
        }
    }


    //=============== DataRoutine ====================
    private void setUpListView(){

        // Each task owns its own result list. Rows are built there and only copied into listData
        // in onFinished.
        AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper() {
            private final ArrayList<HistoryData> result = new ArrayList<>();

            @Override
            public void onPrepare() {
                // Shows the no-result view while the query runs, hiding any previous list.
                showData(false);
            }

            @Override
            public void doInBackground() {

                result.clear();
                // An empty query skips every database lookup, which leaves result empty so
                // onFinished shows the no-result view.
                if (searchText.length() > 0) {

                    ArrayList<Income> incomes = DBQuery.findIncome(searchText);
                    if(incomes.size() > 0){

                        for(Income income : incomes){
                            result.add(new HistoryData(income));
                        }
                    }

                    ArrayList<Outcome> outcomes = DBQuery.findOutcome(searchText);
                    if(outcomes.size() > 0){

                        for(Outcome outcome : outcomes){
                            result.add(new HistoryData(outcome));
                        }
                    }

                    ArrayList<WalletInOut> transfers = DBQuery.findWalletInOut(searchText);
                    if(transfers.size() > 0){

                        for(WalletInOut walletInOut : transfers){
                            result.add(new HistoryData(walletInOut));
                        }
                    }

                    // Newest first
                    Collections.sort(result, (o1, o2) -> String.valueOf(o2.getInputDate()).compareTo(String.valueOf(o1.getInputDate())));
                    // The sort above compares the string forms of getInputDate in reverse, so rows
                    // whose date string sorts higher come first. Non-pro editions then keep at
                    // most 20 rows: with 35 matches, subList(20, 35) is cleared and the first 20
                    // in sort order remain.
                    if(!Helper.isProVersion()) {

                        if(result.size() > 20) {
                            result.subList(20, result.size()).clear();
                        }
                    }
                }

            }

            @Override
            public void onFinished() {

                // Copies into the existing list instead of assigning a new one, so the list handed
                // to the adapter on the first run stays the same object.
                listData.clear();
                listData.addAll(result);
                if (listData.size() > 0) {
                    showData(true);
                } else {

                    // An empty result shows the no-result view and hides the list.
                    showData(false);
                }

                // The adapter is built on the first finished search and reused after that, always
                // with INPUT_DATE ordering.
                if (listAdapter == null) {
                    listAdapter = new AdapterHistorySectionList(listData, DialogSortHistory.INPUT_DATE);
                    rvResultList.setAdapter(listAdapter);
                } else {
                    listAdapter.updateList(listData, DialogSortHistory.INPUT_DATE);
                }

            }
        };
        asyncTaskHelper.start();


    }

    /**
     * The list container and the no-result view are always toggled as a pair, so exactly one of
     * them is visible.
     */
    private void showData(boolean isResult){

        if(isResult) {
            tvNoResult.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
        }else{
            tvNoResult.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        }
    }

}
