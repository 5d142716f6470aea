/*
 * Wraps an already-inflated activity_identity view tree, requiring a nav_host_fragment child. The
 * root is exposed twice, through getRoot and through the public root field, and both refer to the
 * same ConstraintLayout.
 */
package com.cylara.identity.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;

/**
 * A view binding for the {@code activity_identity.xml} layout file
 */
public final class ActivityIdentityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final ConstraintLayout root;

  private ActivityIdentityBinding(@NonNull ConstraintLayout rootView,
      @Nullable FragmentContainerView navHostFragment, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.root = root;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdentityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child; if it is absent the block is left and the exception below
      // names it.
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // This is the same object as rootView, and the cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ActivityIdentityBinding((ConstraintLayout) rootView, navHostFragment, root);
    }
    // Only one break exists, so this message always names nav_host_fragment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
