/*
 * Binds the onboarding step list layout, a ConstraintLayout root holding one RecyclerView. inflate
 * builds it from R.layout.onboarding_recyclerview_container and passes the root to bind. bind
 * throws with the missing ID's resource name if step_list is absent.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class OnboardingRecyclerviewContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView stepList;

  private OnboardingRecyclerviewContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView stepList) {
    this.rootView = rootView;
    this.stepList = stepList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingRecyclerviewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.onboarding_recyclerview_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingRecyclerviewContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is set before the lookup, so the message after a break names step_list.
      id = R.id.step_list;
      RecyclerView stepList = ViewBindings.findChildViewById(rootView, id);
      if (stepList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new OnboardingRecyclerviewContainerBinding((ConstraintLayout) rootView, stepList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
