// Stand-in for androidx.mediarouter's MediaRouteButton (not served): only the members the app calls.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The button that opens the media route chooser. Layouts inflate it and the app shows or hides
 * it; with no route provider in this build it draws nothing and offers no routes.
 */
public class MediaRouteButton extends View {
  public MediaRouteButton(Context context) {
    super(context);
  }

  public MediaRouteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
