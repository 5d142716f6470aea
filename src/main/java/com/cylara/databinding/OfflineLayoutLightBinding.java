/*
 * Wraps an existing view as the ConstraintLayout root of the light offline layout, with no child
 * lookups and no inflate of its own.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class OfflineLayoutLightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private OfflineLayoutLightBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineLayoutLightBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message rootView; a root of another type fails at the
    // cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new OfflineLayoutLightBinding((ConstraintLayout) rootView);
  }
}
