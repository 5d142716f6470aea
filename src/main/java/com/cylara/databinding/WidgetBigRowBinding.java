/*
 * Exposes a RelativeLayout as the ViewBinding root; getRoot returns the stored rootView field and
 * performs no view lookups.
 */
package com.cylara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WidgetBigRowBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
