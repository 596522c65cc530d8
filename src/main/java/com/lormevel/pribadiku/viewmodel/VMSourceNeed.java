/*
 * Each insert or delete runs its DBQuery call in an AsyncTaskHelper job and keeps either the
 * returned SourceNeed or an error text. In onFinished it posts exactly one of them, or nothing
 * when the call returned null without an error. Posted values reach listeners only while the
 * constructor's observers are attached, and there is no image handling here.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.SourceNeed;

import java.util.ArrayList;

/**
 * Relays added and deleted source or need entries, and errors, to registered listeners through three
 * LiveData channels.
 */
public class VMSourceNeed extends ViewModel {
    private final MutableLiveData<SourceNeed> mInsert = new MutableLiveData<>();
    private final MutableLiveData<SourceNeed> mDelete = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();
    /**
     * Allows duplicates: a listener added twice receives every event twice, and each
     * removeListener call removes one copy.
     */
    private final ArrayList<SourceNeedListener> listeners = new ArrayList<>();

    public interface SourceNeedListener{
        void onAddSourceNeed(SourceNeed need);
        void onDeleteSourceNeed(SourceNeed need);
        void onSourceNeedError(String message);
    }
    /**
     * Field initializers have already set all observers; observeForever keeps them until
     * removeObservers.
     */
    public VMSourceNeed(){
        mInsert.observeForever(observerInsert);
        mDelete.observeForever(observerDelete);
        mError.observeForever(observeError);
    }

    private final Observer<SourceNeed> observerInsert = need -> {
        if (listeners.size() > 0) {
            for (SourceNeedListener listener : listeners)
                listener.onAddSourceNeed(need);
        }
    };
    private final Observer<SourceNeed> observerDelete = need -> {
        if (listeners.size() > 0) {
            for (SourceNeedListener listener : listeners)
                listener.onDeleteSourceNeed(need);
        }
    };
    /**
     * Relays error texts from either job to every listener in order of registration.
     */
    private final Observer<String> observeError = s -> {
        if (listeners.size() > 0) {
            for (SourceNeedListener listener : listeners)
                listener.onSourceNeedError(s);
        }
    };

    public void addListener(SourceNeedListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes the whole entity, and the entity reported on delete is the one DBQuery returns, not
     * the argument.
     */
    public void deleteSourceNeed(SourceNeed sourceNeed){
        new AsyncTaskHelper(){
            private SourceNeed result;
            private String errorMessage = "";

            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    result = DBQuery.deleteNeedOrSource(sourceNeed);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null message falls back to toString, so the error branch is taken even for
                    // exceptions without a message.
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (errorMessage.length() > 0)
                    mError.postValue(errorMessage);
                else {
                    // A null result with no error ends the job quietly; no event and no error are
                    // posted.
                    if (result == null) return;
                    // the deleted entry is reported through the delete channel
                    mDelete.postValue(result);
                }
            }
        }.start();
    }
    /**
     * category and name are passed to addNeedsOrSource unchecked; any validation or duplicate
     * handling is left to that call.
     */
    public void insertSourceNeed(int category, String name){
        new AsyncTaskHelper(){
            private SourceNeed result; private String errorMessage = "";
            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    result = DBQuery.addNeedsOrSource(category, name);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The error text is checked first, so a partly set result is never posted
                // alongside an error.
                if (errorMessage.length() > 0)
                    mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    mInsert.postValue(result);
                }
            }
        }.start();
    }

    /**
     * ArrayList.remove matches by equals and removes only the first occurrence; an unknown
     * listener is ignored.
     */
    public void removeListener(SourceNeedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Detaches the three relays; registered listeners remain in the list but receive nothing
     * further.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mDelete.removeObserver(observerDelete);
        mError.removeObserver(observeError);
    }
}
