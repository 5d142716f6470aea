/*
 * Implements ViewBinding with a ConstraintLayout as its root view, which getRoot returns as it
 * stands.
 */
package com.cylara.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CustomToolbarModalBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
