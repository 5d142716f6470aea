/*
 * Wraps an inflated section-header layout whose root is a ConstraintLayout, keeping direct
 * references to its barrier, its description and title text views and its logo image view. The
 * static bind looks up each child by ID once and hands them to the private constructor. Callers
 * then read the public final fields instead of searching the view tree again, and getRoot returns
 * the root for attaching.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class SectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  @NonNull
  public final NBCImageView logoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private SectionHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull AppCompatTextView descriptionTextView, @NonNull NBCImageView logoImageView,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.descriptionTextView = descriptionTextView;
    this.logoImageView = logoImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionHeaderBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so when a lookup fails and control breaks
    // out of the labeled block, the message below names exactly that view. For example, a missing
    // description_text_view leaves id set to R.id.description_text_view.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      AppCompatTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.logo_image_view;
      NBCImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new SectionHeaderBinding((ConstraintLayout) rootView, barrier, descriptionTextView,
          logoImageView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
