// Stand-in for androidx.viewbinding (the Android Gradle plugin's view-binding runtime), not served here.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds a layout's views; getRoot() gives the layout's top view. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
