/*
 * Holds the data common to both publish tasks: a private copy of the target session ids, the state
 * to send and its timestamp.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class AbstractOmidPublishAsyncTask extends OmidAsyncTask {

    protected final HashSet sessionIds;
    protected final JSONObject state;

    protected final long timestamp;

    public AbstractOmidPublishAsyncTask(OmidAsyncTask.StateProvider stateProvider, HashSet sessionIds, JSONObject state, long timestamp) {
        super(stateProvider);
        // The copy keeps the set fixed even if the caller later changes its own set.
        this.sessionIds = new HashSet(sessionIds);
        this.state = state;
        this.timestamp = timestamp;
    }
}
