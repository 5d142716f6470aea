// Stand-in for Play services cast framework's ExpandedControllerActivity (not served): only what the app uses.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * The cast session's full-screen controller: the title and subtitle of the media the connected
 * session has loaded, or that no device is connected.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
    MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
    text.setText(session == null ? "No cast device connected" : media == null ? "" : MiniControllerFragment.describe(media));
    setContentView(text);
  }
}
