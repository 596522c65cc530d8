/*
 * Stores and removes photo records with direct DBQuery calls on the caller's thread and, on
 * success, posts the image data or its id to two LiveData channels. Forever-observers relay these
 * channels to PhotoListeners. VMMutation and VMOutcome reach it through App.app().vmPhoto.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.ImageData;

import java.util.ArrayList;

public class VMPhoto extends ViewModel {

    private final MutableLiveData<ImageData> mInsert = new MutableLiveData<>();
    private final MutableLiveData<String> mDelete = new MutableLiveData<>();

    private final ArrayList<PhotoListener> listeners = new ArrayList<>();

    /**
     * This class calls only onAddPhoto and onDeletePhoto; onUpdatePhoto is never invoked here.
     */
    public interface PhotoListener {
        void onAddPhoto(ImageData imageData);
        void onUpdatePhoto(ImageData imageData);
        void onDeletePhoto(String idData);
    }

    public VMPhoto() {

        mInsert.observeForever(observerInsert);
        mDelete.observeForever(observerDelete);
    }
    private final Observer<ImageData> observerInsert = data -> {
        if (listeners.size() > 0) {
            for (PhotoListener listener : listeners)
                listener.onAddPhoto(data);
        }
    };
    private final Observer<String> observerDelete = s -> {
        if (listeners.size() > 0) {
            for (PhotoListener listener : listeners)
                listener.onDeletePhoto(s);
        }
    };

    /**
     * Returns the DBQuery result unchanged and posts the insert event only on true. Callers read
     * the return value to decide whether to set file fields.
     */
    public boolean addPhoto(ImageData data) {
        boolean res = DBQuery.addImage(data.getCategory(), data.getId(), data.getFile());
        if (res) mInsert.postValue(data);
        return res;
    }

    public void addPhotoListener(PhotoListener listener) {
        listeners.add(listener);
    }

    /**
     * Callers in this package pass the owning wallet or outcome id; the delete event is posted
     * only when the database reports success.
     */
    public boolean deletePhoto(String idImage){
        boolean res = DBQuery.deleteImage(idImage);
        if (res) mDelete.postValue(idImage);
        return res;
    }

    /**
     * Unlike the other view models, this one also drops every listener, so re-adding listeners
     * after this call gets no events.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mDelete.removeObserver(observerDelete);
        listeners.clear();
    }

    public void removePhotoListener(PhotoListener listener) {
        listeners.remove(listener);
    }

}
