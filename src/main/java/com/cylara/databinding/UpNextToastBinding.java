/*
 * Exposes a LinearLayout through getRoot, which returns the private rootView field; no factory
 * methods are provided.
 */
package com.cylara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class UpNextToastBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
