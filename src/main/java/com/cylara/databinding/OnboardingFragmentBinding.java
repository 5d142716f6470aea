/*
 * Binds the onboarding fragment layout under a ConstraintLayout root: an arrow and three Lottie
 * animation views, the step container, a skip button, a guideline view and the welcome logo.
 * inflate builds the tree from R.layout.onboarding_fragment and passes its root to bind. bind
 * checks the eight children in the order they are declared and throws on the first one missing, so
 * no field of a returned binding is null.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cylara.R;
import com.cylara.views.onboarding.OnboardingRecyclerViewContainer;

public final class OnboardingFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView arrowIndicator;

  @NonNull
  public final LottieAnimationView icon1;

  @NonNull
  public final LottieAnimationView icon2;

  @NonNull
  public final LottieAnimationView icon3;

  @NonNull
  public final OnboardingRecyclerViewContainer onboardingRecycler;

  @NonNull
  public final Button skipButton;

  /**
   * Typed only as View, so callers get no subclass methods on it without a cast of their own.
   */
  @NonNull
  public final View topGuideline;

  @NonNull
  public final ImageView welcomeLogo;

  private OnboardingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView arrowIndicator, @NonNull LottieAnimationView icon1,
      @NonNull LottieAnimationView icon2, @NonNull LottieAnimationView icon3,
      @NonNull OnboardingRecyclerViewContainer onboardingRecycler, @NonNull Button skipButton,
      @NonNull View topGuideline, @NonNull ImageView welcomeLogo) {
    this.rootView = rootView;
    this.arrowIndicator = arrowIndicator;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.onboardingRecycler = onboardingRecycler;
    this.skipButton = skipButton;
    this.topGuideline = topGuideline;
    this.welcomeLogo = welcomeLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so layout parameters come from parent while the
    // returned view is the layout's root, as bind expects.
    View root = inflater.inflate(R.layout.onboarding_fragment, parent, false);
    // Attaching with a null parent throws at addView, so attachToParent true requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup stores its ID first, so on a break that ID is the one reported. Lookups stop
      // at the first gap, so later views are never checked.
      id = R.id.arrow_indicator;
      LottieAnimationView arrowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (arrowIndicator == null) {
        break missingId;
      }

      id = R.id.icon_1;
      LottieAnimationView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_2;
      LottieAnimationView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon_3;
      LottieAnimationView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.onboarding_recycler;
      OnboardingRecyclerViewContainer onboardingRecycler = ViewBindings.findChildViewById(rootView, id);
      if (onboardingRecycler == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      View topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.welcome_logo;
      ImageView welcomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLogo == null) {
        break missingId;
      }

      // Reached only after all eight lookups found a view. rootView must be a ConstraintLayout, or
      // the cast throws.
      return new OnboardingFragmentBinding((ConstraintLayout) rootView, arrowIndicator, icon1, icon2,
          icon3, onboardingRecycler, skipButton, topGuideline, welcomeLogo);
    }
    // The ID left from the failed lookup becomes its resource name, such as one ending in
    // id/skip_button, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
