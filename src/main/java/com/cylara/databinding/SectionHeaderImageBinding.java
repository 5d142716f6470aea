/*
 * Exposes a layout's FrameLayout root through the ViewBinding contract; getRoot returns the stored
 * rootView field.
 */
package com.cylara.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SectionHeaderImageBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public final FrameLayout getRoot() {
    return rootView;
  }
}
