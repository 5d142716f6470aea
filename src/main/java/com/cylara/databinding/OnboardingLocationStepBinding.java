package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * These fields have no constructor or bind here, so they stay as assigned elsewhere; thanksView is
 * a nested binding, not a view.
 */
public final class OnboardingLocationStepBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @NonNull
  public OnboardingThanksViewBinding thanksView;

  @NonNull
  public ConstraintLayout zipCodeContainer;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
