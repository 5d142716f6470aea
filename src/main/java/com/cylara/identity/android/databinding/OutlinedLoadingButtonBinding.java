/*
 * Binds the outlined_loading_button layout, which uses the same ids, button_loading and
 * loading_indicator, and the same view types as LoadingStateButtonBinding. Each binding searches
 * only under the root it is given, so the shared ids never mix views between the two layouts.
 * inflate creates the layout, optionally attaches it, and hands the root to bind, which fails with
 * a NullPointerException naming the first missing id.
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

public final class OutlinedLoadingButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonLoading;

  @NonNull
  public final IdentityLoadingIndicator loadingIndicator;

  private OutlinedLoadingButtonBinding(@NonNull ConstraintLayout rootView,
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
  public static OutlinedLoadingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind; with true the parent
    // would be returned and the lookups would run in the wrong hierarchy.
    View root = inflater.inflate(R.layout.outlined_loading_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutlinedLoadingButtonBinding bind(@NonNull View rootView) {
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

      // Reached only after both lookups succeeded; a root that is not a ConstraintLayout fails at
      // this cast.
      return new OutlinedLoadingButtonBinding((ConstraintLayout) rootView, buttonLoading,
          loadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
