// Stand-in for Play services cast framework's ExpandedControllerActivity (not served): only what the app uses.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The cast session's full-screen controller. No cast receiver can be reached here, so it shows
 * that no device is connected.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText("No cast device connected");
    setContentView(text);
  }
}
