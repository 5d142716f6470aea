/*
 * Binds the module header layout: a ConstraintLayout root holding an included decoration layout, a
 * FrameLayout group, a text view and a logo image view. bind resolves the decoration first and
 * wraps it in its own HeaderDecorationBinding. It then finds the other three, throwing with the
 * resource name of the first missing one.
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

public final class ModuleHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view, so the included layout's own children are reached through
   * it.
   */
  @NonNull
  public final HeaderDecorationBinding decoration;

  @NonNull
  public final FrameLayout headerGroup;

  @NonNull
  public final AppCompatTextView itemviewText;

  @NonNull
  public final NBCImageView logo;

  private ModuleHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderDecorationBinding decoration, @NonNull FrameLayout headerGroup,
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
  public static ModuleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching, so the root's layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.module_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.decoration;
      // Found as a plain View and only then wrapped, so a missing decoration is reported under its
      // own ID before the nested bind runs.
      View decoration = ViewBindings.findChildViewById(rootView, id);
      if (decoration == null) {
        break missingId;
      }
      // The nested bind runs before header_group and the rest are checked, so any failure it
      // raises comes ahead of those lookups.
      HeaderDecorationBinding binding_decoration = HeaderDecorationBinding.bind(decoration);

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
      NBCImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new ModuleHeaderBinding((ConstraintLayout) rootView, binding_decoration, headerGroup,
          itemviewText, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
