/*
 * Sends a state to the matching ad sessions as an empty native view state command, every time it
 * runs. Unlike OmidPublishAsyncTask, it neither reads nor updates the provider's previous state.
 * The background step only serializes the state. onPostExecute injects the string and then
 * notifies the listener.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import com.iab.omid.library.freewheeltv.adsession.AdSessionInternal;
import com.iab.omid.library.freewheeltv.internal.AdSessionRegistry;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class OmidEmptyPublishAsyncTask extends AbstractOmidPublishAsyncTask {

	public OmidEmptyPublishAsyncTask(StateProvider stateProvider, HashSet sessionIds, JSONObject state, long timestamp) {
		super(stateProvider, sessionIds, state, timestamp);
	}

	@Override
	protected String doInBackground(Object[] params) {
		return state.toString();
	}

	@Override
	protected void onPostExecute(String s) {
		injectCommand(s);
		super.onPostExecute(s);
	}

	private void injectCommand(String s) {
		AdSessionRegistry adSessionRegistry = AdSessionRegistry.getInstance();
		// If the registry is null, nothing is sent, but the listener is still notified afterwards.
		if (adSessionRegistry != null) {
			Collection<AdSessionInternal> adSessions = adSessionRegistry.getAdSessions();
			for (AdSessionInternal adSession : adSessions) {
				// Only sessions whose id is in the copied set receive the command.
				if (sessionIds.contains(adSession.getAdSessionId())) {
					adSession.getAdSessionStatePublisher().publishEmptyNativeViewStateCommand(s, timestamp);
				}
			}
		}
	}
}
