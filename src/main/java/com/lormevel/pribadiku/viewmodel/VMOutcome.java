/*
 * Adds, updates and deletes outcome records in the database inside AsyncTaskHelper jobs and relays
 * each result to every registered OutcomeListener. Database work happens in doInBackground.
 * onFinished posts the resulting Outcome or an error text to one of four LiveData channels, whose
 * forever-observers call the matching listener method. For insert and update, the image is
 * attached in onFinished, after the database call has returned a non-null outcome. Delete removes
 * both the file record and the photo record through the shared VMPhoto.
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
import com.lormevel.pribadiku.model.Outcome;

import java.io.File;
import java.util.ArrayList;

public class VMOutcome extends ViewModel {
    private static final String TAG = VMOutcome.class.getSimpleName();
    private final MutableLiveData<Outcome> mInsert = new MutableLiveData<>();
    private final MutableLiveData<Outcome> mDelete = new MutableLiveData<>();
    /**
     * Carries the outcome returned by updateOutCome, with image fields set when a new photo was
     * stored.
     */
    private final MutableLiveData<Outcome> mUpdate = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Iterated with for-each by every observer, so a callback that adds or removes a listener
     * would make the loop throw ConcurrentModificationException.
     */
    private final ArrayList<OutcomeListener> listeners = new ArrayList<>();

    public interface OutcomeListener {
        void onAddOutcome(Outcome outcome);
        void onDeleteOutcome(Outcome outcome);
        void onUpdateOutcome(Outcome outcome);
        void onOutcomeError(String message);
    }
    /**
     * Field initializers have run by now, so the observers are non-null. observeForever requires
     * the main thread and keeps each observer until removeObservers.
     */
    public VMOutcome() {

        mInsert.observeForever(observerInsert);
        mUpdate.observeForever(observerUpdate);
        mDelete.observeForever(observerDelete);
        mError.observeForever(observeError);
    }

    private final Observer<Outcome> observerInsert = outcome -> {
        if (listeners.size() > 0) {
            for (OutcomeListener listener : listeners)
                listener.onAddOutcome(outcome);
        }
    };
    private final Observer<Outcome> observerDelete = outcome -> {
        if (listeners.size() > 0) {
            for (OutcomeListener listener : listeners)
                listener.onDeleteOutcome(outcome);
        }
    };
    private final Observer<Outcome> observerUpdate = outcome -> {
        if (listeners.size() > 0) {
            for (OutcomeListener listener : listeners)
                listener.onUpdateOutcome(outcome);
        }
    };
    private final Observer<String> observeError = s -> {
        if (listeners.size() > 0) {
            for (OutcomeListener listener : listeners)
                listener.onOutcomeError(s);
        }
    };

    public void addOutcomeListener(OutcomeListener listener) {
        listeners.add(listener);
    }

    /**
     * Looks the outcome up first, then deletes by the loaded outcome's own id. An unknown id
     * leaves outcome null, and onFinished posts nothing.
     */
    public void deleteOutcome(String idOutcome) {
        new AsyncTaskHelper(){
            private Outcome outcome = null;
            private String message = "";
            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    outcome = DBQuery.getOutcome(idOutcome);
                    if (outcome != null) {
                        DBQuery.deleteOutcome(outcome.getIdOutcome());
                        if (outcome.getFullPath() != null) {
                            File image = new File(outcome.getFullPath());
                            // The file record is removed only if the stored path still points to
                            // an existing file.
                            if (image.exists()) DBQuery.deleteByFile(image);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // toString is the fallback for a null message, so a failure still yields a
                    // non-empty text and takes the error branch.
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // On success the photo stored under the outcome id is removed through VMPhoto,
                // which fires its own delete event; the mutation's delete is posted whether or not
                // deletePhoto returned true.
                if (message.length() == 0) {
                    if (outcome == null) return;
                    App.app().vmPhoto.deletePhoto(outcome.getIdOutcome());
                    mDelete.postValue(outcome);
                }
                else mError.postValue(message);
            }
        }.start();

    }

    /**
     * The image is stored only after addOutcome returns a non-null outcome, so a failed insert
     * leaves the image file unregistered.
     */
    public void insertOutcome(Outcome newOutcome, File imageFile) {
        new AsyncTaskHelper(){
            Outcome outcome; String errorMessage = "";
            @Override
            public void doInBackground() {
                try {
                    outcome = DBQuery.addOutcome(newOutcome);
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
                    if (outcome == null) return;
                    // updateImage runs before postValue, so listeners receive the outcome with its
                    // file name and path already set when the photo was stored.
                    updateImage(outcome, imageFile);
                    mInsert.postValue(outcome);
                }
            }
        }.start();

    }
    /**
     * Does nothing for a null or missing file; copies name and path onto the outcome only when
     * addPhoto returns true.
     */
    private void updateImage(Outcome outcome, File imageFile) {
        if (imageFile == null || !imageFile.exists()) return;
        ImageData imageData = new ImageData(HistoryData.CATEGORY_OUTCOME, outcome.getIdOutcome(), imageFile);
        if (App.app().vmPhoto.addPhoto(imageData))
            outcome.setFileName(imageFile.getName()).setFullPath(imageFile.getPath());
    }

    /**
     * Detaches all four relays but leaves the listener list as it is.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mUpdate.removeObserver(observerUpdate);
        mDelete.removeObserver(observerDelete);
        mError.removeObserver(observeError);
    }

    public void removeOutcomeListener(OutcomeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same flow as insert but through updateOutCome. The image passed in is attached to the
     * returned outcome, and no earlier photo is deleted here.
     */
    public void updateOutcome(Outcome newOutcome, File imageFile) {
        new AsyncTaskHelper(){
            Outcome result; String errorMessage = "";

            @Override
            public void doInBackground() {
                try {
                    result = DBQuery.updateOutCome(newOutcome);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    Utils.LoggingError(TAG, errorMessage);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // An error text takes priority; a null result without an error posts nothing.
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    updateImage(result, imageFile);
                    mUpdate.postValue(result);
                }
            }
        }.start();
    }
}
