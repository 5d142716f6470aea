/*
 * Exposes a RelativeLayout as the root view of a view binding through getRoot, holding no
 * references to child views.
 */
package com.cylara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings({"unused", "UiComponent"})
public final class ButtonCenterBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
