/*
 * Wraps an existing section header tree that holds, besides a barrier, texts and a logo, a
 * decoration child bound through HeaderDecorationBinding. bind is the only entry point and walks
 * the IDs in field order, nesting the decoration binding in the middle. The result exposes that
 * nested binding rather than the raw decoration view. Any missing ID ends in the same
 * NullPointerException naming that ID.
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

public final class SectionHeaderDecoratedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * Holds the nested binding built from the view found under R.id.decoration.
   */
  @NonNull
  public final HeaderDecorationBinding decoration;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  @NonNull
  public final NBCImageView logoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private SectionHeaderDecoratedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull HeaderDecorationBinding decoration,
      @NonNull AppCompatTextView descriptionTextView, @NonNull NBCImageView logoImageView,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.decoration = decoration;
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
  public static SectionHeaderDecoratedBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.decoration;
      // Looked up as a plain View because it is handed to HeaderDecorationBinding.bind instead of
      // being stored directly.
      View decoration = ViewBindings.findChildViewById(rootView, id);
      if (decoration == null) {
        break missingId;
      }
      // Runs before the description, logo and title checks, so any exception this nested bind
      // raises propagates ahead of a missing-ID report for those later views.
      HeaderDecorationBinding decoration_ = HeaderDecorationBinding.bind(decoration);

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

      // Stores decoration_, the nested binding, in place of the decoration view itself.
      return new SectionHeaderDecoratedBinding((ConstraintLayout) rootView, barrier, decoration_,
          descriptionTextView, logoImageView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
