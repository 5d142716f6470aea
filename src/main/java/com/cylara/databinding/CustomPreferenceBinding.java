/*
 * Exposes a LinearLayout as the root view of a binding through getRoot, without references to any
 * child views.
 */
package com.cylara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings({"unused", "UiComponent"})
public final class CustomPreferenceBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
