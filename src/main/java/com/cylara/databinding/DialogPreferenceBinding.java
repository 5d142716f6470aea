/*
 * Exposes a ScrollView as the root view of a binding through getRoot, holding no child view
 * references.
 */
package com.cylara.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings({"unused", "UiComponent"})
public final class DialogPreferenceBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
