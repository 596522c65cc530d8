/*
 * View model that adds, updates and deletes bank accounts through DBQuery on a background thread,
 * then reports each outcome to registered listeners. Each call creates its own AsyncTaskHelper,
 * whose worker stores either the returned account or an error message. Back on the main thread,
 * that result is posted to one of four LiveData fields. Observers attached in the constructor
 * forward each posted value to every BankAccountListener. removeObservers detaches those
 * observers; until it is called they stay attached for the LiveData's whole lifetime.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;

import java.util.ArrayList;

public class VMBankAccount extends ViewModel {

    private final static String TAG = "VMBankAccount";

    /**
     * There is one LiveData per outcome. postValue delivers on the main thread, and if several
     * values are posted before that happens, only the last one reaches the observer.
     */
    private final MutableLiveData<BankAccount> mInsert = new MutableLiveData<>();
    private final MutableLiveData<BankAccount> mUpdate = new MutableLiveData<>();
    private final MutableLiveData<BankAccount> mDelete = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Listeners are iterated directly, not over a copy, so a listener must not add or remove
     * listeners from inside a callback.
     */
    private final ArrayList<BankAccountListener> listeners = new ArrayList<>();

    private final Observer<BankAccount> observerInsert = bankAccount -> {
        if (listeners.size() > 0)
            for (BankAccountListener listener : listeners) listener.onAddBankAccount(bankAccount);
    };

    private final Observer<BankAccount> observerUpdate = bankAccount -> {
        if (listeners.size() > 0)
            for (BankAccountListener listener : listeners) listener.onUpdateBankAccount(bankAccount);
    };

    private final Observer<BankAccount> observerDelete = bankAccount -> {
        if (listeners.size() > 0)
            for (BankAccountListener listener : listeners) listener.onDeleteBankAccount(bankAccount);
    };

    private final Observer<String> observeError = s -> {
        if (listeners.size()>0)
            for (BankAccountListener listener : listeners)listener.onBankAccountError(s);
    };

    /**
     * observeForever ignores lifecycles, so these observers fire for as long as they stay
     * attached, passing values to whichever listeners are registered at that moment.
     */
    public VMBankAccount() {
        mInsert.observeForever(observerInsert);
        mUpdate.observeForever(observerUpdate);
        mDelete.observeForever(observerDelete);
        mError.observeForever(observeError);
    }

    public void addBankAccountListener(BankAccountListener listener) {
        listeners.add(listener);
    }

    public void deleteBankAccount(BankAccount account) {
        new AsyncTaskHelper() {
            private BankAccount bankAccount = null;
            // An empty message marks success; any exception replaces it with the exception's
            // message, or with its description when it has no message.
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                // The helper was created just above with no TaskListeners, so this super call
                // notifies no one.
                super.doInBackground();
                try {
                    bankAccount = DBQuery.deleteBankAccount(account);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Unlike insert and update, delete posts even when DBQuery returned null, so
                // onDeleteBankAccount can receive a null account.
                if (errorMessage.length() == 0) {
                    mDelete.postValue(bankAccount);
                } else mError.postValue(errorMessage);
            }
        }.start();
    }

    public void insertBankAccount(BankAccount account) {
        new AsyncTaskHelper() {
            BankAccount bankAccount;
            String errorMessage = "";

            @Override
            public void doInBackground() {
                try {
                    bankAccount = DBQuery.addBankAccount(account);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    // Insert and update also log the error under TAG; delete only prints the stack
                    // trace.
                    Utils.LoggingError(TAG,errorMessage);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    // A null result with no error reports nothing: neither a success nor an error
                    // reaches the listeners.
                    if (bankAccount == null) return;
                    mInsert.postValue(bankAccount);
                }
            }
        }.start();
    }

    public void removeBankAccountListener(BankAccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners stay registered after this, but no further outcomes reach them.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mUpdate.removeObserver(observerUpdate);
        mDelete.removeObserver(observerDelete);
        mError.removeObserver(observeError);
    }

    public void updateBankAccount(BankAccount account) {
        new AsyncTaskHelper() {
            BankAccount bankAccount;
            String errorMessage = "";

            @Override
            public void doInBackground() {
                try {
                    bankAccount = DBQuery.updateBankAccount(account);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    Utils.LoggingError(TAG,errorMessage);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (bankAccount == null) return;
                    mUpdate.postValue(bankAccount);
                }
            }
        }.start();
    }


    public interface BankAccountListener {

        void onAddBankAccount(BankAccount bankAccount);

        void onBankAccountError(String message);

        void onDeleteBankAccount(BankAccount bankAccount);

        void onUpdateBankAccount(BankAccount bankAccount);
    }
}
