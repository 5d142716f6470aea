/*
 * Exposes a LinearLayout as the ViewBinding root; getRoot returns the rootView field as stored,
 * without looking up any child views.
 */
package com.cylara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WidgetSelectionItemBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
