/*
 * Binds the loading_state_button layout: a MaterialButton and an IdentityLoadingIndicator under a
 * ConstraintLayout root. inflate builds the layout, adds it to the parent only when asked, and
 * passes its root to bind. bind finds button_loading and then loading_indicator, throwing a
 * NullPointerException that names the first missing id. Callers reach both views through final
 * fields and the root through getRoot.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityLoadingIndicator;

public final class LoadingStateButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonLoading;

  /**
   * The view under loading_indicator must be an IdentityLoadingIndicator; a view of another class
   * makes the typed lookup in bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final IdentityLoadingIndicator loadingIndicator;

  private LoadingStateButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonLoading, @NonNull IdentityLoadingIndicator loadingIndicator) {
    this.rootView = rootView;
    this.buttonLoading = buttonLoading;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingStateButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, is returned and passed to bind;
    // attaching happens afterwards only if requested.
    View root = inflater.inflate(R.layout.loading_state_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingStateButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.button_loading;
      MaterialButton buttonLoading = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoading == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      IdentityLoadingIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      return new LoadingStateButtonBinding((ConstraintLayout) rootView, buttonLoading,
          loadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
