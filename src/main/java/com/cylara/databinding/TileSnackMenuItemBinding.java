/*
 * Binds a snack menu item: a ConstraintLayout root with a divider view, a live-dot image view and
 * an AppCompatTextView title. inflate creates the view from tile_snack_menu_item, optionally adds
 * it to parent, then calls bind. bind checks divider, live_dot and title_text_view in that order
 * and builds the instance only when all three are found.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class TileSnackMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final NBCImageView liveDot;

  @NonNull
  public final AppCompatTextView titleTextView;

  private TileSnackMenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull NBCImageView liveDot, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.divider = divider;
    this.liveDot = liveDot;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSnackMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed for layout params while attach stays false; adding happens below, and only
    // with a non-null parent.
    View root = inflater.inflate(R.layout.tile_snack_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSnackMenuItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Order matters for the message. With divider present and both live_dot and title_text_view
    // missing, the break happens at live_dot, so that id is named.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.live_dot;
      // The type comes from this assignment through the generic lookup; a view with this id of
      // another type throws ClassCastException.
      NBCImageView liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast is checked only after all three lookups
      // succeed.
      return new TileSnackMenuItemBinding((ConstraintLayout) rootView, divider, liveDot,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
