package com.cylara.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * No constructor or bind is present, so rootView and errorTextView hold only what is assigned to
 * them elsewhere.
 */
public final class OnboardingTextEntryStepBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @NonNull
  public TextView errorTextView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
