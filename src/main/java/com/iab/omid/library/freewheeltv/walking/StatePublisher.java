/*
 * Turns each request to publish a view state, publish an empty state or clean up into its own
 * async task and submits it to the shared queue. It also serves as the state provider for those
 * tasks, keeping the last published state that publish tasks compare against and replace.
 */
package com.iab.omid.library.freewheeltv.walking;

import com.iab.omid.library.freewheeltv.walking.async.OmidAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidAsyncTaskQueue;
import com.iab.omid.library.freewheeltv.walking.async.OmidCleanupAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidEmptyPublishAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidPublishAsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

public class StatePublisher implements OmidAsyncTask.StateProvider {
    /**
     * Stays null until a publish task stores a state from its background step.
     */
    private JSONObject previousState;
    private final OmidAsyncTaskQueue taskQueue;

    public StatePublisher(OmidAsyncTaskQueue queue) {
        this.taskQueue = queue;
    }

    /**
     * The task copies sessionIds, so later changes to the caller's set do not reach it.
     */
    public void publishState(JSONObject state, HashSet sessionIds, long time) {
        taskQueue.submitTask(new OmidPublishAsyncTask(this, sessionIds, state, time));
    }

    public void publishEmptyState(JSONObject state, HashSet sessionIds, long time) {
        taskQueue.submitTask(new OmidEmptyPublishAsyncTask(this, sessionIds, state, time));
    }

    public void cleanupCache() {
        taskQueue.submitTask(new OmidCleanupAsyncTask(this));
    }

    @Override
    public JSONObject getPreviousState() {
        return previousState;
    }

    @Override
    public void setPreviousState(JSONObject state) {
        previousState = state;
    }
}
