/*
 * Presents a FrameLayout as the root view of a ViewBinding, and getRoot returns the rootView
 * field.
 */
package com.cylara.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class OnboardingItemDecoratorBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
