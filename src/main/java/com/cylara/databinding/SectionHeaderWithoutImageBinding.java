/*
 * Exposes a layout's LinearLayout root through the ViewBinding contract; getRoot returns the
 * stored rootView field.
 */
package com.cylara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SectionHeaderWithoutImageBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    return rootView;
  }
}
