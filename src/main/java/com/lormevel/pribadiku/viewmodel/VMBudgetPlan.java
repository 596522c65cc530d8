/*
 * View model for budget plans. Each insert, update or delete runs DBQuery on a worker thread
 * through a fresh AsyncTaskHelper. The main-thread onFinished then posts either the result or the
 * error message to the matching LiveData. Observers attached forever in the constructor pass each
 * value to the BudgetPlanListeners, iterating over a snapshot of the list.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BudgetPlanData;

import java.util.ArrayList;

public class VMBudgetPlan extends ViewModel {

    private final MutableLiveData<BudgetPlanData> mInsert = new MutableLiveData<>();
    private final MutableLiveData<BudgetPlanData> mUpdate = new MutableLiveData<>();
    private final MutableLiveData<BudgetPlanData> mDelete = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private final ArrayList<BudgetPlanListener> listeners = new ArrayList<>();

    private final Observer<BudgetPlanData> observerInsert = budgetPlanData -> {
        // Iterating over a copy lets a listener remove itself, or add another, during its callback
        // without disturbing this loop; the change takes effect from the next value.
        if (listeners.size() > 0)
            for (BudgetPlanListener listener : new ArrayList<>(listeners)) listener.onAddBudgetPlan(budgetPlanData);
    };

    private final Observer<BudgetPlanData> observerUpdate = budgetPlanData -> {
        if (listeners.size() > 0)
            for (BudgetPlanListener listener : new ArrayList<>(listeners)) listener.onUpdateBudgetPlan(budgetPlanData);
    };

    private final Observer<BudgetPlanData> observerDelete = budgetPlanData -> {
        if (listeners.size() > 0)
            for (BudgetPlanListener listener : new ArrayList<>(listeners)) listener.onDeleteBudgetPlan(budgetPlanData);
    };

    private final Observer<String> observeError = s -> {
        if (listeners.size() > 0)
            for (BudgetPlanListener listener : new ArrayList<>(listeners)) listener.onBudgetPlanError(s);
    };

    /**
     * These observers ignore lifecycles and keep forwarding until removeObservers detaches them.
     */
    public VMBudgetPlan() {
        mInsert.observeForever(observerInsert);
        mUpdate.observeForever(observerUpdate);
        mDelete.observeForever(observerDelete);
        mError.observeForever(observeError);
    }

    public void addListenerBudgetPlan(BudgetPlanListener listener) {
        listeners.add(listener);
    }

    public void deleteBudgetPlan(BudgetPlanData budgetPlan) {
        new AsyncTaskHelper() {
            private BudgetPlanData result;
            // An empty message means the query ended without an exception. Any exception stores
            // its message, or its toString() when the message is null; for example, a bare
            // NullPointerException gives "java.lang.NullPointerException".
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                // The helper was created just above with no TaskListeners, so this super call
                // notifies no one; the same holds in insert and update.
                super.doInBackground();
                try {
                    result = DBQuery.deleteBudgetPlan(budgetPlan);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // All three operations follow the same rule: an error goes to mError, a null
                // result with no error is dropped silently, and a non-null result goes to the
                // operation's LiveData.
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    mDelete.postValue(result);
                }
            }
        }.start();
    }

    public void insertBudgetPlan(BudgetPlanData budgetPlan) {
        new AsyncTaskHelper() {
            private BudgetPlanData result;
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    result = DBQuery.addBudgetPlan(budgetPlan);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    mInsert.postValue(result);
                }
            }
        }.start();
    }

    public void removeListener(BudgetPlanListener listener) {
        listeners.remove(listener);
    }

    /**
     * Detaches the observers added in the constructor; listeners stay in the list but receive
     * nothing afterwards.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mUpdate.removeObserver(observerUpdate);
        mDelete.removeObserver(observerDelete);
        mError.removeObserver(observeError);
    }

    public void updateBudgetPlan(BudgetPlanData budgetPlan) {
        new AsyncTaskHelper() {
            private BudgetPlanData result;
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    result = DBQuery.updateBudgetPlan(budgetPlan);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    mUpdate.postValue(result);
                }
            }
        }.start();
    }

    public interface BudgetPlanListener {

        void onAddBudgetPlan(BudgetPlanData budgetPlan);

        void onBudgetPlanError(String message);

        void onDeleteBudgetPlan(BudgetPlanData budgetPlan);

        void onUpdateBudgetPlan(BudgetPlanData budgetPlan);
    }
}
