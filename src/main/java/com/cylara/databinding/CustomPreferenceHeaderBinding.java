/*
 * Exposes a ConstraintLayout as the root view of a binding through getRoot; the class holds no
 * references to child views.
 */
package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings({"unused", "UiComponent"})
public final class CustomPreferenceHeaderBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
