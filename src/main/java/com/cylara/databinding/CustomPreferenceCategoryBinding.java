/*
 * Implements ViewBinding with a LinearLayout as its root view, which getRoot returns as it stands.
 */
package com.cylara.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class CustomPreferenceCategoryBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
