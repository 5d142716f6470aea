/*
 * inflate builds the step from R.layout.onboarding_text_entry_step, and bind checks its single
 * required child, the error text view. bind throws with that view's resource name if the layout
 * lacks it.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylara.R;

/**
 * Onboarding text entry (ZIP code): the error text shown under the entry.
 */
public final class OnboardingTextEntryStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain TextView, so any TextView subclass declared in the layout satisfies the lookup.
   */
  @NonNull
  public final TextView errorTextView;

  private OnboardingTextEntryStepBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorTextView) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingTextEntryStepBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters from the XML have nothing to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingTextEntryStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.onboarding_text_entry_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingTextEntryStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Stored before the lookup, so a break reports error_text_view by name.
      id = R.id.error_text_view;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      // Only reached once errorTextView is found. The root must be a ConstraintLayout for the
      // cast.
      return new OnboardingTextEntryStepBinding((ConstraintLayout) rootView, errorTextView);
    }
    // getResourceName turns the failed ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
