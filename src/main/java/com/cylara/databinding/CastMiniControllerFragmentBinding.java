/*
 * Exposes a plain View as the binding's root through getRoot; the class holds no references to any
 * child views.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings({"unused", "UiComponent"})
public final class CastMiniControllerFragmentBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
