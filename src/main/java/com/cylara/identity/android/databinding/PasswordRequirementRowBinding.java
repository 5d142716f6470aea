/*
 * Binds one row of the password_requirement_row layout: an image and a text view under a
 * ConstraintLayout root. inflate can be called repeatedly with the same parent to build several
 * rows, each with its own binding, because every call inflates a fresh hierarchy and bind searches
 * only inside the root it is given. bind finds requirement_image, then requirement_text, and
 * throws a NullPointerException naming the first missing id.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;

public final class PasswordRequirementRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView requirementImage;

  @NonNull
  public final AppCompatTextView requirementText;

  private PasswordRequirementRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView requirementImage, @NonNull AppCompatTextView requirementText) {
    this.rootView = rootView;
    this.requirementImage = requirementImage;
    this.requirementText = requirementText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordRequirementRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this row's own root is returned for bind; when attachToParent is
    // true the row is appended after any rows already in parent.
    View root = inflater.inflate(R.layout.password_requirement_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordRequirementRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.requirement_image;
      AppCompatImageView requirementImage = ViewBindings.findChildViewById(rootView, id);
      if (requirementImage == null) {
        break missingId;
      }

      // Reached only after requirement_image was found; if both views are missing, the error names
      // requirement_image.
      id = R.id.requirement_text;
      AppCompatTextView requirementText = ViewBindings.findChildViewById(rootView, id);
      if (requirementText == null) {
        break missingId;
      }

      return new PasswordRequirementRowBinding((ConstraintLayout) rootView, requirementImage,
          requirementText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
