/*
 * Runs one piece of work off the main thread and reports back when it is done. start() calls
 * onPrepare on the calling thread; the executor then runs doInBackground on a worker thread and
 * posts onFinished to the main looper. Subclasses override these hooks, and calling super passes
 * each event on to every registered TaskListener, in the order the listeners were added.
 */
package com.lormevel.pribadiku.viewmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskHelper {

    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<TaskListener> listeners = new ArrayList<>();

    private final Runnable runnableExecutor = new Runnable() {
        @Override
        public void run() {
            doInBackground();
            // Posting through the main-looper handler runs onFinished on the UI thread, and only
            // after doInBackground has returned.
            handler.post(runnableAfterFinished);
        }
    };

    private final Runnable runnableAfterFinished = this::onFinished;

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void doInBackground() {
        if (listeners.size() > 0) for (TaskListener listener : listeners) listener.doInBackground();
    }

    public void onFinished() {
        if (listeners.size() > 0) for (TaskListener listener : listeners) listener.onFinished();
    }

    public void onPrepare() {
        if (listeners.size() > 0) for (TaskListener listener : listeners) listener.onPrepare();
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // onPrepare runs before the work is queued, so listeners see it before anything happens on
        // the worker thread.
        onPrepare();
        executorService.execute(runnableExecutor);
    }

    public interface TaskListener {
        void doInBackground();

        void onFinished();

        void onPrepare();
    }
}
