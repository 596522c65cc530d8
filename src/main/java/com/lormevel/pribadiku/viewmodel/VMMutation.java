/*
 * Adds and deletes wallet in/out mutations in the database inside AsyncTaskHelper jobs, then tells
 * every registered MutationListener what happened. Each job does its database work in
 * doInBackground. In onFinished it posts either the affected WalletInOut or an error text to one
 * of three LiveData channels. The forever-observers attached in the constructor relay each posted
 * value to the listener list. Attached images go through the shared VMPhoto from App.app(), so
 * photo records and photo events follow the mutation they belong to.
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
import com.lormevel.pribadiku.model.WalletInOut;

import java.io.File;
import java.util.ArrayList;

public class VMMutation extends ViewModel {
    private static final String TAG = VMMutation.class.getSimpleName();
    /**
     * All three channels are written only with postValue, so values reach the observers on the
     * main thread. If two values are posted before dispatch, only the later one is delivered.
     */
    private final MutableLiveData<WalletInOut> mInsert = new MutableLiveData<>();
    private final MutableLiveData<WalletInOut> mDelete = new MutableLiveData<>();
    private final MutableLiveData<String> mError = new MutableLiveData<>();

    /**
     * Iterated with for-each in the observers, so a listener must not add or remove listeners from
     * inside a callback, or the loop throws ConcurrentModificationException.
     */
    private final ArrayList<MutationListener> listeners = new ArrayList<>();

    public interface MutationListener{
        void onAddMutation(WalletInOut walletInOut);
        void onDeleteMutation(WalletInOut walletInOut);
        void onMutationError(String message);
    }
    /**
     * Field initializers run before this body, so the three observers below are already set here.
     * observeForever must be called on the main thread, and with no lifecycle owner the observers
     * stay attached until removeObservers.
     */
    public VMMutation(){
        mInsert.observeForever(observerInsert);
        mDelete.observeForever(observeDelete);
        mError.observeForever(observeError);
    }

    private final Observer<WalletInOut> observerInsert = out -> {
        // An empty list just drops the event; nothing queues it for listeners added later.
        if (listeners.size() > 0) {
            for (MutationListener listener : listeners)
                listener.onAddMutation(out);
        }
    };
    private final Observer<WalletInOut> observeDelete = out -> {
        if (listeners.size() > 0) {
            for (MutationListener listener : listeners)
                listener.onDeleteMutation(out);
        }
    };
    private final Observer<String> observeError = s -> {
        if (listeners.size() > 0) {
            for (MutationListener listener : listeners)
                listener.onMutationError(s);
        }
    };

    public void addMutationListener(MutationListener listener) {
        listeners.add(listener);
    }

    /**
     * The row is read before it is deleted so the deleted WalletInOut, with its image path, can
     * still be reported. An id with no row deletes nothing and posts nothing, not even an error.
     */
    public void deleteMutation(String idWallet){
        new AsyncTaskHelper(){
            private WalletInOut walletInOut = null;
            private String message = "";
            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    walletInOut = DBQuery.getWalletInOut(idWallet);
                    if (walletInOut != null){
                        DBQuery.deleteWallet(idWallet);
                        // The file record is removed only when a stored path names a file that
                        // still exists; a missing file is skipped silently.
                        if (walletInOut.getFullPath() != null) {
                            File image = new File(walletInOut.getFullPath());
                            if (image.exists())
                                DBQuery.deleteByFile(image);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When getMessage is null, toString is used instead, so a bare
                    // NullPointerException becomes "java.lang.NullPointerException" rather than an
                    // empty text that onFinished would read as success.
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // An empty message means success. The photo is removed by wallet id through
                // VMPhoto, which posts its own delete event, before the mutation delete is posted;
                // deletePhoto's boolean result is not checked.
                if (message.length() == 0) {
                    if (walletInOut == null) return;
                    App.app().vmPhoto.deletePhoto(walletInOut.getIdWallet());
                    mDelete.postValue(walletInOut);
                }
                else mError.postValue(message);
            }
        }.start();
    }

    /**
     * Writes the wallet and attaches the image in the same doInBackground step, so the posted
     * result already carries the file name and path when the photo was stored.
     */
    public void insertMutation(WalletInOut newWallet, File imageFile){
        new AsyncTaskHelper(){
            WalletInOut result; String errorMessage = "";
            @Override
            public void doInBackground() {
                try {
                    result = DBQuery.addWallet(newWallet);
                    updateImage(result, imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    Utils.LoggingError(TAG, errorMessage);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Any error text wins over a result; a null result with no error posts nothing.
                if (errorMessage.length() > 0) mError.postValue(errorMessage);
                else {
                    if (result == null) return;
                    mInsert.postValue(result);
                }
            }
        }.start();
    }
    /**
     * Returns early for a null or missing file. The file name and path are set on the passed
     * object only when VMPhoto.addPhoto reports the photo stored.
     */
    private void updateImage(WalletInOut walletInOut, File imageFile) {
        if (imageFile == null || !imageFile.exists()) return;
        ImageData imageData = new ImageData(HistoryData.CATEGORY_MUTATION, walletInOut.getIdWallet(), imageFile);
        if (App.app().vmPhoto.addPhoto(imageData))
            walletInOut.setFileName(imageFile.getName()).setFullPath(imageFile.getPath());
    }

    public void removeMutationListener(MutationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only detaches the relays; the listener list is kept, so values posted afterwards reach no
     * listener.
     */
    public void removeObservers() {
        mInsert.removeObserver(observerInsert);
        mDelete.removeObserver(observeDelete);
        mError.removeObserver(observeError);
    }


}
