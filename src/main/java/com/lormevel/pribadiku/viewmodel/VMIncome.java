/*
 * View model for income entries. Insert, update and delete run DBQuery on a worker thread through
 * AsyncTaskHelper and report through four LiveData fields, whose observers, attached in the
 * constructor, pass each value to the IncomeListeners. It also keeps an attached image file in
 * step with the entry. An image is registered with the app-wide vmPhoto model, and deleting an
 * income also removes its file record and its photo entry. Insert attaches the image on the main
 * thread after the row is saved; update attaches it on the worker thread.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.ImageData;
import com.lormevel.pribadiku.model.Income;

import java.io.File;
import java.util.ArrayList;

public class VMIncome extends ViewModel {

    private static final String TAG = "VMIncome";

    private final MutableLiveData<Income> mInsert = new MutableLiveData<>();
    private final MutableLiveData<Income> mUpdate = new MutableLiveData<>();
    private final MutableLiveData<Income> mDelete = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Listeners are iterated directly, not over a copy, so a callback must not add or remove
     * listeners.
     */
    private final ArrayList<IncomeListener> listeners = new ArrayList<>();

    private final Observer<Income> observerInsert = income -> {
        if (listeners.size()>0)
            for (IncomeListener listener : listeners) listener.onAddIncome(income);
    };

    private final Observer<Income> observerUpdate = income -> {
        if (listeners.size()>0)
            for (IncomeListener listener : listeners) listener.onUpdateIncome(income);
    };

    private final Observer<Income> observerDelete = income -> {
        if (listeners.size()>0)
            for (IncomeListener listener : listeners) listener.onDeleteIncome(income);
    };

    private final Observer<String> observeError = s -> {
        if (listeners.size()>0)
            for (IncomeListener listener : listeners) listener.onIncomeError(s);
    };

    public VMIncome() {
        mInsert.observeForever(observerInsert);
        mUpdate.observeForever(observerUpdate);
        mDelete.observeForever(observerDelete);
        mError.observeForever(observeError);
    }

    /**
     * Only an existing file is registered, and the file's path and name are copied onto the income
     * only when addPhoto returns true; otherwise the income keeps its current image fields.
     */
    private void updateImage(Income income, File file) {
        if (file != null && file.exists())
            if (App.app().vmPhoto.addPhoto(new ImageData(HistoryData.CATEGORY_INCOME, income.getIdIncome(), file)))
                income.setFullPath(file.getPath()).setFileName(file.getName());
    }

    public void addIncomeListener(IncomeListener listener) {
        listeners.add(listener);
    }

    public void deleteIncome(String idIncome) {
        new AsyncTaskHelper() {
            private Income income = null;
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    // The income is looked up first so its image path is known before the row is
                    // deleted. An unknown id returns early with no error, and onFinished then
                    // posts null.
                    income = DBQuery.getIncome(idIncome);
                    if (income == null) return;
                    DBQuery.deleteIncome(income.getIdIncome());
                    if (income.getFullPath() != null) {
                        File imageFile = new File(income.getFullPath());
                        // The image record is removed only when the income has a path and that
                        // file is still on disk.
                        if (imageFile.exists()) DBQuery.deleteByFile(imageFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() == 0) {
                    // A null income is still posted as a delete, but vmPhoto is asked to delete a
                    // photo only for a real income.
                    mDelete.postValue(income);
                    if (income != null) App.app().vmPhoto.deletePhoto(income.getIdIncome());
                } else mError.postValue(errorMessage);
            }
        }.start();
    }

    public void insertIncome(Income newIncome, File file) {
        new AsyncTaskHelper() {
            Income income;
            String errorMessage = "";

            @Override
            public void doInBackground() {
                try {
                    income = DBQuery.addIncome(newIncome);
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
                    if (income == null) return;
                    // The image is registered against the income returned by DBQuery, so the photo
                    // record uses the id that the saved income carries.
                    updateImage(income, file);
                    mInsert.postValue(income);
                }
            }
        }.start();
    }

    public void removeIncomeListener(IncomeListener listener) {
        listeners.remove(listener);
    }

    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mUpdate.removeObserver(observerUpdate);
        mDelete.removeObserver(observerDelete);
        mError.removeObserver(observeError);
    }

    public void updateIncome(Income updatedIncome, File file) {
        new AsyncTaskHelper() {
            Income income;
            String errorMessage = "";

            @Override
            public void doInBackground() {
                try {
                    // The file goes to DBQuery and then to updateImage on this worker thread, so
                    // an exception from either step becomes the reported error.
                    income = DBQuery.updateIncome(updatedIncome, file);
                    updateImage(income, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    Utils.LoggingError(TAG, errorMessage);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    // A null result with no error reports nothing, so neither an update nor an
                    // error reaches the listeners.
                    if (income == null) return;
                    mUpdate.postValue(income);
                }
            }
        }.start();
    }

    public interface IncomeListener {

        void onAddIncome(Income income);

        void onDeleteIncome(Income income);

        void onIncomeError(String message);

        void onUpdateIncome(Income income);
    }
}
