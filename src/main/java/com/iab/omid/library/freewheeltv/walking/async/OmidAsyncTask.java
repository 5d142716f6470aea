package com.iab.omid.library.freewheeltv.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Base for walker tasks: work runs on the supplied executor, and the optional listener is told
 * once the result reaches onPostExecute.
 */
public abstract class OmidAsyncTask extends AsyncTask {

    public interface OmidAsyncTaskListener {
        void onTaskCompleted(OmidAsyncTask task);
    }

    public interface StateProvider {

        JSONObject getPreviousState();

        void setPreviousState(JSONObject previousState);
    }

    private OmidAsyncTaskListener listener;

    protected final StateProvider stateProvider;

    public OmidAsyncTask(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setListener(OmidAsyncTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the task to run on the given executor.
     *
     * @param executor the executor to run on
     */
    public void start(ThreadPoolExecutor executor) {
        // Runs on the caller's executor rather than the AsyncTask default, so the queue decides
        // how tasks are scheduled.
        executeOnExecutor(executor);
    }

    // Routes the untyped AsyncTask callback to the String variant
    @Override
    protected void onPostExecute(Object o) {
        // The cast fails if a subclass's doInBackground returns a non-String result.
        onPostExecute((String) o);
    }

    protected void onPostExecute(String s) {
        // A task started without a listener still completes; only the notification is skipped.
        if (listener != null) {
            listener.onTaskCompleted(this);
        }
    }
}
