// Stand-in for Play services cast framework's MiniControllerFragment (not served): a plain stand-in for the app's layout.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The strip that shows what the connected cast session plays (the loaded media's title and
 * subtitle), hidden while no session has media loaded. A tap opens the expanded controller that
 * the app's cast options name.
 */
public class MiniControllerFragment extends Fragment implements SessionManagerListener<Session> {
  private final RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
    @Override
    public void onMetadataUpdated() {
      update();
    }
  };
  private SessionManager sessionManager;
  private RemoteMediaClient client;
  private TextView text;

  /** The media's title and subtitle, one a line. */
  static String describe(MediaInfo media) {
    MediaMetadata metadata = media.getMetadata();
    return metadata == null ? "" : (metadata.getString(MediaMetadata.KEY_TITLE) + "\n" + metadata.getString(MediaMetadata.KEY_SUBTITLE)).trim();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    CastContext castContext = CastContext.getSharedInstance(requireContext());
    sessionManager = castContext.getSessionManager();
    text = new TextView(requireContext());
    text.setVisibility(View.GONE);
    text.setOnClickListener(v -> startActivity(new Intent().setClassName(requireContext(),
        castContext.getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName())));
    return text;
  }

  @Override
  public void onStart() {
    super.onStart();
    sessionManager.addSessionManagerListener(this);
    follow(sessionManager.getCurrentCastSession());
  }

  @Override
  public void onStop() {
    sessionManager.removeSessionManagerListener(this);
    follow(null);
    super.onStop();
  }

  /** Listens to this session's media client (none for null) and shows what it has loaded. */
  private void follow(CastSession session) {
    if (client != null) {
      client.unregisterCallback(mediaCallback);
    }
    client = session == null ? null : session.getRemoteMediaClient();
    if (client != null) {
      client.registerCallback(mediaCallback);
    }
    update();
  }

  private void update() {
    MediaInfo media = client == null ? null : client.getMediaInfo();
    text.setVisibility(media == null ? View.GONE : View.VISIBLE);
    text.setText(media == null ? "" : describe(media));
  }

  @Override
  public void onSessionStarted(Session session, String sessionId) {
    follow(sessionManager.getCurrentCastSession());
  }

  @Override
  public void onSessionResumed(Session session, boolean wasSuspended) {
    follow(sessionManager.getCurrentCastSession());
  }

  @Override
  public void onSessionEnded(Session session, int error) {
    follow(null);
  }

  @Override
  public void onSessionStarting(Session session) {
  }

  @Override
  public void onSessionStartFailed(Session session, int error) {
  }

  @Override
  public void onSessionEnding(Session session) {
  }

  @Override
  public void onSessionResuming(Session session, String sessionId) {
  }

  @Override
  public void onSessionResumeFailed(Session session, int error) {
  }

  @Override
  public void onSessionSuspended(Session session, int reason) {
  }
}
