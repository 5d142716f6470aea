/*
 * Holds the same header shape as ModuleHeaderBinding but keeps decoration as a plain View. bind
 * looks up decoration, header_group, itemview_text and logo beneath a ConstraintLayout root in
 * that order and throws, naming the first missing id.
 */
package com.cylara.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class ModuleHeaderSecondaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the existence of the decoration id is checked; any view type is accepted and nothing
   * inside it is bound.
   */
  @NonNull
  public final View decoration;

  @NonNull
  public final FrameLayout headerGroup;

  @NonNull
  public final AppCompatTextView itemviewText;

  @NonNull
  public final NBCImageView logo;

  private ModuleHeaderSecondaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull View decoration, @NonNull FrameLayout headerGroup,
      @NonNull AppCompatTextView itemviewText, @NonNull NBCImageView logo) {
    this.rootView = rootView;
    this.decoration = decoration;
    this.headerGroup = headerGroup;
    this.itemviewText = itemviewText;
    this.logo = logo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleHeaderSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleHeaderSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.module_header_secondary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleHeaderSecondaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Because id is set before every lookup, leaving the block early keeps the failing id; if logo
    // alone is missing, the message ends in id/logo.
    missingId: {
      id = R.id.decoration;
      View decoration = ViewBindings.findChildViewById(rootView, id);
      if (decoration == null) {
        break missingId;
      }

      id = R.id.header_group;
      FrameLayout headerGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerGroup == null) {
        break missingId;
      }

      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      id = R.id.logo;
      // The generic lookup assigns straight to NBCImageView, so a logo of another view type throws
      // ClassCastException here, not the missing-id error.
      NBCImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new ModuleHeaderSecondaryBinding((ConstraintLayout) rootView, decoration, headerGroup,
          itemviewText, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
