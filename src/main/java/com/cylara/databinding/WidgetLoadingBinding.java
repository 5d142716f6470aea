/*
 * Exposes a RelativeLayout as the ViewBinding root; getRoot hands back the rootView field
 * unchanged and does no view lookup.
 */
package com.cylara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WidgetLoadingBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
