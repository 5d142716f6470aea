// Stand-in for androidx.mediarouter (not served here): the cast button of a toolbar. Without a
// media router it is a plain view that the cast framework stand-in can set up.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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
