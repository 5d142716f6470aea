/*
 * inflate builds the location step from R.layout.onboarding_location_step, and bind resolves its
 * two children. The included thanks layout comes first and is wrapped in its own binding; the
 * container view follows. bind throws with the resource name of the first one missing.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylara.R;

/**
 * Onboarding location step: the ZIP code entry container and the thanks view (a nested binding) shown once done.
 */
public final class OnboardingLocationStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, so its title, image and subtitle views are reached through it rather than
   * found again.
   */
  @NonNull
  public final OnboardingThanksViewBinding thanksView;

  @NonNull
  public final ConstraintLayout zipCodeContainer;

  private OnboardingLocationStepBinding(@NonNull ConstraintLayout rootView, @NonNull OnboardingThanksViewBinding thanksView, @NonNull ConstraintLayout zipCodeContainer) {
    this.rootView = rootView;
    this.thanksView = thanksView;
    this.zipCodeContainer = zipCodeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingLocationStepBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLocationStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.onboarding_location_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLocationStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.thanks_view;
      // Found as a plain View because OnboardingThanksViewBinding.bind takes the included root and
      // does its own child lookups.
      View thanksView = ViewBindings.findChildViewById(rootView, id);
      if (thanksView == null) {
        break missingId;
      }
      // Runs before zip_code_container is checked. If the included layout lacks, say,
      // done_image_view, the exception names that ID and this method's remaining lookup never
      // happens.
      OnboardingThanksViewBinding binding_thanksView = OnboardingThanksViewBinding.bind(thanksView);

      id = R.id.zip_code_container;
      ConstraintLayout zipCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeContainer == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout.
      return new OnboardingLocationStepBinding((ConstraintLayout) rootView, binding_thanksView, zipCodeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
