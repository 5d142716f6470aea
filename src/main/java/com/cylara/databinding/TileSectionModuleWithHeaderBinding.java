/*
 * Holds a ConstraintLayout as this binding's root and returns it from getRoot, the one member
 * ViewBinding requires.
 */
package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class TileSectionModuleWithHeaderBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
