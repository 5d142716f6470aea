/*
 * Publishes a state to the matching ad sessions only when it differs from the last published
 * state. The background step compares against the provider's stored state and returns null on a
 * match. Otherwise it stores the new state and returns its JSON string. onPostExecute injects the
 * string only when it is non-empty, and notifies the listener in either case.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.freewheeltv.adsession.AdSessionInternal;
import com.iab.omid.library.freewheeltv.internal.AdSessionRegistry;
import com.iab.omid.library.freewheeltv.utils.OmidJSONUtil;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class OmidPublishAsyncTask extends AbstractOmidPublishAsyncTask {

    public OmidPublishAsyncTask(StateProvider stateProvider, HashSet sessionIds, JSONObject state, long timestamp) {
        super(stateProvider, sessionIds, state, timestamp);
    }

    @Override
    protected String doInBackground(Object[] params) {
        if (OmidJSONUtil.equalStates(state, stateProvider.getPreviousState())) {
            return null;
        } else {
			// The stored state changes before any session is reached. A later identical state is
			// therefore skipped, even if no session matched this time.
			stateProvider.setPreviousState(state);
			return state.toString();
		}
    }

    @Override
    protected void onPostExecute(String s) {
        // isEmpty treats null as empty, so an unchanged state stops here. For example, publishing
        // the same state twice sends it once.
        if (!TextUtils.isEmpty(s)) {
            injectCommand(s);
        }
        super.onPostExecute(s);
    }

    private void injectCommand(String s) {
        AdSessionRegistry adSessionRegistry = AdSessionRegistry.getInstance();
        if (adSessionRegistry != null) {
            Collection<AdSessionInternal> adSessions = adSessionRegistry.getAdSessions();
            for (AdSessionInternal adSession : adSessions) {
            	if (sessionIds.contains(adSession.getAdSessionId())) {
            		adSession.getAdSessionStatePublisher().publishNativeViewStateCommand(s, timestamp);
				}
            }
        }
    }
}
